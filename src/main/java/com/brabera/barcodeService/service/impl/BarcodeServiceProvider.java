/*
 * Android service that builds one MbssProvider and one BeamService in onCreate, and returns that
 * same BeamService from onBind as the client binder.
 */
package com.brabera.barcodeService.service.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BarcodeServiceProvider extends Service
{
    private static final String LOG_TAG = BarcodeServiceProvider.class.getSimpleName();
    private MbssProvider store;
    private BeamService beamService;

    @Override
    public IBinder onBind(final Intent intent)
    {
        return beamService;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        store = new MbssProvider();
        beamService = new BeamService(this, store);
    }

    @Override
    public void onDestroy()
    {
        // Shut down before nulling, so its sessions are cleared, any beam is interrupted and GCM
        // is unregistered.
        beamService.shutdown();
        beamService = null;
        super.onDestroy();
    }
}
