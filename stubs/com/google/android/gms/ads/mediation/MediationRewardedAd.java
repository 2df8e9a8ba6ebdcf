// Stand-in for the Google Mobile Ads mediation API (not available here): only what this project calls.
package com.google.android.gms.ads.mediation;

/**
 * A rewarded ad loaded by an adapter.
 */
public interface MediationRewardedAd {
}
