/*
 * Shows every ad container from the app's ad factory as a row and keeps each row in step with its
 * ad's state. loadPage builds all items at once and passes them to the callback before it returns;
 * rows sort by ad type and are matched by the identity of their ad adapter. On bind, a holder
 * subscribes an AdListener to its ad adapter, starts a load if the ad is neither loading nor
 * ready, and redraws on each load, show or close event. The listener is detached when the holder
 * is rebound or recycled.
 */
package com.milevex.imbacase.ui.fragments.ads;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milevex.ad.AdContainer;
import com.milevex.ad.adapter.AdAdapter;
import com.milevex.ad.adapter.AdListener;
import com.milevex.b.error.SdkException;
import com.milevex.imbacase.App;
import com.milevex.imbacase.callback.Callback;
import com.milevex.imbacase.ui.paginatelist.PaginateAdapter;
import com.milevex.imbacase.ui.paginatelist.PaginateViewHolder;
import com.milevex.imbacase.util.MessageUtil;
import com.sunwell.csthimble.R;

import java.util.ArrayList;
import java.util.List;

class AdsAdapter extends PaginateAdapter<PaginateViewHolder<AdsFragment.AdsItem>, AdsFragment.AdsItem> {

    private AdsAdapter.AdClickListener listener;

    AdsAdapter(Context context, int pageSize, AdClickListener listener) {
        super(AdsFragment.AdsItem.class, context, pageSize);
        this.listener = listener;
    }

    @Override
    protected boolean areContentsTheSame(AdsFragment.AdsItem item1, AdsFragment.AdsItem item2) {
        // Rows count as unchanged only while they hold the very same ad adapter object, compared
        // by reference rather than by equals.
        return item1.getAd().getAdapter() == item2.getAd().getAdapter();
    }

    @Override
    protected boolean areItemsTheSame(AdsFragment.AdsItem item1, AdsFragment.AdsItem item2) {
        return item1.getAd().getAdapter() == item2.getAd().getAdapter();
    }

    @Override
    protected int compare(AdsFragment.AdsItem item1, AdsFragment.AdsItem item2) {
        // Sorts ascending by ad type value: types 2 and 5 give -3, so the type 2 row comes first.
        return item1.getAd().getAdType() - item2.getAd().getAdType();
    }

    @Override
    protected void loadPage(int from, int count, Callback<List<AdsFragment.AdsItem>> callback) {
        // Ignores from and count and returns every ad request in one call; the fragment asks for
        // pages of Integer.MAX_VALUE rows, which matches this single full load.
        List<AdsFragment.AdsItem> items = new ArrayList<>();
        for (AdContainer<AdAdapter> ad : App.getInstance().getAdFactory().getAdRequests()) {
            items.add(new AdsFragment.AdsItem(ad));
        }
        callback.onSuccess(items);
    }

    @Override
    public PaginateViewHolder<AdsFragment.AdsItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public PaginateViewHolder<AdsFragment.AdsItem> inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_ads_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        // Every new holder gets the adapter's click listener, so row taps reach the fragment.
        vh.setListener(listener);
        return vh;
    }

    @Override
    public void onViewRecycled(PaginateViewHolder<AdsFragment.AdsItem> holder) {
        // Also runs for every row when the list lets go of this adapter as the screen is left, so
        // the long-lived ad adapters drop the row's listener; binding again adds it back.
        ViewHolder row = (ViewHolder) holder;
        row.ad.getAdapter().removeListener(row.adListener);
    }

    class ViewHolder extends PaginateViewHolder<AdsFragment.AdsItem> {

        @BindView(R.id.icon) ImageView mImage;
        @BindView(R.id.loading) View mProgress;
        @BindView(R.id.desc) TextView mText;
        @BindView(R.id.status) TextView mStatus;

        private AdsAdapter.AdClickListener listener;

        private AdContainer<? extends AdAdapter> ad;
        private AdListener adListener;

        ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            // The handler reads ad at tap time, so it reports whichever ad is bound then; refresh
            // disables the row unless the ad is ready, and a disabled row does not fire this
            // click.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdSelected(ad);
                    }
                }
            });
        }

        @SuppressWarnings("unchecked")
        @Override
        public void bind(AdsFragment.AdsItem item, Context ctx) {
            // Detach from the previously bound ad first, or the old ad adapter would keep
            // redrawing this reused row with its own state.
            if (ad != null) {
                ad.getAdapter().removeListener(adListener);
            }

            ad = item.getAd();

            // Stored in adListener so that rebinding and onViewRecycled can remove this exact
            // instance.
            ad.getAdapter().addListener(adListener = new AdListener() {
                @Override
                public void onLoaded() {
                    refresh();
                }

                @Override
                public void onFailedToLoad(SdkException cause) {
                    showError(cause);
                }

                @Override
                public void onShown() {
                    refresh();
                }

                @Override
                public void onShowFailed(SdkException cause) {
                    showError(cause);
                }

                @Override
                public void onClosed() {
                    refresh();
                    // Load the ad again once it has been closed
                    AdAdapter adapter = ad.getAdapter();
                    // Reloads only when the adapter is idle, holds no ready ad and is still
                    // enabled; the item view's context must be an Activity for the cast.
                    if (!adapter.isLoading() && !adapter.isReady() && adapter.isEnabled()) {
                        adapter.activate((Activity) getItemView().getContext());
                    }
                }
            });

            // Unlike the reload after close, this first activation does not check isEnabled; the
            // cast again requires an Activity context.
            if (!ad.getAdapter().isLoading() && !ad.getAdapter().isReady()) {
                ad.getAdapter().activate((Activity) getItemView().getContext());
            }
            refresh();
        }

        /**
         * Redraws from the ad's current state: getPriority is used as a drawable resource id and
         * getAdType as a string resource id, the row is enabled only when ready, the spinner shows
         * only while loading, and the error text is hidden.
         */
        private void refresh() {
            mImage.setImageResource(ad.getPriority());
            mText.setText(ad.getAdType());
            getItemView().setEnabled(ad.getAdapter().isReady());
            mProgress.setVisibility(ad.getAdapter().isLoading() ? View.VISIBLE: View.GONE);
            mStatus.setVisibility(View.GONE);
        }

        /**
         * refresh runs first because it hides the status view; the status is then shown again with
         * the error's message.
         */
        private void showError(SdkException error) {
            refresh();
            mStatus.setVisibility(View.VISIBLE);
            mStatus.setText(MessageUtil.getMessage(error, getItemView().getContext()));
        }

        void setListener(AdClickListener listener) {
            this.listener = listener;
        }
    }

    interface AdClickListener {
        void onAdSelected(AdContainer<? extends AdAdapter> item);
    }
}
