/*
 * Single shared store for the case being viewed: updateKey requests case info from the trade
 * offers API with itself as callback, so results land in the inherited cache and reach listeners.
 */
package com.milevex.imbacase.state.model;

import android.text.TextUtils;

import com.milevex.imbacase.api.ImbaApi;
import com.milevex.imbacase.core.data.AbstractObservableValue;

public class CaseStore extends AbstractObservableValue<CaseInfo> {

    private static CaseStore instance;
    private String currentKey;

    public static synchronized CaseStore getInstance(ImbaApi api) {
        // The api argument is used only on the first call; later calls return the existing
        // instance.
        return instance == null ? instance = new CaseStore(api) : instance;
    }

    private CaseStore(ImbaApi imbaApi) {
        super(imbaApi);
    }

    public void setKey(String key) {
        updateKey(key, true);
    }

    public void updateKey(String key, boolean updateCurrent) {
        if (updateCurrent) {
            // Switching to another case drops the cached result of the previous one
            if (!TextUtils.equals(key, currentKey)) {
                restoreValue(null);
                restoreError(null);
            }
            currentKey = key;
        }
        getTradeOffersApi().loadCaseInfo(key, this);
    }

    public CaseInfo findCase(String key) {
        // TextUtils.equals treats two nulls as equal, so a null key matches a null currentKey.
        return TextUtils.equals(key, currentKey) ? getValue() : null;
    }

}
