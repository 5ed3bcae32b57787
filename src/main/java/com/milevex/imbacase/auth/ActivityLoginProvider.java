package com.milevex.imbacase.auth;

import android.app.Activity;

/**
 * Login started from an activity, with the given request code identifying the result to forward
 * back.
 */
public interface ActivityLoginProvider<T extends Credentials> extends LoginProvider<T> {
  void startLogin(int requestCode, Activity activity);
}
