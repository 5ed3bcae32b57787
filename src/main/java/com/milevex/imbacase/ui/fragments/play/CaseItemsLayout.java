/*
 * Lays out the items of one case as a flexbox of clickable views and receives the case data as a
 * Callback<CaseInfo>. onSuccess takes the sorted items, creates one view per item cached in
 * viewsByItem, and adds them as children in list order; onError and onFinished drop everything.
 * Later the order can be shuffled, which re-adds the children, or a prize can be moved to a
 * position, which swaps cached views instead. A click reports the child's index, which matches the
 * items index.
 */
package com.milevex.imbacase.ui.fragments.play;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.milevex.imbacase.callback.Callback;
import com.milevex.imbacase.exception.AppException;
import com.milevex.imbacase.state.model.CaseInfo;
import com.milevex.imbacase.state.model.CaseItem;
import com.squareup.picasso.Picasso;
import com.google.android.flexbox.FlexboxLayout;
import com.sunwell.csthimble.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Class for manage ui of case items layout
 */
public class CaseItemsLayout extends FlexboxLayout implements View.OnClickListener,
                                                              Callback<CaseInfo> {
    private OnItemClickListener itemClickListener;

    private List<CaseItem> items;
    private List<View> itemViews;
    private CaseInfo caseData;

    /**
     * Keyed by the CaseItem itself, so lookups depend on CaseItem's equals and hashCode; getViews
     * and placeItemAt read views only from here.
     */
    private Map<CaseItem, View> viewsByItem = new HashMap<>();

    public CaseItemsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @return number of {@link CaseInfo#getSortedItems()}
     */
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Sets listener on click an item inside layout
     * @param listener item click listener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * @param position position of item inside case
     * @return case item contains data of item whick in {@link CaseInfo#getSortedItems()}
     */
    public CaseItem getItem(int position) {
        return items == null ? null : items.get(position);
    }

    /**
     * @param position position of view which need return
     * @return item view which contains item with {@link #getItem(int)}
     */
    public View getView(int position) {
        // A cached view is reused but rebound on every call; a missing one is inflated with this
        // layout as its click listener and cached, but not added as a child.
        CaseItem item = getItem(position);
        View itemView;

        if (viewsByItem.containsKey(item)) {
            itemView = viewsByItem.get(item);
        }
        else {
            itemView = inflate(getContext(), R.layout.case_item_view, null);
            itemView.setOnClickListener(this);

            viewsByItem.put(item, itemView);
        }
        bindItemView(itemView, item);
        return itemView;
    }

    /**
     * Builds the view list lazily, in items order, from the cache and keeps it until a reset sets
     * itemViews to null; with no items it returns a fresh empty list that is not cached.
     */
    synchronized List<View> getViews() {
        if (items == null) {
            return new ArrayList<>();
        }
        if (itemViews == null) {
            itemViews = new ArrayList<>(items.size());
            for (int i = 0; i < items.size(); i++) {
                CaseItem item = items.get(i);
                itemViews.add(i, viewsByItem.get(item));
            }
        }
        return itemViews;
    }

    private void bindItemView(View view, CaseItem caseItem) {
        FlipImageView image = view.findViewById(R.id.case_item_image);
        AppCompatTextView name = view.findViewById(R.id.case_item_text);
        // A null item leaves the view unchanged; coin items use a local drawable, and the others
        // load their icon URL into the first image with Picasso.
        if (caseItem != null) {
            name.setText(caseItem.getName());
            if (caseItem.isCoins()) {
                image.getFirstImg().setImageResource(R.drawable.ic_coins);
            }
            else {
                Picasso.with(getContext())
                        .load(caseItem.getIconUrl())
                        .into(image.getFirstImg());
            }
        }
    }

    void shuffle() {
        // Uses a new nanoTime seed on each call; itemViews is reset before rebuildViews re-adds
        // the children in the new order. Items must be loaded, because Collections.shuffle throws
        // on null.
        Collections.shuffle(items, new Random(System.nanoTime()));
        itemViews = null;
        rebuildViews();
    }

    void placeItemAt(CaseItem item, int pos) {
        int oldPos = -1;
        int i = 0;
        while (i < items.size() && oldPos == -1) {
            if (items.get(i).getItemId().equals(item.getItemId())) {
                oldPos = i;
            }
            i++;
        }
        if (oldPos == -1) {
            String msg = caseData != null
                         ? caseData.getId().toString()
                         : "'unknown'";
            throw new RuntimeException("Can not find prize " + item.getItemId()
                                           + " in case " + msg);
        }

        // Swaps the two entries; for example, items [A, B, C] with prize C at pos 0 give oldPos 2
        // and [C, B, A]. When pos equals oldPos, an item is swapped with itself.
        CaseItem oldItem = items.get(pos);
        CaseItem newItem = items.get(oldPos);

        items.set(pos, newItem);
        items.set(oldPos, oldItem);

        View oldView = viewsByItem.get(oldItem);
        View newView = viewsByItem.get(newItem);

        viewsByItem.remove(oldItem);
        viewsByItem.remove(newItem);

        // The views are swapped too, so the child already at pos now maps to the prize and is
        // rebound to show it; children stay in place, and only the cached itemViews list is reset.
        viewsByItem.put(oldItem, newView);
        viewsByItem.put(newItem, oldView);

        bindItemView(viewsByItem.get(oldItem), oldItem);
        bindItemView(viewsByItem.get(newItem), newItem);

        itemViews = null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(CaseInfo data) {
        // The cache is cleared before the loop creates a view for every item; rebuildViews then
        // finds each one cached and adds it.
        items = (List<CaseItem>) data.getSortedItems().clone();
        caseData = data;
        viewsByItem.clear();
        for (int i = 0; i < items.size(); i++) {
            getView(i);
        }
        itemViews = null;
        rebuildViews();
    }

    @Override
    public void onError(AppException exception) {
        items = null;
        itemViews = null;
        viewsByItem.clear();
        rebuildViews();
    }

    @Override
    public void onFinished() {
        items = null;
        itemViews = null;
        viewsByItem.clear();
        rebuildViews();
    }

    private void rebuildViews() {
        removeAllViews();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                View view = getView(i);
                addView(view);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, indexOfChild(view));
        }
    }

    public interface OnItemClickListener {

        /**
         * Click perform listener
         * @param view the view on which the click was dispatched
         * @param position position of {@link CaseItemsLayout#getItem(int)}
         */
        void onItemClick(View view, int position);
    }
}
