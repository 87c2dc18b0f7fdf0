// Stand-in for Google Play Billing: a product of the store (serialised with Gson for the game).
package com.android.billingclient.api;

public class ProductDetails {
    private final String productId;
    private final String name;
    private final String price;

    public ProductDetails(String productId, String name, String price) {
        this.productId = productId;
        this.name = name;
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }
}
