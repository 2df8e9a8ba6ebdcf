/*
 * Wires a billing store and an ads SDK into one activity. onCreate builds a preferences-backed
 * purchase record, two goods and the store, then starts the ads SDK with this activity as its
 * listener. The lifecycle methods forward to both, so store and records must be set in onCreate
 * before onResume or onDestroy can run. BillingFinishCallback keeps one running count per sku in
 * the preferences file. The listener methods give the SDK a new config per ad format and otherwise
 * only log what it reports.
 */
package com.qualatia.gunship;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.dm.doodlestorelibrary.DoodleStore;
import com.obtenor.BannerAdConfig;
import com.obtenor.DoodleAdsListenerNextGen;
import com.obtenor.DoodleAdsNextGen;
import com.obtenor.InterstitialAdConfig;
import com.obtenor.RewardedAdConfig;

/**
 * The game's activity: starts the store and the ads, and records each finished purchase.
 */
public class MainActivity extends Activity implements DoodleAdsListenerNextGen {

    private static final String TAG = "MainActivity";

    // Google's sample ids; the release build's own ids go here.
    static final String ADS_APP_ID = "ca-app-pub-3940256099942544~3347511713";
    /**
     * Each ad unit id is returned by the matching get*AdConfig method below, wrapped in a new
     * config object on every call.
     */
    static final String BANNER_AD_UNIT_ID = "ca-app-pub-3940256099942544/9214589741";
    static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";
    static final String REWARDED_AD_UNIT_ID = "ca-app-pub-3940256099942544/5224354917";

    // The Play Console's licence key for this app goes here.
    static final String BASE64_PUBLIC_KEY = "";

    /**
     * Each sku is paired with its own CustomGoods in onCreate; the two goods differ only in the
     * amount and flag passed there.
     */
    static final String SKU_COINS = "coins_1000";
    static final String SKU_NO_ADS = "no_ads";

    DoodleStore store;
    CustomGoods coins;
    CustomGoods noAds;
    private SharedPreferencesHelper records;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One int per sku lives in the "purchases" preferences file; it is opened first in
        // onCreate, so the record exists before the store is started.
        records = new SharedPreferencesHelper(this, "purchases");

        coins = new CustomGoods(this, SKU_COINS, 1000, false);
        noAds = new CustomGoods(this, SKU_NO_ADS, 0, true);
        // The store receives the licence key and both goods, and store.onCreate then attaches it
        // to this activity; onResume and onDestroy call into this same instance.
        store = new DoodleStore(BASE64_PUBLIC_KEY, coins, noAds);
        store.onCreate(this);

        // Passing this registers the activity as the ads listener, whose methods supply the
        // activity, the context and the per-format ad unit configs.
        DoodleAdsNextGen.onCreate(ADS_APP_ID, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        store.onResume();
        DoodleAdsNextGen.onResume();
    }

    @Override
    protected void onPause() {
        // Ads pause before the superclass call; the store has a resume step but no pause step
        // here.
        DoodleAdsNextGen.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Teardown runs in reverse of setup: ads first, then the store, then the superclass.
        DoodleAdsNextGen.onDestroy();
        store.onDestroy();
        super.onDestroy();
    }

    /**
     * Counts the purchases of each sku.
     */
    public void BillingFinishCallback(String sku) {
        // Read, add one, write back: a missing key reads as 0, so a first purchase of a sku stores
        // 1 and a third stores 3.
        int count = records.getInt(sku, 0) + 1;
        records.putInt(sku, count);
        Log.d(TAG, "BillingFinishCallback " + sku + " count=" + count);
    }

    @Override
    public Activity getActivity() {
        // The activity serves as both the Activity and the Context the ads listener asks for.
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public BannerAdConfig getBannerAdConfig() {
        return new BannerAdConfig(BANNER_AD_UNIT_ID);
    }

    @Override
    public InterstitialAdConfig getInterstitialAdConfig() {
        return new InterstitialAdConfig(INTERSTITIAL_AD_UNIT_ID);
    }

    @Override
    public RewardedAdConfig getRewardedAdConfig() {
        return new RewardedAdConfig(REWARDED_AD_UNIT_ID);
    }

    @Override
    public void onBannerLoaded() {
        // This and every callback below only log under the MainActivity tag; no ad state is kept
        // in this class.
        Log.d(TAG, "onBannerLoaded");
    }

    @Override
    public void onBannerClicked() {
        Log.d(TAG, "onBannerClicked");
    }

    @Override
    public void onInterstitialAdLoaded() {
        Log.d(TAG, "onInterstitialAdLoaded");
    }

    @Override
    public void onInterstitialAdLoadError(String errorCode) {
        Log.d(TAG, "onInterstitialAdLoadError " + errorCode);
    }

    @Override
    public void onInterstitialAdShowed() {
        Log.d(TAG, "onInterstitialAdShowed");
    }

    @Override
    public void onInterstitialAdClicked() {
        Log.d(TAG, "onInterstitialAdClicked");
    }

    @Override
    public void onInterstitialAdClosed() {
        Log.d(TAG, "onInterstitialAdClosed");
    }

    @Override
    public void onInterstitialAdEcpm(float revenue, String currency, String code, String placementId, String networkName) {
        Log.d(TAG, "onInterstitialAdEcpm " + revenue + " " + code + " " + placementId + " " + networkName);
    }

    @Override
    public void onVideoAdsReady() {
        Log.d(TAG, "onVideoAdsReady");
    }

    @Override
    public void onVideoAdLoadError(String errorCode) {
        Log.d(TAG, "onVideoAdLoadError " + errorCode);
    }

    @Override
    public void onVideoAdsShowed() {
        Log.d(TAG, "onVideoAdsShowed");
    }

    @Override
    public void onVideoAdsShowedFailed() {
        Log.d(TAG, "onVideoAdsShowedFailed");
    }

    @Override
    public void onVideoAdsClicked() {
        Log.d(TAG, "onVideoAdsClicked");
    }

    @Override
    public void onVideoAdsSkipped() {
        Log.d(TAG, "onVideoAdsSkipped");
    }

    @Override
    public void onVideoAdsClosed() {
        Log.d(TAG, "onVideoAdsClosed");
    }

    @Override
    public void onVideoShowStart() {
        Log.d(TAG, "onVideoShowStart");
    }

    @Override
    public void onVideoAdsEcpm(float revenue, String currency, String code, String placementId, String networkName) {
        Log.d(TAG, "onVideoAdsEcpm " + revenue + " " + code + " " + placementId + " " + networkName);
    }
}
