// Stand-in for Google Play Billing: an owned purchase, its JSON as the store signed it and the
// signature. Serialised with Gson (fields originalJson, signature) into the SDK's delivery request.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String originalJson;
    private final String signature;

    public Purchase(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        try {
            return new JSONObject(originalJson).optString("purchaseToken");
        } catch (JSONException e) {
            // Bad JSON gives an empty token here; Play Billing's constructor throws JSONException
            // instead.
            return "";
        }
    }
}
