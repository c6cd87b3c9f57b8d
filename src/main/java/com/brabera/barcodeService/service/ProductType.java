/*
 * Product categories, each with the lowercase label used in Campaign's parcel form and printed by
 * toString.
 */
package com.brabera.barcodeService.service;

import java.util.Locale;

public enum ProductType {
    MEMBER_CARD("member"),
    OFFER("coupon"),
    GIFT_CARD("gift"),
    PAYMENT("payment"),
    OTHER("other");
    public final String label;

    ProductType(String label) {
        this.label = label;
    }

    public static ProductType fromLabel(String label) {
        if (label != null) {
            // Matching ignores case under the US locale, so "COUPON" gives OFFER, while null or
            // unknown labels give OTHER.
            String lc = label.toLowerCase(Locale.US);
            for (ProductType t : values()) {
                if (t.label.equals(lc)) {
                    return t;
                }
            }
        }
        return OTHER;
    }

    @Override
    public final String toString() {
        return label;
    }
}
