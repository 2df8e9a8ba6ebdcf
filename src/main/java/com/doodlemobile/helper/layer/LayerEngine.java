/*
 * Drives one ad layer of three escalating slots for interstitial or rewarded ads. Slot 0 loads the
 * first unit of the first aggregator, and each successful load lets the next slot try a unit whose
 * floor lies above the previous fill. Slots report back through the package-private onSlot
 * callbacks; each callback ignores slots that have since been replaced, and most then call
 * reconcile, the state machine that picks the next load, a replacement or a full reset. show picks
 * the highest ready slot and arms a timeout, and results go to the delegate, the BI listener and
 * an optional LayerEventListener.
 */
package com.doodlemobile.helper.layer;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.doodlemobile.helper.AdsType;
import com.doodlemobile.helper.DoodleAdsListener;
import com.doodlemobile.helper.DoodleBiListener;
import com.doodlemobile.helper.mab.AdFormat;
import com.doodlemobile.helper.mab.AdUnitSpec;
import com.doodlemobile.helper.mab.AggregatorConfig;

import java.util.List;

/**
 * 单层广告引擎 — 管理 Ad0/Ad1/Ad2 三个聚合器槽位，
 * 负责加载、展示逻辑和自动补充。
 */
public class LayerEngine {

    /**
     * Log tag shared by every message from this engine.
     */
    private static final String TAG = "DDLAYER";
    /**
     * Passed to onSlotFailedToDisplay when a shown ad neither displays nor fails before the show
     * timeout.
     */
    public static final int ERROR_TIMEOUT = -11101;
    public static final int ERROR_NO_AD = -11102;

    // ── Event callback ──

    /**
     * Engine-level event listener for analytics/BI consumers.
     * Receives {@code slotFilledFloor} (the floor ecpm of the adUnit whose
     * recipe filled the slot) as part of each event.
     * <p>
     * Fired only from <em>current-slot</em> callbacks ({@link #onSlotLoaded},
     * {@link #onSlotLoadFailed}, {@link #onSlotDisplayed},
     * {@link #onSlotFailedToDisplay}, {@link #onSlotHidden}, {@link #onSlotRevenuePaid}).
     * Stale (evicted) slot callbacks are filtered by {@link #isCurrent(LayerSlot)}.
     */
    public interface LayerEventListener {
        void onAdLoadSuccess(String layerId, String aggregatorId, String adPlatform, String adUnitId, double slotFilledFloor, double adUnitFloorEcpm);
        void onAdLoadFailed(String layerId, String aggregatorId, String adPlatform, String adUnitId, double adUnitFloorEcpm, int errorCode);
        void onAdShowSuccess(String layerId, String aggregatorId, String adPlatform, String adUnitId, double slotFilledFloor, double adUnitFloorEcpm, boolean isEarlyShow);
        void onAdShowFailed(String layerId, String aggregatorId, String adPlatform, String adUnitId, int errorCode, boolean isEarlyShow);
        void onAdPaid(String layerId, String aggregatorId, String adPlatform, String adUnitId, double ecpm, double slotFilledFloor, boolean isEarlyShow);
        void onAdClose(String layerId, String aggregatorId, String adPlatform, String adUnitId, boolean skipped, double slotFilledFloor, double adUnitFloorEcpm, boolean isEarlyShow);
    }

    // ── Fields ──

    private final AdFormat adFormat;
    private final LayerConfig config;
    private final LayerAdFactory factory;
    private final DoodleAdsListener delegate;
    private final DoodleBiListener biListener;
    private final String layerId;
    /**
     * Replaced as a whole by newSlot rather than mutated; isCurrent compares callback senders
     * against these entries.
     */
    private final LayerSlot[] slots = new LayerSlot[3]; // [Ad0, Ad1, Ad2]

    /**
     * Bound to the main looper, so delayed reloads, reconcile posts and the show timeout all run
     * on the main thread.
     */
    private final Handler handler;
    /**
     * True from a successful show until hide, display failure, timeout, reloadAll or destroy;
     * while set, reconcile, show and isAdReady all hold back.
     */
    private boolean isShowing = false;
    /**
     * Set in show when a higher slot was still loading, and reported with every show, close and
     * paid event until the next show.
     */
    private boolean isEarlyShow = false;

