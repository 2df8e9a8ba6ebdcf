// Stand-in for the Google Mobile Ads next-gen SDK (not available here): only what this project calls.
package com.google.android.libraries.ads.mobile.sdk.common;

/**
 * The ad source that served a fill.
 */
public final class AdSourceResponseInfo {

    private final String adapterClassName;

    public AdSourceResponseInfo(String adapterClassName) {
        this.adapterClassName = adapterClassName;
    }

    public String getAdapterClassName() {
        return adapterClassName;
    }
}
