package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Play Store's billing service, which answers unpaid: billing is supported,
 * nothing is owned, a buy request comes back cancelled by the user and consuming an item that
 * is not owned fails. Only a test's own call to addOwnedPurchase gives it a purchase.
 * Register it for the bind intent as installing the store would.
 */
public class PlayStoreStandIn extends IInAppBillingService.Stub {
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    // purchase JSON -> signature
    private final Map<String, String> owned = new LinkedHashMap<>();

    public synchronized void addOwnedPurchase(String purchaseJson, String signature) {
        owned.put(purchaseJson, signature);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        // Unlike the Play Store, no INAPP_PURCHASE_ITEM_LIST or continuation token is returned;
        // type and continuationToken are ignored.
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned.keySet()));
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(owned.values()));
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (String json : owned.keySet()) {
            try {
                if (new JSONObject(json).optString("purchaseToken").equals(purchaseToken)) {
                    owned.remove(json);
                    return RESULT_OK;
                }
            } catch (JSONException e) {
                // not a purchase of this token
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }
}
