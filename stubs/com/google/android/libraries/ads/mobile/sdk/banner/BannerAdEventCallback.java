// Stand-in for the Google Mobile Ads next-gen SDK (not available here): only what this project calls.
package com.google.android.libraries.ads.mobile.sdk.banner;

import com.google.android.libraries.ads.mobile.sdk.common.AdValue;

/**
 * Events of a shown banner.
 */
public interface BannerAdEventCallback {
    void onAdClicked();

    void onAdPaid(AdValue value);
}
