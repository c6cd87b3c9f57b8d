/*
 * Registers the device with GCM, keeps the backend told of its registration id, and reacts to GCM
 * callbacks. registerWithGcm either reuses a stored id or starts registration, whose result
 * arrives later at onRegistered. Both paths, and any failure, end in registerDeviceWithServer,
 * which records the id in AppPrefs and may schedule a REGISTER alarm. Incoming pushes are decoded
 * in onMessage and passed to ServerPullManager. Registration and unregistration callbacks both
 * call ensurePullScheduled afterwards.
 */
package com.brabera.barcodeService;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.brabera.barcodeService.settings.AppPrefs;
import com.brabera.barcodeService.service.impl.BeamService;
import com.brabera.barcodeService.system.AlarmScheduler;
import com.brabera.barcodeService.system.AlarmType;
import com.brabera.mbss.service.PushMessage;

import java.util.Random;

public class GCMIntentService extends GCMBaseIntentService {
    private static final String tag = GCMIntentService.class.getSimpleName();

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    /**
     * Static and synchronized, so concurrent callers cannot interleave the check-then-register
     * steps. A device below FROYO or without the com.google.android.gsf package raises
     * UnsupportedOperationException. The outer catch turns that, like any other exception, into
     * registerDeviceWithServer(context, null), which records the device as not GCM-registered.
     */
    public static synchronized void registerWithGcm(Context context) {
        try {
            int currentapiVersion = Build.VERSION.SDK_INT;
            if (currentapiVersion < Build.VERSION_CODES.FROYO) {
                throw new UnsupportedOperationException("Device must be at least API Level "
                        + Build.VERSION_CODES.FROYO + " (instead of " + currentapiVersion + ")");
            }
            PackageManager packageManager = context.getPackageManager();
            try {
                packageManager.getPackageInfo("com.google.android.gsf", 0);
            } catch (PackageManager.NameNotFoundException e) {
                throw new UnsupportedOperationException("Device does not have package "
                        + "com.google.android.gsf");
            }

            GCMRegistrar.checkDevice(context);
            // A null or empty stored id means no registration yet. A present id skips the GCM
            // round-trip and goes straight to the server update.
            final String regId = GCMRegistrar.getRegistrationId(context);
            if (regId != null && !regId.isEmpty()) {
                // Already registered with GCM.
                registerDeviceWithServer(context, regId);
            }
            else {
                // registration is async; the intent service will catch the result
                GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
            }
        } catch (Exception e) {
            e.printStackTrace();
            registerDeviceWithServer(context, null);
        }
    }

    private static void logIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        String intentLine = "logIntent: Intent = " + intent.toString();
        for (String key : extras.keySet()) {
            String extraLine = "logIntent:\tExtra: " + key.toString() + " = " + extras.get(key).toString();
        }
    }

    /**
     * GCMRegistrar reports the result asynchronously through onUnregistered.
     */
    public static synchronized void unregisterWithGcm(Context context) {
        GCMRegistrar.unregister(context);
    }

    /**
     * Called for every registration outcome, with a null gcmId meaning GCM is unavailable. A
     * server registration is scheduled when the stored id differs from gcmId, the server is marked
     * stale, or the app version changed. Exceptions are printed and swallowed, so callers never
     * see a failure.
     */
    private static void registerDeviceWithServer(Context context, String gcmId) {
        try {
            AppPrefs prefs = AppPrefs.getInstance(context);

            final boolean updated = prefs.isAppVersionChanged(context);
            prefs.setGcmRegistered(gcmId != null);

            // TextUtils.equals treats two nulls as equal, so repeated failures with no stored id
            // count as a change only when the server is stale.
            boolean gcmIdChanged = !TextUtils.equals(prefs.getGcmId(), gcmId) || prefs.isServerStale();
            if (gcmIdChanged) {
                // One synchronous commit saves the new id and both stale markers together, before
                // any alarm is scheduled.
                prefs.prefs.edit()
                        .putString("GCM_ID", gcmId)
                        .putBoolean("SERVER_STALE", true)
                        .putBoolean("STALE_VALID", false)
                        .commit();
            }

            if (gcmIdChanged || updated) {
                // An app update or a live BeamService connection forces registration within a
                // minute; otherwise the delay is random.
                boolean registerNow = updated || BeamService.connected;
                Intent intent = new Intent("com.brabera.barcodeService.REGISTER_DEVICE");
                // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so this
                // checks for an existing REGISTER_DEVICE service intent without creating one.
                boolean registered = (PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_NO_CREATE) != null);
                // An existing pending registration is left alone unless an immediate one is
                // required, so repeated calls don't keep moving a random alarm.
                if (registerNow || !registered) {
                    // register in one minute, or at a random time within the next three days
                    long timeFromNow = registerNow ? 60000
                            : new Random().nextInt(259200001);
                    // The delay is saved in seconds. For example, 60000 ms becomes 60, and the
                    // largest random draw, 259200000 ms, becomes 259200.
                    int timeFromNowSec = (int) (timeFromNow / 1000);
                    prefs.prefs.edit().putInt("REG_DELAY", timeFromNowSec).commit();
                    AlarmScheduler alarmScheduler = new AlarmScheduler(context);
                    long now = System.currentTimeMillis();
                    alarmScheduler.scheduleAlarm(AlarmType.REGISTER, now + timeFromNow);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override protected final void onMessage(Context context, Intent intent) {
        logIntent(intent);

        // If unmarshall throws, the push is dropped silently and nothing is retried.
        String strMessage = intent.getStringExtra("message");
        PushMessage message;
        try {
            message = PushMessage.unmarshall(strMessage);
        } catch (Exception e) {
            return;
        }

        // pulled is false because this message arrived by push, so a PULL_MSGS action starts a
        // fresh pull.
        new ServerPullManager(context).handlePushMessage(message, false);
    }

    // Called with the new registration id once GCM registration completes.
    @Override protected final void onRegistered(Context context, String registrationId) {
        registerDeviceWithServer(context, registrationId);
        // Runs after the id has been recorded, so the pull schedule is checked with the new
        // registration in place.
        new AlarmScheduler(context).ensurePullScheduled();

    }

    @Override protected final void onError(String errorId) {
    }

    // Called once the device is unregistered from GCM.
    @Override protected final void onUnregistered(Context context, String registrationId) {
        AppPrefs.getInstance(context).setGcmRegistered(false);
        new AlarmScheduler(context).ensurePullScheduled();
    }
}
