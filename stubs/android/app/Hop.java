/*
 * Stand-in for the device's beaming platform (not available off the device): one hop of a beam's
 * sequence, as one entry of the hop settings gives it.
 */
package android.app;

public class Hop {
    private final String setting;

    public Hop(String setting) {
        this.setting = setting;
    }

    @Override
    public String toString() {
        return setting;
    }
}
