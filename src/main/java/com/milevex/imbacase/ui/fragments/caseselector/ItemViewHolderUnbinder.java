/*
 * Fills the five view fields of a case row holder, its root included, from the layout and sets
 * them back to null on unbind.
 */
package com.milevex.imbacase.ui.fragments.caseselector;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sunwell.csthimble.R;

public class ItemViewHolderUnbinder<T extends ItemViewHolder> implements Unbinder {
  protected T target;

  public ItemViewHolderUnbinder(final T target, Finder finder, Object source) {
    this.target = target;

    // Required lookups throw if an id is absent or its view has another type, so a mismatched
    // layout fails at bind time.
    target.mImg = finder.findRequiredViewAsType(source, R.id.img, "field 'mImg'", ImageView.class);
    target.mImgBkg = finder.findRequiredViewAsType(source, R.id.img_bkg, "field 'mImgBkg'", ImageView.class);
    target.mTitle = finder.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mPrice = finder.findRequiredViewAsType(source, R.id.price, "field 'mPrice'", TextView.class);
    target.mRoot = finder.findRequiredViewAsType(source, R.id.root, "field 'mRoot'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target serves as the bound flag: it is null only after unbind, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mImg = null;
    target.mImgBkg = null;
    target.mTitle = null;
    target.mPrice = null;
    target.mRoot = null;

    this.target = null;
  }
}
