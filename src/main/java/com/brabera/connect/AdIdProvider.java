package com.brabera.connect;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import java.io.IOException;

/**
 * Reads the advertising id and the limit-ad-tracking flag from Google Play services'
 * advertising-id service. Blocks until the service is connected, so it must not run on the main
 * thread.
 */
public final class AdIdProvider {
    private static final String TOKEN = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    /**
     * Throws at once when Google Play services is not installed or the service can't be bound.
     */
    public static TaggedFlag fetch(Context context) throws Exception {
        // Throws NameNotFoundException when Google Play services is absent, before any bind is
        // tried.
        context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START")
                .setPackage("com.google.android.gms");
        BlockingServiceConnection connection = new BlockingServiceConnection();
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
            throw new IOException("advertising id service not bound");
        try {
            IBinder binder = connection.takeBinder();
            // Code 1 replies with the id string; code 2, sent with an extra int 1, replies with
            // the flag as an int.
            Parcel id = transact(binder, 1, false);
            Parcel limited = transact(binder, 2, true);
            try {
                return new TaggedFlag(id.readString(), limited.readInt() != 0);
            } finally {
                id.recycle();
                limited.recycle();
            }
        } finally {
            // Runs even when a transact or read throws, so a bound connection is never left
            // behind.
            context.unbindService(connection);
        }
    }

    /** Sends one call and returns its reply, positioned after the exception header. */
    private static Parcel transact(IBinder binder, int code, boolean withFlag) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(TOKEN);
            if (withFlag)
                data.writeInt(1);
            binder.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (Exception e) {
            // Recycled here because the caller never gets it on failure; on success the caller
            // recycles it.
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }
}
