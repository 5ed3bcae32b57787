/*
 * Wires LoginFragment's two required login views to onGoogleLoginClick and onFbLoginClick through
 * debouncing click listeners, and removes both in unbind, which can run only once.
 */
package com.milevex.imbacase.ui.fragments.login;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sunwell.csthimble.R;

public class LoginFragmentClickBinding<T extends LoginFragment> implements Unbinder {
      protected T target;

      private View googleLoginView;

      private View fbLoginView;

      public LoginFragmentClickBinding(final T target, Finder finder, Object source) {
            this.target = target;

            View view;
            // This lookup is required: a missing view makes the finder throw, and the message
            // names the method.
            view = finder.findRequiredView(source, R.id.g_login, "method 'onGoogleLoginClick'");
            googleLoginView = view;
            view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                  @Override
                  public void doClick(View v) {
                        target.onGoogleLoginClick();
                  }
            });

            view = finder.findRequiredView(source, R.id.fb_login, "method 'onFbLoginClick'");
            fbLoginView = view;
            view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                  @Override
                  public void doClick(View v) {
                        target.onFbLoginClick();
                  }
            });
      }

      @Override
      public void unbind() {
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            // The listeners call the constructor's target parameter, not the field, so setting the
            // field to null alone would not stop clicks; removing each listener does.
            googleLoginView.setOnClickListener(null);
            googleLoginView = null;

            fbLoginView.setOnClickListener(null);
            fbLoginView = null;

            this.target = null;
      }
}
