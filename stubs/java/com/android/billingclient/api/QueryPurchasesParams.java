// Stand-in for Google Play Billing: the product type a purchase query asks for.
package com.android.billingclient.api;

public class QueryPurchasesParams {
    String productType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final QueryPurchasesParams mParams = new QueryPurchasesParams();

        public Builder setProductType(String type) {
            mParams.productType = type;
            return this;
        }

        public QueryPurchasesParams build() {
            // Play Billing throws here without a product type.
            return mParams;
        }
    }
}