    private LayerSlot showingSlot;
    private LayerEventListener eventListener;

    // ── Show timeout ──

    private Runnable showTimeoutRunnable;

    // ── Constructor ──

    public LayerEngine(AdFormat adFormat,
                       LayerConfig config,
                       LayerAdFactory factory,
                       DoodleAdsListener delegate,
                       DoodleBiListener biListener) {
        // Slots map one-to-one onto the first three aggregator configs, so a shorter list is
        // rejected before any slot exists.
        if (config.getAggregatorConfigs().size() < 3) {
            throw new IllegalArgumentException(
                    "LayerConfig requires at least 3 aggregators (Ad0/Ad1/Ad2)");
        }
        this.adFormat = adFormat;
        this.config = config;
        // A null layer id becomes an empty string, so logs and listener events never receive null.
        this.layerId = config.getLayerId() != null ? config.getLayerId() : "";
        this.factory = factory;
        this.delegate = delegate;
        this.biListener = biListener;
        this.handler = new Handler(Looper.getMainLooper());

        for (int i = 0; i < 3; i++) {
            // The boolean tells each slot whether this engine serves rewarded ads.
            slots[i] = new LayerSlot(i, this, adFormat == AdFormat.Rewarded);
        }
        Log.d(TAG, "layerId=" + layerId + " created");
    }

    // ── Query helpers ──

    /** Any slot that is not empty. */
    private boolean anyActive() {
        for (LayerSlot s : slots) if (!s.isEmpty()) return true;
        return false;
    }

    /** Any slot is currently in LOADING state. */
    private boolean anyLoading() {
        for (LayerSlot s : slots) if (s.isLoading()) return true;
        return false;
    }

    private boolean anyLoadingAbove(int index) {
        // Only indices strictly greater than index are checked, e.g. index 0 checks slots 1 and 2,
        // and index 2 checks none.
        for (int i = index + 1; i < slots.length; i++) if (slots[i].isLoading()) return true;
        return false;
    }

    // ── Show timeout ──

    private void cancelShowTimeout() {
        if (showTimeoutRunnable != null) {
            handler.removeCallbacks(showTimeoutRunnable);
            showTimeoutRunnable = null;
        }
    }

    // ── Mock support ──

    /**
     * Returns the factory for a given aggregator. If the aggregator platform is
     * "MOCK", returns a factory creating mock ads via {@link MockLayerAdFactory},
     * configured from the layer's {@link LayerConfig.MockConfig}; otherwise
     * returns the real factory as-is.
     */
    private LayerAdFactory effectiveFactory(AggregatorConfig recipe, AdUnitSpec unit) {
        // Mock delays are converted from seconds to milliseconds, e.g. loadDelaySec 2 gives 2000
        // ms. The returned factory captures the unit floor, fail flag and activity as they are at
        // this moment.
        if ("MOCK".equals(recipe.getAdPlatform())) {
            double floor = unit.getFloorEcpm();
            Activity act = (delegate != null) ? delegate.getActivity() : null;

            LayerConfig.MockConfig mc = config.getMockConfig();
            long loadDelayMs = (mc != null) ? mc.loadDelaySec * 1000 : 500;
            long showDelayMs = (mc != null) ? mc.showDelaySec * 1000 : 0;
            boolean shouldFail = (mc != null) && mc.shouldFail(unit.getAdUnitId());

            return (layerId, adUnitId, slot) ->
                    MockLayerAdFactory.createForEngine(
                            adUnitId, slot, floor, loadDelayMs, showDelayMs, shouldFail, act);
        }
        // Non-mock aggregators share the single injected factory.
        return factory;
    }

    private void fullReset() {
        Log.d(TAG, "layerId=" + layerId + " [fullReset]");
        // newSlot clears each old slot, so their late callbacks fail isCurrent and are dropped.
        for (int i = 0; i < 3; i++) {
            slots[i] = newSlot(i);
        }
        // Discards the prices recorded for this ad format before loading starts over.
        LayerPriceRegistry.clear(adFormat == AdFormat.Rewarded);
        // Restarts from slot 0 after a one-second pause instead of immediately.
        handler.postDelayed(() -> loadSlot(0), 1000);
    }

