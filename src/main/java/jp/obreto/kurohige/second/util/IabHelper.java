/*
 * Wraps the store's billing service binder in an asynchronous, listener-based API. startSetup
 * binds the service and stores the binder in mService, and every later call reads that field, so
 * setup must have connected before any query, purchase or consume. Queries and consumes run on a
 * new worker thread with a copy of the binder, then post their result back through mHandler. A
 * purchase instead starts on the caller's activity and ends when the app passes its activity
 * result to handleActivityResult, which pairs the answer with the saved request code and listener.
 * verify gates every purchase this class reports.
 */
package jp.obreto.kurohige.second.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Talks to the store's in-app billing service (version 3): setup, the owned purchases, the
 * purchase flow and consuming. Every purchase must verify against the app's public key.
 * Asynchronous answers reach their listeners on the main thread.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * Negative codes mark failures this class detects itself, keeping them apart from the
     * service's own codes, which IabResult passes on unchanged.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;

    static final String TAG = "IabHelper";
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Bundle and intent-extra keys under which the service puts its answers.
     */
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context mContext;
    private final String mBase64PublicKey;
    /**
     * Bound to the main looper so worker threads can hand results to listeners on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    /**
     * Null until the connection callback runs, and null again after a disconnect or dispose.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Hold the request code and listener of the one pending purchase flow. A newer launch
     * overwrites both, and handleActivityResult clears the listener so each answer is delivered
     * once.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        // Keeps the application context, not the caller's activity; binding and unbinding both use
        // this same context.
        mContext = context.getApplicationContext();
        mBase64PublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    private void logDebug(String message) {
        if (mDebugLog) Log.d(TAG, message);
    }

    /** Binds the billing service and asks whether in-app billing is supported. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                mService = IInAppBillingService.Stub.asInterface(binder);
                // Starts as unavailable so that a null binder, as when binding failed, reports
                // failure instead of success.
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (mService != null) {
                        response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    }
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                logDebug("Billing setup answered " + response);
                // Only a response of 0 counts as success; every other code, including the local
                // remote-exception code, gets the unavailable message.
                listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Setup successful." : "In-app billing unavailable."));
            }

            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // If the system finds no billing service, the callback is invoked directly with no binder,
        // so the listener still gets the unavailable result.
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn.onServiceConnected(null, null);
        }
    }

    public void dispose() {
        // Unbinds only if setup ran. Clearing the purchase listener means a late activity result
        // goes unhandled.
        if (mServiceConn != null) mContext.unbindService(mServiceConn);
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /** Lists the owned in-app purchases; one whose signature does not verify fails the query. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // Copied before switching threads so a dispose or disconnect during the query doesn't
        // change which binder the worker uses.
        final IInAppBillingService service = mService;
        runAsync(() -> {
            Inventory inventory = new Inventory();
            IabResult result = queryPurchases(service, inventory);
            // Posted to the main thread. The listener gets the inventory as filled so far, even
            // when the result is a failure.
            mHandler.post(() -> listener.onQueryInventoryFinished(result, inventory));
        });
    }

    private IabResult queryPurchases(IInAppBillingService service, Inventory inventory) {
        String continuationToken = null;
        try {
            // Pages through owned items. Each call passes the previous answer's continuation
            // token, starting from null, and the loop ends when an answer carries none.
            do {
                Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
                int response = owned.getInt(RESPONSE_CODE);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    return new IabResult(response, "Error querying owned items.");
                }
                ArrayList<String> data = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
                ArrayList<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
                if (data == null || signatures == null) {
                    return new IabResult(IABHELPER_BAD_RESPONSE, "Owned items answer lacks its lists.");
                }
                // The data and signature lists are paired by index. One signature that fails to
                // verify aborts the whole query, but purchases added before it stay in the
                // inventory.
                for (int i = 0; i < data.size(); i++) {
                    if (!verify(data.get(i), signatures.get(i))) {
                        return new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
                    }
                    inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
                }
                continuationToken = owned.getString(INAPP_CONTINUATION_TOKEN);
            } while (continuationToken != null);
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while querying owned items.");
        } catch (JSONException e) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data.");
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /** Asks the store for a buy intent and starts it; the answer comes to handleActivityResult. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String developerPayload) {
        // Defaults to unavailable so a missing binder falls through to the failure report below.
        int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
        try {
            if (mService != null) {
                Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, developerPayload);
                response = buy.getInt(RESPONSE_CODE);
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    PendingIntent buyIntent = buy.getParcelable(RESPONSE_BUY_INTENT);
                    // Saved before the intent starts so handleActivityResult can match the answer;
                    // if sending fails, the listener is dropped again.
                    mRequestCode = requestCode;
                    mPurchaseListener = listener;
                    activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                    return;
                }
            }
        } catch (RemoteException e) {
            response = IABHELPER_REMOTE_EXCEPTION;
        } catch (IntentSender.SendIntentException e) {
            mPurchaseListener = null;
            response = IABHELPER_SEND_INTENT_FAILED;
        }
        // Every failure path ends here and reports the response with no purchase, synchronously on
        // the caller's thread.
        listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku + "."), null);
    }

    /** Returns whether the result was the purchase flow's, and if so reports the purchase. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or arriving when no purchase is pending, are left to
        // the caller.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        // A missing response code counts as OK, so the activity's resultCode decides. For example,
        // RESULT_CANCELED with no extra gives response 0, which the branch below turns into 1,
        // user cancelled.
        int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        Purchase purchase = null;
        if (resultCode != Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            response = BILLING_RESPONSE_RESULT_USER_CANCELED;
        } else if (response == BILLING_RESPONSE_RESULT_OK) {
            try {
                if (purchaseData == null || signature == null) {
                    response = IABHELPER_BAD_RESPONSE;
                } else if (!verify(purchaseData, signature)) {
                    response = IABHELPER_VERIFICATION_FAILED;
                } else {
                    purchase = new Purchase(purchaseData, signature);
                }
            } catch (JSONException e) {
                response = IABHELPER_BAD_RESPONSE;
            }
        }
        listener.onIabPurchaseFinished(new IabResult(response, "Purchase answered " + response + "."), purchase);
        return true;
    }

    /** Asks the store to consume the purchase, so that it can be bought again. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final IInAppBillingService service = mService;
        runAsync(() -> {
            int response;
            try {
                // Consumes by the purchase token and passes on the store's response code as is.
                response = service.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
            } catch (RemoteException e) {
                response = IABHELPER_REMOTE_EXCEPTION;
            }
            IabResult result = new IabResult(response, "Consuming " + purchase.getSku() + " answered " + response + ".");
            mHandler.post(() -> listener.onConsumeFinished(purchase, result));
        });
    }

    private void runAsync(Runnable work) {
        // Each call gets its own new thread, named with TAG.
        new Thread(work, TAG).start();
    }

    /** True only when the signature is the app's key's SHA1withRSA signature of the data. */
    boolean verify(String data, String signature) {
        try {
            // Rebuilds the RSA key from its Base64 X.509 form on every call. The Base64 signature
            // is checked over the UTF-8 bytes of the JSON exactly as the store sent it.
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mBase64PublicKey, Base64.DEFAULT))));
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // a malformed key or signature verifies nothing
            logDebug("Verification failed: " + e);
            // Any exception, whether from a bad key, bad Base64 or an unknown algorithm, makes the
            // check return false instead of propagating.
            return false;
        }
    }
}
