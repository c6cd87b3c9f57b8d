/*
 * Holds what AuthManager.authenticate returns on success: the calling process and its validated
 * app record.
 */
package com.brabera.barcodeService.service.impl;

import com.brabera.barcodeService.action.model.AppRecord;

public final class AuthResult {
    ClientLock process;
    AppRecord record;

    public AuthResult(final ClientLock process, final AppRecord record) {
        this.process = process;
        this.record = record;
    }
}
