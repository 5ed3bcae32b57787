/*
 * Backs the store grid with one row per coin-pack SKU. Before any inventory arrives, it shows
 * icon-only, disabled placeholders for every SKU passed to the constructor. Once
 * onQueryInventoryFinished receives a non-empty Inventory, it switches to the SKUs that have
 * details in it, kept in constructor order. The fields inventory and availableItems are only ever
 * assigned together, so getCount, getSkuDetails and getView agree on which mode is active.
 * notifyDataSetChanged after each query makes the grid re-read them.
 */
package com.milevex.imbacase.ui.fragments.store;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milevex.imbacase.billing.IabHelper;
import com.milevex.imbacase.billing.IabResult;
import com.milevex.imbacase.billing.Inventory;
import com.milevex.imbacase.billing.SkuDetails;
import com.squareup.picasso.Picasso;
import com.sunwell.csthimble.R;

import java.util.ArrayList;
import java.util.List;

class ItemAdapter extends BaseAdapter implements IabHelper.OnInventoryQueryListener {
    /**
     * Copied on construction; it fixes both the placeholder count and the order of the available
     * items.
     */
    private final List<String> skus;
    private List<SkuDetails> availableItems;
    private Inventory inventory;

    ItemAdapter(List<String> skus) {
        this.skus = new ArrayList<>(skus);
    }
    @Override
    public int getCount() {
        // Gives one placeholder per SKU until a non-empty inventory arrives, and afterwards only
        // the SKUs that have details, which may be fewer.
        return availableItems != null ? availableItems.size() : skus.size();
    }

    @Override
    public Object getItem(int position) {
        return getSkuDetails(position);
    }

    public SkuDetails getSkuDetails(int position) {
        // Checks inventory rather than availableItems because both are set together, so a non-null
        // inventory means position indexes availableItems.
        return inventory == null ? null : availableItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The SKU string's hash gives a row the same ID across inventory reloads; -1 marks
        // placeholder rows.
        return getSkuDetails(position) != null ? getSkuDetails(position).getSku().hashCode() : -1L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Recycled rows are rebound in full, so both bind paths reset the title, price, icon and
        // enabled state.
        if (convertView == null) {
            view = View.inflate(parent.getContext(), R.layout.fragment_store_item, null);
        } else {
            view = convertView;
        }
        SkuDetails values = getSkuDetails(position);
        if (values != null) {
            bindItem(values, view, inventory);
        } else {
            bindPlaceholder(skus.get(position), view);
        }
        return view;
    }

    private void bindItem(SkuDetails values, View view, Inventory inventory) {
        TextView title = view.findViewById(R.id.title);
        TextView price = view.findViewById(R.id.price);
        ImageView imageView = view.findViewById(R.id.img);
        title.setText(values.getTitle());
        price.setText(values.getPrice());
        Picasso.with(view.getContext()).load(getIconResId(values.getSku())).into(imageView);
        // A SKU with a purchase still in the inventory stays disabled until that purchase is
        // consumed and the inventory is reloaded.
        view.setEnabled(!inventory.hasPurchase(values.getSku()));
    }

    private void bindPlaceholder(String sku, View view) {
        TextView title = view.findViewById(R.id.title);
        TextView price = view.findViewById(R.id.price);
        ImageView imageView = view.findViewById(R.id.img);
        title.setText("");
        price.setText("");
        Picasso.with(view.getContext()).load(getIconResId(sku)).into(imageView);
        // Placeholders show only the icon and are never enabled.
        view.setEnabled(false);
    }

    private int getIconResId(String sku) {
        // SKUs other than the six coin packs fall through the switch and return -1.
        int iconResId = -1;
        switch (sku) {
            case "first_gocases_coins_pack":
                iconResId = R.drawable.store_coins_1;
                break;
            case "second_gocases_coins_pack":
                iconResId = R.drawable.store_coins_2;
                break;
            case "third_gocases_coins_pack":
                iconResId = R.drawable.store_coins_3;
                break;
            case "fourth_gocases_coins_pack":
                iconResId = R.drawable.store_coins_4;
                break;
            case "fifth_gocases_coins_pack":
                iconResId = R.drawable.store_coins_5;
                break;
            case "sixth_gocases_coins_pack":
                iconResId = R.drawable.store_coins_6;
                break;
        }
        return iconResId;
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        // A null or empty inventory returns the adapter to placeholder mode, whatever the result
        // reports.
        if(inv == null || inv.size() == 0) {
            inventory = null;
            availableItems = null;
        } else {
            inventory = inv;
            availableItems = filterAvailable(inv);
        }
        notifyDataSetChanged();
    }

    private List<SkuDetails> filterAvailable(Inventory inv) {
        List<SkuDetails> result = new ArrayList<SkuDetails>();
        // Walks the constructor's SKU list so availableItems keeps that order and drops SKUs
        // without details; for example, if only packs two and five have details, positions 0 and 1
        // map to them.
        for(String sku : skus) {
            SkuDetails details = inv.getSkuDetails(sku);
            if(details != null) {
                result.add(details);
            }
        }
        return result;
    }
}
