/*
 * Drives MainActivity under Robolectric against LocalAdServer to check the ad flow through
 * DoodleAdsNextGen. It checks what each load, show, payment, close and failure logs under the
 * "MainActivity" tag, how the banner moves between the top and bottom containers, the five-second
 * retry of failed loads, and that onDestroy stops later work. Tests compare log order, so start
 * waits for the three load answers, and after clears the log, runs an action and idles the main
 * looper. tearDown resets the static LocalAdServer switches and DoodleAdsNextGen state, since both
 * outlive a single test.
 */
package com.qualatia.gunship;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.libraries.ads.mobile.sdk.banner.AdView;
import com.google.android.libraries.ads.mobile.sdk.internal.LocalAdServer;
import com.obtenor.BannerPosition;
import com.obtenor.DoodleAdsNextGen;
import com.obtenor.InterstitialAdConfig;
import com.obtenor.RewardedAdConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityAdsTest {

    /** The app built with empty interstitial and rewarded ad unit ids. */
    public static class EmptyAdUnitsActivity extends MainActivity {
        @Override
        public InterstitialAdConfig getInterstitialAdConfig() {
            return new InterstitialAdConfig("");
        }

        @Override
        public RewardedAdConfig getRewardedAdConfig() {
            return new RewardedAdConfig("");
        }
    }

    /**
     * Expected at the end of each eCPM log line, after the ad unit id.
     */
    private static final String SERVER = LocalAdServer.class.getName();

    private ActivityController<? extends MainActivity> controller;

    @After
    public void tearDown() {
        // controller is null if a test failed before start. The activity is run down before the
        // static onDestroy, which a test may already have called.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        DoodleAdsNextGen.onDestroy();
        // These switches are static, so without this reset a test that sets them would change the
        // next test's results.
        LocalAdServer.failShow = false;
        LocalAdServer.closeBeforeReward = false;
        LocalAdServer.paidValueMicros = 0;
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** Starts the app and waits until the three loads started after initialization are answered. */
    private MainActivity start(Class<? extends MainActivity> type) throws InterruptedException {
        controller = Robolectric.buildActivity(type).setup();
        // Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper so that answers
        // posted by load threads run. It stops early at three MainActivity lines and does not fail
        // on timeout; the caller's asserts do.
        for (int i = 0; i < 500 && logs("MainActivity").size() < 3; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return controller.get();
    }

    private static List<String> after(Runnable action) {
        // Clearing first means the returned list holds only what the action and the following idle
        // produced.
        ShadowLog.clear();
        action.run();
        // Delivers the callbacks the action posted to the main looper before the log is read.
        ShadowLooper.idleMainLooper();
        return logs("MainActivity");
    }

    @Test
    public void startLoadsAllAdsAndTheBannerMovesBetweenContainers() throws Exception {
        MainActivity activity = start(MainActivity.class);
        assertEquals(asList("onBannerLoaded", "onInterstitialAdLoaded", "onVideoAdsReady"), logs("MainActivity"));
        assertEquals(asList("initialize appId=" + MainActivity.ADS_APP_ID + ", extras=Bundle[{}]"), logs("MobileAds"));
        // This is the same code MainActivityStoreTest gets when the store does not sell a product;
        // storeProducts is empty here.
        assertEquals(10003, activity.store.getBillingReportCode(activity.coins));

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner overlay is the last child of the content view, with the top container at
        // index 0 and the bottom at index 1.
        ViewGroup overlay = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        ViewGroup top = (ViewGroup) overlay.getChildAt(0);
        ViewGroup bottom = (ViewGroup) overlay.getChildAt(1);
        assertEquals(View.GONE, overlay.getVisibility());
        DoodleAdsNextGen.showBanner(BannerPosition.TOP_LEFT);
        View adView = top.getChildAt(0);
        assertTrue(adView instanceof AdView);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // null lands in the bottom container, like BOTTOM_CENTER. After each move there is exactly
        // one child across both containers and it is the same AdView, so the view is moved, never
        // recreated.
        for (BannerPosition position : new BannerPosition[] {BannerPosition.BOTTOM_CENTER, BannerPosition.TOP_LEFT, null}) {
            DoodleAdsNextGen.showBanner(position);
            assertSame(adView, (position == BannerPosition.TOP_LEFT ? top : bottom).getChildAt(0));
            assertEquals(1, top.getChildCount() + bottom.getChildCount());
        }
        // Hiding only hides the overlay; the loaded banner stays available.
        DoodleAdsNextGen.hideBanner();
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(DoodleAdsNextGen.isBannerLoaded());
    }

    @Test
    public void interstitialShowsPaysClosesAndReloads() throws Exception {
        start(MainActivity.class);
        // 1,500,000 micros is expected to appear as "1.5 USD" in the eCPM line.
        LocalAdServer.paidValueMicros = 1_500_000;
        assertTrue(DoodleAdsNextGen.hasInterstitialAdsReady());
        // All four lines come from one idle: show, paid event, close, then an immediate reload.
        assertEquals(asList("onInterstitialAdShowed",
                "onInterstitialAdEcpm 1.5 USD " + MainActivity.INTERSTITIAL_AD_UNIT_ID + " " + SERVER,
                "onInterstitialAdClosed", "onInterstitialAdLoaded"), after(DoodleAdsNextGen::showInterstitial));
        assertTrue(DoodleAdsNextGen.hasInterstitialAdsReady());
    }

    @Test
    public void failedLoadsReportTheirCodeAndRetryAfterFiveSeconds() throws Exception {
        start(EmptyAdUnitsActivity.class);
        List<String> errors = asList("onInterstitialAdLoadError INVALID_REQUEST", "onVideoAdLoadError INVALID_REQUEST");
        // Index 0 is the banner's answer; the interstitial and rewarded failures follow in that
        // order.
        assertEquals(errors, logs("MainActivity").subList(1, 3));
        // Shows with nothing ready load again at once.
        assertEquals(asList("onVideoAdsShowedFailed", errors.get(0), errors.get(1)), after(() -> {
            DoodleAdsNextGen.showInterstitial();
            DoodleAdsNextGen.showVideoAds();
        }));

        ShadowLog.clear();
        // Nothing happens at 4999 ms; the next millisecond runs both retries, so each retry is due
        // exactly 5000 ms after its failed load.
        ShadowLooper.idleMainLooper(4999, TimeUnit.MILLISECONDS);
        assertEquals(Collections.emptyList(), logs("MainActivity"));
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(errors, logs("MainActivity"));
    }

    @Test
    public void destroyDropsLoadsInFlightAndTheirRetries() throws Exception {
        start(EmptyAdUnitsActivity.class);
        // Only the show failure is logged: after onDestroy, neither the new loads' errors nor 20 s
        // worth of retries appear.
        assertEquals(asList("onVideoAdsShowedFailed"), after(() -> {
            DoodleAdsNextGen.showInterstitial();
            DoodleAdsNextGen.showVideoAds();
            DoodleAdsNextGen.onDestroy();
            ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        }));
    }

    @Test
    public void destroyBeforeInitializationCompletesLoadsNothing() throws Exception {
        MainActivity activity = start(MainActivity.class);
        ShadowLog.clear();
        // A second onCreate starts a new initialization; the onDestroy right after it must keep
        // that initialization from loading anything when it answers.
        DoodleAdsNextGen.onCreate(MainActivity.ADS_APP_ID, activity);
        DoodleAdsNextGen.onDestroy();
        // Waits up to 5 s for the initialization answer to be posted, then runs it. That answer
        // must log no ad callbacks and no DoodleAdsNextGen "Loading" line.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.emptyList(), logs("MainActivity"));
        assertFalse(logs("DoodleAdsNextGen").toString().contains("Loading"));
    }

    @Test
    public void rewardedClosesAfterARewardAndIsSkippedWithoutOne() throws Exception {
        start(MainActivity.class);
        // The price is 0.0 because paidValueMicros keeps its default of 0 in this test.
        String ecpm = "onVideoAdsEcpm 0.0 USD " + MainActivity.REWARDED_AD_UNIT_ID + " " + SERVER;
        // The second show finds nothing ready while the first ad is on screen.
        assertEquals(asList("onVideoAdsShowed", "onVideoAdsShowedFailed", "onVideoShowStart", ecpm,
                "onVideoAdsClosed", "onVideoAdsReady"), after(() -> {
                    DoodleAdsNextGen.showVideoAds();
                    DoodleAdsNextGen.showVideoAds();
                }));

        // When the ad closes before its reward, the close is reported as onVideoAdsSkipped instead
        // of onVideoAdsClosed.
        LocalAdServer.closeBeforeReward = true;
        assertEquals(asList("onVideoAdsShowed", "onVideoShowStart", ecpm, "onVideoAdsSkipped", "onVideoAdsReady"),
                after(DoodleAdsNextGen::showVideoAds));

        // A failed show still logs onVideoAdsShowed first, then the failure and a fresh load.
        LocalAdServer.failShow = true;
        assertEquals(asList("onVideoAdsShowed", "onVideoAdsShowedFailed", "onVideoAdsReady"),
                after(DoodleAdsNextGen::showVideoAds));
    }

    @Test
    public void xiaomiGetsTheCronetFallbackAndDestroyLeavesNothingToShow() throws Exception {
        // Set before start so that initialization sees it; the first test expects empty extras for
        // the default manufacturer.
        ShadowBuild.setManufacturer("xiaomi");
        start(MainActivity.class);
        assertEquals(asList("initialize appId=" + MainActivity.ADS_APP_ID
                + ", extras=Bundle[{force_cronet_java_fallback_provider=true}]"), logs("MobileAds"));

        DoodleAdsNextGen.onDestroy();
        assertFalse(DoodleAdsNextGen.isBannerLoaded() || DoodleAdsNextGen.hasInterstitialAdsReady()
                || DoodleAdsNextGen.isVideoAdsReady());
        // After onDestroy, each show call logs nothing.
        assertEquals(Collections.emptyList(), after(() -> {
            DoodleAdsNextGen.showBanner(BannerPosition.TOP_LEFT);
            DoodleAdsNextGen.showInterstitial();
            DoodleAdsNextGen.showVideoAds();
        }));
    }
}
