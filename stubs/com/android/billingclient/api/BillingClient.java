// Stand-in for Google Play Billing (not available here): only what this project calls.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A store that takes no payment: it sells only the products in {@link #storeProducts}, and a
 * purchase flow ends unpaid unless {@link #nextPurchasePaid} is set. Every answer comes on the
 * main looper.
 */
public class BillingClient {

    public @interface BillingResponseCode {
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    /**
     * Product id to formatted price of each product the store sells; empty by default.
     */
    public static final Map<String, String> storeProducts = new HashMap<>();
    /**
     * Makes the next purchase flow paid; cleared by that flow.
     */
    public static boolean nextPurchasePaid;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final List<Purchase> ownedPurchases = new ArrayList<>();

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored here; Play Billing uses it to bind to the Play Store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Never contacts a service: this stub always reports OK and never calls
     * onBillingServiceDisconnected, unlike Play Billing.
     */
    public void startConnection(BillingClientStateListener listener) {
        handler.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    /**
     * Nothing more is answered after this.
     */
    public void endConnection() {
        handler.removeCallbacksAndMessages(null);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            String price = storeProducts.get(product.productId);
            if (price != null) {
                details.add(new ProductDetails(product.productId, price));
            }
        }
        handler.post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details));
    }

    /**
     * The product type in params is ignored; every owned purchase is returned.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>(ownedPurchases);
        handler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases));
    }

    /**
     * Shows no purchase screen and ignores the activity, unlike Play Billing. The outcome depends
     * only on nextPurchasePaid and arrives through the listener, while the return value is always
     * OK.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (nextPurchasePaid) {
            nextPurchasePaid = false;
            List<String> products = new ArrayList<>();
            for (BillingFlowParams.ProductDetailsParams productParams : params.productDetailsParamsList) {
                products.add(productParams.productDetails.getProductId());
            }
            Purchase purchase = new Purchase(products, UUID.randomUUID().toString());
            ownedPurchases.add(purchase);
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            handler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases));
        } else {
            handler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "This store takes no payment"), null));
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        boolean owned = ownedPurchases.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
        BillingResult result = owned
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Not owned: " + params.purchaseToken);
        handler.post(() -> listener.onConsumeResponse(result, params.purchaseToken));
    }
}
