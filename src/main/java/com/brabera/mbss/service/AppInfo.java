/*
 * Serializable holder of one application's authorization state from the service: id, session key,
 * expiry, status and the settings that come with it. All fields are public. They can be set one by
 * one after the no-arg constructor or all at once through the full constructor.
 */
package com.brabera.mbss.service;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Defines a single application's info.
 */
public class AppInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public byte[] sessionKey;
    public long expires;
    public AppStatus status;

    public String hopSettings;
    public boolean reportLocation;
    public StringSet authSigners;
    public String hashBarcodes;
    public Flags flags;

    public AppInfo() {
    }

    public AppInfo(final String id, final byte[] key, final long expires,
                   final AppStatus status, final String hopSettings, final boolean reportLocation,
                   final StringSet authSigners, final String hashBarcodes, final Flags flags) {
        this.id = id;
        // The key array is stored as given, so caller and instance share the same array.
        sessionKey = key;
        this.expires = expires;
        this.status = status;
        this.hopSettings = hopSettings;
        this.reportLocation = reportLocation;
        this.authSigners = authSigners;
        this.hashBarcodes = hashBarcodes;
        this.flags = flags;
    }

    @Override
    public String toString() {

        // Prints the session key bytes in full.
        return "AppInfo [id=" + id + ", sessionKey=" + Arrays.toString(sessionKey)
                + ", expires=" + expires
                + ", status=" + status + ", hopSettings=" + hopSettings + ", reportLocation="
                + reportLocation
                + ", authSigners=" + authSigners + ", hashBarcodes=" + hashBarcodes + ", flags=" +
                flags + "]";
    }
}
