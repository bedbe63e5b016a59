/* Stand-in for Play Billing's Purchase: its state, token and whether it has been acknowledged. */
package com.android.billingclient.api;

public class Purchase {

    private final int purchaseState;
    private final String purchaseToken;
    boolean acknowledged;

    Purchase(int purchaseState, String purchaseToken) {
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
