// Stand-in for the Google Mobile Ads mediation API (not available here): only what this project calls.
package com.google.android.gms.ads.mediation;

import android.os.Bundle;

/**
 * What the host hands an adapter for one load: the server parameters and the mediation extras.
 */
public class MediationAdConfiguration {
    private final Bundle serverParameters;
    private final Bundle mediationExtras;

    public MediationAdConfiguration(Bundle serverParameters, Bundle mediationExtras) {
        this.serverParameters = serverParameters;
        this.mediationExtras = mediationExtras;
    }

    public Bundle getServerParameters() {
        return serverParameters;
    }

    public Bundle getMediationExtras() {
        return mediationExtras;
    }
}
