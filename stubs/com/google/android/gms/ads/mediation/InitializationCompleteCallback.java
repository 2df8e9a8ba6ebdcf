// Stand-in for the Google Mobile Ads mediation API (not available here): only what this project calls.
package com.google.android.gms.ads.mediation;

/**
 * Told by an adapter when its initialization has finished.
 */
public interface InitializationCompleteCallback {
    void onInitializationSucceeded();
}
