/*
 * Stand-in for Google Play services' advertising-id service (an ad service, not to be had here):
 * a Binder that answers call 1 with the advertising id and call 2 with the limit-ad-tracking flag
 * it was made with. A host binds it for the intent
 * com.google.android.gms.ads.identifier.service.START.
 */
package com.google.android.gms.ads.identifier;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

public class AdvertisingIdService extends Binder {
    private static final String TOKEN = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private final String id;
    private final boolean limitAdTracking;

    public AdvertisingIdService(String id, boolean limitAdTracking) {
        this.id = id;
        this.limitAdTracking = limitAdTracking;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1 && code != 2)
            return super.onTransact(code, data, reply, flags);
        data.enforceInterface(TOKEN);
        reply.writeNoException();
        if (code == 1)
            reply.writeString(id);
        else
            reply.writeInt(limitAdTracking ? 1 : 0);
        return true;
    }
}
