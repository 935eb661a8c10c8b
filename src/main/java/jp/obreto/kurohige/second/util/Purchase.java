/*
 * Parses a store purchase JSON once, at construction, and keeps the raw JSON and signature beside
 * the fields read from it. Missing fields become empty strings through optString, and malformed
 * JSON throws JSONException to the caller. The token is read from "token", falling back to
 * "purchaseToken" when that key is absent.
 */
package jp.obreto.kurohige.second.util;

import org.json.JSONException;
import org.json.JSONObject;

/** One in-app purchase: the purchase JSON the store signed, and its signature. */
public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final String mSku;
    private final String mToken;
    private final String mDeveloperPayload;

    public Purchase(String originalJson, String signature) throws JSONException {
        JSONObject json = new JSONObject(originalJson);
        mOriginalJson = originalJson;
        mSignature = signature;
        mSku = json.optString("productId");
        mToken = json.optString("token", json.optString("purchaseToken"));
        mDeveloperPayload = json.optString("developerPayload");
    }

    public String getSku() {
        return mSku;
    }

    String getToken() {
        return mToken;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
