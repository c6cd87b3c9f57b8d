package com.brabera.barcodeService.service.impl;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.brabera.barcodeService.ServerPullManager;
import com.brabera.barcodeService.action.AppRecordStore;
import com.brabera.barcodeService.action.model.AppRecord;
import com.brabera.barcodeService.action.model.LicenseStatus;
import com.brabera.barcodeService.service.BraberaErrorCode;
import com.brabera.barcodeService.settings.AppPrefs;
import com.brabera.connect.TaggedFlag;
import com.brabera.mbss.service.AppAuth;
import com.brabera.mbss.service.AppInfo;
import com.brabera.mbss.service.DeviceAuth;
import com.brabera.mbss.service.DeviceConf;
import com.brabera.mbss.service.DeviceData;
import com.brabera.mbss.service.Flags;
import com.brabera.mbss.service.StringSet;

import org.json.rpc.commons.JsonRpcException;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Authenticates calling apps against cached app records and the server, and keeps the device
 * registration current.
 */
public final class AuthManager {
    /**
     * Pairs of store label then package name; findAppStores walks them two at a time, so entries
     * must stay paired.
     */
    private static String[] APP_STORES = {
        "google", "com.android.vending",
        "samsung", "com.sec.android.app.samsungapps",
        "amazon", "com.amazon.venezia",
        "360.cn", "com.qihoo.appstore",
    };
    private final Context context;
    private final MbssProvider store;

    public AuthManager(final Context context, final MbssProvider store) {
        this.context = context;
        this.store = store;
    }

    /**
     * Looks up the cached record that matches the calling app.
     *
     * @param auth metadata regarding calling app
     * @param cachedRecords list of app records saved to internal cache
     * @return the matching record, or {@code null} if there is none
     */
    private static AppRecord findMatchingRecord(
        final AppAuth auth, final List<AppRecord> cachedRecords)
    {
        for (AppRecord r: cachedRecords)
            if (r.matchesAuth(auth)) {
                return r;
            }
        return null;
    }

    /**
     * Builds an MBSS {@link com.brabera.mbss.service.Package} from an Android {@link
     * android.content.pm.PackageInfo}, with the APK digest and signatures looked up first.
     */
    private com.brabera.mbss.service.Package getAppPackage(final String pkgName)
    {
        try {
            final PackageInfo info = context.getPackageManager()
                .getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            com.brabera.mbss.service.Package pkg = new com.brabera.mbss.service.Package(pkgName,
                computeSha1(info), info.versionName, info.versionCode);
            // Each signature is stored Base64 without line breaks, the same form
            // findCoveringRecord compares against authSigners.
            for (Signature s: info.signatures)
                pkg.sigs.add(Base64.encodeToString(s.toByteArray(), Base64.NO_WRAP));
            return pkg;
        } catch (Throwable e) {
            // Any failure, including a missing package, propagates unchanged and undeclared to the
            // caller.
            throw rethrow(e);
        }
    }

    private static String computeSha1(final PackageInfo info)
        throws IOException, NoSuchAlgorithmException
    {
        ApplicationInfo appInfo = info.applicationInfo;
        final int BUFF_SIZE = 1024;
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        byte[] buff = new byte[BUFF_SIZE];
        FileInputStream is = new FileInputStream(appInfo.sourceDir);
        while (true) {
            int l = is.read(buff);
            // A read of zero or less ends the loop, so the digest covers the APK file up to the
            // end of the stream.
            if (l<=0)
                break;
            sha1.update(buff, 0, l);
        }
        // The stream is closed only on normal exit; an exception while reading leaves it open.
        is.close();
        return Base64.encodeToString(sha1.digest(), Base64.NO_WRAP);
    }

    /**
     * Looks up a cached record with an active license that covers the calling app, either by
     * matching it or by sharing one of its authorized signers.
     *
     * @param auth metadata regarding calling app
     * @param cachedRecords list of app records saved to internal cache
     * @return the covering record, or {@code null} if there is none
     */
    private static AppRecord findCoveringRecord(
            final AppAuth auth, final List<AppRecord> cachedRecords) {
        for (AppRecord r: cachedRecords) {
            // Only records whose license is active can cover another app.
            if (!r.isLicenseActive())
                continue;
            boolean covered = false;
            // A record without app auth never covers, even if its signers would match.
            if (r.appAuth == null)
                covered = false;
            else if (r.matchesAuth(auth))
                covered = true;
            else if (r.appInfo.authSigners != null) {
                // Copied so retainAll does not modify the record's signer list; any shared signer
                // is enough to cover.
                Set<String> commonSigs = new HashSet<>(r.appInfo.authSigners);
                commonSigs.retainAll(auth.appPackage.sigs);
                covered = commonSigs.size() > 0;
            }
            if (covered) {
                return r;
            }
        }
        return null;
    }

