// Stand-in for Google Play Billing (not available here): only what this project calls.
package com.android.billingclient.api;

/**
 * Hears how a connection to the store was set up, and when it was lost.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
