/*
 * Runs Google sign-in and sign-out through a GoogleApiClient and reports the outcome to the
 * callback lists of BaseLoginProvider. login connects a client and, once it is connected, opens
 * the sign-in screen. The host activity must pass its results to onActivityResult, where request
 * code 3256 turns the sign-in result into Credentials and 1001 retries a connection after a
 * resolution. logout connects a client and signs out, reporting the result to the error list.
 * Connection problems are reported through notifyFailure and are marked cancelled when a
 * resolution screen or an error dialog was shown.
 */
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
  /**
   * Set only by a successful sign-in result in onActivityResult and cleared only by a successful
   * sign-out; isLoggedIn depends on it alone.
   */
  private Credentials user;
  private GoogleApiClient apiClient;
  /**
   * Passed to requestIdToken when the sign-in options are built; if it is left null, the options
   * ask for no ID token.
   */
  private String serverClientId;

  public GoogleLogin(String clientId) {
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
    apiClient =
        buildClient(
            activity,
            new GoogleApiClient.ConnectionCallbacks() {
              @Override
              public void onConnected(Bundle bundle) {
                // Reads the field rather than a local, so it uses whichever client the field holds
                // when the connection completes.
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
                // Request code 3256 is the one onActivityResult treats as the sign-in result.
                activity.startActivityForResult(signInIntent, 3256);
              }

              @Override
              public void onConnectionSuspended(int i) {
                // A suspended connection is reported as a failure, and no reconnect is tried here.
                notifyFailure(new AppException("Can't connect to google API"));
              }
            },
            new GoogleApiClient.OnConnectionFailedListener() {
              @Override
              public void onConnectionFailed(ConnectionResult connectionResult) {
                AppException ex = new AppException(connectionResult.getErrorMessage());
                // notifyFailure is still called below whether or not a resolution screen or error
                // dialog is shown. The cancelled flag tells listeners that the user was shown a
                // screen, and it stays false if starting the resolution throws.
                if (connectionResult.hasResolution()) {
                  try {
                    // A finished resolution returns under 1001, where onActivityResult reconnects
                    // the stored client.
                    connectionResult.startResolutionForResult(activity, 1001);
                    ex.setCancelled(true);
                  } catch (IntentSender.SendIntentException e) {
                    // resolution could not be started; the failure is still reported below
                  }
                } else {
                  // The error dialog needs a support fragment manager, so other activities get no
                  // dialog and an uncancelled failure.
                  if (AppCompatActivity.class.isInstance(activity)) {
                    showErrorDialog((AppCompatActivity) activity, connectionResult.getErrorCode());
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
              public void onConnected(Bundle bundle) {
                // Sign-out needs a connected client; if the field no longer holds one, nothing is
                // reported.
                if ((apiClient != null) && (apiClient.isConnected())) {
                  Auth.GoogleSignInApi
                      .signOut(apiClient)
                      .setResultCallback(
                          new ResolvingResultCallbacks<Status>(activity, 3257) {
                            @Override
                            public void onSuccess(Status status) {
                              user = null;
                              // Success goes to the error list as a cleared error, not to the
                              // success list.
                              notifyErrorCleared();
                            }

                            @Override
                            public void onUnresolvableFailure(Status status) {
                              notifyErrors(new AppException(status.getStatusMessage()));
                            }
                          });
                }
              }

              @Override
              public void onConnectionSuspended(int i) {
                // Unlike the sign-out result, connection problems during logout go through
                // notifyFailure.
                notifyFailure(new AppException("Can't connect to google API"));
              }
            },
            new GoogleApiClient.OnConnectionFailedListener() {
              @Override
              public void onConnectionFailed(ConnectionResult connectionResult) {
                AppException ex = new AppException(connectionResult.getErrorMessage());
                if (connectionResult.hasResolution()) {
                  try {
                    connectionResult.startResolutionForResult(activity, 1001);
                    ex.setCancelled(true);
                  } catch (IntentSender.SendIntentException e) {
                    // resolution could not be started; the failure is still reported below
                  }
                } else {
                  if (AppCompatActivity.class.isInstance(activity)) {
                    showErrorDialog((AppCompatActivity) activity, connectionResult.getErrorCode());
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
    if ((requestCode == 1001) && (resultCode == Activity.RESULT_OK)) {
      // Connecting again only when the client is idle avoids a second connect on a client that is
      // already connecting or connected.
      if ((apiClient != null)
          && (!apiClient.isConnecting())
          && (!apiClient.isConnected())) {
        apiClient.connect();
      }
    }
    // 3256: sign-in screen result
    if (requestCode == 3256) {
      // Codes other than OK and CANCELED notify nothing.
      if (resultCode == Activity.RESULT_OK) {
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (result.isSuccess()) {
          // The account may be null, so each getter below checks it and then returns null.
          final GoogleSignInAccount acc = result.getSignInAccount();
          user =
              new Credentials() {

                @Override
                public String getLastName() {
                  return acc != null ? acc.getFamilyName() : null;
                }

                @Override
                public String getFirstName() {
                  return acc != null ? acc.getGivenName() : null;
                }

                @Override
                public String getPhotoUrl(int width, int height) {
                  // Width and height are ignored, and the account's photo URL is returned as is.
                  return (acc != null) && (acc.getPhotoUrl() != null)
                      ? acc.getPhotoUrl().toString()
                      : null;
                }

                @Override
                public String getId() {
                  return acc != null ? acc.getId() : null;
                }

                @Override
                public String getEmail() {
                  return acc != null ? acc.getEmail() : null;
                }

                @Override
                public String getToken() {
                  return acc != null ? acc.getIdToken() : null;
                }
              };
          // The user is stored before listeners run, so they already see isLoggedIn as true.
          notifySuccess(user);
        } else {
          notifyFailure(new AppException(result.getStatus().getStatusMessage()));
        }
      } else if (resultCode == Activity.RESULT_CANCELED) {
        notifyCancel();
      }
      // After any 3256 result the client is dropped, so a later 1001 result finds nothing to
      // reconnect.
      if (apiClient != null) {
        apiClient.disconnect();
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
      apiClient.disconnect();
    }
    GoogleApiClient res =
        new GoogleApiClient.Builder(activity)
            .addApi(Auth.GOOGLE_SIGN_IN_API, buildSignInOptions())
            .addConnectionCallbacks(connectionListener)
            .addOnConnectionFailedListener(failedListener)
            .build();
    // Connecting starts at once, so each call opens a new connection.
    res.connect();
    return res;
  }

  private GoogleSignInOptions buildSignInOptions() {
    GoogleSignInOptions.Builder r =
        new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail();
    if (serverClientId != null) {
      r.requestIdToken(serverClientId);
    }
    return r.build();
  }

  private void showErrorDialog(AppCompatActivity activity, int errorCode) {
    // The error code travels in the fragment arguments, which the framework keeps when it
    // recreates the dialog.
    GoogleErrorDialog f = new GoogleErrorDialog();
    Bundle args = new Bundle();
    args.putInt("dialog_error", errorCode);
    f.setArguments(args);
    f.show(activity.getSupportFragmentManager(), "errordialog");
  }

  /**
   * Kept public and static so the fragment manager can recreate it with its no-argument
   * constructor.
   */
  public static class GoogleErrorDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      int errorCode = getArguments().getInt("dialog_error");
      // The dialog's own resolution uses request code 1001, the same code onActivityResult
      // reconnects on.
      return GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), errorCode, 1001);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {}
  }
}
