/* Stand-in for Play Billing's BillingClientStateListener. */
package b2;

import com.android.billingclient.api.BillingResult;

public interface c_2 {

    /** onBillingSetupFinished(billingResult) */
    void a(BillingResult billingResult);

    /** onBillingServiceDisconnected() */
    void b();
}
