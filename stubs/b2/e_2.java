/* Stand-in for Play Billing's PurchasesUpdatedListener. */
package b2;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface e_2 {

    /** onPurchasesUpdated(billingResult, purchases) */
    void u(BillingResult billingResult, List<Purchase> purchases);
}
