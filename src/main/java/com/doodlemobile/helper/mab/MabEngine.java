/*
 * Drives one ad format through a MabAuctioneer. load refills the candidate queue and requests a
 * bidder, and each load result is recorded before the next request, so bidders load one after
 * another. show takes the auctioneer's winner, holds it as showingBidder and arms a show timeout;
 * a display cancels the timeout, and a hide, a display failure or the timeout ends the show,
 * destroys the bidder and loads again. Only one show runs at a time, and bidder events are
 * forwarded by format to the delegate and the BI listener.
 */
package com.doodlemobile.helper.mab;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.doodlemobile.helper.AdsType;
import com.doodlemobile.helper.DoodleAdsListener;
import com.doodlemobile.helper.DoodleBiListener;

/**
 * MAB ad engine: its MabAuctioneer loads bidders one after another, show() plays the filled
 * winner with the highest eCPM, and every finished or failed show starts the next load.
 */
public class MabEngine {

    private static final String TAG = "MAB";
    /**
     * Passed to onAdFailedToDisplay when the show timeout fires.
     */
    static final int ERROR_TIMEOUT = -11101;

    private final AdFormat adFormat;
    private final MabConfig config;
    private final MabAuctioneer auctioneer;
    private final DoodleAdsListener delegate;
    private final DoodleBiListener biListener;
    private final String mabId;
    private final Handler handler;

    /**
     * Set from a successful show() until its end; while set, show returns false and isAdReady is
     * false.
     */
    private MabBidder showingBidder;
    private Runnable showTimeoutRunnable;

    public MabEngine(AdFormat adFormat,
                     MabConfig config,
                     BidderFactory factory,
                     DoodleAdsListener delegate,
                     DoodleBiListener biListener) {
        this.adFormat = adFormat;
        this.config = config;
        this.mabId = config.getMabId();
        this.delegate = delegate;
        this.biListener = biListener;
        this.handler = new Handler(Looper.getMainLooper());
        this.auctioneer = new MabAuctioneer(config.getAggregatorConfigs(), factory);
        auctioneer.setEngine(this);
        Log.d(TAG, "mab_id=" + mabId + " created");
    }

    private void cancelShowTimeout() {
        if (showTimeoutRunnable != null) {
            handler.removeCallbacks(showTimeoutRunnable);
            showTimeoutRunnable = null;
        }
    }

    /** Ends the current show of this bidder; false for a bidder that is not the one showing. */
    private boolean endShow(MabBidder bidder) {
        // The identity check drops a second end report: after a hide, a later timeout or failure
        // for the same bidder does nothing.
        if (bidder == null || bidder != showingBidder) return false;
        cancelShowTimeout();
        showingBidder = null;
        return true;
    }

    private void requestNext() {
        MabAuctioneer.RequestResult result = auctioneer.requestNext();
        Log.d(TAG, "mab_id=" + mabId + " [requestNext] " + result);
    }

    private void startShowTimeout(MabBidder bidder) {
        showTimeoutRunnable = () -> {
            Log.d(TAG, "mab_id=" + mabId + " [showTimeout] fired");
            onAdFailedToDisplay(bidder.getAdsType(), ERROR_TIMEOUT, bidder);
        };
        // For example showTimeoutSecond 10 gives 10000 ms; the long literal keeps the product in
        // long.
        handler.postDelayed(showTimeoutRunnable, config.getShowTimeoutSecond() * 1000L);
    }

    // ── Public API ──

    public void destroy() {
        Log.d(TAG, "mab_id=" + mabId + " [destroy]");
        // Copied to a local because endShow nulls the field before destroy runs.
        MabBidder shown = showingBidder;
        if (endShow(shown)) shown.destroy();
        auctioneer.destroy();
    }

    public boolean isAdReady() {
        // peekMaxRevenue leaves the winner queued, unlike the poll in show.
        return showingBidder == null && auctioneer.peekMaxRevenue() != null;
    }

    public void load() {
        Log.d(TAG, "mab_id=" + mabId + " [load]");
        // Refilling first gives a load after a show or failure candidates again.
        auctioneer.refillCandidatesQueue();
        requestNext();
    }

    public boolean show() {
        if (showingBidder != null) {
            Log.d(TAG, "mab_id=" + mabId + " [show] already showing");
            return false;
        }
        // The winner is removed, so a bidder that fails to start below is not left queued.
        MabBidder bidder = auctioneer.pollMaxRevenue();
        if (bidder == null) {
            Log.d(TAG, "mab_id=" + mabId + " [show] no winner");
            return false;
        }
        Log.d(TAG, "mab_id=" + mabId + " [show] id=" + bidder.getId()
                + " aggr=" + bidder.getAggregatorId() + " ecpm=" + bidder.getEcpm());
        // A bidder that cannot start is destroyed and a fresh load begins, with no show events
        // sent.
        if (!bidder.show()) {
            bidder.destroy();
            load();
            return false;
        }
        showingBidder = bidder;
        // The timer starts after showingBidder is set, so when it fires it passes endShow.
        startShowTimeout(bidder);
        return true;
    }

