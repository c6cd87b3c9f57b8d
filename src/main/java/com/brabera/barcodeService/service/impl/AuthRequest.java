/*
 * Pairs the calling process with the AppAuth that AuthManager.getAuthToken builds for
 * authenticate.
 */
package com.brabera.barcodeService.service.impl;

import com.brabera.mbss.service.AppAuth;

public final class AuthRequest {
    ClientLock process;
    AppAuth appAuth;

    public AuthRequest(final ClientLock process, final AppAuth appAuth) {
        this.process = process;
        this.appAuth = appAuth;
    }
}
