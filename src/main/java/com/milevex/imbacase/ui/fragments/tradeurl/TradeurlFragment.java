/*
 * Lets the user view, enter and save a trade URL. onCreateView binds the views and fills the input
 * from the stored profile. Paste, clear and the keyboard's Done action edit or submit the input,
 * and onSaveClick checks it against AppUtils.TRADE_URL_PATTERN before asking the profile manager
 * to store it. Every outcome, and the tutorial, is shown by swapping the single panel inside
 * tutorialContainer. Handlers use the bound view fields, which are valid only between onCreateView
 * and onDestroyView.
 */
package com.milevex.imbacase.ui.fragments.tradeurl;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.Unbinder;

import com.milevex.imbacase.App;
import com.milevex.imbacase.api2.ApiError;
import com.milevex.imbacase.error.ErrorMessages;
import com.milevex.imbacase.callback.EmptyCallback;
import com.milevex.imbacase.core.data.model.User;
import com.milevex.imbacase.util.AppUtils;
import com.milevex.imbacase.exception.AppException;
import com.milevex.imbacase.ui.fragments.BaseFragment;
import com.sunwell.csthimble.R;

public class TradeurlFragment extends BaseFragment {

    private Unbinder binder;

    /**
     * Holds one panel at a time, replaced by showLayout and onWhereisitBtnClick; it is nulled on
     * unbind, which the save error path checks.
     */
    @BindView(R.id.tutorial_container)
    ViewGroup tutorialContainer;

    /**
     * Hidden while the tutorial is shown and made visible again on every save attempt.
     */
    @BindView(R.id.trade_url_tutorial_btn_container)
    LinearLayout tradeUrlTutorialBtnContainer;

    @BindView(R.id.steam_trade_url_input)
    EditText steamTradeUrlInput;

    public static TradeurlFragment newInstance() {
        return new TradeurlFragment();
    }

    @Override
    public int getTitle() {
        return R.string.trade_url_title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trade_url, container, false);
        // Binding must come before the field use below; the returned Unbinder is released in
        // onDestroyView.
        binder = ButterKnife.bind(this, view);

        String tradeUrl = App.getComponent()
                .getProfileManager()
                .getUser()
                .getTradeUrl();
        // Only a non-null stored URL is written into the input; otherwise the layout's initial
        // text stays.
        if (tradeUrl != null) {
            steamTradeUrlInput.setText(tradeUrl);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The keyboard is hidden while the activity is still reachable, and only then are the view
        // fields released.
        AppUtils.hideKeyboard(getActivity());
        binder.unbind();
    }

    @OnClick(R.id.trade_url_tutorial_btn)
    void onWhereisitBtnClick() {
        // Inflated with the container as parent only for its layout params and not attached, so it
        // is added by hand after the old panel is cleared; scrolling to 0,0 shows the tutorial
        // from its top.
        View layout = getActivity().getLayoutInflater().inflate(R.layout.fragment_trade_url_tutorial, tutorialContainer, false);
        tradeUrlTutorialBtnContainer.setVisibility(View.GONE);
        tutorialContainer.removeAllViews();
        tutorialContainer.addView(layout);
        tutorialContainer.scrollTo(0, 0);
        AppUtils.hideKeyboard(getActivity());
    }

    @OnEditorAction(R.id.steam_trade_url_input)
    protected boolean onEditorAction(int actionId) {
        // Only Done triggers a save, but returning true marks every action as handled, so the
        // keyboard's default handling is skipped for all of them.
        if (actionId == EditorInfo.IME_ACTION_DONE) onSaveClick();
        return true;
    }

