/*
 * Sits between callers and AppDatabase, turning AppRecord and BeamRecord objects into rows and
 * back. One shared instance holds the first context it was given and one database helper, so every
 * caller works through the same open handle. License rows are saved as an upsert keyed on package
 * and user. Beam rows are only appended, listed or pruned by age, and push actions change a
 * package's license columns in place.
 */
package com.brabera.barcodeService.action;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.brabera.barcodeService.action.model.AppRecord;
import com.brabera.barcodeService.action.model.BeamRecord;
import com.brabera.barcodeService.action.model.LicenseStatus;
import com.brabera.mbss.service.PushMessage;

import java.util.ArrayList;
import java.util.List;

public class AppRecordStore {
    private static final String TAG = AppRecordStore.class.getSimpleName();
    /**
     * Created lazily by getInstance. Later calls ignore the context they pass.
     */
    private static AppRecordStore instance;
    private AppDatabase database;
    private Context context;

    private AppRecordStore(Context context) {
        this.context = context;
        this.database = AppDatabase.open(context);
    }

    /**
     * Synchronized so that two threads calling it first at the same time cannot build two helpers.
     */
    public synchronized static AppRecordStore getInstance(Context context) {
        if (instance == null) {
            instance = new AppRecordStore(context);
        }
        return instance;
    }

    /**
     * Returns null when the query gives no cursor, and an empty list when it gives a cursor with
     * no rows. The cursor is closed once read.
     */
    public final List<BeamRecord> loadBeamRecords() {
        List<BeamRecord> beamRecords;
        Cursor cursor = this.database.queryBeamRecords();
        if (cursor == null) {
            beamRecords = null;
        } else {
            beamRecords = new ArrayList<BeamRecord>();
            while (cursor.moveToNext()) {
                beamRecords.add(new BeamRecord(cursor));
            }
            cursor.close();
        }
        return beamRecords;
    }

    public final List<AppRecord> loadAppRecords(String appPackage) {
        Cursor cursor = this.database.queryApplications(appPackage);
        List<AppRecord> results = new ArrayList<AppRecord>();
        // The count check skips the loop for an empty result, because a do-while always runs its
        // body once. Example with two rows: the first pass moves to row 0, which is not last; the
        // second moves to row 1, which is last, and the loop ends.
        if (cursor != null && cursor.getCount() != 0) {
            do {
                cursor.moveToNext();
                AppRecord rec = new AppRecord(cursor);
                results.add(rec);
            } while (!cursor.isLast());
        }
        if (cursor != null)
            cursor.close();
        return results;
    }

    public final void deleteBeamRecordsBefore(long timestamp) {
        this.database.deleteBeamingBefore(timestamp);
    }

    public final void saveAppRecord(AppRecord appRecord) {
        this.database.upsertApplication(appRecord.packageName, appRecord.userId, appRecord.toContentValues());
    }

    public final void addBeamRecord(BeamRecord beamRecord) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("app_package", beamRecord.packageName);
        contentValues.put("app_id", beamRecord.appId);
        // The product type is stored by its label so that BeamRecord can rebuild it with
        // ProductType.fromLabel.
        contentValues.put("barcode_type", beamRecord.metaData.productType == null ? null : beamRecord.metaData.productType.label);
        contentValues.put("campaign_id", beamRecord.metaData.campaignId);
        contentValues.put("product", beamRecord.metaData.productName);
        contentValues.put("beaming_pattern", beamRecord.pattern);
        contentValues.put("beaming_duration", beamRecord.requestedDuration);
        contentValues.put("beaming_timestamp", beamRecord.timestamp);
        contentValues.put("actual_beaming_duration", beamRecord.actualDuration);
        if (beamRecord.location != null) {
            contentValues.put("beaming_location", beamRecord.location);
        }
        // Stored as the enum ordinal, which BeamStatus.fromOrdinal reads back. Reordering the
        // BeamStatus constants changes what existing rows mean.
        contentValues.put("beaming_status", beamRecord.status.ordinal());
        contentValues.put("beaming_success_factor", beamRecord.successFactor);
        contentValues.put("adid", beamRecord.adid);
        this.database.insertBeamRecord(contentValues);
    }

    public final void applyPushAction(String packageName, PushMessage.Action action) {
        ContentValues contentValues = new ContentValues();
        // Invalidation revokes the license; any other action expires it right away.
        if (action == PushMessage.Action.INVALIDATE_LICENSE) {
            contentValues.put("license_status", LicenseStatus.REVOKED.ordinal());
        } else {
            contentValues.put("license_expiry", System.currentTimeMillis());
        }
        // Applies to every user's row for the package. isLicenseActive needs the expiry to be at
        // or after the current time, so an expiry set to now stops counting as active as soon as
        // the clock moves on.
        this.database.updateApplication(packageName, contentValues);
    }
}
