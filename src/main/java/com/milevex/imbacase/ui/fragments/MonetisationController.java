/*
 * Manages an offerwall and a rewarded-video ad unit for one screen. For each unit it tracks a
 * retry state and reports waiting and readiness changes to a RewardListener. start registers a
 * listener on each enabled unit and begins loading. Load failures are retried after a growing
 * delay; after five failures, one longer pause resets the count and loads again. showVideo and
 * showOfferwall go through presentSlot, which checks the user's flag, the failure limit and
 * readiness, may show the missed-coins dialog first, and then shows the ad. stop detaches the
 * listeners and drops pending retries.
 */
package com.milevex.imbacase.ui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.milevex.ad.adapter.AdAdapter;
import com.milevex.ad.adapter.AdListener;
import com.milevex.b.error.NoContentException;
import com.milevex.b.error.SdkException;
import com.milevex.imbacase.App;
import com.milevex.imbacase.BaseActivity;
import com.milevex.imbacase.analytics.AnalyticsTracker;
import com.milevex.imbacase.core.data.model.User;
import com.sunwell.csthimble.R;

import java.util.HashMap;
import java.util.Map;

public class MonetisationController {

    /**
     * Supplies the activity at the moment of each call, so callbacks use whichever activity is
     * current. The code allows it to return null.
     */
    private ActivityProvider activityProvider;
    private boolean offerwallEnabled;
    private boolean videoEnabled;

    private AdAdapter offerwallUnit;
    private AdAdapter videoUnit;
    /**
     * Maps each registered unit to its retry state. It is null before start and after stop, and
     * holds only the units enabled in the constructor.
     */
    private Map<AdAdapter, AdSlot> slots;

    private Handler handler;
    private RewardListener rewardListener;

    public interface RewardListener
    {
        void onVideoChanged(Boolean waiting, Boolean ready);
        void onOfferwallChanged(Boolean waiting, Boolean ready);
    }

    public interface ActivityProvider {
        BaseActivity baseActivity();
    }

    public MonetisationController(ActivityProvider activityProvider, boolean offerwallEnabled,
                                  boolean videoEnabled, RewardListener listener)
    {
        this.offerwallEnabled = offerwallEnabled;
        this.videoEnabled = videoEnabled;
        this.activityProvider = activityProvider;
        this.rewardListener = listener;
    }

    public void start()
    {
        // Calling stop first lets start run again: old listeners and pending retries are removed
        // before new ones are created.
        stop();
        slots = new HashMap<>();
        // The no-argument Handler binds to the calling thread's Looper, so start must run on a
        // thread that has one.
        handler = new Handler();
        if (offerwallEnabled)
        {
            offerwallUnit = App.getComponent().getAdFactory().getOfferwall();
            registerAd(offerwallUnit);
        }
        if (videoEnabled)
        {
            videoUnit = App.getComponent().getAdFactory().getRewardedVideo();
            registerAd(videoUnit);
        }
    }

