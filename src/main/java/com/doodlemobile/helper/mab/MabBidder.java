/*
 * Wraps one ad load for one aggregator ad unit, owning a MabAdBase plus two main-thread timers.
 * load starts the ad and a load timeout; the ad's callbacks update the bidder's flags and forward
 * events to the engine, which is how the auctioneer learns outcomes. A successful load starts a
 * cache-expiry timer that marks the bidder stale, and show cancels that timer. The isLoading flag
 * lets only the first of success, failure or timeout take effect, so later ones return early.
 */
package com.doodlemobile.helper.mab;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.doodlemobile.helper.AdsType;

public class MabBidder {

    private static final String TAG = "MAB";

    /**
     * Shared across all bidders; each constructor increments it, and MabAuctioneer compares these
     * ids to tell the in-flight bidder apart from stale ones.
     */
    private static int idCounter = 0;

    private final AdUnitSpec adUnitSpec;
    private MabAdBase ad;
    private final AggregatorConfig config;
    private MabEngine engine;
    /**
     * Bound to the main looper, so both timer runnables run on the main thread.
     */
    private final Handler handler;

    private final int id;
    private double ecpm = 0;
    private boolean isLoading = false;
    private boolean isLoaded = false;
    /**
     * Set only by the cache-expiry timer and never cleared, so an expired bidder cannot become
     * filled again.
     */
    private boolean isExpired = false;

    private boolean isSelfRaise = false;

    private Runnable loadTimeoutRunnable;
    private Runnable cacheExpireRunnable;

