/*
 * Case-opening screen. It binds its views with ButterKnife and registers the item grid and an
 * items callback with the shared CaseStore for its case type. It shows progress until that
 * callback reports. The play button starts the CaseOpenAnimator. Tapping an item during the
 * sequence runs a reveal animation and sends the open-case request in parallel; they meet through
 * a PrizeHolder. Dismissing the result dialog hides the case and reloads the items. A boost
 * toggle, saved in shared preferences, changes both the price shown and the flag sent. Button
 * states are recomputed in refreshUi from the loading flag, the busy flag and the animator state.
 */
package com.milevex.imbacase.ui.fragments.play;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.milevex.imbacase.App;
import com.milevex.imbacase.MainActivity;
import com.milevex.imbacase.callback.Callback;
import com.milevex.imbacase.callback.EmptyCallback;
import com.milevex.imbacase.state.model.CaseInfo;
import com.milevex.imbacase.state.model.CaseItem;
import com.milevex.imbacase.state.model.CaseStore;
import com.milevex.imbacase.core.data.model.User;
import com.milevex.imbacase.exception.AppException;
import com.milevex.imbacase.error.ErrorMessages;
import com.milevex.imbacase.ui.fragments.inventory.InventoryFragment;
import com.milevex.imbacase.ui.fragments.puzzles.PuzzlesFragment;
import com.squareup.picasso.Picasso;
import com.sunwell.csthimble.R;

import java.text.DecimalFormat;

