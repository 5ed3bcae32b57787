package com.milevex.imbacase.ui.fragments.feeds;

import com.milevex.ad.adapter.ViewAdProvider;
import com.milevex.imbacase.posts.Post;

import org.a.a.b_2;

/**
 * Feed entry that stands for an ad. It extends Post so it can sit in the same sorted list as
 * posts.
 */
class FeedAdItem<TAdType, TAdView extends android.view.View>
        extends Post
        implements ViewAdProvider.ViewAdCallback<TAdType> {

    private b_2 timestamp;
    private int position;

    private TAdType adData;

    private ViewAdProvider.ViewAdCallback<TAdType> adListener;
    private ViewAdProvider<TAdType, TAdView> adView;

    FeedAdItem(b_2 timestamp, int position) {
        this.timestamp = timestamp;
        this.position = position;
    }

    @Override
    public int getId() {
        // The id comes from the constructor position; the adapter passes the negated id of the
        // preceding post.
        return position;
    }

    @Override
    public b_2 getPublishedDate() {
        return timestamp;
    }

    void bindAdView(ViewAdProvider<TAdType, TAdView> adView) {
        // Stored before loading, because FeedAdViewHolder throws when getAdView returns null.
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

}
