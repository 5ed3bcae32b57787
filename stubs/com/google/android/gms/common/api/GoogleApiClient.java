package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Play services' GoogleApiClient. Connecting always succeeds: onConnected is posted
 * to the main looper, unless the client is disconnected before it runs.
 */
public class GoogleApiClient {

    private final ConnectionCallbacks connectionCallbacks;
    private boolean connecting;
    private boolean connected;

    private GoogleApiClient(ConnectionCallbacks connectionCallbacks) {
        this.connectionCallbacks = connectionCallbacks;
    }

    /** Whether the client is connected. */
    public boolean isConnected() {
        return connected;
    }

    /** Whether the client is connecting. */
    public boolean isConnecting() {
        return connecting;
    }

    /** Connects. */
    public void connect() {
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (connecting) {
                    connecting = false;
                    connected = true;
                    if (connectionCallbacks != null) connectionCallbacks.onConnected(null);
                }
            }
        });
    }

    /** Disconnects. */
    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public interface ConnectionCallbacks {
        /** Connected. */
        void onConnected(Bundle connectionHint);

        /** The connection was suspended. */
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        /** The connection failed. */
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private ConnectionCallbacks connectionCallbacks;

        public Builder(Context context) {
        }

        /** Adds an API. */
        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        /** Adds the connection callbacks. */
        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks = callbacks;
            return this;
        }

        /** Adds the connection-failed listener; the stand-in never fails to connect. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /** Builds the client. */
        public GoogleApiClient build() {
            return new GoogleApiClient(connectionCallbacks);
        }
    }
}
