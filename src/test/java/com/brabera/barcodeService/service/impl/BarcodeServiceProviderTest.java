/*
 * Tests BarcodeServiceProvider over its raw binder: each helper writes a Parcel with the interface
 * token and a transaction code, and results come back through a Client listener, the reply parcel,
 * the beam records the service stores and a Device registered as the "barbeam" system service.
 * installClient makes com.client the caller, and openLicensed adds a stored licence so that
 * connect opens a session. Callbacks and records arrive after transact returns, so tests wait with
 * await instead of checking at once.
 */
package com.brabera.barcodeService.service.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.BarBeamCommand;
import android.app.BarBeamException;
import android.app.Hop;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.Parcel;

import com.brabera.barcodeService.Host;
import com.brabera.barcodeService.R;
import com.brabera.barcodeService.action.AppRecordStore;
import com.brabera.barcodeService.action.model.BeamRecord;
import com.brabera.barcodeService.action.model.BeamStatus;
import com.brabera.barcodeService.service.BarcodeListenerStub;
import com.brabera.barcodeService.service.BraberaErrorCode;
import com.brabera.barcodeService.service.Campaign;
import com.brabera.barcodeService.service.ProductType;
import com.brabera.barcodeService.settings.HexEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BarcodeServiceProviderTest extends Host {
    private static final String SERVICE = "com.brabera.barcodeService.service.BarcodeService";
    /**
     * Sent in most tests; the same bytes fill the client's APK file and show as the pattern
     * "0a1b2c" in beam records.
     */
    private static final byte[] BARCODE = {0x0a, 0x1b, 0x2c};
    private IBinder binder;

    /** A client app's listener: it notes each callback. */
    static class Client extends BarcodeListenerStub {
        /**
         * Copy-on-write because callbacks may be added while the test thread reads the list inside
         * await.
         */
        final List<String> calls = new CopyOnWriteArrayList<String>();
        /**
         * Set by onBeamStarted; send needs it to address the session.
         */
        String sessionId;

        private void note(String call) {
            calls.add(call);
        }

        /**
         * Returning the stub itself lets it be written with writeStrongBinder and called
         * in-process.
         */
        @Override public IBinder asBinder() { return this; }
        @Override public void onBeamCompleted(String itemId, long timestamp) { note("completed " + itemId); }
        @Override public void onBeamProgress(String itemId, long timestamp) { note("progress " + itemId); }
        @Override public void onBeamError(String message, BraberaErrorCode error) { note("error " + error); }
        @Override public void onBeamStarted(String sessionId) { this.sessionId = sessionId; note("started"); }
        @Override public void onBeamFailed(String message, BraberaErrorCode error) { note("failed " + error + " " + message); }
    }

    /** The device: it notes the hops and the barcode it is given. */
    static class Device extends BarBeamCommand {
        String hops;
        byte[] barcode;

        /**
         * super runs first, so hops are noted only when it does not throw.
         */
        @Override public void setHopSequence(Hop[] hops) throws BarBeamException {
            super.setHopSequence(hops);
            this.hops = Arrays.toString(hops);
        }

        /**
         * Noted before super, so the barcode is kept even if super throws.
         */
        @Override public void setBarcode(byte[] barcode) throws BarBeamException {
            this.barcode = barcode;
            super.setBarcode(barcode);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Tests call transact on this binder directly, so each request starts on the test thread.
        binder = Robolectric.buildService(BarcodeServiceProvider.class).create().get().onBind(null);
    }

    private Device registerDevice() {
        Device device = new Device();
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext())).setSystemService("barbeam", device);
        return device;
    }

    /** Installs the client app com.client, running as the binder's caller. */
    private void installClient() throws Exception {
        // A real file, since the application info's sourceDir points at it.
        File apk = File.createTempFile("client", ".apk");
        apk.deleteOnExit();
        Files.write(apk.toPath(), BARCODE);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.client";
        info.versionName = "1.0";
        info.versionCode = 1;
        info.signatures = new Signature[] {new Signature("0a1b2c")};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Pid 4242 is listed as com.client's process and set as the calling pid, so the service
        // resolves its caller to com.client.
        shadowOf(manager).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(info.packageName, 4242, null)));
        ShadowBinder.setCallingPid(4242);
    }

    /** Installs the client with a licence granted earlier and opens a session for it. */
    private String openLicensed(Client client, String hopSettings, String hashBarcodes) throws Exception {
        installClient();
        AuthManager authManager = new AuthManager(app, new MbssProvider());
        // The licence is built from the auth AuthManager derives for the current caller, so it
        // names com.client as installed above.
        license(authManager.getAuthToken("user", authManager.getCallingProcess()).appAuth, hopSettings, hashBarcodes);
        connect("user", client);
        // A licensed client's first callback must be onBeamStarted.
        assertEquals("started", client.calls.get(0));
        return client.sessionId;
    }

    private void connect(String userId, Client client) throws Exception {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(SERVICE);
        data.writeString(userId);
        data.writeInt(0);
        data.writeStrongBinder(client);
        // The reply is not read: connect's outcome arrives as the client's first callback, which
        // the helper waits for.
        binder.transact(1, data, Parcel.obtain(), 0);
        await(() -> !client.calls.isEmpty());
    }

    private void send(String sessionId, byte[] barcode, long durationMs) throws Exception {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(SERVICE);
        data.writeString(sessionId);
        data.writeByteArray(barcode);
        // 1 marks a non-null Campaign, as AIDL writes before a parcelable.
        data.writeInt(1);
        new Campaign("c-1", "Card", ProductType.OFFER).writeToParcel(data, 0);
        data.writeLong(durationMs);
        // send does not wait, so a test can queue further sends while a beam runs.
        binder.transact(3, data, Parcel.obtain(), 0);
    }

    /** Calls code 2, 4, 5, 6 or 7 and returns the reply, read up to its result. */
    private Parcel call(int code, String sessionId) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(SERVICE);
        // Code 5 is the only one here that takes no session id.
        if (code != 5)
            data.writeString(sessionId);
        binder.transact(code, data, reply, 0);
        reply.setDataPosition(0);
        reply.readException();
        return reply;
    }

    private boolean isBeaming() throws Exception {
        return call(5, null).readInt() != 0;
    }

    private BraberaErrorCode getErrorCode(String sessionId) throws Exception {
        Parcel reply = call(6, sessionId);
        // A leading 0 means no error code is set, giving null; otherwise the code follows.
        return reply.readInt() == 0 ? null : BraberaErrorCode.fromParcel(reply);
    }

    private List<BeamRecord> awaitRows(int count) throws Exception {
        AppRecordStore store = AppRecordStore.getInstance(app);
        // Waits for exactly count rows, then reloads them for the caller.
        await(() -> store.loadBeamRecords().size() == count);
        return store.loadBeamRecords();
    }

    @Test
    public void startsAndConnectsAClient() throws Exception {
        Client client = new Client();
        connect("user", client);
        System.out.println("client: " + client.calls);
        // With no device registered, the first callback is a failure with DEVICE_NOT_CAPABLE and a
        // null message.
        assertEquals("failed DEVICE_NOT_CAPABLE null", client.calls.get(0));
    }

    @Test
    public void connectsALicensedClient() throws Exception {
        registerDevice();
        String session = openLicensed(new Client(), null, null);
        // Opening the session registered the device with the server once.
        assertEquals(1, server.devices().size());
        // A fresh session has no error code yet, while an unknown id gives INVALID_SESSION_ID.
        assertNull(getErrorCode(session));
        assertEquals(BraberaErrorCode.INVALID_SESSION_ID, getErrorCode("unknown"));
    }

    @Test
    public void refusesAnUnlicensedClientAndAnEmptyUserId() throws Exception {
        registerDevice();
        installClient();
        Client unlicensed = new Client();
        connect("user", unlicensed);
        // No licence is stored, so connect fails with APP_CREDENTIALS_UNAUTHORIZED; only the
        // prefix is checked, leaving the message free.
        assertTrue(unlicensed.calls.get(0).startsWith("failed APP_CREDENTIALS_UNAUTHORIZED"));
        Client anonymous = new Client();
        // An empty user id is refused with OTHER_ERROR and the invalid_userid string as message.
        connect("", anonymous);
        assertEquals("failed OTHER_ERROR " + app.getString(R.string.invalid_userid), anonymous.calls.get(0));
    }

    @Test
    public void beamsABarcode() throws Exception {
        Device device = registerDevice();
        Client client = new Client();
        String session = openLicensed(client, null, null);
        send(session, BARCODE, 300);
        // The beam counts as running as soon as send returns.
        assertTrue(isBeaming());
        await(() -> client.calls.size() == 3);
        assertEquals(Arrays.asList("started", "progress c-1", "completed c-1"), client.calls);
        BeamRecord row = awaitRows(1).get(0);
        // BooleanSupplier cannot throw checked exceptions, so they are wrapped in AssertionError.
        await(() -> { try { return !isBeaming(); } catch (Exception e) { throw new AssertionError(e); } });
        // With no hop settings stored, the device gets the hops 0 to 3.
        assertEquals("[0, 1, 2, 3]", device.hops);
        assertArrayEquals(BARCODE, device.barcode);
        // Without a hash setting, the pattern is the barcode in hex: bytes 0x0a, 0x1b, 0x2c give
        // "0a1b2c".
        assertEquals("0a1b2c", row.pattern);
        assertEquals(BeamStatus.SUCCESS, row.status);
        assertEquals("com.client", row.packageName);
        assertEquals("app-com.client", row.appId);
        assertEquals("c-1", row.metaData.campaignId);
        // The recorded duration is at least the 300 ms asked for.
        assertTrue(row.actualDuration >= 300);
        // After a beam the code is NO_ERROR, not null as on a fresh session.
        assertEquals(BraberaErrorCode.NO_ERROR, getErrorCode(session));
        assertTrue(alarm("com.brabera.barcodeService.UPLOAD_BEAM_RECORD") > 0);
    }

    @Test
    public void refusesASecondBeamAndAnUnknownSession() throws Exception {
        Device device = registerDevice();
        Client firstClient = new Client();
        // This licence carries the hop settings "5;6" and the hash setting "SHA-256".
        String first = openLicensed(firstClient, "5;6", "SHA-256");
        Client secondClient = new Client();
        connect("user", secondClient);
        String second = secondClient.sessionId;
        // A ten-second beam keeps the device busy through the three sends that follow.
        send(first, BARCODE, 10000);
        send(second, BARCODE, 100);
        send("unknown", BARCODE, 100);
        send(first, BARCODE, 100);
        // Both sessions report BEAM_IN_PROGRESS after their sends are refused.
        assertEquals(BraberaErrorCode.BEAM_IN_PROGRESS, getErrorCode(second));
        assertEquals(BraberaErrorCode.BEAM_IN_PROGRESS, getErrorCode(first));
        List<BeamRecord> rows = awaitRows(3);
        assertEquals(BeamStatus.BUSY, rows.get(0).status);
        // With "SHA-256" set, the pattern is "#" followed by the hex of the barcode's SHA-256
        // digest.
        assertEquals("#" + HexEncoder.toHex(MessageDigest.getInstance("SHA-256").digest(BARCODE)), rows.get(0).pattern);
        // The unknown session's row is UNAUTHORIZED, yet it still names the calling package and
        // has an empty pattern.
        assertEquals(BeamStatus.UNAUTHORIZED, rows.get(1).status);
        assertEquals("com.client", rows.get(1).packageName);
        assertEquals("", rows.get(1).pattern);
        assertEquals(BeamStatus.BUSY, rows.get(2).status);
        await(() -> firstClient.calls.contains("progress c-1"));
        // Code 4 closes the first session, and its running beam ends as a fourth, CANCELLED row.
        call(4, first);
        assertEquals(BeamStatus.CANCELLED, awaitRows(4).get(3).status);
        // The stored "5;6" becomes the hops 5 and 6.
        assertEquals("[5, 6]", device.hops);
    }

    @Test
    public void stopsABeamAndClosesTheSession() throws Exception {
        registerDevice();
        Client client = new Client();
        String session = openLicensed(client, null, null);
        send(session, BARCODE, 10000);
        await(() -> client.calls.contains("progress c-1"));
        // Code 2 stops the beam but leaves the session open; code 4 later closes it.
        call(2, session);
        BeamRecord row = awaitRows(1).get(0);
        assertEquals(BeamStatus.CANCELLED, row.status);
        // The beam is cut well short of the 10000 ms asked for.
        assertTrue(row.actualDuration < 10000);
        assertFalse(isBeaming());
        // A stopped beam still ends with a completed callback as the third call.
        assertEquals("completed c-1", client.calls.get(2));
        call(4, session);
        // Once code 4 has closed it, the session id is unknown.
        assertEquals(BraberaErrorCode.INVALID_SESSION_ID, getErrorCode(session));
    }

    @Test
    public void reportsAPlatformError() throws Exception {
        registerDevice();
        Client client = new Client();
        String session = openLicensed(client, null, null);
        // An empty barcode makes the beam fail with a platform error, which is recorded as
        // FAILURE.
        send(session, new byte[0], 100);
        assertEquals(BeamStatus.FAILURE, awaitRows(1).get(0).status);
        assertEquals("error BEAM_PLATFORM_ERROR", client.calls.get(1));
        assertEquals(BraberaErrorCode.BEAM_PLATFORM_ERROR, getErrorCode(session));
        // Code 7 returns the failure's message text.
        assertEquals("empty barcode", call(7, session).readString());
        Client other = new Client();
        connect("user", other);
        send(other.sessionId, BARCODE, 100);
        // A new session then beams with success, so the failure does not leave the device blocked.
        assertEquals(BeamStatus.SUCCESS, awaitRows(2).get(1).status);
    }
}
