package com.brabera.mbss.service;

import java.io.Serializable;

/**
 * Defines service flags.
 */
public class Flags implements Serializable {
    /**
     * Serialized form; change this if the fields change incompatibly.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Server time of the last flag update.
     */
    public long lastUpdate; // last server update
    public int intervalSec; // update interval in seconds
    public int intervalGcmSec; // update interval when GCM is working
    /**
     * Random range used to spread pull times across devices.
     */
    public int spread; // pull time spread

    public Flags() {
    }

    public Flags(final long lastUpdate, final int intervalSec,
                 final int intervalGcmSec, final int spread) {
        this.lastUpdate = lastUpdate;
        this.intervalSec = intervalSec;
        this.intervalGcmSec = intervalGcmSec;
        this.spread = spread;
    }

    @Override
    public String toString() {
        return "Flags [lastUpdate=" + lastUpdate + ", intervalSec=" + intervalSec
                + ", intervalGcmSec=" + intervalGcmSec + ", spread=" + spread + "]";
    }
}
