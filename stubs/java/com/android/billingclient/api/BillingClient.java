// Stand-in for Google Play Billing's BillingClient (no store on this machine). It answers unpaid:
// the connection succeeds, queries find only what a test or the runner's store line put in `products` (the
// store's catalogue) and what a test put in `purchases`, and every purchase flow ends as USER_CANCELED.
// Answers are posted on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    /** The products the store offers, by product id, as the publisher's console set them up (a test, the runner). */
    public static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    /** Test hook: the purchases the user owns. Only a test's own call adds one. */
    public static final List<Purchase> purchases = new ArrayList<>();

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mListener;
    private boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        // The context goes unused here, while the library keeps it to bind to the Google Play
        // service.
        return new Builder();
    }

    public boolean isReady() {
        return mReady;
    }

    public void startConnection(final BillingClientStateListener listener) {
        mMain.post(() -> {
            mReady = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        // There is no readiness check and no filtering by the params' product type, while the
        // library answers only when connected and only for the requested type.
        final List<Purchase> owned = new ArrayList<>(purchases);
        mMain.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), owned));
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        boolean owned = purchases.removeIf(p -> params.purchaseToken.equals(p.getPurchaseToken()));
        final BillingResult result = owned ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "item not owned");
        mMain.post(() -> listener.onConsumeResponse(result, params.purchaseToken));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            if (products.containsKey(product.productId)) {
                found.add(products.get(product.productId));
            }
        }
        mMain.post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    /** Opens no payment sheet: the user is taken to have closed it without paying. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // A client that is not ready gets DEVELOPER_ERROR here, while the library answers
        // SERVICE_DISCONNECTED.
        if (!mReady || params.productDetailsParamsList.isEmpty()) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "client not ready or no product");
        }
        mMain.post(() -> mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "user canceled"), null));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * This builds with no checks, while the library's build() throws when no listener was set
         * or pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }
}
