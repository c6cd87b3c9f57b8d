/*
 * Obtains the barbeam command once under the service lock, registers the shared listener on it and
 * records in the app preferences whether the device can beam. Whatever the outcome, it finishes by
 * requesting a stop and notifying all threads waiting on the lock, which is what releases a
 * waiting ConnectThread.
 */
package com.brabera.barcodeService.service.impl;

import android.os.RemoteException;

import com.brabera.barcodeService.service.BarcodeListener;
import com.brabera.barcodeService.service.BraberaErrorCode;
import com.brabera.barcodeService.settings.AppPrefs;
import com.brabera.mbss.service.DeviceData;

import java.io.IOException;

final class InitBarBeamRunnable implements Runnable
{
	final BeamService owner;
	private final BarcodeListener callback;
	
	InitBarBeamRunnable(BeamService owner, BarcodeListener callback)
	{
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public final void run()
	{
		synchronized (owner.lock)
		{
			try
			{
				// Load barbeam interface
				if (owner.barbeamCommand == null)
				{
					owner.barbeamCommand = BeamService.obtainBarBeamCommand(owner.context);
					// A null command means the device cannot beam: the listener is not registered
					// and the capability is stored as not capable.
					if (owner.barbeamCommand == null)
						callback.onBeamFailed(null, BraberaErrorCode.DEVICE_NOT_CAPABLE);
					else
					{
						owner.barbeamCommand.addListener(owner.listener);
					}
					AppPrefs.getInstance(owner.context).setDeviceCapable(owner.barbeamCommand == null ? DeviceData.CAP_NOT_CAPABLE : DeviceData.CAP_CAPABLE);
				}
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
				
				final String message = "" + ex;
				try
				{
					callback.onBeamFailed(message, BraberaErrorCode.BEAM_PLATFORM_ERROR);
				}
				catch (RemoteException e)
				{
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				
				final String message = "" + ex;
				try
				{
					callback.onBeamFailed(message, BraberaErrorCode.OTHER_ERROR);
				}
				catch (RemoteException e)
				{
				}
			}

			BeamService.requestStop(owner);
			owner.lock.notifyAll();
		}
	}
}
