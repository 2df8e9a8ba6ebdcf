/*
 * Implements DoodleAdsListener by forwarding every call to a wrapped listener that may be null.
 * Getters return null and callbacks are dropped when no listener is wrapped, so the delegate never
 * throws for a missing listener. The field is protected and each method is a plain override, so a
 * subclass can replace single methods and still forward the rest.
 */
package com.doodlemobile.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.doodlemobile.helper.layer.LayerConfig;
import com.doodlemobile.helper.mab.MabConfig;

public class DoodleAdsListenerDelegate implements DoodleAdsListener {
    /**
     * May be null; the constructor does not check it, and each method checks it before forwarding.
     */
    protected final DoodleAdsListener delegate;

    /**
     * Passing null gives a listener whose getters return null and whose callbacks do nothing.
     */
    public DoodleAdsListenerDelegate(DoodleAdsListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public Class getCustomEventAdapterClass(AdFormatType adFormat) {
        // Callers must handle a null adapter class when no listener is wrapped.
        if (delegate == null)
            return null;
        return delegate.getCustomEventAdapterClass(adFormat);
    }

    @Override
    public Bundle getCustomEventExtrasBundle(AdFormatType adFormat) {
        // Returns whatever bundle the wrapped listener gives, or null.
        if (delegate == null)
            return null;
        return delegate.getCustomEventExtrasBundle(adFormat);
    }

    @Override
    public BannerConfig[] getAdmobBannerConfigs() {
        // The array is returned as-is from the wrapped listener; this method makes no copy.
        if (delegate == null)
            return null;
        return delegate.getAdmobBannerConfigs();
    }

    @Override
    public DAdsConfig[] getVideoAdsConfigs() {
        // Without a listener, callers receive null rather than an empty array.
        if (delegate == null)
            return null;
        return delegate.getVideoAdsConfigs();
    }

    @Override
    public LayerConfig getLayerVideoConfig() {
        // Layer and Mab config getters for video and interstitial all follow the same
        // null-or-forward rule.
        if (delegate == null)
            return null;
        return delegate.getLayerVideoConfig();
    }

    @Override
    public MabConfig getMabVideoConfig() {
        if (delegate == null)
            return null;
        return delegate.getMabVideoConfig();
    }

    @Override
    public DAdsConfig[] getInterstitialConfigs() {
        if (delegate == null)
            return null;
        return delegate.getInterstitialConfigs();
    }

    @Override
    public LayerConfig getLayerInterstitialConfig() {
        if (delegate == null)
            return null;
        return delegate.getLayerInterstitialConfig();
    }

    @Override
    public MabConfig getMabInterstitialConfig() {
        if (delegate == null)
            return null;
        return delegate.getMabInterstitialConfig();
    }

    @Override
    public String getApsAppKey() {
        // A null key is returned both when no listener exists and when the listener itself returns
        // null.
        if (delegate == null)
            return null;
        return delegate.getApsAppKey();
    }

    @Override
    public void onAdaptiveBannerHeight(int height) {
        // The height is passed unchanged.
        if (delegate != null) delegate.onAdaptiveBannerHeight(height);
    }

    @Override
    public Activity getActivity() {
        // Activity and context getters can return null, so callers must check before use.
        if (delegate == null)
            return null;
        return delegate.getActivity();
    }

    @Override
    public Context getContext() {
        if (delegate == null)
            return null;
        return delegate.getContext();
    }

    @Override
    public void onBannerLoaded() {
        // Banner callbacks are dropped silently without a listener.
        if (delegate != null) delegate.onBannerLoaded();
    }

    @Override
    public void onBannerClicked(AdsType adsType) {
        if (delegate != null) delegate.onBannerClicked(adsType);
    }

    @Override
    public void onVideoAdLoadError(AdsType adsType, int errorCode) {
        // The error code is forwarded unchanged, without mapping.
        if (delegate != null) delegate.onVideoAdLoadError(adsType, errorCode);
    }

    @Override
    public void onVideoAdsReady(AdsType adsType) {
        if (delegate != null) delegate.onVideoAdsReady(adsType);
    }

    @Override
    public void onVideoAdsRewarded(AdsType adsType, int amount, String label) {
        // Amount and label reach the listener exactly as given.
        if (delegate != null) delegate.onVideoAdsRewarded(adsType, amount, label);
    }

    @Override
    public void onVideoAdsShowed(AdsType adsType) {
        if (delegate != null) delegate.onVideoAdsShowed(adsType);
    }

    @Override
    public void onVideoAdsSkipped(AdsType adsType) {
        if (delegate != null) delegate.onVideoAdsSkipped(adsType);
    }

    @Override
    public void onVideoAdsClicked(AdsType adsType) {
        if (delegate != null) delegate.onVideoAdsClicked(adsType);
    }

    @Override
    public void onVideoAdsClosed(AdsType adsType) {
        if (delegate != null) delegate.onVideoAdsClosed(adsType);
    }

    @Override
    public void onVideoAdsShowedFailed(AdsType adsType) {
        if (delegate != null) delegate.onVideoAdsShowedFailed(adsType);
    }

    @Override
    public void onVideoShowStart(AdsType adsType) {
        if (delegate != null) delegate.onVideoShowStart(adsType);
    }

    /**
     * Interstitial callbacks follow the same drop-or-forward rule as the video ones above.
     */
    @Override
    public void onInterstitialAdLoaded() {
        if (delegate != null) delegate.onInterstitialAdLoaded();
    }

    @Override
    public void onInterstitialAdClosed() {
        if (delegate != null) delegate.onInterstitialAdClosed();
    }

    @Override
    public void onInterstitialAdLoadError(AdsType adsType, int errorCode) {
        if (delegate != null) delegate.onInterstitialAdLoadError(adsType, errorCode);
    }

    @Override
    public void onInterstitialAdClicked(AdsType adsType) {
        if (delegate != null) delegate.onInterstitialAdClicked(adsType);
    }

    @Override
    public void onInterstitialAdShowed(AdsType adsType) {
        if (delegate != null) delegate.onInterstitialAdShowed(adsType);
    }

    @Override
    public void onShowAmazonVideo(float price, float ecpm) {
        // Price comes first and ecpm second, in the same order as received.
        if (delegate != null) delegate.onShowAmazonVideo(price, ecpm);
    }

    @Override
    public void onShowAmazonInterstitial(float price, float ecpm) {
        if (delegate != null) delegate.onShowAmazonInterstitial(price, ecpm);
    }

    @Override
    public void onLoadMaxAmazonBanner(DoodleAdsMaxAmazonListener maxAdViewAdListener) {
        // The listener object itself is handed through, so the wrapped listener works with the
        // caller's instance.
        if (delegate != null) delegate.onLoadMaxAmazonBanner(maxAdViewAdListener);
    }

    @Override
    public void onFacebookVideoClosed() {
        // Facebook video and interstitial events carry no arguments and are forwarded as bare
        // calls.
        if (delegate != null) delegate.onFacebookVideoClosed();
    }

    @Override
    public void onFacebookVideoCompleted() {
        if (delegate != null) delegate.onFacebookVideoCompleted();
    }

    @Override
    public void onFacebookInterstitialDismissed() {
        if (delegate != null) delegate.onFacebookInterstitialDismissed();
    }

    @Override
    public void onFacebookInterstitialDisplayed() {
        if (delegate != null) delegate.onFacebookInterstitialDisplayed();
    }

    @Override
    public void onMaxInterstitialAdLoadedEcpm(double ecpm) {
        // The ecpm stays a double here, while the other ecpm callbacks take a float.
        if (delegate != null) delegate.onMaxInterstitialAdLoadedEcpm(ecpm);
    }

    @Override
    public void onVideoAdsEcpm(AdsType adsType, float ecpm,
                               String adUnitId,
                               String networkName,
                               String sdk,
                               String creativeId) {
        // All six arguments are passed in the same order, including null strings.
        if (delegate != null) delegate.onVideoAdsEcpm(adsType, ecpm, adUnitId, networkName, sdk, creativeId);
    }

    @Override
    public void onInterstitialAdEcpm(AdsType adsType, float ecpm,
                                     String adUnitId,
                                     String networkName,
                                     String sdk,
                                     String creativeId) {
        if (delegate != null) delegate.onInterstitialAdEcpm(adsType, ecpm, adUnitId, networkName, sdk, creativeId);
    }

    @Override
    public void onFacebookLoggingImpression(AdsType adsType, float ecpm,
                                            String adUnitId,
                                            String networkName,
                                            String sdk,
                                            String creativeId) {
        // Impression logging is forwarded like the ecpm callbacks, with the same six arguments.
        if (delegate != null) delegate.onFacebookLoggingImpression(adsType, ecpm, adUnitId, networkName, sdk, creativeId);
    }

    @Override
    public void onFacebookVideoLoggingImpression(AdsType adsType, float ecpm,
                                                 String adUnitId,
                                                 String networkName,
                                                 String sdk,
                                                 String creativeId) {
        // The video impression variant mirrors the one above for the video path.
        if (delegate != null) delegate.onFacebookVideoLoggingImpression(adsType, ecpm, adUnitId, networkName, sdk, creativeId);
    }
}
