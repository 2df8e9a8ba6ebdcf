/*
 * Analytics receiver for ad shows and paid revenue; MabEngine calls it beside DoodleAdsListener
 * for both formats and skips it when null.
 */
package com.doodlemobile.helper;

/**
 * Receives show and revenue events for analytics.
 */
public interface DoodleBiListener {

    void onVideoAdsShowed(AdsType adsType);

    void onInterstitialAdShowed(AdsType adsType);

    void onVideoAdsEcpm(AdsType adsType, float ecpm, String adUnitId, String networkName, String sdk, String creativeId);

    void onInterstitialAdEcpm(AdsType adsType, float ecpm, String adUnitId, String networkName, String sdk, String creativeId);
}
