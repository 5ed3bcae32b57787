/*
 * Supplies the case picker's list with case types fetched from the trade offers API, one row per
 * type, each drawn by ItemViewHolder. Rows are matched by their case type string, and loadPage
 * hands the callback to the API unchanged, so results arrive whenever the API delivers them.
 */
package com.milevex.imbacase.ui.fragments.caseselector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milevex.imbacase.App;
import com.milevex.imbacase.callback.Callback;
import com.milevex.imbacase.state.model.CaseType;
import com.milevex.imbacase.ui.paginatelist.PaginateAdapter;
import com.milevex.imbacase.ui.paginatelist.PaginateViewHolder;
import com.sunwell.csthimble.R;

import java.util.List;

class CaseSelectorAdapter extends PaginateAdapter<PaginateViewHolder<CaseType>, CaseType> {

    CaseSelectorAdapter(Context ctx, int pageSize){
        super(CaseType.class, ctx, pageSize);
    }

    protected boolean areContentsTheSame(CaseType item1, CaseType item2) {
        return areItemsTheSame(item1, item2);
    }

    protected boolean areItemsTheSame(CaseType item1, CaseType item2) {
        // Calls equals on item1's case type, so a null case type there throws.
        return item1.getCaseType().equals(item2.getCaseType());
    }

    protected int compare(CaseType object1, CaseType object2) {
        // Every pair compares equal, so this adds no ordering between case types.
        return 0;
    }

    protected void loadPage(int from, int count , Callback<List<CaseType>> callback) {
        // from and count are ignored; each call asks for the full set of case types.
        App.getInstance().getTradeOffersApi().loadCaseTypes(callback);
    }

    @Override
    public PaginateViewHolder<CaseType> onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public PaginateViewHolder<CaseType> inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_caseselector_item, parent, false);
        return new ItemViewHolder(v);
    }
}
