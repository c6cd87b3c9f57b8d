/*
 * Client-side Binder proxy that forwards BarcodeListener callbacks to a listener in another
 * process. Each method writes the interface token and its arguments into a pooled Parcel, in the
 * exact order BarcodeListenerStub reads them. It then sends a synchronous transaction with a
 * per-method code, rethrows any exception the far side reported, and recycles both Parcels. The
 * codes FIRST_CALL_TRANSACTION+0 to +4 (1 to 5) must stay aligned with the stub's cases.
 * BarcodeServiceStub creates this proxy when a registered listener's binder is not local.
 */
package com.brabera.barcodeService.service;

import android.os.IBinder;
import android.os.RemoteException;

final class BarcodeListenerProxy implements BarcodeListener {
    /**
     * The remote listener's binder; every callback becomes a transaction on it.
     */
    private IBinder remote;

    BarcodeListenerProxy(IBinder remote)
    {
        this.remote = remote;
    }

    @Override
    public final IBinder asBinder()
    {
        return this.remote;
    }

    @Override
    public final void onBeamCompleted(String itemId, long timestamp) throws RemoteException
    {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try
        {
            // The token lets the receiving stub's enforceInterface reject a parcel meant for
            // another interface.
            _data.writeInterfaceToken("com.brabera.barcodeService.service.BarcodeListener");
            _data.writeString(itemId);
            _data.writeLong(timestamp);
            // Flag 0 makes the call two-way, so this blocks until the listener returns a reply
            // that can be checked.
            this.remote.transact((IBinder.FIRST_CALL_TRANSACTION + 0), _data, _reply, 0);
            // Rethrows an exception the other side wrote into the reply, or returns normally after
            // a no-exception marker.
            _reply.readException();
        }
        finally
        {
            // The finally block returns both Parcels to the pool even when transact throws.
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public final void onBeamProgress(String itemId, long timestamp) throws RemoteException
    {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try
        {
            _data.writeInterfaceToken("com.brabera.barcodeService.service.BarcodeListener");
            _data.writeString(itemId);
            _data.writeLong(timestamp);
            // FIRST_CALL_TRANSACTION+1 is 2, the stub's onBeamProgress case.
            this.remote.transact((IBinder.FIRST_CALL_TRANSACTION + 1), _data, _reply, 0);
            _reply.readException();
        }
        finally
        {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public final void onBeamError(String message, BraberaErrorCode error) throws RemoteException
    {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try
        {
            _data.writeInterfaceToken("com.brabera.barcodeService.service.BarcodeListener");
            _data.writeString(message);
            // A leading 1 or 0 tells the stub whether an error code follows, so a null error
            // arrives as null.
            if ((error != null))
            {
                _data.writeInt(1);
                error.writeToParcel(_data, 0);
            }
            else
            {
                _data.writeInt(0);
            }
            this.remote.transact((IBinder.FIRST_CALL_TRANSACTION + 2), _data, _reply, 0);
            _reply.readException();
        }
        finally
        {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public final void onBeamStarted(String sessionId)
    {
        // This method does not declare RemoteException. The catch hands every Throwable to
        // sneakyThrow, which rethrows the same object, so a RemoteException still propagates
        // without callers being forced to handle it.
        try
        {
            android.os.Parcel _data = android.os.Parcel.obtain();
            android.os.Parcel _reply = android.os.Parcel.obtain();
            try
            {
                _data.writeInterfaceToken("com.brabera.barcodeService.service.BarcodeListener");
                _data.writeString(sessionId);
                this.remote.transact((IBinder.FIRST_CALL_TRANSACTION + 3), _data, _reply, 0);
                _reply.readException();
            }
            finally
            {
                _reply.recycle();
                _data.recycle();
            }
        }
        catch (Throwable _ex)
        {
            // sneakyThrow never returns; the throw keyword is there only so the compiler sees the
            // method end.
            throw sneakyThrow(_ex);
        }
    }

    @Override
    public final void onBeamFailed(String message, BraberaErrorCode error)
    {
        try
        {
            android.os.Parcel _data = android.os.Parcel.obtain();
            android.os.Parcel _reply = android.os.Parcel.obtain();
            try
            {
                _data.writeInterfaceToken("com.brabera.barcodeService.service.BarcodeListener");
                _data.writeString(message);
                if ((error != null))
                {
                    _data.writeInt(1);
                    error.writeToParcel(_data, 0);
                }
                else
                {
                    _data.writeInt(0);
                }
                this.remote.transact((IBinder.FIRST_CALL_TRANSACTION + 4), _data, _reply, 0);
                _reply.readException();
            }
            finally
            {
                _reply.recycle();
                _data.recycle();
            }
        }
        catch (Throwable _ex)
        {
            throw sneakyThrow(_ex);
        }
    }

    // Rethrows any exception, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased, so the original Throwable object is thrown
        // unchanged.
        throw (T) thrown;
    }
}
