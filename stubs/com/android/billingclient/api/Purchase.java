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

    /** getPurchaseState() */
    public int b() {
        return purchaseState;
    }

    /** getPurchaseToken() */
    public String c() {
        return purchaseToken;
    }

    /** isAcknowledged() */
    public boolean e() {
        return acknowledged;
    }

    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
