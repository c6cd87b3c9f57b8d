/*
 * Process-wide wrapper over the default SharedPreferences that holds the advertising id, tokens,
 * device capability, retry times, pull intervals and server-staleness flags. getInstance builds
 * one instance from the first Context it receives. getAdId reuses the stored ad id until it ages
 * out and then fetches a fresh one through saveAdId. saveAdId marks the server data stale when the
 * id or its flag changes, and needsServerRefresh reads those flags back. Writes use commit, which
 * completes synchronously.
 */
package com.brabera.barcodeService.settings;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.brabera.barcodeService.system.AlarmType;
import com.brabera.connect.AdIdProvider;
import com.brabera.connect.TaggedFlag;
import com.brabera.mbss.service.DeviceConf;
import com.brabera.mbss.service.DeviceData;

public final class AppPrefs {
    private static AppPrefs instance;

    public SharedPreferences prefs;

    private AppPrefs(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The Context is only used on the first call; later calls ignore it.
     */
    public static synchronized AppPrefs getInstance(Context context) {
        if (instance == null)
            instance = new AppPrefs(context);
        return instance;
    }

    private TaggedFlag saveAdId(TaggedFlag adId) {
        // A change in either the label or the enabled flag counts; TextUtils.equals treats two
        // nulls as equal.
        boolean changed = !TextUtils.equals(prefs.getString("ADID", null), adId.label)
                || (prefs.getBoolean("ADID_LT", false) != adId.enabled);
        SharedPreferences.Editor editor = prefs.edit()
                .putString("ADID", adId.label)
                .putBoolean("ADID_LT", adId.enabled)
                .putLong("ADID_LAST_CHECK", System.currentTimeMillis());
        // A changed ad-id marks the server data as stale
        if (changed) {
            // STALE_VALID is written only while missing, and records whether the server data was
            // fresh at that moment. Example: with SERVER_STALE false, an id change stores
            // STALE_VALID true and SERVER_STALE true, so needsServerRefresh stays false.
            if (!(prefs.contains("STALE_VALID")))
            {
                editor.putBoolean("STALE_VALID", !prefs.getBoolean("SERVER_STALE", true));
            }
            editor.putBoolean("SERVER_STALE", true);
        }
        editor.commit();
        return adId;
    }

    public final TaggedFlag getAdId(Context context, boolean refresh) {
        TaggedFlag taggedFlag;
        long now = System.currentTimeMillis();
        long lastCheck = prefs.getLong("ADID_LAST_CHECK", 0L);
        // The stored value is reused for 5 s when asked for, otherwise for a day
        long maxAge = refresh ? 5000L : AlarmManager.INTERVAL_DAY;
        // Example with refresh true: a value checked 3 s ago is reused, while one checked 6 s ago
        // triggers a fetch.
        if (now - lastCheck < maxAge) {
            taggedFlag = new TaggedFlag(prefs.getString("ADID", null), prefs.getBoolean("ADID_LT", false));
        } else {
            try {
                taggedFlag = saveAdId(AdIdProvider.fetch(context));
            } catch (Exception e) {
                // A failed fetch stores a null id with the flag off and still updates
                // ADID_LAST_CHECK, so no new fetch happens until the period expires.
                taggedFlag = saveAdId(new TaggedFlag(null, false));
            }
        }
        return taggedFlag;
    }

    public final String getBraberaToken() {
        return prefs.getString("BRABERA_TOKEN", null);
    }

    public final String getGcmId() {
        return prefs.getString("GCM_ID", null);
    }

    public final void setDeviceCapable(int capability) {
        // Commits only when the value differs.
        if (getDeviceCapable() != capability)
        {
            prefs.edit().putInt("DEV_CAPABALE", capability).commit();
        }
    }

    public final int getDeviceCapable() {
        return prefs.getInt("DEV_CAPABALE", DeviceData.CAP_UNKNOWN);
    }

    /**
     * Each key joins a prefix with the alarm's string form, so every alarm type keeps its own
     * retry count and next time.
     */
    public final void clearRetry(AlarmType alarm) {
        prefs.edit()
                .remove("KEY_RETRY_CNT_" + alarm)
                .remove("KEY_NEXT_RETRY_" + alarm)
                .commit();
    }

    public final void setGcmRegistered(boolean registered) {
        prefs.edit().putBoolean("GCM_REGISTERED", registered).commit();
    }

    public final long getNextRetry(AlarmType alarm) {
        return prefs.getLong("KEY_NEXT_RETRY_" + alarm, 0L);
    }

    /**
     * A zero interval is stored as 2592000000 instead; other values are kept as given. LAST_FLAGS
     * records when the intervals were set.
     */
    public final void setPullIntervals(long interval, long gcmInterval, long spread) {
        prefs.edit()
                .putLong("PULL_INTERVAL", interval == 0L ? 2592000000L : interval)
                .putLong("PULL_GCM_INTERVAL", gcmInterval)
                .putLong("PULL_SPREAD", spread)
                .putLong("LAST_FLAGS", System.currentTimeMillis())
                .commit();
    }

    public final boolean isAppVersionChanged(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Because LAST_VERSION_CODE defaults to 0, any install with a non-zero versionCode
            // counts as changed until that key is stored. A failed package lookup reports no
            // change.
            if (getLastVersionCode() != info.versionCode)
            {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    public final boolean isServerStale() {
        return prefs.getBoolean("SERVER_STALE", true);
    }

    public final int getLastVersionCode() {
        return prefs.getInt("LAST_VERSION_CODE", 0);
    }

    public final boolean needsServerRefresh() {
        // With neither key present, the defaults (stale true, valid false) make this return true.
        if (prefs.getBoolean("SERVER_STALE", true))
        {
            if (!prefs.getBoolean("STALE_VALID", false))
            {
                return true;
            }
        }
        return false;
    }

    public final DeviceConf getDeviceConf() {
        return new DeviceConf(getBraberaToken(), prefs.getInt("REPORT_INTERVAL", 604800));
    }

    public final int getRegDelay() {
        return prefs.getInt("REG_DELAY", 0);
    }

    public final long getLastServerUpdate() {
        return prefs.getLong("LAST_SERVER_UPDATE", 0L);
    }
}
