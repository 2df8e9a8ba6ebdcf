package com.dm.doodlestorelibrary;

import com.android.billingclient.api.Purchase;

/**
 * An item sold in the store, named by its sku; credited once its purchase is consumed.
 */
public abstract class Goods {
    protected String sku;

    public Goods(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    /**
     * Called with the purchase that bought this sku. The item is credited here.
     */
    public abstract void onPurchaseSuccess(Purchase purchase);
}
