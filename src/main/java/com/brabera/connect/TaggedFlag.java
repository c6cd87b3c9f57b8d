/*
 * Unchangeable label-and-boolean pair that toString renders as "{label} true" or "{label} false".
 */
package com.brabera.connect;

public final class TaggedFlag {
    public final String label;
    public final boolean enabled;

    public TaggedFlag(String label, boolean enabled) {
        this.label = label;
        this.enabled = enabled;
    }

    @Override
    public final String toString() {
        return "{" + label + "} " + enabled;
    }
}
