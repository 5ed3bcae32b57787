/*
 * Shows an ad item's ad in the view that FeedAdapter adds as the first child of the ad row layout.
 * If the ad is already loaded it is bound at once. Otherwise a listener is registered on the item
 * so the bind happens when loading finishes. A failed load leaves the view as it is.
 */
package com.milevex.imbacase.ui.fragments.feeds;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.milevex.ad.adapter.ViewAdProvider;
import com.milevex.b.error.SdkException;
import com.milevex.imbacase.ui.paginatelist.PaginateViewHolder;

class FeedAdViewHolder<TAdType, TAdView extends android.view.View>
        extends PaginateViewHolder<FeedAdItem<TAdType, TAdView>> {

    private FeedAdItem<TAdType, TAdView> adItem;

    FeedAdViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(FeedAdItem<TAdType, TAdView> value, Context context) {
        adItem = value;
        final ViewAdProvider<TAdType, TAdView> adView = adItem.getAdView();

        // addItems calls bindAdView before adding an ad item, so a null provider means the item
        // was never bound.
        if (adView == null) {
            throw new IllegalArgumentException("adapter cant be null");
        }

        if (adItem.hasAdData()) {
            adView.bindView(adItem.getAdData(), getAdView());
        } else {
            adItem.setAdListener(new ViewAdProvider.ViewAdCallback<TAdType>() {
                @Override
                public void onAdLoaded(TAdType ad) {
                    adView.bindView(ad, getAdView());
                }

                @Override
                public void onAdFailed(SdkException e) {
                }
            });
        }
    }

    private TAdView getAdView() {
        // Depends on inflateViewHolder having added the provider's view as child 0 of the row's
        // root.
        return (TAdView) ((ViewGroup) getItemView()).getChildAt(0);
    }

}
