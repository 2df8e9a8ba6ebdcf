/*
 * Runs MabEngine against a fake ad factory on the Robolectric main looper. Each requested unit is
 * logged in units, and a load answers later from fills. Unless silentShow is set, a show replays
 * showed, displayed, revenue, an optional reward and hidden. recorder captures listener calls in
 * calls and BI calls in bi. With these, tests check which units are tried and in what order events
 * arrive. They also check how raise rates pick units, and how load timeout, cache expiry and show
 * timeout behave.
 */
package com.doodlemobile.helper.mab;

import static com.doodlemobile.helper.DoodleAdsListenerDelegateTest.recorder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.doodlemobile.helper.AdsType;
import com.doodlemobile.helper.DoodleAdsListener;
import com.doodlemobile.helper.DoodleBiListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MabEngineTest {

    private final List<Object> calls = new ArrayList<>(), bi = new ArrayList<>();
    /** Ad units asked of the factory, in order. */
    private final List<String> units = new ArrayList<>();
    /** Raw eCPM an ad unit fills with; a negative one fails the load with that code; none: no answer. */
    private final Map<String, Double> fills = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * silentShow makes show post nothing, leaving the engine's show timeout to act; skip drops the
     * reward and passes false to onAdHidden.
     */
    private boolean silentShow, skip;
    /**
     * The bidder last shown, kept so a test can fire its callbacks by hand.
     */
    private MabBidder shown;

    /** Ad units are named by floor ("u1.0"), so aggregators with equal floors share one. */
    private static AggregatorConfig agg(String id, int priority, Double selfRaise, boolean defer, double... floors) {
        List<AdUnitSpec> list = new ArrayList<>();
        for (double f : floors) list.add(new AdUnitSpec("u" + f, f, null));
        // Every aggregator uses mab "m", platform "NET", raiseRate 1.2, a 600 s cache and a 10 s
        // load timeout.
        return new AggregatorConfig(id, "m", "NET", priority, 1.2, selfRaise, 600, 10.0, list, defer);
    }

    private MabEngine engine(AdFormat format, AggregatorConfig... aggs) {
        MabEngine e = new MabEngine(format, new MabConfig("m", Arrays.asList(aggs), 30), (platform, spec, bidder) -> {
            String unit = spec.getAdUnitId();
            units.add(unit);
            return new MabAdBase() {
                boolean loaded;

                @Override
                public void load() {
                    Double f = fills.get(unit);
                    // A unit absent from fills never answers, so only the load timeout ends its
                    // load; posting makes an answer arrive after load returns.
                    if (f != null) main.post(() -> {
                        // Only a non-negative fill counts as loaded; -3.0 fails with code -3.
                        loaded = f >= 0;
                        if (loaded) bidder.onAdLoaded(AdsType.Mock, f); else bidder.onAdLoadFailed(f.intValue());
                    });
                }

                @Override
                public boolean show() {
                    shown = bidder;
                    if (!silentShow) main.post(() -> {
                        bidder.onAdShowed(AdsType.Mock);
                        bidder.onAdDisplayed(AdsType.Mock);
                        bidder.onAdRevenuePaid(AdsType.Mock, bidder.getEcpm() / 1000, "USD", "net", unit);
                        if (!skip) bidder.onUserRewarded(AdsType.Mock, 1, "coin");
                        bidder.onAdHidden(AdsType.Mock, !skip);
                    });
                    return true;
                }

                @Override
                public boolean isLoaded() {
                    return loaded;
                }

                @Override
                public void destroy() {
                    loaded = false;
                }

                @Override
                public AdsType getAdsType() {
                    return AdsType.Mock;
                }
            };
        }, recorder(DoodleAdsListener.class, calls), recorder(DoodleBiListener.class, bi));
        e.load();
        // Idling with no time runs only the tasks already due, so each load with a fill entry has
        // answered when engine returns.
        ShadowLooper.idleMainLooper();
        return e;
    }

    private static void idle(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    @Test
    public void rewardedRunShowsBestWinnerThenLoadsWithSelfRaise() {
        fills.put("u0.5", -3.0);
        fills.put("u1.0", 1.5);
        fills.put("u3.0", 2.0);
        fills.put("u5.0", 6.0);
        // Aggregator c, priority 0, holds 0.5; a holds 1, 2 and 4; b, priority 2 with
        // selfRaiseRate 1.5, holds 3 and 5.
        MabEngine e = engine(AdFormat.Rewarded, agg("b", 2, 1.5, false, 3, 5), agg("a", 1, null, false, 1, 2, 4),
                agg("c", 0, null, false, 0.5));
        // Tried in priority order c, a, b: c fails with -3, a loads 1.0 and fills 1.5, and b is
        // then asked at 3.0; u2.0, u4.0 and u5.0 are not tried in this round.
        assertEquals(Arrays.asList("u0.5", "u1.0", "u3.0"), units);
        assertEquals(Arrays.asList("onVideoAdLoadError[Mock, -3]", "onVideoAdsReady[Mock]", "onVideoAdsReady[Mock]"), calls);
        assertTrue(e.isAdReady());

        calls.clear();
        assertTrue(e.show());
        assertFalse(e.isAdReady());
        ShadowLooper.idleMainLooper();
        String paid = "[Mock, 0.003, , USD, u3.0, net]";
        // b's ad on u3.0 is shown; after it closes, b reloads and c retries its failing unit,
        // giving the last ready and error events.
        assertEquals(Arrays.asList("onVideoAdsShowed[Mock]", "onVideoShowStart[Mock]", "onVideoAdsEcpm" + paid,
                "onVideoAdsRewarded[Mock, 1, coin]", "onVideoAdsClosed[Mock]", "onVideoAdsReady[Mock]",
                "onVideoAdLoadError[Mock, -3]"), calls);
        // The BI listener hears only the showed and revenue events.
        assertEquals(Arrays.asList("onVideoAdsShowed[Mock]", "onVideoAdsEcpm" + paid), bi);
        // b comes back at 3.0 x selfRaiseRate 1.5 = 4.5, not at a's 1.5 x raiseRate 1.2.
        assertEquals(Arrays.asList("u0.5", "u1.0", "u3.0", "u5.0", "u0.5"), units);

        calls.clear();
        skip = true;
        assertTrue(e.show());
        ShadowLooper.idleMainLooper();
        // With skip set, the reward is dropped and the close is reported as skipped.
        assertTrue(calls.contains("onVideoAdsSkipped[Mock]"));
    }

    @Test
    public void selectsAdUnitByRaiseOrSelfRaiseRate() {
        MabAuctioneer auctioneer = new MabAuctioneer(Collections.emptyList(), null);
        AggregatorConfig a = agg("a", 1, 2.0, false, 1, 2, 4);
        // Each case is bid, whether selfRaiseRate 2.0 applies, and expected floor. Bid 0 gets 1,
        // and bid 1 with raiseRate 1.2 stays at 1. Bid 1 with self-raise gets 2, bid 2.5 gets 4,
        // and bid 10 stops at the top floor 4.
        double[][] cases = {{0, 0, 1}, {1, 0, 1}, {1, 1, 2}, {2.5, 0, 4}, {10, 0, 4}};
        for (double[] c : cases) {
            assertEquals(Arrays.toString(c), c[2], auctioneer.selectAdUnitSpec(a, c[0], c[1] == 1).getFloorEcpm(), 0);
        }
    }

    @Test
    public void skipsAdUnitInUseAndRetriesDeferredAggregatorOnlyAfterShow() {
        fills.put("u1.0", 1.5);
        fills.put("u2.0", -1.0);
        // a and b both want u1.0; d has deferRetryUntilShown on, and its u2.0 fails.
        MabEngine e = engine(AdFormat.Interstitial, agg("a", 1, null, false, 1), agg("b", 2, null, false, 1),
                agg("d", 3, null, true, 2));
        e.load();
        ShadowLooper.idleMainLooper();
        // b is skipped while a holds u1.0, and the second load asks for nothing new, since d waits
        // for a show.
        assertEquals(Arrays.asList("u1.0", "u2.0"), units);
        assertEquals(Arrays.asList("onInterstitialAdLoaded[]", "onInterstitialAdLoadError[Mock, -1]"), calls);

        calls.clear();
        skip = true;
        assertTrue(e.show());
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("onInterstitialAdShowed[Mock]", "onInterstitialAdEcpm[Mock, 0.0015, , USD, u1.0, net]",
                "onInterstitialAdClosed[]", "onInterstitialAdLoaded[]", "onInterstitialAdLoadError[Mock, -1]"), calls);
        // After the show, u1.0 is requested again and d retries u2.0.
        assertEquals(Arrays.asList("u1.0", "u2.0", "u1.0", "u2.0"), units);
    }

    @Test
    public void loadTimeoutCacheExpiryAndShowTimeout() {
        // Only u2.0 fills: a's u1.0 never answers, so a fails at the 10 s load timeout and b loads
        // after it.
        fills.put("u2.0", 2.0);
        MabEngine e = engine(AdFormat.Rewarded, agg("a", 1, null, false, 1), agg("b", 2, null, false, 2));
        idle(10);
        assertEquals(Arrays.asList("onVideoAdLoadError[Mock, -11101]", "onVideoAdsReady[Mock]"), calls);
        assertTrue(e.isAdReady());

        // b's 600 s cache runs out; the next 10 s repeat a's timeout and b's load.
        idle(600);
        assertFalse(e.isAdReady());
        idle(10);
        assertTrue(e.isAdReady());
        assertEquals(Arrays.asList("u1.0", "u2.0", "u1.0", "u2.0"), units);

        calls.clear();
        silentShow = true;
        // With nothing posted, the 30 s show timeout reports ShowedFailed, and a new load of u1.0
        // starts.
        assertTrue(e.show());
        idle(30);
        assertEquals(Arrays.asList("onVideoAdsShowedFailed[Mock]"), calls);
        assertEquals("u1.0", units.get(4));
        // A late hidden callback for the failed show adds no event.
        shown.onAdHidden(AdsType.Mock, true);
        idle(10);
        assertTrue(e.show());
        // Displaying before the 30 s have passed gives ShowStart and no second ShowedFailed.
        shown.onAdDisplayed(AdsType.Mock);
        idle(30);
        assertEquals(Arrays.asList("onVideoAdsShowedFailed[Mock]", "onVideoAdLoadError[Mock, -11101]",
                "onVideoAdsReady[Mock]", "onVideoShowStart[Mock]"), calls);
    }
}
