/*
 * Campaign details passed with sendBarcode, flattened as three strings: the id, the product name,
 * and then the product type's label. The Parcel constructor reads them back in that same order. A
 * null type is written as null, and fromLabel turns both null and unknown labels into OTHER.
 */
package com.brabera.barcodeService.service;

import android.os.Parcel;
import android.os.Parcelable;

public final class Campaign implements Parcelable {
    public String campaignId;
    public String productName;
    public ProductType productType;

    public Campaign(Parcel in) {
        campaignId = in.readString();
        productName = in.readString();
        productType = ProductType.fromLabel(in.readString());
    }

    public Campaign(String campaignId, String productName, ProductType productType) {
        this.campaignId = campaignId;
        this.productName = productName;
        this.productType = productType;
    }

    public static final Parcelable.Creator CREATOR = new CampaignCreator();

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        return "Campaign Id = " + campaignId +
                ", " + "Product Name = " + productName +
                ", " + "Product Type = " + productType;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeString(campaignId);
        out.writeString(productName);
        out.writeString(productType== null?null:productType.label);
    }
}
