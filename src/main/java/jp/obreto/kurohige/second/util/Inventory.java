package jp.obreto.kurohige.second.util;

import java.util.HashMap;
import java.util.Map;

/** The verified in-app purchases the user owns, by product ID. */
public class Inventory {
    private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }

    /**
     * Keyed by product ID: a second purchase with the same sku replaces the first.
     */
    public void addPurchase(Purchase purchase) {
        mPurchases.put(purchase.getSku(), purchase);
    }
}
