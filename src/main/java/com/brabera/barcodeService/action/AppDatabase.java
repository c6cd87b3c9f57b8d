/*
 * Keeps an SQLite schema of two tables, applications for per-package, per-user license rows and
 * beaming_record for a log of beams, and offers narrow insert, update, query and delete calls on
 * them. One writable handle is opened when the object is built and reused by every call. The
 * helper is given schema version 8, and onUpgrade rebuilds each table that is older than the
 * version that last changed it.
 */
package com.brabera.barcodeService.action;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

public class AppDatabase extends SQLiteOpenHelper {
    private static final String TAG = AppDatabase.class.getSimpleName();
    /**
     * Field initializers run after the super constructor, so the helper already has its name and
     * version here. Opening the handle at construction may run onCreate or onUpgrade.
     */
    private SQLiteDatabase writableDatabase = getWritableDatabase();

    private AppDatabase(Context context, String dbName) {
        // onUpgrade compares against this version. Raising it without a matching branch there
        // leaves existing tables unchanged.
        super(context, dbName, null, 8);
    }

    private int updateRows(String table, ContentValues values, String whereClause, String[] args) {
        return this.writableDatabase.update(table, values, whereClause, args);
    }

    private Cursor queryRows(String table, String selection, String[] args, String orderBy) {
        return this.writableDatabase.query(table, null, selection, args, null, null, orderBy);
    }

    public static AppDatabase open(Context context) {
        return new AppDatabase(context, "brabera.db");
    }

    /**
     * The cutoff is inclusive, so a row stamped exactly at timestamp is removed too. Returns the
     * number of rows deleted.
     */
    public final int deleteBeamingBefore(long timestamp) {
        return this.writableDatabase.delete("beaming_record", "beaming_timestamp <= ?", new String[]{Long.toString(timestamp)});
    }

    public final long insertBeamRecord(ContentValues values) {
        return this.writableDatabase.insert("beaming_record", "", values);
    }

    public final Cursor queryBeamRecords() {
        Cursor queryRows;
        if (TextUtils.isEmpty(null)) {
            queryRows = queryRows("beaming_record", null, null, null);
        } else {
            queryRows = queryRows("beaming_record", "app_package = ?", new String[]{null}, "beaming_timestamp ASC");
        }
        return queryRows;
    }

    public final Cursor queryApplications(String appPackage) {
        return queryRows("applications", "app_package = ?", new String[]{appPackage}, null);
    }

    /**
     * Matches on package only, so every user's row for that package gets the same values.
     */
    public final void updateApplication(String appPackage, ContentValues values) {
        updateRows("applications", values, "app_package = ?", new String[]{appPackage});
    }

    /**
     * Updates the row for this package and user, and inserts a new row only when no row matched.
     * If that insert fails, insertOrThrow raises an SQLException instead of returning -1.
     */
    public final void upsertApplication(String appPackage, String userId, ContentValues values) {
        if (updateRows("applications", values, "app_package = ? AND app_userid = ?", new String[]{appPackage, userId}) == 0) {
            this.writableDatabase.insertOrThrow("applications", "", values);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table applications(_id integer primary key autoincrement,app_package text not null,app_userid text not null,license_expiry integer,license_status integer,grace_expiry integer,app_auth blob);");
        db.execSQL("create table beaming_record(_id integer primary key autoincrement,app_package text not null,app_id text,barcode_type text,campaign_id text,product text,beaming_pattern text not null,beaming_duration integer,beaming_timestamp integer,beaming_location text,beaming_status integer,beaming_success_factor integer,actual_beaming_duration integer,adid text);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Data in dropped tables is lost. Example: upgrading from 6 keeps applications and
        // rebuilds only beaming_record, while upgrading from 3 rebuilds both.
        if (oldVersion < 5) {
            db.execSQL("DROP TABLE IF EXISTS applications");
            db.execSQL("create table applications(_id integer primary key autoincrement,app_package text not null,app_userid text not null,license_expiry integer,license_status integer,grace_expiry integer,app_auth blob);");
        }
        if (oldVersion < 8) {
            db.execSQL("DROP TABLE IF EXISTS beaming_record");
            db.execSQL("create table beaming_record(_id integer primary key autoincrement,app_package text not null,app_id text,barcode_type text,campaign_id text,product text,beaming_pattern text not null,beaming_duration integer,beaming_timestamp integer,beaming_location text,beaming_status integer,beaming_success_factor integer,actual_beaming_duration integer,adid text);");
            return;
        }
    }
}
