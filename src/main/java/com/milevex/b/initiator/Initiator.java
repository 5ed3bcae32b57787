/*
 * Contract for a startup step that finishes asynchronously and reports either success or an
 * SdkException to a listener.
 */
package com.milevex.b.initiator;

import android.content.Context;

import com.milevex.b.error.SdkException;

public interface Initiator {

    void initiate(Context context, InitiatorListener listener);

    public interface InitiatorListener {

        void onInitiated(Initiator initiator);

        void onInitiationFailed(Initiator initiator, SdkException exception);

    }
}
