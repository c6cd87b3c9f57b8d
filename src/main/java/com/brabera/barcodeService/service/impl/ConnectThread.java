/*
 * Connects one client. It first blocks until the service's init step signals on the shared lock,
 * then authenticates the API key, builds a Session from the returned app record, registers it and
 * reports its id through onBeamStarted. A BraberaException is reported through onBeamFailed with
 * its own code, and any other failure with OTHER_ERROR. If no barbeam command was obtained, the
 * thread ends without calling the client.
 */
package com.brabera.barcodeService.service.impl;

import android.os.RemoteException;

import com.brabera.barcodeService.R;
import com.brabera.barcodeService.service.BarcodeListener;
import com.brabera.barcodeService.service.BraberaErrorCode;
import com.brabera.mbss.service.AppInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class ConnectThread extends Thread
{
	private final ClientLock caller;
	private final boolean withLocation;
	private final String apiKey;
	private final BarcodeListener callback;

	final BeamService owner;
	
	ConnectThread(BeamService owner, String apiKey, ClientLock caller, boolean withLocation, BarcodeListener callback)
	{
		this.owner = owner;
		this.apiKey = apiKey;
		this.caller = caller;
		this.withLocation = withLocation;
		this.callback = callback;
	}
	
	@Override
	public final void run()
	{
		synchronized (owner.lock)
		{
			// InitBarBeamRunnable calls requestStop and then notifyAll on this lock when it
			// finishes, which ends this wait. An interrupt ends the thread without any callback.
			while (!owner.stopRequested)
			{
				try
				{
					owner.lock.wait();
				}
				catch (InterruptedException ex)
				{
					ex.printStackTrace();
					return;
				}
			}
		}
		
		if (owner.barbeamCommand != null)
		{
			try
			{
				final AuthRequest r = owner.authManager.getAuthToken(apiKey, caller);
				
				final Session s = new Session(owner, withLocation, callback);
				final String defaultSettings = owner.context.getString(R.string.defSweepSettings);
				// This is thrown before the inner try, so a missing or empty user id reaches the
				// outer handler and is reported as OTHER_ERROR.
				if ((r.appAuth.userID == null) || r.appAuth.userID.isEmpty())
				{
					throw new NullPointerException(s.owner.context.getString(R.string.invalid_userid));
				}
				try
				{
					final AuthResult result = s.owner.authManager.authenticate(r);
					
					s.caller = result.process;
					final AppInfo app = result.record.appInfo;
					s.appId = app.id;
					
					String hopSettings = app.hopSettings;
					if ((hopSettings == null) || hopSettings.trim().isEmpty())
						hopSettings = defaultSettings;
					s.hopConfig = new HopConfig(hopSettings);
					s.reportLocation = app.reportLocation;
					
					s.hashAlgorithm = app.hashBarcodes;
					// An unknown algorithm name leaves digest null while hashAlgorithm stays set.
					if (s.hashAlgorithm != null)
					{
						try
						{
							s.digest = MessageDigest.getInstance(s.hashAlgorithm);
						}
						catch (NoSuchAlgorithmException e)
						{
						}
					}
				}
				catch (NullPointerException ex)
				{
					throw ex;
				}
				catch (BraberaException ex)
				{
					throw ex;
				}
				catch (SecurityException ex)
				{
					throw ex;
				}
				catch (Exception ex)
				{
					// Any other failure becomes a SecurityException, which the outer handler
					// reports as OTHER_ERROR.
					throw new SecurityException(ex);
				}
	
				// The session is registered only after configuration succeeds, so a failed connect
				// leaves no session for BeamListener to notify.
				owner.sessions.put(s.sessionId, s);
				
				try
				{
					callback.onBeamStarted(s.sessionId);
				}
				catch (RemoteException e)
				{
				}
			}
			catch (BraberaException ex)
			{
				ex.printStackTrace();
				try
				{
					callback.onBeamFailed("" + ex.getMessage(), ex.getErrorCode());
				}
				catch (Exception ex2)
				{
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				try
				{
					callback.onBeamFailed("" + ex.getMessage(), BraberaErrorCode.OTHER_ERROR);
				}
				catch (Exception ex2)
				{
				}
			}
		}
	}
}
