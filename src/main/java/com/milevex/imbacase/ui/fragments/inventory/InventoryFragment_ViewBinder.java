/*
 * Binds an InventoryFragment by constructing an InventoryFragmentBinding from the target, finder
 * and source and returning it as the Unbinder.
 */
package com.milevex.imbacase.ui.fragments.inventory;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class InventoryFragment_ViewBinder implements ViewBinder<InventoryFragment> {
  @Override
  public Unbinder bind(Finder finder, InventoryFragment target, Object source) {
    return new InventoryFragmentBinding<>(target, finder, source);
  }
}
