// Stand-in for Google Play Billing: the product ids a product query asks for.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class QueryProductDetailsParams {
    final List<Product> productList = new ArrayList<>();

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final QueryProductDetailsParams mParams = new QueryProductDetailsParams();

        public Builder setProductList(List<Product> list) {
            mParams.productList.addAll(list);
            return this;
        }

        public QueryProductDetailsParams build() {
            // Play Billing throws IllegalArgumentException here for an empty list or mixed product
            // types; this stub checks nothing.
            return mParams;
        }
    }

    public static class Product {
        String productId;
        String productType;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private final Product mProduct = new Product();

            public Builder setProductId(String id) {
                mProduct.productId = id;
                return this;
            }

            public Builder setProductType(String type) {
                mProduct.productType = type;
                return this;
            }

            public Product build() {
                return mProduct;
            }
        }
    }
}
