/*
 * Checks the mediation custom event adapter from the host side. Every load here reports failure
 * through onFailure, and the failure codes collect in order. A numeric parameter is still recorded
 * in LayerPriceRegistry, and a later LayerEngine reads it as its starting floor. The registry is
 * static, so setUp clears both of its sides before each test.
 */
package com.doodlemobile.helper;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.doodlemobile.helper.layer.LayerConfig;
import com.doodlemobile.helper.layer.LayerEngine;
import com.doodlemobile.helper.layer.LayerPriceRegistry;
import com.doodlemobile.helper.mab.AdFormat;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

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
public class DDLayerCustomEventTest {

    private final DDLayerCustomEvent adapter = new DDLayerCustomEvent();
    private final List<Integer> codes = new ArrayList<>();
    /**
     * Only onFailure writes to codes, so codes lists the failure codes in the order the loads were
     * made.
     */
    private final MediationAdLoadCallback host = new MediationAdLoadCallback() {
        @Override
        public Object onSuccess(Object ad) {
            return null;
        }

        @Override
        public void onFailure(AdError adError) {
            codes.add(adError.getCode());
        }
    };

    @Before
    public void setUp() {
        LayerPriceRegistry.clear(true);
        LayerPriceRegistry.clear(false);
    }

    private static Bundle bundle(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    @Test
    public void probeBecomesTheFilledFloorOfTheSlot() {
        // Both loads fail with 102, yet each "ecpm_" price is still kept as a probe for unit u0 on
        // its own format's side.
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(
                bundle("parameter", "ecpm_5"), bundle("layerAdUnitId", "u0")), host);
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(
                bundle("parameter", "ecpm_1.5"), bundle("layerAdUnitId", "u0")), host);
        assertEquals(Arrays.asList(102, 102), codes);

        String agg = "{'id':'a','platform':'MOCK','priority':0,'cacheExpireSecond':60,"
                + "'adUnits':[{'adUnitId':'u0','floorEcpm':1}]}";
        // Three identical aggregators on u0 with floor 1, over the ladder 0.5, 1, 2.
        LayerEngine engine = new LayerEngine(AdFormat.Rewarded, LayerConfig.fromJson(
                "{'floorLadder':[0.5,1,2],'aggregators':[" + agg + "," + agg + "," + agg + "]}"),
                null, null, null);
        double[] floor = new double[1];
        engine.setEventListener((LayerEngine.LayerEventListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{LayerEngine.LayerEventListener.class},
                (p, m, a) -> {
                    // a[4], the fifth argument of onAdLoadSuccess, is the floor the engine
                    // reports; a later success overwrites an earlier one.
                    if (m.getName().equals("onAdLoadSuccess")) floor[0] = (Double) a[4];
                    return null;
                }));
        engine.load();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The rewarded probe 1.5 gives 1.0, the step below it; the interstitial probe 5 sits on
        // the other side and has no effect here.
        assertEquals(1.0, floor[0], 0);
    }

    @Test
    public void failureCodesAndActiveProbe() {
        // Expected codes in order: empty parameter 101, no parameter 101, "x" 103, banner 104,
        // native 105, and "0.7" 102.
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(bundle("parameter", ""), null), host);
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(new Bundle(), null), host);
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(bundle("parameter", "x"), null), host);
        adapter.loadBannerAd(new MediationBannerAdConfiguration(null, null), host);
        adapter.loadNativeAd(new MediationNativeAdConfiguration(null, null), host);
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(bundle("parameter", "0.7"), null), host);
        assertEquals(Arrays.asList(101, 101, 103, 104, 105, 102), codes);
        // A bare "0.7" from a rewarded load is kept as an active probe on the true side, tied to
        // no unit. Any unit id therefore resolves to 0.5, the step below 0.7, where no probe would
        // give the top step 1.0.
        assertEquals(0.5, LayerPriceRegistry.resolveFloor(true, "any", Arrays.asList(0.5, 1.0)), 0);
    }
}
