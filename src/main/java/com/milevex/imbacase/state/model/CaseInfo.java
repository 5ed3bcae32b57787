/*
 * Gson model of one case: its id, opening price, boost settings and item list, plus lazily built
 * filtered and sorted views of the items. Both views are built under the instance lock and then
 * returned as the same cached lists, so later callers share them.
 */
package com.milevex.imbacase.state.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CaseInfo {

    @SerializedName("id")
    private Integer id;

    @SerializedName("open_case")
    private int openCase;

    @SerializedName("boost_info")
    private BoostInfo boostInfo;

    @SerializedName("items")
    private ArrayList<? extends CaseItem> items;

    private ArrayList<CaseItem> nonNullItems;
    private ArrayList<? extends CaseItem> sortedItems;

    public Integer getId() {
        return id;
    }

    public float getPriceWithBoost(boolean withBoost) {
        // Prices are hundredths: open_case 500 with an enabled boost of 150 and withBoost gives
        // 5.0 + 1.5 = 6.5. boost_info must be present even when withBoost is false, because
        // isEnabled() is read first.
        float price = openCase / 100F;
        return boostInfo.isEnabled() && withBoost ? price + getBoostInfo().getPrice() : price;
    }

    public BoostInfo getBoostInfo() {
        return boostInfo;
    }

    public synchronized  ArrayList<? extends CaseItem> getNonNullItems() {
        // Stays null while items is null, and a null result is not cached, so the build is retried
        // on the next call.
        if (nonNullItems == null && items != null) {
            nonNullItems = new ArrayList<>();
            for (CaseItem caseItem : items) {
                if (caseItem != null) {
                    nonNullItems.add(caseItem);
                }
            }
        }
        return nonNullItems;
    }

    public synchronized  ArrayList<? extends CaseItem> getSortedItems() {
        if (sortedItems == null && getNonNullItems() != null) {
            sortedItems = new ArrayList<CaseItem>(getNonNullItems());
            // Ascending by price, items without a price first
            Collections.sort(sortedItems, new Comparator<CaseItem>() {
                @Override
                public int compare(CaseItem me, CaseItem he) {
                    Float m = me != null ? me.getPrice() : null;
                    Float h = he != null ? he.getPrice() : null;
                    // Prices 3.0, null, 1.5 sort as null, 1.5, 3.0; Collections.sort is stable, so
                    // items with equal prices keep their order.
                    return m == null && h != null ? -1 : (m != null && h == null ? 1 :
                            m == null && h == null ? 0 : Float.compare(m, h));
                }
            });
        }
        return sortedItems;
    }

}
