/*
 * Links the nav_ow drawer entry to the store screen in both directions: selecting it shows a new
 * StoreFragment, and a shown StoreFragment maps back to that menu entry.
 */
package com.milevex.imbacase.ui;

import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.MenuItem;

import com.milevex.imbacase.MainActivity;
import com.milevex.imbacase.ui.fragments.BaseFragment;
import com.milevex.imbacase.ui.fragments.store.StoreFragment;
import com.sunwell.csthimble.R;

public class StoreNavigationDelegate extends NavigationDelegate {

	@Override
	public boolean onMenuItemSelected(MainActivity activity, MenuItem item) {
		boolean result;
		// Any other item id is reported as not handled by returning false.
		switch (item.getItemId()) {
			case R.id.nav_ow:
				activity.showFragment(StoreFragment.newInstance());
				result = true;
				break;
			default:
				result = false;
				break;
		}
		return result;
	}

	@Override
	public MenuItem findNavMenuItem(MainActivity activity, NavigationView navView,
			BaseFragment fragment) {
		MenuItem result;
		// isInstance also matches subclasses of StoreFragment and returns false for a null
		// fragment.
		if (StoreFragment.class.isInstance(fragment)) {
			Menu menu = navView.getMenu();
			result = menu.findItem(R.id.nav_ow);
		} else {
			result = null;
		}
		return result;
	}
}
