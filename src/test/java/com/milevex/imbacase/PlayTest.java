/*
 * Robolectric tests of the case list and the play screen: each test starts the activity, signs in
 * a named subject on the test server, drives taps and clicks, and checks views, dialogs and the
 * server's balance. Most waits go through advanceUntil, which steps the main looper's clock by 50
 * ms and polls a condition, so animations and asynchronous loads advance between checks.
 * server.forceNextItem picks the prize first; openCaseAndTapCard then calls playAndTapCard, which
 * pauses the choreographer, plays and taps a card until the opening begins, and then waits for the
 * result dialog. Balances are compared in two units: the server's hundredths of a coin and the
 * app's coins.
 */
package com.milevex.imbacase;

import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.milevex.imbacase.ui.fragments.caseselector.CaseSelectorFragment;
import com.milevex.imbacase.ui.fragments.inventory.InventoryFragment;
import com.milevex.imbacase.ui.fragments.play.CaseItemsLayout;
import com.milevex.imbacase.ui.fragments.play.FlipImageView;
import com.milevex.imbacase.ui.fragments.play.PlayFragment;
import com.milevex.imbacase.ui.fragments.puzzles.PuzzlesFragment;
import com.milevex.imbacase.ui.fragments.referral.ReferralFragment;
import com.milevex.imbacase.ui.fragments.store.StoreFragment;
import com.sunwell.csthimble.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Case list and Play, with the play screens' controls. */
public class PlayTest extends AppTestCase {

    @Test
    public void caseListOpensPlayForTheTappedCase() {
        start();
        // The subject string names this user on the test server; balanceOf and setBalance take the
        // same string, and each test uses its own.
        signInWithGoogle("play-list");
        ((NavigationView) view(R.id.nav_view)).getMenu().performIdentifierAction(R.id.play, 0);
        idle();
        assertTrue(current() instanceof CaseSelectorFragment);
        RecyclerView list = (RecyclerView) view(R.id.list_view);
        // The list fills asynchronously, so the row count is polled until three rows are there.
        advanceUntil("the case list", () -> list.getChildCount() == 3);
        View milspec = list.getChildAt(1);
        assertEquals("Mil-Spec Case", text(milspec, R.id.title));
        assertEquals("3", text(milspec, R.id.price));
        // The row background is a GradientDrawable; its first and second colors are checked in
        // order.
        GradientDrawable bkg = (GradientDrawable) milspec.findViewById(R.id.root).getBackground();
        assertEquals(0xFF11998E, bkg.getColors()[0]);
        assertEquals(0xFF38EF7D, bkg.getColors()[1]);
        // The icon also loads asynchronously; the test waits for a drawable before tapping the
        // row.
        advanceUntil("the case icon", () -> ((ImageView) milspec.findViewById(R.id.img)).getDrawable() != null);
        // tap sends real touch events, so the list's touch listener decides the click rather than
        // a performClick on the row.
        tap(list, milspec);
        assertTrue(current() instanceof PlayFragment);
        // PlayFragment gets the tapped case's type in its arguments under CASE_TYPE_PARAM.
        assertEquals("milspec", current().getArguments().getString("CASE_TYPE_PARAM"));
        advanceUntil("the Mil-Spec items", () -> items().getCount() == 5);
        // The case price, 3 for Mil-Spec, is shown in the play button text.
        assertEquals("Play for 3 coins", text(R.id.play_btn));
    }

