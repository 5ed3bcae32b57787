/*
 * Sends a fragment's errors and messages to its host activity, and writes log lines tagged with
 * the fragment's class name. handleError only passes to report, and showMessage shows its text as
 * a toast.
 */
package com.milevex.imbacase.common;

import android.util.Log;

import com.milevex.imbacase.BaseActivity;
import com.milevex.imbacase.exception.AppException;
import com.milevex.imbacase.ui.fragments.BaseFragment;
import com.milevex.imbacase.util.AppUtils;

/**
 * Shows errors and messages for a fragment through its host activity, and writes the fragment's
 * log lines. Shows nothing while the fragment has no activity.
 */
public class BasePresenter {

    private final BaseFragment fragment;

    public BasePresenter(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public void report(AppException error) {
        BaseActivity activity = getBaseActivity();
        // When no BaseActivity is found, for example while the fragment is detached, the error is
        // dropped silently.
        if (activity != null)
            activity.showError(error);
    }

    public void handleError(AppException error) {
        report(error);
    }

    public void showMessage(String message) {
        BaseActivity activity = getBaseActivity();
        if (activity != null)
            activity.showToast(message);
    }

    public void debug(String message) {
        Log.d(getTag(), message);
    }

    public void error(String message) {
        Log.e(getTag(), message);
    }

    private String getTag() {
        // The tag is the runtime subclass's simple name, so log lines from a PuzzlesFragment are
        // tagged PuzzlesFragment.
        return fragment.getClass().getSimpleName();
    }

    private BaseActivity getBaseActivity() {
        // fragment.getActivity() is null while the fragment is detached, so both callers
        // null-check this result before using it.
        return AppUtils.find(BaseActivity.class, fragment.getActivity());
    }
}
