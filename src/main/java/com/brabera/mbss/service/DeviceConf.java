package com.brabera.mbss.service;

/**
 * Defines a device's settings for reporting.
 */
public class DeviceConf extends DeviceAuth {
    /**
     * Zero disables periodic uploads in AlarmScheduler.
     */
    public int reportIntervalSec; // report interval
    public Flags flags; // Server flags
    public PullMessages msgs; // Server messages

    public DeviceConf() {
    }

    public DeviceConf(final String id, final int reportIntervalSec) {
        super(id);
        this.reportIntervalSec = reportIntervalSec;
    }

    /**
     * Returns a copy of the authorization data for the device.
     *
     * @return Authorization data
     */
    public DeviceAuth copyAuth() {
        return new DeviceAuth(id);
    }

    /**
     * Returns a copy of essential fields of the device settings.
     *
     * @return A copy of the device settings.
     */
    public DeviceConf copyMajorFields() {
        return new DeviceConf(id, reportIntervalSec);
    }

    @Override
    public String toString() {
        return "DeviceConf [reportIntervalSec=" + reportIntervalSec + ", flags=" + flags
                + ", msgs=" + msgs + "]";
    }
}
