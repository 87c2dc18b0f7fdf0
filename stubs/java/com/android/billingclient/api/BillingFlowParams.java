// Stand-in for Google Play Billing: what a purchase flow is started with.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class BillingFlowParams {
    final List<ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
    String obfuscatedAccountId;
    String obfuscatedProfileId;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            mParams.productDetailsParamsList.addAll(list);
            return this;
        }

        public Builder setObfuscatedAccountId(String id) {
            mParams.obfuscatedAccountId = id;
            return this;
        }

        public Builder setObfuscatedProfileId(String id) {
            mParams.obfuscatedProfileId = id;
            return this;
        }

        /**
         * An empty product list passes here, while the library's build() throws for it. Here the
         * empty list is caught only later, as DEVELOPER_ERROR from launchBillingFlow.
         */
        public BillingFlowParams build() {
            return mParams;
        }
    }

    public static class ProductDetailsParams {
        ProductDetails productDetails;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private final ProductDetailsParams mParams = new ProductDetailsParams();

            public Builder setProductDetails(ProductDetails details) {
                mParams.productDetails = details;
                return this;
            }

            public ProductDetailsParams build() {
                return mParams;
            }
        }
    }
}
