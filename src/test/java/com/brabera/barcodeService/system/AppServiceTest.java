/*
 * Runs AppService for each alarm action and for the boot broadcast against the MBSS server that
 * Host starts, then checks what reached the server, what was stored in preferences and app
 * records, and which alarms are set. Stopping the server makes each call fail: a failed register
 * or pull sets a retry, and a failed upload keeps its rows. The retry backoff of AlarmScheduler is
 * checked on its own, with numbers from AlarmType.
 */
package com.brabera.barcodeService.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.brabera.barcodeService.GCMIntentService;
import com.brabera.barcodeService.Host;
import com.brabera.barcodeService.action.AppRecordStore;
import com.brabera.barcodeService.action.model.AppRecord;
import com.brabera.barcodeService.action.model.BeamRecord;
import com.brabera.barcodeService.action.model.BeamStatus;
import com.brabera.barcodeService.action.model.LicenseStatus;
import com.brabera.barcodeService.service.Campaign;
import com.brabera.barcodeService.service.ProductType;
import com.brabera.mbss.server.MbssServer;
import com.brabera.mbss.service.BSANotification;
import com.brabera.mbss.service.BeamReport;
import com.brabera.mbss.service.DeviceData;
import com.brabera.mbss.service.PushMessage;
import com.google.android.gms.ads.identifier.AdvertisingIdService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppServiceTest extends Host {
    private static final String PREFIX = "com.brabera.barcodeService.";

    /** Runs the service as the host does for an alarm's intent, and waits for its command thread. */
    private AppService run(String action) throws Exception {
        // startCommand delivers the intent as the host would; the work runs on the command thread,
        // so the test waits for busy to clear.
        AppService service = Robolectric.buildService(AppService.class, new Intent(action)).create().startCommand(0, 1).get();
        await(() -> !service.busy);
        return service;
    }

    private DeviceData registeredDevice() {
        assertEquals(1, server.devices().size());
        // The device is found under the token saved in preferences, which proves registration
        // stored it.
        DeviceData data = server.devices().get(prefs.getBraberaToken());
        assertEquals(Build.MODEL, data.model);
        return data;
    }

    @Test
    public void registersTheDevice() throws Exception {
        // Registration must forward this stored GCM id.
        prefs.prefs.edit().putString("GCM_ID", "gcm-1").commit();
        run(PREFIX + "REGISTER_DEVICE");
        DeviceData data = registeredDevice();
        assertEquals(Locale.getDefault().toString(), data.deviceLocale);
        assertEquals("gcm-1", data.gcmID);
        // No barbeam device is registered in this test, so the device reports it cannot beam.
        assertEquals(DeviceData.CAP_NOT_CAPABLE, data.beamingCapability);
        // Play services is not installed here, so no advertising id is sent.
        assertNull(data.adID);
        assertEquals(MbssServer.REPORT_INTERVAL_SEC, prefs.getDeviceConf().reportIntervalSec);
        // A successful registration saves the server's report interval and clears the stale flag.
        assertFalse(prefs.isServerStale());
    }

    @Test
    public void registrationCarriesTheAdvertisingId() throws Exception {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        // Routes the bind for the advertising-id intent to an AdvertisingIdService holding "ad-1"
        // and a limit flag of true.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.gms.ads.identifier.service.START").setPackage(gms.packageName),
                new ComponentName(gms.packageName, "AdvertisingIdService"), new AdvertisingIdService("ad-1", true));
        run(PREFIX + "REGISTER_DEVICE");
        DeviceData data = registeredDevice();
        assertEquals("ad-1", data.adID);
        assertTrue(data.limitAdTracking);
    }

    @Test
    public void failedRegistrationSetsARetryAndGrowsTheDelay() throws Exception {
        // With the server stopped, registration fails.
        server.stop();
        run(PREFIX + "REGISTER_DEVICE");
        long retry = alarm(AlarmType.REGISTER.action);
        assertTrue(retry > System.currentTimeMillis());
        assertTrue(prefs.getRegDelay() >= AlarmType.REGISTER.min - 1);
        // A failed registration stores no token.
        assertNull(prefs.getBraberaToken());
    }

    @Test
    public void retriesBackOffFromTheBaseUpToTheMax() {
        AlarmScheduler scheduler = new AlarmScheduler(app);
        long now = System.currentTimeMillis();
        // For PULL the first retry lands between min and base: 60000 ms at least and under 301000
        // ms, allowing for a second of clock drift.
        long first = scheduler.scheduleRetry(AlarmType.PULL) - now;
        assertTrue(first >= AlarmType.PULL.min * 1000L && first < AlarmType.PULL.base * 1000L + 1000);
        // Each of the next maxRetries (10) retries stays within max, 86400 s plus a second.
        for (int i = 1; i <= AlarmType.PULL.maxRetries; i++)
            assertTrue(scheduler.scheduleRetry(AlarmType.PULL) - now <= AlarmType.PULL.max * 1000L + 1000);
        // After the first retry and ten more, the retries are used up and scheduleRetry returns 0,
        // with no alarm set.
        assertEquals(0, scheduler.scheduleRetry(AlarmType.PULL));
    }

    private void storeBeamRecord() {
        // A cancelled 500 ms beam of pattern "0a0b" is stored, so the upload has one row to send.
        BeamRecord record = new BeamRecord(new Campaign("c-1", "Card", ProductType.GIFT_CARD), "0a0b", 500, null);
        record.packageName = "com.client";
        record.appId = "app-1";
        record.status = BeamStatus.CANCELLED;
        AppRecordStore.getInstance(app).addBeamRecord(record);
    }

    @Test
    public void uploadsBeamRecords() throws Exception {
        storeBeamRecord();
        run(PREFIX + "UPLOAD_BEAM_RECORD");
        List<BeamReport> reports = server.reports();
        assertEquals(1, reports.size());
        BeamReport report = reports.get(0);
        assertEquals("com.client", report.packName);
        assertEquals("app-1", report.appID);
        assertEquals("0a0b", report.barcodePattern);
        assertEquals(500, report.beamingDuration);
        // Status and product type reach the server as their enum names.
        assertEquals("CANCELLED", report.beamStatus);
        assertEquals("c-1", report.campaignId);
        assertEquals("Card", report.productName);
        assertEquals("GIFT_CARD", report.productType);
        // Rows the server accepted are deleted.
        assertTrue(AppRecordStore.getInstance(app).loadBeamRecords().isEmpty());
    }

    @Test
    public void failedUploadKeepsTheRows() throws Exception {
        storeBeamRecord();
        server.stop();
        run(PREFIX + "UPLOAD_BEAM_RECORD");
        // After a failed upload the row stays, to be sent on a later try.
        assertEquals(1, AppRecordStore.getInstance(app).loadBeamRecords().size());
    }

    private static PushMessage push(PushMessage.Action action, String appPackage) {
        PushMessage message = new PushMessage();
        message.setAction(action);
        message.appPackage = appPackage;
        return message;
    }

    @Test
    public void pullsMessagesAndNotifications() throws Exception {
        license(auth("com.revoked"), null, null);
        license(auth("com.updated"), null, null);
        server.queue(push(PushMessage.Action.INVALIDATE_LICENSE, "com.revoked"));
        server.queue(push(PushMessage.Action.UPDATE_LICENSE, "com.updated"));
        // Messages are queued for one pull: a revocation, a licence update and a request for beam
        // reports.
        server.queue(push(PushMessage.Action.REQ_BEAM_REPORT, null));
        BSANotification notification = new BSANotification();
        notification.id = 7;
        notification.title = "Offer";
        notification.text = "Half price";
        notification.icon = -11;
        notification.actions = new BSANotification.Action[2];
        for (int i = 0; i < 2; i++) {
            notification.actions[i] = new BSANotification.Action("android.intent.action.VIEW", "http://offer.example/", 0, "Open");
            // Each action carries its own "button" extra, checked below on its pending intent.
            notification.actions[i].extra.put("button", "b" + i);
        }
        server.queue(notification);

        // Waits on the PULL alarm set when the pull ends, not on the busy flag as run does.
        Robolectric.buildService(AppService.class, new Intent(PREFIX + "PULL")).create().startCommand(0, 1);
        await(() -> alarm(AlarmType.PULL.action) > 0);

        AppRecordStore store = AppRecordStore.getInstance(app);
        assertEquals(LicenseStatus.REVOKED, ((AppRecord) store.loadAppRecords("com.revoked").get(0)).licenseStatus);
        AppRecord updated = (AppRecord) store.loadAppRecords("com.updated").get(0);
        // UPDATE_LICENSE leaves the licence expired now, not deleted.
        assertTrue(updated.licenseExpiry <= System.currentTimeMillis());
        // REQ_BEAM_REPORT sets the upload alarm.
        assertTrue(alarm(PREFIX + "UPLOAD_BEAM_RECORD") > 0);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification posted = shadowOf(manager).getNotification(7);
        assertEquals("Offer", shadowOf(posted).getContentTitle());
        assertEquals("Half price", shadowOf(posted).getContentText());
        assertEquals(com.brabera.barcodeService.R.drawable.ic_gift, posted.getSmallIcon().getResId());
        for (int i = 0; i < 2; i++)
            assertEquals("b" + i, shadowOf(posted.actions[i].actionIntent).getSavedIntent().getStringExtra("button"));
        // The last-update time stored is the ts of the server's messages response.
        assertEquals(server.getMessages(null, 0, null).ts, prefs.getLastServerUpdate());
    }

    @Test
    public void failedPullSetsARetry() throws Exception {
        server.stop();
        Robolectric.buildService(AppService.class, new Intent(PREFIX + "PULL")).create().startCommand(0, 1);
        await(() -> alarm(AlarmType.PULL.action) > 0);
        // The failed pull stores its next retry time in preferences as well as setting the alarm.
        assertTrue(prefs.getNextRetry(AlarmType.PULL) > 0);
    }

    @Test
    public void bootSchedulesEverythingAgain() throws Exception {
        PackageInfo gsf = new PackageInfo();
        gsf.packageName = "com.google.android.gsf";
        shadowOf(app.getPackageManager()).installPackage(gsf);
        long pullRetry = System.currentTimeMillis() + 3600000;
        // A pull retry saved an hour ahead under its preference key; boot must bring back this
        // exact time.
        prefs.prefs.edit().putLong("KEY_NEXT_RETRY_" + AlarmType.PULL, pullRetry).commit();
        // The boot broadcast starts AppService, which is then run by hand.
        new AppBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AppService.class.getName(), started.getComponent().getClassName());
        // The service stops itself after the command, and the host destroys it.
        Robolectric.buildService(AppService.class, started).create().startCommand(0, 1).destroy();
        assertTrue(alarm(PREFIX + "UPLOAD_BEAM_RECORD") > 0);
        // The PULL alarm uses the stored retry time, not a fresh delay.
        assertEquals(pullRetry, alarm(AlarmType.PULL.action));
        // The services started after that carry GCM registration work; each is handled until none
        // is left.
        while ((started = shadowOf(app).getNextStartedService()) != null)
            Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
        assertTrue(prefs.prefs.getBoolean("GCM_REGISTERED", false));
        // Registration after boot sets the REGISTER alarm.
        assertTrue(alarm(AlarmType.REGISTER.action) > 0);
    }
}
