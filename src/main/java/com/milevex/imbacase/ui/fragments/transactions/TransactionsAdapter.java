/*
 * Supplies transaction rows to the paginated list. It creates TransactionViewHolder rows, fetches
 * pages from the profile manager, and tells the base adapter how to match and order items. Items
 * are matched by id and ordered by creation time, newest first. Each created holder is also
 * recorded in a weak map.
 */
package com.milevex.imbacase.ui.fragments.transactions;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milevex.imbacase.App;
import com.milevex.imbacase.callback.Callback;
import com.milevex.imbacase.core.data.model.UserTransaction;
import com.milevex.imbacase.ui.paginatelist.PaginateAdapter;
import com.milevex.imbacase.ui.paginatelist.PaginateViewHolder;
import com.sunwell.csthimble.R;

import java.util.WeakHashMap;

class TransactionsAdapter extends PaginateAdapter {

    /**
     * Weak keys, so an entry does not keep its holder alive once nothing else refers to it.
     */
    private WeakHashMap<TransactionViewHolder, Boolean> holders;

    /**
     * The base adapter passes items as Object; each is cast to UserTransaction, so any other item
     * type would throw ClassCastException.
     */
    @Override
    protected boolean areItemsTheSame(Object oldItem, Object newItem) {
        return hasSameId((UserTransaction) oldItem, (UserTransaction) newItem);
    }

    @Override
    protected boolean areContentsTheSame(Object oldItem, Object newItem) {
        return hasSameContent((UserTransaction) oldItem, (UserTransaction) newItem);
    }

    @Override
    protected int compare(Object oldItem, Object newItem) {
        return compareByTime((UserTransaction) oldItem, (UserTransaction) newItem);
    }

    @Override
    public PaginateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    TransactionsAdapter(Context context, int pageSize) {
        super(UserTransaction.class, context, pageSize);
        holders = new WeakHashMap<>();
    }

    /**
     * Inflates without attaching to the parent, because the RecyclerView attaches rows itself.
     */
    public TransactionViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.fragment_transactions_item, parent, false);
        TransactionViewHolder holder = new TransactionViewHolder(view);
        holders.put(holder, false);
        return holder;
    }

    protected int compareByTime(UserTransaction lhs, UserTransaction rhs) {
        // Negated, so the list is in the reverse of the order getCreatedDate().compareTo gives.
        return -lhs.getCreatedDate().compareTo(rhs.getCreatedDate());
    }

    /**
     * Content equality is id equality, so an item with the same id counts as unchanged even if its
     * comment or amount differ.
     */
    protected boolean hasSameContent(UserTransaction lhs, UserTransaction rhs) {
        return hasSameId(lhs, rhs);
    }

    protected boolean hasSameId(UserTransaction lhs, UserTransaction rhs) {
        // The left item's id must not be null, or equals throws.
        return lhs.getId().equals(rhs.getId());
    }

    @Override
    protected void loadPage(int offset, int limit, Callback callback) {
        // The API takes the limit before the offset, the reverse of this method's parameter order.
        App.getComponent()
                .getProfileManager()
                .getTransactions(limit, offset, callback);
    }

}
