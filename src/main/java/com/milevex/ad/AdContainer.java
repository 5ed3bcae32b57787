/*
 * Pairs an ad adapter of a chosen adapter type with an integer ad type and priority, all fixed at
 * construction and exposed through getters.
 */
package com.milevex.ad;

import com.milevex.ad.adapter.AdAdapter;

public class AdContainer<TAdapter extends AdAdapter> {

    private int adType;
    private int priority;
    private TAdapter adapter;

    public AdContainer(TAdapter adapter, int adType, int priority) {
        this.adapter = adapter;
        this.adType = adType;
        this.priority = priority;
    }

    public TAdapter getAdapter() {
        return adapter;
    }

    public int getAdType() {
        return adType;
    }

    public int getPriority() {
        return priority;
    }
}
