/*
 * Assigns the holder's comment, time and amount views by id when it is constructed and sets them
 * back to null in unbind. unbind works only once, and a second call throws IllegalStateException.
 */
package com.milevex.imbacase.ui.fragments.transactions;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sunwell.csthimble.R;

public class TransactionViewHolderUnbinder<T extends TransactionViewHolder> implements Unbinder {
  protected T target;

  public TransactionViewHolderUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup is required, so a layout missing one of these ids fails to bind.
    target.mComment = finder.findRequiredViewAsType(source, R.id.comment, "field 'mComment'", TextView.class);
    target.mTime = finder.findRequiredViewAsType(source, R.id.time, "field 'mTime'", TextView.class);
    target.mAmount = finder.findRequiredViewAsType(source, R.id.amount, "field 'mAmount'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mComment = null;
    target.mTime = null;
    target.mAmount = null;

    this.target = null;
  }
}