    @Test
    public void boostedPlayRevealsPrizeChargesPriceAndBoostAndLeadsToInventory() {
        start();
        signInWithGoogle("play-boost");
        // Sign-in alone leaves the play screen showing a six-item case; no navigation is needed.
        advanceUntil("the case items", () -> items().getCount() == 6);
        assertEquals("P250 | Sand Dune", text(items().getChildAt(0), R.id.case_item_text));
        FlipImageView card = (FlipImageView) items().getChildAt(0).findViewById(R.id.case_item_image);
        // Unopened cards show the closed-case image as their secondary image, identified by the
        // resource it was created from.
        assertEquals(R.drawable.prize_closed_case, shadowOf(card.getSecImg().getDrawable()).getCreatedFromResId());
        assertEquals("Play for 1 coin", text(R.id.play_btn));
        // Turning boost on raises the shown price from 1 to 1.5 coins and shows the boost
        // description.
        click(R.id.boost_btn);
        assertEquals("Play for 1.5 coin", text(R.id.play_btn));
        assertEquals("Boost on: rarer items drop more often", text(R.id.boost_btn_desc));

        // Destroys the activity and starts a new one; the checks that follow show the boost choice
        // outlives it.
        controller.pause().stop().destroy();
        start();
        advanceUntil("the case items", () -> items().getCount() == 6);
        assertTrue(((ToggleButton) view(R.id.boost_btn)).isChecked());
        assertEquals("Play for 1.5 coin", text(R.id.play_btn));

        // The test server gives the next opened case the item picked by this number; 4 yields
        // AK-47 | Elite Build here.
        server.forceNextItem(4);
        AlertDialog dialog = openCaseAndTapCard();
        assertEquals("AK-47 | Elite Build", text(dialog.getWindow().getDecorView(), R.id.item_name));
        // Skin prizes show an expiry line; only its prefix is fixed.
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.expires_at).startsWith("Expires in"));
        // 850 hundredths on the server is 8.5 coins in the app: a start of 1000, as in
        // coinPrizeThenPuzzlePiece, less the boosted price of 150.
        assertEquals(850, server.balanceOf("play-boost"));
        assertEquals(8.5f, App.getComponent().getProfileManager().getUser().getBalance(), 0.001f);
        assertEquals("To inventory", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        // The neutral button, labelled To inventory for a skin, closes the dialog and opens
        // InventoryFragment.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        advanceUntil("the inventory", () -> current() instanceof InventoryFragment);
        // From the inventory, play_btn leads back to the case list rather than straight to a case.
        view(R.id.play_again_btn).performClick();
        advanceUntil("the case list", () -> current() instanceof CaseSelectorFragment);
    }

    @Test
    public void coinPrizeThenPuzzlePiece() {
        start();
        signInWithGoogle("play-prizes");
        advanceUntil("the case items", () -> items().getCount() == 6);
        // Here the forced item is a 2-coin prize.
        server.forceNextItem(5);
        AlertDialog dialog = openCaseAndTapCard();
        View coins = dialog.getWindow().getDecorView();
        assertEquals("2 coins", text(coins, R.id.item_name));
        // Coin prizes hide the expiry line and the neutral button, and show the coins icon.
        assertEquals(View.GONE, coins.findViewById(R.id.expires_at).getVisibility());
        assertEquals(R.drawable.ic_coins, shadowOf(((ImageView) coins.findViewById(R.id.icon)).getDrawable())
                .getCreatedFromResId());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        // 1000 − 100 for the one-coin play + 200 won = 1100 hundredths, 11 coins in the app.
        assertEquals(1100, server.balanceOf("play-prizes"));
        assertEquals(11f, App.getComponent().getProfileManager().getUser().getBalance(), 0.001f);
        // The positive button closes the dialog; the case then reloads, and the next open waits
        // until its six items are back and play is enabled.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        advanceUntil("the case reloaded", () -> items().getCount() == 6 && view(R.id.play_btn).isEnabled());

        // The next forced item is a puzzle piece, shown in its own block of the result dialog.
        server.forceNextItem(6);
        dialog = openCaseAndTapCard();
        View piece = dialog.getWindow().getDecorView();
        assertEquals(View.VISIBLE, piece.findViewById(R.id.puzzle_piece_block).getVisibility());
        View pieceView = piece.findViewById(R.id.puzzle_piece_view);
        assertEquals("AWP | Dragon Lore", text(pieceView, R.id.name));
        // Counts the hidden side views among the four; exactly one of them must be GONE.
        int hidden = 0;
        for (int side : new int[]{R.id.left, R.id.top, R.id.right, R.id.bottom}) {
            hidden += pieceView.findViewById(side).getVisibility() == View.GONE ? 1 : 0;
        }
        assertEquals(1, hidden);
        // The piece image width is 64 dp in pixels: at density 2.0 that is 128.
        assertEquals(Math.round(64 * activity.getResources().getDisplayMetrics().density),
                pieceView.findViewById(R.id.root_img).getLayoutParams().width);
        assertEquals("To puzzles", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        // 1100 − 100 = 1000: the piece costs the play price and adds no coins.
        assertEquals(1000, server.balanceOf("play-prizes"));
        // For a piece the neutral button reads To puzzles and opens PuzzlesFragment.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        advanceUntil("the puzzles", () -> current() instanceof PuzzlesFragment);
    }

    @Test
    public void insufficientFundsDialogButtonsOpenTheirScreens() {
        // 50 hundredths is 0.5 coin, below the one-coin price, so the funds dialog shows as soon
        // as the play screen opens after sign-in, without a tap on Play.
        server.setBalance("play-poor", 50);
        start();
        signInWithGoogle("play-poor");
        advanceUntil("the insufficient-funds dialog", () -> fundsDialog() != null);
        assertEquals(View.VISIBLE, fundsDialog().findViewById(R.id.buy_block).getVisibility());
        // Each of the dialog's three buttons is tried in turn; openClassicFromList reopens the
        // first case between them so the dialog comes back.
        fundsDialog().findViewById(R.id.invite).performClick();
        idle();
        assertTrue(current() instanceof ReferralFragment);

        openClassicFromList();
        advanceUntil("the insufficient-funds dialog", () -> fundsDialog() != null);
        fundsDialog().findViewById(R.id.buy).performClick();
        idle();
        assertTrue(current() instanceof StoreFragment);

        openClassicFromList();
        advanceUntil("the insufficient-funds dialog", () -> fundsDialog() != null);
        fundsDialog().findViewById(R.id.earn).performClick();
        idle();
        // Earn first shows a platform AlertDialog; its positive button goes on to the offerwall,
        // which the server counts as an impression.
        android.app.AlertDialog missed = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        missed.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        advanceUntil("the offerwall impression", () -> server.impressions(false) == 1);
    }

    /** Rule: the local check uses the price with boost; the server's insufficient_funds code gets the same dialog. */
    @Test
    public void insufficientFundsByBoostedPriceAndByServerCode() {
        // 120 hundredths is 1.2 coins: enough for the 1-coin price, short of the boosted 1.5.
        server.setBalance("play-rules", 120);
        start();
        signInWithGoogle("play-rules");
        advanceUntil("the case items", () -> items().getCount() == 6);
        assertNull(fundsDialog());
        click(R.id.boost_btn);
        // With boost on, Play is refused locally: the dialog is already showing right after the
        // click, with no clock step for a server answer.
        click(R.id.play_btn);
        assertNotNull(fundsDialog());
        fundsDialog().dismiss();
        // Turning boost off again restores the 1-coin price, which the app's local 1.2 still
        // covers.
        click(R.id.boost_btn);

        // Only the server's balance drops; the app still holds 1.2, so its local check passes and
        // the refusal comes from the server.
        server.setBalance("play-rules", 50);
        playAndTapCard();
        advanceUntil("the server's refusal", () -> fundsDialog() != null);
        // After the refusal the opened case is removed: bottom_container is back to three children
        // and play is enabled again.
        advanceUntil("the case hidden, play enabled again", () -> view(R.id.play_btn).isEnabled()
                && ((ViewGroup) view(R.id.bottom_container)).getChildCount() == 3);
        // Nothing was charged, and the app then takes on the server's balance of 0.5 coin.
        assertEquals(50, server.balanceOf("play-rules"));
        advanceUntil("the server's balance", () -> App.getComponent().getProfileManager().getUser().getBalance() == 0.5f);
    }

    @Test
    public void failedCaseLoadShowsRefreshBlockWhoseButtonReloads() {
        start();
        signInWithGoogle("play-fail");
        Bundle args = new Bundle();
        args.putString("CASE_TYPE_PARAM", "no_such_case");
        activity.showFragment(PlayFragment.newInstance(), args); // no list entry leads to an unknown case
        // Loading the unknown case fails, and the refresh block appears with an error that names
        // the case.
        advanceUntil("the refresh block", () -> view(R.id.refresh_caseitems_grid_block).getVisibility() == View.VISIBLE);
        assertTrue(text(R.id.refresh_caseitems_grid_error).contains("No case no_such_case"));
        // The refresh click shows the progress bar and hides the block at once, before any clock
        // step.
        view(R.id.refresh_caseitems_grid_btn).performClick();
        assertEquals(View.VISIBLE, view(R.id.case_progress_bar).getVisibility());
        assertEquals(View.GONE, view(R.id.refresh_caseitems_grid_block).getVisibility());
        // The retry fails the same way, so the block returns.
        advanceUntil("the refresh block again", () -> view(R.id.refresh_caseitems_grid_block).getVisibility() == View.VISIBLE);
    }

    // ---- helpers ----

    /** Play, tap a card once the opening shakes them, wait for the result dialog. */
    private AlertDialog openCaseAndTapCard() {
        playAndTapCard();
        // Both conditions single out the result dialog, since another dialog shown last lacks
        // item_name. Before any dialog exists getLatestDialog returns null, and advanceUntil
        // treats the resulting NullPointerException as not yet.
        advanceUntil("the result dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.item_name) != null
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Plays and taps a card until the tap takes; a paused choreographer runs animators with the clock. */
    private void playAndTapCard() {
        // Pausing happens before the click, so the opening animation it starts moves only with
        // advanceUntil's clock steps.
        ShadowChoreographer.setPaused(true);
        click(R.id.play_btn);
        ViewGroup bottom = (ViewGroup) view(R.id.bottom_container);
        // Child count before playing; a tap that takes adds a view to the bottom container, which
        // ends the loop.
        int children = bottom.getChildCount();
        View card = items().getChildAt(0);
        // The same first card is clicked again at every 50 ms step until one click is accepted.
        advanceUntil("a tap on a shaking card", () -> {
            card.performClick();
            return bottom.getChildCount() > children;
        });
    }

    private void openClassicFromList() {
        ((NavigationView) view(R.id.nav_view)).getMenu().performIdentifierAction(R.id.play, 0);
        idle();
        RecyclerView list = (RecyclerView) view(R.id.list_view);
        advanceUntil("the case list", () -> list.getChildCount() == 3);
        tap(list, list.getChildAt(0));
    }

    /** The insufficient-funds dialog if it is the latest one shown. */
    private Dialog fundsDialog() {
        // Several dialogs share ShadowDialog's latest slot; the invite view marks this one, and a
        // dismissed dialog yields null.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.invite) != null ? d : null;
    }

    private CaseItemsLayout items() {
        return (CaseItemsLayout) view(R.id.case_items_layout);
    }

    private String text(int id) {
        // Searches the activity's own window, so views inside dialogs are not found here.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        // A missing view raises NullPointerException, which advanceUntil treats as a condition not
        // yet met.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A finger tap on a list row, through the list's touch listener. */
    private void tap(RecyclerView list, View row) {
        // The row's centre in the list's coordinates: a row at left 0 and 400 px wide gives x =
        // 200.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Both events share the down time t; the up comes 50 ms later, so the pair reads as a
        // short tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // idle runs the work the tap posted, such as the fragment change.
        idle();
    }

    /** Like waitUntil, but moves the clock too, so animators and layout frames run. */
    private void advanceUntil(String what, Condition condition) {
        // The 20 s deadline is measured in real time, apart from the Robolectric clock that each
        // step moves by 50 ms.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Advances the main looper's clock by 50 ms and runs everything then due, animation
            // frames included.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                if (condition.holds()) {
                    return;
                }
            } catch (RuntimeException ignored) {
                // not there yet
            }
            // Checked after the condition, so a condition that first holds at the deadline still
            // passes.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                // A short real pause lets other threads, such as network callbacks, make progress
                // between steps.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
