package com.brabera.barcodeService.system;

/**
 * The alarms that AlarmScheduler sets: the action its intent sends to AppService, the least delay
 * from now, how many retries are made, and the retry backoff's base, min and max, all in seconds.
 */
public enum AlarmType {
    /**
     * REGISTER and PULL differ only in the backoff base, 120 against 300 seconds; both wait at
     * least 60 s, retry 10 times and cap at 86400 s, one day.
     */
    REGISTER("com.brabera.barcodeService.REGISTER_DEVICE", 60, 10, 120, 60, 86400),
    PULL("com.brabera.barcodeService.PULL", 60, 10, 300, 60, 86400);

    public final String action;
    public final int minDelaySec;
    public final int maxRetries;
    public final int base;
    public final int min;
    public final int max;

    AlarmType(String action, int minDelaySec, int maxRetries, int base, int min, int max) {
        this.action = action;
        this.minDelaySec = minDelaySec;
        this.maxRetries = maxRetries;
        this.base = base;
        this.min = min;
        this.max = max;
    }
}
