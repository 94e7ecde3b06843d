// Stand-in for Play Billing 4.x: Purchase, an owned item of the local stand-in service (see BillingClient.StandIn).
package com.android.billingclient.api;

import java.util.ArrayList;

public class Purchase {
    private static final String TOKEN_PREFIX = "stand-in-token-";
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    static String skuOfToken(String token) {
        return token.substring(TOKEN_PREFIX.length());
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(sku);
        return skus;
    }

    public String getPurchaseToken() {
        return TOKEN_PREFIX + sku;
    }

    public String getOriginalJson() {
        // This JSON holds only productId, purchaseToken and purchaseState, fewer fields than a
        // store purchase carries.
        return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + getPurchaseToken() + "\",\"purchaseState\":0}";
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + getOriginalJson();
    }
}
