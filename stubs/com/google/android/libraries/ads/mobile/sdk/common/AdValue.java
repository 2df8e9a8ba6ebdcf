// Stand-in for the Google Mobile Ads next-gen SDK (not available here): only what this project calls.
package com.google.android.libraries.ads.mobile.sdk.common;

/**
 * The revenue of one paid event.
 */
public final class AdValue {

    public enum PrecisionType {
        UNKNOWN
    }

    private final long valueMicros;
    private final String currencyCode;
    private final PrecisionType precisionType;

    public AdValue(long valueMicros, String currencyCode, PrecisionType precisionType) {
        this.valueMicros = valueMicros;
        this.currencyCode = currencyCode;
        this.precisionType = precisionType;
    }

    public long getValueMicros() {
        return valueMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public PrecisionType getPrecisionType() {
        return precisionType;
    }
}