    @OnClick(R.id.trade_url_save_btn)
    void onSaveClick() {
        String tradeUrl = steamTradeUrlInput.getText().toString();
        // Restores the tutorial button, which a tutorial tap may have hidden, before a result
        // panel replaces the container.
        tradeUrlTutorialBtnContainer.setVisibility(View.VISIBLE);
        String error = validateTradeUrl(tradeUrl);
        // Progress is shown before the branch: the two local-failure branches hide it again at
        // once, and the remote branch hides it in its callbacks.
        showProgress(R.string.trade_url_saving_process, R.string.trade_url_saving, false);
        AppUtils.hideKeyboard(getActivity());

        // Emptiness is tested first because validateTradeUrl returns null for an empty string; ""
        // gives the empty-input panel, while " " has length 1 and goes on to the pattern check.
        if (tradeUrl.length() == 0) {
            showLayout(R.layout.fragment_trade_url_empty_edittext);
            hideProgress();
        } else if (error != null) {
            showLayout(R.layout.fragment_trade_url_is_invalid);
            hideProgress();
        } else {
            // Only input that matched the pattern reaches the server, and its reply decides the
            // outcome in the callback below.
            App.getComponent()
                    .getProfileManager()
                    .setTradeUrl(tradeUrl, new EmptyCallback<User>() {
                        @Override
                        public void onSuccess(User user) {
                            // If the fragment has been detached when the reply arrives, the
                            // success handling is skipped.
                            Activity activity = getActivity();
                            if (activity != null) {
                                // A true "inventory" extra in the launching intent means the
                                // activity is closed after saving; a missing bundle or extra
                                // counts as false.
                                Bundle bundle = activity.getIntent().getExtras();
                                boolean fromSaleDialog = bundle != null && bundle.getBoolean("inventory");
                                // RESULT_OK is set in both branches, so a caller waiting for a
                                // result sees success even when the activity stays open.
                                activity.setResult(Activity.RESULT_OK, activity.getIntent());
                                if (fromSaleDialog) { hideProgress(); activity.finish(); }
                                else {
                                    AppUtils.hideKeyboard(getActivity());
                                    hideProgress();
                                    Toast.makeText(getContext(), R.string.trade_url_saved, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onError(AppException e) {
                            hideProgress();
                            // The reply can arrive after the view is gone; then no panel is shown.
                            if (tutorialContainer == null) {
                                return;
                            }
                            // A null ApiError means no server error code could be read, so the
                            // generic panel is used.
                            ApiError error = AppUtils.getApiError(e);

                            if (error != null) {
                                // Each known code swaps in its own panel, and any code not listed
                                // here falls to the generic error panel.
                                switch (error.getError()) {
                                    case "invalid_trade_url_format":
                                        showLayout(R.layout.fragment_trade_url_invalid_trade_url);
                                        break;
                                    case "private_inventory":
                                        showLayout(R.layout.fragment_trade_url_private_inventory);
                                        break;
                                    case "not_available_to_trade":
                                        showLayout(R.layout.fragment_trade_url_not_avalible_to_trade);
                                        break;
                                    case "steam_unreachable":
                                        showLayout(R.layout.fragment_trade_url_steam_unreachable);
                                        break;
                                    case "trade_url_used":
                                        // Only this case fills its panel with the text from
                                        // ErrorMessages, set into the view that showLayout
                                        // returns.
                                        String errorMessage = ErrorMessages.getMessage(e, getContext());
                                        View layout = showLayout(R.layout.fragment_trade_url_trade_url_already_used);
                                        TextView errorViewInLayout = layout.findViewById(R.id.trade_url_already_used);
                                        errorViewInLayout.setText(errorMessage);
                                        break;
                                    default:
                                        showErrorPanel(e);
                                        break;
                                }
                            } else {
                                showErrorPanel(e);
                            }
                        }
                    });
        }
    }

    @OnClick(R.id.trade_url_clear_btn)
    void onClearBtnClick() {
        steamTradeUrlInput.setText("");
    }

    @OnClick(R.id.trade_url_paste_btn)
    void onPasteBtnClick() {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null) {
                // Only the first clip item is read; an item with no text leaves the input
                // unchanged.
                ClipData.Item item = clip.getItemAt(0);
                if (item.getText() != null) {
                    String copiedText = item.getText().toString();
                    // Valid text replaces the input and any other text clears it; since an empty
                    // string counts as valid, empty clip text also leaves the input empty.
                    String error = validateTradeUrl(copiedText);
                    if (error == null) steamTradeUrlInput.setText(copiedText);
                    else steamTradeUrlInput.setText("");
                }
            }
        }
    }

    /**
     * Returns null for null, empty or pattern-matching input and a localized message otherwise;
     * callers only test the result for null. It needs an attached context, because getContext() is
     * dereferenced when the pattern fails.
     */
    private String validateTradeUrl(String string) {
        String errorMsg = null;
        if (!TextUtils.isEmpty(string) && !AppUtils.TRADE_URL_PATTERN.matcher(string).matches()) {
            errorMsg = getContext().getString(R.string.trade_url_invalid_format);
        }
        return errorMsg;
    }

    /**
     * Replaces everything in the container with one inflated layout, scrolls to its top and
     * returns the new view so callers can fill in text. It needs the fragment attached and bound.
     */
    public View showLayout(int layoutRes) {
        View parsedLayout = getActivity().getLayoutInflater().inflate(layoutRes, tutorialContainer, false);
        tutorialContainer.removeAllViews();
        tutorialContainer.addView(parsedLayout);
        tutorialContainer.scrollTo(0, 0);
        return parsedLayout;
    }

    /**
     * Fallback for errors with no dedicated layout: the message from ErrorMessages goes into the
     * trade_url_error view of the generic panel.
     */
    public void showErrorPanel(AppException throwable) {
        String errorMessage = ErrorMessages.getMessage(throwable, getContext());
        View layout = showLayout(R.layout.fragment_trade_url_error);
        TextView errorViewInLayout = layout.findViewById(R.id.trade_url_error);
        errorViewInLayout.setText(errorMessage);
    }

}
