package com.brabera.mbss.service;

/**
 * Possible application authorization statuses.
 */
public enum AppStatus {
    /**
     * Order matters to code that relies on ordinal values.
     */
    UNAUTHORIZED,
    AUTHORIZED,
    REVOKED,
    REQUESTED
}