    private boolean isCurrent(LayerSlot slot) {
        // Identity comparison: a slot that has been replaced at its index no longer counts, even
        // if its state still looks valid.
        return slot == slots[slot.index];
    }

    private void loadSlot(int index) {
        // The reference floor for slot k is the floor slot k-1 filled at; slot 0 gets 0, which its
        // branch below ignores.
        loadSlot(index, index > 0 ? slots[index - 1].filledFloor : 0);
    }

    private void loadSlot(int index, double minFloorEcpm) {
        AggregatorConfig recipe = config.getAggregatorConfigs().get(index);

        if (index == 0) {
            // Slot 0 always takes the first unit in the list, which is the lowest floor when the
            // config came from LayerConfig.fromJson.
            AdUnitSpec unit = recipe.getAdUnitIds().get(0);
            Log.d(TAG, "layerId=" + layerId + " [loadSlot0] adUnitId=" + unit.getAdUnitId());

            slots[0] = newSlot(0);
            slots[0].load(recipe, unit, config.getFloorLadder(), effectiveFactory(recipe, unit));
            return;
        }

        // Example: with unit floors 0.3, 0.6 and 1.0 and a previous fill at 0.6, the unit at 1.0
        // is chosen; at 1.2 nothing is higher and the last unit, 1.0, is used.
        AdUnitSpec unit = selectNextAbove(recipe.getAdUnitIds(), minFloorEcpm);

        // Ad2 must not reuse Ad1's adUnit; a collision is treated as a failed load.
        if (index == 2 && !slots[1].isEmpty() && unit.getAdUnitId().equals(slots[1].loadedAdUnitId)) {
            Log.d(TAG, "layerId=" + layerId + " [loadSlot2] adUnitId=" + unit.getAdUnitId()
                    + " same as s1, mark FAILED");
            slots[2] = newSlot(2);
            slots[2].state = LayerSlot.State.FAILED;
            // Reconcile asynchronously so the failed s2 is handled like any other failure.
            handler.post(this::reconcile);
            return;
        }

        Log.d(TAG, "layerId=" + layerId + " [loadSlot" + index + "] floor=" + unit.getFloorEcpm()
                + " refFloor=" + minFloorEcpm);
        // The previous occupant is cleared inside newSlot before the new one starts loading.
        slots[index] = newSlot(index);
        slots[index].load(recipe, unit, config.getFloorLadder(), effectiveFactory(recipe, unit));
    }

    private LayerSlot newSlot(int index) {
        LayerSlot old = slots[index];
        if (old != null) {
            // Releases the previous slot before it is dropped from the array.
            old.clear();
        }
        return new LayerSlot(index, this, adFormat == AdFormat.Rewarded);
    }

    // ── Reconcile ──

    private void reconcile() {
        // Waits until no slot is loading and nothing is on screen, since each load result or hide
        // calls reconcile again.
        if (anyLoading()) return;
        if (isShowing) return;

        LayerSlot s0 = slots[0];
        LayerSlot s1 = slots[1];
        LayerSlot s2 = slots[2];

        Log.d(TAG, "layerId=" + layerId + " [reconcile] s0=" + s0.state + " s1=" + s1.state + " s2=" + s2.state);

        // s2 has data → it's final
        if (!s2.isEmpty()) {
            // A ready top slot ends the escalation; nothing more loads until it is shown.
            if (s2.isSuccess()) return;
            if (s2.isPlayed()) {
                // Using s2's own filled floor as reference makes the replacement pick a unit
                // strictly above it, or the highest unit when none is.
                loadSlot(2, s2.filledFloor); // replace played
                return;
            }
            // s2 is not usable — fall through to s1 logic
            if (!s1.isEmpty()) {
                // s1 still holds a ready ad, so the failed s2 is left as is and loading pauses.
                if (s1.isSuccess()) return; // paused
                if (s1.isPlayed()) {
                    // s2 is emptied first so that, after s1 reloads from s0's floor, the chain can
                    // escalate to slot 2 again.
                    slots[2] = newSlot(2);
                    loadSlot(1);
                    return;
                }
                if (s1.isFailed()) {
                    reconcileSlot0();
                    return;
                }
            }
            // Any other combination falls back to slot 0: keep it if still ready, otherwise start
            // over.
            reconcileSlot0();
            return;
        }

        // s2 empty — check s1
        if (!s1.isEmpty()) {
            if (s1.isSuccess()) {
                loadSlot(2);
                return;
            }
            if (s1.isPlayed()) {
                loadSlot(1); // replace played
                return;
            }
            if (s1.isFailed()) {
                reconcileSlot0();
                return;
            }
            // Any other s1 state waits for a later callback.
            return;
        }

        // Only s0 left
        if (!s0.isEmpty()) {
            if (s0.isSuccess()) {
                loadSlot(1);
                return;
            }
            if (s0.isPlayed() || s0.isFailed()) {
                // Nothing above s0 to fall back on, so a played or failed s0 restarts the whole
                // layer.
                fullReset();
                return;
            }
            return;
        }

        // All empty → start from s0
        loadSlot(0);
    }

