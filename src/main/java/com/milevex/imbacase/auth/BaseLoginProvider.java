/*
 * Holds three callback lists for a login provider and gives subclasses notify methods that fan
 * events out to them: login success, failure and cancel go to the success list, error and
 * error-cleared events go to the error list, and user changes go to the user list. Every notify
 * method loops over a copy of its list, so a callback may add or remove callbacks while it is
 * being called.
 */
package com.milevex.imbacase.auth;

import java.util.ArrayList;
import java.util.List;

import com.milevex.imbacase.callback.Callback;
import com.milevex.imbacase.callback.ExtendedCallback;
import com.milevex.imbacase.exception.AppException;
import com.milevex.imbacase.util.AppUtils;
import com.milevex.imbacase.util.Preconditions;

abstract class BaseLoginProvider<T extends Credentials> implements LoginProvider<T> {
  private ArrayList<Callback> successCallbacks = new ArrayList<>();
  private ArrayList<Callback> errorCallbacks = new ArrayList<>();
  private ArrayList<Callback> userCallbacks = new ArrayList<>();

  @Override
  public void addCallback(Callback<T> clbk) {
    Preconditions.checkNotNull(clbk, "clbk");
    userCallbacks.add(clbk);
  }

  @Override
  public void removeCallback(Callback clbk) {
    Preconditions.checkNotNull(clbk, "clbk");
    removeCallbackFrom(clbk, userCallbacks);
  }

  @Override
  public void addSuccessCallback(Callback clbk) {
    Preconditions.checkNotNull(clbk, "clbk");
    successCallbacks.add(clbk);
  }

  @Override
  public void removeSuccessCallback(Callback clbk) {
    Preconditions.checkNotNull(clbk, "clbk");
    removeCallbackFrom(clbk, successCallbacks);
  }

  @Override
  public void addErrorCallback(Callback clbk) {
    Preconditions.checkNotNull(clbk, "clbk");
    errorCallbacks.add(clbk);
  }

  @Override
  public void removeErrorCallback(Callback clbk) {
    Preconditions.checkNotNull(clbk, "clbk");
    removeCallbackFrom(clbk, errorCallbacks);
  }

  protected <Tout> void notifySuccess(Tout result) {
    for (Callback clbk : new ArrayList<>(successCallbacks)) {
      clbk.onSuccess(result);
    }
  }

  protected void notifyFailure(AppException ex) {
    // Failures are sent to the same list as notifySuccess, as onError.
    for (Callback clbk : new ArrayList<>(successCallbacks)) {
      clbk.onError(ex);
    }
  }

  protected void notifyCancel() {
    for (Callback clbk : new ArrayList<>(successCallbacks)) {
      // Cancel reaches the success list as onFinished, with no onSuccess or onError.
      clbk.onFinished();
    }
  }

  protected void notifyErrorCleared() {
    for (Callback clbk : new ArrayList<>(errorCallbacks)) {
      // The error list learns of a cleared error as onSuccess with null.
      clbk.onSuccess(null);
    }
  }

  protected void notifyErrors(AppException ex) {
    for (Callback clbk : new ArrayList<>(errorCallbacks)) {
      clbk.onError(ex);
    }
  }

  @SuppressWarnings("unchecked")
  protected void notifyUserChanged(Credentials v) {
    for (Callback clbk : new ArrayList<>(userCallbacks)) {
      clbk.onSuccess(v);
    }
  }

  @SuppressWarnings("unchecked")
  protected void removeCallbackFrom(Callback<?> clbk, List<? extends Callback> list) {
    // List.remove matches by equals, so a callback registered twice loses only one entry.
    if (!list.remove(clbk)) {
      // not registered directly: drop the wrapping callback that delegates to it
      for (Callback c : list) {
        ExtendedCallback ec = AppUtils.castOrNull(ExtendedCallback.class, c);
        // Matches the delegate by identity, and only the first such wrapper is dropped.
        if (ec != null && ec.getDelegate() == clbk) {
          list.remove(ec);
          // Leaving the loop right after removing keeps the for-each iterator from failing on the
          // changed list.
          break;
        }
      }
    }
  }
}
