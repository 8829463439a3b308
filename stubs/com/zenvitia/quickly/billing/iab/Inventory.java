/*
 * Stand-in for the app store's billing service: the purchases owned. The stand-in itself never
 * adds one; only a test's own call to addPurchase does.
 */
package com.zenvitia.quickly.billing.iab;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
