/*
 * Declares what a login provider offers as an ApiModule: starting login and logout from an
 * activity, reporting login state and the current user, and taking success, error and user
 * callbacks.
 */
package com.milevex.imbacase.auth;

import android.app.Activity;
import android.content.Intent;

import com.milevex.imbacase.api.ApiModule;
import com.milevex.imbacase.callback.Callback;
import com.milevex.imbacase.callback.VoidCallback;

public interface LoginProvider<T extends Credentials> extends ApiModule {
  void login(Activity activity);

  boolean isLoggedIn();

  void logout(Activity activity);

  /**
   * Hosts forward their activity results here so a provider can finish its flow.
   */
  void onActivityResult(int requestCode, int resultCode, Intent data);

  void setListener(VoidCallback listener);

  void clearListener();

  void addSuccessCallback(Callback clbk);

  void removeSuccessCallback(Callback clbk);

  void addErrorCallback(Callback clbk);

  void removeErrorCallback(Callback clbk);

  T getUser();

  void addCallback(Callback<T> clbk);

  void removeCallback(Callback<T> clbk);
}
