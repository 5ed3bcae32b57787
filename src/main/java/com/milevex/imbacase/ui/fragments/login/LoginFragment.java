/*
 * Shows the login screen without an action bar and starts a login through the app's
 * ActivityLoginProvider when a login button is clicked. login checks connectivity, registers a
 * listener with the provider, launches the provider flow and then shows progress. The fragment's
 * callback hides the progress and, on success, tells the main activity that the user is logged in.
 * Analytics events record when the flow opens, succeeds, fails or ends, and when the fragment
 * detaches.
 */
package com.milevex.imbacase.ui.fragments.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.milevex.imbacase.App;
import com.milevex.imbacase.auth.ActivityLoginProvider;
import com.milevex.imbacase.auth.Credentials;
import com.milevex.imbacase.callback.Callback;
import com.milevex.imbacase.callback.DelegatingCallback;
import com.milevex.imbacase.exception.AppException;
import com.milevex.imbacase.ui.fragments.BaseFragment;
import com.sunwell.csthimble.R;

public class LoginFragment extends BaseFragment {

    private Unbinder unbinder;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public int getTitle() {
        return R.string.login_title;
    }

    @Override
    public boolean isShowActionBar() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_login, container, false);

        // The Unbinder kept here is released in onDestroyView, so the bindings do not outlive this
        // view.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        analytics().logEvent("login", "Tutorial_complite");
    }

    @OnClick void onGoogleLoginClick() {
        login(2);
    }

    @OnClick void onFbLoginClick() {
        login(1);
    }

    private void login(int provider) {
        // With no connection the click does nothing: no listener is registered and no progress is
        // shown.
        if (!isConnected()) {
            return;
        }

        Activity activity = getActivity();

        startLogin(provider, activity, new Callback<Credentials>() {
            @Override
            public void onSuccess(Credentials result) {
                hideProgress();

                // getMainActivity() can be null, and in that case the success is not passed on.
                if (getMainActivity() != null) {
                    getMainActivity().onLoggedIn();
                }
            }

            @Override
            public void onError(AppException error) {
                hideProgress();
                handleLoadError(error);
            }

            @Override
            public void onFinished() {
                hideProgress();
            }
        });
        showProgress(R.string.logging, R.string.logging, false);
    }


    /**
     * The auth adapter is cast to ActivityLoginProvider, so a component that returns another
     * adapter type fails here with ClassCastException.
     */
    private static void startLogin(int provider, Activity activity, final Callback<Credentials> callback) {
        analytics().logEvent("login", "login_open");
        final ActivityLoginProvider loginProvider =
                (ActivityLoginProvider) App.getComponent().getAuthAdapter();

        // The listener is added through addSuccessCallback but also handles error and finish; in
        // each of the three it calls super, logs the outcome, then removes itself so it does not
        // stay registered with the shared provider after this attempt.
        loginProvider.addSuccessCallback(new DelegatingCallback<Credentials>(callback) {
            @Override
            public void onSuccess(Credentials result) {
                super.onSuccess(result);
                analytics().logEvent("login", "login_success");
                loginProvider.removeSuccessCallback(this);
            }

            @Override
            public void onError(AppException error) {
                super.onError(error);
                analytics().logEvent("login", "login_error");
                loginProvider.removeSuccessCallback(this);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                analytics().logEvent("login", "login_cancelled");
                loginProvider.removeSuccessCallback(this);
            }
        });
        loginProvider.startLogin(provider, activity);
    }
}
