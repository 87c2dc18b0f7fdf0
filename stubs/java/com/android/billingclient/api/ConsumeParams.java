// Stand-in for Google Play Billing: the purchase token to consume.
package com.android.billingclient.api;

public class ConsumeParams {
    String purchaseToken = "";

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final ConsumeParams mParams = new ConsumeParams();

        public Builder setPurchaseToken(String token) {
            mParams.purchaseToken = token;
            return this;
        }

        /**
         * An unset token passes here, while the library's build() throws.
         */
        public ConsumeParams build() {
            return mParams;
        }
    }
}
