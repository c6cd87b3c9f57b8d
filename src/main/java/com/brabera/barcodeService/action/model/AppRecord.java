/*
 * Holds one license row in memory: package, user, expiry times, status, and a serialized pair of
 * AppAuth and AppInfo objects. A record is built either from the current cursor row or from a
 * fresh AppAuth and AppInfo, and toContentValues turns it back into column values for the store.
 * The blob column holds both objects written one after the other with Java serialization, so
 * reading and writing must keep the same order.
 */
package com.brabera.barcodeService.action.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.brabera.mbss.service.AppAuth;
import com.brabera.mbss.service.AppInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class AppRecord {
    public AppAuth appAuth;
    public AppInfo appInfo;
    public long gracePeriodExpiry;
    public long licenseExpiry;
    public LicenseStatus licenseStatus;
    public final String packageName;
    public final String userId;

    /**
     * Reads the cursor's current row, so the caller must have moved the cursor onto a row first.
     */
    public AppRecord(Cursor cursor) {
        ObjectInputStream roIs = null;
        this.packageName = cursor.getString(cursor.getColumnIndex("app_package"));
        this.userId = cursor.getString(cursor.getColumnIndex("app_userid"));
        this.licenseExpiry = cursor.getLong(cursor.getColumnIndex("license_expiry"));
        // The status is stored as an ordinal and depends on LicenseStatus keeping its constant
        // order.
        this.licenseStatus = LicenseStatus.fromOrdinal(cursor.getInt(cursor.getColumnIndex("license_status")));
        this.gracePeriodExpiry = cursor.getLong(cursor.getColumnIndex("grace_expiry"));
        byte[] blob = cursor.getBlob(cursor.getColumnIndex("app_auth"));
        // Any failure to read the blob, including a null blob, leaves both appAuth and appInfo
        // null instead of failing the whole record.
        try {
            roIs = new ObjectInputStream(new ByteArrayInputStream(blob));
            // The read order matches the write order in toContentValues: AppAuth first, then
            // AppInfo.
            this.appAuth = (AppAuth) roIs.readObject();
            this.appInfo = (AppInfo) roIs.readObject();
            if (roIs != null) {
                try {
                    roIs.close();
                    return;
                } catch (Exception e) {
                    return;
                }
            }
        } catch (Exception e2) {
            this.appAuth = null;
            this.appInfo = null;
            if (roIs != null) {
                try {
                    roIs.close();
                    return;
                } catch (Exception e3) {
                    return;
                }
            }
        } catch (Throwable th) {
            if (roIs != null) {
                try {
                    roIs.close();
                } catch (Exception e4) {
                }
            }
            throw th;
        }
    }

    public AppRecord(AppAuth auth, AppInfo info) {
        this.appAuth = auth;
        this.appInfo = info;
        this.licenseExpiry = info.expires;
        this.licenseStatus = LicenseStatus.fromAppStatus(info.status);
        this.packageName = auth.appPackage.name;
        this.userId = auth.userID;
        this.gracePeriodExpiry = 0;
    }

    /**
     * Null-safe equality: two nulls are equal, and a null and a non-null are not.
     */
    public static boolean objectsEqual(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    public final ContentValues toContentValues() {
        byte[] blob = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(this.appAuth);
            oos.writeObject(this.appInfo);
            oos.flush();
            byte[] b = baos.toByteArray();
            oos.close();
            blob = b;
        } catch (IOException e) {
        }
        ContentValues cv = new ContentValues();
        cv.put("app_package", this.packageName);
        cv.put("app_userid", this.userId);
        cv.put("license_expiry", this.licenseExpiry);
        cv.put("license_status", this.licenseStatus.ordinal());
        cv.put("grace_expiry", this.gracePeriodExpiry);
        // When serialization fails the column is left out, so an update keeps the stored blob and
        // an insert leaves it null.
        if (blob != null) {
            cv.put("app_auth", blob);
        }
        return cv;
    }

    /**
     * Compares only the app package, not the user. A record with no AppAuth never matches.
     */
    public final boolean matchesAuth(AppAuth auth) {
        return this.appAuth != null && objectsEqual(this.appAuth.appPackage, auth.appPackage);
    }

    /**
     * Example: with status AUTHORIZED and an expiry one second ahead, this returns true. Once the
     * clock passes the expiry, or if the status is anything else, it returns false.
     */
    public final boolean isLicenseActive() {
        return this.licenseStatus == LicenseStatus.AUTHORIZED && this.licenseExpiry >= System.currentTimeMillis();
    }

    @Override
    public final String toString() {
        return "AppRecord [package=" + this.packageName + ", user id=" + this.userId + ", license status=" + this.licenseStatus + ", expiry date=" + this.licenseExpiry + ", grace period expiry date=" + this.gracePeriodExpiry + ", app auth=" + this.appAuth + ", app info=" + this.appInfo;
    }
}
