/*
 * Turns errors and messages into long toasts or alert dialogs with a single OK button.
 * AppException text comes from ErrorMessages and SdkException text from MessageUtil, and both
 * dialog paths skip showing once the activity is finishing.
 */
package com.milevex.imbacase;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.milevex.b.error.SdkException;
import com.milevex.imbacase.error.ErrorMessages;
import com.milevex.imbacase.exception.AppException;
import com.milevex.imbacase.util.AppUtils;
import com.milevex.imbacase.util.MessageUtil;
import com.sunwell.csthimble.R;

/**
 * Toasts and alerts for the fragments it hosts.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public void showError(AppException error) {
        showToast(ErrorMessages.getMessage(error, this));
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void showToast(int messageId) {
        showToast(getString(messageId));
    }

    public void showErrorAlert(AppException error) {
        showErrorAlert(ErrorMessages.getMessage(error, this));
    }

    public void showErrorAlert(String message) {
        // An error alert looks the same as any other message alert.
        showMessageAlert(message);
    }

    public void showMessageAlert(String message) {
        // A dialog shown on a finishing activity can fail for lack of a valid window, so the alert
        // is dropped without notice then.
        if (!isFinishing()) {
            new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.ok, null).show();
        }
    }

    public boolean checkInternetConnection() {
        return AppUtils.isNetworkAvailable(this);
    }

    public void showDialog(Dialog dialog) {
        if (!isFinishing()) {
            dialog.show();
        }
    }

    public void showAdError(SdkException error) {
        showToast(MessageUtil.getMessage(error, this));
    }
}
