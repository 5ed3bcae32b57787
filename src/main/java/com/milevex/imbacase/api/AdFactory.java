package com.milevex.imbacase.api;

import com.milevex.ad.AdContainer;
import com.milevex.ad.adapter.AdAdapter;
import com.milevex.ad.adapter.ViewAdProvider;
import com.sunwell.csthimble.R;

import java.util.Arrays;
import java.util.List;

/**
 * The offerwall and the rewarded video. There is no native ad unit for the feed.
 */
public class AdFactory implements AppAdFactory {

    private final AdAdapter offerwall;
    private final AdAdapter video;

    public AdFactory(AdAdapter offerwall, AdAdapter video) {
        this.offerwall = offerwall;
        this.video = video;
    }

    @Override
    public AdAdapter getOfferwall() {
        return offerwall;
    }

    @Override
    public AdAdapter getRewardedVideo() {
        return video;
    }

    @Override
    public ViewAdProvider getFeedAdProvider() {
        return null;
    }

    @Override
    public List<AdContainer<AdAdapter>> getAdRequests() {
        // The ads list shows a unit's type as its name and its priority as its icon.
        return Arrays.asList(new AdContainer<>(offerwall, R.string.earn_coins, R.drawable.ic_coins),
                new AdContainer<>(video, R.string.watch_video, R.drawable.btn_video));
    }
}
