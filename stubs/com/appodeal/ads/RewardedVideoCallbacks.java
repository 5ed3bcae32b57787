package com.appodeal.ads;

/**
 * Stand-in for the Appodeal SDK's RewardedVideoCallbacks: the rewarded video's load and show
 * events.
 */
public interface RewardedVideoCallbacks {

    void onRewardedVideoLoaded();

    void onRewardedVideoFailedToLoad();

    void onRewardedVideoShown();

    void onRewardedVideoFinished(int amount, String name);

    void onRewardedVideoClosed(boolean finished);
}
