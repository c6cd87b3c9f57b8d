/*
 * Broadcasts beam start and stop to every open session, passing the beamed item id only to the
 * session that requested the beam and null to the rest. BeamRunnable fills in the timing and
 * target fields before these callbacks run. onBeamingStoppped also releases the service's beam
 * lock and clears those fields for the next beam.
 */
package com.brabera.barcodeService.service.impl;

import android.app.BarBeamListener;
import android.os.RemoteException;

final class BeamListener implements BarBeamListener
{
	public String beamItemId;
	public long beamStartTime;
	public long beamEndTime;
	public String targetSessionId;

	final BeamService owner;
	
	BeamListener(BeamService owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onBeamingStarted()
	{
		// A copy of the sessions, so a session opened or closed meanwhile can't break the loop.
		for (Session s : owner.sessions.values().toArray(new Session[0]))
		{
			try
			{
				final String itemId;
				if (s.sessionId.equals(targetSessionId))
					itemId = BeamListener.this.beamItemId;
				else
					itemId = null;
				s.callback.onBeamProgress(itemId, BeamListener.this.beamStartTime);
			}
			catch (RemoteException e)
			{
				// A failing client is skipped, so the remaining sessions still get notified.
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void onBeamingStoppped()
	{
		owner.beamLock.release();
		for (Session s : owner.sessions.values().toArray(new Session[0]))
		{
			try
			{
				final String itemId;
				if (s.sessionId.equals(targetSessionId))
					itemId = BeamListener.this.beamItemId;
				else
					itemId = null;
				s.callback.onBeamCompleted(itemId, BeamListener.this.beamEndTime);
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
		beamStartTime = 0;
		beamEndTime = 0;
		beamItemId = null;
		targetSessionId = null;
	}
}
