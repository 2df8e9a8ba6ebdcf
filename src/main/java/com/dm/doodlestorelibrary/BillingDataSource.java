/*
 * Wraps one Play Billing client for a fixed list of in-app skus, shared through a static instance
 * until destory. Construction starts the connection; an OK setup loads product details into
 * skuDetails and queries owned purchases, and both that query and onPurchasesUpdated feed
 * processPurchases. Paid purchases mark their skus held, which blocks canPurchase, and purchases
 * of auto-consume skus go to the consume-start listener. A successful doConsumePurchase frees
 * those skus and reports to the consume-finished listener. The listeners are called without a null
 * check, so setListener must run before any purchase update or query result arrives.
 */
package com.dm.doodlestorelibrary;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One connection to Play Billing for the in-app products: their details, the purchases held and
 * their consumption. Subscriptions are not sold through it.
 */
public class BillingDataSource implements PurchasesUpdatedListener, BillingClientStateListener {
    private static final String TAG = "BillingDataSource";

    /**
     * Codes of this class's own, returned by BillingReportCode: NOT_SETUP until the first setup
     * result, DISCONNECT after the service drops.
     */
    private static final int REPORT_CODE_NOT_SETUP = 10000;
    private static final int REPORT_CODE_DISCONNECT = 10001;

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(BillingResult result, List<Purchase> list);
    }

    public interface OnConsumeStartListener {
        void onConsumeStart(Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase);
    }

    /**
     * Cleared by destory, so the next getInstance builds a new client.
     */
    private static BillingDataSource instance;

    private final BillingClient billingClient;
    private final List<String> inappSkus;
    private final Set<String> autoConsumeSkus;
    /**
     * Filled only after an OK setup and an OK details query; entries are overwritten by product id
     * and never removed.
     */
    private final Map<String, ProductDetails> skuDetails = new HashMap<>();
    /**
     * Skus of PURCHASED purchases whose consume has not yet succeeded in this process; canPurchase
     * answers from it.
     */
    private final Set<String> heldSkus = new HashSet<>();
    private boolean billingSetupComplete;
    private int billingReportCode = REPORT_CODE_NOT_SETUP;

    private OnIabPurchaseFinishedListener onIabPurchaseFinishedListener;
    private OnConsumeStartListener onConsumeStartListener;
    private OnConsumeFinishedListener onConsumeFinishedListener;

    /**
     * The key is kept for the caller's signature; purchases are not checked against it.
     */
    public static BillingDataSource getInstance(Application application, String[] inappSkus, String[] subsSkus,
                                                String[] autoConsumeSkus, String base64PublicKey) {
        // Only the first call's arguments take effect; later calls get the existing instance
        // unchanged, and subsSkus is not passed on.
        if (instance == null) {
            instance = new BillingDataSource(application, inappSkus, autoConsumeSkus);
        }
        return instance;
    }

    private BillingDataSource(Application application, String[] inappSkus, String[] autoConsumeSkus) {
        this.inappSkus = Arrays.asList(inappSkus);
        this.autoConsumeSkus = new HashSet<>(Arrays.asList(autoConsumeSkus));
        // With pending purchases enabled, purchases can arrive PENDING, and processPurchases skips
        // them until they are PURCHASED.
        billingClient = BillingClient.newBuilder(application)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // The connection is asynchronous; its result arrives in onBillingSetupFinished or
        // onBillingServiceDisconnected.
        billingClient.startConnection(this);
    }

    public void setListener(OnIabPurchaseFinishedListener onIabPurchaseFinishedListener,
                            OnConsumeStartListener onConsumeStartListener,
                            OnConsumeFinishedListener onConsumeFinishedListener) {
        this.onIabPurchaseFinishedListener = onIabPurchaseFinishedListener;
        this.onConsumeStartListener = onConsumeStartListener;
        this.onConsumeFinishedListener = onConsumeFinishedListener;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        Log.d(TAG, "onBillingSetupFinished " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        billingReportCode = billingResult.getResponseCode();
        // Only OK marks setup complete and runs both queries; any other code is only recorded.
        billingSetupComplete = billingReportCode == BillingClient.BillingResponseCode.OK;
        if (billingSetupComplete) {
            queryProductDetails();
            queryPurchases();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected");
        // After a disconnect, resume skips its query until a later setup reports OK.
        billingSetupComplete = false;
        billingReportCode = REPORT_CODE_DISCONNECT;
    }

    private void queryProductDetails() {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        // One INAPP product entry per configured sku, all sent in a single query.
        for (String sku : inappSkus) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (billingResult, productDetailsList) -> {
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        Log.e(TAG, "product details failed " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                        return;
                    }
                    // Only products returned by the query get an entry, so hasSkuDetails stays
                    // false for the others.
                    for (ProductDetails details : productDetailsList) {
                        skuDetails.put(details.getProductId(), details);
                    }
                });
    }

    private void queryPurchases() {
        // Runs after an OK setup and on each resume while connected; only an OK result reaches
        // processPurchases.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (billingResult, purchases) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        processPurchases(purchases);
                    } else {
                        Log.e(TAG, "purchases query failed " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                    }
                });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        // The purchase listener hears every result first, including cancels and errors, where
        // purchases may be null.
        onIabPurchaseFinishedListener.onIabPurchaseFinished(billingResult, purchases);
        // Bookkeeping runs only for an OK result with a list; cancels and errors stop after the
        // listener call.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            processPurchases(purchases);
        }
    }

    /**
     * Records each paid purchase as held and hands those of auto-consume skus on to be consumed.
     */
    private void processPurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // PENDING purchases neither count as held nor get consumed.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            // Every product of the purchase is held, even when only one of them is auto-consumed.
            heldSkus.addAll(purchase.getProducts());
            for (String sku : purchase.getProducts()) {
                // The break hands a purchase over once, even when it holds two auto-consume skus.
                if (autoConsumeSkus.contains(sku)) {
                    onConsumeStartListener.onConsumeStart(purchase);
                    break;
                }
            }
        }
    }

    /**
     * Consumes by purchase token; on OK all of the purchase's skus leave heldSkus and the finished
     * listener is told, while on failure the skus stay held and only a log is written.
     */
    public void doConsumePurchase(Purchase purchase) {
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                (billingResult, purchaseToken) -> {
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        Log.e(TAG, "consume failed " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                        return;
                    }
                    heldSkus.removeAll(purchase.getProducts());
                    onConsumeFinishedListener.onConsumeFinished(purchase);
                });
    }

    /**
     * The sku's details come from skuDetails, so hasSkuDetails(sku) should be true before this is
     * called.
     */
    public void launchBillingFlow(Activity activity, String sku, String accountId, String profileId) {
        List<BillingFlowParams.ProductDetailsParams> params = new ArrayList<>();
        params.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(skuDetails.get(sku)).build());
        BillingResult billingResult = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(params)
                .setObfuscatedAccountId(accountId)
                .setObfuscatedProfileId(profileId)
                .build());
        // Only the launch result is logged here; the purchase outcome arrives later through
        // onPurchasesUpdated.
        Log.d(TAG, "launchBillingFlow " + sku + " " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
    }

    public boolean IsBillingSetupComplete() {
        return billingSetupComplete;
    }

    public int BillingReportCode() {
        return billingReportCode;
    }

    public boolean hasSkuDetails(String sku) {
        return skuDetails.containsKey(sku);
    }

    public String getSkuPrice(String sku) {
        ProductDetails details = skuDetails.get(sku);
        // Empty string until details are loaded; the one-time offer is read because only INAPP
        // products are queried.
        return details == null ? "" : details.getOneTimePurchaseOfferDetails().getFormattedPrice();
    }

    public boolean canPurchase(String sku) {
        // True for unknown skus too; a held sku stays blocked until its consume succeeds.
        return !heldSkus.contains(sku);
    }

    public void resume() {
        // Re-querying while connected picks up purchases that changed since the last query.
        if (billingSetupComplete) {
            queryPurchases();
        }
    }

    public void destory() {
        // After this the client is closed and the singleton dropped, so this object must not be
        // reused; getInstance builds a new one.
        billingClient.endConnection();
        instance = null;
    }
}
