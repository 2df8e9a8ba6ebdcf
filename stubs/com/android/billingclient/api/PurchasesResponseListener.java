// Stand-in for Google Play Billing (not available here): only what this project calls.
package com.android.billingclient.api;

import java.util.List;

/**
 * Hears the answer to an owned purchases query.
 */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
