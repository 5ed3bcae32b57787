/*
 * Base screen for opening cases, shared by the play screens. The constructor builds a
 * MonetisationController whose listener passes video and offerwall state changes to two abstract
 * hooks. onCreate starts the controller and onDestroy stops it. The case type comes from the
 * fragment arguments or the saved state, and it is written back on save. A price reported through
 * setRequiredBalance is checked against the profile balance only while the fragment is resumed; a
 * failed check shows the insufficient-funds dialog. The class also formats prize expiry times and
 * gives subclasses access to the user, the trade API and the reward requests.
 */
package com.milevex.imbacase.ui.fragments.play;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.milevex.imbacase.App;
import com.milevex.imbacase.BaseActivity;
import com.milevex.imbacase.MainActivity;
import com.milevex.imbacase.api2.ApiError;
import com.milevex.imbacase.trades.TradeOffersApi;
import com.milevex.imbacase.core.data.model.User;
import com.milevex.imbacase.exception.AppException;
import com.milevex.imbacase.ui.fragments.BaseFragment;
import com.milevex.imbacase.ui.fragments.MonetisationController;
import com.milevex.imbacase.ui.fragments.referral.ReferralFragment;
import com.milevex.imbacase.util.AppUtils;
import com.sunwell.csthimble.R;

import java.lang.reflect.Method;

