/*
 * Wraps a BillingDataSource for a fixed set of Goods: the constructor collects their skus,
 * onCreate builds the data source and attaches three inner listeners, and onDestroy releases it.
 * Until onCreate runs, and again after onDestroy, billingDataSource is null, so buy,
 * consumePurchase and getPrice do nothing or return empty. A purchase starts in buy, which first
 * checks getBillingReportCode. Billing then reports back through the inner listeners: the result
 * goes to the static PurchaseFinishedListener, consumption goes to the static start listener or is
 * consumed directly, and a finished consume notifies each matching Goods.
 */
package com.dm.doodlestorelibrary;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * the store api
 */
public class DoodleStore {
    /**
     * Numeric result codes from -3 to 8; they are instance fields, not static constants.
     */
    int SERVICE_TIMEOUT = -3;
    int FEATURE_NOT_SUPPORTED = -2;
    int SERVICE_DISCONNECTED = -1;
    int OK = 0;
    int USER_CANCELED = 1;
    int SERVICE_UNAVAILABLE = 2;
    int BILLING_UNAVAILABLE = 3;
    int ITEM_UNAVAILABLE = 4;
    int DEVELOPER_ERROR = 5;
    int ERROR = 6;
    int ITEM_ALREADY_OWNED = 7;
    int ITEM_NOT_OWNED = 8;

    /**
     * Report codes start at 10000, outside the -3 to 8 range above; getBillingReportCode returns
     * NoSkuDetails, CanNotPurchase and Null directly.
     */
    int billingReportCode_NotSetup = 10000;
    int billingReportCode_Disconnect = 10001;
    int billingReportCode_CanNotPurchase = 10002;
    int billingReportCode_NoSkuDetails = 10003;
    int billingReportCode_Null = 10004;

    public interface InAppBillingStartConsumeListener {
        void onInAppBillingStartConsume(Purchase purchase);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseSuccess();

        void onPurchaseFail(String msg);
    }

    /**
     * Both listeners are static, so one setting is shared by every DoodleStore; a null purchase
     * listener drops results, and a null consume listener means purchases are consumed
     * immediately.
     */
    static PurchaseFinishedListener purchaseFinishedListener;
    static InAppBillingStartConsumeListener inAppBillingStartConsumeListener;

    public static void setPurchaseFinishedListener(PurchaseFinishedListener listener) {
        purchaseFinishedListener = listener;
    }

    public static void setInAppBillingStartConsumeListener(InAppBillingStartConsumeListener listener) {
        inAppBillingStartConsumeListener = listener;
    }


    private static final String TAG = "DoodleStore";

    Activity activity;

    private String[] goodsSkus;
    private Goods[] goodsArray;
    private BillingDataSource billingDataSource;
    String base64EncodedPublicKey;

    /**
     * Cloning the varargs array keeps later changes to the caller's array out of goodsArray,
     * though the Goods objects themselves are shared. goodsSkus runs parallel to it, so goods with
     * skus "a" and "b" give {"a", "b"}; a null element throws here.
     */
    public DoodleStore(String base64EncodedPublicKey, Goods... goods) {
        this.base64EncodedPublicKey = base64EncodedPublicKey;

        goodsArray = goods.clone();
        goodsSkus = new String[goods.length];
        for (int i = 0; i < goods.length; i++) {
            goodsSkus[i] = goods[i].sku;
        }
    }


