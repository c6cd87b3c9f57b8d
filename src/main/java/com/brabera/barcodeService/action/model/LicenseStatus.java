/*
 * License states stored by ordinal. fromOrdinal reads them back and throws for an out-of-range
 * index.
 */
package com.brabera.barcodeService.action.model;

import com.brabera.mbss.service.AppStatus;

public enum LicenseStatus {
    UNAUTHORIZED,
    AUTHORIZED,
    REVOKED,
    REQUESTED;

    public static LicenseStatus fromOrdinal(int ordinal) {
        return values()[ordinal];
    }

    /**
     * Same-named AppStatus values map across, and any other value becomes UNAUTHORIZED.
     */
    public static LicenseStatus fromAppStatus(AppStatus status) {
        switch (status) {
            case AUTHORIZED:
                return AUTHORIZED;

            case REVOKED:
                return REVOKED;

            case REQUESTED:
                return REQUESTED;

            default:
                return UNAUTHORIZED;
        }
    }
}
