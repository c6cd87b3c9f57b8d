/*
 * Holds one client's connection state: a random id, the client callback, the authenticated caller
 * and app settings that ConnectThread fills in, and the last error. verifyCaller checks that the
 * current binder call comes from the process recorded at authentication. reportError both stores
 * an error and forwards it to the client.
 */
package com.brabera.barcodeService.service.impl;

import android.os.Binder;
import android.os.RemoteException;

import com.brabera.barcodeService.service.BarcodeListener;
import com.brabera.barcodeService.service.BraberaErrorCode;

import java.security.MessageDigest;
import java.security.SecureRandom;

final class Session
{
	private static final SecureRandom ID_RANDOM = new SecureRandom();

	final String sessionId;
	final BarcodeListener callback;

	boolean reportEnabled;

	ClientLock caller;
	String appId;
	HopConfig hopConfig;

	BraberaErrorCode errorCode;
	String errorMessage;
	boolean reportLocation;
	String hashAlgorithm;
	MessageDigest digest;

	final BeamService owner;
	
	public Session(BeamService owner, boolean reportEnabled, BarcodeListener callback)
	{
		super();
		this.owner = owner;
		// random id of at most ten base-36 digits
		this.sessionId = Long.toString(Math.abs(ID_RANDOM.nextLong()) % 3656158440062976L, 36);
		this.reportEnabled = reportEnabled;
		this.callback = callback;
	}

	final void verifyCaller()
	{
		ClientLock c = caller;
		int callingPid = Binder.getCallingPid();
		// Requires caller to be set, which ConnectThread does only after authenticate succeeds.
		if (c.pid != callingPid)
			throw new SecurityException("Not authorized (" + c.pid + "!=" + callingPid + ")");
	}
	
	final void reportError(Exception ex, BraberaErrorCode code)
	{
		ex.printStackTrace();
		String message = ex.getMessage();
		setError(message, code);
		try
		{
			// The error stays recorded even if the client cannot be reached.
			callback.onBeamError(message, code);
		}
		catch (RemoteException e)
		{
		}
	}

	final void setError(String message, BraberaErrorCode code)
	{
		errorMessage = message;
		errorCode = code;
	}
}
