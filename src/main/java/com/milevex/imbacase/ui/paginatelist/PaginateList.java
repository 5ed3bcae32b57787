package com.milevex.imbacase.ui.paginatelist;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A vertical list that asks its {@link PaginateAdapter} for the next page when fewer than the
 * loading threshold items remain after the last visible one.
 */
public class PaginateList extends RecyclerView {

    private int loadingThreshold = 5;

    public PaginateList(Context context) {
        this(context, null);
    }

    public PaginateList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaginateList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context));
        // Also called with (0, 0) when a layout changes the visible range, so a first page that
        // fits on the screen still leads to the next one.
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                loadIfNeeded();
            }
        });
    }

    /**
     * The first page is requested here, once the owner has set up the adapter and its callbacks.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadIfNeeded();
    }

    public void setLoadingThreshold(int loadingThreshold) {
        this.loadingThreshold = loadingThreshold;
    }

    private void loadIfNeeded() {
        if (getAdapter() instanceof PaginateAdapter) {
            int lastVisible = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
            if (getAdapter().getItemCount() - 1 - lastVisible < loadingThreshold) {
                ((PaginateAdapter) getAdapter()).load();
            }
        }
    }
}
