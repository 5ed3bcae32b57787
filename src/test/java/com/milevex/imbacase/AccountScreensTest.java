/*
 * Drives the transactions, referral and puzzles screens through MainActivity after a Google
 * sign-in, while each user's history is built directly on the API server with authenticated form
 * POSTs. Each test first shapes server state (balance, forced case drops, referral activations)
 * through openCase and post, then opens a screen from the navigation drawer and polls the UI with
 * waitUntil, since answers arrive on the main looper. Views are looked up by id in the activity,
 * so drawer must run before any view of that screen is read.
 */
package com.milevex.imbacase;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.milevex.imbacase.core.data.model.UserTransaction;
import com.milevex.imbacase.ui.fragments.puzzles.PuzzlesFragment;
import com.milevex.imbacase.ui.fragments.referral.ReferralFragment;
import com.milevex.imbacase.ui.fragments.transactions.TransactionsFragment;
import com.milevex.imbacase.ui.paginatelist.PaginateAdapter;
import com.sunwell.csthimble.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Transactions, referral and puzzles, each from the app's start. */
public class AccountScreensTest extends AppTestCase {

    @Test
    public void transactionsArePagedAndColouredBySign() throws Exception {
        start();
        signInWithGoogle("tx-paged");
        // A large balance lets the 29 case openings below go through without running out of coins.
        server.setBalance("tx-paged", 100000);
        for (int i = 0; i < 28; i++) {
            openCase("tx-paged", "classic", 1);
        }
        openCase("tx-paged", "classic", 5); // -1.00 to open, +2.00 won: 30 transactions in all
        drawer(R.id.transactions);
        RecyclerView list = (RecyclerView) view(R.id.list_view);
        PaginateAdapter<?, ?> adapter = (PaginateAdapter<?, ?>) list.getAdapter();
        // The first page holds 25 rows, so the remaining five transactions are left for the next
        // request.
        waitUntil("the first page", () -> adapter.getItemCount() == 25);
        // Both rows must be among the views on screen, since assertRow only searches attached
        // children; a positive amount must use positive_trans and a negative one negative_trans.
        assertRow(list, "Won 2 coins in Classic Case", "2", R.color.positive_trans);
        assertRow(list, "Opened Classic Case", "-1", R.color.negative_trans);

        // For a PaginateList, last visible position 24 with 25 items leaves 25 - 1 - 24 = 0 rows
        // below it, under the default threshold of 5, so the next page is requested.
        list.scrollToPosition(24);
        waitUntil("the second page", () -> adapter.getItemCount() == 30);
        // A set of ids catches a page that repeats rows: 30 distinct ids mean the second page
        // added the five missing transactions and no duplicates.
        Set<Object> ids = new HashSet<Object>();
        for (int i = 0; i < 30; i++) {
            ids.add(((UserTransaction) adapter.getItem(i)).getId());
        }
        assertEquals(30, ids.size());
    }

    @Test
    public void newUserSeesEmptyTransactionsAndPuzzles() {
        start();
        signInWithGoogle("empty");
        drawer(R.id.transactions);
        assertTrue(current() instanceof TransactionsFragment);
        // The empty history depends on the server's answer, so the test waits for the empty text
        // instead of checking it at once.
        waitUntil("the empty history", () -> view(R.id.empty_text).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.empty_transactions_message), text(activity, R.id.empty_text));
        assertEquals(View.GONE, view(R.id.list_view).getVisibility());

