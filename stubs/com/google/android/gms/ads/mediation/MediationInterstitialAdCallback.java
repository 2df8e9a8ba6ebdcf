// Stand-in for the Google Mobile Ads mediation API (not available here): only what this project calls.
package com.google.android.gms.ads.mediation;

/**
 * The host's side of a loaded interstitial ad, to which the adapter reports its events.
 */
public interface MediationInterstitialAdCallback {
}
