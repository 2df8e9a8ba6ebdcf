// Stand-in for the Google Mobile Ads next-gen SDK (not available here): only what this project calls.
package com.google.android.libraries.ads.mobile.sdk.internal;

import com.google.android.libraries.ads.mobile.sdk.common.AdValue;
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError;

/**
 * Events of a full-screen ad, delivered on the main thread.
 */
public interface FullScreenAdEventCallback {
    void onAdShowedFullScreenContent();

    void onAdFailedToShowFullScreenContent(FullScreenContentError error);

    void onAdDismissedFullScreenContent();

    void onAdClicked();

    void onAdPaid(AdValue value);
}
