/*
 * Implements ButterKnife's ViewBinder for LoginFragment by returning a new
 * LoginFragmentClickBinding for the given finder, target and source.
 */
package com.milevex.imbacase.ui.fragments.login;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LoginFragment_ViewBinder implements ViewBinder<LoginFragment> {
      @Override
      public Unbinder bind(Finder finder, LoginFragment target, Object source) {
            return new LoginFragmentClickBinding<>(target, finder, source);
      }
}
