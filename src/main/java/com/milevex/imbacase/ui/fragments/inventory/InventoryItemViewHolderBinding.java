/*
 * Fills the seven view fields of an InventoryItemViewHolder by looking up each id in source and
 * checking its type, then clears all of them in unbind; a binding can be unbound only once.
 */
package com.milevex.imbacase.ui.fragments.inventory;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.sunwell.csthimble.R;

public class InventoryItemViewHolderBinding<T extends InventoryItemViewHolder> implements Unbinder {
      protected T target;

      public InventoryItemViewHolderBinding(T target, butterknife.internal.Finder finder, Object source) {
            this.target = target;

            // Each lookup is required: a missing view or a wrong type makes the finder throw, and
            // the quoted text names the field in that error.
            target.mIcon = finder.findRequiredViewAsType(source, R.id.icon, "field 'mIcon'", ImageView.class);
            target.mTitle = finder.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
            target.mPrice = finder.findRequiredViewAsType(source, R.id.price, "field 'mPrice'", TextView.class);
            target.mWasted = finder.findRequiredViewAsType(source, R.id.wasted, "field 'mWasted'", ImageView.class);
            target.mStatus = finder.findRequiredViewAsType(source, R.id.status, "field 'mStatus'", TextView.class);
            target.mExpiresAt = finder.findRequiredViewAsType(source, R.id.expires_at, "field 'mExpiresAt'", TextView.class);
            target.mProgressBar = finder.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
      }

      @Override
      public void unbind() {
            // The target is read into a local so the check and the clearing below work on one
            // reference; a second call finds null and throws.
            T target = this.target;
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.mIcon = null;
            target.mTitle = null;
            target.mPrice = null;
            target.mWasted = null;
            target.mStatus = null;
            target.mExpiresAt = null;
            target.mProgressBar = null;

            this.target = null;
      }
}
