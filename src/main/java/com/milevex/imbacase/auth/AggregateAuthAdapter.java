/*
 * Signs a user in through a Facebook or Google provider, trades the provider's token for a User
 * from the network API, and keeps that User as the current account, saving it and its id for the
 * next start. configure must run first: it sets the host that supplies the network API and
 * Context, builds and wires both providers, and reloads the saved account. startLogin opens a
 * provider, and its credentials flow through the registered callbacks into loginWithFacebook or
 * loginWithGoogle. Every account change passes through setCurrentAccount, which notifies
 * user-changed and balance listeners.
 */
package com.milevex.imbacase.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.milevex.imbacase.api.ImbaApi;
import com.milevex.imbacase.callback.Callback;
import com.milevex.imbacase.callback.DelegatingCallback;
import com.milevex.imbacase.callback.EmptyCallback;
import com.milevex.imbacase.callback.VoidCallback;
import com.milevex.imbacase.core.data.model.User;
import com.milevex.imbacase.core.data.model.UserApi;
import com.milevex.imbacase.core.data.model.UserTransaction;
import com.milevex.imbacase.model.referral.ReferralInfo;
import com.milevex.imbacase.exception.AppException;
import com.milevex.imbacase.api2.ApiClient;
import com.milevex.imbacase.util.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts two login providers behind one provider. Their credentials are exchanged for a User through
 * the network API, and the user's id is kept in default shared preferences so configure can
 * restore the session.
 */
