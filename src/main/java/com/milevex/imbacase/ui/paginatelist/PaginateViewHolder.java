package com.milevex.imbacase.ui.paginatelist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A holder for one row of a {@link PaginateAdapter}.
 *
 * @param <T> Type of the bound item.
 */
public abstract class PaginateViewHolder<T> extends RecyclerView.ViewHolder {

    public PaginateViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Shows the item in this row.
     */
    public abstract void bind(T item, Context ctx);

    public View getItemView() {
        return itemView;
    }
}
