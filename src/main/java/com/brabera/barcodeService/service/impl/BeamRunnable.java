/*
 * Runs one timed beam on a worker thread: it loads the session's hop sequence and the barcode into
 * the shared barbeam command, starts it, sleeps for the requested duration, then stops it and
 * records the outcome. An interrupt during the sleep marks the request cancelled but still stops
 * the beam normally. Platform or security errors mark it failed and skip stopBeaming. Every path
 * ends by storing the record and clearing the service's beam thread.
 */
package com.brabera.barcodeService.service.impl;

import android.app.BarBeamException;
import android.app.Hop;

import com.brabera.barcodeService.action.model.BeamRecord;
import com.brabera.barcodeService.action.model.BeamStatus;
import com.brabera.barcodeService.service.BraberaErrorCode;

final class BeamRunnable implements Runnable
{
	final BeamService owner;
	
	private final BeamRecord request;
	private final Session session;
	private final byte[] barcode;
	private final long durationMs;
	
	BeamRunnable(BeamService owner, BeamRecord request, Session session, byte[] barcode, long durationMs)
	{
		this.owner = owner;
		this.request = request;
		this.session = session;
		this.barcode = barcode;
		this.durationMs = durationMs;
	}
	
	@Override
	public final void run()
	{
		try
		{
			// The record's own timestamp, not the moment beaming actually starts, is the start
			// used for actualDuration.
			owner.listener.beamStartTime = request.timestamp;
			
			owner.barbeamCommand.setHopSequence(session.hopConfig.hops.toArray(new Hop[0]));
			
			owner.barbeamCommand.setBarcode(barcode);
			owner.barbeamCommand.startBeaming();
			
			if (BeamService.mode == BeamMode.Wrapper)
				owner.listener.onBeamingStarted();

			Thread.sleep(durationMs);
			
			request.successFactor = -1;
		}
		catch (InterruptedException ex)
		{
			request.status = BeamStatus.CANCELLED;
		}
		catch (BarBeamException ex)
		{
			session.reportError(ex, BraberaErrorCode.BEAM_PLATFORM_ERROR);
			request.status = BeamStatus.FAILURE;
		}
		catch (SecurityException ex)
		{
			session.reportError(ex, BraberaErrorCode.BEAM_SECURITY_ERROR);
			request.status = BeamStatus.FAILURE;
		}
		
		if (request.status != BeamStatus.FAILURE)
		{
			try
			{
				owner.listener.beamEndTime = System.currentTimeMillis();
				// For example, a timestamp of 1000 and an end time of 3500 give 2500 ms.
				request.actualDuration = (int) (owner.listener.beamEndTime - owner.listener.beamStartTime);
				
				owner.barbeamCommand.stopBeaming();
			}
			catch (BarBeamException e)
			{
				e.printStackTrace();
			}

			if (BeamService.mode == BeamMode.Wrapper)
				owner.listener.onBeamingStoppped();
		}
		else
		{
			// On failure stopBeaming is not called, so the lock and the target session are released
			// here rather than through onBeamingStoppped.
			owner.beamLock.release();
			owner.listener.targetSessionId = null;
		}
		BeamService.storeBeamRecord(owner, request);
		BeamService.clearBeamThread(owner);
	}
}
