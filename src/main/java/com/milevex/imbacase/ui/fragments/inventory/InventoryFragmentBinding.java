/*
 * Connects InventoryFragment's play-again button to onPlayAgainBtnClick through a debouncing click
 * listener, and undoes that in unbind, which can run only once before target becomes null.
 */
package com.milevex.imbacase.ui.fragments.inventory;

import android.view.View;

import butterknife.Unbinder;

import com.sunwell.csthimble.R;

public class InventoryFragmentBinding<T extends InventoryFragment> implements Unbinder {
      protected T target;

      private View playAgainBtn;

      public InventoryFragmentBinding(final T target, butterknife.internal.Finder finder, Object source) {
            this.target = target;

            View view;
            // The button is optional: when source has no such view, nothing is wired and unbind
            // skips it.
            view = finder.findOptionalView(source, R.id.play_again_btn);
            if (view != null) {
                  playAgainBtn = view;
                  view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                        @Override
                        public void doClick(View v) {
                              target.onPlayAgainBtnClick();
                        }
                  });
            }
      }

      @Override
      public void unbind() {
            // A second unbind throws because the first one set target to null.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            if (playAgainBtn != null) {
                  playAgainBtn.setOnClickListener(null);
                  playAgainBtn = null;
            }

            this.target = null;
      }
}
