/* Stand-in for Play Billing's AcknowledgePurchaseParams and its Builder: the token of the purchase to
   acknowledge. */
package b2;

public class a_2 {

    public final String purchaseToken;

    private a_2(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    /** newBuilder() */
    public static Builder b() {
        return new Builder();
    }

    public static class Builder {

        private String purchaseToken;

        /** setPurchaseToken(token) */
        public Builder b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /** build() */
        public a_2 a() {
            return new a_2(purchaseToken);
        }
    }
}
