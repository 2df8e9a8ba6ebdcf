/*
 * Keeps at most one loaded rewarded ad, reports each stage of its life to the listener, and loads
 * a new one after every show or failure. load() cancels pending retries and calls loadInternal,
 * which requests an ad for the config id. A loaded ad is stored, given its event callback and
 * announced as ready. A failed load reports the error code and schedules another try. show() moves
 * the ad out of the field before showing it, and dismissal reports skipped or closed from the
 * earnedReward flag before loading again. destroy() stops everything; the destroyed flag makes
 * load answers that arrive later discard themselves.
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
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAd;
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAdEventCallback;

public class RewardedAdManager {
    private static final String TAG = "DoodleAdsNextGen";
    /**
     * Wait between a failed load and its automatic retry; calling load() meanwhile cancels the
     * pending retry.
     */
    private static final long RETRY_DELAY_MS = 5000L;

    /**
     * Read once from the listener; when it is null, loadInternal returns at once and no ad is ever
     * requested.
     */
    private final RewardedAdConfig adConfig;
    private final DoodleAdsListenerNextGen listener;
    /**
     * The ad waiting to be shown; null while loading, once show() takes it, and after destroy.
     */
    private RewardedAd rewardedAd;
    /**
     * True from the request until either load callback runs, which clears it so a later load can
     * start.
     */
    private boolean loading = false;
    /**
     * Reset in show(), set by the reward callback and read on dismissal to choose between skipped
     * and closed.
     */
    private boolean earnedReward = false;
    /** Set by destroy(); answers that arrive later are dropped and no new load starts. */
    private volatile boolean destroyed = false;

    /**
     * Bound to the main looper; load and destroy clear every pending retry with
     * removeCallbacksAndMessages(null).
     */
    private final Handler retryHandler = new Handler(Looper.getMainLooper());

    public RewardedAdManager(DoodleAdsListenerNextGen listener) {
        this.listener = listener;
        this.adConfig = listener.getRewardedAdConfig();
    }

    /**
     * Frees and forgets the held ad; does nothing when no ad is held.
     */
    private void destroyAdOnly() {
        if (rewardedAd != null) {
            rewardedAd.destroy();
            rewardedAd = null;
        }
    }

    private void loadInternal() {
        // Skips while a load is in flight, after destroy, while an ad is held, or when there is no
        // config.
        // Repeated load() calls therefore never start parallel requests.
        if (loading || destroyed || rewardedAd != null || adConfig == null) return;
        loading = true;
        Log.d(TAG, "RewardedAd Start Loading");

        AdRequest request = new AdRequest.Builder(adConfig.getId()).build();
        RewardedAd.load(request, new AdLoadCallback<RewardedAd>() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                Log.d(TAG, "RewardedAd onAdLoaded");
                // Cleared before the destroyed check, so the flag is never left set by a finished
                // request.
                loading = false;
                // After destroy the fresh ad is freed at once instead of being stored or
                // announced.
                if (destroyed) {
                    ad.destroy();
                    return;
                }
                rewardedAd = ad;
                setupCallback(ad);
                listener.onVideoAdsReady();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                Log.d(TAG, "RewardedAd onAdFailedToLoad " + error.toString());
                loading = false;
                if (destroyed) {
                    return;
                }
                rewardedAd = null;
                // The error code's enum name is passed to the listener as a string.
                listener.onVideoAdLoadError(error.getCode().name());
                // Every failure queues one delayed try, so a run of failures gives one attempt
                // every five seconds.
                scheduleRetry();
            }
        });
    }

    private void notifyEcpm(AdValue adValue, RewardedAd ad) {
        final String currencyCode = adValue.getCurrencyCode();
        // Micros become whole currency units as a float, e.g. 1500000 micros gives 1.5.
        final float revenue = adValue.getValueMicros() / 1000000.0f;
        ResponseInfo responseInfo = ad.getResponseInfo();
        // Stays empty when the response info or its loaded ad source is missing.
        String networkName = "";
        if (responseInfo != null) {
            AdSourceResponseInfo loadedAdSourceResponseInfo = responseInfo.getLoadedAdSourceResponseInfo();
            if (loadedAdSourceResponseInfo != null) {
                networkName = loadedAdSourceResponseInfo.getAdapterClassName();
            }
        }

        Log.d(TAG, "notifyEcpm revenue=" + revenue + " " + adValue.getCurrencyCode() + ", PrecisionType=" + adValue.getPrecisionType() + ", networkName=" + networkName);

        // Sends revenue, currency, the config id and the adapter class name; the second argument
        // is always null here.
        listener.onVideoAdsEcpm(revenue, null, currencyCode, adConfig.getId(), networkName);
    }

    private void scheduleRetry() {
        Log.d(TAG, "RewardedAd scheduleRetry in " + RETRY_DELAY_MS + "ms");
        // The delayed call goes to loadInternal, so its guards are checked again when it fires; a
        // retry finding an ad already held does nothing.
        retryHandler.postDelayed(this::loadInternal, RETRY_DELAY_MS);
    }

    private void setupCallback(RewardedAd ad) {
        // The callbacks capture this ad instance, so they act on it even after the field has moved
        // on.
        ad.setAdEventCallback(new RewardedAdEventCallback() {
            @Override
            public void onAdClicked() {
                listener.onVideoAdsClicked();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // The shown ad left the field in show() and is destroyed itself. The field is dropped
                // too before the listener is called, so isReady() is false inside these callbacks.
                ad.destroy();
                destroyAdOnly();
                Log.d(TAG, "RewardedAd onAdDismissedFullScreenContent earnedReward=" + earnedReward);
                // The reward callback has to run before dismissal for the show to count as closed;
                // otherwise it is reported as skipped.
                if (!earnedReward) {
                    listener.onVideoAdsSkipped();
                } else {
                    listener.onVideoAdsClosed();
                }
                // Starts loading the next ad only after the listener has been told how this one
                // ended.
                load();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(FullScreenContentError fullScreenContentError) {
                // A show failure frees the ad, reports it and starts a new load, as on dismissal.
                ad.destroy();
                destroyAdOnly();
                listener.onVideoAdsShowedFailed();
                load();
            }

            @Override
            public void onAdPaid(AdValue adValue) {
                // Each paid event is turned into a revenue report for the listener.
                notifyEcpm(adValue, ad);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                listener.onVideoShowStart();
            }
        });
    }

    public void destroy()
    {
        // Set first so load callbacks that arrive from here on see it and drop their result.
        destroyed = true;
        loading = false;
        // Removes any queued retry so no load starts after destroy.
        retryHandler.removeCallbacksAndMessages(null);
        destroyAdOnly();
    }

    public boolean isReady()
    {
        // True only while a loaded, unshown ad is held.
        return rewardedAd != null;
    }

    public void load()
    {
        // Cancels a queued retry so it cannot fire on top of this load.
        retryHandler.removeCallbacksAndMessages(null);
        loadInternal();
    }

    public void show()
    {
        Activity activity = listener.getActivity();
        RewardedAd ad = rewardedAd;
        if (activity != null && ad != null) {
            // Reset for each show so a reward from an earlier ad cannot carry over.
            earnedReward = false;
            // Clear the field before showing so callbacks see no pending ad
            rewardedAd = null;
            ad.show(activity, (rewardItem) -> {
                earnedReward = true;
                Log.d(TAG, "RewardedAd earnedReward");
            });
            // Reported as soon as show is requested; onVideoShowStart comes separately, from the
            // ad's own callback.
            listener.onVideoAdsShowed();
        } else {
            // No activity or no held ad: the show is reported as failed and a new load is tried.
            listener.onVideoAdsShowedFailed();
            load();
        }
    }
}
