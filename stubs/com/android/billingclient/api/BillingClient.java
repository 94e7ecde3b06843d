// Stand-in for Play Billing 4.x: BillingClient backed by a local in-process service with no store; queries answer OK
// with the purchases that exist, by default none (unpaid), and launchBillingFlow never completes a purchase.
// Listeners are called back through the main Looper, like the real async API.
// Test-only: BillingClient.StandIn.ownPurchase(String sku) makes a purchase exist; BillingClient.StandIn.clearPurchases() removes all.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    /** Test-only switch for the owned purchases of this process. */
    public static final class StandIn {
        static final List<String> owned = new ArrayList<>();

        public static synchronized void ownPurchase(String sku) {
            if (!owned.contains(sku)) owned.add(sku);
        }

        public static synchronized void clearPurchases() {
            owned.clear();
        }

        static synchronized List<String> owned() {
            return new ArrayList<>(owned);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Context and enablePendingPurchases are ignored and a missing listener is accepted here,
         * whereas the library's build throws IllegalArgumentException when no listener is set or
         * pending purchases are not enabled.
         */
        public BillingClient build() {
            return new Local(listener);
        }
    }

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener);

    public abstract void queryPurchasesAsync(String skuType, PurchasesResponseListener listener);

    public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract void consumeAsync(ConsumeParams params, ConsumeResponseListener listener);

    private static final class Local extends BillingClient {
        private static final BillingResult OK = new BillingResult(BillingResponseCode.OK, "");
        private final Handler main = new Handler(Looper.getMainLooper());
        private final PurchasesUpdatedListener updated;

        Local(PurchasesUpdatedListener updated) {
            this.updated = updated;
        }

        @Override
        public void startConnection(final BillingClientStateListener listener) {
            main.post(new Runnable() {
                public void run() { listener.onBillingSetupFinished(OK); }
            });
        }

        @Override
        public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
            final List<PurchaseHistoryRecord> list = new ArrayList<>();
            for (String sku : StandIn.owned()) list.add(new PurchaseHistoryRecord(sku));
            main.post(new Runnable() {
                public void run() { listener.onPurchaseHistoryResponse(OK, list); }
            });
        }

        @Override
        public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
            final List<Purchase> list = new ArrayList<>();
            for (String sku : StandIn.owned()) list.add(new Purchase(sku));
            main.post(new Runnable() {
                public void run() { listener.onQueryPurchasesResponse(OK, list); }
            });
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
            final List<SkuDetails> list = new ArrayList<>();
            // Every asked sku gets details here, even one no store knows, while the library
            // returns only skus the store has.
            for (String sku : params.getSkusList()) list.add(new SkuDetails(sku, params.getSkuType()));
            main.post(new Runnable() {
                public void run() { listener.onSkuDetailsResponse(OK, list); }
            });
        }

        /** The flow "opens" (OK) and the user backs out: the listener gets USER_CANCELED and no purchase. */
        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            if (updated != null) {
                main.post(new Runnable() {
                    public void run() {
                        updated.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "stand-in: no store"), null);
                    }
                });
            }
            return OK;
        }

        @Override
        public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
            synchronized (StandIn.class) {
                StandIn.owned.remove(Purchase.skuOfToken(params.getPurchaseToken()));
            }
            main.post(new Runnable() {
                public void run() { listener.onConsumeResponse(OK, params.getPurchaseToken()); }
            });
        }
    }
}
