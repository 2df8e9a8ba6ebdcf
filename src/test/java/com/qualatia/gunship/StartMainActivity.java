/*
 * Runs MainActivity through its full lifecycle and polls until the banner, interstitial and
 * rewarded ads all report loaded, echoing every log line to standard output. The test fails if
 * they are not all loaded after about 5 s.
 */
package com.qualatia.gunship;

import static org.junit.Assert.assertTrue;

import com.obtenor.DoodleAdsNextGen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as a user would and prints its log: mvn -B -q test -Dtest=StartMainActivity
 */
@RunWith(RobolectricTestRunner.class)
public class StartMainActivity {

    @Test
    public void start() throws InterruptedException {
        ShadowLog.stream = System.out;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Up to 100 passes of 50 ms each: the sleep lets background loads post their answers, and
        // the idle delivers them.
        for (int i = 0; i < 100 && !allLoaded(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("banner, interstitial and rewarded loaded", allLoaded());
        controller.pause().stop().destroy();
    }

    /**
     * True only when all three formats are ready at the same time.
     */
    private static boolean allLoaded() {
        return DoodleAdsNextGen.isBannerLoaded() && DoodleAdsNextGen.hasInterstitialAdsReady()
                && DoodleAdsNextGen.isVideoAdsReady();
    }
}
