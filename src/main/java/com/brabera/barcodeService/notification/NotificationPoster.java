/*
 * Turns a BSANotification description into a system notification and posts it under the
 * description's id. postNotification copies the titles, texts and flags onto a
 * Notification.Builder and maps small icons through resolveIcon. It downloads large icons and
 * pictures with loadBitmap, and builds a PendingIntent with buildPendingIntent for the content tap
 * and for each action button. An optional expanded view takes one of three styles, chosen by the
 * bigView type. The Context given at construction is used for intents and for the notification
 * manager.
 */
package com.brabera.barcodeService.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.brabera.barcodeService.R;
import com.brabera.mbss.service.BSANotification;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Set;

public class NotificationPoster {
    private static final String TAG = NotificationPoster.class.getSimpleName();
    /**
     * Built-in small icons addressed by position from resolveIcon, where 0 picks the first entry
     * and -1 the second, so reordering entries changes which icon a caller gets.
     */
    private static final int[] iconResources = {
            R.drawable.ic_launcher,
            R.drawable.ic_beepngo,
            R.drawable.ic_bc_1,
            R.drawable.ic_bc_2,
            R.drawable.ic_bc_3,
            R.drawable.ic_bc_4,
            R.drawable.ic_bc_5,
            R.drawable.ic_bc_laser,
            R.drawable.ic_dollar,
            R.drawable.ic_dot,
            R.drawable.ic_geolocate,
            R.drawable.ic_gift,
            R.drawable.ic_robot,
            R.drawable.ic_tags,
    };
    final Context context;

    public NotificationPoster(Context context) {
        this.context = context;
    }

    /**
     * Lookup icon by resource id, using negative numbers for indirect referencing to a small set of
     * resources that are built-in to the barcode service.
     *
     * @param icon if <= 0 index in built-in icon list, otherwise resource id
     * @return resolved id
     */
    private static int resolveIcon(int icon) {
        // Example: -2 gives index 2, which is ic_bc_1. An index past the end, such as -99, falls
        // back to index 0, the launcher icon. Positive values pass through unchanged.
        if (icon <= 0) {
            int idx = -icon;
            if (idx >= iconResources.length) {
                idx = 0;
            }
            icon = iconResources[idx];
        }
        return icon;
    }

    private PendingIntent buildPendingIntent(BSANotification.IntentData pendingIntentData) {
        // A non-null url becomes the intent's data Uri; a null url leaves the intent without data.
        final Intent actionIntent = new Intent(
                pendingIntentData.action,
                pendingIntentData.url == null ? null : Uri.parse(pendingIntentData.url));
        if (pendingIntentData.type != null) {
            actionIntent.setType(pendingIntentData.type);
        }
        if (pendingIntentData.extra != null) {
            // Every extra is copied as a String extra, so a value of any other type throws
            // ClassCastException at this cast.
            for (String k : (Set<String>) (Set<?>) pendingIntentData.extra.keySet()) {
                actionIntent.putExtra(k, (String) pendingIntentData.extra.get(k));
            }
        }
        // The extras pick the request code, as intents that differ only in extras compare equal;
        // an equal intent shares one PendingIntent, and its extras are updated.
        return PendingIntent.getActivity(context, pendingIntentData.extra == null ? 0
                : pendingIntentData.extra.hashCode(), actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static Bitmap loadBitmap(String url) {
        // Returns null for a null url, a failed open or read, or data that BitmapFactory cannot
        // decode.
        Bitmap bitmap = null;
        if (url != null) {
            try {
                // MalformedURLException is an IOException, so a bad url string also ends in a null
                // bitmap rather than an exception.
                URL url2 = new URL(url);
                // The download runs synchronously on the calling thread, so postNotification can
                // block for up to three fetches.
                InputStream is = url2.openStream();
                Bitmap decoded;
                // The finally block closes the stream even when decoding throws.
                try {
                    decoded = BitmapFactory.decodeStream(is);
                } finally {
                    is.close();
                }
                bitmap = decoded;
            } catch (IOException ex) {
            }
        }
        return bitmap;
    }

    public final void postNotification(BSANotification notification) {
        final Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(notification.title)
                .setContentText(notification.text)
                .setContentInfo(notification.info)
                .setLargeIcon(loadBitmap(notification.largeIcon))
                .setSmallIcon(resolveIcon(notification.icon))
                .setDefaults(notification.defaults)
                .setAutoCancel(notification.autoCancel);
        // Lights, the content intent, actions and the expanded view are each applied only when
        // their field is non-null.
        if (notification.light != null) {
            builder.setLights(notification.light.argb, notification.light.onMs, notification.light.offMs);
        }
        if (notification.intent != null) {
            builder.setContentIntent(buildPendingIntent(notification.intent));
        }
        if (notification.actions != null) {
            // Each action is also intent data, so every button gets its own PendingIntent, keyed
            // by the hash of its extras.
            for (BSANotification.Action action : notification.actions) {
                builder.addAction(resolveIcon(action.icon), action.title, buildPendingIntent(action));
            }
        }
        if (notification.bigView != null) {
            // A bigView type outside these three cases adds no expanded style.
            switch (notification.bigView.type) {
                case Picture:  {
                    // Constructing a style with the builder attaches it, so build() below includes
                    // it without a separate setStyle call.
                    final Notification.BigPictureStyle style = new Notification.BigPictureStyle(builder);
                    style.bigPicture(loadBitmap(notification.bigView.picture));
                    // While expanded, this bitmap replaces the large icon set on the builder.
                    style.bigLargeIcon(loadBitmap(notification.bigView.largeIcon));
                    style.setBigContentTitle(notification.bigView.bigTitle)
                            .setSummaryText(notification.bigView.summary);
                }
                break;
                case Text: {
                    final Notification.BigTextStyle style = new Notification.BigTextStyle(builder);
                    style.bigText(notification.bigView.text);
                    style.setBigContentTitle(notification.bigView.bigTitle).
                            setSummaryText(notification.bigView.summary);
                }
                break;
                case Inbox: {
                    final Notification.InboxStyle style = new Notification.InboxStyle(builder);
                    // Each string becomes one row of the inbox view, in list order.
                    for (String line : notification.bigView.lines) {
                        style.addLine(line);
                    }
                    style.setBigContentTitle(notification.bigView.bigTitle)
                            .setSummaryText(notification.bigView.summary);
                }
                break;
            }
        }
        final NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same id replaces the earlier notification instead of adding a
        // second one.
        manager.notify(notification.id, builder.build());
    }
}
