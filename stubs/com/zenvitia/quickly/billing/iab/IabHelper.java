/*
 * Stand-in for the app store's billing service (not the real billing library). It answers
 * unpaid: the inventory query succeeds with no purchase, and every purchase flow fails.
 */
package com.zenvitia.quickly.billing.iab;

import android.app.Activity;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;

    private static IabHelper instance;

    public static IabHelper create(Activity activity, IabListeners.InventoryFinishedListener listener) {
        if (instance == null) {
            instance = new IabHelper();
        }
        listener.onQueryInventoryFinished(
                new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory());
        return instance;
    }

    public static IabHelper getInstance() {
        return instance;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            IabListeners.PurchaseFinishedListener listener, String payload) {
        listener.onIabPurchaseFinished(
                new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Billing is not available: " + sku), null);
    }
}
