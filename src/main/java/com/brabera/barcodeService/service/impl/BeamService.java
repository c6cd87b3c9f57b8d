/*
 * Serves the barcode binder interface: registerListener starts a connect thread, and sendBarcode
 * beams a barcode on a worker thread through the device's barbeam system service, saving a
 * BeamRecord with the outcome. Sessions sit in a table keyed by ID, and sendBarcode and
 * stopBeaming leave an error code on them that getErrorCode and getErrorMessage report. A
 * one-permit semaphore plus the listener's target session ID allow only one beam at a time.
 */
package com.brabera.barcodeService.service.impl;

import android.annotation.SuppressLint;
import android.app.BarBeamCommand;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import com.brabera.barcodeService.GCMIntentService;
import com.brabera.barcodeService.action.AppRecordStore;
import com.brabera.barcodeService.action.model.BeamRecord;
import com.brabera.barcodeService.action.model.BeamStatus;
import com.brabera.barcodeService.service.BarcodeListener;
import com.brabera.barcodeService.service.BarcodeServiceStub;
import com.brabera.barcodeService.service.Campaign;
import com.brabera.barcodeService.service.BraberaErrorCode;
import com.brabera.barcodeService.settings.AppPrefs;
import com.brabera.barcodeService.settings.HexEncoder;
import com.brabera.barcodeService.system.AlarmScheduler;
import com.brabera.mbss.service.DeviceData;

