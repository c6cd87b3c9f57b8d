/*
 * Arms AlarmManager alarms that start the app's service for periodic uploads, server pulls and
 * retries of failed work. Retry counters and next retry times are kept in the app preferences.
 * Each entry point builds an intent from an action string and passes it to scheduleAlarm or
 * scheduleUploads. Those wrap it in a service PendingIntent with request code 0, so alarms are
 * told apart by action alone and a new alarm for an action replaces the old one. scheduleAll
 * re-arms everything from the stored times, and a regular pull is set only when no pull retry is
 * pending.
 */
package com.brabera.barcodeService.system;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.brabera.barcodeService.settings.AppPrefs;
import com.brabera.barcodeService.settings.RandomBackoff;
import com.brabera.mbss.service.DeviceConf;

import java.util.Random;

/**
 * Schedules alarms (using {@link android.app.AlarmManager}) for retries, uploads, and server pulls.
 */
public final class AlarmScheduler {
    /**
     * Used for preference access, system service lookup and building PendingIntents.
     */
    private final Context context;

    /**
     * Fetched lazily by getAlarmManager, then reused.
     */
    private AlarmManager alarmManager;
    private AppPrefs settings;

    public AlarmScheduler(final Context context) {
        this.context = context;
        settings = AppPrefs.getInstance(context);
    }

    @SuppressLint("DefaultLocale")
    private static String formatDuration(final long duration) {
        final long secs = duration / 1000;
        final long hours = secs / 3600;
        final String res = String.format("%d:%02d:%02d", hours % 24, secs % 3600 / 60, secs % 60);
        final long days = hours / 24;
        return days > 0 ? days + "d " + res : res;
    }

    private synchronized AlarmManager getAlarmManager() {
        if (alarmManager == null) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }

