package com.milevex.imbacase.ui.fragments.login;

import butterknife.Unbinder;
import butterknife.a.c_2;

/**
 * Creates the click binding for a LoginFragment and its view.
 */
public final class LoginFragment_ViewBinder implements c_2<LoginFragment> {
      @Override
      public Unbinder a(butterknife.a.b_2 finder, LoginFragment target, Object source) {
            return new LoginFragmentClickBinding<>(target, finder, source);
      }
}
