// Stand-in for Play Billing 4.x: PurchaseHistoryRecord of the local stand-in service (see BillingClient.StandIn).
package com.android.billingclient.api;

import java.util.ArrayList;

public class PurchaseHistoryRecord {
    private final Purchase purchase;

    PurchaseHistoryRecord(String sku) {
        this.purchase = new Purchase(sku);
    }

    public ArrayList<String> getSkus() {
        return purchase.getSkus();
    }

    public String getOriginalJson() {
        return purchase.getOriginalJson();
    }

    @Override
    public String toString() {
        return "PurchaseHistoryRecord. Json: " + getOriginalJson();
    }
}
