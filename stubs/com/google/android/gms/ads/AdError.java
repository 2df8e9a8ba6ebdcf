// Stand-in for the Google Mobile Ads mediation API (not available here): only what this project calls.
package com.google.android.gms.ads;

/**
 * An error with a code, a message and the domain that defines the code.
 */
public class AdError {
    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDomain() {
        return domain;
    }
}
