/*
 * Hosts every screen in one content frame under a navigation drawer, and implements CommandQueue
 * with dialogs. Screens are swapped only through showFragment, which also sets the title, checks
 * the matching drawer item and closes the drawer. A StoreNavigationDelegate gets the first say on
 * menu selections and item lookups before the built-in cases. The component's login provider
 * decides between the play screen and the login screen. A callback registered in onCreate and
 * removed in onDestroy brings back the login screen when the user becomes null.
 */
package com.milevex.imbacase;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;

import com.milevex.imbacase.auth.ActivityLoginProvider;
import com.milevex.imbacase.auth.Credentials;
import com.milevex.imbacase.callback.EmptyCallback;
import com.milevex.imbacase.ui.MainNavigationView;
import com.milevex.imbacase.ui.NavigationDelegate;
import com.milevex.imbacase.ui.StoreNavigationDelegate;
import com.milevex.imbacase.ui.fragments.BaseFragment;
import com.milevex.imbacase.ui.fragments.ads.AdsFragment;
import com.milevex.imbacase.ui.fragments.caseselector.CaseSelectorFragment;
import com.milevex.imbacase.ui.fragments.feeds.FeedsFragment;
import com.milevex.imbacase.ui.fragments.inventory.InventoryFragment;
import com.milevex.imbacase.ui.fragments.login.LoginFragment;
import com.milevex.imbacase.ui.fragments.play.PlayFragment;
import com.milevex.imbacase.ui.fragments.puzzles.PuzzlesFragment;
import com.milevex.imbacase.ui.fragments.referral.ReferralFragment;
import com.milevex.imbacase.ui.fragments.tradeurl.TradeurlFragment;
import com.milevex.imbacase.ui.fragments.transactions.TransactionsFragment;
import com.sunwell.csthimble.R;

/**
 * Hosts the screens under the navigation drawer. Signed out it shows the login screen; a session
 * that ends (for example on a 401) brings the login screen back.
 */
