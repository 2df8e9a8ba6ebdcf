// Stand-in for the Google Mobile Ads mediation API (not available here): only what this project calls.
package com.google.android.gms.ads.mediation;

/**
 * Lifecycle calls the host passes on to an adapter.
 */
public interface MediationAdapter {
    void onDestroy();

    void onPause();

    void onResume();
}
