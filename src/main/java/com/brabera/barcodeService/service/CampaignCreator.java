package com.brabera.barcodeService.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator that BarcodeServiceStub uses to rebuild a Campaign through its Parcel constructor, and
 * to make typed arrays.
 */
final class CampaignCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return new Campaign(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Campaign[size];
    }
}
