/*
 * Checks the DoodleStore that MainActivity builds, against a BillingClient that sells only the
 * SKUs put in storeProducts and takes payment only when nextPurchasePaid is set. create makes the
 * activity and registers a listener that records each purchase outcome in results; start also
 * resumes the activity and idles the main looper so the posted setup and product answers arrive.
 * Credits are read by SKU from the "purchases" shared preferences. Static billing state and both
 * DoodleStore listeners are reset after each test.
 */
package com.qualatia.gunship;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.dm.doodlestorelibrary.DoodleStore;
import com.dm.doodlestorelibrary.Goods;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStoreTest {
    private ActivityController<MainActivity> controller;
    private DoodleStore store;
    private Goods coins;
    private Goods noAds;
    private final List<String> results = new ArrayList<>();

    /** Puts the product in the store and creates the app; its store sets up on the main looper. */
    private void create(String sellsSku) {
        // null leaves the store with nothing to sell.
        if (sellsSku != null) {
            BillingClient.storeProducts.put(sellsSku, "$0.99");
        }
        // Only create is called, so the store's setup answers stay queued until a test idles the
        // main looper.
        controller = Robolectric.buildActivity(MainActivity.class).create();
        store = controller.get().store;
        coins = controller.get().coins;
        noAds = controller.get().noAds;
        DoodleStore.setPurchaseFinishedListener(new DoodleStore.PurchaseFinishedListener() {
            @Override
            public void onPurchaseSuccess() {
                results.add("success");
            }

            @Override
            public void onPurchaseFail(String msg) {
                results.add(msg);
            }
        });
    }

    private int purchases(Goods goods) {
        // Number of times the SKU was credited; 0 if it never was.
        return controller.get().getSharedPreferences("purchases", Context.MODE_PRIVATE).getInt(goods.getSku(), 0);
    }

    private void start(String sellsSku) {
        create(sellsSku);
        controller.start().resume();
        ShadowLooper.idleMainLooper();
    }

    private void buyPaid(Goods goods) {
        // The flow clears the flag, so each call pays for exactly one purchase.
        BillingClient.nextPurchasePaid = true;
        store.buy(goods);
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        // MainActivity.onDestroy also ends the ads (DoodleAdsNextGen.onDestroy) and the store.
        controller.destroy();
        DoodleStore.setPurchaseFinishedListener(null);
        DoodleStore.setInAppBillingStartConsumeListener(null);
        BillingClient.storeProducts.clear();
        BillingClient.nextPurchasePaid = false;
    }

    @Test
    public void buyIsRefusedBeforeSetupAndForUnknownProduct() {
        create(null);
        // Setup has not answered yet, which gives code 10000. After the idle, setup is done but
        // coins is not sold, which gives 10003.
        store.buy(coins);
        assertEquals("Not support, sorry! code=10000", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper();
        store.buy(coins);
        assertEquals("Not support, sorry! code=10003", ShadowToast.getTextOfLatestToast());
        assertEquals("", store.getPrice(coins));
        // Refused buys reach neither listener method.
        assertEquals(0, results.size());
    }

    @Test
    public void unpaidPurchaseIsReportedAsFailure() {
        start("coins_1000");
        assertEquals("$0.99", store.getPrice(coins));
        assertEquals("", store.getPrice(noAds));
        store.buy(coins);
        ShadowLooper.idleMainLooper();
        // The billing client's debug message for an unpaid flow is passed to onPurchaseFail as is.
        assertEquals(Arrays.asList("This store takes no payment"), results);
        assertEquals(0, purchases(coins));
    }

    @Test
    public void paidPurchaseIsConsumedAndCreditedOnce() {
        start("coins_1000");
        buyPaid(coins);
        // onResume queries owned purchases again; the count of 1 below shows the purchase is not
        // credited a second time.
        store.onResume();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("success"), results);
        assertEquals(1, purchases(coins));
        assertEquals(0, purchases(noAds));
        assertEquals(0, store.getBillingReportCode(coins));
    }

    @Test
    public void startConsumeListenerTakesOverConsuming() {
        List<Purchase> started = new ArrayList<>();
        // With this listener set, purchases are handed to the test instead of being consumed.
        DoodleStore.setInAppBillingStartConsumeListener(started::add);
        start("no_ads");
        buyPaid(noAds);
        // While unconsumed, the purchase is not credited and the report code is 10002.
        assertEquals(0, purchases(noAds));
        assertEquals(10002, store.getBillingReportCode(noAds));
        store.onResume();
        ShadowLooper.idleMainLooper();
        // There are two hand-offs: one from the purchase update and one from the onResume query,
        // which still lists the unconsumed purchase.
        assertEquals(2, started.size());

        // Both entries carry the same token. The first consume removes it and credits once; the
        // second finds it no longer owned and gets ITEM_NOT_OWNED, so the count stays at 1.
        store.consumePurchase(started.get(0));
        store.consumePurchase(started.get(1));
        ShadowLooper.idleMainLooper();
        assertEquals(1, purchases(noAds));
        assertEquals(0, store.getBillingReportCode(noAds));
    }
}
