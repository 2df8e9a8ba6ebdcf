// Stand-in for Google Play Billing (not available here): only what this project calls.
package com.android.billingclient.api;

import java.util.List;

/**
 * A paid purchase of one or more products, identified by its token.
 */
public class Purchase {

    public @interface PurchaseState {
        int PURCHASED = 1;
    }

    private final List<String> products;
    private final String purchaseToken;

    Purchase(List<String> products, String purchaseToken) {
        this.products = products;
        this.purchaseToken = purchaseToken;
    }

    public List<String> getProducts() {
        return products;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Always PURCHASED; the library also reports PENDING.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }
}