    /**
     * Shows nothing before onCreate sets activity, and any exception from Toast is printed rather
     * than thrown.
     */
    void alert(String toastText) {
        try {
            if (activity != null) {
                Toast.makeText(activity, toastText, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void complain(String message) {
        Log.e(TAG, "****Error: " + message);
        alert(message);
    }


    // We're being destroyed. It's important to dispose of the helper here!
    public void onDestroy() {
        Log.d(TAG, "Destroying DoodleStore");

        if (billingDataSource != null)
            billingDataSource.destory();

        // Clearing the reference makes later calls return early and makes getBillingReportCode
        // return billingReportCode_Null until onCreate runs again.
        billingDataSource = null;
    }


    public void onResume() {
        if (billingDataSource != null)
            billingDataSource.resume();
    }

    public void onCreate(Activity activity) {
        this.activity = activity;

        Application application = activity.getApplication();
        // Uses the application context and passes the sku list plus the key through unchanged.
        billingDataSource = BillingDataSource.getInstance(application, goodsSkus, null, goodsSkus, base64EncodedPublicKey);
        // All three callbacks are routed back into this instance's inner listeners.
        billingDataSource.setListener(onIabPurchaseFinishedListener, onConsumeStartListener, onConsumeFinishedListener);
    }


    BillingDataSource.OnIabPurchaseFinishedListener onIabPurchaseFinishedListener = new BillingDataSource.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(BillingResult result, List<Purchase> list) {
            // With no listener registered, the result is discarded.
            if (purchaseFinishedListener == null)
                return;

            // Only BillingResponseCode.OK counts as success; every other code reaches
            // onPurchaseFail with the result's debug message, and the purchase list is not used.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                purchaseFinishedListener.onPurchaseSuccess();
            } else {
                purchaseFinishedListener.onPurchaseFail(result.getDebugMessage());
            }

        }
    };

    BillingDataSource.OnConsumeStartListener onConsumeStartListener = new BillingDataSource.OnConsumeStartListener() {
        @Override
        public void onConsumeStart(Purchase purchase) {
            // A registered listener decides when to consume and is expected to call
            // consumePurchase itself; otherwise the purchase is consumed at once.
            if (inAppBillingStartConsumeListener != null) {
                inAppBillingStartConsumeListener.onInAppBillingStartConsume(purchase);
            } else {
                consumePurchase(purchase);
            }
        }
    };

    BillingDataSource.OnConsumeFinishedListener onConsumeFinishedListener = new BillingDataSource.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase) {
            // Every Goods whose sku is among the purchase's products is notified, so a
            // multi-product purchase can notify several Goods and a Goods passed twice is notified
            // twice.
            for (Goods goods : goodsArray) {
                if (purchase.getProducts().contains(goods.getSku()))
                    goods.onPurchaseSuccess(purchase);
            }

        }
    };

    public void consumePurchase(Purchase purchase) {
        // No-op before onCreate or after onDestroy.
        if (billingDataSource == null)
            return;
        billingDataSource.doConsumePurchase(purchase);
    }


    public void buy(Goods goods) {
        // Both account and profile ids are sent as empty strings.
        buy(goods, "", "");
    }

    public void buy(Goods goods, String obfuscatedAccountId, String obfuscatedProfileId) {
        if (billingDataSource == null)
            return;

        int reportCode = getBillingReportCode(goods);
        // Zero is BillingResponseCode.OK; for example, missing sku details give 10003, which shows
        // "Not support, sorry! code=10003" and starts no flow.
        if (reportCode != 0) {
            // not ok
            complain("Not support, sorry! code=" + reportCode);
            return;
        }
        Log.i(TAG, "start purchase");
        billingDataSource.launchBillingFlow(activity, goods.getSku(), obfuscatedAccountId, obfuscatedProfileId);
    }


    public String getPrice(Goods goods) {
        // Returns an empty string until the data source exists.
        if (billingDataSource == null)
            return "";
        return billingDataSource.getSkuPrice(goods.getSku());
    }

    /**
     * Checks run in order and the first failure wins: no data source gives 10004, incomplete setup
     * gives the data source's own code, no sku details gives 10003, not purchasable gives 10002,
     * and otherwise 0.
     */
    public int getBillingReportCode(Goods goods) {
        if (billingDataSource == null)
            return billingReportCode_Null;
        if (!billingDataSource.IsBillingSetupComplete()) {
            return billingDataSource.BillingReportCode();
        }
        if (!billingDataSource.hasSkuDetails(goods.getSku())) {
            return billingReportCode_NoSkuDetails;
        }
        if (!billingDataSource.canPurchase(goods.getSku())) {
            return billingReportCode_CanNotPurchase;
        }
        return BillingClient.BillingResponseCode.OK;
    }

}
