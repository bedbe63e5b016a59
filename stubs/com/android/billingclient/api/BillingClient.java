/* Stand-in for Play Billing's BillingClient (SkuDetails-era API): the store answers unpaid. The
   connection succeeds, product details come back for the asked ids, and a billing flow ends as
   USER_CANCELED, unless a test has set the next purchase with setNextPurchaseForTests. Every answer
   reaches its listener on the main thread. No network, file or setting is read. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    /** The purchases made in this process, by token. */
    private static final Map<String, Purchase> purchases = new HashMap<>();
    private static String nextPurchaseSku;
    private static int nextPurchaseState;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Test hook, for tests only: the next billing flow for this sku ends with a purchase in this state
     * (Purchase.PurchaseState.PURCHASED or PENDING), delivered with OK, instead of USER_CANCELED.
     */
    public static void setNextPurchaseForTests(String sku, int purchaseState) {
        nextPurchaseSku = sku;
        nextPurchaseState = purchaseState;
    }

    public void startConnection(BillingClientStateListener listener) {
        main.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        // Unlike Play Billing, ids the store does not know still get details here.
        for (String sku : params.skus) details.add(new SkuDetails(sku));
        main.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    /**
     * Play Billing returns a BillingResult from this and shows the purchase screen; here nothing
     * is returned or shown.
     */
    public void launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.sku;
        if (!sku.equals(nextPurchaseSku)) {
            main.post(() -> purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
            return;
        }
        Purchase purchase = new Purchase(nextPurchaseState, "token-" + (purchases.size() + 1) + "-" + sku);
        nextPurchaseSku = null;
        purchases.put(purchase.getPurchaseToken(), purchase);
        main.post(() -> purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
                Collections.singletonList(purchase)));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = purchases.get(params.purchaseToken);
        if (purchase != null) purchase.acknowledged = true;
        int code = purchase != null ? BillingResponseCode.OK : BillingResponseCode.DEVELOPER_ERROR;
        main.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(code)));
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
    }

    public static class Builder {

        private PurchasesUpdatedListener listener;

        /** Pending purchases are always possible here. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
