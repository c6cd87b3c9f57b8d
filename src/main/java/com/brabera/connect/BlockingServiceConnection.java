/*
 * Passes the binder from the connection callback to one waiting caller through a one-slot queue.
 * The taken flag rejects a second takeBinder call, and disconnects are ignored.
 */
package com.brabera.connect;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

/** Single-use ServiceConnection that blocks in {@link #takeBinder()} until the service is connected. */
final class BlockingServiceConnection implements ServiceConnection {
    private final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);

    boolean taken;

    /**
     * Synchronized so the taken check-and-set is atomic. take blocks until onServiceConnected
     * supplies a binder.
     */
    public synchronized final IBinder takeBinder() throws InterruptedException {
        if (taken) throw new IllegalStateException();

        taken = true;
        return binders.take();
    }

    @Override public final void onServiceConnected(ComponentName name, IBinder iBinder) {
        try {
            binders.put(iBinder);
        } catch (InterruptedException e) {
            // ignored
        }
    }

    @Override public final void onServiceDisconnected(ComponentName name) {}
}
