package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the Facebook Login SDK's LoginManager. Signing in starts the intent
 * {@link #LOGIN_ACTION} for result with {@link #REQUEST_CODE}; the host answers it (RESULT_OK with
 * the extras "token" and "user_id", RESULT_CANCELED, or the extra "error") and the answer, forwarded
 * through CallbackManager, reaches the registered callback.
 */
public class LoginManager {

    public static final String LOGIN_ACTION = "com.facebook.LOGIN";
    public static final int REQUEST_CODE = 64206;

    private static LoginManager instance;

    /** The single instance. */
    public static LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                String error = data != null ? data.getStringExtra("error") : null;
                String token = data != null ? data.getStringExtra("token") : null;
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode == Activity.RESULT_OK && token != null) {
                    AccessToken accessToken = new AccessToken(token, data.getStringExtra("user_id"));
                    AccessToken.setCurrentAccessToken(accessToken);
                    callback.onSuccess(new LoginResult(accessToken));
                } else if (resultCode == Activity.RESULT_OK) {
                    callback.onError(new FacebookException("No access token"));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    /** Logs in with the given read permissions. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(LOGIN_ACTION);
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Logs out: clears the current token. */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