    // ── Bidder callbacks ──

    void bidderCacheExpired(MabBidder bidder) {
        Log.d(TAG, "mab_id=" + mabId + " [cacheExpired] id=" + bidder.getId());
        auctioneer.onBidderCacheExpired(bidder);
        // The expired bidder leaves the auctioneer and a full load refills the queue.
        load();
    }

    void bidderLoadFailed(MabBidder bidder, AdsType adsType, int errorCode) {
        auctioneer.onBidderLoadFailed(bidder);
        if (adFormat == AdFormat.Rewarded) {
            if (delegate != null) delegate.onVideoAdLoadError(adsType, errorCode);
        } else {
            if (delegate != null) delegate.onInterstitialAdLoadError(adsType, errorCode);
        }
        // Each load result advances the auctioneer by one request, which keeps loading going.
        requestNext();
    }

    void bidderLoaded(MabBidder bidder, AdsType adsType) {
        auctioneer.onBidderLoaded(bidder);
        if (adFormat == AdFormat.Rewarded) {
            if (delegate != null) delegate.onVideoAdsReady(adsType);
        } else {
            if (delegate != null) delegate.onInterstitialAdLoaded();
        }
        requestNext();
    }

    void onAdDisplayed(AdsType adsType, MabBidder bidder) {
        Log.d(TAG, "mab_id=" + mabId + " [displayed] id=" + bidder.getId() + " adsType=" + adsType);
        // Cancels only the timeout; showingBidder stays set until a hide or failure.
        cancelShowTimeout();
        if (adFormat == AdFormat.Rewarded) {
            if (delegate != null) delegate.onVideoShowStart(adsType);
        }
    }

    void onAdFailedToDisplay(AdsType adsType, int errorCode, MabBidder bidder) {
        // Ignored unless this bidder is the one showing, for example after the timeout has already
        // ended it.
        if (!endShow(bidder)) return;
        Log.d(TAG, "mab_id=" + mabId + " [failedToDisplay] id=" + bidder.getId()
                + " adsType=" + adsType + " code=" + errorCode);
        if (adFormat == AdFormat.Rewarded) {
            if (delegate != null) delegate.onVideoAdsShowedFailed(adsType);
        }
        bidder.destroy();
        load();
    }

    void onAdHidden(AdsType adsType, boolean close, MabBidder bidder) {
        if (!endShow(bidder)) return;
        Log.d(TAG, "mab_id=" + mabId + " [hidden] id=" + bidder.getId()
                + " adsType=" + adsType + " close=" + close);
        if (adFormat == AdFormat.Rewarded) {
            if (close) {
                if (delegate != null) delegate.onVideoAdsClosed(adsType);
            } else {
                if (delegate != null) delegate.onVideoAdsSkipped(adsType);
            }
        } else {
            if (delegate != null) delegate.onInterstitialAdClosed();
        }
        // Only a hidden show is reported to the auctioneer as shown; a display failure is not.
        auctioneer.onShown(bidder);
        bidder.destroy();
        load();
    }

    void onAdRevenuePaid(AdsType adsType, double value, String currencyCode, String networkName,
                         String networkPlacementId, MabBidder bidder) {
        Log.d(TAG, "mab_id=" + mabId + " [revenuePaid] id=" + bidder.getId()
                + " adsType=" + adsType + " ecpm=" + (value * 1000) + " network=" + networkName);
        if (adFormat == AdFormat.Rewarded) {
            // value goes unscaled as ecpm, while the log above multiplies it by 1000: 0.002 logs
            // as 2.0.
            if (delegate != null) delegate.onVideoAdsEcpm(adsType, (float) value, "", "USD", networkPlacementId, networkName);
            if (biListener != null) biListener.onVideoAdsEcpm(adsType, (float) value, "", "USD", networkPlacementId, networkName);
        } else {
            if (delegate != null) delegate.onInterstitialAdEcpm(adsType, (float) value, "", "USD", networkPlacementId, networkName);
            if (biListener != null) biListener.onInterstitialAdEcpm(adsType, (float) value, "", "USD", networkPlacementId, networkName);
        }
    }

    void onAdShowed(AdsType adsType, MabBidder bidder) {
        Log.d(TAG, "mab_id=" + mabId + " [showed] id=" + bidder.getId() + " adsType=" + adsType);
        if (adFormat == AdFormat.Rewarded) {
            if (delegate != null) delegate.onVideoAdsShowed(adsType);
            if (biListener != null) biListener.onVideoAdsShowed(adsType);
        } else {
            if (delegate != null) delegate.onInterstitialAdShowed(adsType);
            if (biListener != null) biListener.onInterstitialAdShowed(adsType);
        }
    }

    void onUserRewarded(AdsType adsType, int amount, String label, MabBidder bidder) {
        // Forwarded for either format, and only to the delegate.
        if (delegate != null) delegate.onVideoAdsRewarded(adsType, amount, label);
    }
}
