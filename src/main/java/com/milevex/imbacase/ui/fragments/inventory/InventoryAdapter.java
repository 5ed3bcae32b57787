/*
 * Backs a paginated RecyclerView of TradeItem rows. PaginateAdapter is given the TradeItem class,
 * and this adapter supplies the identity, content and ordering checks, fetches each page from the
 * trade offers API, and binds each row. Two SparseBooleanArrays keyed by adapter position hold
 * per-row UI state: selection and marking. bindItem reads both after the base binding, and each
 * change to either one notifies only that row. Selection is driven by position, while marking is
 * addressed by item and mapped to a position with indexOfItem.
 */
package com.milevex.imbacase.ui.fragments.inventory;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milevex.imbacase.App;
import com.milevex.imbacase.callback.Callback;
import com.milevex.imbacase.trades.TradeItem;
import com.milevex.imbacase.ui.paginatelist.PaginateAdapter;
import com.milevex.imbacase.ui.paginatelist.PaginateViewHolder;
import com.sunwell.csthimble.R;

import java.util.ArrayList;
import java.util.List;

class InventoryAdapter extends PaginateAdapter {

    /**
     * Only true entries are kept, because deselecting deletes the key, so size() is the number of
     * selected positions.
     */
    private SparseBooleanArray selected = new SparseBooleanArray();
    /**
     * Follows the same rule as selected; a marked row is bound with its loading state turned on.
     */
    private SparseBooleanArray marked = new SparseBooleanArray();

    /**
     * Both this and onBindViewHolder cast to InventoryItemViewHolder and go through bindItem, so
     * selection and loading state are applied from either entry point.
     */
    @Override
    public void bindHolder(PaginateViewHolder holder, int position) {
        InventoryItemViewHolder itemViewHolder = (InventoryItemViewHolder) holder;
        bindItem(itemViewHolder, position);
    }

    @Override
    protected boolean areItemsTheSame(Object item1, Object item2) {
        return haveSameId((TradeItem) item1, (TradeItem) item2);
    }

    @Override
    protected boolean areContentsTheSame(Object item1, Object item2) {
        return areContentsSame((TradeItem) item1, (TradeItem) item2);
    }

    @Override
    protected int compare(Object o1, Object o2) {
        return compareItems((TradeItem) o1, (TradeItem) o2);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        InventoryItemViewHolder itemViewHolder = (InventoryItemViewHolder) holder;
        bindItem(itemViewHolder, position);
    }

    @Override
    public PaginateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    InventoryAdapter(Context context, int itemLayoutId) {
        super(TradeItem.class, context, itemLayoutId);
    }

    public InventoryItemViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        final View layout = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.fragment_inventory_item, viewGroup, false);

        return new InventoryItemViewHolder(layout);

    }

    public void bindItem(InventoryItemViewHolder holder, final int position) {
        super.bindHolder(holder, position);

        holder.setActivated(isSelected(position));
        holder.setLoading(isMarkedPosition(position));
    }

    /**
     * For example, if item1 was created before item2, compareTo is negative and this returns a
     * positive value, which places item1 after item2; equal dates give 0.
     */
    protected int compareItems(TradeItem item1, TradeItem item2) {
        // The sign is flipped, so the order is the reverse of what compareTo gives for the two
        // created dates.
        return -item1.getCreatedDate().compareTo(item2.getCreatedDate());
    }

    /**
     * Rows count as unchanged only when id, order status and status all match; no other field is
     * compared.
     */
    protected boolean areContentsSame(TradeItem item1, TradeItem item2) {
        return haveSameId(item1, item2)
                && item1.getOrderStatus() == item2.getOrderStatus()
                && item1.getStatus() == item2.getStatus();
    }

    protected boolean haveSameId(TradeItem item1, TradeItem item2) {
        return item1.getId() == item2.getId();
    }

    @Override
    protected void loadPage(int offset, int limit, Callback callback) {
        App.getComponent().getTradeOffersApi().loadTrades(offset, limit, callback);
    }

    private boolean isSelected(int pos) {
        return selected.get(pos, false);
    }

    void toggleSelection(int pos) {
        if (selected.get(pos, false)) {
            selected.delete(pos);
        }
        else {
            selected.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    /**
     * Toggles only positions that are not yet selected, so rows that are already selected stay
     * selected; each toggle notifies its own row, giving one notification per newly selected
     * position.
     */
    void selectAll() {
        for (int i = 0; i < getItemCount(); i++) {
            if (!isSelected(i)) {
                toggleSelection(i);
            }
        }
    }

    void clearSelection() {
        selected.clear();
        notifyDataSetChanged();
    }

    int getSelectedCount() {
        return selected.size();
    }

    private List<Integer> getSelectedPositions() {
        List<Integer> items = new ArrayList<>(selected.size());
        // keyAt walks the keys in ascending order, so positions come out sorted; for example,
        // selecting 5 and then 2 gives [2, 5].
        for (int i = 0; i < selected.size(); i++) {
            items.add(selected.keyAt(i));
        }
        return items;
    }

    List<TradeItem> getSelectedItems() {
        return resolveItems(getSelectedPositions());
    }

    boolean isMarked(TradeItem item) {
        return isMarkedPosition(indexOfItem(item));
    }

    private boolean isMarkedPosition(int pos) {
        return marked.get(pos, false);
    }

    /**
     * Passing false removes the key instead of storing false, so only marked positions stay in the
     * array; the row at the item's current index is then rebound.
     */
    void setMarked(TradeItem item, boolean marked) {
        setMarkedPosition(indexOfItem(item), marked);
    }

    private void setMarkedPosition(int pos, boolean marked) {
        if (!marked) {
            this.marked.delete(pos);
        }
        else {
            this.marked.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    private List<TradeItem> resolveItems(List<Integer> positions) {
        List<TradeItem> tradeItems = new ArrayList<>(positions.size());

        for (Integer pos : positions) {
            TradeItem item = (TradeItem) getItem(pos);
            // A position with no item from getItem is skipped, so the result can be shorter than
            // getSelectedCount().
            if (item != null) {
                tradeItems.add(item);
            }
        }
        return tradeItems;
    }

    /**
     * Scans every loaded item and keeps those whose id is in ids, so the result follows adapter
     * order, not the order of ids; unmatched ids are ignored, and an empty ids list gives an empty
     * result.
     */
    List<TradeItem> findItemsById(List<Integer> ids) {
        List<TradeItem> result = new ArrayList<>();
        for (int i = 0; i < getItems().size(); i += 1) {
            TradeItem item = (TradeItem) getItems().get(i);
            if (ids.contains(item.getId())) {
                result.add(item);
            }
        }
        return result;
    }
}
