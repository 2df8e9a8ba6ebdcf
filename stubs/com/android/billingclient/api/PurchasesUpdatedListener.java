// Stand-in for Google Play Billing (not available here): only what this project calls.
package com.android.billingclient.api;

import java.util.List;

/**
 * Hears how each purchase flow ended.
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
