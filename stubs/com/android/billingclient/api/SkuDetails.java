/* Stand-in for Play Billing's SkuDetails: the product with the id that was asked for. */
package com.android.billingclient.api;

public class SkuDetails {

    final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }
}