    private DeviceData buildDeviceData() {
        DeviceData data = new DeviceData();
        TelephonyManager tm = (TelephonyManager)
            context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            data.netOp = DeviceData.Operator.parse(tm.getNetworkOperator());
            data.simOp = DeviceData.Operator.parse(tm.getSimOperator());
            // The TAC is the first eight characters of the device ID; an ID shorter than eight
            // would throw here.
            String deviceId = tm.getDeviceId();
            if (deviceId != null)
                data.TAC = deviceId.substring(0, 8);
        }
        data.model = Build.MODEL;
        data.version = Build.VERSION.RELEASE;
        data.manufacturer = Build.MANUFACTURER;
        data.preinstalled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                context.getPackageName(), 0);
            data.bsaVersionCode = info.versionCode;
            data.bsaVersionName = info.versionName;
        } catch (PackageManager.NameNotFoundException nnfe) { }
        data.deviceLocale = Locale.getDefault().toString();
        data.deviceCountry = Locale.getDefault().getCountry();
        data.deviceTimezone = TimeZone.getDefault().
            getDisplayName(false, TimeZone.SHORT, Locale.getDefault());
        data.appStores = findAppStores();
        return data;
    }

    private StringSet findAppStores() {
        PackageManager pm = context.getPackageManager();
        StringSet stores = new StringSet();
        // i+1 bound skips a trailing unpaired entry.
        for (int i=0; i+1<APP_STORES.length; i+=2)
            try {
                pm.getPackageInfo(APP_STORES[i+1], 0);
                stores.add(APP_STORES[i]);
            } catch (PackageManager.NameNotFoundException nfe) { }
        return stores;
    }

    public final AuthResult authenticate(final AuthRequest request) throws BraberaException
    {
        try {
            // Device credentials are obtained first because the server authorize call needs them,
            // and this may itself contact the server.
            DeviceAuth deviceAuth = getDeviceAuth();

            // look up app/user record in cache
            final AppRecordStore appRecordStore = AppRecordStore.getInstance(context);

            List<AppRecord> cachedRecords = appRecordStore.loadAppRecords(
                request.appAuth.appPackage.name);
            AppRecord recordValidated = findMatchingRecord(request.appAuth, cachedRecords);

            // if we got no matching record, the license isn't active in it or it belongs to
            // another user, then ask the server for the current license state:
            if (recordValidated == null || !recordValidated.isLicenseActive() ||
                    !AppRecord.objectsEqual(request.appAuth.userID, recordValidated.userId))
            {
                // go to the server for an up-to-date record
                try {
                    // Make actual API call to server to get App's auth data
                    AppInfo appInfo = store.getMbss().authorize(deviceAuth, request.appAuth);
                    recordValidated = new AppRecord(request.appAuth, appInfo);
                    // Flags are detached before saving so they are not persisted in the record,
                    // then applied separately.
                    Flags flags = appInfo.flags;
                    appInfo.flags = null;
                    appRecordStore.saveAppRecord(recordValidated);
                    new ServerPullManager(context, store).applyFlags(flags, deviceAuth);
                } catch (JsonRpcException e) {
                    e.printStackTrace();
                    // try to proceed with our cache if a connection couldn't be made
                    boolean saveRecord = false;
                    if (recordValidated != null) {
                        // we have a cached record, but its license isn't active
                        if (!recordValidated.isLicenseActive()) {
                            // Only an inactive but AUTHORIZED record gets a grace period, set
                            // once: 1209600000 ms is 14 days (14 × 24 × 3600 × 1000).
                            if (recordValidated.licenseStatus == LicenseStatus.AUTHORIZED) {
                                if (recordValidated.gracePeriodExpiry == 0) {
                                    // Grace period not set: allow 14 more days
                                    recordValidated.gracePeriodExpiry =
                                            System.currentTimeMillis() + 1209600000L;
                                    saveRecord = true;
                                }
                            }
                        }
                        if (saveRecord)
                            appRecordStore.saveAppRecord(recordValidated);
                    } else {
                        // we don't have a cached record: look for whether we can trust the caller by
                        // proxy via a cached record from app from same vendor
                        recordValidated = findCoveringRecord(request.appAuth, cachedRecords);
                        if (recordValidated == null)
                            // the caller can't be identified: fail without a grace period
                            throw new BraberaException(BraberaErrorCode.NETWORK_NOT_AVAILABLE);
                    }
                }
            }
            // Revocation is checked first so a revoked record is rejected even while a grace
            // period remains.
            if (recordValidated.licenseStatus == LicenseStatus.REVOKED)
                throw new BraberaException(BraberaErrorCode.APP_CREDENTIALS_REVOKED);
            // Passes if the license is active, or if it is AUTHORIZED and the grace period has not
            // yet expired.
            if (!recordValidated.isLicenseActive() && !(recordValidated.licenseStatus ==
                    LicenseStatus.AUTHORIZED &&
                    recordValidated.gracePeriodExpiry >= System.currentTimeMillis()))
                throw new BraberaException(BraberaErrorCode.APP_CREDENTIALS_UNAUTHORIZED);
            return new AuthResult(request.process, recordValidated);
        } catch (Throwable e) {
            // BraberaException and any other failure reach the caller unchanged.
            throw rethrow(e);
        }
    }

    /**
     * Builds the request from the calling process name, hashing and reading that package's APK and
     * signatures.
     */
    public final AuthRequest getAuthToken(final String userId, final ClientLock process)
    {
        AppAuth appAuth = new AppAuth();
        appAuth.userID = userId;
        appAuth.appPackage = getAppPackage(process.processName);
        return new AuthRequest(process, appAuth);
    }

    public final String getCallingProcessName()
    {
        return getCallingProcess().processName;
    }

    /**
     * Finds the process name by matching the binder calling PID; it stays null if no running
     * process matches.
     */
    public final ClientLock getCallingProcess()
    {
        try {
            int pid = Binder.getCallingPid();
            String processName = null;
            for (ActivityManager.RunningAppProcessInfo procRecord : ((ActivityManager)
                this.context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses())
            {
                if (procRecord.pid == pid) {
                    processName = procRecord.processName;
                    break;
                }
            }
            return new ClientLock(pid, Binder.getCallingUid(), processName);
        } catch (Exception e) {
            // Any lookup failure is reported as a SecurityException so an unidentified caller is
            // refused.
            throw new SecurityException(e);
        }
    }


    /**
     * Gets device authentication credentials. Checks whether we need to connect to server to get
     * new ones, and does so.
     * @return device authentication credentials
     */
    public final DeviceAuth getDeviceAuth() {
        AppPrefs prefs = AppPrefs.getInstance(context);
        // Called without refresh first; the refreshing call below is made only when registration
        // is due.
        prefs.getAdId(context, false);
        // Registration is redone only after an app version change or when server data is stale;
        // otherwise the stored config is returned.
        if (prefs.isAppVersionChanged(context) || prefs.isServerStale()) {
            // refresh the Brabera token if the app version changed or the server data is stale
            DeviceData deviceData = buildDeviceData();
            TaggedFlag ad = prefs.getAdId(context, true);
            deviceData.adID = ad.label;
            deviceData.limitAdTracking = ad.enabled;
            deviceData.gcmID = prefs.getGcmId();
            deviceData.regDelaySec = prefs.getRegDelay();
            deviceData.beamingCapability = prefs.getDeviceCapable();
            try {
                // Make actual API call to server to register device with service
                DeviceConf deviceConf = store.getMbss().registerDeviceAndPull(deviceData,
                    prefs.getBraberaToken(), prefs.getLastServerUpdate());
                // If the GCM ID changed during the call, the data just sent is already out of
                // date, so the server is marked stale again.
                boolean serverStale = !TextUtils.equals(deviceData.gcmID, prefs.getGcmId());
                SharedPreferences.Editor ed = prefs.prefs.edit().
                    putString("BRABERA_TOKEN", deviceConf.id).
                    putInt("REPORT_INTERVAL", deviceConf.reportIntervalSec).
                    putBoolean("SERVER_STALE", serverStale).
                    putBoolean("STALE_VALID", !serverStale).
                    putInt("LAST_VERSION_CODE", deviceData.bsaVersionCode);
                // Read before commit, so this is the previous version code; zero means no earlier
                // version was recorded.
                int lastVersionCode = prefs.getLastVersionCode();
                if (lastVersionCode > 0 && lastVersionCode != deviceData.bsaVersionCode)
                    ed.putLong("LAST_APP_UPDATE", System.currentTimeMillis());
                ed.commit();
                new ServerPullManager(context, store).applyFlagsAndPull(deviceConf.flags,
                    deviceConf.copyAuth(), deviceConf.msgs);
            } catch (JsonRpcException e) {
                e.printStackTrace();
                // we need and can't get an auth, so pass up to the caller:
                if (prefs.needsServerRefresh())
                    throw e;
            }
        }
        return prefs.getDeviceConf();
    }

    // Throws the given exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
