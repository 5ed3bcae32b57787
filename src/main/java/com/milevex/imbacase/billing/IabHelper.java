/*
 * Wraps the in-app billing service, version 3, for one-time products. startSetup binds it and
 * checks support, queryInventoryAsync reads verified purchases and product details,
 * launchPurchaseFlow with handleActivityResult runs a purchase, and consumeAsync or
 * consumeMultiAsync consume purchases. Queries and consumes call the service on a new thread and
 * post results to the main looper, while the purchase flow calls it on the caller's thread.
 * startAsync and endAsync allow one operation at a time, and every finish clears it before its
 * listener runs. dispose sets a flag that posted results and the setup callback check.
 */
package com.milevex.imbacase.billing;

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
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Talks to the in-app billing service (API version 3) for one-time products. Purchases are accepted only
 * when their signature verifies against the app's public key. Listeners are called on the main thread;
 * only one asynchronous operation runs at a time.
 */
public class IabHelper {
    /** Response codes of the billing service. */
    static final int RESULT_OK = 0;
    static final int RESULT_BILLING_UNAVAILABLE = 3;

    /** Response codes of this helper. */
    static final int ERROR_REMOTE = -1001;
    static final int ERROR_BAD_RESPONSE = -1002;
    static final int ERROR_VERIFICATION = -1003;
    static final int ERROR_SEND_INTENT = -1004;
    public static final int ERROR_USER_CANCELLED = -1005;
    static final int ERROR_UNKNOWN_RESULT = -1006;
    static final int ERROR_MISSING_TOKEN = -1007;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE = "inapp";

    private final Context context;
    private final String publicKey;
    /**
     * Posts background results onto the main thread, where listeners are called.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLogging;
    private String debugTag;
    /**
     * Set on connect and cleared on disconnect or dispose; background work captures it once when
     * it starts.
     */
    private IInAppBillingService service;
    private ServiceConnection connection;
    private boolean disposed;
    /**
     * Name of the running asynchronous operation, or null when idle; it also appears in the busy
     * exception's message.
     */
    private String asyncOperation;
    /**
     * Together with purchaseListener this marks the one pending purchase: a non-null listener
     * means a buy intent was started and its result is still awaited.
     */
    private int purchaseRequestCode;
    private OnPurchaseFinishedListener purchaseListener;

    /**
     * @param base64Key the app's public key (X.509, Base64); purchases are verified with it
     */
    public IabHelper(Context context, String base64Key) {
        this.context = context;
        this.publicKey = base64Key;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        debugLogging = enable;
        debugTag = tag;
    }

