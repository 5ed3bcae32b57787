/*
 * Drives one Tapjoy placement through the ad adapter interface. activate walks a chain: wait for
 * the shared initiator to connect, set the user ID through it, then request placement content,
 * with each waiting step starting the next from its callback. Tapjoy's placement callbacks update
 * the requesting, dismissed and showing flags and pass events on to the AdListeners. The placement
 * is cleared when the user ID changes or when a request fails or finds no content, which forces a
 * fresh request.
 */
package com.milevex.tapjoy;

import android.app.Activity;

import com.milevex.ad.adapter.AdAdapter;
import com.milevex.ad.adapter.AdListener;
import com.milevex.b.error.NoContentException;
import com.milevex.b.error.SdkException;
import com.milevex.b.initiator.Initiator;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJSetUserIDListener;
import com.tapjoy.Tapjoy;

import java.util.ArrayList;
import java.util.List;

public class TapjoyPlacementAdapter implements AdAdapter, TJPlacementListener {

    /**
     * Last activity used for a request; UI-thread notifications need it and are dropped while it
     * is null.
     */
    private Activity activity;
    private String userId;

    /**
     * Resolved from placementNameRes on the first request, then kept.
     */
    private String placementName;
    private int placementNameRes = -1;

    /**
     * Set when content shows or is dismissed, which makes the placement count as not ready and
     * forces a new request; a request success clears it.
     */
    private boolean dismissed;
    private TJPlacement placement;
    /**
     * True from requestContent until the request succeeds, fails or its content is ready.
     */
    private boolean requesting;
    private List<AdListener> listeners = new ArrayList<>();

    private boolean uiThreadCallbacks;

    private TapjoyInitiator initiator;
    /**
     * True between show and dismiss; activate does nothing in the meantime.
     */
    private boolean showing;

    public TapjoyPlacementAdapter(int placementNameRes, TapjoyInitiator initiator, boolean uiThreadCallbacks) {
        this.placementNameRes = placementNameRes;
        this.uiThreadCallbacks = uiThreadCallbacks;
        this.initiator = initiator;
    }

    public TapjoyPlacementAdapter(int placementNameRes, TapjoyInitiator initiator) {
        this(placementNameRes, initiator, true);
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
        // A new ID that Tapjoy doesn't hold drops the placement, so the next activate sets the ID
        // and requests again; setting the same ID keeps the placement.
        if (!isUserIdSet()) {
            this.placement = null;
        }
    }

    private boolean isUserIdSet() {
        return initiator.isCurrentUserId(userId);
    }

    /**
     * Throws IllegalStateException unless Tapjoy is connected and a user ID was given. On success
     * the chain continues to requestPlacement.
     */
    private void ensureUserId(final Activity activity) {
        if (!Tapjoy.isConnected()) {
            throw new IllegalStateException("tj isn't connected");
        }
        if (userId == null) {
            throw new IllegalStateException("mUserId is null");
        }
        initiator.setUserId(userId, new TJSetUserIDListener() {
            @Override
            public void onSetUserIDSuccess() {
                requestPlacement(activity);
            }

            @Override
            public void onSetUserIDFailure(String error) {
                // Kept so the failure reaches the listeners on a first load, before any request.
                TapjoyPlacementAdapter.this.activity = activity;
                notifyFailure(new SdkException(error));
            }
        });
    }

    @Override
    public void activate(final Activity activity) {
        // Example: a first call while not connected waits for the connection; once connected with
        // the ID set, a later call with no ready content requests it.
        if (!showing) {
            if (!initiator.isConnected()) {
                initiateAndWait(activity);
            } else if (!isUserIdSet()) {
                ensureUserId(activity);
            } else if (!isReadyToShow()) {
                requestPlacement(activity);
            }
        }
    }

    private void initiateAndWait(final Activity activity) {
        // The listener removes itself on success, so later connection notifications don't rerun
        // the chain.
        initiator.addListener(new Initiator.InitiatorListener() {
            @Override
            public void onInitiated(Initiator initiator) {
                TapjoyPlacementAdapter.this.initiator.removeListener(this);
                ensureUserId(activity);
            }

            @Override
            public void onInitiationFailed(Initiator initiator, SdkException exception) {}
        });
        // Avoids starting a second connect while one is in flight; the listener still waits for
        // that connect.
        if (!initiator.isConnecting()) {
            initiator.initiate(activity, null);
        }
    }

