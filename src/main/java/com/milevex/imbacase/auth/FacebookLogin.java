/*
 * Wires the Facebook login SDK to the callback lists of BaseLoginProvider. configure registers one
 * SDK callback that turns a login result into Credentials, stores it as the user and notifies
 * listeners. login and logout drive the shared LoginManager, and the host activity must pass its
 * results to onActivityResult so the SDK can deliver them. Login state comes from the SDK's
 * current access token, not from the stored user.
 */
package com.milevex.imbacase.auth;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import com.milevex.imbacase.api.ImbaApi;
import com.milevex.imbacase.callback.VoidCallback;
import com.milevex.imbacase.exception.AppException;

public final class FacebookLogin extends BaseLoginProvider<Credentials> {
  private boolean loginStarted = false;
  private CallbackManager callbackManager;
  private Credentials user;

  @Override
  public void configure(ImbaApi api) {
    // Registration happens once per instance, and later calls keep the first CallbackManager.
    // configure must run before onActivityResult, which otherwise dereferences a null
    // callbackManager.
    if (!loginStarted) {
      callbackManager = CallbackManager.Factory.create();
      getLoginManager()
          .registerCallback(
              callbackManager,
              new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(final LoginResult loginResult) {
                  Credentials cred =
                      new Credentials() {

                        @Override
                        public String getLastName() {
                          return "";
                        }

                        @Override
                        public String getFirstName() {
                          return "";
                        }

                        @Override
                        public String getPhotoUrl(int width, int height) {
                          return "";
                        }

                        @Override
                        public String getId() {
                          return loginResult.getAccessToken().getUserId();
                        }

                        @Override
                        public String getEmail() {
                          return "";
                        }

                        @Override
                        public String getToken() {
                          return loginResult.getAccessToken().getToken();
                        }
                      };
                  setUser(cred);
                  notifySuccess(cred);
                }

                @Override
                public void onCancel() {
                  // A cancel or error keeps the stored user when the SDK still holds a token.
                  if (!isLoggedIn()) {
                    setUser(null);
                  }
                  notifyCancel();
                }

                @Override
                public void onError(FacebookException error) {
                  if (!isLoggedIn()) {
                    setUser(null);
                  }
                  notifyFailure(new AppException(error));
                }
              });
      loginStarted = true;
    }
  }

  @Override
  public boolean isLoggedIn() {
    return AccessToken.getCurrentAccessToken() != null;
  }

  @Override
  public void login(Activity activity) {
    // Logging out first drops any current session, so each call starts a fresh login that asks for
    // public_profile and email.
    getLoginManager().logOut();
    if (!isLoggedIn()) {
      getLoginManager().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    } else {
      notifyFailure(new AppException("Already logged in"));
    }
  }

  @Override
  public void logout(Activity activity) {
    if (isLoggedIn()) {
      setUser(null);
      getLoginManager().logOut();
    } else {
      // Logging out with no session tells the error list that errors are cleared.
      notifyErrorCleared();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    callbackManager.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public Credentials getUser() {
    return user;
  }

  @Override
  public void setListener(VoidCallback listener) {}

  @Override
  public void clearListener() {
    // setListener ignores its argument, so clearing has no effect.
    setListener(null);
  }

  private LoginManager getLoginManager() {
    return LoginManager.getInstance();
  }

  private void setUser(Credentials user) {
    this.user = user;
    // User callbacks fire on every set, including a set to null.
    notifyUserChanged(this.user);
  }
}
