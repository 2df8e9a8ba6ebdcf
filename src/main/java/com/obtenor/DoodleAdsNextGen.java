/*
 * Static entry point that holds one banner, one interstitial and one rewarded manager at a time.
 * onCreate stores the listener, builds the managers and starts SDK initialization on a new thread.
 * When initialization completes, back on the UI thread, initialized is set and each manager's load
 * begins. Interstitial and video show calls and all readiness checks require initialized, while
 * banner show and hide need only a manager; onDestroy releases and clears the managers.
 */
package com.obtenor;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.libraries.ads.mobile.sdk.MobileAds;
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationConfig;
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationStatus;

public class DoodleAdsNextGen {

    private static final String TAG = "DoodleAdsNextGen";

    private static BannerAdManager bannerManager;
    private static InterstitialAdManager interstitialManager;
    private static RewardedAdManager rewardedManager;
    private static DoodleAdsListenerNextGen listener;
    private static String appId;

    private DoodleAdsNextGen() {
    }

    /**
     * Set on the UI thread once the SDK initialization completes and read from other threads, so
     * it is volatile.
     */
    private static volatile boolean initialized = false;

    public static void onCreate(String appId, DoodleAdsListenerNextGen listener) {
        DoodleAdsNextGen.appId = appId;
        DoodleAdsNextGen.listener = listener;

        Activity activity = listener.getActivity();

        // With no activity, nothing is created or initialized, although appId and listener have
        // already been stored.
        if (activity == null) {
            return;
        }

        bannerManager = new BannerAdManager(listener);
        interstitialManager = new InterstitialAdManager(listener);
        rewardedManager = new RewardedAdManager(listener);

        Bundle extras = new Bundle();
        // The extra is added to the initialization config only on devices whose manufacturer or
        // brand passes shouldForceCronetFallback.
        if (shouldForceCronetFallback()) {
            Log.d(TAG, "xiaomi shouldForceCronetFallback");
            // 强制使用 Cronet 回退
            extras.putBoolean("force_cronet_java_fallback_provider", true);
        }

        BannerAdManager banner = bannerManager;
        Thread thread = new Thread(() -> {
            MobileAds.initialize(activity, new InitializationConfig.Builder(appId).setExtras(extras).build(), (InitializationStatus initializationStatus) -> {
                // The completion work moves to the UI thread because the banner load creates views
                // and the interstitial load uses a main-looper Handler.
                activity.runOnUiThread(() -> {
                    // An onDestroy, or a later onCreate, that has already run replaced these
                    // managers; this initialization then starts nothing.
                    if (bannerManager != banner) {
                        return;
                    }
                    initialized = true;
                    bannerManager.load();
                    interstitialManager.load();
                    rewardedManager.load();
                });
            });
        });

        // Run this on a background thread.
        thread.start();
    }

    public static void onPause() {

    }

    public static void onResume() {

    }

    public static void onDestroy() {
        // The managers release their views and ads before the references are dropped; the null
        // references also make a pending initialization callback do nothing.
        if (bannerManager != null) bannerManager.destroy();
        if (interstitialManager != null) interstitialManager.destroy();
        if (rewardedManager != null) rewardedManager.destroy();

        bannerManager = null;
        interstitialManager = null;
        rewardedManager = null;

        DoodleAdsNextGen.listener = null;

        // Clearing initialized turns showInterstitial and showVideoAds into no-ops and makes every
        // readiness check false.
        initialized = false;
    }

    public static void showBanner(BannerPosition position) {
        if (bannerManager == null) {
            return;
        }
        // Not gated on initialized, because BannerAdManager.show itself does nothing until a
        // banner has loaded.
        bannerManager.show(position);
    }

    public static boolean isBannerLoaded() {
        return initialized && bannerManager != null && bannerManager.isLoaded();
    }

    public static void hideBanner() {
        if (bannerManager != null) {
            bannerManager.hide();
        }
    }

    public static void showInterstitial() {
        if (!initialized) {
            return;
        }
        if (interstitialManager != null) {
            interstitialManager.show();
        }
    }

    public static boolean hasInterstitialAdsReady() {
        return initialized && interstitialManager != null && interstitialManager.isReady();
    }

    public static void showVideoAds() {
        if (!initialized) {
            return;
        }
        if (rewardedManager != null) {
            rewardedManager.show();
        }
    }

    public static boolean isVideoAdsReady() {
        return initialized && rewardedManager != null && rewardedManager.isReady();
    }

    static boolean shouldForceCronetFallback() {
        final String xiaomiManufacturer = "Xiaomi";
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String brand = Build.BRAND == null ? "" : Build.BRAND;

        Log.d(TAG, "Build.MANUFACTURER: " + manufacturer + ", Build.BRAND: " + brand);

        // Manufacturer and brand are each compared, ignoring case, against three names; a null
        // build field becomes an empty string and matches none of them.
        return manufacturer.equalsIgnoreCase(xiaomiManufacturer) ||
                manufacturer.equalsIgnoreCase("Redmi") ||
                manufacturer.equalsIgnoreCase("POCO") ||
                brand.equalsIgnoreCase(xiaomiManufacturer) ||
                brand.equalsIgnoreCase("Redmi") ||
                brand.equalsIgnoreCase("POCO");
    }
}
