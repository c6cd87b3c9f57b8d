/*
 * Runs the app's background work in a started service fed by broadcasts and alarms. onStartCommand
 * picks a path by intent action. Boot or package replacement re-registers with GCM and re-arms
 * every alarm, and a pull runs on the calling thread. Any other non-empty action goes to a
 * CommandThread, which calls back into uploadRecords or getDeviceAuth. The busy flag, set here and
 * cleared by the thread, decides whether the service stops itself at once or leaves that to the
 * thread.
 */
package com.brabera.barcodeService.system;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.brabera.barcodeService.GCMIntentService;
import com.brabera.barcodeService.ServerPullManager;
import com.brabera.barcodeService.action.model.BeamRecord;
import com.brabera.barcodeService.service.impl.AuthManager;
import com.brabera.barcodeService.service.impl.BeamService;
import com.brabera.barcodeService.service.impl.MbssProvider;
import com.brabera.mbss.service.BeamReport;
import com.brabera.mbss.service.DeviceAuth;
import com.brabera.mbss.service.ReportResp;

import java.util.List;

/**
 * Service implementation. Handles background actions such as uploading {@link BeamRecord}s and
 * registering the device.
 */
public class AppService extends Service {

    static final String logTag = AppService.class.getSimpleName();

    private MbssProvider reportClient;
    /**
     * Volatile because CommandThread clears it from its own thread while onStartCommand reads it
     * on the main thread.
     */
    volatile boolean busy;

    /**
     * Builds one BeamReport per record, in list order, and sends them all in a single report call.
     * Server flags from a non-null response are applied to pull scheduling. Exceptions propagate
     * to CommandThread, which then keeps the records.
     */
    final void uploadRecords(List<BeamRecord> beamRecords) {
        final DeviceAuth auth = getDeviceAuth();
        final BeamReport[] reports = new BeamReport[beamRecords.size()];
        int i = 0;
        for (BeamRecord br : beamRecords) {
            final BeamReport report =
                    new BeamReport(br.packageName, br.appId, br.timestamp);
            report.barcodePattern = br.pattern;
            report.beamingDuration = br.requestedDuration;
            report.location = br.location;
            report.successFactor = br.successFactor;
            report.campaignId = br.metaData.campaignId;
            report.productName = br.metaData.productName;
            // Enum name, or null when the record has no product type.
            report.productType = br.metaData.productType == null ? null : br.metaData.productType
                    .name();
            report.actualBeamDuration = br.actualDuration;
            report.beamStatus = br.status.toString();
            report.adID = br.adid;
            reports[i++] = report;
        }

        final ReportResp resp = reportClient.getMbss().report(auth, reports);
        if (resp != null) {
            getPullManager().applyFlags(resp.flags, auth);
        }
    }

    private ServerPullManager getPullManager() {
        // A new pull manager, auth manager or scheduler is built on each call, and all share this
        // service's reportClient.
        return new ServerPullManager(getApplicationContext(), reportClient);
    }

    final DeviceAuth getDeviceAuth() {
        return new AuthManager(this, reportClient).getDeviceAuth();
    }

    final AlarmScheduler getAlarmScheduler() {
        return new AlarmScheduler(getApplicationContext());
    }

    @Override
    public IBinder onBind(final Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once per service instance and shared by every upload, pull and authorization it
        // runs.
        reportClient = new MbssProvider();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            // A null or empty action falls through to the stop below.
            if (action == null || action.isEmpty()) {
                // nothing to do
            } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)
                    || action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
                GCMIntentService.registerWithGcm(getApplicationContext());
                getAlarmScheduler().scheduleAll();
            } else if ("com.brabera.barcodeService.PULL".equals(action)) {
                getPullManager().pullNow();
            } else {
                final Context context = getApplicationContext();
                if ("com.brabera.barcodeService.REGISTER_DEVICE".equals(action)) {
                    // Runs on the main thread before the registration thread starts.
                    BeamService.initCapability(context);
                }

                busy = true;
                new CommandThread(this, context, action, startId).start();
            }
        }

        // The service stays up while a command thread runs. The thread calls stopSelfResult with
        // its own startId when done, which stops the service only if no later start has arrived.
        if (!busy) {
            stopSelfResult(startId);
        }

        // Not sticky, so a killed service is not restarted with a null intent.
        return Service.START_NOT_STICKY;
    }

}
