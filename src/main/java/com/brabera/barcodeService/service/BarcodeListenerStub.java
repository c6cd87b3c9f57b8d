/*
 * Server-side dispatcher for BarcodeListener calls arriving over Binder; a subclass supplies the
 * callback bodies. onTransact maps codes 1 to 5 to onBeamCompleted, onBeamProgress, onBeamError,
 * onBeamStarted and onBeamFailed. Each case checks the interface token and reads arguments in the
 * order BarcodeListenerProxy wrote them. It then calls the callback and writes the no-exception
 * marker that the proxy's readException consumes.
 */
package com.brabera.barcodeService.service;

import android.os.Binder;
import android.os.RemoteException;

public abstract class BarcodeListenerStub extends Binder implements BarcodeListener {
    @Override
    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException
    {
        switch (code)
        {
            // Answers a descriptor query with the interface name.
            case INTERFACE_TRANSACTION:
            {
                reply.writeString("com.brabera.barcodeService.service.BarcodeListener");
                return true;
            }
            case 1:
            {
                // enforceInterface throws SecurityException on a token mismatch, before any
                // argument is read.
                data.enforceInterface("com.brabera.barcodeService.service.BarcodeListener");
                String _arg0;
                _arg0 = data.readString();
                long _arg1;
                _arg1 = data.readLong();
                this.onBeamCompleted(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case 2:
            {
                data.enforceInterface("com.brabera.barcodeService.service.BarcodeListener");
                String _arg0;
                _arg0 = data.readString();
                long _arg1;
                _arg1 = data.readLong();
                this.onBeamProgress(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case 3:
            {
                data.enforceInterface("com.brabera.barcodeService.service.BarcodeListener");
                String _arg0;
                _arg0 = data.readString();
                BraberaErrorCode _arg1;
                // The proxy's int flag says whether an error code follows; 0 yields a null
                // argument.
                if ((0 != data.readInt()))
                {
                    _arg1 = (BraberaErrorCode) BraberaErrorCode.CREATOR.createFromParcel(data);
                }
                else
                {
                    _arg1 = null;
                }
                this.onBeamError(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case 4:
            {
                data.enforceInterface("com.brabera.barcodeService.service.BarcodeListener");
                String _arg0;
                _arg0 = data.readString();
                // Code 4 carries only the session id, matching the single string the proxy writes
                // for onBeamStarted.
                this.onBeamStarted(_arg0);
                reply.writeNoException();
                return true;
            }
            case 5:
            {
                data.enforceInterface("com.brabera.barcodeService.service.BarcodeListener");
                String _arg0;
                _arg0 = data.readString();
                BraberaErrorCode _arg1;
                if ((0 != data.readInt()))
                {
                    _arg1 = (BraberaErrorCode) BraberaErrorCode.CREATOR.createFromParcel(data);
                }
                else
                {
                    _arg1 = null;
                }
                this.onBeamFailed(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
        }
        // Other codes go to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
