// Stand-in for the Google Mobile Ads next-gen SDK (not available here): only what this project calls.
package com.google.android.libraries.ads.mobile.sdk.rewarded;

import com.google.android.libraries.ads.mobile.sdk.internal.FullScreenAdEventCallback;

/**
 * Events of a {@link RewardedAd}.
 */
public interface RewardedAdEventCallback extends FullScreenAdEventCallback {
}
