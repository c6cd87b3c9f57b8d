/*
 * Device description sent to the server: ad and GCM ids, phone and SIM identifiers, SIM and
 * network operators, model and build, app version, locale, registration delay, beaming capability
 * and app stores. The nested Operator splits a combined operator code into MCC and MNC.
 */
package com.brabera.mbss.service;

/**
 * Device generic information reported to the server.
 */
public class DeviceData {
    /**
     * The three values beamingCapability can take: unknown, capable and not capable.
     */
    public static final int CAP_UNKNOWN = 0;
    public static final int CAP_CAPABLE = 1;
    public static final int CAP_NOT_CAPABLE = -1;

    public String gcmID;
    public String adID;
    public boolean limitAdTracking;

    public String IMEI;
    public String IMSI;
    public Operator simOp; // SIM operator
    public Operator netOp; // network operator
    public String TAC;

    public String model;
    public String manufacturer;
    public String version;

    // BSA stuff
    public int bsaVersionCode;
    public String bsaVersionName;
    public String deviceLocale; // device locale
    public String deviceCountry; // device country
    public String deviceTimezone; // device timezone
    public int regDelaySec; // device registration delay
    public int beamingCapability; // does the phone support beaming? (CAP_XXX)
    public boolean preinstalled; // is the app preinstalled?
    public StringSet appStores;

    @Override
    public String toString() {
        return "DeviceData [gcmID=" + gcmID + ", adID=" + adID + ", limitAdTracking=" + limitAdTracking
                + ", IMEI=" + IMEI + ", IMSI=" + IMSI + ", simOp="
                + simOp + ", netOp=" + netOp + ", TAC=" + TAC + ", model=" + model + ", manufacturer=" + manufacturer
                + ", version=" + version + ", bsaVersionCode=" + bsaVersionCode + ", bsaVersionName="
                + bsaVersionName + ", deviceLocale="
                + deviceLocale + ", deviceCountry=" + deviceCountry + ", deviceTimezone=" + deviceTimezone
                + ", regDelaySec="
                + regDelaySec + ", beamingCapability=" + beamingCapability + ", preinstalled=" + preinstalled +
                ", appStores=" + appStores
                + "]";
    }

    public static class Operator {
        public String mcc;
        public String mnc;

        public Operator() {
        }

        public Operator(final String mcc, final String mnc) {
            this.mcc = mcc;
            this.mnc = mnc;
        }

        /**
         * Null or empty input gives null, and up to three characters become an MCC with no MNC.
         * Longer input is split after the third character, so "310260" gives MCC "310" and MNC
         * "260".
         */
        public static Operator parse(final String str) {
            if (str == null || str.length() == 0) {
                return null;
            }

            if (str.length() <= 3) {
                // assume just MCC and NULL MNC
                return new Operator(str, null);
            }

            // assume mccmnc concatenation
            return new Operator(str.substring(0, 3), str.substring(3));
        }

        @Override
        public String toString() {
            // Prints "mcc-mnc" with "null" for a missing part, for example "310-null".
            return mcc + "-" + mnc;
        }
    }
}
