/*
 * A fresh start with no session shows the login fragment with its Google and Facebook buttons,
 * hides the action bar, and leaves the seven listed drawer items disabled.
 */
package com.milevex.imbacase;

import android.view.Menu;
import android.view.View;

import com.milevex.imbacase.ui.fragments.login.LoginFragment;
import com.sunwell.csthimble.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestCase {

    @Test
    public void freshStartShowsLoginWithDrawerDisabled() {
        start();
        assertTrue(current() instanceof LoginFragment);
        assertEquals(View.VISIBLE, view(R.id.g_login).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.fb_login).getVisibility());
        assertFalse(activity.getSupportActionBar().isShowing());
        Menu menu = ((android.support.design.widget.NavigationView) view(R.id.nav_view)).getMenu();
        // findItem finds each listed item, so the menu holds all of them even while they are
        // disabled.
        for (int id : new int[]{R.id.play, R.id.inventory, R.id.puzzles, R.id.nav_ow, R.id.nav_manage,
                R.id.referral, R.id.transactions}) {
            assertFalse(menu.findItem(id).isEnabled());
        }
    }
}
