/*
 * Store item for one SKU: a successful purchase passes the SKU to the activity's billing callback,
 * and the Purchase object is not read.
 */
package com.qualatia.gunship;

import com.android.billingclient.api.Purchase;
import com.dm.doodlestorelibrary.Goods;

public class CustomGoods extends Goods {
    private boolean adFree;
    private int increment;

    private MainActivity mainActivity;

    public CustomGoods(MainActivity mainActivity, String sku, int increment, boolean adFree) {
        super(sku);
        this.mainActivity = mainActivity;
        this.increment = increment;
        this.adFree = adFree;
    }

    /**
     * Final, so subclasses cannot change how a purchase is reported.
     */
    @Override
    final public void onPurchaseSuccess(Purchase purchase) {
        mainActivity.BillingFinishCallback(sku);
    }
}