    public void stop()
    {
        if (slots != null)
        {
            for(Map.Entry<AdAdapter, AdSlot> entry : slots.entrySet())
            {
                // Each unit still holds the listener added in registerAd; removing it ends
                // callbacks into this controller.
                entry.getKey().removeListener(entry.getValue().listener);
            }
            slots.clear();
            slots = null;
        }
        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void showVideo()
    {
        AdSlot slot = slotFor(videoUnit);
        presentSlot(slot);
    }

    public void showOfferwall()
    {
        AdSlot slot = slotFor(offerwallUnit);
        presentSlot(slot);
    }

    public boolean isVideoWaiting()
    {
        // A unit disabled in the constructor has no slot, so it is never waiting or ready.
        AdSlot slot = slotFor(videoUnit);
        return slot != null && slot.isWaiting();
    }

    public boolean isVideoReady()
    {
        AdSlot slot = slotFor(videoUnit);
        return slot != null && slot.isReady();
    }

    public boolean isOfferwallWaiting()
    {
        AdSlot slot = slotFor(offerwallUnit);
        return slot != null && slot.isWaiting();
    }

    public boolean isOfferwallReady()
    {
        AdSlot slot = slotFor(offerwallUnit);
        return slot != null && slot.isReady();
    }

    private void registerAd(AdAdapter unit)
    {
        AdSlot slot = new AdSlot(unit);
        slots.put(unit, slot);
        AdListener listener = new AdListener() {
            @Override
            public void onLoaded() {
                slot.reset();
                notifyListener(slot);
            }

            @Override
            public void onFailedToLoad(final SdkException error) {
                // Captured before the error is recorded, so the long pause below is scheduled only
                // by the failure that first reaches the limit, not by later ones.
                boolean wasNotMaxError = !slot.isLimitReached();
                slot.recordError(error);
                // A retry is scheduled only while an activity is available, the limit is not
                // reached, and the controller has not been stopped (stop nulls handler).
                if(currentActivity() != null && !slot.isLimitReached() && handler != null)
                {
                    // Linear backoff: the first failure retries after 1 s and the fourth after 4
                    // s. The fifth reaches the limit and gets no short retry.
                    long timeToDelay = slot.failures * 1000;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            slot.unit.activate(currentActivity());
                            notifyListener(slot);
                        }
                    }, timeToDelay);
                }

                notifyListener(slot);

                // once the retry limit is hit, start over after a longer pause
                if(wasNotMaxError && slot.isLimitReached() && handler != null)
                {
                    int seconds = 60;
                    // A NoContentException waits ten minutes instead of one before the count is
                    // reset and loading restarts.
                    if (NoContentException.class.isInstance(slot.lastError))
                    {
                        seconds = 600;
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing the failures takes the slot out of the limit state, so
                            // isReady and isWaiting follow the unit again.
                            slot.reset();
                            slot.unit.activate(currentActivity());
                            notifyListener(slot);
                        }
                    }, seconds * 1000);
                }
            }

            @Override
            public void onShown() {
                if(currentActivity() != null)
                {
                    analytics().logEvent("monetisation", isVideoSlot(slot) ? "video_open" : "open_offerwall");
                    // Records the impression through the profile manager, flagged as video or
                    // offerwall.
                    App.getComponent().getProfileManager().sendOfferwallImpression(isVideoSlot(slot), null);
                }
                notifyListener(slot);
            }

            @Override
            public void onShowFailed(SdkException error) {
                if (currentActivity() != null)
                {
                    // Reloads after a failed show, so the slot can become ready again.
                    slot.unit.activate(currentActivity());
                }
                notifyListener(slot);
            }

            @Override
            public void onClosed() {
                // Reloads after the ad closes to prepare the next one, unless the unit is
                // disabled, already loading or already ready.
                if (slot.unit.isEnabled()
                        && !slot.unit.isLoading() && !slot.unit.isReady() && currentActivity() != null)
                {
                    slot.unit.activate(currentActivity());
                }
                notifyListener(slot);
            }
        };
        slot.listener = listener;
        unit.addListener(listener);
        // Loading starts only when the unit has nothing ready or in progress, so registering does
        // not restart a load already underway.
        if (!unit.isReady() && !unit.isLoading())
        {
            unit.activate(currentActivity());
        }
    }

    private void presentSlot(final AdSlot slot)
    {
        User user = App.getComponent().getProfileManager().getUser();
        // This user flag blocks both units, not only the offerwall, and shows the user's message
        // instead.
        if (user.isOfferwallDisabled())
        {
            currentActivity().showErrorAlert(user.getOfferwallDisabledMessage());
            return;
        }
        // Checked before readiness because isReady also returns true at the limit; in that case
        // the last error is shown instead of an ad.
        if (slot.isLimitReached())
        {
            currentActivity().showAdError(slot.lastError);
            return;
        }
        // The request is ignored while a load or retry is pending or nothing is loaded.
        if (slot.isWaiting() || !slot.isReady())
        {
            return;
        }
        if(shouldShowMissedCoinsDialog())
        {
            AlertDialog dialog = createMissedCoinsDialog();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Readiness is checked again because the slot's state may have changed while
                    // the dialog was open.
                    if (slot.isWaiting() || !slot.isReady())
                    {
                        return;
                    }
                    slot.unit.show();
                }
            });
            currentActivity().showDialog(dialog);
        }
        else
        {
            slot.unit.show();
        }
    }

    private void notifyListener(AdSlot slot)
    {
        // Dispatches by which unit the slot holds. A unit left null by start matches neither
        // check.
        if(rewardListener != null && isVideoSlot(slot))
        {
            rewardListener.onVideoChanged(slot.isWaiting(), slot.isReady());
        }
        if(rewardListener != null && isOfferwallSlot(slot))
        {
            rewardListener.onOfferwallChanged(slot.isWaiting(), slot.isReady());
        }
    }

    private AdSlot slotFor(AdAdapter unit)
    {
        return slots.get(unit);
    }

    private AlertDialog createMissedCoinsDialog() {
            final BaseActivity activity = currentActivity();

            View layout = activity.getLayoutInflater().inflate(R.layout.missed_coins_dialog, null);

            TextView subtitle = layout.findViewById(R.id.subtitle);
            final String subtitleText = (String) subtitle.getText();
            final String subtitleColored = activity.getString(R.string.missed_coins_subtitle_colored);
            final int subtitleColorEarn = ResourcesCompat.getColor(activity.getResources(), R.color.missed_coins_earn, null);
            int subtitleColorTitle = ResourcesCompat.getColor(activity.getResources(), R.color.missed_coins_title, null);

            Spannable spannable = new SpannableString(subtitleText);
            ForegroundColorSpan span = new ForegroundColorSpan(subtitleColorEarn);
            // Colors only the first occurrence of the colored phrase within the subtitle text.
            int start = subtitleText.indexOf(subtitleColored);
            spannable.setSpan(span, start, start + subtitleColored.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            subtitle.setText(spannable);

            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setView(layout)
                    .setPositiveButton(R.string.missed_coins_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface newDialog, int which) {
                            newDialog.dismiss();
                        }
                    })
                    .setNeutralButton(R.string.missed_coins_dont_show, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface newDialog, int which) {
                            SharedPreferences preferences = activity
                                    .getSharedPreferences("MAIN_ACT_SH_PREF", Context.MODE_PRIVATE);
                            preferences.edit()
                                    .putBoolean("need_show_missed_coins_dialog", false)
                                    .apply();
                            newDialog.dismiss();
                        }
                    })
                    .create();

        // Button text colors are set in the show listener because AlertDialog creates its buttons
        // only when the dialog is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button btn_neutral = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                btn_neutral.setTextColor(subtitleColorEarn);
                Button btn_positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btn_positive.setTextColor(subtitleColorTitle);
            }
        });
        return dialog;
    }

    private boolean shouldShowMissedCoinsDialog() {
        // Reads the same preference file and key that the neutral button writes. The default is
        // true, so the dialog keeps appearing until the user chooses not to see it again.
        SharedPreferences preferences = currentActivity().getSharedPreferences("MAIN_ACT_SH_PREF",
                Context.MODE_PRIVATE);
        return preferences.getBoolean("need_show_missed_coins_dialog", true);
    }

    private boolean isVideoSlot(AdSlot slot)
    {
        return slot.unit == videoUnit && videoUnit != null;
    }

    private boolean isOfferwallSlot(AdSlot slot)
    {
        return slot.unit == offerwallUnit && offerwallUnit != null;
    }

    private BaseActivity currentActivity() {
        return activityProvider.baseActivity();
    }

    private static AnalyticsTracker analytics() {
        return App.getComponent().get(AnalyticsTracker.class);
    }

    private static class AdSlot
    {
        /**
         * Consecutive load failures since the last reset; five or more means the limit is reached.
         */
        private int failures;
        private SdkException lastError;
        private AdAdapter unit;
        private AdListener listener;

        AdSlot(AdAdapter unit)
        {
            this.unit = unit;
        }

        boolean isLimitReached() {
            return failures >= 5;
        }

        boolean isWaiting() {
            // Waiting covers an active load or a pending short retry (1 to 4 failures). At the
            // limit, the slot is not waiting.
            return unit.isLoading() || failures > 0 && !isLimitReached();
        }

        boolean isReady() {
            // At the limit the slot reports ready, so presentSlot goes on and shows lastError
            // instead of ignoring the request.
            return unit.isReady() || isLimitReached();
        }

        void reset() {
            failures = 0;
            lastError = null;
        }

        void recordError(SdkException error) {
            lastError = error;
            failures++;
        }
    }
}
