package com.brabera.barcodeService.service.impl;

import static org.junit.Assert.assertEquals;

import android.os.IBinder;
import android.os.Parcel;

import com.brabera.barcodeService.Host;
import com.brabera.barcodeService.service.BarcodeListenerStub;
import com.brabera.barcodeService.service.BraberaErrorCode;
import com.brabera.mbss.server.MbssServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BarcodeServiceProviderTest {
    private static final String SERVICE = "com.brabera.barcodeService.service.BarcodeService";
    private MbssServer server;

    /** A client app's listener: it notes each callback. */
    static class Client extends BarcodeListenerStub {
        final List<String> calls = new CopyOnWriteArrayList<String>();

        private void note(String call) {
            System.out.println("client: " + call);
            calls.add(call);
        }

        @Override public IBinder asBinder() { return this; }
        @Override public void onBeamCompleted(String sessionId, long timestamp) { note("completed " + sessionId); }
        @Override public void onBeamProgress(String sessionId, long progress) { note("progress " + sessionId); }
        @Override public void onBeamError(String message, BraberaErrorCode error) { note("error " + error); }
        @Override public void onBeamStarted(String sessionId) { note("started " + sessionId); }
        @Override public void onBeamFailed(String message, BraberaErrorCode error) { note("failed " + error + " " + message); }
    }

    @Before
    public void setUp() throws Exception {
        server = Host.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void connect(IBinder binder, String userId, Client client) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(SERVICE);
        data.writeString(userId);
        data.writeInt(0);
        data.writeStrongBinder(client);
        binder.transact(1, data, reply, 0);
        reply.readException();
    }

    @Test
    public void startsAndConnectsAClient() throws Exception {
        IBinder binder = Robolectric.buildService(BarcodeServiceProvider.class).create().get().onBind(null);
        Client client = new Client();
        connect(binder, "user", client);
        Host.await(() -> !client.calls.isEmpty());
        assertEquals("failed DEVICE_NOT_CAPABLE null", client.calls.get(0));
    }
}
