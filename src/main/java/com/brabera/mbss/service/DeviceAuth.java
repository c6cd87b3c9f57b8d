package com.brabera.mbss.service;

/**
 * Defines a device authorization key.
 */
public class DeviceAuth {
    /**
     * Server-assigned id; null until registration.
     */
    public String id; // Device ID

    public DeviceAuth() {
    }

    public DeviceAuth(final String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "DeviceAuth [id=" + id + "]";
    }
}
