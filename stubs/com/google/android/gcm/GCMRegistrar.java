/*
 * Stand-in for the push client library (the GCM client), with the push service's part played in
 * place. The push service's answers go as service intents to the app's GCMIntentService, as the
 * library's receiver would hand them on.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {
    static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private GCMRegistrar() {
    }

    /** Checks that the device can use the push service. */
    public static void checkDevice(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
            throw new UnsupportedOperationException("Device must be at least API Level 8");
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gsf", 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new UnsupportedOperationException("Device does not have package com.google.android.gsf");
        }
    }

    /** The stored registration id, or "" when there is none. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString("regId", "");
    }

    /** Asks the push service for a registration id; the answer arrives at GCMIntentService. */
    public static void register(Context context, String... senderIds) {
        // senderIds are ignored and a random id is answered; the GCM library sends them to the
        // push service, which assigns the id.
        answer(context, new Intent(REGISTRATION).putExtra("registration_id", UUID.randomUUID().toString()));
    }

    /** Unregisters; the answer arrives at GCMIntentService. */
    public static void unregister(Context context) {
        answer(context, new Intent(REGISTRATION).putExtra("unregistered", context.getPackageName()));
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString("regId", regId).commit();
    }

    private static void answer(Context context, Intent result) {
        context.startService(result.setClassName(context, context.getPackageName() + ".GCMIntentService"));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    }
}
