/*
 * Returns a TradeurlFragmentUnbinder, whose constructor does the binding and whose unbind releases
 * it.
 */
package com.milevex.imbacase.ui.fragments.tradeurl;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TradeurlFragment_ViewBinder implements ViewBinder<TradeurlFragment> {
  @Override
  public Unbinder bind(Finder finder, TradeurlFragment target, Object source) {
    return new TradeurlFragmentUnbinder<>(target, finder, source);
  }
}