import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;
import org.joda.time.DurationFieldType;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public abstract class BasePlayFragment extends BaseFragment
        implements MonetisationController.ActivityProvider {
    /**
     * Built in onCreate, so it is null before then; formatExpiresAt depends on it.
     */
    protected PeriodFormatter periodFormatter;
    /**
     * True between onResume and onPause. A price set while paused is checked on the next onResume
     * instead of right away.
     */
    private boolean resumed;
    private String caseType;
    /**
     * Set once a balance check fails. While it is set, onResume and setRequiredBalance skip
     * further checks.
     */
    private boolean balanceCheckPending = false;
    /**
     * -1 means no price is known yet, and onResume only checks when the value is above -1.
     */
    private float requiredBalance = -1;

    private MonetisationController monetisationController;

    /**
     * The controller is created in the constructor, so it exists before any lifecycle callback.
     * Its listener can fire the abstract hooks while no views are bound, so implementations must
     * cope with missing views.
     */
    public BasePlayFragment() {
        monetisationController = new MonetisationController(this, true, true,
                new MonetisationController.RewardListener() {
                    @Override
                    public void onVideoChanged(Boolean waiting, Boolean ready) {
                        updateVideoButtons(waiting, ready);
                    }

                    @Override
                    public void onOfferwallChanged(Boolean waiting, Boolean ready) {
                        updateEarnButton(waiting, ready);
                    }
                });
    }

    /**
     * Receives the controller's waiting and ready flags for the video reward, both from the
     * listener and from onResume.
     */
    protected abstract void updateVideoButtons(Boolean waiting, Boolean ready);

    protected abstract void updateEarnButton(Boolean waiting, Boolean ready);

    @Override
    public int getTitle() {
        return R.string.play_fragment_title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Context context = getContext();
        // Prints hours, then a space, then minutes, each zero-padded to two digits with localized
        // suffixes. Seconds are never printed; for example, 1 h 5 m 40 s prints as 01 and 05 with
        // their suffixes. This step needs getContext, so the fragment must be attached.
        periodFormatter = new PeriodFormatterBuilder()
                .printZeroAlways().minimumPrintedDigits(2).appendHours().appendSuffix(context.getString(R.string.short_hours)).appendSeparator(" ")
                .printZeroAlways().minimumPrintedDigits(2).appendMinutes().appendSuffix(context.getString(R.string.short_minutes))
                .toFormatter();
        // The arguments win; saved state is read only when the arguments are missing or have no
        // case type.
        caseType = null;
        if (getArguments() != null) {
            caseType = getArguments().getString("CASE_TYPE_PARAM");
        }
        if (caseType == null && savedInstanceState != null) {
            caseType = savedInstanceState.getString("CASE_TYPE_PARAM");
        }
        // Paired with stop in onDestroy, so the controller runs once per create/destroy cycle.
        monetisationController.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Re-runs a check for a price that arrived while paused, unless an earlier check already
        // failed.
        if (requiredBalance > -1 && !balanceCheckPending) {
            balanceCheckPending = !hasEnoughBalance(requiredBalance);
        }
        // Pushes the controller's current state so the buttons are right even when no change event
        // arrives.
        updateVideoButtons(isVideoWaiting(), isVideoReady());
        updateEarnButton(isOfferwallWaiting(), isOfferwallReady());
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        monetisationController.stop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("CASE_TYPE_PARAM", caseType);
    }

    protected String getCaseType() {
        return caseType;
    }

    /**
     * The price is stored either way. It is checked now only when resumed and no earlier check has
     * failed, and a failed check opens the dialog.
     */
    protected void setRequiredBalance(float value) {
        this.requiredBalance = value;
        if (resumed && !balanceCheckPending) {
            balanceCheckPending = !hasEnoughBalance(requiredBalance);
        }
    }

    /**
     * Returns true when the error's API code matches insufficient_funds, after showing the dialog.
     * On false, the caller must handle the error itself.
     */
    protected boolean handleInsufficientFunds(AppException e) {
        final ApiError error = AppUtils.getApiError(e);
        if (error != null && ApiError.matches(error, "insufficient_funds")) {
            showInsufficientFundsDialog();
            return true;
        }
        return false;
    }

    /**
     * A missing user counts as not enough. For example, a balance of 4.5 against 5 returns false
     * and also opens the dialog as a side effect.
     */
    protected boolean hasEnoughBalance(float required) {
        final User user = getUser();
        final boolean result = user != null && user.getBalance() >= required;
        if (!result) {
            showInsufficientFundsDialog();
        }
        return result;
    }

    /**
     * Returns early when detached, because both the inflater and the dialog need the activity.
     */
    protected void showInsufficientFundsDialog() {
        if (getContext() == null) {
            return;
        }
        View view = getActivity().getLayoutInflater().
                inflate(R.layout.fragment_play_insufficient_funds_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .create();
        // Each option runs its action only if the main activity is available, and it always
        // dismisses the dialog.
        view.findViewById(R.id.earn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getMainActivity() != null) {
                    requestOfferwall();
                }
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MainActivity activity = getMainActivity();
                if (activity != null) {
                    activity.showFragment(ReferralFragment.newInstance());
                }
                dialog.dismiss();
            }
        });

        // The store screen is optional; without it the buy option is hidden.
        try {
            // The class and its static no-argument newInstance are looked up once here. The Method
            // found is then invoked on each buy tap with a null receiver.
            final Class<?> clazz = Class.forName("com.milevex.imbacase.ui.fragments.store.StoreFragment");
            final Method method = clazz.getMethod("newInstance");
            view.findViewById(R.id.buy).
                    setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final MainActivity activity = getMainActivity();
                            if (activity != null) {
                                try {
                                    // Any Throwable from the invoke or the cast is caught, so the
                                    // tap cannot crash the screen, and the dialog is still
                                    // dismissed.
                                    final BaseFragment fragment = (BaseFragment)
                                            method.invoke(null);
                                    activity.showFragment(fragment);
                                } catch (Throwable throwable) {
                                    com.b.a.a_2.a(throwable);
                                }
                            }
                            dialog.dismiss();
                        }
                    });
        } catch (ReflectiveOperationException e) {
            // With the buy option gone, the two remaining options are renumbered 1 and 2, and the
            // title switches to its two-option text.
            view.findViewById(R.id.buy_block).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.earn_number)).setText("1");
            ((TextView) view.findViewById(R.id.invite_number)).setText("2");
            ((TextView) view.findViewById(R.id.title)).setText(R.string.insufficient_funds_dialog_title_two);
        }
        showDialog(dialog);

    }

    /**
     * The period type has no days, so whole days roll into hours. For example, 26 h 30 m left
     * prints as 26 and 30 with their suffixes, and the seconds field is dropped by the formatter.
     */
    protected String formatExpiresAt(org.joda.time.DateTime expiresAt) {

        final PeriodType type = PeriodType.forFields(new DurationFieldType[]{DurationFieldType.hours(), DurationFieldType.minutes(), DurationFieldType.seconds()});
        final Period period = new Period(org.joda.time.DateTime.now(), expiresAt, type);
        return getString(R.string.prize_dialog_expires_at, periodFormatter.print(period));
    }

    protected User getUser() {
        return App.getComponent().getProfileManager().getUser();
    }

    protected TradeOffersApi getTradesApi() {
        return App.getComponent().getTradeOffersApi();
    }

    /**
     * Does nothing when offline, and gives no feedback; requestOfferwall behaves the same way.
     */
    protected void requestVideoReward() {
        if (isConnected()) {
            monetisationController.showVideo();
        }
    }

    protected void requestOfferwall() {
        if (isConnected()) {
            monetisationController.showOfferwall();
        }
    }

    protected boolean isVideoWaiting() {
        return monetisationController.isVideoWaiting();
    }

    protected boolean isVideoReady() {
        return monetisationController.isVideoReady();
    }

    protected boolean isOfferwallWaiting() {
        return monetisationController.isOfferwallWaiting();
    }

    protected boolean isOfferwallReady() {
        return monetisationController.isOfferwallReady();
    }

    /**
     * Supplies the host activity to the MonetisationController through the ActivityProvider
     * interface.
     */
    @Override
    public BaseActivity baseActivity() {
        return getBaseActivity();
    }
}
