// Stand-in for Google Play Billing: a response code and its message.
package com.android.billingclient.api;

public class BillingResult {
    private final int mCode;
    private final String mMessage;

    BillingResult(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getResponseCode() {
        return mCode;
    }

    public String getDebugMessage() {
        return mMessage;
    }
}
