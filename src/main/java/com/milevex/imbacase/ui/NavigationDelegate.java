/*
 * Default hooks the main activity calls around its navigation drawer: on creation it hides the
 * feeds entry, and otherwise it handles no selection and maps no fragment to a menu item, leaving
 * those two to subclasses.
 */
package com.milevex.imbacase.ui;

import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.MenuItem;

import com.milevex.imbacase.MainActivity;
import com.milevex.imbacase.ui.fragments.BaseFragment;
import com.sunwell.csthimble.R;

public class NavigationDelegate {

	public void onNavigationCreated(MainActivity activity, NavigationView navView) {
		Menu menu = navView.getMenu();
		menu.findItem(R.id.feeds).setVisible(false);
	}

	public boolean onMenuItemSelected(MainActivity activity, MenuItem item) {
		return false;
	}

	public MenuItem findNavMenuItem(MainActivity activity, NavigationView navView,
			BaseFragment fragment) {
		return null;
	}
}
