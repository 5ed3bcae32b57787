/*
 * Drawer navigation view whose menu entries can be switched on or off together through
 * setNavEnabled, which also clears the checked state of the main destination items.
 */
package com.milevex.imbacase.ui;

import android.content.Context;
import android.support.design.widget.NavigationView;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;

import com.sunwell.csthimble.R;

public class MainNavigationView extends NavigationView {

	boolean navEnabled = false;

	public MainNavigationView(Context context) {
		super(context);
	}

	public MainNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainNavigationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Enables or disables the listed drawer items in one pass and unchecks play, inventory,
	 * puzzles and nav_ow so none of them shows as selected; the other items keep their checked
	 * state. Each item changed below must exist in the inflated menu, because findItem returns
	 * null for a missing id and the chained call would then throw.
	 */
	public void setNavEnabled(boolean navEnabled) {
		Menu menu = getMenu();
		MenuItem playItem = menu.findItem(R.id.play);
		MenuItem inventoryItem = menu.findItem(R.id.inventory);
		MenuItem puzzlesItem = menu.findItem(R.id.puzzles);
		MenuItem nav_ow = menu.findItem(R.id.nav_ow);
		MenuItem nav_manage = menu.findItem(R.id.nav_manage);
		MenuItem send_feedback = menu.findItem(R.id.send_feedback);
		MenuItem fb_login = menu.findItem(R.id.fb_login);
		MenuItem feeds = menu.findItem(R.id.feeds);
		MenuItem ref_item = menu.findItem(R.id.referral);

		MenuItem history = menu.findItem(R.id.transactions);

		playItem.setEnabled(navEnabled).setChecked(false);
		inventoryItem.setEnabled(navEnabled).setChecked(false);
		puzzlesItem.setEnabled(navEnabled).setChecked(false);
		nav_ow.setEnabled(navEnabled).setChecked(false);
		nav_manage.setEnabled(navEnabled);
		ref_item.setEnabled(navEnabled);
		history.setEnabled(navEnabled);
		feeds.setEnabled(navEnabled);
		fb_login.setEnabled(navEnabled);

		this.navEnabled = navEnabled;
	}
}
