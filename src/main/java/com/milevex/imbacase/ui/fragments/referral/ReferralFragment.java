/*
 * Loads the user's referral info from the profile manager when the view is created. It shows the
 * code, the referrals text, the total income and one row per referred user, and hides the
 * activation block once the info reports a code as activated. Activating sends the trimmed input
 * and reloads everything on success. Sharing sends the last loaded share text through a chooser.
 */
package com.milevex.imbacase.ui.fragments.referral;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.milevex.imbacase.App;
import com.milevex.imbacase.callback.EmptyCallback;
import com.milevex.imbacase.exception.AppException;
import com.milevex.imbacase.model.referral.ReferralInfo;
import com.milevex.imbacase.model.referral.ReferralUser;
import com.milevex.imbacase.ui.fragments.BaseFragment;
import com.sunwell.csthimble.R;

/**
 * The user's referral code, its share text and income, the referred users, and the activation of
 * a friend's code.
 */
public class ReferralFragment extends BaseFragment {

    private TextView codeText;
    private TextView referralsText;
    private TextView incomeText;
    private ViewGroup usersList;
    private View activateBlock;
    private EditText codeInput;
    /**
     * The ReferralInfo last shown; it stays null until the first load succeeds.
     */
    private ReferralInfo info;

    public static BaseFragment newInstance() {
        return new ReferralFragment();
    }

    @Override
    public int getTitle() {
        return R.string.referral_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_referral, container, false);
        codeText = view.findViewById(R.id.referral_code);
        referralsText = view.findViewById(R.id.referrals_text);
        incomeText = view.findViewById(R.id.referral_income);
        usersList = view.findViewById(R.id.referral_users);
        activateBlock = view.findViewById(R.id.activate_block);
        codeInput = view.findViewById(R.id.referral_code_input);
        view.findViewById(R.id.activate_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes input of only spaces count as empty, so activateCode rejects it
                // without a request.
                activateCode(codeInput.getText().toString().trim());
            }
        });
        view.findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        // load fills the view here and is called again after a code is activated successfully.
        load();
        return view;
    }

    private void load() {
        App.getComponent().getProfileManager().getReferrals(new EmptyCallback<ReferralInfo>() {
            @Override
            public void onSuccess(ReferralInfo result) {
                // Skips the update when the response arrives after the view is gone, since show
                // writes to the views found in onCreateView.
                if (getView() != null) {
                    show(result);
                }
            }

            @Override
            public void onError(AppException error) {
                handleLoadError(error);
            }
        });
    }

    private void show(ReferralInfo result) {
        // Kept so that share can later read the share text of the latest successful load.
        info = result;
        codeText.setText(result.getReferralCode());
        referralsText.setText(result.getReferralsText());
        incomeText.setText(getString(R.string.referral_income_template, result.getTotalIncome()));
        activateBlock.setVisibility(result.isCodeActivated() ? View.GONE : View.VISIBLE);
        // Rows are cleared first because show runs again after every successful activation. A null
        // users list leaves the list empty.
        usersList.removeAllViews();
        if (result.getUsers() != null) {
            for (ReferralUser user : result.getUsers()) {
                TextView row = (TextView) LayoutInflater.from(getContext())
                        .inflate(R.layout.fragment_referral_user, usersList, false);
                row.setText(getString(R.string.referral_user_template, user.getLogin(), user.getAmount()));
                usersList.addView(row);
            }
        }
    }

    private void activateCode(String code) {
        if (TextUtils.isEmpty(code)) {
            // Empty input gets an error text and no request is sent.
            showError(R.string.referral_code_empty);
            return;
        }
        App.getComponent().getProfileManager().activateReferralCode(code, new EmptyCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                // The success text also goes through showError. The following load then fetches
                // fresh info, which hides the activate block if the server now reports the code as
                // activated.
                showError(R.string.referral_code_activated);
                load();
            }

            @Override
            public void onError(AppException error) {
                // Unlike load's success path, this does not check getView.
                handleLoadError(error);
            }
        });
    }

    private void share() {
        // Before the first successful load there is no share text, so a tap on share does nothing.
        if (info != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, info.getShareText());
            // createChooser makes the user pick a target app on each share, with referral_share as
            // the chooser's title.
            startActivity(Intent.createChooser(intent, getString(R.string.referral_share)));
        }
    }
}
