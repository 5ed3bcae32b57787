/*
 * Base class for the app's fragments that hands user-facing work to the hosting activity. onCreate
 * creates the presenter, applies instance retention and turns on the options menu; creating that
 * menu then shows or hides the support action bar. onResume reports the screen name to analytics.
 * The command, error, message and dialog helpers look up the activity or a CommandQueue through
 * AppUtils.find and do nothing when none is found. Progress dialogs are kept in one field, so a
 * new one dismisses and replaces the previous one.
 */
package com.milevex.imbacase.ui.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;

import com.milevex.imbacase.App;
import com.milevex.imbacase.BaseActivity;
import com.milevex.imbacase.CommandQueue;
import com.milevex.imbacase.MainActivity;
import com.milevex.imbacase.analytics.AnalyticsTracker;
import com.milevex.imbacase.util.AppUtils;
import com.milevex.imbacase.common.BasePresenter;
import com.milevex.imbacase.exception.AppException;
import com.milevex.imbacase.ui.fragments.play.PlayFragment;

/**
 * Base fragment with actionbar routines
 */
public abstract class BaseFragment extends Fragment implements CommandQueue {

    /**
     * Holds the progress dialog currently shown, or null. showProgress and hideProgress are the
     * only methods that write it.
     */
    private ProgressDialog progressDialog;
    /**
     * Created in onCreate, so it is null before that point. Subclasses use it to report errors.
     */
    protected BasePresenter delegate;

    /**
     * @return <tt>true</tt> if this fragment depends on authentication.
     * <p/>
     * Default behavior is - authentication depended (return true)
     */
    public boolean isAuthDepended() {
        return true;
    }

    public abstract int getTitle();

    protected boolean shouldRetainInstance() {
        return true;
    }

    /**
     * @return <tt>true</tt> if fragment needs to show the actionbar, <tt>false</tt> to hide it
     * when the options menu is created.
     * <p/>
     * Default case is show, but this method can be overridden for child fragments.
     */
    public boolean isShowActionBar(){
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = new BasePresenter(this);
        setRetainInstance(shouldRetainInstance());
        // Without this call, onCreateOptionsMenu is not invoked, and the action bar visibility
        // chosen there is never applied.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (isShowActionBar())
            showActionBar();
        else hideActionBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        String title;
        // PlayFragment is tracked under a fixed name. Every other screen resolves its getTitle
        // string resource, which needs the context the fragment has while resumed.
        if(PlayFragment.class.isInstance(this)) title = "Play";
        else title = getContext().getString(getTitle());
        analytics().trackScreen(title);
    }

    public boolean onBackPressed() {
        return false;
    }

    /**
     * @return <tt>true</tt> while the fragment is added to an activity and not detached.
     */
    public boolean isFragmentActive() {
        return isAdded() && !isDetached();
    }

    @Override
    public void addCommand(CommandQueue.Command command, String message, String button) {
        // A null receiver means no CommandQueue was found or it refuses commands; in that case the
        // command is dropped.
        CommandQueue receiver = getCommandReceiver();
        if (receiver != null)
            receiver.addCommand(command, message, button);
    }

    @Override
    public void addCommand(CommandQueue.Command command, int messageId, int buttonText) {
        CommandQueue receiver = getCommandReceiver();
        if (receiver != null)
            receiver.addCommand(command, messageId, buttonText);
    }

    @Override
    public boolean canAcceptCommand() {
        // True only when the host has a CommandQueue and that queue itself accepts commands.
        // Callers can check this before building a command.
        CommandQueue receiver = getCommandReceiver();
        return receiver != null;
    }

    private CommandQueue getCommandReceiver() {
        CommandQueue receiver = AppUtils.find(CommandQueue.class, getActivity());
        if (receiver == null || !receiver.canAcceptCommand())
            receiver = null;
        return receiver;
    }

    protected void handleError(AppException error) {
        BaseActivity activity = getBaseActivity();
        if(activity != null) activity.showError(error);
        // Logs under the concrete subclass name, so each entry shows which screen failed.
        if(error.toString() != null) Log.e(this.getClass().getSimpleName(), error.toString());
    }

    public void showError(final String error) {
        BaseActivity activity = getBaseActivity();
        if(activity != null) activity.showToast(error);
    }

    public void showError(int stringRes) {
        BaseActivity activity = getBaseActivity();
        if(activity != null) activity.showToast(stringRes);
    }

    protected void handleLoadError(AppException error) {
        BaseActivity activity = getBaseActivity();
        // Unlike handleError, a load failure is shown as an alert dialog.
        if(activity != null) activity.showErrorAlert(error);
        if(error.toString() != null) Log.e(this.getClass().getSimpleName(), error.toString());
    }

    protected void showMessage(String message) {
        BaseActivity activity = getBaseActivity();
        if (activity != null)
            activity.showErrorAlert(message);
    }

    protected boolean isConnected() {
        BaseActivity activity = getBaseActivity();
        return activity != null && activity.checkInternetConnection();
    }

    protected void showInfo(String message) {
        BaseActivity activity = getBaseActivity();
        if(activity != null)
            activity.showMessageAlert(message);
    }

    protected void showDialog(Dialog dialog) {
        BaseActivity activity = getBaseActivity();
        if(activity != null)
            activity.showDialog(dialog);
    }

    protected void hideActionBar() {
        if (getActivity() != null) {
            // The cast assumes the host is an AppCompatActivity. A host without a support action
            // bar is skipped.
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
    }

    protected void showActionBar() {
        if (getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
    }

    protected static AnalyticsTracker analytics() {
        // Looked up from the app component on each call rather than cached.
        return App.getComponent().get(AnalyticsTracker.class);
    }

    protected void showProgress(String title, String message, boolean isCancelable) {
        try {
            // Without a context, nothing is shown and any existing dialog stays as it is.
            // Exceptions while building or showing the dialog are swallowed.
            Context context = getContext();
            if (context != null) {
                ProgressDialog pd = new ProgressDialog(context);
                pd.setMessage(message);
                pd.setTitle(title);
                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pd.setIndeterminate(true);
                pd.setCancelable(isCancelable);
                // Dismisses the previous dialog before the field is overwritten, so it is not left
                // on screen without a reference.
                hideProgress();
                progressDialog = pd;
                progressDialog.show();
            }
        } catch (Exception e) {
        }
    }

    protected void showProgress(int title, int message, boolean isCancelable) {
        // getString resolves through the host, so the fragment must be attached.
        showProgress(getString(title), getString(message), isCancelable);
    }

    protected void hideProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            // Cleared even when dismiss throws, so the next showProgress starts fresh.
            progressDialog = null;
        }
    }

    protected MainActivity getMainActivity() {
        return AppUtils.find(MainActivity.class, getActivity());
    }

    protected BaseActivity getBaseActivity() {
        return AppUtils.find(BaseActivity.class, getActivity());
    }
    protected void bindActivity() {
        AppUtils.bind(getActivity());
    }
}