    private void reconcileSlot0() {
        LayerSlot s0 = slots[0];
        // s0 still holds a ready ad, so loading pauses and the layer keeps it instead of
        // resetting.
        if (s0.isSuccess()) return; // paused
        fullReset();
    }

    // ── Utility ──

    /**
     * Select the first adUnit with floor > minExclusive, or the last one if none qualifies.
     */
    private static AdUnitSpec selectNextAbove(List<AdUnitSpec> adUnits, double minExclusive) {
        for (AdUnitSpec u : adUnits) {
            if (u.getFloorEcpm() > minExclusive) return u;
        }
        // The list must not be empty, or get(-1) throws IndexOutOfBoundsException.
        return adUnits.get(adUnits.size() - 1);
    }

    // ── Public API ──

    public void destroy() {
        Log.d(TAG, "layerId=" + layerId + " [destroy]");
        cancelShowTimeout();
        // A reload or reconcile that is still queued must not start loading again.
        handler.removeCallbacksAndMessages(null);
        for (LayerSlot slot : slots) {
            slot.clear();
        }
        LayerPriceRegistry.clear(adFormat == AdFormat.Rewarded);
        isShowing = false;
        showingSlot = null;
    }

    public boolean isAdReady() {
        // A layer with an ad on screen reports not ready even if other slots hold loaded ads.
        if (isShowing) return false;
        for (LayerSlot slot : slots) {
            if (slot.isSuccess()) {
                return true;
            }
        }
        return false;
    }

    // ── Auto lifecycle ──

    public void load() {
        // Any slot that is not empty means the chain is already running, so a second load cannot
        // restart it.
        if (anyActive()) {
            Log.d(TAG, "layerId=" + layerId + " [load] already active, ignored");
            return;
        }
        Log.d(TAG, "layerId=" + layerId + " [load] start");
        // Unlike fullReset, this first load starts at once with no delay.
        loadSlot(0);
    }

    // ── Slot callbacks ──

    void onSlotCacheExpired(LayerSlot slot) {
        if (!isCurrent(slot)) return;
        Log.d(TAG, "layerId=" + layerId + " [cacheExpired] slot[" + slot.index + "]");
        // The expired slot stays in place; reconcile decides from its new state whether to replace
        // it.
        reconcile();
    }

    void onSlotDisplayed(LayerSlot slot, AdsType adsType) {
        if (!isCurrent(slot)) return;
        Log.d(TAG, "layerId=" + layerId + " [slotDisplayed] slot[" + slot.index
                + "] adsType=" + adsType + " floor=" + slot.filledFloor);
        // The ad appeared, so the pending timeout must not fire a display failure afterwards.
        cancelShowTimeout();
        if (adFormat == AdFormat.Rewarded) {
            if (delegate != null) delegate.onVideoShowStart(adsType);
        }
        if (eventListener != null) eventListener.onAdShowSuccess(layerId, slot.aggregatorId, slot.adPlatform, slot.loadedAdUnitId, slot.filledFloor, slot.loadedUnitFloor, isEarlyShow);
    }

