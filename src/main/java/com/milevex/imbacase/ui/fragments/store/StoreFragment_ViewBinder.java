/*
 * Creates a StoreFragmentUnbinder for a StoreFragment; its constructor performs all view lookups
 * and click wiring, and the returned Unbinder undoes them.
 */
package com.milevex.imbacase.ui.fragments.store;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class StoreFragment_ViewBinder implements ViewBinder<StoreFragment> {
  @Override
  public Unbinder bind(Finder finder, StoreFragment target, Object source) {
    return new StoreFragmentUnbinder<>(target, finder, source);
  }
}
