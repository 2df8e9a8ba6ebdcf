// Stand-in for Google Play Billing (not available here): only what this project calls.
package com.android.billingclient.api;

/**
 * Hears how a consume ended.
 */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
