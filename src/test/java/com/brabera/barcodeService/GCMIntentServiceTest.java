/*
 * Drives GCMIntentService with the intents it receives for a push, a registration reply and an
 * unregistration reply, then checks what it leaves behind in app records, preferences, posted
 * notifications and scheduled alarms. Host resets the shared statics before each test, so no test
 * sees another's records.
 */
package com.brabera.barcodeService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.brabera.barcodeService.action.AppRecordStore;
import com.brabera.barcodeService.action.model.AppRecord;
import com.brabera.barcodeService.action.model.LicenseStatus;
import com.brabera.barcodeService.system.AlarmType;
import com.brabera.mbss.service.BSANotification;
import com.brabera.mbss.service.PushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest extends Host {

    /** Runs GCMIntentService with an intent, as the host runs an intent service. */
    private static void handle(Intent intent) {
        // handleIntent runs the intent's handling on the test thread, so most checks can follow at
        // once.
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
    }

    private static void push(String message) {
        // Push payloads arrive as the "message" extra of a RECEIVE intent.
        handle(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message));
    }

    private static String message(PushMessage.Action action, String appPackage) {
        PushMessage message = new PushMessage();
        message.setAction(action);
        message.appPackage = appPackage;
        return message.marshall();
    }

    @Test
    public void pushInvalidatesALicenceAndDropsWhatDoesNotParse() {
        license(auth("com.client"), null, null);
        // A payload that does not parse is dropped, and the licence stays AUTHORIZED.
        push("{not a message");
        AppRecordStore store = AppRecordStore.getInstance(app);
        assertEquals(LicenseStatus.AUTHORIZED, ((AppRecord) store.loadAppRecords("com.client").get(0)).licenseStatus);
        push(message(PushMessage.Action.INVALIDATE_LICENSE, "com.client"));
        assertEquals(LicenseStatus.REVOKED, ((AppRecord) store.loadAppRecords("com.client").get(0)).licenseStatus);
    }

    @Test
    public void pushPullMsgsPullsFromTheServer() throws Exception {
        BSANotification notification = new BSANotification();
        notification.id = 3;
        notification.title = "News";
        // The push carries no notification itself; it only makes the service pull this queued one
        // from the server.
        server.queue(notification);
        push(message(PushMessage.Action.PULL_MSGS, null));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The PULL alarm is set once the pull ends, so waiting for it puts the check of
        // notification 3 after the post.
        await(() -> alarm(AlarmType.PULL.action) > 0);
        assertEquals("News", shadowOf(shadowOf(manager).getNotification(3)).getContentTitle());
    }

    @Test
    public void registrationStoresTheIdAndSetsTheRegisterAlarm() {
        PackageInfo gsf = new PackageInfo();
        gsf.packageName = "com.google.android.gsf";
        shadowOf(app.getPackageManager()).installPackage(gsf);
        // With the push framework's package installed, registering starts a service intent
        // carrying a registration id; handling that intent plays the framework's reply.
        GCMIntentService.registerWithGcm(app);
        Intent result = shadowOf(app).getNextStartedService();
        assertNotNull(result.getStringExtra("registration_id"));
        handle(result);
        assertEquals(result.getStringExtra("registration_id"), prefs.getGcmId());
        assertTrue(prefs.prefs.getBoolean("GCM_REGISTERED", false));
        assertTrue(prefs.isServerStale());
        assertTrue(alarm(AlarmType.REGISTER.action) > 0);
        assertTrue(alarm(AlarmType.PULL.action) > 0);
    }

    @Test
    public void unregistrationRecordsPushAsNotRegistered() {
        GCMIntentService.unregisterWithGcm(app);
        // The default of true makes the assertFalse prove the flag was written as false.
        handle(shadowOf(app).getNextStartedService());
        assertFalse(prefs.prefs.getBoolean("GCM_REGISTERED", true));
        assertTrue(alarm(AlarmType.PULL.action) > 0);
    }

    @Test
    public void withoutPushServicesRegistrationStillSetsTheRegisterAlarm() {
        // No push framework package is installed here, yet the REGISTER alarm must still be set.
        GCMIntentService.registerWithGcm(app);
        assertFalse(prefs.prefs.getBoolean("GCM_REGISTERED", true));
        assertTrue(alarm(AlarmType.REGISTER.action) > 0);
    }
}
