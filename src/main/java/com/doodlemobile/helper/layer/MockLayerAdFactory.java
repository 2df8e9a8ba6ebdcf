/*
 * Builds test ads: load posts a fill or ERROR_NO_AD to the slot after loadDelayMs, and show
 * reports showed at once, then displayed, revenue and hidden together after showDelayMs. Each ad
 * has its own main-looper handler, and destroy removes all of its pending posts, so a destroyed
 * mock reports nothing more.
 */
package com.doodlemobile.helper.layer;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.doodlemobile.helper.AdsType;

/**
 * Ads of the "MOCK" platform: they fill (or fail) after a delay and play a show with the ad
 * unit's floor as eCPM, all on the main looper.
 */
public class MockLayerAdFactory {

    /**
     * Only the static method is used; no instance is made.
     */
    private MockLayerAdFactory() {
    }

    public static LayerAd createForEngine(String adUnitId, LayerSlot slot, double floor,
                                          long loadDelayMs, long showDelayMs, boolean shouldFail,
                                          Activity activity) {
        Handler handler = new Handler(Looper.getMainLooper());
        return new LayerAd() {
            @Override
            public void load() {
                handler.postDelayed(() -> {
                    if (shouldFail) {
                        slot.onAdLoadFailed(LayerEngine.ERROR_NO_AD);
                    } else {
                        slot.onAdLoaded(AdsType.Mock);
                    }
                }, loadDelayMs);
            }

            @Override
            public boolean show() {
                slot.onAdShowed(AdsType.Mock);
                handler.postDelayed(() -> {
                    slot.onAdDisplayed(AdsType.Mock);
                    // Revenue is floor divided by 1000; for example a floor of 2.5 gives 0.0025.
                    slot.onAdRevenuePaid(AdsType.Mock, floor / 1000, "exact", adUnitId, "MOCK");
                    slot.onAdHidden(AdsType.Mock, false);
                }, showDelayMs);
                // Always true, since the mock never fails to show.
                return true;
            }

            @Override
            public void destroy() {
                handler.removeCallbacksAndMessages(null);
            }
        };
    }
}
