// Stand-in for the Google Mobile Ads next-gen SDK (not available here): only what this project calls.
package com.google.android.libraries.ads.mobile.sdk.banner;

import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;

/**
 * Outcomes of a banner's automatic refresh.
 */
public interface BannerAdRefreshCallback {
    void onAdFailedToRefresh(LoadAdError error);

    void onAdRefreshed();
}
