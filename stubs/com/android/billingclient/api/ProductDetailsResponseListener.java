// Stand-in for Google Play Billing (not available here): only what this project calls.
package com.android.billingclient.api;

import java.util.List;

/**
 * Hears the answer to a product details query.
 */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
