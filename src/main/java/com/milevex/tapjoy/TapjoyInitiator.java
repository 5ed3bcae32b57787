/*
 * Connects the Tapjoy SDK with an app ID read from resources, retrying every five seconds after a
 * failure and notifying all registered listeners on success. The connecting flag and the nulled
 * retry handler track connection state for callers such as the placement adapter. It also
 * serializes user ID changes: only one Tapjoy.setUserID call runs at a time, and every requester
 * queued meanwhile hears that call's result. The in-flight flag and the current ID are static and
 * shared by all instances, while the queue belongs to each instance.
 */
package com.milevex.tapjoy;

import android.content.Context;
import android.os.Handler;

import com.milevex.b.initiator.Initiator;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJSetUserIDListener;
import com.tapjoy.Tapjoy;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class TapjoyInitiator implements Initiator {

    /**
     * Bound to the Looper of the thread that builds this object, so retries run on that thread; it
     * is set to null on success to mark the connection.
     */
    private Handler retryHandler = new Handler();
    private String gcmSenderId;
    /**
     * A value of -1 means no resource, which leaves the matching string null.
     */
    private int gcmSenderRes = -1;
    private int appIdRes = -1;
    private String appId;
    private boolean connecting = false;
    private List<InitiatorListener> listeners = new ArrayList<>();

    private static String currentUserId = null;
    private static boolean settingUserId = false;
    private List<TJSetUserIDListener> userIdListeners = new ArrayList<>();

    public TapjoyInitiator(int appIdRes, int gcmSenderRes) {
        this.gcmSenderRes = gcmSenderRes;
        this.appIdRes = appIdRes;
    }

    @Override
    public void initiate(Context context, InitiatorListener listener) {
        Tapjoy.setDebugEnabled(false);

        // Unlike addListener, this path does no duplicate check.
        if (listener != null) {
            listeners.add(listener);
        }

        if (appIdRes != -1) {
            appId = context.getString(appIdRes);
        }
        // This starts a connect even if one is already in flight, so the placement adapter checks
        // isConnecting before calling.
        connect(context);

        if (gcmSenderRes != -1) {
            gcmSenderId = context.getString(gcmSenderRes);
        }
        if (gcmSenderId != null) {
            Tapjoy.setGcmSender(gcmSenderId);
        }
    }

    /** The retry handler is dropped once the connection succeeds. */
    public boolean isConnected() {
        return retryHandler == null;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void addListener(InitiatorListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(InitiatorListener listener) {
        listeners.remove(listener);
    }

    private void connect(final Context context) {
        connecting = true;

        Hashtable<String, Object> connectFlags = new Hashtable<>();
        Tapjoy.connect(context, appId, connectFlags, new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                retryHandler = null;
                connecting = false;
                for (InitiatorListener listener : new ArrayList<>(listeners)) {
                    listener.onInitiated(TapjoyInitiator.this);
                }
            }

            @Override
            public void onConnectFailure() {
                // Failures are not reported to listeners; connecting stays true and the same
                // context is reused after 5000 ms.
                retryHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connect(context);
                    }
                }, 5 * 1000);
            }
        });
    }

    synchronized boolean isSettingUserId() {
        return settingUserId;
    }

    synchronized void setUserId(final String userId, TJSetUserIDListener userIDListener) {
        // Example: on the same instance, one caller asks for "a" and another asks for "b" before
        // the reply; only "a" is sent, both listeners hear its result, and on success the current
        // ID becomes "a".
        userIdListeners.add(userIDListener);
        if (!settingUserId) {
            settingUserId = true;
            Tapjoy.setUserID(userId, new TJSetUserIDListener() {
                @Override
                public void onSetUserIDSuccess() {
                    settingUserId = false;
                    currentUserId = userId;
                    for (TJSetUserIDListener listener : new ArrayList<>(userIdListeners)) {
                        listener.onSetUserIDSuccess();
                        // Each listener is removed after it is notified, so the queue ends empty.
                        userIdListeners.remove(listener);
                    }
                }

                @Override
                public void onSetUserIDFailure(String error) {
                    settingUserId = false;
                    for (TJSetUserIDListener listener : new ArrayList<>(userIdListeners)) {
                        listener.onSetUserIDFailure(error);
                        userIdListeners.remove(listener);
                    }
                }
            });
        }
    }

    synchronized boolean isCurrentUserId(String userId) {
        return (currentUserId != null) && (userId != null) && userId.equals(currentUserId);
    }

}