public final class AggregateAuthAdapter extends BaseLoginProvider
                implements ActivityLoginProvider, UserApi {

    /**
     * Null until configure, so any method that reaches getAuthApi or getContext before then throws
     * a NullPointerException.
     */
    private ImbaApi host;
    /**
     * Makes configure run once; a later call with another host is ignored and the first host
     * stays.
     */
    private boolean initialized = false;

    private LoginProvider<Credentials> facebookProvider;
    private LoginProvider<Credentials> googleProvider;
    /**
     * Null means logged out, which is all isLoggedIn checks.
     */
    private User currentAccount;

    /**
     * Held only until configure builds the Google provider with it.
     */
    private String googleClientId;
    private ArrayList<Callback<Float>> balanceListeners = new ArrayList<>();

    @Override
    public void addCallback(Callback callback) {
        super.addCallback(callback);
    }

    @Override
    public User getUser() {
        return getCurrentAccount();
    }

    @Override
    public void removeCallback(Callback callback) {
        super.removeCallback(callback);
    }

    @Override
    public void addSuccessCallback(Callback callback) {
        super.addSuccessCallback(callback);
    }

    @Override
    public void removeSuccessCallback(Callback callback) {
        super.removeSuccessCallback(callback);
    }

    @Override
    public void addErrorCallback(Callback callback) {
        super.addErrorCallback(callback);
    }

    @Override
    public void removeErrorCallback(Callback callback) {
        super.removeErrorCallback(callback);
    }

    /**
     * Stores the client id only; providers and host do not exist until configure.
     */
    public AggregateAuthAdapter(String clientId) {
        googleClientId = clientId;
    }

    @Override
    public void configure(ImbaApi host) {
        if (!initialized) {
            this.host = host;
            facebookProvider = new FacebookLogin();
            googleProvider = new GoogleLogin(googleClientId);

            this.facebookProvider.configure(host);
            this.googleProvider.configure(host);

            // Both providers are wired before the session is restored, and restoring notifies, so
            // listeners added before configure hear about the reloaded account.
            registerFacebookCallbacks();
            registerGoogleCallbacks();

            restoreLastSession();
            initialized = true;
        }
    }

    @Override
    public boolean isLoggedIn() {
        return null != currentAccount;
    }

    @Override
    public void login(Activity activity) {
        // This adapter always refuses a plain login; callers must go through startLogin with a
        // provider type.
        throw new AppException("It's AggregateAuthAdapter use loginVia method");
    }

    @Override
    public void startLogin(int type, Activity activity) {
        // Type 1 selects Facebook and 2 Google. Any other value does nothing.
        if (1 == type) this.facebookProvider.login(activity);
        if (2 == type) this.googleProvider.login(activity);
    }

    @Override
    public void logout(Activity activity) {
        // Each provider is logged out only if it reports a session, so logging out twice does not
        // call into a provider that is already signed out.
        if (facebookProvider.isLoggedIn()) {
            facebookProvider.logout(activity);
        }

        if (googleProvider.isLoggedIn()) {
            googleProvider.logout(activity);
        }

        getAuthApi().logout(new EmptyCallback() {
            @Override
            public void onSuccess(Object o) {
                // Both outcomes clear the account and the saved id, so local logout happens even
                // when the server call fails; only the reported event differs.
                setCurrentAccount(null, true, false);
                clearLastLoginId();
                notifyErrorCleared();
            }

            @Override
            public void onError(AppException error) {
                setCurrentAccount(null, true, false);
                clearLastLoginId();
                notifyErrors(error);
            }
        });

        // Runs on whatever account is current once the logout request returns; if the callback
        // already ran, the account is null and this is skipped.
        if (null != currentAccount) {
            currentAccount.clearSession();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to both providers; no request-code filtering happens here.
        facebookProvider.onActivityResult(requestCode, resultCode, data);
        googleProvider.onActivityResult(requestCode, resultCode, data);
    }

    public User getCurrentAccount() {
        return currentAccount;
    }

    @Override
    public void setListener(VoidCallback listener) {
        // The listener is handed straight to the network API, which decides when the session
        // counts as unauthorized.
        getAuthApi().setUnauthorizedCallback(listener);
    }

    @Override
    public void clearListener() {
        getAuthApi().clearUnauthorizedCallback();
    }

    /**
     * The success callback carries the provider's outcome: credentials start the server exchange,
     * a failure becomes notifyFailure and a finish becomes notifyCancel. The separate error
     * callback feeds notifyErrors instead.
     */
    private void registerFacebookCallbacks() {
        this.facebookProvider.addSuccessCallback(new Callback<Credentials>() {
            @Override
            public void onSuccess(Credentials credentials) {
                loginWithFacebook(credentials);
            }

            @Override
            public void onError(AppException error) {
                notifyFailure(error);
            }

            @Override
            public void onFinished() {
                notifyCancel();
            }
        });

        this.facebookProvider.addErrorCallback(new Callback() {
            @Override
            public void onSuccess(Object o) {
                //nothing
            }

            @Override
            public void onError(AppException error) {
                notifyErrors(error);
            }

            @Override
            public void onFinished() {
                //nothing
            }
        });
    }

    /**
     * Facebook sends both the token and the provider's user id to the server.
     */
    private void loginWithFacebook(final Credentials credentials) {
        String id = credentials.getId();
        String token = credentials.getToken();
        getAuthApi().fbLogin(token, id, new Callback<User>() {
            @Override
            public void onSuccess(User user) {
                // Listeners are notified before the user and the token are saved.
                setCurrentAccount(user, true, false);
                user.save(getContext());
                // The id is what restoreLastSession later passes to User.load.
                saveLastLoginId(user.getId());
                notifySuccess(user);
            }

            @Override
            public void onError(AppException error) {
                // A server rejection is reported the same way as a provider failure.
                notifyFailure(error);
            }

            @Override
            public void onFinished() {
                notifyCancel();
            }
        });
    }

    /**
     * Mirrors registerFacebookCallbacks, routing Google credentials to loginWithGoogle.
     */
    private void registerGoogleCallbacks() {
        this.googleProvider.addSuccessCallback(new Callback<Credentials>() {
            @Override
            public void onSuccess(Credentials credentials) {
                loginWithGoogle(credentials);
            }

            @Override
            public void onError(AppException error) {
                notifyFailure(error);
            }

            @Override
            public void onFinished() {
                notifyCancel();
            }
        });

        this.googleProvider.addErrorCallback(new Callback() {
            @Override
            public void onSuccess(Object o) {
                //nothing
            }

            @Override
            public void onError(AppException error) {
                notifyErrors(error);
            }

            @Override
            public void onFinished() {
                //nothing
            }
        });
    }

    /**
     * Only the token is sent here. The credentials' id is not used on this path.
     */
    private void loginWithGoogle(Credentials credentials) {
        String token = credentials.getToken();
        getAuthApi().googleLogin(token, new Callback<User>() {
            @Override
            public void onSuccess(User user) {
                setCurrentAccount(user, true, false);
                // getCurrentAccount is the user just set, so this matches the Facebook path step
                // for step.
                getCurrentAccount().save(getContext());
                saveLastLoginId(getCurrentAccount().getId());
                notifySuccess(getCurrentAccount());
            }

            @Override
            public void onError(AppException error) {
                notifyFailure(error);
            }

            @Override
            public void onFinished() {
                notifyCancel();
            }
        });
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background.
     */
    private void saveLastLoginId(String id) {
        PreferenceManager
                .getDefaultSharedPreferences(getContext())
                .edit()
                .putString("last_logged_in_id", id)
                .apply();
    }

    /**
     * Returns null when the key was never saved or has been cleared, which makes
     * restoreLastSession set a null account.
     */
    private String getLastLoginId() {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(getContext());

        String result = null;
        if (preferences.contains("last_logged_in_id")) {
            result = preferences.getString("last_logged_in_id", "");
        }

        return result;
    }

    private void clearLastLoginId() {
        PreferenceManager
                .getDefaultSharedPreferences(getContext())
                .edit()
                .remove("last_logged_in_id")
                .apply();
    }

    @Override
    public void setTradeUrl(String url, Callback<User> callback) {
        // The caller's callback may be null; DelegatingCallback skips a null delegate.
        getAuthApi().setTradeUrl(url, new DelegatingCallback<User>(callback) {
            @Override
            public void onSuccess(User user) {
                // Only the trade URL is copied into the local account and saved through the
                // Context, so the rest of the cached account is left as it was.
                if (null != currentAccount) {
                    currentAccount.setTradeUrl(user.getTradeUrl(), getContext());
                }
                super.onSuccess(user);
            }
        });
    }

    @Override
    public void getTransactions(int limit, int offset, Callback<List<UserTransaction>> callback) {
        // Passed straight through; the local account is not touched.
        getAuthApi().getTransactions(limit, offset, callback);
    }

    @Override
    public void getReferrals(Callback<ReferralInfo> callback) {
        getAuthApi().getReferrals(callback);
    }

    @Override
    public void activateReferralCode(String code, Callback<Object> callback) {
        getAuthApi().activateReferralCode(code, new DelegatingCallback<Object>(callback) {
            @Override
            public void onSuccess(Object o) {
                // The account is refreshed after the caller is told, whether the activation
                // succeeded or failed.
                super.onSuccess(o);
                refreshProfile();
            }

            @Override
            public void onError(AppException error) {
                super.onError(error);
                refreshProfile();
            }
        });
    }

    @Override
    public void refreshProfile() {
        // When logged out nothing is fetched and no listener, balance or otherwise, is called.
        if (null != getCurrentAccount()) {
            getAuthApi().getUserInfo(new EmptyCallback<User>() {
                @Override
                public void onSuccess(User user) {
                    User account = getCurrentAccount();
                    // The response is applied only if the same id is still current, so an
                    // account that was replaced or logged out during the fetch is not overwritten.
                    if (null != account && account.getId().equals(user.getId())) {
                        // No user-changed event is sent. The previous account's auth token is carried
                        // onto the fresh instance.
                        setCurrentAccount(user, false, true);
                        // The fresh account is saved to storage, unlike updateBalance, which
                        // changes the balance only in memory.
                        getCurrentAccount().save(getContext());
                        // Needed because setCurrentAccount was called with notify false, so it
                        // sent no balance.
                        notifyBalance(getCurrentAccount().getBalance());
                    }
                }

                @Override
                public void onError(AppException error) {
                    // Fetch errors reach only balance listeners, not the login error callbacks.
                    notifyBalanceError(error);
                }
            });
        }
    }

    @Override
    public void addBalanceListener(Callback<Float> callback) {
        // Nulls are rejected here, so notifyBalance calls each listener without checking.
        Preconditions.checkNotNull(callback, "callback");
        balanceListeners.add(callback);
    }

    @Override
    public void removeBalanceListener(Callback<Float> callback) {
        Preconditions.checkNotNull(callback, "callback");
        // Null is rejected on removal too, matching addBalanceListener.
        removeCallbackFrom(callback, balanceListeners);
    }

    @Override
    public void sendOfferwallImpression(boolean value, Callback<Object> callback) {
        getAuthApi().sendOfferwallImpression(value, callback);
    }

    /**
     * Applies only when sourceUser has the current account's id. For example, with current id "a"
     * and a sourceUser with id "a" and balance 12.5, the account's balance becomes 12.5 and
     * listeners get 12.5; a sourceUser with id "b" is ignored. sourceUser must be non-null.
     */
    public void updateBalance(User sourceUser) {
        User account = getCurrentAccount();
        if (null != account && account.getId().equals(sourceUser.getId())) {
            account.setBalance(sourceUser.getBalance());
            notifyBalance(sourceUser.getBalance());
        }
    }

    private void notifyBalance(Float balance) {
        // Listeners must not add or remove balance listeners from inside the callback, because
        // the ArrayList iterator would throw.
        for (Callback<Float> callback : balanceListeners) {
            callback.onSuccess(balance);
        }
    }

    private void notifyBalanceError(AppException error) {
        // Same iteration rule as notifyBalance: listeners must not change the list while being
        // called.
        for (Callback<Float> callback : balanceListeners) {
            callback.onError(error);
        }
    }

    private void restoreLastSession() {
        String id = getLastLoginId();
        // With no saved id nothing is loaded and the account becomes null.
        User account = null != id
                ? User.load(id, getContext())
                : null;
        // notify is true so that listeners get the restored account and its balance at startup.
        setCurrentAccount(account, true, false);
    }

    /**
     * Read through host on each call, so it reflects whatever network API the host returns at that
     * moment.
     */
    private ApiClient getAuthApi() {
        return host.getNetworkApi();
    }

    private Context getContext() {
        return host.getContext();
    }

    /**
     * notify sends user-changed and, for a non-null account, its balance to balance listeners.
     * keepToken copies the previous account's getToken into the new one via setAuthToken.
     */
    private void setCurrentAccount(
            User newAccount,
            boolean notify,
            boolean keepToken
    ) {
        // carry the previous account's auth token over to the new instance
        String token = null;
        // Must be read before currentAccount is replaced, or the new account's own token would be
        // copied.
        if (keepToken && null != currentAccount) {
            token = currentAccount.getToken();
        }

        currentAccount = newAccount;

        // For example, in refreshProfile the old account holds token T, and the freshly fetched
        // instance is given T here before it is saved.
        if (keepToken && null != currentAccount) {
            currentAccount.setAuthToken(token);
        }

        // refreshProfile passes false and reports the balance itself; login, logout and restore
        // pass true.
        if (notify) {
            notifyUserChanged(currentAccount);
            if (null != this.currentAccount) {
                notifyBalance(currentAccount.getBalance());
            }
        }
    }
}
