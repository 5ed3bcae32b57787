package com.milevex.imbacase.ui.paginatelist;

import android.content.Context;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.util.SortedListAdapterCallback;
import android.view.ViewGroup;

import com.milevex.imbacase.callback.Callback;
import com.milevex.imbacase.exception.AppException;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter that loads its items page by page into a sorted list.
 * <p/>
 * {@link #load()} asks for the next page unless a load is running, the adapter is paused, or the
 * last page came back shorter than the page size. {@link #refresh()} loads the first page again
 * and replaces the items.
 *
 * @param <VH> Type of the row holders.
 * @param <T>  Type of loaded values.
 */
public abstract class PaginateAdapter<VH extends PaginateViewHolder<T>, T> extends RecyclerView.Adapter<VH> {

    private final SortedList<T> items;
    private final int pageSize;
    private Context ctx;

    private final List<Callback<List<T>>> loadCallbacks = new ArrayList<>();
    private final List<Callback<List<T>>> refreshCallbacks = new ArrayList<>();

    /** Items received from loadPage so far; subclasses may add more rows (ads) to the list. */
    private int loadedCount;
    private boolean loading;
    private boolean paused;
    private boolean loaded;
    private boolean done;

    public PaginateAdapter(Class<T> itemClass, Context ctx, int pageSize) {
        this.ctx = ctx;
        this.pageSize = pageSize;
        items = new SortedList<>(itemClass, new SortedListAdapterCallback<T>(this) {
            @Override
            public int compare(T a, T b) {
                return PaginateAdapter.this.compare(a, b);
            }

            @Override
            public boolean areContentsTheSame(T a, T b) {
                return PaginateAdapter.this.areContentsTheSame(a, b);
            }

            @Override
            public boolean areItemsTheSame(T a, T b) {
                return PaginateAdapter.this.areItemsTheSame(a, b);
            }
        });
    }

    protected abstract int compare(T a, T b);

    protected abstract boolean areItemsTheSame(T a, T b);

    protected abstract boolean areContentsTheSame(T a, T b);

    /**
     * Loads up to limit items starting at offset and answers the callback.
     */
    protected abstract void loadPage(int offset, int limit, Callback<List<T>> callback);

    protected abstract VH inflateViewHolder(ViewGroup parent, int viewType);

    /**
     * Hands a new context to the adapter, used when binding rows.
     */
    public void attach(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Allows loading again; nothing is requested until the next {@link #load()}.
     */
    public void resume() {
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public void load() {
        if (loading || paused || done) {
            return;
        }
        loading = true;
        loadPage(loadedCount, pageSize, new Callback<List<T>>() {
            @Override
            public void onSuccess(List<T> page) {
                loading = false;
                loaded = true;
                loadedCount += page.size();
                done = page.size() < pageSize;
                addItems(page);
                for (Callback<List<T>> callback : loadCallbacks) {
                    callback.onSuccess(page);
                }
            }

            @Override
            public void onError(AppException error) {
                loading = false;
                for (Callback<List<T>> callback : loadCallbacks) {
                    callback.onError(error);
                }
            }

            @Override
            public void onFinished() {
            }
        });
    }

    public void refresh() {
        loading = true;
        loadPage(0, pageSize, new Callback<List<T>>() {
            @Override
            public void onSuccess(List<T> page) {
                loading = false;
                loaded = true;
                loadedCount = page.size();
                done = page.size() < pageSize;
                items.clear();
                addItems(page);
                for (Callback<List<T>> callback : refreshCallbacks) {
                    callback.onSuccess(page);
                }
            }

            @Override
            public void onError(AppException error) {
                loading = false;
                for (Callback<List<T>> callback : refreshCallbacks) {
                    callback.onError(error);
                }
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * @return <tt>true</tt> once the first page has arrived.
     */
    public boolean isLoaded() {
        return loaded;
    }

    public void addLoadCallback(Callback<List<T>> callback) {
        loadCallbacks.add(callback);
    }

    public void removeLoadCallback(Callback<List<T>> callback) {
        loadCallbacks.remove(callback);
    }

    public void addRefreshCallback(Callback<List<T>> callback) {
        refreshCallbacks.add(callback);
    }

    public void removeRefreshCallback(Callback<List<T>> callback) {
        refreshCallbacks.remove(callback);
    }

    /**
     * @return the item at the position, or null when no item is loaded there.
     */
    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public int indexOfItem(T item) {
        return items.indexOf(item);
    }

    public SortedList<T> getItems() {
        return items;
    }

    /**
     * Adds a received page. addAll keeps the order of items that compare equal.
     */
    public void addItems(List<T> page) {
        items.addAll(page);
    }

    @SuppressWarnings("unchecked")
    public void bindHolder(PaginateViewHolder holder, int position) {
        holder.bind(getItem(position), ctx);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
