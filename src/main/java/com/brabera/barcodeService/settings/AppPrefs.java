package com.brabera.barcodeService.settings;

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

/**
 * Process-wide wrapper over the default shared preferences; the first Context passed fixes which
 * preferences are used.
 */
public final class AppPrefs {
    private static AppPrefs instance;

    public SharedPreferences prefs;

    private AppPrefs(Context paramContext) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(paramContext);
    }

    public static synchronized AppPrefs getInstance(Context paramContext) {
        if (instance == null)
            instance = new AppPrefs(paramContext);
        return instance;
    }

    /**
     * Stores the ad-id with the current time and returns the same flag.
     */
    private TaggedFlag saveAdId(TaggedFlag paramTaggedFlag) {
        int i;
        String str = prefs.getString("ADID", null);
        boolean bool1 = prefs.getBoolean("ADID_LT", false);
        // A change in either the label or the enabled flag counts as a change.
        if (!TextUtils.equals(str, paramTaggedFlag.label) || (bool1 != paramTaggedFlag.enabled )) {
            i = 1;
        } else {
            i = 0;
        }
        SharedPreferences.Editor localEditor1 = prefs.edit();
        SharedPreferences.Editor localEditor2 = localEditor1.putString("ADID", paramTaggedFlag.label);
        SharedPreferences.Editor localEditor3 = localEditor2.putBoolean("ADID_LT", paramTaggedFlag.enabled );
        SharedPreferences.Editor localEditor4 = localEditor3.putLong("ADID_LAST_CHECK", System.currentTimeMillis());
        // A changed ad-id marks the server data as stale
        if (i != 0) {
            // STALE_VALID is written only once, from the stale state before the first change;
            // after that it keeps that first value.
            if (!(prefs.contains("STALE_VALID")))
            {
                boolean bool2 = prefs.getBoolean("SERVER_STALE", true);
                localEditor4.putBoolean("STALE_VALID", !bool2);
            }
            localEditor4.putBoolean("SERVER_STALE", true);
        }
        // commit writes synchronously, so the stored check time is visible to the next getAdId
        // call.
        localEditor4.commit();
        return paramTaggedFlag;
    }

    /**
     * A failed fetch is stored as a null, disabled ad-id, which still counts as a change when an
     * id was stored before.
     */
    public final TaggedFlag getAdId(Context paramContext, boolean paramBoolean) {
        TaggedFlag taggedFlag;
        long l = System.currentTimeMillis();
        long l2 = prefs.getLong("ADID_LAST_CHECK", 0L);
        // The stored value is reused for 5 s when asked for, otherwise for a day
        long maxAge = paramBoolean ? 5000L : 86400000L;
        // A stored check time in the future gives a negative difference and so is also reused.
        if (l - l2 < maxAge) {
            String str = prefs.getString("ADID", null);
            boolean bool = prefs.getBoolean("ADID_LT", false);
            taggedFlag = new TaggedFlag(str, bool);
        } else {
            try {
                TaggedFlag fetched = AdIdProvider.fetch(paramContext);
                String message = "ad-id: " + fetched;
                taggedFlag = saveAdId(fetched);
            } catch (Exception localException) {
                String message = "No ad-id: " + localException;
                TaggedFlag localTaggedFlag = new TaggedFlag(null, false);
                taggedFlag = saveAdId(localTaggedFlag);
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

    public final void setDeviceCapable(int paramInt) {
        // Writes only when the value differs, skipping a disk commit otherwise.
        if (getDeviceCapable() != paramInt)
        {
            SharedPreferences.Editor localEditor = prefs.edit().putInt("DEV_CAPABALE", paramInt);
            localEditor.commit();
        }
    }

    public final int getDeviceCapable() {
        return prefs.getInt("DEV_CAPABALE", 0);
    }

    public final void clearRetry(AlarmType paramAlarmType) {
        prefs.edit()
                .remove("KEY_RETRY_CNT_" + paramAlarmType)
                .remove("KEY_NEXT_RETRY_" + paramAlarmType)
                .commit();
    }

    public final void setGcmRegistered(boolean paramBoolean) {
        SharedPreferences.Editor localEditor = prefs.edit().putBoolean("GCM_REGISTERED", paramBoolean);
        localEditor.commit();
    }

    public final long getNextRetry(AlarmType paramAlarmType) {
        return prefs.getLong("KEY_NEXT_RETRY_" + paramAlarmType, 0L);
    }

    public final void setPullIntervals(long paramLong1, long paramLong2, long paramLong3) {
        // Zero means unset and becomes 2592000000 ms, which is 30 days.
        long l = paramLong1 == 0L ? 2592000000L : paramLong1;
        prefs.edit()
                .putLong("PULL_INTERVAL", l)
                .putLong("PULL_GCM_INTERVAL", paramLong2)
                .putLong("PULL_SPREAD", paramLong3)
                .putLong("LAST_FLAGS", System.currentTimeMillis())
                .commit();
    }

    /**
     * Returns false when the package cannot be found, as though the version had not changed.
     */
    public final boolean isAppVersionChanged(Context paramContext) {
        boolean bool;
        try {
            PackageInfo localPackageInfo = paramContext.getPackageManager().getPackageInfo(paramContext.getPackageName(), 0);
            int i = getLastVersionCode();
            int j = localPackageInfo.versionCode;
            if (i != j)
            {
                bool = true;
                return bool;
            }
        } catch (PackageManager.NameNotFoundException localNameNotFoundException) {
        }
        bool = false;
        return bool;
    }

    public final boolean isServerStale() {
        return prefs.getBoolean("SERVER_STALE", true);
    }

    public final int getLastVersionCode() {
        return prefs.getInt("LAST_VERSION_CODE", 0);
    }

    /**
     * Refresh is needed only when the server data is stale and STALE_VALID is unset or false.
     */
    public final boolean needsServerRefresh() {
        boolean bool;
        if (prefs.getBoolean("SERVER_STALE", true))
        {
            boolean bool2 = prefs.getBoolean("STALE_VALID", false);
            if (!(bool2))
            {
                bool = true;
                return bool;
            }
        }
        bool = false;
        return bool;
    }

    public final DeviceConf getDeviceConf() {
        String str = getBraberaToken();
        // Defaults to 604800, the number of seconds in a week.
        int i = prefs.getInt("REPORT_INTERVAL", 604800);
        return new DeviceConf(str, i);
    }

    public final int getRegDelay() {
        return prefs.getInt("REG_DELAY", 0);
    }

    public final long getLastServerUpdate() {
        return prefs.getLong("LAST_SERVER_UPDATE", 0L);
    }
}
