/*
 * Acts as a Google Mobile Ads mediation adapter whose interstitial and rewarded loads feed prices
 * into LayerPriceRegistry. Both load paths pass through recordProbeAndFail with a flag for the ad
 * type, and every load path ends in callback.onFailure, each outcome with its own error code.
 * Initialization reports success immediately, both version queries return 1.0.0, and the lifecycle
 * hooks are empty, so the adapter keeps no state between loads.
 */
package com.doodlemobile.helper;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.doodlemobile.helper.layer.LayerPriceRegistry;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdConfiguration;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAdapter;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.gms.ads.mediation.VersionInfo;

import java.util.List;

/**
 * Custom event adapter used as a price probe for Doodle Layer.
 * <p>
 * Interstitial and rewarded loads record the eCPM from the "parameter" server
 * parameter and then always fail; banner and native are not supported.
 */
public class DDLayerCustomEvent extends Adapter
        implements MediationAdapter {
    private static final String TAG = "DDLayerCustomEvent";
    /**
     * Every AdError here uses this domain: 101 empty parameter, 102 probe recorded, 103 exception,
     * 104 banner, 105 native.
     */
    private static final String ERROR_DOMAIN = "com.doodlemobile.helper";

    @Override
    public void loadBannerAd(MediationBannerAdConfiguration configuration, MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback) {
        // Fails at once without reading the configuration.
        callback.onFailure(new AdError(104, "banner not supported", ERROR_DOMAIN));
    }

    @Override
    public void loadInterstitialAd(MediationInterstitialAdConfiguration configuration, MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback) {
        // false marks the interstitial path, logged as "inter".
        recordProbeAndFail(false, configuration, callback);
    }

    @Override
    public void loadNativeAd(MediationNativeAdConfiguration configuration, MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> callback) {
        // Fails at once with code 105, like banner but with its own code.
        callback.onFailure(new AdError(105, "native not supported", ERROR_DOMAIN));
    }

    @Override
    public void loadRewardedAd(MediationRewardedAdConfiguration configuration, MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
        // true marks the rewarded path, logged as "video" and recorded under the video flag.
        recordProbeAndFail(true, configuration, callback);
    }

    /**
     * Records a probe hit with the eCPM parsed from the server parameter,
     * keyed by the "layerAdUnitId" extra when present, and always reports a
     * load failure so no ad is ever shown from here.
     */
    private static <T> void recordProbeAndFail(boolean isVideo,
                                               MediationAdConfiguration configuration,
                                               MediationAdLoadCallback<T, ?> callback) {
        try {
            Bundle bundle = configuration.getServerParameters();
            // A missing bundle yields a null parameter and so takes the same 101 failure as an
            // empty string.
            String parameter = bundle != null ? bundle.getString("parameter") : null;

            if (TextUtils.isEmpty(parameter)) {
                callback.onFailure(new AdError(101, "empty parameter", ERROR_DOMAIN));
                return;
            }

            // Parsing happens before anything is recorded, so if it throws, the catch reports 103
            // and the registry is left untouched.
            double ecpm = LayerPriceRegistry.parseProbeParameter(parameter);
            final String adType = isVideo ? "video" : "inter";

            String layerAdUnitId = null;
            // Extras may be absent, leaving layerAdUnitId null.
            Bundle extras = configuration.getMediationExtras();
            if (extras != null) {
                layerAdUnitId = extras.getString("layerAdUnitId");
            }

            // A null or empty id falls back to recordActiveProbeHit, which takes no unit id.
            if (!TextUtils.isEmpty(layerAdUnitId)) {
                LayerPriceRegistry.recordProbeHit(isVideo, layerAdUnitId, ecpm);
            } else {
                LayerPriceRegistry.recordActiveProbeHit(isVideo, ecpm);
            }

            Log.d(TAG, "probe hit type=" + adType + " ecpm=" + ecpm + " adUnitId=" + layerAdUnitId);
            // Report "no fill" so the mediation waterfall moves on.
            callback.onFailure(new AdError(102, "No ads to show", ERROR_DOMAIN));
        } catch (Exception e) {
            // Catches any exception, so the callback is always answered; the message may be null
            // and is passed as-is.
            Log.e(TAG, "probe failed: " + e.getMessage());
            callback.onFailure(new AdError(103, e.getMessage(), ERROR_DOMAIN));
        }
    }

    @Override
    public VersionInfo getSDKVersionInfo() {
        // The same 1.0.0 is reported for both the SDK and the adapter version.
        return new VersionInfo(1, 0, 0);
    }

    @Override
    public VersionInfo getVersionInfo() {
        return new VersionInfo(1, 0, 0);
    }

    @Override
    public void initialize(Context context, InitializationCompleteCallback initializationCompleteCallback, List<MediationConfiguration> list) {
        // Reports success immediately, ignoring the context and configuration list, so mediation
        // never waits on this adapter.
        initializationCompleteCallback.onInitializationSucceeded();
    }

    /**
     * The three lifecycle hooks are empty because the adapter holds no per-instance state.
     */
    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }
}
