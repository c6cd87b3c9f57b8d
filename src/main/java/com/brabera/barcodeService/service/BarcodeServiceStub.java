/*
 * Server side of the BarcodeService Binder interface: a subclass implements the operations, and
 * onTransact unpacks each call, runs it and packs the result. The constructor registers this
 * object under the interface name, so a same-process client's queryLocalInterface gets the object
 * itself. Case 1 turns the received listener binder into a BarcodeListener, using the object
 * directly when it is local and a BarcodeListenerProxy otherwise. Each handled call writes the
 * no-exception marker before any return value, matching the order in which clients read them.
 */
package com.brabera.barcodeService.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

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
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    // Stays true for every handled code; only the default branch replaces it with Binder's answer.
    boolean handled = true;
    String id;

    switch (code)
    {
    case 1:
    {
      data.enforceInterface("com.brabera.barcodeService.service.BarcodeService");

      id = data.readString();
      // The boolean travels as an int, and any non-zero value counts as true.
      boolean reportLocation = data.readInt() != 0;
      IBinder binder = data.readStrongBinder();
      BarcodeListener listener;
      if (binder == null)
      {
        listener = null;
      }
      else
      {
        IInterface iInterface = binder.queryLocalInterface("com.brabera.barcodeService.service.BarcodeListener");
        // A binder from this process yields the real listener object, so its callbacks run as
        // plain method calls without parceling.
        if ((iInterface != null) && ((iInterface instanceof BarcodeListener)))
          listener = (BarcodeListener) iInterface;
        else
          listener = new BarcodeListenerProxy(binder);
      }
      registerListener(id, reportLocation, listener);
      reply.writeNoException();
      break;
    }

    case 2:
      data.enforceInterface("com.brabera.barcodeService.service.BarcodeService");

      id = data.readString();
      stopBeaming(id);
      reply.writeNoException();
      break;

    case 3:
    {
      data.enforceInterface("com.brabera.barcodeService.service.BarcodeService");

      id = data.readString();
      // The parcel holds id, barcode, a campaign flag, an optional campaign and then the duration.
      // Changing this order on one side only would shift every later read.
      byte[] barcode = data.createByteArray();
      // A non-zero flag means a Campaign follows, rebuilt through CampaignCreator; zero passes
      // null.
      Campaign campaign = data.readInt() != 0
          ? (Campaign) Campaign.CREATOR.createFromParcel(data)
          : null;
      long duration = data.readLong();
      sendBarcode(id, barcode, campaign, duration);
      reply.writeNoException();
      break;
    }

    case 4:
      data.enforceInterface("com.brabera.barcodeService.service.BarcodeService");

      id = data.readString();
      cancelSession(id);
      reply.writeNoException();
      break;

    case 5:
    {
      data.enforceInterface("com.brabera.barcodeService.service.BarcodeService");

      boolean beaming = isBeaming();
      reply.writeNoException();
      // The result follows the exception marker, with true sent as 1 and false as 0.
      reply.writeInt(beaming ? 1 : 0);
      break;
    }

    case 6:
    {
      data.enforceInterface("com.brabera.barcodeService.service.BarcodeService");

      id = data.readString();
      BraberaErrorCode errorCode = getErrorCode(id);

      reply.writeNoException();
      // The 1 or 0 flag lets the client tell a null error code from a present one.
      if (errorCode != null)
      {
        reply.writeInt(1);
        // BraberaErrorCode.writeToParcel ignores the flags and writes only the ordinal.
        errorCode.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
      }
      else
      {
        reply.writeInt(0);
      }
      break;
    }

    case 7:
    {
      data.enforceInterface("com.brabera.barcodeService.service.BarcodeService");

      id = data.readString();
      String errorMessage = getErrorMessage(id);
      reply.writeNoException();
      reply.writeString(errorMessage);
      break;
    }

    case INTERFACE_TRANSACTION:
      reply.writeString("com.brabera.barcodeService.service.BarcodeService");
      break;

    default:
      handled = super.onTransact(code, data, reply, flags);
      break;
    }

    return handled;
  }
}
