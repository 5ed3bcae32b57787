/*
 * Shows a paged list whose adapter is created once and reused for as long as the fragment instance
 * lives, while its views are rebuilt on each view creation. onCreateView binds the views and gives
 * the adapter to the list. It then registers an observer that toggles the empty text, plus load
 * and refresh callbacks that handle errors; onDestroyView removes all of these and clears the view
 * fields. When a load or refresh fails, the error is reported and, if a command receiver accepts
 * it, one retry command is queued, cancelling any earlier one. Swipe-to-refresh calls the
 * adapter's refresh.
 */
package com.milevex.imbacase.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milevex.imbacase.callback.Callback;
import com.milevex.imbacase.callback.EmptyCallback;
import com.milevex.imbacase.exception.AppException;
import com.milevex.imbacase.error.ErrorMessages;
import com.milevex.imbacase.ui.paginatelist.PaginateAdapter;
import com.milevex.imbacase.ui.paginatelist.PaginateList;
import com.milevex.imbacase.ui.paginatelist.PaginateViewHolder;
import com.sunwell.csthimble.R;

import java.util.List;

/**
 * An abstract Fragment that displays a list of elements.
 *
 * <ul>
 * <li> List is loaded uses paging approach.
 * <li> SwipeToRefresh is used to refresh data.
 * </ul>
 *
 * @param <T> Type of loaded values.
 */