        return alarmManager;
    }

    private void schedulePull() {
        // Counts as GCM-registered only with a stored GCM id and the GCM_REGISTERED flag, which
        // defaults to true when absent.
        final boolean gcmRegistered = settings.getGcmId() != null && settings.prefs
                .getBoolean("GCM_REGISTERED", true);
        final Intent intent = new Intent("com.brabera.barcodeService.PULL");

        final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // default interval is 30 days
        long interval = settings.prefs.getLong(gcmRegistered ? "PULL_GCM_INTERVAL" :
                "PULL_INTERVAL", 2592000000L);
        // With GCM working, a non-positive interval turns pulls off. FLAG_NO_CREATE returns null
        // instead of creating an intent, so only an existing pull alarm is cancelled. Without GCM
        // this path continues, and the one-day floor below still sets a pull.
        if (gcmRegistered && interval <= 0) {
            // cancel pull
            final PendingIntent pi =
                    PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
            if (pi != null) {
                am.cancel(pi);
            }
            return;
        }

        // randomize based on last server flag update or app update
        long time = settings.prefs.getLong("LAST_FLAGS", 0);
        // Pull times count from the last flag update, or from now when none was stored.
        if (time == 0) {
            time = System.currentTimeMillis();
        }

        long spread = settings.prefs.getLong("PULL_SPREAD", 0);
        // at least one day
        spread = Math.max(spread, AlarmManager.INTERVAL_DAY);

        final long updateTime = settings.prefs.getLong("LAST_APP_UPDATE", 0);
        final long timeSinceUpdate = time - updateTime;
        // Example: an interval of 30 days, a spread of 1 day and an app update long before the
        // base time give a delay between 29 and 30 days. An update within a day of the base time
        // doubles the range to 28–30 days.
        if (timeSinceUpdate <= spread) {
            // double the spread if app was updated recently
            spread *= 2;
        }

        final long delta = Math.max(interval - Math.abs(new Random().nextLong()) % spread,
                AlarmManager.INTERVAL_DAY);
        // A base time far in the past can give a past pullTime; scheduleAlarm then moves it to the
        // alarm's minimum delay from now.
        final long pullTime = time + delta;

        scheduleAlarm(AlarmType.PULL, pullTime);
    }

    public final long scheduleRetry(final AlarmType alarm) {

        try {
            // schedule retry
            final String key = "KEY_RETRY_CNT_" + alarm;
            // The counter is raised and committed before the limit check, so it keeps growing
            // after retries run out. Counts 0 through maxRetries each get a retry, giving
            // maxRetries + 1 attempts.
            final int cnt = settings.prefs.getInt(key, 0);
            settings.prefs.edit().putInt(key, cnt + 1).commit();

            if (cnt <= alarm.maxRetries) {
                final RandomBackoff exp =
                        new RandomBackoff(alarm.base, alarm.min, alarm.max);
                // nextDelay is treated as seconds. The absolute epoch-millisecond time is stored
                // so scheduleAll can restore it after a reboot.
                final long delay = exp.nextDelay(cnt) * 1000L + System.currentTimeMillis();
                settings.prefs.edit().putLong("KEY_NEXT_RETRY_" + alarm, delay)
                        .commit();

                scheduleAlarm(alarm, delay);
                return delay;
            }
        } catch (final Exception e) {
            // scheduling failed, no retry time
        }

        // Zero means no retry was set, either because the count passed maxRetries or because a
        // step above threw.
        return 0;
    }

    /**
     * Schedules active alarms for continuing operations (after application restarts, reboots,
     * etc).
     */
    public final void scheduleAll() {
        // check upload, check retry, check pull
        ensureUploadScheduled();

        // Re-arms every alarm type that has a stored retry time; times already past fire after the
        // type's minimum delay.
        for (final AlarmType alarm : AlarmType.values()) {
            final long t = settings.getNextRetry(alarm);
            if (t > 0) {
                scheduleAlarm(alarm, t);
            }
        }

        // Runs after the retry loop, so a pull retry re-armed there is not overwritten by a
        // regular pull.
        ensurePullScheduled();
    }

    public final void scheduleUploads(final int uploadDelay) {
        final DeviceConf conf = settings.getDeviceConf();
        // A zero report interval sets nothing and leaves any existing upload alarm as it is.
        // uploadDelay is in seconds, the repeat follows reportIntervalSec, and RTC alarms do not
        // wake a sleeping device.
        if (conf.reportIntervalSec != 0) {
            final Intent intent = new Intent("com.brabera.barcodeService.UPLOAD_BEAM_RECORD");
            final PendingIntent pi = PendingIntent.getService(context, 0, intent, PendingIntent
                    .FLAG_UPDATE_CURRENT);

            // set new alarm
            getAlarmManager().setRepeating(AlarmManager.RTC, System.currentTimeMillis() +
                            uploadDelay * 1000,
                    conf.reportIntervalSec * 1000, pi);
        }
    }

    public final void scheduleAlarm(final AlarmType alarm, final long time) {
        final long now = System.currentTimeMillis();
        // never schedule less than the alarm's minimum delay from now
        final long fixedTime = Math.max(time, now + alarm.minDelaySec * 1000L);

        final Intent intent = new Intent(alarm.action);
        final PendingIntent pi = PendingIntent.getService(context, 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        // Setting the same PendingIntent again replaces its earlier alarm, so each action has at
        // most one pending one-shot alarm.
        getAlarmManager().set(AlarmManager.RTC, fixedTime, pi);
    }

    /**
     * Makes sure that repeated uploads of
     * {@link com.brabera.barcodeService.action.model.BeamRecord}s are scheduled.
     */
    public final void ensureUploadScheduled() {
        final Intent intent = new Intent("com.brabera.barcodeService.UPLOAD_BEAM_RECORD");
        final PendingIntent pi = PendingIntent.getService(context, 0, intent, PendingIntent
                .FLAG_NO_CREATE);
        if (pi == null) { // not already scheduled
            scheduleUploads(120); // 2 min. default delay
        }
    }

    /**
     * Makes sure that {@link com.brabera.barcodeService.system.AlarmType#PULL} is scheduled
     * when no pull retry is pending.
     */
    public final void ensurePullScheduled() {
        // A positive stored retry time means a pull retry already holds the PULL alarm.
        if (settings.getNextRetry(AlarmType.PULL) <= 0) {
            schedulePull();
        }
    }

    public final void reschedulePull() {
        // re-schedule
        settings.clearRetry(AlarmType.PULL);
        schedulePull();
    }
}
