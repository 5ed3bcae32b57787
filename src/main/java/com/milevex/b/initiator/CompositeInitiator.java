/*
 * Starts several initiators together and reports one combined outcome to the caller's listener
 * once every child has answered. Each child gets its own anonymous listener that shares this
 * call's counter and error list. Success is reported only if no child failed; otherwise a failure
 * wraps every collected error. Children start one after another in list order.
 */
package com.milevex.b.initiator;

import android.content.Context;

import com.milevex.b.error.CompositeException;
import com.milevex.b.error.SdkException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CompositeInitiator implements Initiator {

    private List<Initiator> initiators;

    public CompositeInitiator(Initiator... initiators) {
        // An empty varargs call is rejected, so the counter always starts above zero.
        if (initiators.length <= 0) {
            throw new IllegalArgumentException("Should provide at least one initiator");
        }
        this.initiators = Arrays.asList(initiators);
    }

    @Override
    public void initiate(Context context, InitiatorListener listener) {
        // Counts this run's children still pending; each child must report exactly once, by
        // success or failure, for the count to reach zero. The count and the listeners belong to
        // this call, so runs that overlap don't mix and each caller hears its own run once.
        final int[] pendingCount = {initiators.size()};
        final List<InitiatorListener> listeners = new ArrayList<>();

        final List<SdkException> errors = new ArrayList<>();

        // A null listener is allowed; the children still run but nobody hears the result.
        if (listener != null) {
            listeners.add(listener);
        }

        for (int i = 0; i < initiators.size(); i++) {
            Initiator initiator = initiators.get(i);
            initiator.initiate(context, new InitiatorListener() {
                @Override
                public void onInitiated(Initiator initiator) {
                    // Example: with three children and one failing, the count goes 3, 2, 1, 0 in
                    // report order, and the report at zero is a failure carrying one error.
                    pendingCount[0]--;
                    if (pendingCount[0] == 0) {
                        notifyListeners();
                    }
                }

                @Override
                public void onInitiationFailed(Initiator initiator, SdkException exception) {
                    errors.add(exception);
                    pendingCount[0]--;
                    if (pendingCount[0] == 0) {
                        notifyListeners();
                    }
                }

                private void notifyListeners() {
                    if (errors.size() == 0) {
                        for (InitiatorListener listener : new ArrayList<>(listeners)) {
                            listener.onInitiated(CompositeInitiator.this);
                        }
                    } else {
                        for (InitiatorListener listener : new ArrayList<>(listeners)) {
                            // Each listener gets its own CompositeException, with no primary cause
                            // and the errors in the order their failures arrived.
                            listener.onInitiationFailed(CompositeInitiator.this,
                                    new CompositeException("Error initialization inner initiator", null, errors));
                        }
                    }
                }
            });
        }
    }

}
