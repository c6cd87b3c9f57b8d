/*
 * Stand-in for the device's beaming platform (not available off the device), the "barbeam"
 * system service: it keeps the hop sequence and the barcode it is given, and raises the started
 * and stopped events on its listeners when beaming starts and stops. A host registers an instance
 * as the "barbeam" system service.
 */
package android.app;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BarBeamCommand {
    private final List<BarBeamListener> listeners = new CopyOnWriteArrayList<BarBeamListener>();
    private Hop[] hops;
    private byte[] barcode;
    private boolean beaming;

    public void addListener(BarBeamListener listener) throws IOException {
        if (listener == null)
            throw new IOException("no listener");
        listeners.add(listener);
    }

    public void removeListener(BarBeamListener listener) {
        listeners.remove(listener);
    }

    public void setHopSequence(Hop[] hops) throws BarBeamException {
        if (hops == null || hops.length == 0)
            throw new BarBeamException("empty hop sequence");
        this.hops = hops;
    }

    public void setBarcode(byte[] barcode) throws BarBeamException {
        if (barcode == null || barcode.length == 0)
            throw new BarBeamException("empty barcode");
        this.barcode = barcode;
    }

    public void startBeaming() throws BarBeamException {
        if (hops == null || barcode == null)
            throw new BarBeamException("hop sequence and barcode must be set first");
        beaming = true;
        for (BarBeamListener l : listeners)
            l.onBeamingStarted();
    }

    public void stopBeaming() throws BarBeamException {
        if (!beaming)
            throw new BarBeamException("not beaming");
        beaming = false;
        for (BarBeamListener l : listeners)
            l.onBeamingStoppped();
    }
}