        drawer(R.id.puzzles);
        assertTrue(current() instanceof PuzzlesFragment);
        waitUntil("no puzzles", () -> view(R.id.empty_text).getVisibility() == View.VISIBLE);
        // puzzles_list is read as a plain ViewGroup, so zero children means no puzzle rows were
        // added.
        assertEquals(0, ((ViewGroup) view(R.id.puzzles_list)).getChildCount());
    }

    @Test
    public void referralShowsInfoAndActivatingAFriendsCodeRaisesTheBalance() throws Exception {
        String myCode = server.referralCodeOf("ref-me");
        // Before the app starts, ref-invited activates ref-me's code, so ref-me reaches the
        // referral screen with one referred user and 0.50 of income already credited and counted
        // in before.
        post(server.signIn("ref-invited"), "activate_referral_code", "code=" + myCode);
        start();
        signInWithGoogle("ref-me");
        float before = App.getComponent().getProfileManager().getUser().getBalance();
        drawer(R.id.referral);
        assertTrue(current() instanceof ReferralFragment);
        waitUntil("the referral info", () -> myCode.equals(text(activity, R.id.referral_code)));
        assertTrue(text(activity, R.id.referrals_text).startsWith("You get 0.50 coins"));
        assertEquals("Income from referrals: 0.50", text(activity, R.id.referral_income));
        ViewGroup users = (ViewGroup) view(R.id.referral_users);
        assertEquals(1, users.getChildCount());
        assertTrue(((TextView) users.getChildAt(0)).getText().toString().matches("google_\\d+: 0\\.50"));
        click(R.id.share_btn);
        // The share goes through a chooser whose wrapped intent travels in EXTRA_INTENT; its text
        // must contain the user's own code.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(myCode));

        ((EditText) view(R.id.referral_code_input)).setText(server.referralCodeOf("ref-friend"));
        click(R.id.activate_btn);
        waitUntil("the code accepted", () -> view(R.id.activate_block).getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.referral_code_activated), ShadowToast.getTextOfLatestToast());
        // The server keeps balances in hundredths: 1000 for a fresh user, 50 for the 0.50 referral
        // income and 100 for activating ref-friend's code; the 50 is already in before, which is
        // why the app's balance rises by only 1.
        assertEquals(1000 + 50 + 100, server.balanceOf("ref-me"));
        // The profile refreshes asynchronously, so the new balance is polled rather than read
        // once.
        waitUntil("the app's balance", () -> App.getComponent().getProfileManager().getUser().getBalance() == before + 1f);
    }

    /** identifier_has_user is a 403 the app must show without signing the user out. */
    @Test
    public void referralRefusesAnEmptyCodeAndShowsTheServersError() throws Exception {
        start();
        signInWithGoogle("ref-refused");
        drawer(R.id.referral);
        // The referral code being filled in shows the screen's data has loaded before any tap.
        waitUntil("the referral info", () -> !text(activity, R.id.referral_code).isEmpty());

        // With the input left empty the app refuses with a toast before any request.
        click(R.id.activate_btn);
        assertEquals(activity.getString(R.string.referral_code_empty), ShadowToast.getTextOfLatestToast());

        // Another user who entered a code signs in on this device.
        String friendCode = server.referralCodeOf("ref-friend");
        // ref-device enters ref-friend's code, then signs in with this device's serialized
        // fingerprint, so the server ties that entry to the device the app runs on.
        post(server.signIn("ref-device"), "activate_referral_code", "code=" + friendCode);
        post("", "users/google_login", "id_token=ref-device&device_fingerprint="
                + URLEncoder.encode(App.getComponent().getSerializer().serialize(), "UTF-8"));
        ((EditText) view(R.id.referral_code_input)).setText(friendCode);
        // ref-refused now tries the same code from the same device, which the server refuses.
        click(R.id.activate_btn);
        waitUntil("the error alert", () -> ShadowDialog.getLatestDialog().isShowing()
                && text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message)
                .contains("A code was already entered on this device"));
        // The user stays on the referral screen and signed in, and the server balance is still the
        // 1000 a fresh user starts with.
        assertTrue(current() instanceof ReferralFragment);
        assertNotNull(App.getComponent().getProfileManager().getUser());
        assertEquals(1000, server.balanceOf("ref-refused"));
        // That user moves to another device, so other tests' users may still enter codes here.
        post("", "users/google_login", "id_token=ref-device&device_fingerprint=elsewhere");
    }

    @Test
    public void puzzlesShowTheCollectedPiecesOfEachSkin() throws Exception {
        start();
        signInWithGoogle("pz");
        // Each opening returns the dropped puzzle piece, whose piece field names the side that
        // must be the only one shown for that skin.
        String lore = openCase("pz", "classic", 6).getAsJsonObject("puzzle_item_piece").get("piece").getAsString();
        String howl = openCase("pz", "milspec", 11).getAsJsonObject("puzzle_item_piece").get("piece").getAsString();
        drawer(R.id.puzzles);
        ViewGroup list = (ViewGroup) view(R.id.puzzles_list);
        // One row per skin is added as a plain child of puzzles_list, in the order the assertions
        // below expect.
        waitUntil("the puzzles", () -> list.getChildCount() == 2);
        assertEquals(View.GONE, view(R.id.empty_text).getVisibility());
        assertPuzzle(list.getChildAt(0), "AWP | Dragon Lore: 1 of 4", lore);
        assertPuzzle(list.getChildAt(1), "M4A4 | Howl: 1 of 4", howl);
    }

    // ---- helpers ----

    /** Taps a drawer entry as the user would. */
    private void drawer(int id) {
        // Idling first lets pending work settle; performIdentifierAction returns true only when a
        // handler takes the item, and the second idle runs the resulting fragment change.
        idle();
        assertTrue(((NavigationView) view(R.id.nav_view)).getMenu().performIdentifierAction(id, 0));
        idle();
    }

    /** Opens a case for the user through the API, dropping the given catalogue item. */
    private static JsonObject openCase(String subject, String caseType, int itemId) throws Exception {
        // The forced item applies to the next opening, so it must be set before the cases/open
        // request.
        server.forceNextItem(itemId);
        return post(server.signIn(subject), "cases/open", "case_type=" + caseType);
    }

    /** A form POST to the stand-in with this Auth-Token; returns the JSON of a 2xx answer. */
    private static JsonObject post(String token, String path, String form) throws Exception {
        // An empty token, as used for users/google_login, still sends the Auth-Token header, just
        // with no value.
        Request request = new Request.Builder().url("https://" + server.host() + "/api/v1/" + path)
                .header("Auth-Token", token)
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), form)).build();
        // try-with-resources closes the response once its body has been read.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            String body = response.body().string();
            // The body is the failure message, so a refused request shows the server's error text;
            // a body that is not a JSON object makes getAsJsonObject throw.
            assertTrue(body, response.isSuccessful());
            return new JsonParser().parse(body).getAsJsonObject();
        }
    }

    /** Some shown row has this comment, a time, and this amount in this colour. */
    private void assertRow(RecyclerView list, String comment, String amount, int colour) {
        // Only rows attached as children are searched, so the row must be on screen; the first
        // match is checked and the method returns.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (comment.equals(text(row, R.id.comment))) {
                assertEquals(amount, text(row, R.id.amount));
                assertEquals(activity.getResources().getColor(colour),
                        ((TextView) row.findViewById(R.id.amount)).getCurrentTextColor());
                assertTrue(!text(row, R.id.time).isEmpty());
                return;
            }
        }
        throw new AssertionError("no row " + comment);
    }

    /** A puzzle row: the skin's name and count, and only the collected side shown. */
    private static void assertPuzzle(View row, String name, String side) {
        assertEquals(name, text(row, R.id.name));
        // ids and sides are parallel arrays: index i pairs a view with its side name.
        int[] ids = {R.id.top, R.id.left, R.id.right, R.id.bottom};
        String[] sides = {"top", "left", "right", "bottom"};
        for (int i = 0; i < ids.length; i++) {
            // The side name is the failure message; missing pieces are expected INVISIBLE rather
            // than GONE.
            assertEquals(sides[i], sides[i].equals(side) ? View.VISIBLE : View.INVISIBLE,
                    row.findViewById(ids[i]).getVisibility());
        }
    }

    /**
     * A missing id makes the cast or call throw a RuntimeException, which waitUntil treats as not
     * there yet; the View overload below reads text the same way inside a row or dialog.
     */
    private static String text(android.app.Activity root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
