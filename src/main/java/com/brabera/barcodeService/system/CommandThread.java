/*
 * Runs one service command off the main thread. An upload sends every stored BeamRecord and then
 * deletes the sent ones. A registration obtains the device authorization and clears pending
 * register retries. A failed registration schedules a retry and adds its delay to the stored
 * registration delay, while other failures are dropped. Either way the thread then clears the
 * service's busy flag and asks the service to stop for its startId.
 */
package com.brabera.barcodeService.system;

import android.content.Context;

import com.brabera.barcodeService.action.AppRecordStore;
import com.brabera.barcodeService.action.model.BeamRecord;
import com.brabera.barcodeService.settings.AppPrefs;

import java.util.List;

final class CommandThread extends Thread {
    final AppService service;

    private final Context context;
    private final int startId;
    private final String action;

    CommandThread(final AppService service, final Context context, final String action, final
    int startId) {
        this.service = service;
        this.context = context;
        this.action = action;
        this.startId = startId;
    }

    @Override
    public final void run() {
        final AppPrefs appPrefs = AppPrefs.getInstance(context);
        try {
            if ("com.brabera.barcodeService.UPLOAD_BEAM_RECORD".equals(action)) {
                final AppRecordStore recordStore = AppRecordStore.getInstance(service);
                final List<BeamRecord> beamRecords =
                        recordStore.loadBeamRecords();

                // Deletion uses the last loaded record's timestamp and happens only after
                // uploadRecords returns, so a failed upload leaves every record for the next
                // upload alarm.
                if (beamRecords != null && beamRecords.size() != 0) {
                    service.uploadRecords(beamRecords);
                    recordStore.deleteBeamRecordsBefore(
                            beamRecords.get(beamRecords.size() - 1).timestamp);
                }
            } else if ("com.brabera.barcodeService.REGISTER_DEVICE".equals(action)) {
                // registers the device if needed
                service.getDeviceAuth();

                // clear pending register retries
                appPrefs.clearRetry(AlarmType.REGISTER);
            }
        } catch (final Exception e) {
            if ("com.brabera.barcodeService.REGISTER_DEVICE".equals(action)) {
                // schedule retry and update retry delay
                final long nextTime = service.getAlarmScheduler().scheduleRetry(AlarmType
                        .REGISTER);
                // Seconds until the retry fires, added to the running REG_DELAY total.
                final long delaySec = (nextTime - System.currentTimeMillis()) / 1000L;
                appPrefs.prefs.edit().putInt("REG_DELAY", (int) delaySec + appPrefs
                        .getRegDelay()).commit();
            }
        }

        // Reached after success and after a caught failure alike.
        service.busy = false;
        service.stopSelfResult(startId);
    }
}
