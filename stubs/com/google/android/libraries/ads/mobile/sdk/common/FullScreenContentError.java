// Stand-in for the Google Mobile Ads next-gen SDK (not available here): only what this project calls.
package com.google.android.libraries.ads.mobile.sdk.common;

/**
 * Why a full-screen ad was not shown.
 */
public final class FullScreenContentError {

    private final String message;

    public FullScreenContentError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "FullScreenContentError{message=" + message + "}";
    }
}
