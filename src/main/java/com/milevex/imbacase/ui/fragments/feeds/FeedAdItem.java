/*
 * Represents an ad slot in the post list as a Post, so it sorts and diffs alongside real posts by
 * the timestamp and id it is given. bindAdView stores the provider and at once asks it to load,
 * with this item as the callback. A loaded ad is kept in adData. Both outcomes are forwarded only
 * to the listener set at that moment, so a listener added after loading must check hasAdData
 * first.
 */
package com.milevex.imbacase.ui.fragments.feeds;

import com.milevex.ad.adapter.ViewAdProvider;
import com.milevex.b.error.SdkException;
import com.milevex.imbacase.posts.Post;

import org.joda.time.DateTime;

class FeedAdItem<TAdType, TAdView extends android.view.View>
        extends Post
        implements ViewAdProvider.ViewAdCallback<TAdType> {

    private DateTime timestamp;
    private int position;

    private TAdType adData;

    private ViewAdProvider.ViewAdCallback<TAdType> adListener;
    private ViewAdProvider<TAdType, TAdView> adView;

    FeedAdItem(DateTime timestamp, int position) {
        this.timestamp = timestamp;
        this.position = position;
    }

    @Override
    public int getId() {
        // The adapter passes the negated id of the preceding post, so areItemsTheSame compares
        // that value and not a list index.
        return position;
    }

    @Override
    public DateTime getPublishedDate() {
        return timestamp;
    }

    void bindAdView(ViewAdProvider<TAdType, TAdView> adView) {
        this.adView = adView;
        adView.loadAd(this);
    }

    TAdType getAdData() {
        return adData;
    }

    boolean hasAdData() {
        return adData != null;
    }

    void setAdListener(ViewAdProvider.ViewAdCallback<TAdType> adListener) {
        this.adListener = adListener;
    }

    ViewAdProvider<TAdType, TAdView> getAdView() {
        return adView;
    }

    @Override
    public void onAdLoaded(TAdType ad) {
        adData = ad;
        if (adListener != null) {
            adListener.onAdLoaded(ad);
        }
    }

    @Override
    public void onAdFailed(SdkException e) {
        if (adListener != null) {
            adListener.onAdFailed(e);
        }
    }

}