    public MabBidder(AggregatorConfig config, AdUnitSpec adUnitSpec) {
        id = ++idCounter;
        this.config = config;
        this.adUnitSpec = adUnitSpec;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * ecpm 最终值 = max(ecpm, adUnitSpec.getFloorEcpm())。
     * MAX 平台特殊处理：直接返回 ecpm。
     */
    private double adjustEcpm(double ecpm) {
        // Example: raw 0.8 on a unit with floor 1.5 gives 1.5 on other platforms, but stays 0.8
        // for MAX.
        if ("MAX".equals(config.getAdPlatform())) {
            return ecpm;
        }
        return Math.max(ecpm, adUnitSpec.getFloorEcpm());
    }

    private void destroyAd() {
        // Exceptions from the ad are printed and swallowed so timeout handling and destroy still
        // finish.
        try {
            ad.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        handler.removeCallbacks(loadTimeoutRunnable);
        handler.removeCallbacks(cacheExpireRunnable);
        isLoading = false;
        isLoaded = false;
        ecpm = 0;

        destroyAd();
    }

    public AdUnitSpec getAdUnitSpec() {
        return adUnitSpec;
    }

    public AdsType getAdsType() {
        return this.ad.getAdsType();
    }

    public String getAggregatorId() {
        return config.getAggregatorId();
    }

    public AggregatorConfig getConfig() {
        return config;
    }

    public double getEcpm() {
        return ecpm;
    }

    public int getId() {
        return id;
    }

    public boolean isFilled() {
        // Also asks the ad itself, so setAd must have been called before this is used.
        return isLoaded && !isExpired && ad.isLoaded();
    }

    public boolean isSelfRaise() {
        return isSelfRaise;
    }

    public boolean load() {
        // One-shot: a bidder that is loading or already loaded refuses to load again and returns
        // false.
        if (isLoading || isLoaded) {
            Log.d(TAG, "mab_id=" + config.getMabId() + " [load] ignored, isLoading=" + isLoading + " isLoaded=" + isLoaded);
            return false;
        }

        isLoading = true;
        ecpm = 0;

        // Defaults to 60 seconds; a configured 2.5 becomes a 2500 ms delay below.
        double timeoutSeconds = config.getLoadTimeoutSecond() != null ? config.getLoadTimeoutSecond() : 60;
        Log.d(TAG, "mab_id=" + config.getMabId() + " [load] id=" + id
                + " aggr=" + config.getAggregatorId()
                + " platform=" + config.getAdPlatform()
                + " adUnitId=" + adUnitSpec.getAdUnitId()
                + " timeout=" + timeoutSeconds + "s");
        loadTimeoutRunnable = () -> {
            // Exits if success or failure already cleared isLoading, so a timer that fires late
            // does nothing.
            if (!isLoading) {
                return;
            }
            Log.d(TAG, "mab_id=" + config.getMabId() + " [loadTimeout] id=" + id
                    + " platform=" + config.getAdPlatform() + " timed out");
            isLoading = false;
            // The ad is destroyed before the engine is told, so a result the ad reports afterwards
            // is also dropped by the isLoading guard.
            destroyAd();
            if (engine != null) {
                engine.bidderLoadFailed(this, getAdsType(), MabEngine.ERROR_TIMEOUT);
            }
        };
        handler.postDelayed(loadTimeoutRunnable, (long) (timeoutSeconds * 1000));

        ad.load();
        return true;
    }

    public void onAdDisplayed(AdsType adsType) {
        if (engine != null) {
            engine.onAdDisplayed(adsType, this);
        }
    }

    public void onAdFailedToDisplay(AdsType adsType, int errCode) {
        if (engine != null) {
            engine.onAdFailedToDisplay(adsType, errCode, this);
        }
    }

    public void onAdHidden(AdsType adsType, boolean close) {
        if (engine != null) {
            engine.onAdHidden(adsType, close, this);
        }
    }

    public void onAdLoadFailed(int errCode) {
        // Drops failures arriving after a timeout or a success.
        if (!isLoading) {
            return;
        }
        isLoading = false;
        Log.d(TAG, "mab_id=" + config.getMabId() + " [onAdLoadFailed] id=" + id
                + " aggr=" + config.getAggregatorId()
                + " platform=" + config.getAdPlatform()
                + " adUnitId=" + adUnitSpec.getAdUnitId()
                + " errCode=" + errCode);
        handler.removeCallbacks(loadTimeoutRunnable);

        if (engine != null) {
            engine.bidderLoadFailed(this, getAdsType(), errCode);
        }
    }

    public void onAdLoaded(AdsType adsType, double rawEcpm) {
        if (!isLoading) {
            return;
        }
        isLoading = false;
        isLoaded = true;
        // The timeout is cancelled before the result is reported so it cannot report a second
        // outcome.
        handler.removeCallbacks(loadTimeoutRunnable);
        this.ecpm = adjustEcpm(rawEcpm);
        Log.d(TAG, "mab_id=" + config.getMabId() + " [onAdLoaded] id=" + id
                + " aggr=" + config.getAggregatorId()
                + " platform=" + config.getAdPlatform()
                + " adUnitId=" + adUnitSpec.getAdUnitId()
                + " ecpm=" + String.format("%.4f", ecpm)
                + " (raw=" + String.format("%.4f", rawEcpm) + ")"
                + " cacheExpire=" + config.getCacheExpireSecond() + "s");

        // The expiry clock starts at load completion; cacheExpireSecond 3600 means 3,600,000 ms.
        cacheExpireRunnable = () -> {
            isExpired = true;
            isLoaded = false;
            if (engine != null) {
                engine.bidderCacheExpired(this);
            }
        };
        handler.postDelayed(cacheExpireRunnable, (long) (config.getCacheExpireSecond() * 1000));

        if (engine != null) {
            engine.bidderLoaded(this, adsType);
        }
    }

    public void onAdRevenuePaid(AdsType adsType, double value, String currencyCode, String networkName, String networkPlacementId) {
        if (engine != null) {
            engine.onAdRevenuePaid(adsType, value, currencyCode, networkName, networkPlacementId, this);
        }
    }

    public void onAdShowed(AdsType adsType) {
        if (engine != null) {
            engine.onAdShowed(adsType, this);
        }
    }

    public void onUserRewarded(AdsType adsType, int amount, String label) {
        if (engine != null) {
            engine.onUserRewarded(adsType, amount, label, this);
        }
    }

    public void setAd(MabAdBase ad) {
        this.ad = ad;
    }

    public void setEngine(MabEngine engine) {
        this.engine = engine;
    }

    public void setSelfRaise(boolean selfRaise) {
        this.isSelfRaise = selfRaise;
    }

    public boolean show() {
        if (!isFilled()) {
            return false;
        }
        // Cancels expiry first so an ad being shown is not marked expired and removed from winners
        // during display.
        handler.removeCallbacks(cacheExpireRunnable);
        return ad.show();
    }
}
