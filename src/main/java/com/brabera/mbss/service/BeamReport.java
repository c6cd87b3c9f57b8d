/*
 * Report of one pattern beaming. It adds barcode, durations, location, campaign and product
 * details and beam status to the app id, package name and time kept in Report. The
 * epoch-millisecond constructor wraps its time in a Date, and populate copies every field into
 * another instance.
 */
package com.brabera.mbss.service;

import java.util.Date;

/**
 * Defines a pattern beaming event that occurred on the device under a given application.
 */
public class BeamReport extends Report {

    public String barcodePattern;
    public int beamingDuration;

    public int actualBeamDuration;
    public String location;
    public int successFactor;
    public String campaignId;

    public String productName;
    public String productType;

    public String beamStatus;

    public String adID;

    /**
     * Deprecated string form kept beside the Date in ts and still copied by populate.
     */
    @Deprecated
    public String timestamp;

    public BeamReport() {
    }

    public BeamReport(final String packageName, final String appId,
                      final long timestamp) {
        // The epoch milliseconds become a Date for Report.
        super(packageName, appId, new Date(timestamp));
    }

    public BeamReport(final String packageName, final String appId,
                      final Date timeStamp) {
        super(packageName, appId, timeStamp);
    }

    /**
     * Copies from this instance into the argument, overwriting each of its fields. props is
     * assigned by reference, so both reports then share the same props object.
     */
    public void populate(final BeamReport other) {
        other.appID = appID;
        other.packName = packName;
        other.ts = ts;
        other.props = props;

        other.barcodePattern = barcodePattern;
        other.beamingDuration = beamingDuration;
        other.actualBeamDuration = actualBeamDuration;
        other.location = location;
        other.successFactor = successFactor;
        other.campaignId = campaignId;
        other.productName = productName;
        other.productType = productType;
        other.beamStatus = beamStatus;
        other.adID = adID;
        other.timestamp = timestamp;
    }

    @Override
    public String toString() {

        return "BeamReport [barcodePattern=" + barcodePattern
                + ", beamingDuration=" + beamingDuration
                + ", actualBeamDuration=" + actualBeamDuration
                + ", location=" + location + ", successFactor="
                + successFactor + ", campaignId=" + campaignId
                + ", productName=" + productName + ", productType="
                + productType + ", beamStatus=" + beamStatus
                + ", appID=" + appID + ", ts=" + ts
                + ", timestamp=" + timestamp + ", packName="
                + packName + ", adID=" + adID + ", props=" + props
                + "]";
    }
}
