package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Appodeal SDK: ad types are flags (128 rewarded video, 512 native). initialize
 * marks the types initialised and caches them (the SDK's auto-cache); a cached type is loaded once
 * the main looper runs the posted load, and the rewarded video callbacks then get
 * onRewardedVideoLoaded. show plays a loaded ad at once (shown, finished, closed, all posted) and
 * caches the next one.
 */
public class Appodeal {

    public static final int REWARDED_VIDEO = 128;
    public static final int NATIVE = 512;

    private static int initializedTypes;
    private static int loadedTypes;
    private static RewardedVideoCallbacks rewardedVideoCallbacks;
    private static final UserSettings userSettings = new UserSettings();

    public static void disableLocationPermissionCheck() {
    }

    public static void disableNetwork(Context context, String network) {
    }

    public static void initialize(Activity activity, String appKey, int adTypes) {
        initializedTypes |= adTypes;
        cache(activity, adTypes, 1);
    }

    /** Loads ads of the given initialised types (posted to the main looper). */
    public static void cache(Activity activity, final int adTypes, int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int types = adTypes & initializedTypes;
                loadedTypes |= types;
                if ((types & REWARDED_VIDEO) != 0 && rewardedVideoCallbacks != null) {
                    rewardedVideoCallbacks.onRewardedVideoLoaded();
                }
            }
        });
    }

    public static boolean isLoaded(int adType) {
        return (loadedTypes & adType) != 0;
    }

    public static UserSettings getUserSettings(Context context) {
        return userSettings;
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        rewardedVideoCallbacks = callbacks;
    }

    public static boolean show(Activity activity, int adType) {
        return show(activity, adType, "default");
    }

    /** Shows a loaded ad; false when none of the type is loaded. */
    public static boolean show(final Activity activity, final int adType, String placement) {
        if (!isLoaded(adType)) return false;
        loadedTypes &= ~adType;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if ((adType & REWARDED_VIDEO) != 0 && rewardedVideoCallbacks != null) {
                    rewardedVideoCallbacks.onRewardedVideoShown();
                    rewardedVideoCallbacks.onRewardedVideoFinished(1, "coins");
                    rewardedVideoCallbacks.onRewardedVideoClosed(true);
                }
                cache(activity, adType, 1);
            }
        });
        return true;
    }
}
