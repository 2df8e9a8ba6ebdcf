/*
 * Keeps at most one interstitial ad loaded and reloads after each use or failure. load clears
 * pending retries and calls loadInternal, which starts a request unless one is in flight, an ad is
 * already held, the manager is destroyed or no config exists. A failed load reports its error and
 * retries after five seconds. A loaded ad gets event callbacks that forward shows, clicks and paid
 * events to the listener and start the next load after it is dismissed or fails to show.
 */
package com.obtenor;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.AdSourceResponseInfo;
import com.google.android.libraries.ads.mobile.sdk.common.AdValue;
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;
import com.google.android.libraries.ads.mobile.sdk.common.ResponseInfo;
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAd;
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAdEventCallback;

public class InterstitialAdManager {

    private static final String TAG = "DoodleAdsNextGen";
    /**
     * Each failed load schedules exactly one more attempt, so retries repeat every five seconds
     * for as long as loads keep failing.
     */
    private static final long RETRY_DELAY_MS = 5000L;

    private final DoodleAdsListenerNextGen listener;
    private final InterstitialAdConfig adConfig;
    /**
     * Bound to the main looper, so retries run on the UI thread.
     */
    private final Handler retryHandler = new Handler(Looper.getMainLooper());

    /**
     * Blocks a second request while one is outstanding; both load callbacks and destroy clear it.
     */
    private boolean loading = false;
    /** Set by destroy(); answers that arrive later are dropped and no new load starts. */
    private volatile boolean destroyed = false;
    /**
     * The loaded ad not yet shown; while it is non-null, isReady returns true.
     */
    private InterstitialAd interstitialAd;

    public InterstitialAdManager(DoodleAdsListenerNextGen listener) {
        this.listener = listener;
        this.adConfig = listener.getInterstitialAdConfig();
    }

    public void load() {
        // Removes a pending retry so that an explicit load doesn't leave a second timer;
        // loadInternal still refuses while a request is in flight.
        retryHandler.removeCallbacksAndMessages(null);
        loadInternal();
    }

    public void show() {
        Activity activity = listener.getActivity();

        // Without an ad or an activity, show only starts a load; the host must call show again
        // after onInterstitialAdLoaded.
        if (activity == null || interstitialAd == null) {
            load();
            return;
        }

        InterstitialAd ad = interstitialAd;
        // The field is cleared before showing, so isReady turns false and a repeated show starts a
        // load instead of reusing this ad.
        interstitialAd = null;
        ad.show(activity);
    }

    public boolean isReady() {
        return interstitialAd != null;
    }

    public void destroy() {
        destroyed = true;
        loading = false;
        // Queued retries are removed, and a load answer that arrives later meets the destroyed
        // checks in the callbacks.
        retryHandler.removeCallbacksAndMessages(null);
        destroyAdOnly();
    }

    private void loadInternal() {
        if (loading || destroyed) {
            return;
        }

        // An ad that has not been shown is kept rather than replaced.
        if (interstitialAd != null) {
            return;
        }

        if (adConfig == null) {
            return;
        }

        loading = true;
        Log.d(TAG, "InterstitialAd Start Loading");

        AdRequest adRequest = new AdRequest.Builder(adConfig.getId()).build();

        InterstitialAd.load(adRequest, new AdLoadCallback<InterstitialAd>() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                Log.d(TAG, "InterstitialAd onAdLoaded");
                loading = false;
                if (destroyed) {
                    // An ad that arrives after destroy is released at once and never stored.
                    ad.destroy();
                    return;
                }
                interstitialAd = ad;

                setupCallback(ad);

                listener.onInterstitialAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d(TAG, "InterstitialAd onAdFailedToLoad " + loadAdError.toString());
                loading = false;
                if (destroyed) {
                    return;
                }
                interstitialAd = null;

                // The host receives the name of the error code enum, not a message.
                listener.onInterstitialAdLoadError(loadAdError.getCode().name());
                scheduleRetry();
            }
        });
    }

    private void setupCallback(InterstitialAd ad) {

        ad.setAdEventCallback(new InterstitialAdEventCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                Log.d(TAG, "InterstitialAd onAdDismissedFullScreenContent");
                // The shown ad was already removed from the field in show(), so it is destroyed
                // here itself.
                ad.destroy();
                destroyAdOnly();

                listener.onInterstitialAdClosed();

                // Ensure the next ad is loading as soon as possible.
                load();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(FullScreenContentError fullScreenContentError) {
                // A show failure destroys the ad and reloads without notifying the listener.
                ad.destroy();
                destroyAdOnly();
                load();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                listener.onInterstitialAdShowed();
            }

            @Override
            public void onAdClicked() {
                listener.onInterstitialAdClicked();
            }

            @Override
            public void onAdPaid(AdValue value) {
                notifyEcpm(value, ad);
            }
        });
    }

    private void scheduleRetry() {
        Log.d(TAG, "InterstitialAd scheduleRetry in " + RETRY_DELAY_MS + "ms");
        // Goes through loadInternal rather than load, so the guards still apply but other queued
        // callbacks are not removed.
        retryHandler.postDelayed(this::loadInternal, RETRY_DELAY_MS);
    }

    private void destroyAdOnly() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    private void notifyEcpm(AdValue value, InterstitialAd ad) {
        String currencyCode = value.getCurrencyCode();
        // Converts micros to units, e.g. 1,250,000 micros gives 1.25.
        float revenue = value.getValueMicros() / 1000000.0f;
        String adapterClassName = "";
        // The adapter class name is sent as the network name; it stays empty when the response
        // info or its loaded source is missing.
        ResponseInfo responseInfo = ad.getResponseInfo();
        if (responseInfo != null) {
            AdSourceResponseInfo adSourceResponseInfo = responseInfo.getLoadedAdSourceResponseInfo();
            if (adSourceResponseInfo != null) {
                adapterClassName = adSourceResponseInfo.getAdapterClassName();
            }
        }
        Log.d(TAG, "notifyEcpm revenue=" + revenue + " " + value.getCurrencyCode() + ", PrecisionType=" + value.getPrecisionType() + ", networkName=" + adapterClassName);

        // The currency argument is null, the currency code travels in the code argument, and the
        // configured ad unit id serves as the placement.
        listener.onInterstitialAdEcpm(revenue, null, currencyCode, adConfig.getId(), adapterClassName);
    }
}
