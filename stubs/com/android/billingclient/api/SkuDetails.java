// Stand-in for Play Billing 4.x: SkuDetails the local stand-in service makes up for any asked sku.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return "US$ 0.99";
    }

    public String getDescription() {
        return "Stand-in item " + sku;
    }

    @Override
    public String toString() {
        return "SkuDetails: {\"productId\":\"" + sku + "\",\"type\":\"" + type + "\",\"price\":\"" + getPrice() + "\"}";
    }
}
