package com.milevex.imbacase.auth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvingResultCallbacks;
import com.google.android.gms.common.api.Status;

import com.milevex.imbacase.api.ImbaApi;
import com.milevex.imbacase.callback.VoidCallback;
import com.milevex.imbacase.exception.AppException;

/**
 * Google sign-in provider. Each login or logout builds and connects a new client and stores it in
 * apiClient, replacing any earlier one. isLoggedIn reflects a successful sign-in result received
 * by this instance until a sign-out succeeds.
 */
public class GoogleLogin extends BaseLoginProvider<Credentials> {
  private Credentials user;
  private GoogleApiClient apiClient;
  private String serverClientId;

  public GoogleLogin(String clientId) {
    // May be null. Then the sign-in options are built without it.
    serverClientId = clientId;
  }

  @Override
  public void configure(ImbaApi api) {}

  @Override
  public boolean isLoggedIn() {
    return user != null;
  }

  @Override
  public void login(final Activity activity) {
    // The callbacks read the field apiClient, not a local, so they act on whichever client is
    // current when they run.
    apiClient =
        buildClient(
            activity,
            new GoogleApiClient.ConnectionCallbacks() {
              @Override
              public void a(Bundle bundle) {
                Intent signInIntent = Auth.k.a(apiClient);
                // Request code 3256 must come back through onActivityResult to finish sign-in and
                // release the client.
                activity.startActivityForResult(signInIntent, 3256);
              }

              @Override
              public void a(int i) {
                notifyFailure(new AppException("Can't connect to google API"));
              }
            },
            new GoogleApiClient.OnConnectionFailedListener() {
              @Override
              public void a(ConnectionResult connectionResult) {
                AppException ex = new AppException(connectionResult.e());
                // The error is marked cancelled only when something was started for the user: the
                // 1001 request or an error dialog. The failure is notified in every case.
                if (connectionResult.a()) {
                  try {
                    // The 1001 result returns through onActivityResult, which reconnects the
                    // current client on RESULT_OK.
                    connectionResult.a(activity, 1001);
                    ex.setCancelled(true);
                  } catch (IntentSender.SendIntentException e) {
                    // resolution could not be started; the failure is still reported below
                  }
                } else {
                  // Without an AppCompatActivity no dialog is shown and the error stays
                  // uncancelled.
                  if (AppCompatActivity.class.isInstance(activity)) {
                    showErrorDialog((AppCompatActivity) activity, connectionResult.c());
                    ex.setCancelled(true);
                  }
                }
                notifyFailure(ex);
              }
            });
  }

  @Override
  public void logout(final Activity activity) {
    apiClient =
        buildClient(
            activity,
            new GoogleApiClient.ConnectionCallbacks() {
              @Override
              public void a(Bundle bundle) {
                // If apiClient was replaced or nulled meanwhile, nothing is notified.
                if ((apiClient != null) && (apiClient.i())) {
                  Auth.k
                      .b(apiClient)
                      .a(
                          new ResolvingResultCallbacks<Status>(activity, 3257) {
                            @Override
                            public void a(Status status) {
                              // Logout outcomes go only to the error list: success as a cleared
                              // error, failure through notifyErrors.
                              user = null;
                              notifyErrorCleared();
                            }

                            @Override
                            public void b(Status status) {
                              notifyErrors(new AppException(status.c()));
                            }
                          });
                }
              }

              @Override
              public void a(int i) {
                notifyFailure(new AppException("Can't connect to google API"));
              }
            },
            new GoogleApiClient.OnConnectionFailedListener() {
              @Override
              public void a(ConnectionResult connectionResult) {
                AppException ex = new AppException(connectionResult.e());
                if (connectionResult.a()) {
                  try {
                    connectionResult.a(activity, 1001);
                    ex.setCancelled(true);
                  } catch (IntentSender.SendIntentException e) {
                    // resolution could not be started; the failure is still reported below
                  }
                } else {
                  if (AppCompatActivity.class.isInstance(activity)) {
                    showErrorDialog((AppCompatActivity) activity, connectionResult.c());
                    ex.setCancelled(true);
                  }
                }
                notifyFailure(ex);
              }
            });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 1001: connection resolution finished, retry connecting
    if ((requestCode == 1001) && (resultCode == -1)) {
      if ((apiClient != null)
          && (!apiClient.j())
          && (!apiClient.i())) {
        apiClient.e();
      }
    }
    // 3256: sign-in screen result
    if (requestCode == 3256) {
      // 0 is Activity.RESULT_CANCELED. Any other code notifies nothing.
      if (resultCode == -1) {
        GoogleSignInResult result = Auth.k.a(data);
        if (result.c()) {
          // acc may be null, so every getter returns null instead of throwing.
          final GoogleSignInAccount acc = result.a();
          user =
              new Credentials() {

                @Override
                public String getLastName() {
                  return acc != null ? acc.e() : null;
                }

                @Override
                public String getFirstName() {
                  return acc != null ? acc.f() : null;
                }

                @Override
                public String getPhotoUrl(int width, int height) {
                  // width and height are ignored. The same URL is returned for any size.
                  return (acc != null) && (acc.g() != null)
                      ? acc.g().toString()
                      : null;
                }

                @Override
                public String getId() {
                  return acc != null ? acc.a() : null;
                }

                @Override
                public String getEmail() {
                  return acc != null ? acc.c() : null;
                }

                @Override
                public String getToken() {
                  return acc != null ? acc.b() : null;
                }
              };
          // user is assigned before callbacks run, so getUser() already returns it.
          notifySuccess(user);
        } else {
          notifyFailure(new AppException(result.b().c()));
        }
      } else if (resultCode == 0) {
        notifyCancel();
      }
      // The client is released after any 3256 result, including cancel and unknown codes, so the
      // next login starts fresh. A client built by logout is not released here.
      if (apiClient != null) {
        apiClient.g();
        apiClient = null;
      }
    }
  }

  @Override
  public Credentials getUser() {
    return user;
  }

  @Override
  public void setListener(VoidCallback listener) {}

  @Override
  public void clearListener() {}

  private GoogleApiClient buildClient(
      Context activity,
      GoogleApiClient.ConnectionCallbacks connectionListener,
      GoogleApiClient.OnConnectionFailedListener failedListener) {
    // The earlier client in apiClient is disconnected before the new one replaces it.
    if (apiClient != null) {
      apiClient.g();
    }
    GoogleApiClient res =
        new GoogleApiClient.Builder(activity)
            .a(Auth.f, buildSignInOptions())
            .a(connectionListener)
            .a(failedListener)
            .b();
    // Connecting starts at once, so each call opens a new connection.
    res.e();
    return res;
  }

  private GoogleSignInOptions buildSignInOptions() {
    GoogleSignInOptions.Builder r =
        new GoogleSignInOptions.Builder(GoogleSignInOptions.e)
            .b();
    if (serverClientId != null) {
      r.a(serverClientId);
    }
    return r.d();
  }

  private void showErrorDialog(AppCompatActivity activity, int errorCode) {
    GoogleErrorDialog f = new GoogleErrorDialog();
    Bundle args = new Bundle();
    // The error code travels under "dialog_error" and is read back by GoogleErrorDialog.
    args.putInt("dialog_error", errorCode);
    f.setArguments(args);
    f.show(activity.getSupportFragmentManager(), "errordialog");
  }

  public static class GoogleErrorDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      int errorCode = getArguments().getInt("dialog_error");
      // The dialog uses 1001, so its result takes the same reconnect path as a resolution.
      return GoogleApiAvailability.a().a(getActivity(), errorCode, 1001);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {}
  }
}