    void onSlotFailedToDisplay(LayerSlot slot, AdsType adsType, int errorCode) {
        if (!isCurrent(slot)) return;
        Log.d(TAG, "layerId=" + layerId + " [slotFailedToDisplay] slot[" + slot.index
                + "] adsType=" + adsType + " floor=" + slot.filledFloor + " code=" + errorCode);
        cancelShowTimeout();
        // Clearing these lets show and reconcile proceed again.
        isShowing = false;
        showingSlot = null;
        if (adFormat == AdFormat.Rewarded) {
            if (delegate != null) delegate.onVideoAdsShowedFailed(adsType);
        }
        if (eventListener != null) eventListener.onAdShowFailed(layerId, slot.aggregatorId, slot.adPlatform, slot.loadedAdUnitId, errorCode, isEarlyShow);
        // The slot that failed to display is emptied before reconcile, so it is treated as a
        // missing slot and reloaded or reset from the slots below.
        slots[slot.index] = newSlot(slot.index);
        reconcile();
    }

    void onSlotHidden(LayerSlot slot, AdsType adsType, boolean skipped) {
        if (!isCurrent(slot)) return;
        Log.d(TAG, "layerId=" + layerId + " [slotHidden] slot[" + slot.index
                + "] adsType=" + adsType + " floor=" + slot.filledFloor + " skipped=" + skipped);
        cancelShowTimeout();
        // The hidden slot itself stays in its index; reconcile reads its state to decide whether
        // to replace it.
        isShowing = false;
        showingSlot = null;

        if (adFormat == AdFormat.Rewarded) {
            if (skipped) {
                if (delegate != null) delegate.onVideoAdsSkipped(adsType);
            } else {
                if (delegate != null) delegate.onVideoAdsClosed(adsType);
            }
        } else {
            if (delegate != null) delegate.onInterstitialAdClosed();
        }
        if (eventListener != null) eventListener.onAdClose(layerId, slot.aggregatorId, slot.adPlatform, slot.loadedAdUnitId, skipped, slot.filledFloor, slot.loadedUnitFloor, isEarlyShow);

        // Reconcile runs last, after isShowing is cleared, because it does nothing while an ad is
        // showing.
        reconcile();
    }

    void onSlotLoadFailed(LayerSlot slot, int errorCode) {
        if (!isCurrent(slot)) return;
        Log.d(TAG, "layerId=" + layerId + " [slotLoadFailed] slot[" + slot.index
                + "] code=" + errorCode);

        if (adFormat == AdFormat.Rewarded) {
            // filledAdsType is whatever the failed slot holds; the error goes to the delegate
            // before the chain moves on.
            if (delegate != null) delegate.onVideoAdLoadError(slot.filledAdsType, errorCode);
        } else {
            if (delegate != null) delegate.onInterstitialAdLoadError(slot.filledAdsType, errorCode);
        }
        if (eventListener != null) eventListener.onAdLoadFailed(layerId, slot.aggregatorId, slot.adPlatform, slot.loadedAdUnitId, slot.loadedUnitFloor, errorCode);

        reconcile();
    }

    void onSlotLoaded(LayerSlot slot, AdsType adsType) {
        if (!isCurrent(slot)) return;
        Log.d(TAG, "layerId=" + layerId + " [slotLoaded] slot[" + slot.index
                + "] floor=" + slot.filledFloor);

        if (adFormat == AdFormat.Rewarded) {
            if (delegate != null) delegate.onVideoAdsReady(adsType);
        } else {
            if (delegate != null) delegate.onInterstitialAdLoaded();
        }
        if (eventListener != null) eventListener.onAdLoadSuccess(layerId, slot.aggregatorId, slot.adPlatform, slot.loadedAdUnitId, slot.filledFloor, slot.loadedUnitFloor);

        // A successful load lets reconcile start the next higher slot, e.g. s0 success triggers a
        // load of s1.
        reconcile();
    }

