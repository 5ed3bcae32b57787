/*
 * Binds an InventoryItemViewHolder by returning a new InventoryItemViewHolderBinding built from
 * the target, finder and source as its Unbinder.
 */
package com.milevex.imbacase.ui.fragments.inventory;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class InventoryItemViewHolder_ViewBinder implements ViewBinder<InventoryItemViewHolder> {
  @Override
  public Unbinder bind(Finder finder, InventoryItemViewHolder target, Object source) {
    return new InventoryItemViewHolderBinding<>(target, finder, source);
  }
}
