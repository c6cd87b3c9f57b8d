package com.brabera.barcodeService.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service side; attaching the interface lets a caller in the same process get this object directly
 * instead of a proxy.
 */
public abstract class BarcodeServiceStub extends Binder implements BarcodeService
{
  public BarcodeServiceStub()
  {
    attachInterface(this, "com.brabera.barcodeService.service.BarcodeService");
  }

  @Override
  public IBinder asBinder()
  {
    return this;
  }

  @Override
  public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
    throws RemoteException
  {
    boolean i = true;
    String str;

    switch (paramInt1)
    {
    case 1:
    {
      paramParcel1.enforceInterface("com.brabera.barcodeService.service.BarcodeService");

      str = paramParcel1.readString();
      boolean reportLocation = paramParcel1.readInt() != 0;
      IBinder localIBinder = paramParcel1.readStrongBinder();
      BarcodeListener listener;
      if (localIBinder == null)
      {
        listener = null;
      }
      else
      {
        // A same-process listener is used directly; any other binder is wrapped in a proxy.
        IInterface iInterface = localIBinder.queryLocalInterface("com.brabera.barcodeService.service.BarcodeListener");
        if ((iInterface != null) && ((iInterface instanceof BarcodeListener)))
          listener = (BarcodeListener) iInterface;
        else
          listener = new BarcodeListenerProxy(localIBinder);
      }
      registerListener(str, reportLocation, listener);
      paramParcel2.writeNoException();
      break;
    }

    case 2:
      paramParcel1.enforceInterface("com.brabera.barcodeService.service.BarcodeService");

      str = paramParcel1.readString();
      stopBeaming(str);
      paramParcel2.writeNoException();
      break;

    case 3:
    {
      paramParcel1.enforceInterface("com.brabera.barcodeService.service.BarcodeService");

      str = paramParcel1.readString();
      byte[] barcode = paramParcel1.createByteArray();
      // A leading int of 0 means no campaign; otherwise the campaign fields follow.
      Campaign campaign = paramParcel1.readInt() != 0
          ? (Campaign) Campaign.CREATOR.createFromParcel(paramParcel1)
          : null;
      long l = paramParcel1.readLong();
      sendBarcode(str, barcode, campaign, l);
      paramParcel2.writeNoException();
      break;
    }

    case 4:
      paramParcel1.enforceInterface("com.brabera.barcodeService.service.BarcodeService");

      str = paramParcel1.readString();
      cancelSession(str);
      paramParcel2.writeNoException();
      break;

    case 5:
    {
      paramParcel1.enforceInterface("com.brabera.barcodeService.service.BarcodeService");

      boolean beaming = isBeaming();
      // The no-exception marker must come before the result, matching how a client reads the
      // reply.
      paramParcel2.writeNoException();
      paramParcel2.writeInt(beaming ? 1 : 0);
      break;
    }

    case 6:
    {
      paramParcel1.enforceInterface("com.brabera.barcodeService.service.BarcodeService");

      str = paramParcel1.readString();
      BraberaErrorCode localBraberaErrorCode = getErrorCode(str);

      paramParcel2.writeNoException();
      if (localBraberaErrorCode != null)
      {
        paramParcel2.writeInt(1);
        // Ordinal of the error code; a null result is sent as a 0 flag with no value.
        localBraberaErrorCode.writeToParcel(paramParcel2, 1);
      }
      else
      {
        paramParcel2.writeInt(0);
      }
      break;
    }

    case 7:
    {
      paramParcel1.enforceInterface("com.brabera.barcodeService.service.BarcodeService");

      str = paramParcel1.readString();
      String str1 = getErrorMessage(str);
      paramParcel2.writeNoException();
      paramParcel2.writeString(str1);
      break;
    }

    case INTERFACE_TRANSACTION:
      paramParcel2.writeString("com.brabera.barcodeService.service.BarcodeService");
      break;

    default:
      i = super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
      break;
    }

    return i;
  }
}
