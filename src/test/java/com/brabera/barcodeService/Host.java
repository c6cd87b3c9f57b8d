package com.brabera.barcodeService;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brabera.barcodeService.action.AppRecordStore;
import com.brabera.barcodeService.service.impl.BeamService;
import com.brabera.barcodeService.settings.AppPrefs;
import com.brabera.mbss.server.MbssServer;

import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

/**
 * What the tests share of the host: the process-wide statics reset between tests, the MBSS
 * stand-in started on loopback with the app's setting pointed at it, and the paused main looper
 * run while a background job finishes.
 */
public final class Host {
    private Host() {
    }

    public static MbssServer start() throws Exception {
        for (Class<?> c : new Class<?>[] {AppPrefs.class, AppRecordStore.class}) {
            java.lang.reflect.Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        ServerPullManager.pullGate = new Semaphore(1);
        BeamService.connected = false;
        MbssServer server = MbssServer.start();
        System.setProperty("mbss.url", server.url());
        return server;
    }

    /** Runs the main looper until done holds; fails after ten seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
        }
        fail("timed out");
    }
}
