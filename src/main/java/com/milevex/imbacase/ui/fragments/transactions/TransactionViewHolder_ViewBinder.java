/*
 * Returns a TransactionViewHolderUnbinder, whose constructor fills the holder's text view fields
 * and whose unbind clears them.
 */
package com.milevex.imbacase.ui.fragments.transactions;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TransactionViewHolder_ViewBinder implements ViewBinder<TransactionViewHolder> {
  @Override
  public Unbinder bind(Finder finder, TransactionViewHolder target, Object source) {
    return new TransactionViewHolderUnbinder<>(target, finder, source);
  }
}
