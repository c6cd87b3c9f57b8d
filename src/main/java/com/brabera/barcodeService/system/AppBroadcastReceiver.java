package com.brabera.barcodeService.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that gets {@link Intent}s and passes them to {@link AppService}.
 */
public class AppBroadcastReceiver extends BroadcastReceiver {

    /**
     * Tag for log output, taken from the class name.
     */
    private static final String logTag = AppBroadcastReceiver.class.getSimpleName();

    /**
     * Forwards every received intent, action and extras included, to AppService, which decides
     * what each action means.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent cannot be redirected, so it is dropped.
        if (intent == null) {
            // nothing we can do here...
            return;
        }

        // pass it on to the service
        intent.setClass(context, AppService.class);
        // Broadcast receivers must return quickly, so the work runs in the service.
        context.startService(intent);
    }
}
