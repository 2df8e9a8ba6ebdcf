/*
 * Defines the contract the host implements. It supplies the Activity and the per-format configs
 * that the managers read, and it receives their load, show, click, close and revenue events. The
 * banner and interstitial managers skip their work when getActivity returns null, and a null
 * config for either format leaves that format unloaded.
 */
package com.obtenor;

import android.app.Activity;
import android.content.Context;

public interface DoodleAdsListenerNextGen {

    Activity getActivity();

    Context getContext();

    BannerAdConfig getBannerAdConfig();
    InterstitialAdConfig getInterstitialAdConfig();
    RewardedAdConfig getRewardedAdConfig();

    void onBannerLoaded();
    void onBannerClicked();

    void onInterstitialAdLoaded();
    void onInterstitialAdLoadError(String errorCode);
    void onInterstitialAdShowed();
    void onInterstitialAdClicked();
    void onInterstitialAdClosed();
    /**
     * The interstitial manager passes null as currency and puts the currency code in code.
     */
    void onInterstitialAdEcpm(float revenue, String currency, String code, String placementId, String networkName);

    void onVideoAdsReady();
    void onVideoAdLoadError(String errorCode);
    void onVideoAdsShowed();
    void onVideoAdsShowedFailed();
    void onVideoAdsClicked();
    void onVideoAdsSkipped();
    void onVideoAdsClosed();
    void onVideoShowStart();
    void onVideoAdsEcpm(float revenue, String currency, String code, String placementId, String networkName);

}
