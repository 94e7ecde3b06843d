/*
 * Wraps the Google Play Billing client around a single in-app product, the ad-removal item. start
 * or startSearchDetail must run first: each builds and connects a new billingClient, and every
 * other method uses that field. start checks purchase history and reports ownership through
 * SearchListener, persisting it with Persistence.storeAdPurchase. startSearchDetail fetches the
 * product's price and description for SearchListenerDetail. buyItem opens the purchase screen, and
 * its outcome comes back through the PurchasesUpdatedListener, which runs searchItem again;
 * cancelItem consumes owned purchases and stores ownership as false.
 */
package br.com.jalsavex.mylook.inapp;

import android.app.Activity;

import br.com.jalsavex.mylook.ads.Persistence;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class InAppUtil {

    public static int BUY_ACTION = 1354;
    /**
     * Replaced on every call to start or startSearchDetail, so the queries and the purchase flow
     * always go to the client built last.
     */
    private BillingClient billingClient;

    /**
     * Exact product id that SKU details and purchase records are matched against with equals or
     * contains.
     */
    private static final String AD_REMOVAL_BUY_ID = "ad_removal";

    Boolean isAdsDisabled = false;

    /**
     * Only searchItem calls boughtItem, and only with true, once a purchase of the product is
     * found.
     */
    public interface SearchListener {
        void boughtItem(boolean value);
    }

    public interface SearchListenerDetail {
        void dataUpdate(InAppData data);
        void error();
    }

    /**
     * Non-static inner class, so each instance belongs to an InAppUtil; searchDetail sets price,
     * description and hasBought and leaves skuAdRemoval null.
     */
    public class InAppData {
        public SkuDetails skuAdRemoval;
        public boolean hasBought = false;

        public String price;
        public String description;

        @Override
        public String toString() {
            return "InAppData{" +
                    "skuAdRemoval=" + skuAdRemoval +
                    ", hasBought=" + hasBought +
                    ", price='" + price + '\'' +
                    ", description='" + description + '\'' +
                    '}';
        }
    }

    public void destroy(Activity ac) {
        System.out.println("InAppUtil.destroy IMPLEMENTAR");
    }

    /**
     * Asks the store for the product's details and passes the first entry whose SKU equals the
     * product id to listener.dataUpdate. When the list is null or lacks the product, the listener
     * is not called at all.
     */
    private void searchDetail(Activity ac, SearchListenerDetail listener) {
        System.out.println("InAppUtil.searchDetail");

        List<String> skuList = new ArrayList<>();
        skuList.add(AD_REMOVAL_BUY_ID);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                // The list can be null when the query does not succeed, so it is checked before
                // the loop.
                if (list != null) {
                    for (SkuDetails skuDetails : list) {
                        if (skuDetails.getSku().equals(AD_REMOVAL_BUY_ID)) {
                            String price = skuDetails.getPrice();
                            String description = skuDetails.getDescription();
                            InAppData data = new InAppData();
                            data.description = description;
                            data.price = price;
                            data.hasBought = false;
                            listener.dataUpdate(data);
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Works like start, but once setup finishes it fetches product details instead of purchase
     * history. searchDetail runs whatever response code the setup result carries. Later purchase
     * updates still go to searchItem with searchListener.
     */
    public void startSearchDetail(Activity ac, SearchListener searchListener, SearchListenerDetail listener) {
        System.out.println("InAppUtil.startSearchDetail IMPLEMENTAR");

        this.billingClient = BillingClient.newBuilder(ac)
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                        System.out.println("InAppUtil.startSearchDetail.onPurchasesUpdated billingResult : " + billingResult + " ; [list] : " + list);
                        // The list passed in is only logged; ownership is decided again from
                        // purchase history, so a cancelled or failed purchase does not report
                        // anything by itself.
                        searchItem(ac, searchListener);
                    }
                }).build();

        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                System.out.println("InAppUtil.startSearchDetail.onBillingSetupFinished");
                // Runs only after the connection callback, because the detail query needs the
                // client set up first.
                searchDetail(ac, listener);
            }

            @Override
            public void onBillingServiceDisconnected() {
                System.out.println("InAppUtil.startSearchDetail.onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Queries purchase history for in-app items. The first record whose SKUs include the product
     * id stores ownership as true and calls boughtItem(true). Null or empty history, or no
     * matching record, stores and reports nothing, so the value already persisted stays as it was.
     */
    private void searchItem(final Activity ac, final SearchListener listener) {
        System.out.println("InAppUtil.searchItem");
        List<String> skuList = new ArrayList<>();
        skuList.add(AD_REMOVAL_BUY_ID);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP);

        this.billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                if (list == null || list.size() == 0) {
                    System.out.println("InAppUtil.searchItem.queryPurchaseHistoryAsync.onPurchaseHistoryResponse() [PurchaseHistoryRecord] NAO COMPROU NADA AINDA");
                } else {
                    for (PurchaseHistoryRecord purchaseHistoryRecord : list) {
                        System.out.println("InAppUtil.searchItem.queryPurchaseHistoryAsync.onPurchaseHistoryResponse() " + purchaseHistoryRecord.getSkus() + " [PurchaseHistoryRecord] getOriginalJson() : " + purchaseHistoryRecord.getOriginalJson());
                        if (purchaseHistoryRecord.getSkus().contains(AD_REMOVAL_BUY_ID)) {
                            // Ownership is persisted before the listener is told, and the loop
                            // stops at the first match, so the listener fires at most once per
                            // query.
                            Persistence.storeAdPurchase(ac, true);
                            listener.boughtItem(true);
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds a new client with pending purchases enabled and connects it. searchItem then runs
     * once setup finishes, whatever the result code, and again after every purchase update, so the
     * listener learns of ownership both at startup and right after buying.
     */
    public void start(final Activity ac, final SearchListener listener) {
        System.out.println("InAppUtil.start");

        this.billingClient = BillingClient.newBuilder(ac)
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                        System.out.println("InAppUtil.start.onPurchasesUpdated list : " + list);
                        searchItem(ac, listener);
                    }
                }).build();

        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                System.out.println("InAppUtil.start.onBillingSetupFinished " + billingResult);
                searchItem(ac, listener);
            }

            @Override
            public void onBillingServiceDisconnected() {
                System.out.println("InAppUtil.onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Lists the purchases the client reports as owned and consumes each one through its purchase
     * token. Each consume answers on its own; every OK response stores ownership as false, so with
     * several purchases the flag is written once per success. With no owned purchases nothing is
     * consumed and the stored flag is unchanged.
     */
    public void cancelItem(final Activity ac) {
        System.out.println("InAppUtil.cancelItem");

        List<String> skuList = new ArrayList<>();
        skuList.add(AD_REMOVAL_BUY_ID);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP);

        this.billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
                if (purchasesList == null || purchasesList.size() == 0) {
                    System.out.println("InAppUtil.cancelItem.onQueryPurchasesResponse() NAO ACHOU NENHUMA COMPRA PARA CANCELAR (CONSUMIR)");
                } else {
                    System.out.println("InAppUtil.cancelItem.onQueryPurchasesResponse() purchasesList SIZE : " + purchasesList.size());
                    for (Purchase p : purchasesList) {
                        System.out.println("InAppUtil.cancelItem.onQueryPurchasesResponse() [CANCELANDO] p.getSkus() " + p.getSkus() + " [Purchase] getOriginalJson() : " + p.getOriginalJson());
                        // The token identifies the single purchase to consume; this local params
                        // shadows the unused SkuDetailsParams builder above only inside the
                        // callback.
                        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(p.getPurchaseToken()).build();

                        billingClient.consumeAsync(params, new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult result, String token) {
                                System.out.println("InAppUtil.cancelItem.onConsumeResponse [RESPONSE_CODE] : " + result.getResponseCode());
                                // Only an OK response clears the stored flag; any other code is
                                // just logged.
                                if (result.getResponseCode()== BillingClient.BillingResponseCode.OK){
                                    System.out.println("InAppUtil.cancelItem.onConsumeFinished [CANCELADO] : " + p.getSkus());
                                    Persistence.storeAdPurchase(ac, false);
                                }
                            }
                        });


                    }
                }
            }
        });
    }

    /**
     * Fetches the product's details, then launches the Play purchase screen over the activity.
     * Nothing is returned here: the result arrives in the PurchasesUpdatedListener set by start or
     * startSearchDetail. If the list is null or does not contain the product, no flow is launched.
     */
    public void buyItem(final Activity ac) {
        System.out.println("InAppUtil.buyItem");

        List<String> skuList = new ArrayList<>();
        skuList.add(AD_REMOVAL_BUY_ID);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                System.out.println("InAppUtil.buyItem.onSkuDetailsResponse PRIMEIRO LISTANDO ITENS : " + list);
                if (list != null) {
                    for (SkuDetails skuDetails : list) {
                        System.out.println("InAppUtil.buyItem.onSkuDetailsResponse skuDetails : " + skuDetails);
                        if (skuDetails.getSku().equals(AD_REMOVAL_BUY_ID)) {
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetails)
                                    .build();
                            // The returned result tells only whether the flow could be launched,
                            // not whether the user bought the item, so it is just logged.
                            BillingResult result = billingClient.launchBillingFlow(ac, flowParams);
                            System.out.println("InAppUtil.buyItem.onSkuDetailsResponse result : " + result);
                            break;
                        }
                    }
                }
            }
        });
    }
}