    private synchronized void requestPlacement(Activity activity) {
        if (!isUserIdSet()) {
            throw new IllegalStateException("user id isn't set");
        }
        // Skipped while a request is pending or while content is available but still loading.
        if (!isRequesting()) {
            Tapjoy.setActivity(activity);
            if (this.activity != null && this.activity != activity) {
                placement = null;
            }
            this.activity = activity;
            if (placementName == null) {
                placementName = activity.getString(placementNameRes);
            }
            // The placement reference is replaced on each call, and this adapter receives its
            // callbacks.
            placement = Tapjoy.getPlacement(placementName, this);
            // Example: content that is available and ready, and not dismissed, means no request;
            // after a dismiss, content is requested again.
            if ((!placement.isContentAvailable() && !requesting) || dismissed) {
                requesting = true;
                placement.requestContent();
            }

        }
    }

    private synchronized boolean isReadyToShow() {
        return placement != null
                && placement.isContentAvailable()
                && placement.isContentReady()
                && !dismissed;
    }

    private synchronized boolean isRequesting() {
        // Also counts as loading when Tapjoy reports content available but not yet ready.
        return requesting
                || (placement != null && placement.isContentAvailable() && !placement.isContentReady());
    }

    @Override
    public boolean isReady() {
        // Checks Tapjoy's own connection state, not the initiator's.
        return Tapjoy.isConnected() && isUserIdSet() && isReadyToShow();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void show() {
        // Calling show when not ready reports through onShowFailed instead of throwing.
        if (!isReady()) {
            final SdkException exception = new SdkException("OW isn't initialized");
            notifyError(exception);
        } else {
            placement.showContent();
        }
    }

    @Override
    public void addListener(AdListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(AdListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean isLoading() {
        // The user ID flag is static, so any adapter's pending ID change counts as loading here.
        return initiator.isSettingUserId() || isRequesting();
    }

    @Override
    public void onRequestSuccess(TJPlacement placement) {
        requesting = false;
        dismissed = false;
        // A success without available content is reported as a no-content failure and the
        // placement is dropped; with content, readiness arrives later through onContentReady.
        if (!placement.isContentAvailable()) {
            this.placement = null;
            notifyFailure(new NoContentException());
        }
    }

    @Override
    public void onRequestFailure(TJPlacement placement, TJError error) {
        requesting = false;
        // Dropping the placement makes the next activate build a new one; the error's message and
        // code are carried over.
        this.placement = null;
        notifyFailure(new SdkException(error.message, error.code));
    }

    @Override
    public void onContentReady(TJPlacement placement) {
        requesting = false;
        notifyReady();
    }

    @Override
    public void onContentShow(TJPlacement placement) {
        // Marked dismissed as soon as content shows, so the shown content is never reported ready
        // again.
        dismissed = true;
        showing = true;
        notifyShown();
    }

    @Override
    public void onContentDismiss(TJPlacement placement) {
        dismissed = true;
        showing = false;
        notifyDismissed();
    }

    @Override
    public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
        // Noop
    }

    @Override
    public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
        // Noop
    }

    /**
     * Each notifier has two paths: with uiThreadCallbacks it posts to the stored activity's UI
     * thread and drops the event if no activity is set yet; otherwise it calls the listeners on
     * the calling thread. Listeners are copied first so that one can remove itself while being
     * called.
     */
    private void notifyReady() {
        if (uiThreadCallbacks) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (AdListener listener : new ArrayList<>(listeners)) {
                            listener.onLoaded();
                        }
                    }
                });
            }
        } else {
            for (AdListener listener : new ArrayList<>(listeners)) {
                listener.onLoaded();
            }
        }
    }

    private void notifyFailure(final SdkException exception) {
        if (uiThreadCallbacks) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (AdListener listener : new ArrayList<>(listeners)) {
                            listener.onFailedToLoad(exception);
                        }
                    }
                });
            }
        } else {
            for (AdListener listener : new ArrayList<>(listeners)) {
                listener.onFailedToLoad(exception);
            }
        }
    }

    private void notifyShown() {
        if (uiThreadCallbacks) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (AdListener listener : new ArrayList<>(listeners)) {
                            listener.onShown();
                        }
                    }
                });
            }
        } else {
            for (AdListener listener : new ArrayList<>(listeners)) {
                listener.onShown();
            }
        }
    }

    /**
     * Show-time problems go to onShowFailed, separate from load failures.
     */
    private void notifyError(final SdkException exception) {
        if (uiThreadCallbacks) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (AdListener listener : new ArrayList<>(listeners)) {
                            listener.onShowFailed(exception);
                        }
                    }
                });
            }
        } else {
            for (AdListener listener : new ArrayList<>(listeners)) {
                listener.onShowFailed(exception);
            }
        }
    }

    private void notifyDismissed() {
        if (uiThreadCallbacks) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (AdListener listener : new ArrayList<>(listeners)) {
                            listener.onClosed();
                        }
                    }
                });
            }
        } else {
            for (AdListener listener : new ArrayList<>(listeners)) {
                listener.onClosed();
            }
        }
    }

}