public abstract class PaginateListFragment<T> extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Kept as fields so that onDestroyView can remove exactly these callbacks from the adapter,
     * which outlives the view.
     */
    private Callback<List<T>> loadCallback;
    private Callback<List<T>> refreshCallback;
    private RecyclerView.AdapterDataObserver dataObserver;
    /**
     * At most one retry is pending: cancelRetry runs before any new one is created and on every
     * success.
     */
    private Command retryCommand;

    private TextView emptyText;
    private PaginateAdapter<? extends PaginateViewHolder<T>, T> adapter;
    private SwipeRefreshLayout refreshLayout;
    private PaginateList listView;
    private ViewGroup listContainer;

    /**
     * When number of elements left to be shown to the user is less than this threshold,
     * data loading is triggered. Returns 5 by default.
     * Use this method to change value if necessary.
     *
     * @return number of elements left to be shown to the user that will trigger data loading.
     */
    protected int getLoadingThreshold() {
        return 5;
    }

    /**
     * @return the page size, 25 by default.
     */
    protected int getPageSize() {
        return 25;
    }

    protected PaginateList getListView() {
        return listView;
    }

    protected ViewGroup getListContainer() {
        return listContainer;
    }

    protected PaginateAdapter<? extends PaginateViewHolder<T>, T> getAdapter() {
        return adapter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The adapter exists here only when this instance kept it from an earlier attachment, so
        // it is re-attached to the new context. On first attach it is still null.
        if (adapter != null) {
            adapter.attach(context);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (adapter == null) {
            // Reusing the adapter keeps already loaded items across view recreation instead of
            // starting the paging again.
            adapter = createAdapter();
        }

        View view = inflater.inflate(R.layout.fragment_paginate_list, container, false);
        bindViews(view);

        // Runs after bindViews because listView is only assigned there.
        listView.setLoadingThreshold(getLoadingThreshold());
        listView.setAdapter(adapter);

        // Order matters: setupDataObserver writes the empty text found by bindViews, and both
        // observer and callbacks need the adapter created above.
        setupDataObserver();
        setupLoaders();
        setupRefresh();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is non-null here because onCreateView created it. Pause and resume follow
        // the fragment lifecycle.
        adapter.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        adapter.pause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the callbacks and the observer stops the retained adapter from calling into a
        // destroyed layout. The refreshLayout null checks in the refresh callback rely on the
        // clearing below.
        adapter.removeLoadCallback(loadCallback);
        loadCallback = null;
        adapter.removeRefreshCallback(refreshCallback);
        refreshCallback = null;
        adapter.unregisterAdapterDataObserver(dataObserver);
        dataObserver = null;
        emptyText = null;
        refreshLayout.setOnRefreshListener(null);
        refreshLayout = null;
        // Detaches the adapter from the old RecyclerView so it can be attached to the next one.
        listView.setAdapter(null);
        // Cancelling a pending load retry also resumes the adapter, through the command's cancel.
        cancelRetry();
    }

    private void bindViews(View view) {
        listView = view.findViewById(R.id.list_view);
        emptyText = view.findViewById(R.id.empty_text);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        listContainer = view.findViewById(R.id.list_container);
    }

    private void setupDataObserver() {
        emptyText.setText(getEmptyTextRes());
        dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Any change, insertion or removal recomputes the empty state. Other
                // notifications, such as item range changes, do not.
                updateEmptyState();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                updateEmptyState();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                updateEmptyState();
            }
        };
        adapter.registerAdapterDataObserver(dataObserver);
    }

    private void setupRefresh()
    {
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(this);
    }

    private void setupLoaders() {
        loadCallback = new EmptyCallback<List<T>>() {
            @Override
            public void onSuccess(List<T> posts) {
                // A success makes a still-queued retry unnecessary.
                cancelRetry();
                updateEmptyState();
            }

            @Override
            public void onError(AppException e) {
                cancelRetry();
                delegate.report(e);
                // Pausing stops further page loads until the retry runs or is cancelled; both
                // paths resume the adapter.
                adapter.pause();
                if (canAcceptCommand()) {
                    retryCommand = new AbstractCommand() {
                        @Override
                        public void doExecute() {
                            adapter.resume();
                            adapter.load();
                        }

                        @Override
                        public void cancel() {
                            adapter.resume();
                            super.cancel();
                        }
                    };
                    // The message is mapped from the exception, with the localized retry label as
                    // the button text.
                    addCommand(retryCommand, ErrorMessages.getMessage(e, getContext()), getString(R.string.retry));
                }
            }
        };
        adapter.addLoadCallback(loadCallback);

        refreshCallback = new EmptyCallback<List<T>>() {
            @Override
            public void onSuccess(List<T> model) {
                cancelRetry();
                // refreshLayout is null after onDestroyView, so the spinner is only stopped while
                // the view exists.
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onError(AppException e) {
                cancelRetry();
                if (refreshLayout != null) {
                    // The error is reported and a retry offered only while the view exists.
                    refreshLayout.setRefreshing(false);
                    delegate.report(e);
                    if (canAcceptCommand()) {
                        retryCommand = new AbstractCommand() {
                            @Override
                            public void doExecute() {
                                // Calling setRefreshing(true) only shows the spinner and does not
                                // call the refresh listener, so onRefresh is invoked directly.
                                refreshLayout.setRefreshing(true);
                                onRefresh();
                            }
                        };
                        addCommand(retryCommand, ErrorMessages.getMessage(e, getContext()), getString(R.string.retry));
                    }
                }
            }
        };
        adapter.addRefreshCallback(refreshCallback);
    }

    //refreshing of the list
    @Override
    public void onRefresh() {
        adapter.refresh();
    }

    private void updateEmptyState() {
        // The list counts as empty only once the adapter reports itself loaded with zero items.
        // Before the first page arrives, the list stays visible rather than the empty text.
        setEmptyState(adapter.getItemCount() == 0 && adapter.isLoaded());
    }

    private void setEmptyState(boolean empty) {
        setVisible(listView, !empty);
        setVisible(emptyText, empty);
    }

    private void setVisible(View view, boolean visible) {
        if (view != null) {
            // GONE also removes the hidden view from layout, not only from sight.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void cancelRetry() {
        if (retryCommand != null) {
            retryCommand.cancel();
            retryCommand = null;
        }
    }

    /**
     * Called from onCreateView when the adapter is not yet created.
     *
     * @return an adapter that creates {@link android.support.v7.widget.RecyclerView.ViewHolder}s
     * that extend {@link PaginateViewHolder}.
     */
    protected abstract PaginateAdapter<? extends PaginateViewHolder<T>, T> createAdapter();

    /**
     * @return android string resource to be shown when there are no elements to be shown.
     */
    protected abstract int getEmptyTextRes();
}
