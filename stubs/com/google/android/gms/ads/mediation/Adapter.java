// Stand-in for the Google Mobile Ads mediation API (not available here): only what this project calls.
package com.google.android.gms.ads.mediation;

import android.content.Context;

import com.google.android.gms.ads.AdError;

import java.util.List;

/**
 * Base of a mediation adapter; a format the adapter does not override fails to load.
 */
public abstract class Adapter {
    private static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    public abstract void initialize(Context context, InitializationCompleteCallback initializationCompleteCallback, List<MediationConfiguration> mediationConfigurations);

    public abstract VersionInfo getVersionInfo();

    public abstract VersionInfo getSDKVersionInfo();

    public void loadBannerAd(MediationBannerAdConfiguration configuration, MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback) {
        failUnsupported("banner", callback);
    }

    public void loadInterstitialAd(MediationInterstitialAdConfiguration configuration, MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback) {
        failUnsupported("interstitial", callback);
    }

    public void loadRewardedAd(MediationRewardedAdConfiguration configuration, MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
        failUnsupported("rewarded", callback);
    }

    public void loadNativeAd(MediationNativeAdConfiguration configuration, MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> callback) {
        failUnsupported("native", callback);
    }

    private void failUnsupported(String format, MediationAdLoadCallback<?, ?> callback) {
        callback.onFailure(new AdError(0, getClass().getSimpleName() + " does not load " + format + " ads", ERROR_DOMAIN));
    }
}
