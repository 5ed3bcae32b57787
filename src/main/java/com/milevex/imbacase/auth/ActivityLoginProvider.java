package com.milevex.imbacase.auth;

import android.app.Activity;

/**
 * Login started from an activity through the provider of the given type.
 */
public interface ActivityLoginProvider<T extends Credentials> extends LoginProvider<T> {
  void startLogin(int type, Activity activity);
}
