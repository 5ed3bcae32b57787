/*
 * Lets ButterKnife bind an ads row holder by handing it to AdsViewHolderUnbinder, which fills its
 * views and later clears them.
 */
package com.milevex.imbacase.ui.fragments.ads;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AdsAdapter$ViewHolder_ViewBinder implements ViewBinder<AdsAdapter.ViewHolder> {
  @Override
  public Unbinder bind(Finder finder, AdsAdapter.ViewHolder target, Object source) {
    return new AdsViewHolderUnbinder<>(target, finder, source);
  }
}
