package com.android.billingclient.api;

/**
 * Stand-in for Google Play billing's record of an owned product (see BillingClient).
 */
public class Purchase {

    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
