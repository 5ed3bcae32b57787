/*
 * Drives the app under Robolectric from launch through Google sign-in to the inventory list and
 * the trade URL screen. The server field is seeded before each screen opens, because the list is
 * loaded when the screen appears. Tests touch rows with synthetic MotionEvents, pick actions from
 * the latest AlertDialog and use the contextual action bar's menu. They then poll the server's
 * stored prize statuses and trade URLs through waitUntil. Rows are found only among the
 * RecyclerView's attached children, so anything off screen must be scrolled to and laid out first.
 */
package com.milevex.imbacase;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.milevex.imbacase.trades.TradeItem;
import com.milevex.imbacase.trades.TradeStatus;
import com.milevex.imbacase.ui.fragments.caseselector.CaseSelectorFragment;
import com.milevex.imbacase.ui.fragments.inventory.InventoryFragment;
import com.sunwell.csthimble.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The inventory and the trade URL, from the app's start. */
public class InventoryTest extends AppTestCase {

    @Test
    public void inventoryRowsShowPrizesPageByPage() {
        // The 22 fillers plus the four named prizes make 26, one more than the 25 rows the first
        // load is expected to bring, so the last prize only arrives with a second page at the end
        // of this test.
        for (int i = 0; i < 22; i++) {
            server.addPrize("rows", "Filler " + i, 0.01f, "accepted");
        }
        server.addPrize("rows", "M4A1-S | Hot Rod", 8f, "accepted");
        server.addPrize("rows", "P90 | Asiimov", 2f, "expired");
        server.addPrize("rows", "AWP | Asiimov", 30f, "user_declined");
        server.addPrize("rows", "AK-47 | Redline", 12.5f, "reserved");
        openInventory("rows", 25);
        // Opened from the drawer without the showPlayAgain argument, the screen has no play-again
        // button; playAgainFromPrizeDialog covers the opposite case.
        assertNull(view(R.id.play_again_btn));
        // row() searches only attached children and throws if the title is not among them, so the
        // named prizes must be among the first laid-out rows.
        View row = row("AK-47 | Redline");
        // A price of 12.5f is shown as a dollar amount with two decimals, giving $12.50.
        assertEquals("$12.50", text(row, R.id.price));
        assertEquals(str(R.string.reserved), text(row, R.id.status));
        // A row that has not failed keeps the wasted marker INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.wasted).getVisibility());
        // The expiry countdown must read as minutes and seconds under an hour, for example Expires
        // in 59:58; the actual text serves as the failure message.
        assertTrue(text(row, R.id.expires_at), text(row, R.id.expires_at).matches("Expires in [0-5]\\d:\\d\\d"));
        // Picasso delivers its decoded images in batches after a delay: let the clock run.
        waitUntil("the icon", () -> later(300) && ((ImageView) row("AK-47 | Redline").findViewById(R.id.icon)).getDrawable() != null);
        View failed = row("AWP | Asiimov");
        assertEquals(str(R.string.user_declined), text(failed, R.id.status));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.wasted).getVisibility());
        // getCreatedFromResId tells which drawable resource the marker was built from.
        assertEquals(R.drawable.invalid_bold,
                shadowOf(((ImageView) failed.findViewById(R.id.wasted)).getDrawable()).getCreatedFromResId());
        // Unlike accepted rows, failed rows keep the expiry field visible.
        assertEquals(View.VISIBLE, failed.findViewById(R.id.expires_at).getVisibility());
        // An expired prize's status shows how long it lasted instead of a status string.
        assertEquals("Expired after 01 hour", text(row("P90 | Asiimov"), R.id.status));
        list().scrollToPosition(3);
        // idle lets the RecyclerView lay out the children for the new position before row()
        // searches them.
        idle();
        assertEquals(str(R.string.accepted), text(row("M4A1-S | Hot Rod"), R.id.status));
        // An accepted prize hides its expiry completely (GONE).
        assertEquals(View.GONE, row("M4A1-S | Hot Rod").findViewById(R.id.expires_at).getVisibility());
        // Scrolling to the last loaded row, 24, is expected to request the next page, which adds
        // the one remaining prize: 25 + 1 = 26.
        list().scrollToPosition(24);
        waitUntil("the second page", () -> list().getAdapter().getItemCount() == 26);
    }

    /**
     * A tap on a reserved prize offers Send; once the server marks it sended, the dialog shows the
     * post-send template and the row switches to waiting for processing.
     */
    @Test
    public void tapSendsReservedAndResendsFailed() {
        server.setTradeUrl("tap", url("101"));
        int a = server.addPrize("tap", "Glock-18 | Fade", 7f, "reserved");
        // countered is one of the failed statuses, which the dialog is expected to offer as
        // Resend.
        int b = server.addPrize("tap", "USP-S | Orion", 3f, "countered");
        openInventory("tap", 2);
        touch("Glock-18 | Fade", false);
        chooseAction("Send");
        waitUntil("the trade", () -> "sended".equals(server.prizeStatus(a)));
        waitUntil("the sent message", () -> message().equals(
                activity.getString(R.string.post_send_message_template, "01 hour 00 minutes")));
        assertEquals(str(R.string.waiting_processing), text(row("Glock-18 | Fade"), R.id.status));
        // Dismissed so the next check can tell a new dialog from this one, because getLatestDialog
        // keeps returning the last dialog shown.
        dialog().dismiss();
        touch("Glock-18 | Fade", false);
        // A prize that has already been sent opens no action dialog when tapped.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        touch("USP-S | Orion", false);
        chooseAction("Resend");
        waitUntil("the retry", () -> "sended".equals(server.prizeStatus(b)));
        waitUntil("the row", () -> text(row("USP-S | Orion"), R.id.status).equals(str(R.string.waiting_processing)));
    }

    /**
     * A long press starts selection mode; after that, plain taps add rows, and the action bar
     * title counts the selected rows.
     */
    @Test
    public void selectionSendsOnlySendableItems() {
        server.setTradeUrl("select", url("102"));
        int a = server.addPrize("select", "Nova | Predator", 0.3f, "reserved");
        int b = server.addPrize("select", "MP9 | Storm", 0.12f, "reserved");
        int c = server.addPrize("select", "P250 | Sand Dune", 0.05f, "invalid_items");
        openInventory("select", 3);
        touch("P250 | Sand Dune", true);
        assertEquals("1", actionBar().getTitle().toString());
        // With only the invalid_items prize selected there is nothing sendable, so Send is
        // disabled; adding a reserved prize enables it.
        assertFalse(actionMenu().findItem(R.id.menu_send).isEnabled());
        touch("MP9 | Storm", false);
        assertEquals("2", actionBar().getTitle().toString());
        assertTrue(actionMenu().findItem(R.id.menu_send).isEnabled());
        actionMenu().performIdentifierAction(R.id.menu_select_all, 0);
        assertEquals("3", actionBar().getTitle().toString());
        // Sending all three sends only the two reserved prizes: the invalid_items one keeps its
        // status, and the action mode closes.
        actionMenu().performIdentifierAction(R.id.menu_send, 0);
        idle();
        assertFalse(actionBar().isShown());
        waitUntil("both sent", () -> "sended".equals(server.prizeStatus(a)) && "sended".equals(server.prizeStatus(b)));
        assertEquals("invalid_items", server.prizeStatus(c));
    }

    /**
     * The URL is cleared after the list has loaded, so the app offers Send but the server refuses
     * it; the row stays reserved, and Retry in the same dialog resends once the URL is back.
     */
    @Test
    public void failedSendOffersRetry() {
        server.setTradeUrl("retry", url("103"));
        int a = server.addPrize("retry", "Desert Eagle | Conspiracy", 1.1f, "reserved");
        openInventory("retry", 1);
        server.setTradeUrl("retry", null);
        touch("Desert Eagle | Conspiracy", false);
        chooseAction("Send");
        waitUntil("the retry offer", () -> message().contains("Set your trade URL first"));
        assertEquals(str(R.string.reserved), text(row("Desert Eagle | Conspiracy"), R.id.status));
        // Restored before Retry is pressed, so the resend can succeed.
        server.setTradeUrl("retry", url("103"));
        assertEquals(str(R.string.retry), dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the resend", () -> "sended".equals(server.prizeStatus(a)));
    }

    /**
     * With no trade URL on the server, Send asks the user to set one; accepting starts
     * TradeurlActivity for a result carrying the prize ids, and a RESULT_OK reply resumes the
     * send.
     */
    @Test
    public void noTradeUrlGoesThroughTradeUrlScreenAndResumes() {
        int a = server.addPrize("nourl", "AWP | Hyper Beast", 9.8f, "reserved");
        openInventory("nourl", 1);
        touch("AWP | Hyper Beast", false);
        chooseAction("Send");
        assertEquals(str(R.string.you_want_to_set_trade_url), message());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TradeurlActivity.class.getName(), started.intent.getComponent().getClassName());
        // Support-library fragments put their own index into the upper bits of the request code,
        // so only the low 16 bits are compared.
        assertEquals(123, started.requestCode & 0xffff);
        assertEquals(Collections.singletonList(a), started.intent.getIntegerArrayListExtra("items_ids"));
        // Robolectric records the intent but does not start the screen, so the screen is built
        // here from that intent and set up by hand.
        TradeurlActivity screen = Robolectric.buildActivity(TradeurlActivity.class, started.intent).setup().get();
        EditText input = screen.findViewById(R.id.steam_trade_url_input);
        assertEquals("", input.getText().toString());
        input.setText(url("104"));
        screen.findViewById(R.id.trade_url_save_btn).performClick();
        waitUntil("the saved URL", screen::isFinishing);
        assertEquals(url("104"), server.tradeUrlOf("nourl"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The screen's result is handed back to the inventory activity by hand, and that triggers
        // the resumed send.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        waitUntil("the resumed send", () -> "sended".equals(server.prizeStatus(a)));
    }

    /**
     * The showPlayAgain argument adds the play-again button, which leads to the case selector.
     */
    @Test
    public void playAgainFromPrizeDialog() {
        server.addPrize("again", "Nova | Predator", 0.3f, "reserved");
        start();
        signInWithGoogle("again");
        Bundle args = new Bundle();
        args.putBoolean("showPlayAgain", true);
        activity.showFragment(InventoryFragment.newInstance(), args);
        waitUntil("the rows", () -> list().getAdapter().getItemCount() == 1);
        click(R.id.play_again_btn);
        assertTrue(current() instanceof CaseSelectorFragment);
    }

    /**
     * Covers the trade URL screen's input helpers and save checks: paste keeps only clipboard text
     * that is accepted as a trade URL, the tutorial and each rejected save answer with a panel,
     * and only a valid URL reaches the server.
     */
    @Test
    public void tradeUrlScreenSavesAndEdits() {
        server.setTradeUrl("turl", url("105"));
        open("turl", R.id.nav_manage);
        EditText input = (EditText) view(R.id.steam_trade_url_input);
        assertEquals(url("105"), input.getText().toString());
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setPrimaryClip(ClipData.newPlainText("url", url("106")));
        click(R.id.trade_url_paste_btn);
        assertEquals(url("106"), input.getText().toString());
        clip.setPrimaryClip(ClipData.newPlainText("url", "not a url"));
        click(R.id.trade_url_paste_btn);
        // Clipboard text that is not a trade URL empties the input instead of being pasted.
        assertEquals("", input.getText().toString());
        input.setText(url("106"));
        click(R.id.trade_url_clear_btn);
        assertEquals("", input.getText().toString());
        click(R.id.trade_url_tutorial_btn);
        assertEquals(str(R.string.trade_url_tutorial_text), panel());
        // Showing the tutorial hides its own button container.
        assertEquals(View.GONE, view(R.id.trade_url_tutorial_btn_container).getVisibility());
        click(R.id.trade_url_save_btn);
        assertEquals(str(R.string.trade_url_empty_text), panel());
        // A profile link is answered by the invalid panel, and the server keeps the URL it had.
        input.setText("https://steamcommunity.com/id/someone");
        click(R.id.trade_url_save_btn);
        assertEquals(str(R.string.trade_url_is_invalid_text), panel());
        assertEquals(url("105"), server.tradeUrlOf("turl"));
        input.setText(url("106"));
        click(R.id.trade_url_save_btn);
        waitUntil("the saved toast", () -> str(R.string.trade_url_saved).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(url("106"), server.tradeUrlOf("turl"));
    }

    /**
     * Partners 201 and 202 are set on the server as private and unavailable, 203 is saved while
     * Steam is reported unreachable, and 204 is already held by another subject; each save must
     * answer with its own panel, and none is stored.
     */
    @Test
    public void serverErrorCodesShowTheirPanels() {
        server.addPrivatePartner("201");
        server.addUnavailablePartner("202");
        server.setTradeUrl("someone-else", url("204"));
        open("codes", R.id.nav_manage);
        assertEquals(str(R.string.trade_url_private_inventory_text), save(url("201")));
        assertEquals(str(R.string.trade_url_not_available_to_trade_text), save(url("202")));
        server.setSteamUnreachable(true);
        assertEquals(str(R.string.trade_url_steam_unreachable_text), save(url("203")));
        server.setSteamUnreachable(false);
        assertTrue(save(url("204")).contains("This trade URL belongs to another user"));
        assertEquals(R.id.trade_url_already_used, panelView().getId());
        // None of the rejected saves stored a URL for this subject.
        assertNull(server.tradeUrlOf("codes"));
        // An answer that lands after the user has left the screen shows no panel.
        ((EditText) view(R.id.steam_trade_url_input)).setText(url("201"));
        // performClick is used instead of save(), which would wait for a panel that never appears.
        view(R.id.trade_url_save_btn).performClick();
        ((NavigationView) view(R.id.nav_view)).getMenu().performIdentifierAction(R.id.play, 0);
        // executePendingTransactions applies the screen change at once, before the answer is
        // processed.
        activity.getSupportFragmentManager().executePendingTransactions();
        // Waits until the latest dialog is no longer showing, taken here as the answer having been
        // handled.
        waitUntil("the answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        ((NavigationView) view(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_manage, 0);
        // Back on the trade URL screen, idle lets it settle so the next save starts from a
        // laid-out panel.
        idle();
        // No server answer at all: the generic error panel with the failure's message.
        server.stop();
        try {
            assertFalse(save(url("205")).isEmpty());
            assertEquals(R.id.trade_url_error, panelView().getId());
        } finally {
            // Restarts the server and writes its new host to imbacase.api.host inside finally, so
            // a failed assertion here still leaves a live server for whatever runs next.
            server = ApiServer.start();
            System.setProperty("imbacase.api.host", server.host());
        }
    }

    @Test
    public void statusParsingAndSendableRules() {
        // TradeStatus.parse ignores case, maps bot_canceled to BOT_CANCELLED, turns unknown
        // strings into UNKNOWN and returns null for null.
        assertEquals(TradeStatus.BOT_CANCELLED, TradeStatus.parse("bot_canceled"));
        assertEquals(TradeStatus.CANCELLED_BY_SECOND_FACTOR, TradeStatus.parse("Canceled_By_Second_Factor"));
        assertEquals(TradeStatus.SENDED, TradeStatus.parse("sended"));
        assertEquals(TradeStatus.UNKNOWN, TradeStatus.parse("lost"));
        assertNull(TradeStatus.parse(null));
        // Eleven statuses count as failed, and none of them counts as reserved.
        for (String s : ("invalid_items invalid user_declined canceled_by_second_factor countered invalid_trade_url"
                + " unknown_error private_inventory not_available_to_trade steam_unreachable bot_canceled").split(" ")) {
            assertTrue(s, item(s).isFailed() && !item(s).isReserved());
        }
        // Every other value, including an unknown string and a missing order_status, is never
        // failed, and only reserved itself is reserved.
        for (String s : new String[]{"reserved", "sended", "accepted", "expired", "processing", "lost", null}) {
            assertEquals(s, "reserved".equals(s), item(s).isReserved());
            assertFalse(s, item(s).isFailed());
        }
        TradeItem item = item("reserved");
        // isFailed follows the status set after parsing, not only the one read from JSON.
        item.setOrderStatus(TradeStatus.BOT_CANCELLED);
        assertTrue(item.isFailed());
    }

    // ---- helpers ----

    private static String url(String partner) {
        // Partner and token both come from the argument, so each partner number gives a distinct
        // trade URL; for 101 the token is Tk_101.
        return "https://steamcommunity.com/tradeoffer/new/?partner=" + partner + "&token=Tk_" + partner;
    }

    private static TradeItem item(String orderStatus) {
        // null gives an empty JSON object, so order_status is absent rather than the string null.
        return new Gson().fromJson(orderStatus == null ? "{}" : "{\"order_status\":\"" + orderStatus + "\"}", TradeItem.class);
    }

    private void openInventory(String subject, int rows) {
        open(subject, R.id.inventory);
        // Waits for both the row count and at least one attached child, because row() only looks
        // at attached children.
        waitUntil("the inventory rows", () -> list().getAdapter().getItemCount() == rows && list().getChildCount() > 0);
    }

    private void open(String subject, int entry) {
        start();
        signInWithGoogle(subject);
        ((NavigationView) view(R.id.nav_view)).getMenu().performIdentifierAction(entry, 0);
        idle();
    }

    /** Saves the URL and returns the text of the panel that answers it. */
    private String save(String url) {
        ((EditText) view(R.id.steam_trade_url_input)).setText(url);
        // The current panel is remembered so the wait below needs a different view object, not the
        // panel left by an earlier save.
        View before = panelView();
        click(R.id.trade_url_save_btn);
        waitUntil("a new panel", () -> panelView() != before && panelView() != null);
        return panel();
    }

    private View panelView() {
        // The panel is the first child of tutorial_container, or null when it holds none.
        return ((ViewGroup) view(R.id.tutorial_container)).getChildAt(0);
    }

    private String panel() {
        return ((TextView) panelView()).getText().toString();
    }

    private RecyclerView list() {
        return (RecyclerView) view(R.id.list_view);
    }

    private View row(String name) {
        for (int i = 0; i < list().getChildCount(); i++) {
            if (name.equals(text(list().getChildAt(i), R.id.title))) {
                return list().getChildAt(i);
            }
        }
        // Rows scrolled out of the list are not found, so callers scroll first.
        throw new AssertionError("no row " + name);
    }

    /** Touches a row as a finger would: a tap, or a press held past the long-press timeout. */
    private void touch(String name, boolean longPress) {
        View row = row(name);
        // getLeft and getTop are relative to the list, so the centre point is in the coordinates
        // the list's events use.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // Both events share this down time, which makes them one gesture.
        long down = SystemClock.uptimeMillis();
        list().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // 1000 ms holds the press well past the default long-press timeout, while 50 ms releases
        // it as a tap.
        later(longPress ? 1000 : 50);
        list().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private boolean later(long millis) {
        // idleFor moves the main looper's clock forward and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // Always returns true, so it can be chained with && inside a waitUntil condition.
        return true;
    }

    private void chooseAction(String action) {
        // The first list entry must be the expected action before it is clicked, so a dialog
        // offering a different action fails here.
        assertEquals(action, dialog().getListView().getAdapter().getItem(0).toString());
        dialog().getListView().performItemClick(null, 0, 0);
        idle();
    }

    private AlertDialog dialog() {
        // May return a dialog that is already dismissed; callers that care check isShowing.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private ActionBarContextView actionBar() {
        return activity.findViewById(R.id.action_context_bar);
    }

    private Menu actionMenu() {
        int i = 0;
        // The menu view's place among the context bar's children is searched for rather than
        // assumed.
        while (!(actionBar().getChildAt(i) instanceof ActionMenuView)) {
            i++;
        }
        return ((ActionMenuView) actionBar().getChildAt(i)).getMenu();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String str(int id) {
        return activity.getString(id);
    }
}
