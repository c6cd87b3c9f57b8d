package com.brabera.barcodeService.service.impl;

/**
 * The calling process of a binder call: its pid, uid and process name.
 */
public final class ClientLock {
    final int pid;
    final int uid;
    final String processName;

    /**
     * Package-private; the final fields make each instance unchanging once built.
     */
    ClientLock(final int pid, final int uid, final String processName) {
        this.pid = pid;
        this.uid = uid;
        this.processName = processName;
    }

    @Override
    public final String toString() {
        return processName + " (pid " + pid + ", uid " + uid + ")";
    }
}
