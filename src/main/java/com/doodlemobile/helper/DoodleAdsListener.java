/*
 * Contract between the ad helpers and the app: the app answers the get* methods with its configs,
 * keys, activity and context, and receives load, show, click, reward and revenue events. MabEngine
 * sends rewarded events to the onVideo* methods and all others to the onInterstitial* ones, and
 * skips every call when its listener is null.
 */
package com.doodlemobile.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.doodlemobile.helper.layer.LayerConfig;
import com.doodlemobile.helper.mab.MabConfig;

/**
 * Supplies the ad configs and the activity, and receives every ad event.
 */
public interface DoodleAdsListener {

    Class getCustomEventAdapterClass(AdFormatType adFormat);

    Bundle getCustomEventExtrasBundle(AdFormatType adFormat);

    BannerConfig[] getAdmobBannerConfigs();

    DAdsConfig[] getVideoAdsConfigs();

    LayerConfig getLayerVideoConfig();

    MabConfig getMabVideoConfig();

    DAdsConfig[] getInterstitialConfigs();

    LayerConfig getLayerInterstitialConfig();

    MabConfig getMabInterstitialConfig();

    String getApsAppKey();

    void onAdaptiveBannerHeight(int height);

    Activity getActivity();

    Context getContext();

    void onBannerLoaded();

    void onBannerClicked(AdsType adsType);

    /**
     * MabEngine passes the failing bidder's ads type and its network error code.
     */
    void onVideoAdLoadError(AdsType adsType, int errorCode);

    void onVideoAdsReady(AdsType adsType);

    /**
     * MabEngine forwards the amount and label reported by the bidder, for either format.
     */
    void onVideoAdsRewarded(AdsType adsType, int amount, String label);

    void onVideoAdsShowed(AdsType adsType);

    /**
     * MabEngine calls onVideoAdsClosed when the hidden ad reports close and this method otherwise.
     */
    void onVideoAdsSkipped(AdsType adsType);

    void onVideoAdsClicked(AdsType adsType);

    void onVideoAdsClosed(AdsType adsType);

    /**
     * Also called when MabEngine's show timeout fires before the ad displays.
     */
    void onVideoAdsShowedFailed(AdsType adsType);

    /**
     * Called once a rewarded ad is displayed, at the point MabEngine cancels its show timeout.
     */
    void onVideoShowStart(AdsType adsType);

    void onInterstitialAdLoaded();

    void onInterstitialAdClosed();

    void onInterstitialAdLoadError(AdsType adsType, int errorCode);

    void onInterstitialAdClicked(AdsType adsType);

    void onInterstitialAdShowed(AdsType adsType);

    void onShowAmazonVideo(float price, float ecpm);

    void onShowAmazonInterstitial(float price, float ecpm);

    void onLoadMaxAmazonBanner(DoodleAdsMaxAmazonListener maxAdViewAdListener);

    void onFacebookVideoClosed();

    void onFacebookVideoCompleted();

    void onFacebookInterstitialDismissed();

    void onFacebookInterstitialDisplayed();

    void onMaxInterstitialAdLoadedEcpm(double ecpm);

    /**
     * MabEngine passes the paid revenue value as ecpm without scaling it by 1000.
     */
    void onVideoAdsEcpm(AdsType adsType, float ecpm, String adUnitId, String networkName, String sdk, String creativeId);

    void onInterstitialAdEcpm(AdsType adsType, float ecpm, String adUnitId, String networkName, String sdk, String creativeId);

    void onFacebookLoggingImpression(AdsType adsType, float ecpm, String adUnitId, String networkName, String sdk, String creativeId);

    void onFacebookVideoLoggingImpression(AdsType adsType, float ecpm, String adUnitId, String networkName, String sdk, String creativeId);
}
