/*
 * Stand-in for the app store's billing service: the callbacks that IabHelper answers with.
 */
package com.zenvitia.quickly.billing.iab;

public class IabListeners {
    public interface InventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }
}
