// Stand-in for the Google Mobile Ads next-gen SDK (not available here): only what this project calls.
package com.google.android.libraries.ads.mobile.sdk.common;

/**
 * What the ad server answered for a loaded ad.
 */
public final class ResponseInfo {

    private final AdSourceResponseInfo loadedAdSourceResponseInfo;

    public ResponseInfo(AdSourceResponseInfo loadedAdSourceResponseInfo) {
        this.loadedAdSourceResponseInfo = loadedAdSourceResponseInfo;
    }

    public AdSourceResponseInfo getLoadedAdSourceResponseInfo() {
        return loadedAdSourceResponseInfo;
    }
}
