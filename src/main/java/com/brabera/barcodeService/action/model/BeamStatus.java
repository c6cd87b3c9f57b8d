/*
 * Outcomes of a beam, stored in the database by ordinal position.
 */
package com.brabera.barcodeService.action.model;

public enum BeamStatus {
    UNAUTHORIZED,
    SUCCESS,
    FAILURE,
    CANCELLED,
    BUSY;

    public static BeamStatus fromOrdinal(int ordinal) {
        return values()[ordinal];
    }
}
