/*
 * Fills the four view fields of an ads row holder from the layout and clears them again on unbind.
 */
package com.milevex.imbacase.ui.fragments.ads;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sunwell.csthimble.R;

public class AdsViewHolderUnbinder<T extends AdsAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public AdsViewHolderUnbinder(final T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup is required, so a layout missing one of these ids fails here with an exception
    // instead of leaving a null field.
    target.mImage = finder.findRequiredViewAsType(source, R.id.icon, "field 'mImage'", ImageView.class);
    target.mProgress = finder.findRequiredView(source, R.id.loading, "field 'mProgress'");
    target.mText = finder.findRequiredViewAsType(source, R.id.desc, "field 'mText'", TextView.class);
    target.mStatus = finder.findRequiredViewAsType(source, R.id.status, "field 'mStatus'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mImage = null;
    target.mProgress = null;
    target.mText = null;
    target.mStatus = null;

    this.target = null;
  }
}