    void onSlotRevenuePaid(LayerSlot slot, AdsType adsType, double revenueInUSD,
                           String precision, String adId, String network) {
        // Revenue does not change slot state, so no reconcile follows.
        if (!isCurrent(slot)) return;
        Log.d(TAG, "layerId=" + layerId + " [slotRevenuePaid] slot[" + slot.index
                + "] adsType=" + adsType + " floor=" + slot.filledFloor
                + " ecpm=" + (revenueInUSD * 1000) + " adId=" + adId + " network=" + network);

        if (adFormat == AdFormat.Rewarded) {
            // Revenue is passed as a float in USD with an empty precision string.
            if (delegate != null) delegate.onVideoAdsEcpm(adsType, (float) revenueInUSD, "", "USD", adId, network);
            if (biListener != null) biListener.onVideoAdsEcpm(adsType, (float) revenueInUSD, "", "USD", adId, network);
        } else {
            if (delegate != null) delegate.onInterstitialAdEcpm(adsType, (float) revenueInUSD, "", "USD", adId, network);
            if (biListener != null) biListener.onInterstitialAdEcpm(adsType, (float) revenueInUSD, "", "USD", adId, network);
        }
        // Listener eCPM is revenue times 1000, e.g. 0.0025 USD gives 2.5.
        if (eventListener != null) eventListener.onAdPaid(layerId, slot.aggregatorId, slot.adPlatform, slot.loadedAdUnitId, revenueInUSD * 1000, slot.filledFloor, isEarlyShow);
    }

    void onSlotShowed(LayerSlot slot, AdsType adsType) {
        if (!isCurrent(slot)) return;
        Log.d(TAG, "layerId=" + layerId + " [slotShowed] slot[" + slot.index
                + "] adsType=" + adsType + " floor=" + slot.filledFloor);

        // Only forwards the show to the delegate and BI listener; the timeout is cancelled later
        // in onSlotDisplayed.
        if (adFormat == AdFormat.Rewarded) {
            if (delegate != null) delegate.onVideoAdsShowed(adsType);
            if (biListener != null) biListener.onVideoAdsShowed(adsType);
        } else {
            if (delegate != null) delegate.onInterstitialAdShowed(adsType);
            if (biListener != null) biListener.onInterstitialAdShowed(adsType);
        }
    }

    public void reloadAll() {
        Log.d(TAG, "layerId=" + layerId + " [reloadAll]");
        cancelShowTimeout();
        // Clearing these lets reconcile run after the reset below.
        isShowing = false;
        showingSlot = null;
        // The show timeout is cancelled first so it cannot target a slot that fullReset discards.
        fullReset();
    }

    public void setEventListener(LayerEventListener listener) {
        // A null listener disables event reporting, since every call site checks for null.
        this.eventListener = listener;
    }

    public boolean show() {
        if (isShowing) {
            Log.d(TAG, "layerId=" + layerId + " [show] already showing");
            return false;
        }
        // Try highest slot first; s0 is last resort
        for (int i = 2; i >= 0; i--) {
            // The slot's own show may still refuse, in which case the next lower ready slot is
            // tried.
            if (!slots[i].isSuccess()) continue;
            if (slots[i].show()) {
                isShowing = true;
                // For example, showing slot 0 while slot 1 is still loading marks the show as
                // early.
                isEarlyShow = anyLoadingAbove(i);
                showingSlot = slots[i];
                // The timeout is armed only after a slot accepts the show.
                startShowTimeout(showingSlot);
                Log.d(TAG, "layerId=" + layerId + " [show] slot[" + i + "] floor="
                        + slots[i].filledFloor + " isEarly=" + isEarlyShow);
                return true;
            }
        }
        Log.d(TAG, "layerId=" + layerId + " [show] no available slot");
        return false;
    }

    private void startShowTimeout(LayerSlot slot) {
        showTimeoutRunnable = () -> {
            // The check ignores a timeout whose show has already ended or moved to another slot.
            if (isShowing && showingSlot == slot) {
                Log.d(TAG, "layerId=" + layerId + " [showTimeout] fired");
                showTimeoutRunnable = null;
                // Goes through the normal display-failure path, which empties the slot and
                // reconciles.
                onSlotFailedToDisplay(slot, slot.filledAdsType, ERROR_TIMEOUT);
            }
        };
        // Seconds are converted with a long multiply, e.g. the default 120 gives 120000 ms.
        handler.postDelayed(showTimeoutRunnable, config.getShowTimeoutSecond() * 1000L);
    }
}
