/*
 * Lets ButterKnife bind a case row holder by creating ItemViewHolderUnbinder, which looks up its
 * views at once.
 */
package com.milevex.imbacase.ui.fragments.caseselector;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ItemViewHolder_ViewBinder implements ViewBinder<ItemViewHolder> {
  @Override
  public Unbinder bind(Finder finder, ItemViewHolder target, Object source) {
    return new ItemViewHolderUnbinder<>(target, finder, source);
  }
}
