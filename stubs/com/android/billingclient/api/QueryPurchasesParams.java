// Stand-in for Google Play Billing (not available here): only what this project calls.
package com.android.billingclient.api;

/**
 * The product type whose owned purchases are asked for.
 */
public class QueryPurchasesParams {
    final String productType;

    private QueryPurchasesParams(String productType) {
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String productType;

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public QueryPurchasesParams build() {
            // Accepts null, which the library's builder rejects.
            return new QueryPurchasesParams(productType);
        }
    }
}
