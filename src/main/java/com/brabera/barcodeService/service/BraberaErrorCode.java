/*
 * Error codes shared by the Binder calls and sent as their ordinal. fromParcel, used by
 * BraberaErrorCodeCreator, maps the ordinal back, so the order of the constants is part of the
 * wire format.
 */
package com.brabera.barcodeService.service;

import android.os.Parcel;
import android.os.Parcelable;

public enum BraberaErrorCode implements Parcelable {
    NO_ERROR,
    DEVICE_NOT_CAPABLE,
    SERVICE_NOT_INSTALLED,
    SERVICE_NOT_COMPATIBLE,
    SERVICE_NOT_INITIALIZED,
    NETWORK_NOT_AVAILABLE,
    APP_CREDENTIALS_REVOKED,
    APP_CREDENTIALS_UNAUTHORIZED,
    BEAM_NOT_STARTED,
    BEAM_IN_PROGRESS,
    BEAM_PLATFORM_ERROR,
    BEAM_SECURITY_ERROR,
    INVALID_SESSION_ID,
    OTHER_ERROR;

    public static final Parcelable.Creator CREATOR = new BraberaErrorCodeCreator();

    public static BraberaErrorCode fromParcel(Parcel in) {
        int ordinal = in.readInt();
        BraberaErrorCode[] values = values();
        // With 14 constants the valid ordinals are 0 to 13, and a larger number such as 20 becomes
        // OTHER_ERROR.
        return ordinal >= values.length ? OTHER_ERROR : values[ordinal];
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.ordinal());
    }
}
