/*
 * A state machine: load moves EMPTY to LOADING and arms a load timeout; a fill, a failure or that
 * timeout moves the slot to SUCCESS or FAILED; show moves SUCCESS to PLAYED; clear returns any
 * state to EMPTY. SUCCESS arms a cache-expiry timer that turns the slot FAILED. Both timers run on
 * a main-looper Handler, and each transition is reported to the LayerEngine.
 */
package com.doodlemobile.helper.layer;

import android.os.Handler;
import android.os.Looper;

import com.doodlemobile.helper.AdsType;
import com.doodlemobile.helper.mab.AdUnitSpec;
import com.doodlemobile.helper.mab.AggregatorConfig;

import java.util.List;

/**
 * One of the Ad0/Ad1/Ad2 roles of a {@link LayerEngine}: loads one ad unit under the load
 * timeout, keeps the filled ad until it is shown or its cache expires, and hands the ad's reports
 * on to the engine.
 */
public class LayerSlot {

    /**
     * FAILED and PLAYED stay until clear; no transition leaves them otherwise.
     */
    enum State { EMPTY, LOADING, SUCCESS, PLAYED, FAILED }

    final int index;
    private final LayerEngine engine;
    private final boolean isRewarded;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as fields so removeCallbacks can cancel exactly these posts.
     */
    private final Runnable loadTimeoutRunnable = this::onLoadTimeout;
    private final Runnable cacheExpireRunnable = this::onCacheExpired;

    /**
     * The fields below are set by load and onAdLoaded and are not reset by clear.
     */
    State state = State.EMPTY;
    /**
     * filledFloor is resolved when the ad fills, while loadedUnitFloor is the unit's configured
     * floor.
     */
    double filledFloor;
    double loadedUnitFloor;
    String aggregatorId;
    String adPlatform;
    String loadedAdUnitId;
    AdsType filledAdsType;

    private AggregatorConfig recipe;
    private List<Double> floorLadder;
    private LayerAd ad;

    LayerSlot(int index, LayerEngine engine, boolean isRewarded) {
        this.index = index;
        this.engine = engine;
        this.isRewarded = isRewarded;
    }

    boolean isEmpty() {
        return state == State.EMPTY;
    }

    boolean isLoading() {
        return state == State.LOADING;
    }

    boolean isSuccess() {
        return state == State.SUCCESS;
    }

    boolean isPlayed() {
        return state == State.PLAYED;
    }

    boolean isFailed() {
        return state == State.FAILED;
    }

    void load(AggregatorConfig recipe, AdUnitSpec unit, List<Double> floorLadder, LayerAdFactory factory) {
        this.recipe = recipe;
        this.floorLadder = floorLadder;
        aggregatorId = recipe.getAggregatorId();
        adPlatform = recipe.getAdPlatform();
        loadedAdUnitId = unit.getAdUnitId();
        loadedUnitFloor = unit.getFloorEcpm();
        state = State.LOADING;

        // Falls back to 60 seconds when unconfigured; for example 7.5 gives a 7500 ms timeout.
        double timeoutSeconds = recipe.getLoadTimeoutSecond() != null ? recipe.getLoadTimeoutSecond() : 60;
        // The timer is armed before the ad is created, so a load that never reports still ends
        // FAILED.
        handler.postDelayed(loadTimeoutRunnable, (long) (timeoutSeconds * 1000));
        // The factory receives the recipe's mab id as the layer id.
        ad = factory.create(recipe.getMabId(), loadedAdUnitId, this);
        ad.load();
    }

    /** A shown slot counts as played, whether or not the ad manages to show. */
    boolean show() {
        // Only a SUCCESS slot shows; others return false with no change.
        if (state != State.SUCCESS) return false;
        // PLAYED is set before ad.show(), so reports the ad sends during show already pass the
        // PLAYED checks below.
        state = State.PLAYED;
        handler.removeCallbacks(cacheExpireRunnable);
        return ad.show();
    }

    void clear() {
        // Both timers are cancelled so neither fires into a reused slot.
        handler.removeCallbacks(loadTimeoutRunnable);
        handler.removeCallbacks(cacheExpireRunnable);
        state = State.EMPTY;
        destroyAd();
    }

    private void destroyAd() {
        if (ad != null) {
            ad.destroy();
            ad = null;
        }
    }

    private void onLoadTimeout() {
        // A fill or failure has already moved the slot on when this fires late.
        if (state != State.LOADING) return;
        // The ad is destroyed before the engine hears ERROR_TIMEOUT.
        destroyAd();
        state = State.FAILED;
        engine.onSlotLoadFailed(this, LayerEngine.ERROR_TIMEOUT);
    }

    private void onCacheExpired() {
        if (state != State.SUCCESS) return;
        // An expired cached ad is marked FAILED but not destroyed here.
        state = State.FAILED;
        engine.onSlotCacheExpired(this);
    }

    // ── Reports from the ad; those after a timeout, an expiry or a clear are ignored ──

    public void onAdLoaded(AdsType adsType) {
        // Only a loading slot accepts the result; one arriving after a timeout or clear is
        // dropped.
        if (state != State.LOADING) return;
        handler.removeCallbacks(loadTimeoutRunnable);
        filledAdsType = adsType;
        // The floor comes from LayerPriceRegistry using the format, the unit id and the ladder
        // given to load.
        filledFloor = LayerPriceRegistry.resolveFloor(isRewarded, loadedAdUnitId, floorLadder);
        state = State.SUCCESS;
        // cacheExpireSecond is read as seconds; for example 3600 gives 3600000 ms.
        handler.postDelayed(cacheExpireRunnable, (long) (recipe.getCacheExpireSecond() * 1000));
        engine.onSlotLoaded(this, adsType);
    }

    public void onAdLoadFailed(int errorCode) {
        if (state != State.LOADING) return;
        handler.removeCallbacks(loadTimeoutRunnable);
        state = State.FAILED;
        engine.onSlotLoadFailed(this, errorCode);
    }

    public void onAdShowed(AdsType adsType) {
        // Show-time reports pass only while PLAYED, so a cleared slot drops them.
        if (state == State.PLAYED) engine.onSlotShowed(this, adsType);
    }

    public void onAdDisplayed(AdsType adsType) {
        if (state == State.PLAYED) engine.onSlotDisplayed(this, adsType);
    }

    public void onAdFailedToDisplay(AdsType adsType, int errorCode) {
        if (state == State.PLAYED) engine.onSlotFailedToDisplay(this, adsType, errorCode);
    }

    public void onAdHidden(AdsType adsType, boolean skipped) {
        if (state == State.PLAYED) engine.onSlotHidden(this, adsType, skipped);
    }

    public void onAdRevenuePaid(AdsType adsType, double revenueInUSD, String precision,
                                String adId, String network) {
        if (state == State.PLAYED) {
            engine.onSlotRevenuePaid(this, adsType, revenueInUSD, precision, adId, network);
        }
    }
}
