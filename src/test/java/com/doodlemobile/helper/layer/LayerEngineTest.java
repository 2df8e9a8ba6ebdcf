/*
 * Drives a rewarded LayerEngine over three mock aggregators on the Robolectric main looper and
 * compares the listener events it emits. Each event is recorded as the method name without
 * "onVideo", plus its second argument. loadedEngine builds the config, loads and advances 3 s, so
 * each test starts after the first chain has run. assertEvents compares the list and then clears
 * it.
 */
package com.doodlemobile.helper.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.doodlemobile.helper.DoodleAdsListener;
import com.doodlemobile.helper.mab.AdFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LayerEngineTest {

    private static final String READY = "AdsReady";
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        LayerPriceRegistry.clear(true);
        LayerPriceRegistry.clear(false);
    }

    /** Ad0/Ad1/Ad2 hold units u0/u1/{@code ad2Unit} with floors 1/2/3; loads take 1 s, Ad0 caches 30 s. */
    private LayerEngine loadedEngine(String ad2Unit, String mockExtra) {
        String json = "{'showTimeoutSecond':5,'aggregators':[";
        String[] units = {"u0", "u1", ad2Unit};
        for (int i = 0; i < 3; i++) {
            json += (i > 0 ? "," : "") + "{'id':'a" + i + "','platform':'MOCK','priority':" + i + ",'cacheExpireSecond':"
                    + (i == 0 ? 30 : 600) + ",'adUnits':[{'adUnitId':'" + units[i] + "','floorEcpm':"
                    + (i + 1) + "}]}";
        }
        DoodleAdsListener listener = (DoodleAdsListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{DoodleAdsListener.class}, (p, m, a) -> {
                    if (m.getName().startsWith("on")) {
                        // A ready call with one argument records as "AdsReady"; a load error keeps
                        // its code after the name.
                        events.add(m.getName().replace("onVideo", "") + (a.length > 1 ? a[1] : ""));
                    }
                    return null;
                });
        LayerEngine engine = new LayerEngine(AdFormat.Rewarded, LayerConfig.fromJson(
                json + "],'mockConfig':{" + mockExtra + "}}"), null, listener, null);
        engine.load();
        // Three 1 s mock loads run one after another, so 3 s covers the whole chain.
        idle(3000);
        return engine;
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private void assertEvents(String... expected) {
        assertEquals(Arrays.asList(expected), events);
        events.clear();
    }

    @Test
    public void loadsChainShowsBestAndRefills() {
        LayerEngine engine = loadedEngine("u2", "");
        assertEvents(READY, READY, READY);
        assertTrue(engine.show());
        assertFalse(engine.isAdReady());
        idle(0);
        // Ad2, with the highest floor 3, is shown; its eCPM event carries 3 / 1000 = 0.003.
        assertEvents("AdsShowed", "ShowStart", "AdsEcpm0.003", "AdsClosed");
        idle(1000);
        // One second later only the shown slot has refilled, giving one READY.
        assertEvents(READY);
        assertTrue(engine.isAdReady());

        engine.reloadAll();
        assertFalse(engine.isAdReady());
        idle(2000);
        assertTrue(engine.isAdReady());
        engine.destroy();
        assertFalse(engine.show());
        idle(5000);
        // The list holds everything since the last check, so this single READY spans the reset and
        // the destroy.
        assertEvents(READY);

        // The reload that a reset queues is dropped by a destroy.
        engine.reloadAll();
        engine.destroy();
        idle(5000);
        // Nothing arrives after the reset and the immediate destroy.
        assertEvents();
    }

    @Test
    public void failuresPauseOnAd0AndReset() {
        LayerEngine engine = loadedEngine("u2", "'failAdUnitIds':['u1']");
        // u1 fails, so only Ad0 reports ready and Ad2 is never reached.
        assertEvents(READY, "AdLoadError-11102");
        assertTrue(engine.isAdReady());
        // Ad0 loaded at about 1 s and caches 30 s; at 31.5 s it has expired, and 2 s later it is
        // ready again.
        idle(28500);
        assertFalse(engine.isAdReady());
        idle(2000);
        assertTrue(engine.show());
        idle(0);
        // The ad shown is Ad0's, with eCPM 1 / 1000 = 0.001.
        assertEvents(READY, "AdsShowed", "ShowStart", "AdsEcpm0.001", "AdsClosed");
        engine.destroy();

        engine = loadedEngine("u1", "");
        // Ad1 and Ad2 now share u1, and only two READY events come back.
        assertEvents(READY, READY);
        assertTrue(engine.isAdReady());
        engine.destroy();

        engine = loadedEngine("u2", "'showDelaySec':10");
        assertTrue(engine.show());
        idle(5000);
        // showDelaySec 10 exceeds the 5 s show timeout, so the show fails after AdsShowed; one
        // refill READY follows within the next 10 s.
        assertEvents(READY, READY, READY, "AdsShowed", "AdsShowedFailed");
        idle(10000);
        assertEvents(READY);
    }
}
