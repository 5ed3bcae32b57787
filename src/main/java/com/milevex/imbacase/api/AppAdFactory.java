package com.milevex.imbacase.api;

import com.milevex.ad.adapter.AdAdapter;
import com.milevex.ad.adapter.ViewAdProvider;
import com.milevex.imbacase.state.IAdFactory;

/**
 * The app's ad units.
 */
public interface AppAdFactory extends IAdFactory {

    /** The offerwall. */
    AdAdapter getOfferwall();

    /** The rewarded video. */
    AdAdapter getRewardedVideo();

    /** The feed's native ads, or null when there are none. */
    ViewAdProvider getFeedAdProvider();
}
