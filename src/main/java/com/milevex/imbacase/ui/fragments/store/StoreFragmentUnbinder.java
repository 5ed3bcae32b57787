/*
 * Binds StoreFragment's views through a ButterKnife Finder. It assigns the required items grid and
 * earn-coins layout to the fragment's fields and routes clicks on the earn-coins view to
 * onEarnCoinsBtnClick through a debouncing listener. unbind reverses all of this, nulling both
 * fields and the listener, and may run only once.
 */
package com.milevex.imbacase.ui.fragments.store;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.sunwell.csthimble.R;

public class StoreFragmentUnbinder<T extends StoreFragment> implements Unbinder {
  protected T target;

  private View earnCoinsView;

  public StoreFragmentUnbinder(final T target, Finder finder, Object source) {
    this.target = target;

    target.mItemsList = finder.findRequiredViewAsType(source, R.id.items_list, "field 'mItemsList'", GridView.class);
    View view;
    // The description names both the field and the method, so an error for a missing view mentions
    // both.
    view = finder.findRequiredView(source, R.id.earn_coins_btn, "field 'mECBtn' and method 'onEarnCoinsBtnClick'");
    target.mECBtn = finder.castView(view, R.id.earn_coins_btn, "field 'mECBtn'", LinearLayout.class);
    earnCoinsView = view;
    // The debouncing listener collapses rapid repeated taps into a single call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEarnCoinsBtnClick();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mItemsList = null;
    target.mECBtn = null;

    // Removing the listener stops the view from calling into a fragment whose view fields are now
    // null.
    earnCoinsView.setOnClickListener(null);
    earnCoinsView = null;

    this.target = null;
  }
}
