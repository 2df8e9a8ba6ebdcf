// Stand-in for the Google Mobile Ads next-gen SDK (not available here): only what this project calls.
package com.google.android.libraries.ads.mobile.sdk.banner;

/**
 * A loaded banner. It is neither refreshed nor clicked through here, so its callbacks are taken
 * and never called.
 */
public final class BannerAd {

    private final AdSize adSize;

    BannerAd(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdEventCallback(BannerAdEventCallback callback) {
    }

    public void setBannerAdRefreshCallback(BannerAdRefreshCallback callback) {
    }
}
