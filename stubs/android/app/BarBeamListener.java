/*
 * Stand-in for the device's beaming platform (not available off the device): the events that
 * BarBeamCommand raises while it beams.
 */
package android.app;

public interface BarBeamListener {
    void onBeamingStarted();

    void onBeamingStoppped();
}
