/*
 * Describes one beam: the campaign data, the pattern sent, the requested and actual durations,
 * where and when the beam happened, its outcome, and an ad identifier. One constructor rebuilds a
 * record from a beaming_record row, reading the same columns that AppRecordStore.addBeamRecord
 * writes. The other starts a new beam, whose outcome is filled in later through the mutable
 * fields.
 */
package com.brabera.barcodeService.action.model;

import android.database.Cursor;
import android.location.Location;

import com.brabera.barcodeService.service.Campaign;
import com.brabera.barcodeService.service.ProductType;

public final class BeamRecord {
    public String adid;
    public int actualDuration;
    public final Campaign metaData;
    public String packageName;
    public final String pattern;
    public final String location;
    public String appId;
    public BeamStatus status;
    public int successFactor;
    public final int requestedDuration;
    public final long timestamp;

    public BeamRecord(Cursor cursor) {
        this.packageName = cursor.getString(cursor.getColumnIndex("app_package"));
        this.appId = cursor.getString(cursor.getColumnIndex("app_id"));
        this.metaData = new Campaign(cursor.getString(cursor.getColumnIndex("campaign_id")), cursor.getString(cursor.getColumnIndex("product")), ProductType.fromLabel(cursor.getString(cursor.getColumnIndex("barcode_type"))));
        this.pattern = cursor.getString(cursor.getColumnIndex("beaming_pattern"));
        this.requestedDuration = cursor.getInt(cursor.getColumnIndex("beaming_duration"));
        this.timestamp = cursor.getLong(cursor.getColumnIndex("beaming_timestamp"));
        this.location = cursor.getString(cursor.getColumnIndex("beaming_location"));
        // The status is rebuilt from its ordinal, matching how it is stored.
        this.status = BeamStatus.fromOrdinal(cursor.getInt(cursor.getColumnIndex("beaming_status")));
        this.successFactor = cursor.getInt(cursor.getColumnIndex("beaming_success_factor"));
        this.actualDuration = cursor.getInt(cursor.getColumnIndex("actual_beaming_duration"));
        this.adid = cursor.getString(cursor.getColumnIndex("adid"));
    }

    public BeamRecord(Campaign meta, String beamPattern, int duration, Location location) {
        this.metaData = meta;
        this.pattern = beamPattern;
        this.requestedDuration = duration;
        // The location is kept as latitude and longitude joined by a comma. For example, 12.5 and
        // -3.25 become "12.5,-3.25".
        this.location = location == null ? null : new StringBuilder(String.valueOf(location.getLatitude())).append(",").append(location.getLongitude()).toString();
        // The timestamp is taken when the record is built, and deleteBeamRecordsBefore compares
        // against it.
        this.timestamp = System.currentTimeMillis();
        // Package and app id start null. The outcome starts as SUCCESS, with a zero success factor
        // and actual duration, to be overwritten once the beam is done.
        this.packageName = null;
        this.appId = null;
        this.successFactor = 0;
        this.status = BeamStatus.SUCCESS;
        this.actualDuration = 0;
    }

    @Override
    public final String toString() {
        return "Package = " + this.packageName + ", appID = " + this.appId + ", MetaData = " + this.metaData + "\n\tpattern = " + this.pattern + ", requested duration = " + this.requestedDuration + "\n\ttimestamp = " + this.timestamp + ", location = " + this.location + "\n\tstatus = " + this.status + ", success factor = " + this.successFactor + ", actual beaming duration = " + this.actualDuration + "\n\tadid = " + this.adid;
    }
}
