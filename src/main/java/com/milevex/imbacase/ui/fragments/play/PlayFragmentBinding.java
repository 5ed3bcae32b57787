/*
 * Binds PlayFragment's views by id into its fields and routes clicks on six of them to its handler
 * methods, in the form Butter Knife generates; unbind reverses all of it. Each required lookup
 * through Finder fails with the quoted description when the id is missing from source, so each
 * string names the field or method involved. The click views are kept in fields of their own so
 * that unbind can detach their listeners after the fragment's fields are cleared.
 */
package com.milevex.imbacase.ui.fragments.play;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.sunwell.csthimble.R;

public class PlayFragmentBinding<T extends PlayFragment> implements Unbinder {

    /**
     * Becomes null in unbind, which also marks this binding as cleared.
     */
    protected T target;
    private   View playBtnView;
    private   View boostBlockView;
    private   View boostBtnView;
    private   View refreshBtnView;
    private   View earnCoinsVideoBtnView;
    private   View earnCoinsBtnView;

    /**
     * Each view with a handler is found once, cast to its field type, stored for unbinding and
     * given a listener.
     */
    public PlayFragmentBinding(final T target, Finder finder, Object source) {
        this.target = target;

        target.mRoot = finder.findRequiredViewAsType(source, R.id.root, "field 'mRoot'", ViewGroup.class);
        View view;
        view = finder.findRequiredView(source, R.id.play_btn, "field 'mPlayBtn' and method 'onPlayBtnClick'");
        target.mPlayBtn = finder.castView(view, R.id.play_btn, "field 'mPlayBtn'", Button.class);
        playBtnView = view;
        // DebouncingOnClickListener ignores a click that arrives before the previous one has been
        // handled, so a fast double tap reaches onPlayBtnClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPlayBtnClick();
            }
        });
        view = finder.findRequiredView(source, R.id.boost_block, "field 'mBoostBlock' and method 'onBoostBlockClick'");
        target.mBoostBlock = finder.castView(view, R.id.boost_block, "field 'mBoostBlock'", ViewGroup.class);
        boostBlockView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBoostBlockClick();
            }
        });
        view = finder.findRequiredView(source, R.id.boost_btn, "field 'mBoostBtn' and method 'onBoostBtnClick'");
        target.mBoostBtn = finder.castView(view, R.id.boost_btn, "field 'mBoostBtn'", ToggleButton.class);
        boostBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBoostBtnClick();
            }
        });
        target.mBoostBtnDesc = finder.findRequiredViewAsType(source, R.id.boost_btn_desc, "field 'mBoostBtnDesc'", TextView.class);
        // mCaseProgress is kept as a plain View, so it needs no cast.
        target.mCaseProgress = finder.findRequiredView(source, R.id.case_progress_bar, "field 'mCaseProgress'");
        target.mRefeshCaseItemsError = finder.findRequiredViewAsType(source, R.id.refresh_caseitems_grid_error, "field 'mRefeshCaseItemsError'", TextView.class);
        target.mRefeshCaseItemsBlock = finder.findRequiredViewAsType(source, R.id.refresh_caseitems_grid_block, "field 'mRefeshCaseItemsBlock'", ViewGroup.class);
        target.mTopContainer = finder.findRequiredViewAsType(source, R.id.top_container, "field 'mTopContainer'", ViewGroup.class);
        target.mBottomContainer = finder.findRequiredViewAsType(source, R.id.bottom_container, "field 'mBottomContainer'", ViewGroup.class);
        // This is the field CaseOpenAnimator checks to decide whether the layout is ready.
        target.mCaseItemsLayout = finder.findRequiredViewAsType(source, R.id.case_items_layout, "field 'mCaseItemsLayout'", CaseItemsLayout.class);
        target.mVideoBtnProgressBar = finder.findRequiredViewAsType(source, R.id.video_progress_bar, "field 'mVideoBtnProgressBar'", FrameLayout.class);
        view = finder.findRequiredView(source, R.id.earn_coins_video_btn, "field 'mECVideoBtn' and method 'onEarnCoinsVideoBtnClick'");
        target.mECVideoBtn = finder.castView(view, R.id.earn_coins_video_btn, "field 'mECVideoBtn'", Button.class);
        earnCoinsVideoBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onEarnCoinsVideoBtnClick();
            }
        });
        view = finder.findRequiredView(source, R.id.earn_coins_btn, "field 'mECBtn' and method 'onEarnCoinsBtnClick'");
        target.mECBtn = finder.castView(view, R.id.earn_coins_btn, "field 'mECBtn'", Button.class);
        earnCoinsBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onEarnCoinsBtnClick();
            }
        });
        // The refresh button has no fragment field; only its view is kept here, so its listener
        // can be removed.
        view = finder.findRequiredView(source, R.id.refresh_caseitems_grid_btn, "method 'onRefreshCaseItemsGridBtnClick'");
        refreshBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRefreshCaseItemsGridBtnClick();
            }
        });
    }

    @Override
    public void unbind() {
        // A second call throws, because target is already null.
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Clearing these makes CaseOpenAnimator's isLayoutReady return false, so its entry points
        // do nothing after unbinding.
        target.mRoot = null;
        target.mPlayBtn = null;
        target.mBoostBlock = null;
        target.mBoostBtn = null;
        target.mBoostBtnDesc = null;
        target.mCaseProgress = null;
        target.mRefeshCaseItemsError = null;
        target.mRefeshCaseItemsBlock = null;
        target.mTopContainer = null;
        target.mBottomContainer = null;
        target.mCaseItemsLayout = null;
        target.mVideoBtnProgressBar = null;
        target.mECVideoBtn = null;
        target.mECBtn = null;

        // Removing the listeners means these views no longer reach the fragment through the
        // anonymous classes.
        playBtnView.setOnClickListener(null);
        playBtnView = null;
        boostBlockView.setOnClickListener(null);
        boostBlockView = null;
        boostBtnView.setOnClickListener(null);
        boostBtnView = null;
        earnCoinsVideoBtnView.setOnClickListener(null);
        earnCoinsVideoBtnView = null;
        earnCoinsBtnView.setOnClickListener(null);
        earnCoinsBtnView = null;
        refreshBtnView.setOnClickListener(null);
        refreshBtnView = null;

        this.target = null;
    }
}