public class MainActivity extends BaseActivity
        implements CommandQueue, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Consulted before this class's own menu handling; anything it claims never reaches the switch
     * below.
     */
    private final NavigationDelegate navigationDelegate = new StoreNavigationDelegate();
    private DrawerLayout drawer;
    private MainNavigationView navView;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * A signed-in user changes nothing here; onLoggedIn is what switches to the play screen.
     */
    private final EmptyCallback<Credentials> userCallback = new EmptyCallback<Credentials>() {
        @Override
        public void onSuccess(Credentials user) {
            if (user == null) {
                showLogin();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawer = findViewById(R.id.drawer_layout);
        navView = findViewById(R.id.nav_view);
        navView.setNavigationItemSelectedListener(this);
        navigationDelegate.onNavigationCreated(this, navView);
        drawerToggle = new ActionBarDrawerToggle(this, drawer, R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(drawerToggle);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        drawerToggle.syncState();

        // The provider is the auth adapter App keeps for the whole process, so the callback
        // outlives this activity unless onDestroy removes it.
        getLoginProvider().addCallback(userCallback);
        // On a fresh start the screen follows the login state; after recreation the fragment
        // manager restores the content fragment, so only the drawer's enabled state is reapplied.
        if (savedInstanceState == null) {
            if (getLoginProvider().isLoggedIn()) {
                onLoggedIn();
            } else {
                showLogin();
            }
        } else {
            navView.setNavEnabled(getLoginProvider().isLoggedIn());
        }
    }

    @Override
    protected void onDestroy() {
        getLoginProvider().removeCallback(userCallback);
        super.onDestroy();
    }

    /**
     * This cast holds only while the adapter App returns as a LoginProvider also implements
     * ActivityLoginProvider; otherwise it throws a ClassCastException.
     */
    private ActivityLoginProvider getLoginProvider() {
        return (ActivityLoginProvider) App.getComponent().getAuthAdapter();
    }

    public void onLoggedIn() {
        navView.setNavEnabled(true);
        showFragment(PlayFragment.newInstance());
    }

    private void showLogin() {
        navView.setNavEnabled(false);
        showFragment(LoginFragment.newInstance());
    }

    public void showFragment(BaseFragment fragment) {
        showFragment(fragment, null);
    }

    public void showFragment(BaseFragment fragment, Bundle args) {
        if (args != null) {
            fragment.setArguments(args);
        }
        // commitAllowingStateLoss lets this run after onSaveInstanceState, for example from the
        // user callback, without throwing; a replace made then can be lost on restore.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commitAllowingStateLoss();
        setTitle(fragment.getTitle());
        // Exactly the matched top-level item ends up checked and every other one unchecked; with
        // no match, as for the login screen, nothing is checked.
        MenuItem item = findNavMenuItem(fragment);
        for (int i = 0; i < navView.getMenu().size(); i++) {
            navView.getMenu().getItem(i).setChecked(navView.getMenu().getItem(i) == item);
        }
        drawer.closeDrawer(GravityCompat.START);
    }

    private MenuItem findNavMenuItem(BaseFragment fragment) {
        MenuItem item = navigationDelegate.findNavMenuItem(this, navView, fragment);
        if (item != null) {
            return item;
        }
        // Zero marks no match. The play screen and the case selector both check the play item,
        // while a ReferralFragment that the delegate does not claim maps to nothing and leaves the
        // drawer unchecked.
        int id = 0;
        if (fragment instanceof PlayFragment || fragment instanceof CaseSelectorFragment) id = R.id.play;
        else if (fragment instanceof InventoryFragment) id = R.id.inventory;
        else if (fragment instanceof PuzzlesFragment) id = R.id.puzzles;
        else if (fragment instanceof AdsFragment) id = R.id.nav_ow;
        return id == 0 ? null : navView.getMenu().findItem(id);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        if (navigationDelegate.onMenuItemSelected(this, item)) {
            return true;
        }
        // Each handled case goes on to close the drawer and return true; an unknown id returns
        // false and leaves the drawer open.
        switch (item.getItemId()) {
            case R.id.play:
                showFragment(CaseSelectorFragment.newInstance());
                break;
            case R.id.inventory:
                showFragment(InventoryFragment.newInstance());
                break;
            case R.id.puzzles:
                showFragment(PuzzlesFragment.newInstance());
                break;
            case R.id.nav_ow:
                showFragment(new AdsFragment());
                break;
            case R.id.nav_manage:
                showFragment(TradeurlFragment.newInstance());
                break;
            case R.id.referral:
                showFragment(ReferralFragment.newInstance());
                break;
            case R.id.transactions:
                showFragment(TransactionsFragment.newInstance());
                break;
            case R.id.feeds:
                showFragment(FeedsFragment.newInstance());
                break;
            case R.id.send_feedback:
                // The chooser lets the user pick a mail app for the mailto address from resources.
                startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO,
                        Uri.parse("mailto:" + getString(R.string.feedback_email))), getString(R.string.send_feedback)));
                break;
            case R.id.fb_login:
                getLoginProvider().startLogin(1, this);
                break;
            default:
                return false;
        }
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the home button by opening or closing the drawer; other items get the
        // default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so that a login flow started with startLogin receives its result.
        getLoginProvider().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Back first closes an open drawer, then lets a BaseFragment consume it, and only then
        // falls to the default behaviour.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (!(fragment instanceof BaseFragment) || !((BaseFragment) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void addCommand(final Command command, String message, String button) {
        // The positive button runs the command, and a cancel such as the back key cancels it;
        // there is no negative button. With an AbstractCommand, execute after a cancel does
        // nothing, and a second execute does nothing either.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        command.execute();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        command.cancel();
                    }
                })
                .show();
    }

    @Override
    public void addCommand(Command command, int messageId, int buttonTextId) {
        addCommand(command, getString(messageId), getString(buttonTextId));
    }

    @Override
    public boolean canAcceptCommand() {
        // Callers can check this so that no command dialog is started on a finishing activity.
        return !isFinishing();
    }
}