    /**
     * Binds the billing service and checks that it supports in-app products.
     */
    public void startSetup(final OnSetupFinishedListener listener) {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that completes after dispose reports nothing.
                if (disposed) {
                    return;
                }
                service = IInAppBillingService.asInterface(binder);
                IabResult result;
                // asInterface gives null for a null binder, which is reported as billing
                // unavailable.
                if (service == null) {
                    result = new IabResult(RESULT_BILLING_UNAVAILABLE, "Billing service unavailable");
                } else {
                    try {
                        // A non-zero answer is passed through as the result code, so the listener
                        // sees which response the service gave.
                        int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE);
                        result = new IabResult(response, response == RESULT_OK ? "Setup successful"
                                : "In-app billing not supported (response " + response + ")");
                    } catch (RemoteException e) {
                        result = new IabResult(ERROR_REMOTE, "Remote exception during setup");
                    }
                }
                logDebug("Setup finished: " + result);
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the reference is dropped; getService then returns null.
                service = null;
            }
        };
        // The platform requires an explicit package when binding a service, so the intent names
        // the store's package.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // When binding is refused, connection is cleared so that dispose does not unbind it, and
        // the listener is called at once on the caller's thread.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            listener.onIabSetupFinished(new IabResult(RESULT_BILLING_UNAVAILABLE, "Billing service unavailable"));
        }
    }

    /**
     * Unbinds the service; no listener is called afterwards.
     */
    public void dispose() {
        // Set first so that results already posted to the main thread see it and skip their
        // listener calls.
        disposed = true;
        if (connection != null) {
            context.unbindService(connection);
        }
        connection = null;
        service = null;
        purchaseListener = null;
    }

    public boolean isDisposed() {
        return disposed;
    }

    /**
     * The bound billing service, or null before setup.
     */
    public IInAppBillingService getService() {
        return service;
    }

    /**
     * Reads the owned purchases (only those whose signature verifies) and, if querySkuDetails, the details
     * of moreItemSkus. Subscriptions are not queried.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    List<String> moreSubsSkus, final OnInventoryQueryListener listener)
            throws IabAsyncInProgressException {
        // Throws before any work while another operation runs, leaving that operation's state
        // untouched.
        startAsync("queryInventory");
        // Captured on the calling thread so the worker uses the service as it was at the start,
        // even if the field changes later.
        final IInAppBillingService billing = service;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                IabResult result;
                try {
                    // Product details are read only after the purchases succeed; a failed
                    // purchases read keeps its own code.
                    result = readPurchases(billing, inventory);
                    if (result.isSuccess() && querySkuDetails) {
                        result = readSkuDetails(billing, inventory, moreItemSkus);
                    }
                } catch (RemoteException e) {
                    result = new IabResult(ERROR_REMOTE, "Remote exception while querying the inventory");
                } catch (JSONException e) {
                    result = new IabResult(ERROR_BAD_RESPONSE, "Bad inventory data from the billing service");
                }
                final IabResult finalResult = result;
                // The listener gets the inventory only on success and null otherwise, even if some
                // purchases had already been added.
                final Inventory finalInventory = result.isSuccess() ? inventory : null;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared on the main thread before the listener runs, so the listener may
                        // start another operation; this runs even when disposed, so the flag never
                        // stays set.
                        endAsync();
                        if (!disposed) {
                            listener.onQueryInventoryFinished(finalResult, finalInventory);
                        }
                    }
                });
            }
        }).start();
    }

    private IabResult readPurchases(IInAppBillingService billing, Inventory inventory) throws RemoteException, JSONException {
        String continuationToken = null;
        // Reads one page per call, and a non-empty continuation token asks for the next page. For
        // example, a first answer with a token and a second without one gives two calls and one
        // combined inventory.
        do {
            Bundle answer = billing.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE, continuationToken);
            int response = answer.getInt("RESPONSE_CODE");
            if (response != RESULT_OK) {
                return new IabResult(response, "Could not read the purchases (response " + response + ")");
            }
            List<String> data = answer.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            List<String> signatures = answer.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if (data == null || signatures == null) {
                return new IabResult(ERROR_BAD_RESPONSE, "The purchases answer lacks its lists");
            }
            // The two lists are paired by index; a purchase whose signature fails is left out and
            // logged without failing the query.
            for (int i = 0; i < data.size(); i++) {
                if (verify(data.get(i), signatures.get(i))) {
                    inventory.addPurchase(new Purchase(data.get(i)));
                } else {
                    logDebug("Signature verification failed, purchase skipped: " + data.get(i));
                }
            }
            continuationToken = answer.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continuationToken));
        return new IabResult(RESULT_OK, "Inventory query successful");
    }

    private IabResult readSkuDetails(IInAppBillingService billing, Inventory inventory, List<String> moreItemSkus)
            throws RemoteException, JSONException {
        // Nothing is asked of the service for a null or empty list, and this still counts as
        // success.
        if (moreItemSkus == null || moreItemSkus.isEmpty()) {
            return new IabResult(RESULT_OK, "No products to query");
        }
        Bundle request = new Bundle();
        // Copied because the Bundle accepts only an ArrayList.
        request.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(moreItemSkus));
        Bundle answer = billing.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE, request);
        int response = answer.getInt("RESPONSE_CODE");
        if (response != RESULT_OK) {
            return new IabResult(response, "Could not read the product details (response " + response + ")");
        }
        List<String> details = answer.getStringArrayList("DETAILS_LIST");
        if (details == null) {
            return new IabResult(ERROR_BAD_RESPONSE, "The product details answer lacks its list");
        }
        for (String json : details) {
            inventory.addSkuDetails(new SkuDetails(json));
        }
        return new IabResult(RESULT_OK, "Inventory query successful");
    }

    /**
     * Asks the service for the buy intent of sku and starts it from fragment, so that the result reaches
     * fragment.onActivityResult, which must pass it to {@link #handleActivityResult(int, int, Intent)}.
     */
    public void launchPurchaseFlow(Fragment fragment, String sku, int requestCode,
                                   OnPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        startAsync("launchPurchaseFlow");
        IabResult failure;
        try {
            // Called on the caller's thread, unlike the inventory and consume calls.
            Bundle answer = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE, extraData);
            int response = answer.getInt("RESPONSE_CODE");
            if (response == RESULT_OK) {
                PendingIntent buyIntent = answer.getParcelable("BUY_INTENT");
                // Recorded before the intent starts so handleActivityResult can match the result;
                // on this path the operation stays open until that result arrives.
                purchaseRequestCode = requestCode;
                purchaseListener = listener;
                fragment.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0, null);
                return;
            }
            failure = new IabResult(response, "Unable to buy " + sku + " (response " + response + ")");
        } catch (IntentSender.SendIntentException e) {
            failure = new IabResult(ERROR_SEND_INTENT, "Could not start the purchase of " + sku);
        } catch (RemoteException e) {
            failure = new IabResult(ERROR_REMOTE, "Remote exception while buying " + sku);
        }
        // Every failure path clears the pending purchase and the operation before reporting, so a
        // SendIntentException after the fields were set leaves nothing pending. The listener is
        // then called synchronously with a null purchase.
        purchaseListener = null;
        endAsync();
        listener.onIabPurchaseFinished(failure, null);
    }

    /**
     * Ends the purchase flow started with requestCode: the purchase is accepted only if its signature
     * verifies. Returns false for any other request.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a result with no pending purchase such as a second delivery,
        // returns false without touching the operation.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        // Taken and cleared before the listener runs, so one flow finishes at most once and the
        // listener may start a new operation.
        OnPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        endAsync();
        String purchaseData = data != null ? data.getStringExtra("INAPP_PURCHASE_DATA") : null;
        String signature = data != null ? data.getStringExtra("INAPP_DATA_SIGNATURE") : null;
        // A missing RESPONSE_CODE extra counts as success, and a null Intent leaves both strings
        // null.
        int response = data != null ? data.getIntExtra("RESPONSE_CODE", RESULT_OK) : RESULT_OK;
        IabResult result;
        Purchase purchase = null;
        // The checks run in order: user cancel, other activity result, service response, missing
        // fields, signature, then parsing. For example, RESULT_OK with a response of 0 and both
        // fields present but a bad signature gives ERROR_VERIFICATION with a null purchase.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(ERROR_USER_CANCELLED, "Purchase cancelled by the user");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(ERROR_UNKNOWN_RESULT, "Unknown purchase result code " + resultCode);
        } else if (response != RESULT_OK) {
            result = new IabResult(response, "Purchase failed (response " + response + ")");
        } else if (purchaseData == null || signature == null) {
            result = new IabResult(ERROR_BAD_RESPONSE, "The purchase result lacks its data or signature");
        } else if (!verify(purchaseData, signature)) {
            result = new IabResult(ERROR_VERIFICATION, "Signature verification failed");
        } else {
            try {
                purchase = new Purchase(purchaseData);
                result = new IabResult(RESULT_OK, "Purchase successful");
            } catch (JSONException e) {
                result = new IabResult(ERROR_BAD_RESPONSE, "Bad purchase data");
            }
        }
        logDebug("Purchase finished: " + result);
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        // A one-item list lets both public forms share one worker; the single listener then gets
        // element 0.
        consumeInBackground(Collections.singletonList(purchase), listener, null);
    }

    public void consumeMultiAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener)
            throws IabAsyncInProgressException {
        consumeInBackground(purchases, null, listener);
    }

    private void consumeInBackground(final List<Purchase> purchases, final OnConsumeFinishedListener singleListener,
                                     final OnConsumeMultiFinishedListener multiListener)
            throws IabAsyncInProgressException {
        startAsync("consume");
        final IInAppBillingService billing = service;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One result per purchase, in the same order; a failure is recorded and the loop
                // goes on to the next purchase.
                final List<IabResult> results = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    results.add(consume(billing, purchase));
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        endAsync();
                        if (disposed) {
                            return;
                        }
                        // Each public method passes only one of the two listeners, so only that
                        // form is called.
                        if (singleListener != null) {
                            singleListener.onConsumeFinished(purchases.get(0), results.get(0));
                        }
                        if (multiListener != null) {
                            multiListener.onConsumeMultiFinished(purchases, results);
                        }
                    }
                });
            }
        }).start();
    }

    private IabResult consume(IInAppBillingService billing, Purchase purchase) {
        String sku = purchase.getSku();
        // A purchase without a token is reported without calling the service.
        if (TextUtils.isEmpty(purchase.getToken())) {
            return new IabResult(ERROR_MISSING_TOKEN, "No purchase token for " + sku);
        }
        try {
            int response = billing.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
            // The service's code becomes the result code, so a non-zero answer for one purchase
            // does not stop the others.
            return new IabResult(response, response == RESULT_OK ? "Consumed " + sku
                    : "Could not consume " + sku + " (response " + response + ")");
        } catch (RemoteException e) {
            return new IabResult(ERROR_REMOTE, "Remote exception while consuming " + sku);
        }
    }

    /**
     * True only if signature (Base64, SHA1withRSA) signs data under the app's public key; an empty key
     * verifies nothing.
     */
    private boolean verify(String data, String signature) {
        // An empty signature fails before any key parsing.
        if (TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is decoded and parsed again on every call.
            byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers the purchase JSON exactly as received, taken as UTF-8 bytes.
            verifier.update(data.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException | UnsupportedEncodingException e) {
            return false;
        }
    }

    private void startAsync(String operation) throws IabAsyncInProgressException {
        // The message names both operations, for example Cannot start consume while queryInventory
        // runs.
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Cannot start " + operation + " while " + asyncOperation + " runs");
        }
        asyncOperation = operation;
    }

    private void endAsync() {
        asyncOperation = null;
    }

    private void logDebug(String message) {
        // Nothing is logged until enableDebugLogging(true, tag) has set both the flag and the tag.
        if (debugLogging) {
            Log.d(debugTag, message);
        }
    }

    /**
     * Thrown when an asynchronous operation is asked for while another one runs.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /**
     * The inventory is null unless the result succeeded.
     */
    public interface OnInventoryQueryListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    /**
     * The purchase is null on every failure, from either launchPurchaseFlow or
     * handleActivityResult.
     */
    public interface OnPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }
}