public class PlayFragment extends BasePlayFragment implements
        CaseItemsLayout.OnItemClickListener {
    /**
     * Created lazily and kept, so the same object registered in onCreateView can be removed in
     * onDestroyView.
     */
    private Callback<CaseInfo> itemsListener;
    /**
     * Created in onCreateView, so it is null before the first view exists; several callers check
     * for that.
     */
    private CaseOpenAnimator revealController;

    @BindView(R.id.root)
    ViewGroup mRoot;
    @BindView(R.id.case_items_layout)
    CaseItemsLayout mCaseItemsLayout;
    @BindView(R.id.case_progress_bar)
    View mCaseProgress;
    @BindView(R.id.play_btn)
    Button mPlayBtn;
    @BindView(R.id.earn_coins_btn)
    Button mECBtn;
    @BindView(R.id.earn_coins_video_btn)
    Button mECVideoBtn;
    @BindView(R.id.video_progress_bar)
    FrameLayout mVideoBtnProgressBar;
    @BindView(R.id.refresh_caseitems_grid_block)
    ViewGroup mRefeshCaseItemsBlock;
    @BindView(R.id.refresh_caseitems_grid_error)
    TextView mRefeshCaseItemsError;
    @BindView(R.id.boost_block)
    ViewGroup mBoostBlock;
    @BindView(R.id.boost_btn)
    ToggleButton mBoostBtn;
    @BindView(R.id.boost_btn_desc)
    TextView mBoostBtnDesc;

    @BindView(R.id.top_container)
    ViewGroup mTopContainer;
    @BindView(R.id.bottom_container)
    ViewGroup mBottomContainer;

    private Unbinder unbinder;
    /**
     * True from view creation until the items callback reports. It disables play and boost and
     * shows the progress view.
     */
    private boolean loading = false;
    /**
     * True only while an open-case request is outstanding; isBusy also counts a running animation.
     */
    private boolean busy;

    public static PlayFragment newInstance() {
        return new PlayFragment();
    }

    /**
     * Registered in onCreate and removed in onDestroy, so it survives view recreation. It only
     * re-evaluates the play button, which is skipped while no view is bound.
     */
    private Callback<Float> balanceListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        balanceListener = new EmptyCallback<Float>() {
            @Override
            public void onSuccess(Float value) {
                updatePlayButtonState();
            }
        };
        App.getComponent().getProfileManager().addBalanceListener(balanceListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Both listeners are added before the store key is set, so they hear whatever the store
        // reports for this case type.
        View layout = inflater.inflate(R.layout.fragment_play,
                container, false);
        unbinder = ButterKnife.bind(this, layout);
        mCaseItemsLayout.setOnItemClickListener(this);
        getCaseManager().addListener(mCaseItemsLayout);
        getCaseManager().addListener(getItemsListener());
        getCaseManager().setKey(getCaseType());
        // Shows the price of an already cached case at once, or the plain play label if the case
        // is not known yet.
        updatePlayPrice(getCurrentCase());
        setLoading(true);
        restoreBoostState();
        // Any cached price shown above is not enough to enable play: loading stays true until
        // itemsListener reports.
        revealController = new CaseOpenAnimator(this);
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removed before unbinding, so the store no longer calls into the grid and views of a
        // destroyed layout.
        getCaseManager().removeListener(mCaseItemsLayout);
        getCaseManager().removeListener(getItemsListener());
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (balanceListener != null) {
            App.getComponent().getProfileManager().removeBalanceListener(balanceListener);
        }
    }

    @Override
    protected void updateVideoButtons(Boolean waiting, Boolean ready) {
        // The controller can call this before the view exists or after it is unbound, so null
        // views make it a no-op.
        if (mECVideoBtn == null || mVideoBtnProgressBar == null) {
            return;
        }
        if (waiting) {
            mECVideoBtn.setVisibility(View.GONE);
            mVideoBtnProgressBar.setVisibility(View.VISIBLE);
        } else {
            mECVideoBtn.setVisibility(View.VISIBLE);
            mVideoBtnProgressBar.setVisibility(View.GONE);
        }
        // Enabled only when not waiting and ready. For example, waiting false and ready false
        // shows the button but leaves it disabled.
        mECVideoBtn.setEnabled(!waiting && ready);
    }

    @Override
    protected void updateEarnButton(Boolean waiting, Boolean ready) {
        if (mECBtn == null) {
            return;
        }
        mECBtn.setEnabled(!waiting && ready);
    }

    @OnClick(R.id.play_btn)
    void onPlayBtnClick() {
        // canAffordCase may open the insufficient-funds dialog as a side effect. A tap during an
        // animation is ignored.
        if (!isConnected() || !canAffordCase() ||
                revealController.isAnimating()) {
            return;
        }
        revealController.openCase(null);
        // Recomputes the buttons now that the animator is running, since isBusy counts an active
        // animation.
        refreshUi();
    }

    @OnClick(R.id.earn_coins_btn)
    void onEarnCoinsBtnClick() {
        if (revealController.isAnimating()) {
            return;
        }
        requestOfferwall();
    }

    @OnClick(R.id.earn_coins_video_btn)
    void onEarnCoinsVideoBtnClick() {
        if (revealController.isAnimating()) {
            return;
        }
        requestVideoReward();
    }

    @OnClick(R.id.boost_block)
    void onBoostBlockClick() {
        // A tap on the surrounding block does not go through the toggle, so this flips it by hand
        // and runs the same handler.
        if (mBoostBtn == null || !isBoostAvailable()) {
            return;
        }
        mBoostBtn.setChecked(!mBoostBtn.isChecked());
        onBoostBtnClick();
    }

    @OnClick(R.id.boost_btn)
    void onBoostBtnClick() {
        if (mBoostBtn == null) {
            return;
        }
        // Saves the effective state, not the raw check. A checked toggle on a case without boost
        // is saved as false.
        saveBoostEnabled(isBoostActive());
        updatePlayPrice(getCurrentCase());
        updateBoostBlock();
    }

    @OnClick(R.id.refresh_caseitems_grid_btn)
    void onRefreshCaseItemsGridBtnClick() {
        if (isConnected()) {
            reloadCaseItems();
        }
    }

    @Override
    public boolean onBackPressed() {
        // While the case is shown, back hides it and is consumed. During any other animation, back
        // is swallowed. Otherwise false lets the host handle it.
        if (revealController != null && revealController.isPlaying()) {
            revealController.hideIfShown(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    refreshUi();
                }
            });
            return true;
        } else if (revealController != null && revealController.isAnimating()) {
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(
            final View view,
            final int position
    ) {
        // Item taps count only while the animator runs the pick sequence; at any other time they
        // are ignored.
        if (revealController == null || !revealController.isPlayingSequence()) {
            return;
        }
        // Shared by the reveal animation and the request callback. When the reveal ends, it
        // continues only if the prize has already been set.
        final CaseOpenAnimator.PrizeHolder holder = new CaseOpenAnimator.PrizeHolder();
        revealController.revealPrize(view, holder, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (holder.hasPrize() && mCaseItemsLayout != null) {
                    // The prize is placed in the slot that was tapped before the grid is shown
                    // again.
                    mCaseItemsLayout.placeItemAt(holder.getPrize(), position);
                    revealController.showCaseItems();
                    showResultDialog(holder.getPrize(), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            revealController.hideCase(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    reloadCaseItems();
                                }
                            });
                        }
                    });
                }
            }
        });
        busy = true;
        // Sends the boost flag and case type; the cost is not deducted locally.
        getTradesApi().openCase(isBoostActive(), getCaseType(), new EmptyCallback<CaseItem>() {
            @Override
            public void onSuccess(CaseItem result) {
                busy = false;
                holder.setPrize(result);
            }

            @Override
            public void onError(AppException e) {
                // Cleared on both paths so isBusy and the buttons recover after the request ends.
                busy = false;
                // Insufficient funds gets its own dialog and hides the case. Any other error hides
                // the case, reloads the items and reports the error.
                if (!handleInsufficientFunds(e)) {
                    if (revealController != null) {
                        revealController.hideCase(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                reloadCaseItems();
                            }
                        });
                    } else {
                        reloadCaseItems();
                    }
                    handleLoadError(e);
                } else if (revealController != null) {
                    revealController.hideCase(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            refreshUi();
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns without a dialog when detached. Any dismissal runs the listener. The neutral button
     * goes to the inventory for any non-coin item, or to the puzzles for coins that carry a puzzle
     * piece. Coins without a piece get only OK.
     */
    private void showResultDialog(CaseItem item, DialogInterface.OnDismissListener listener) {
        if (getContext() == null) {
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setView(createResultView(item))
                .setOnDismissListener(listener);
        builder.setPositiveButton(R.string.win_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        if (isInventoryItem(item)) {
            builder.setNeutralButton(R.string.to_inventory, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    MainActivity mainActivity = getMainActivity();
                    if (mainActivity != null) {
                        final Bundle bundle = new Bundle();
                        bundle.putBoolean("showPlayAgain", true);
                        mainActivity.showFragment(InventoryFragment.newInstance(), bundle);
                    }
                }
            });
        } else if (item.hasPuzzlePiece()) {
            builder.setNeutralButton(R.string.to_puzzles, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    MainActivity mainActivity = getMainActivity();
                    if (mainActivity != null) {
                        final Bundle bundle = new Bundle();
                        bundle.putBoolean("from_play", true);
                        mainActivity.showFragment(PuzzlesFragment.newInstance(), bundle);
                    }
                }
            });
        }
        AlertDialog dialog = builder.create();
        showDialog(dialog);
    }

    private boolean isInventoryItem(CaseItem item) {
        return !item.isCoins();
    }

    /**
     * Returns null when detached. Coins use a fixed drawable capped at 80 dp; at density 2.0 that
     * cap is 160 px. Other items load their icon URL through Picasso.
     */
    private View createResultView(CaseItem result) {
        View view = null;
        if (getActivity() != null) {
            view = getActivity().getLayoutInflater().
                    inflate(R.layout.play_fragment_dialog, null);
            TextView itemName = view.findViewById(R.id.item_name);
            itemName.setText(result.getName());
            TextView expiresAt = view.findViewById(R.id.expires_at);
            if (result.getExpiresAt() != null) {
                expiresAt.setText(formatExpiresAt(result.getExpiresAt()));
            } else {
                // Items without an expiry hide the line instead of formatting a time.
                expiresAt.setVisibility(View.GONE);
            }
            ImageView icon = view.findViewById(R.id.icon);
            if (result.isCoins()) {
                DisplayMetrics metrics = view.getContext().getResources().getDisplayMetrics();
                icon.setAdjustViewBounds(true);
                icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                icon.setMaxWidth(Math.round(80 * metrics.density));
                icon.setImageResource(R.drawable.ic_coins);
            } else {
                Picasso.with(view.getContext())
                        .load(result.getIconUrl())
                        .into(icon);
            }

            // The puzzle block is shown only when the item carries a piece.
            if (result.hasPuzzlePiece()) {
                ViewGroup block = view.findViewById(R.id.puzzle_piece_block);
                PuzzlePieceView blockView = view.findViewById(R.id.puzzle_piece_view);
                blockView.setPiece(result.getPuzzlePiece());
                block.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    private Callback<CaseInfo> getItemsListener() {
        if (itemsListener == null) {
            itemsListener = new Callback<CaseInfo>() {

                @Override
                public void onSuccess(CaseInfo caseInfo) {
                    // On success, clears any earlier error text, ends loading, shows the price and
                    // registers it as the required balance. When resumed, that may open the
                    // insufficient-funds dialog.
                    showRefreshError(null);
                    setLoading(false);
                    updatePlayPrice(caseInfo);
                    setRequiredBalance(caseInfo.getPriceWithBoost(isBoostActive()));
                }

                @Override
                public void onError(AppException error) {
                    showRefreshError(error);
                    setLoading(false);
                }

                // Also ends loading, so progress stops even if neither onSuccess nor onError ran.
                @Override
                public void onFinished() {
                    setLoading(false);
                }
            };
        }
        return itemsListener;
    }

    /**
     * Active only when the toggle is checked and the current case has boost enabled.
     */
    private boolean isBoostActive() {
        return mBoostBtn != null && mBoostBtn.isChecked() && canBoost();
    }

    private boolean canBoost() {
        final CaseInfo caseInfo = getCurrentCase();
        // False when the case or its boost info is missing.
        return !(caseInfo == null || caseInfo.getBoostInfo() == null) &&
                caseInfo.getBoostInfo().isEnabled();
    }

    /**
     * Keeps up to two decimals and drops trailing zeros. The plural form is chosen by the
     * truncated integer; for example, 1.5 gives the text 1.5 with quantity 1, and 2.0 gives 2 with
     * quantity 2.
     */
    private String formatCoins(float amount) {
        final String normalText = new DecimalFormat("#.##").
                format(amount);
        return getResources().getQuantityString(
                R.plurals.coins_template_unformatted,
                (int) amount,
                normalText
        );
    }

    /**
     * With no case info, any logged-in user may tap. Otherwise the boosted or plain price is
     * checked, and a shortfall opens the dialog.
     */
    private boolean canAffordCase() {
        final CaseInfo item = getCurrentCase();
        if (item == null) {
            return App.getComponent().getProfileManager().getUser() != null;
        }
        return hasEnoughBalance(item.getPriceWithBoost(isBoostActive()));
    }

    private void updatePlayPrice(CaseInfo item) {
        setPlayButtonText(item != null ? item.getPriceWithBoost(isBoostActive()) : null);
    }

    /**
     * Hidden when the case lacks boost. Otherwise the text and colour follow the active state, and
     * the toggle is enabled only when boost is available.
     */
    private void updateBoostBlock() {
        if (mBoostBlock == null) {
            return;
        }
        if (!canBoost()) {
            mBoostBlock.setVisibility(View.GONE);
            return;
        }
        final CaseInfo caseInfo = getCurrentCase();
        final String text = isBoostActive() ? caseInfo.getBoostInfo().getActiveMessage() : caseInfo.getBoostInfo()
                .getInactiveMessage();
        final int color = isBoostActive() ? R.color.boost_on : R.color.boost_off;
        mBoostBtnDesc.setText(text);
        mBoostBtnDesc.setTextColor(getResources().getColor(color));
        if (mBoostBtn != null) {
            mBoostBtn.setEnabled(isBoostAvailable());
        }
        mBoostBlock.setVisibility(View.VISIBLE);
    }

    /**
     * Needs a known case, no request or animation, no loading and a logged-in user.
     */
    private boolean isBoostAvailable() {
        final User user = App.getComponent().getProfileManager().getUser();
        return getCurrentCase() != null && !isBusy() &&
                !loading && user != null &&
                getCurrentCase().getBoostInfo().isEnabled();
    }

    private void showRefreshError(AppException error) {
        if (mRefeshCaseItemsError == null || getContext() == null) {
            return;
        }
        // A null error gives an empty string, which is how onSuccess clears the message.
        final String text = error == null ? "" :
                ErrorMessages.getMessage(error, getContext());
        mRefeshCaseItemsError.setText(text);
    }

    private boolean isBoostSavedEnabled() {
        final SharedPreferences prefs = getPrefs();
        // Reads false when detached or when the key was never saved.
        return prefs != null && prefs.getBoolean("boost_enabled", false);
    }

    private void saveBoostEnabled(boolean enabled) {
        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            prefs.edit().putBoolean("boost_enabled", enabled).apply();
        }
    }

    private SharedPreferences getPrefs() {
        final Context context = getContext();
        // Null when detached; callers then treat boost as off or skip saving.
        return context == null ? null :
                context.getSharedPreferences("play_fragment", Context.MODE_PRIVATE);
    }

    private void setPlayButtonText(Float price) {
        if (mPlayBtn == null || getContext() == null) {
            return;
        }
        // A null price means the case is not known yet, so the generic label is shown.
        if (price != null) {
            mPlayBtn.setText(
                    getString(R.string.play_btn_template, formatCoins(price))
            );
        } else {
            mPlayBtn.setText(R.string.play_btn);
        }
    }

    private void updatePlayButtonState() {
        if (mPlayBtn == null) {
            return;
        }
        final User user = App.getComponent().getProfileManager().getUser();
        // Enabled only with a known case, no request or animation, no loading and a logged-in
        // user. The balance is checked when the button is tapped.
        mPlayBtn.setEnabled(
                getCurrentCase() != null &&
                        !isBusy() &&
                        !loading && user != null
        );
    }

    /**
     * mBoostBtn must already be bound; onCreateView calls this after ButterKnife.bind.
     */
    private void restoreBoostState() {
        mBoostBtn.setChecked(isBoostSavedEnabled());
    }

    private void updateCaseProgress() {
        if (mCaseProgress == null) {
            return;
        }
        if (loading) {
            mCaseProgress.setVisibility(View.VISIBLE);
        } else {
            mCaseProgress.setVisibility(View.GONE);
        }
    }

    private void updateRefreshBlock() {
        if (mRefeshCaseItemsBlock == null) {
            return;
        }
        // Shown only after loading has finished with an empty grid. For example, a failed load
        // with zero items shows it together with the error text.
        boolean action = !loading &&
                mCaseItemsLayout.getCount() == 0;

        mRefeshCaseItemsBlock.setVisibility(action ? View.VISIBLE : View.GONE);
    }

    /**
     * Recomputes the play button, progress view, refresh block and boost block. Call it after any
     * change to loading, busy or the animation.
     */
    private void refreshUi() {
        updatePlayButtonState();
        updateCaseProgress();
        updateRefreshBlock();
        updateBoostBlock();
    }

    private void setLoading(boolean value) {
        loading = value;
        refreshUi();
    }

    /**
     * Marks loading, then sets the store key to the same case type again, the call onCreateView
     * uses to start loading. Loading clears when itemsListener reports.
     */
    private void reloadCaseItems() {
        setLoading(true);
        getCaseManager().setKey(getCaseType());
    }

    private boolean isBusy() {
        // Because && binds tighter than ||, this is busy, or the animator exists and is animating.
        return busy || revealController != null && revealController.isAnimating();
    }

    private static CaseStore getCaseManager() {
        return CaseStore.getInstance(App.getComponent());
    }

    /**
     * Null until the store holds a case for this type, for example before the first load finishes.
     */
    private CaseInfo getCurrentCase() {
        return getCaseManager().findCase(getCaseType());
    }
}
