package com.brabera.barcodeService.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel creator for BraberaErrorCode, delegating to fromParcel so unknown ordinals map to
 * OTHER_ERROR.
 */
final class BraberaErrorCodeCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return BraberaErrorCode.fromParcel(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new BraberaErrorCode[size];
    }
}