import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public final class BeamService extends BarcodeServiceStub
{
    /**
     * Fixed at Service, so getBarBeamCommand always asks the system for the barbeam service.
     */
    static final BeamMode mode = BeamMode.Service;
    /**
     * Shared by all instances; registerListener sets it and cancelSession clears it when no
     * sessions remain.
     */
    public static boolean connected = false;

    /**
     * Non-null from a started beam until it is interrupted or cleared; isBeaming reads it
     * unsynchronized.
     */
    volatile Thread beamThread;
    final Context context;
    final AuthManager authManager;
    /**
     * When null, sendBarcode and stopBeaming report DEVICE_NOT_CAPABLE, and shutdown skips both
     * the wait and the listener removal.
     */
    BarBeamCommand barbeamCommand;
    Vector listeners = new Vector();
    boolean stopRequested = false;
    final Object lock = new Object();
    Hashtable<String, Session> sessions = new Hashtable<String, Session>();
    /**
     * One permit, taken by sendBarcode with tryAcquire; shutdown waits up to 4 seconds for it.
     */
    Semaphore beamLock = new Semaphore(1);
    final SecureRandom random;
    public BeamListener listener = new BeamListener(this);

    @SuppressLint("TrulyRandom")
    public BeamService(Context context, MbssProvider mbss)
    {
        this.context = context;
        this.authManager = new AuthManager(context, mbss);
        this.random = new SecureRandom();
        this.handler = new Handler();
    }

    /**
     * Probes only while the capability is unknown, so the answer is kept in prefs; a null barbeam
     * service stores not capable, and an exception leaves it unknown.
     */
    public static void initCapability(Context context) {
        try {
            AppPrefs prefs = AppPrefs.getInstance(context);
            if (prefs.getDeviceCapable() == DeviceData.CAP_UNKNOWN)
                prefs.setDeviceCapable(getBarBeamCommand(context)  != null?
                    DeviceData.CAP_CAPABLE : DeviceData.CAP_NOT_CAPABLE);
        } catch (Exception e) {
            return;
        }
    }

    private void saveSession(BeamRecord record)
    {
        // Stamps the advertising ID label on the record before adding it to the store.
        record.adid = AppPrefs.getInstance(context).getAdId(context, false).label;
        AppRecordStore.getInstance(context).addBeamRecord(record);
    }

    private void updateStatus(BeamRecord record, BeamStatus status)
    {
        record.status = status;
        saveSession(record);
    }

    static void storeBeamRecord(BeamService service, BeamRecord record)
    {
        service.saveSession(record);
    }

    static BarBeamCommand obtainBarBeamCommand(Context context)
    {
        return getBarBeamCommand(context);
    }

    /**
     * getSystemService returns null for an unknown service name, which callers read as not
     * capable; rethrow passes the Wrapper branch's checked exception on undeclared.
     */
    private static BarBeamCommand getBarBeamCommand(Context context)
    {
        try {
            switch (mode) {
                case Wrapper:
                    throw new Exception("Missing direver");
                default:
                    return (BarBeamCommand) context.getSystemService("barbeam");
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    private synchronized void interruptBeaming()
    {
        // Does nothing when called from the beam thread itself, and clears the field so isBeaming
        // turns false at once.
        if (this.beamThread == null || this.beamThread == Thread.currentThread())
            return;
        this.beamThread.interrupt();
        this.beamThread = null;
    }

    private Session findSession(String sessionId)
    {
        if (sessionId == null)
            return null;
        return sessions.get(sessionId);
    }

    static void clearBeamThread(BeamService service)
    {
        service.beamThread = null;
    }

    static void requestStop(BeamService service)
    {
        service.stopRequested = true;
    }

    /**
     * stopBeaming interrupts only the listener's target session, so cancelling B while A beams
     * gives B BEAM_NOT_STARTED before B is removed.
     */
    @Override
    public final void cancelSession(final String sessionId)
    {
        // stop a running beam first
        if (isBeaming())
            this.stopBeaming(sessionId);
        if (sessionId != null)
            this.sessions.remove(sessionId);
        if (sessions.isEmpty())
            connected = false;
    }

    @Override
    public final synchronized void registerListener(
        final String userId, boolean reportLocation, final BarcodeListener listener)
    {
        GCMIntentService.registerWithGcm(this.context.getApplicationContext());
        connected = true;

        if (reportLocation)
            try {
                // Requests one network location fix, delivered to a service by this action;
                // failures are printed and registration continues.
                Intent locationFinished = new Intent("com.brabera.barcodeService.LOCATION_FIX");
                PendingIntent pi = PendingIntent.getService(context, 0, locationFinished,
                    PendingIntent.FLAG_UPDATE_CURRENT);
                final LocationManager manager =
                    (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (manager != null)
                    manager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, pi);
            } catch (Exception e) {
                e.printStackTrace();
            }
        // Runs later on the handler's thread, after this call has returned.
        this.handler.post(new InitBarBeamRunnable(this, listener));
        // Read on the binder thread, since Binder.getCallingPid names the client only during the
        // incoming call; ConnectThread gets the result.
        ClientLock process = this.authManager.getCallingProcess();
        new ConnectThread(this, userId, process, reportLocation, listener).start();
    }

    private Handler handler;

    @Override
    public final synchronized void sendBarcode(final String sessionId, final byte[] barcodeValue,
        final Campaign campaign, final long duration) {
        // campaign is dereferenced here, so a null campaign throws NullPointerException before any
        // record is saved.
        final String l = "startBeaming: ",
            __METHOD__ = l + "session ID = " + sessionId + ", barcode = " + barcodeValue +
            ", MetaData = " + campaign.toString() + ", duration = " + duration;
        Session session = findSession(sessionId);
        Location location = null;
        // Needs both reporting flags on the session; the last known network fix may still be null.
        if (session != null && session.reportEnabled && session.reportLocation) {
            final LocationManager manager =
                    (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null)
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        String value = "";
        // The stored value is empty without a session, hex of the raw bytes when the session has
        // no hash algorithm, empty when it has an algorithm but no digest, and otherwise "#" plus
        // the hex of the digest.
        if (session == null) {
            // no session: the barcode value is not recorded
        } else if (session.hashAlgorithm == null)
            value = HexEncoder.toHex(barcodeValue);
        else if (session.digest == null)
            value = "";
        else {
            value = "#" + HexEncoder.toHex(session.digest.digest(barcodeValue));
        }
        // The record narrows duration to int, so values above 2147483647 wrap; the beam thread
        // gets the full long.
        BeamRecord record = new BeamRecord(campaign, value, (int) duration, location);
        if (session == null) {
            // no session: save the beam record as unauthorized
            record.packageName =this.authManager.getCallingProcessName();
            record.appId = null;
            updateStatus(record, BeamStatus.UNAUTHORIZED);
        } else {
            record.packageName = session.caller.processName;
            record.appId = session.appId;
            session.verifyCaller();
            if (this.barbeamCommand == null) {
                session.setError(null, BraberaErrorCode.DEVICE_NOT_CAPABLE);
                updateStatus(record, BeamStatus.FAILURE);
            } else {
                // Short-circuit: with another session as target, tryAcquire isn't reached and no
                // permit is taken.
                String bidOld = this.listener.targetSessionId;
                // Only one beam may run at a time; a different session, or the same session while
                // its beam holds the lock, gets BEAM_IN_PROGRESS and a BUSY record.
                if ((bidOld != null && !bidOld.equals(sessionId)) || !this.beamLock.tryAcquire()) {
                    session.setError(null, BraberaErrorCode.BEAM_IN_PROGRESS);
                    updateStatus(record, BeamStatus.BUSY);
                } else {
                    session.setError(null, BraberaErrorCode.NO_ERROR);
                    this.listener.targetSessionId = session.sessionId;
                    this.listener.beamItemId = campaign.campaignId;
                    // beam on a separate thread
                    this.beamThread = new Thread(new BeamRunnable(this, record, session, barcodeValue, duration));
                    this.beamThread.start();
                    new AlarmScheduler(this.context).ensureUploadScheduled();
                }
            }
        }
    }

    @Override
    public final boolean isBeaming()
    {
        return beamThread != null;
    }


    /**
     * Clears all sessions, stops any BARBEAM command that is currently pending and
     * unregisters from GCM.
     */
    public final synchronized void shutdown()
    {
        // Cleared first, so later lookups report INVALID_SESSION_ID.
        sessions.clear();
        this.interruptBeaming();
        if (barbeamCommand != null) {
			/* wait for any current BARBEAM to be performed to completion
			 * (listener to fire) before removing listener */
            try { beamLock.tryAcquire(4000, TimeUnit.MILLISECONDS); }
            catch (InterruptedException e) {}
            // Runs whether or not the permit was acquired, so after 4 seconds the listener is
            // removed anyway.
            this.barbeamCommand.removeListener(listener);
        }
        GCMIntentService.unregisterWithGcm(this.context.getApplicationContext());
    }


    /**
     * Stops the BARBEAM command of the given session if it is currently pending.
     */
    @Override
    public final synchronized void stopBeaming(final String sessionId)
    {
        Session session = findSession(sessionId);
        if (session != null) {
            session.verifyCaller();
            // sessionId is non-null once a session is found, so the equals below cannot throw.
            if (this.barbeamCommand == null)
                session.setError(null, BraberaErrorCode.DEVICE_NOT_CAPABLE);
            else if (!sessionId.equals(this.listener.targetSessionId))
                session.setError(null, BraberaErrorCode.BEAM_NOT_STARTED);
            else
                this.interruptBeaming();
        }
    }

    @Override
    public final BraberaErrorCode getErrorCode(final String sessionId)
    {
        final Session session = findSession(sessionId);
        // A null or unknown ID yields INVALID_SESSION_ID rather than throwing.
        return session == null ? BraberaErrorCode.INVALID_SESSION_ID : session.errorCode;
    }

    @Override
    public final String getErrorMessage(final String sessionId)
    {
        final Session session = findSession(sessionId);
        return session == null ? null : session.errorMessage;
    }

    // Throws the given exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
