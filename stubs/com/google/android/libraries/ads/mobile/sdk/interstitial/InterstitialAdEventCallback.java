// Stand-in for the Google Mobile Ads next-gen SDK (not available here): only what this project calls.
package com.google.android.libraries.ads.mobile.sdk.interstitial;

import com.google.android.libraries.ads.mobile.sdk.internal.FullScreenAdEventCallback;

/**
 * Events of an {@link InterstitialAd}.
 */
public interface InterstitialAdEventCallback extends FullScreenAdEventCallback {
}
