// Stand-in for the Google Mobile Ads mediation API (not available here): only what this project calls.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

/**
 * Told by an adapter how a load ended: the loaded ad, for which the host returns the ad's
 * callback, or the error.
 */
public interface MediationAdLoadCallback<A, C> {
    C onSuccess(A ad);

    void onFailure(AdError adError);
}
