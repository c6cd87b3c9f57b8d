/*
 * Stand-in for the device's beaming platform (not available off the device): the failure of a
 * beaming command.
 */
package android.app;

public class BarBeamException extends Exception {
    public BarBeamException(String message) {
        super(message);
    }
}
