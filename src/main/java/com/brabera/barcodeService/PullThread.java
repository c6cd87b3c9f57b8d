/*
 * Runs a pull in the background for ServerPullManager. It either reuses server results the caller
 * already holds or fetches new ones from MBSS. It then saves timestamps, dispatches each pushed
 * message, posts notifications, and applies the returned intervals before rescheduling. The static
 * pullGate semaphore, shared with ServerPullManager, allows one pull at a time. An exception
 * anywhere in the pull schedules a retry alarm instead of the normal reschedule.
 */
package com.brabera.barcodeService;

import com.brabera.barcodeService.notification.NotificationPoster;
import com.brabera.barcodeService.service.impl.AuthManager;
import com.brabera.barcodeService.settings.AppPrefs;
import com.brabera.barcodeService.system.AlarmScheduler;
import com.brabera.barcodeService.system.AlarmType;
import com.brabera.mbss.service.BSANotification;
import com.brabera.mbss.service.DeviceAuth;
import com.brabera.mbss.service.PullMessages;
import com.brabera.mbss.service.PushMessage;

import java.util.Locale;

final class PullThread extends Thread {
    final ServerPullManager owner;
    private final PullMessages messages;
    private final DeviceAuth auth;

    PullThread(ServerPullManager owner, PullMessages messages, DeviceAuth auth) {
        this.owner = owner;
        this.messages = messages;
        this.auth = auth;
    }

    @Override public final void run() {
        // tryAcquire rather than acquire: while one pull runs, a second thread just exits. The
        // permit is taken outside the try, so this exit never releases a permit it doesn't hold.
        if (!ServerPullManager.pullGate.tryAcquire()) return;

        AppPrefs prefs = AppPrefs.getInstance(owner.context);
        try {
            // If we've pulled recently, don't pull again.
            if (messages == null) {
                long now = System.currentTimeMillis();
                long lastPull = prefs.prefs.getLong("LAST_PULL", 0);
                // The throttle applies only to fresh fetches. For example, a last pull at 10000 ms
                // and now at 13000 ms gives 3000 < 5000, so the run exits, and finally still
                // releases the gate.
                if (now - lastPull < 5000L) {
                    return;
                }
            }

            PullMessages pullMessages;
            if (messages != null) {
                pullMessages = messages;
            } else {
                DeviceAuth authToUse = this.auth;
                if (authToUse == null) {
                    // With no supplied auth, a device auth is obtained through AuthManager using
                    // the same server API.
                    AuthManager authManager = new AuthManager(owner.context, owner.serverApi);
                    authToUse = authManager.getDeviceAuth();
                }
                // Requests changes since the stored last server update, sending the default locale
                // string.
                pullMessages = owner.serverApi.getMbss().getMessages(authToUse, prefs.getLastServerUpdate(), Locale.getDefault().toString());
            }
            // NB: remember the server update time even if messages == null.
            long lastServerUpdate = pullMessages.ts;
            prefs.prefs.edit()
                    .putLong("LAST_SERVER_UPDATE", lastServerUpdate)
                    .putLong("LAST_PULL", System.currentTimeMillis())
                    .commit();

            if (pullMessages.messages != null) {
                for (PushMessage pushMessage : pullMessages.messages) {
                    // pulled is true, so a PULL_MSGS message inside a pull does not start another
                    // pull.
                    owner.handlePushMessage(pushMessage, true);
                }
            }

            if (pullMessages.notifications != null) {
                NotificationPoster notificationPoster = new NotificationPoster(owner.context);
                for (BSANotification notification : pullMessages.notifications) {
                    notificationPoster.postNotification(notification);
                }
            }

            // The server sends intervals in seconds and they are stored in milliseconds; for
            // example, intervalSec 900 becomes 900000.
            prefs.setPullIntervals(pullMessages.intervalSec * 1000L, pullMessages.intervalGcmSec * 1000L, pullMessages.spread * 1000L);
            AlarmScheduler alarmScheduler = new AlarmScheduler(owner.context);
            alarmScheduler.reschedulePull();
        } catch (Exception e) {
            // A failure before the prefs commit leaves LAST_PULL unchanged, so the retry is not
            // blocked by the 5-second throttle.
            AlarmScheduler alarmScheduler = new AlarmScheduler(owner.context);
            alarmScheduler.scheduleRetry(AlarmType.PULL);
        } finally {
            ServerPullManager.pullGate.release();
        }
    }
}
