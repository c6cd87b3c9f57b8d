package com.brabera.barcodeService;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.brabera.barcodeService.action.AppRecordStore;
import com.brabera.barcodeService.action.model.AppRecord;
import com.brabera.barcodeService.service.impl.BeamService;
import com.brabera.barcodeService.settings.AppPrefs;
import com.brabera.mbss.server.MbssServer;
import com.brabera.mbss.service.AppAuth;
import com.brabera.mbss.service.AppInfo;
import com.brabera.mbss.service.AppStatus;
import com.brabera.mbss.service.Package;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

/**
 * What the tests share of the host: the process-wide statics reset between tests, the MBSS
 * stand-in started on loopback with the app's setting pointed at it, and the paused main looper
 * run while a background job finishes.
 */
public abstract class Host {
    protected MbssServer server;
    protected Application app;
    protected AppPrefs prefs;

    @Before
    public void startHost() throws Exception {
        // Both singletons sit in a static field named instance; nulling it makes each test build
        // fresh ones for its own application.
        for (Class<?> c : new Class<?>[] {AppPrefs.class, AppRecordStore.class}) {
            java.lang.reflect.Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Statics outlive a test in the same JVM, so the semaphore and the connected flag are
        // reset here.
        ServerPullManager.pullGate = new Semaphore(1);
        BeamService.connected = false;
        server = MbssServer.start();
        // Each test's server has its own url, so the property is set again every time.
        System.setProperty("mbss.url", server.url());
        app = RuntimeEnvironment.getApplication();
        prefs = AppPrefs.getInstance(app);
    }

    @After
    public void stopHost() {
        server.stop();
    }

    /** Runs the main looper until done holds; fails after ten seconds. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // Idles the paused main looper every 10 ms for up to 10 seconds, so posted callbacks run.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
        }
        fail("timed out");
    }

    /** When the alarm that sends this action fires, or 0 when none is set. */
    protected long alarm(String action) {
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Matches the action of the intent saved in each alarm's PendingIntent; the first match
        // wins.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms())
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction()))
                return alarm.triggerAtTime;
        return 0;
    }

    /** Stores a licence granted earlier: an AUTHORIZED app record that expires in an hour. */
    protected void license(AppAuth auth, String hopSettings, String hashBarcodes) {
        // Expiry is now plus 3600000 ms, one hour.
        AppInfo info = new AppInfo("app-" + auth.appPackage.name, null, System.currentTimeMillis() + 3600000,
                AppStatus.AUTHORIZED, hopSettings, false, null, hashBarcodes, null);
        AppRecordStore.getInstance(app).saveAppRecord(new AppRecord(auth, info));
    }

    protected static AppAuth auth(String packageName) {
        AppAuth auth = new AppAuth();
        auth.appPackage = new Package(packageName, "hash", "1.0", 1);
        auth.userID = "user";
        return auth;
    }
}
