/*
 * Persists purchase receipts, keyed by token, in a private JSON file and sends each one to
 * validatePurchase, deleting an entry only after the server reports success. storeReceipt writes
 * the entry before the first send, and a single-thread scheduler started by configure retries
 * every stored entry once a minute. Every read-modify-write of the file runs under lock so that
 * concurrent put and remove calls cannot overwrite each other's changes. configure must run before
 * storeReceipt, because consumeOnServer uses host.
 */
package com.milevex.imbacase.ui.fragments.store;

import android.content.Context;

import com.milevex.imbacase.App;
import com.milevex.imbacase.api.ApiModule;
import com.milevex.imbacase.api.ImbaApi;
import com.milevex.imbacase.callback.Callback;
import com.milevex.imbacase.callback.DelegatingCallback;
import com.milevex.imbacase.exception.AppException;
import com.milevex.imbacase.util.AppUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ReceiptCache implements ApiModule {
    private ScheduledExecutorService scheduler;
    private ImbaApi host;
    /**
     * Counts validation requests in flight; the retry tick does nothing unless this reads zero, so
     * stored receipts are not resent while a request is outstanding.
     */
    private final AtomicInteger pendingRequests = new AtomicInteger();
    /**
     * Guards the receipts file. Java monitors are reentrant, so readReceipts can take the lock
     * again inside putReceipt and removeReceipt.
     */
    private final Object lock = new Object();

    @Override
    public void configure(ImbaApi host) {
        this.host = host;
        // Each configure call creates a new executor; its first tick runs one minute after
        // configure.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // Every minute, resend the stored receipts when online and no request is pending
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                Context context = ReceiptCache.this.host.getContext();
                // On a tick without a context or a network, nothing happens and the entries wait
                // for the next minute.
                if (context != null && AppUtils.isNetworkAvailable(context) && ReceiptCache.this.pendingRequests.get() == 0) {
                    Map<String, String> receipts = readReceipts(context);
                    for (final String token : receipts.keySet()) {
                        // Retries pass no callback, because only the removal on success matters
                        // here.
                        consumeOnServer(token, receipts.get(token), null);
                    }
                }
            }
        }, 1, 1, TimeUnit.MINUTES);
    }

    /**
     * An existing entry with the same token is replaced, so storing a token twice keeps one entry.
     */
    private void putReceipt(Context context, String token, String receipt) {
        synchronized (lock) {
            Map<String, String> receipts = readReceipts(context);
            receipts.put(token, receipt);
            writeReceipts(context, receipts);
        }
    }

    private void removeReceipt(Context context, String token) {
        synchronized (lock) {
            Map<String, String> receipts = readReceipts(context);
            receipts.remove(token);
            writeReceipts(context, receipts);
        }
    }

    private Map<String, String> readReceipts(Context context) {
        synchronized (lock) {
            try {
                // Opens the app-private file named receipts; if it does not exist, the exception
                // falls through to the empty-map return.
                FileInputStream input = context.openFileInput("receipts");
                InputStreamReader inputReader = new InputStreamReader(input);
                BufferedReader buffer = new BufferedReader(inputReader);
                StringBuilder text = new StringBuilder();
                String line;
                while ((line = buffer.readLine()) != null) {
                    // Lines are appended without newlines; Gson writes the map on a single line,
                    // so nothing is lost.
                    text.append(line);
                }
                inputReader.close();
                Gson gson = new Gson();
                Type type = new TypeToken<HashMap<String, String>>() {
                }.getType();
                return gson.fromJson(text.toString(), type);
            } catch (Exception e) {
                // A missing, unreadable or malformed file reads as an empty map, so a tick then
                // has nothing to resend.
                return new HashMap<>();
            }
        }
    }

    /**
     * Takes no lock itself, since its callers already hold it; MODE_PRIVATE replaces the whole
     * file with the given map.
     */
    private void writeReceipts(Context context, Map<String, String> receipts) {
        try {
            Gson gson = new Gson();
            String packedData = gson.toJson(receipts);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput("receipts", Context.MODE_PRIVATE));
            outputStreamWriter.write(packedData);
            outputStreamWriter.close();
        } catch (Exception e) {
            // Do nothing. Just return when exception.
        }
    }

    void storeReceipt(final String token, final String receipt, final Callback<Object> onSuccess) {
        // The receipt is saved before sending, so a failed or interrupted request leaves it on
        // disk for the minute retry.
        putReceipt(App.getAppContext(), token, receipt);
        consumeOnServer(token, receipt, onSuccess);
    }

    private void consumeOnServer(final String token, String receipt, final Callback<Object> onSuccess) {
        // Counted before the call starts, so a retry tick running meanwhile sees the request as
        // pending.
        pendingRequests.incrementAndGet();
        host.getTradeOffersApi().validatePurchase(token, receipt, new DelegatingCallback<Object>(onSuccess) {
            @Override
            public void onSuccess(Object result) {
                // Only a successful validation removes the entry; an error leaves it stored for
                // the next retry.
                removeReceipt(host.getContext(), token);
                pendingRequests.decrementAndGet();
                super.onSuccess(result);
            }

            @Override
            public void onError(AppException error) {
                pendingRequests.decrementAndGet();
                super.onError(error);
            }

            @Override
            public void onFinished() {
                pendingRequests.decrementAndGet();
                super.onFinished();
            }
        });
    }
}
