package com.tapjoy;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Tapjoy SDK's TJPlacement: a request finds content (request success, then content
 * ready), unless a test sets the ad network's answer below; showing it shows and dismisses it at
 * once. Listener calls are posted to the main looper.
 */
public class TJPlacement {

    /** Set by a test: requests fail with this error. */
    public static TJError requestError;
    /** Set by a test: requests succeed without content. */
    public static boolean noContent;

    private final TJPlacementListener listener;
    private boolean contentAvailable;
    private boolean contentReady;

    TJPlacement(TJPlacementListener listener) {
        this.listener = listener;
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void requestContent() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (requestError != null) {
                    listener.onRequestFailure(TJPlacement.this, requestError);
                    return;
                }
                contentAvailable = !noContent;
                listener.onRequestSuccess(TJPlacement.this);
                if (noContent) return;
                contentReady = true;
                listener.onContentReady(TJPlacement.this);
            }
        });
    }

    public void showContent() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onContentShow(TJPlacement.this);
                contentAvailable = false;
                contentReady = false;
                listener.onContentDismiss(TJPlacement.this);
            }
        });
    }
}
