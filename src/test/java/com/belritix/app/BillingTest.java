/*
 * Drives the remove-ads purchase through the user interface. Each round seeds empty Firestore
 * data, starts the app, taps the splash's start button and checks whether an ad dialog opens, then
 * opens the in-app dialog from the drawer. BillingClient.setNextPurchaseForTests picks how the
 * next order ends. The result shows in the saved "adsRemoved" preference, in the toast, and in
 * whether the drawer item is visible.
 */
package com.belritix.app;

import static com.belritix.app.AppTestSupport.idle;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.Menu;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.belritix.app.activity.MainActivity;
import com.belritix.app.dialog.InAppDialog;
import com.belritix.app.dialog.NativeDialog;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Remove ads from the drawer, through the billing flow; the ads stay while unpaid. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private MainActivity main;

    /** Starts the app as a user does; whether the splash's start button shows an ad. */
    private boolean startShowsAd() throws Exception {
        AppTestSupport.seed("{}");
        main = AppTestSupport.startMain().get();
        // Resetting here means getLatestDialog can only return a dialog opened by this tap, not
        // one left over from startMain or an earlier round.
        ShadowDialog.reset();
        main.findViewById(R.id.start).performClick();
        idle(100);
        Dialog ad = ShadowDialog.getLatestDialog();
        if (ad != null) ad.dismiss();
        return ad instanceof NativeDialog;
    }

    private Menu drawer() {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    /** Remove ads in the drawer, then the dialog's button; the toast that follows. */
    private String removeAds() {
        ShadowDialog.reset();
        ShadowToast.reset();
        drawer().performIdentifierAction(R.id.nav_remove_ads, 0);
        idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof InAppDialog);
        dialog.findViewById(R.id.remove_ads).performClick();
        idle(100);
        return ShadowToast.getTextOfLatestToast();
    }

    private boolean adsRemoved() {
        return PreferenceManager.getDefaultSharedPreferences(main).getBoolean("adsRemoved", false);
    }

    @Test
    public void cancelledOrderKeepsTheAds() throws Exception {
        assertTrue(startShowsAd());
        // With no purchase queued, the order ends as a cancelled one, and the cancellation toast
        // is what removeAds returns.
        assertEquals("You canceled order", removeAds());
        assertFalse(adsRemoved());
        assertTrue(startShowsAd());
        assertTrue(drawer().findItem(R.id.nav_remove_ads).isVisible());
    }

    @Test
    public void paidOrderRemovesTheAdsAndPendingOneWaits() throws Exception {
        startShowsAd();
        BillingClient.setNextPurchaseForTests("remove_ads", Purchase.PurchaseState.PENDING);
        assertEquals("Purchase Pending", removeAds());
        assertFalse(adsRemoved());

        BillingClient.setNextPurchaseForTests("remove_ads", Purchase.PurchaseState.PURCHASED);
        // A completed purchase shows no toast, so the latest toast text is null.
        assertNull(removeAds());
        assertTrue(adsRemoved());
        // startShowsAd reseeds and restarts the app, but the "adsRemoved" preference saved by the
        // purchase still holds, so no ad dialog opens.
        assertFalse(startShowsAd());
        assertFalse(drawer().findItem(R.id.nav_remove_ads).isVisible());
    }
}
