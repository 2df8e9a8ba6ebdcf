// Stand-in for the Google Mobile Ads next-gen SDK (not available here): only what this project calls.
package com.google.android.libraries.ads.mobile.sdk.rewarded;

/**
 * The reward a user earned; ad units here carry no reward amount or type.
 */
public final class RewardItem {
}
