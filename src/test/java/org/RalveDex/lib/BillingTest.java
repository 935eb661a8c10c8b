/*
 * Drives the billing glue in RalveDexActivity against an in-process store service that Robolectric
 * binds. installStore routes the billing bind intent to that service. awaitBilling then lets the
 * connection, the helper's worker threads and their posted answers finish, so assertions run after
 * each asynchronous step. Tests read what reached the native side through calls() and call(), and
 * some invoke the activity's purchase and inventory listeners directly to skip the store round
 * trip. The last test uses IabHelper alone with a fresh RSA key pair to check signature gating end
 * to end.
 */
package org.RalveDex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.util.Base64;

import com.android.vending.billing.PlayStoreStandIn;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import jp.obreto.kurohige.second.InAppBillingConstant;
import jp.obreto.kurohige.second.util.IabHelper;
import jp.obreto.kurohige.second.util.IabResult;
import jp.obreto.kurohige.second.util.Inventory;
import jp.obreto.kurohige.second.util.Purchase;

import org.junit.Test;

public class BillingTest extends RunningAppTest {
    private final PlayStoreStandIn store = new PlayStoreStandIn();

    private void installStore() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Without this mapping the bind reaches no store, which is the case
        // noPaymentsWithoutAStore checks.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "PlayStore"), store);
    }

    /** Lets the service connection, the billing worker threads and their answers run. */
    private static void awaitBilling() throws InterruptedException {
        // The first idle delivers the service connection, which starts the workers. Each thread
        // named with IabHelper's TAG is then joined for up to ten seconds, and the second idle
        // runs the results they posted to the main looper.
        idleMain();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("IabHelper")) thread.join(10_000);
        }
        idleMain();
    }

    private static String purchaseJson(String sku, String token) {
        return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\",\"developerPayload\":\"\"}";
    }

    @Test
    public void storeAllowsPaymentsAndABuyComesBackCancelled() throws Exception {
        installStore();
        RalveDexActivity.addTransactionObserver();
        awaitBilling();
        assertTrue(RalveDexActivity.canMakePayments());

        RalveDexActivity.buyItem(InAppBillingConstant.getMK1("pro"), false, false);
        // 1 is the user-cancelled code, as passed to the native failure callback.
        assertTrue(calls().contains(call("failure", 1)));
    }

    @Test
    public void noPaymentsWithoutAStore() throws Exception {
        RalveDexActivity.addTransactionObserver();
        awaitBilling();
        assertFalse(RalveDexActivity.canMakePayments());
    }

    @Test
    public void ownedPurchaseThatFailsVerificationIsNotTaken() throws Exception {
        String sku = InAppBillingConstant.getMK6("pro");
        // The owned purchase's signature doesn't verify against the app's key, so the item isn't
        // marked purchased, even though setup succeeded and payments stay allowed.
        store.addOwnedPurchase(purchaseJson(sku, "t6"), Base64.encodeToString(new byte[256], Base64.NO_WRAP));
        installStore();
        RalveDexActivity.addTransactionObserver();
        awaitBilling();
        assertTrue(RalveDexActivity.canMakePayments());
        assertFalse(RalveDexActivity.getIsPurchase(sku));
    }

    @Test
    public void finishedPurchaseIsConsumedAndReported() throws Exception {
        String json = purchaseJson(InAppBillingConstant.getMK30("pro"), "t30");
        store.addOwnedPurchase(json, "sig30");
        installStore();
        RalveDexActivity.addTransactionObserver();
        awaitBilling();
        // Drops the native calls made during setup so that only the purchase reports are checked.
        calls().clear();

        IabResult ok = new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "ok");
        // A purchase of an item the store doesn't own is reported first; the assertion only
        // requires the owned one to produce a success with its exact JSON and signature.
        RalveDexActivity.mPurchaseFinishedListener.onIabPurchaseFinished(ok, new Purchase(purchaseJson("other.item", "t1"), "s"));
        RalveDexActivity.mPurchaseFinishedListener.onIabPurchaseFinished(ok, new Purchase(json, "sig30"));
        awaitBilling();
        assertTrue(calls().contains(call("success", json, "sig30")));

        // consumed once, the store no longer owns it
        calls().clear();
        RalveDexActivity.mPurchaseFinishedListener.onIabPurchaseFinished(ok, new Purchase(json, "sig30"));
        awaitBilling();
        assertTrue(calls().contains(call("failure", 8)));
        assertFalse(calls().stream().anyMatch(c -> c.get(0).equals("success")));
    }

    @Test
    public void inventoryFillsThePurchases() throws Exception {
        String sku = InAppBillingConstant.getMK1("pro");
        Inventory inventory = new Inventory();
        inventory.addPurchase(new Purchase(purchaseJson(sku, "t1"), "sig1"));
        // Feeds an inventory straight to the listener, with no service involved.
        RalveDexActivity.mGotInventoryListener.onQueryInventoryFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "ok"), inventory);
        assertTrue(RalveDexActivity.getIsPurchase(sku));
        assertEquals(purchaseJson(sku, "t1"), RalveDexActivity.getPurchaseData(sku));
        assertEquals("sig1", RalveDexActivity.getPurchaseSignature(sku));
        assertFalse(RalveDexActivity.getIsPurchase(InAppBillingConstant.getMK12("pro")));
        // An item missing from the inventory reads as not purchased, with empty purchase data.
        assertEquals("", RalveDexActivity.getPurchaseData(InAppBillingConstant.getMK12("pro")));
    }

    @Test
    public void productIdsDependOnTheServerEnv() {
        assertEquals("com.entamedia.mahou.090", InAppBillingConstant.getMK85("pro"));
        assertEquals("jp.obreto.jkh.gplaytest.knife85", InAppBillingConstant.getMK85("dev"));
        // The environment match is case-sensitive: "Pro" gets an ID of the same form as "dev", not
        // the production one.
        assertEquals("jp.obreto.jkh.gplaytest.knife1", InAppBillingConstant.getMK1("Pro"));
    }

    @Test
    public void onlyPurchasesSignedWithTheAppKeyAreOwned() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        String json = purchaseJson("item", "t");
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        // Signs the exact UTF-8 JSON with SHA1withRSA, which is what verify checks.
        store.addOwnedPurchase(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
        installStore();

        IabHelper helper = new IabHelper(activity, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        Inventory[] owned = new Inventory[1];
        IabResult[] answer = new IabResult[1];
        // The query is chained inside the setup callback so it runs only once the binder is set.
        helper.startSetup(setup -> helper.queryInventoryAsync((result, inventory) -> {
            answer[0] = result;
            owned[0] = inventory;
        }));
        awaitBilling();
        assertTrue(answer[0].isSuccess());
        assertEquals(json, owned[0].getPurchase("item").getOriginalJson());

        // sign() resets the signer, so this second sign() covers no data and can't match item2's
        // JSON. The whole query then fails with the verification code.
        store.addOwnedPurchase(purchaseJson("item2", "t2"), Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
        helper.queryInventoryAsync((result, inventory) -> answer[0] = result);
        awaitBilling();
        assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, answer[0].getResponse());
    }
}
