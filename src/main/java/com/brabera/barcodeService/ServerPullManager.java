package com.brabera.barcodeService;

import android.content.Context;

import com.brabera.barcodeService.action.AppRecordStore;
import com.brabera.barcodeService.service.impl.MbssProvider;
import com.brabera.barcodeService.settings.AppPrefs;
import com.brabera.barcodeService.system.AlarmScheduler;
import com.brabera.mbss.service.DeviceAuth;
import com.brabera.mbss.service.Flags;
import com.brabera.mbss.service.PullMessages;
import com.brabera.mbss.service.PushMessage;

import java.util.concurrent.Semaphore;

public class ServerPullManager {
    static final String TAG = ServerPullManager.class.getSimpleName();

    final Context context;
    final MbssProvider serverApi;

    public ServerPullManager(Context context) {
        this(context, new MbssProvider());
    }

    public ServerPullManager(Context context, MbssProvider serverApi) {
        this.context = context;
        this.serverApi = serverApi;
    }

    /**
     * One permit: at most one PullThread pulls at a time; others give up instead of waiting.
     */
    static Semaphore pullGate = new Semaphore(1);

    private void pullMessages(DeviceAuth deviceAuth, PullMessages serverResults) {
        new PullThread(this, serverResults, deviceAuth).start();
    }

    public final void pullNow() {
        pullMessages(null, null);
    }

    public final void applyFlags(Flags flags, DeviceAuth auth) {
        applyFlagsAndPull(flags, auth, null);
    }

    /**
     * Applies new pull flags and pulls if the server has newer data.
     *
     * @param flags  The new flag settings
     * @param auth   The current device auth (to save an additional call to MBSS if the flags require a pull)
     * @param result The current pull. If the flags require a pull from the current check, they will
     *               reuse this instead of fetching the same data from MBSS again.
     */
    public final void applyFlagsAndPull(Flags flags, DeviceAuth auth, PullMessages result) {
        if (flags != null) {
            AppPrefs prefs = AppPrefs.getInstance(context);
            // Server values are in seconds; stored as milliseconds, e.g. 900 becomes 900000.
            prefs.setPullIntervals(flags.intervalSec * 1000L, flags.intervalGcmSec * 1000L, flags.spread * 1000L);
            // Pulls only if the server has data newer than the last recorded update; otherwise
            // only the alarm is moved.
            if (flags.lastUpdate > prefs.getLastServerUpdate()) {
                pullMessages(auth, result);
            } else {
                new AlarmScheduler(context).reschedulePull();
            }
        }
    }

    public final void handlePushMessage(PushMessage message, boolean pulled) {
        // Messages with no action are dropped.
        if (message == null || message.action2 == null) {
            return;
        }

        switch (message.action2) {
            case UPDATE_LICENSE:
            case INVALIDATE_LICENSE:
                AppRecordStore store = AppRecordStore.getInstance(context);
                store.applyPushAction(message.appPackage, message.action2);
                break;
            case REQ_BEAM_REPORT:
                // Requests beam report uploads through the alarm scheduler.
                new AlarmScheduler(context).scheduleUploads(5);
                break;
            case PULL_MSGS:
                // just pull if the receipt hasn't triggered a pull already
                if (!pulled) pullNow();
                break;
        }
    }
}
