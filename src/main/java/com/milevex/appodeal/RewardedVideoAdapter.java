/*
 * Adapter for Appodeal rewarded video that registers itself as the SDK's rewarded-video callback
 * handler on construction and relays events to listeners. A videoShown flag, set when a video is
 * shown and cleared when it closes, suppresses load and load-failure notifications while a video
 * is on screen.
 */
package com.milevex.appodeal;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.milevex.b.error.SdkException;

public class RewardedVideoAdapter
        extends BaseAppodealAdapter
        implements RewardedVideoCallbacks {

    private boolean videoShown;

    public RewardedVideoAdapter(String placement) {
        super(placement, Appodeal.REWARDED_VIDEO);
        Appodeal.setRewardedVideoCallbacks(this);
    }

    public RewardedVideoAdapter() {
        this(null);
    }

    @Override
    public void onRewardedVideoLoaded() {
        if (!videoShown) notifyLoaded();
    }

    @Override
    public void onRewardedVideoFailedToLoad() {
        if (!videoShown) notifyFailed(new SdkException());
    }

    @Override
    public void onRewardedVideoShown() {
        videoShown = true;
        notifyShown();
    }

    @Override
    public void onRewardedVideoFinished(int amount, String name) {
    }

    @Override
    public void onRewardedVideoClosed(boolean finished) {
        videoShown = false;
        notifyClosed();
    }
}
