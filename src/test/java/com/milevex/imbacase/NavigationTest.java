/*
 * Checks the drawer and the feeds screen of the signed-in app under Robolectric. Each drawer entry
 * opens its fragment, sets the title and checks its entry. Feedback, Facebook and video taps start
 * the expected intents, and back returns to the play screen before closing. The feeds list pages,
 * likes and loads its images. Tests start the app and sign in first, then act on the
 * NavigationView menu or show a fragment directly and wait on the current fragment or the adapter
 * count. serverLikes reads a post back from the server with the signed-in user's token, so a like
 * is checked after its round trip.
 */
package com.milevex.imbacase;

import android.content.ComponentName;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.milevex.imbacase.ui.fragments.BaseFragment;
import com.milevex.imbacase.ui.fragments.caseselector.CaseSelectorFragment;
import com.milevex.imbacase.ui.fragments.feeds.FeedsFragment;
import com.milevex.imbacase.ui.fragments.inventory.InventoryFragment;
import com.milevex.imbacase.ui.fragments.login.LoginFragment;
import com.milevex.imbacase.ui.fragments.play.PlayFragment;
import com.milevex.imbacase.ui.fragments.puzzles.PuzzlesFragment;
import com.milevex.imbacase.ui.fragments.referral.ReferralFragment;
import com.milevex.imbacase.ui.fragments.store.StoreFragment;
import com.milevex.imbacase.ui.fragments.tradeurl.TradeurlFragment;
import com.milevex.imbacase.ui.fragments.transactions.TransactionsFragment;
import com.squareup.picasso.Picasso;
import com.sunwell.csthimble.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavigationTest extends AppTestCase {

    /** The app's feeds screen with pages of two, so a second page (offset 2) is needed. */
    public static class TwoPerPageFeeds extends FeedsFragment {
        /**
         * With the three posts the list expects, a page size of two needs a first page of two and
         * a second page of one.
         */
        @Override
        protected int getPageSize() {
            return 2;
        }
    }

    /**
     * Before sign-in the inventory entry is refused and the login screen stays; after sign-in, the
     * four main entries become checked when opened, while the trade URL, referral and transactions
     * screens leave none of them checked.
     */
    @Test
    public void drawerEntriesOpenTheirScreensAndCheckTheirEntry() {
        start();
        assertFalse(menu().performIdentifierAction(R.id.inventory, 0));
        idle();
        assertTrue(current() instanceof LoginFragment);
        bindBilling();
        signInWithGoogle("nav-drawer");
        assertChecked(R.id.play);
        assertFalse(menu().findItem(R.id.feeds).isVisible());
        open(R.id.inventory, InventoryFragment.class);
        assertChecked(R.id.inventory);
        open(R.id.puzzles, PuzzlesFragment.class);
        assertChecked(R.id.puzzles);
        open(R.id.nav_ow, StoreFragment.class);
        assertChecked(R.id.nav_ow);
        open(R.id.nav_manage, TradeurlFragment.class);
        // 0 matches none of the four resource ids, so this asserts that all of them are unchecked.
        assertChecked(0);
        open(R.id.referral, ReferralFragment.class);
        assertChecked(0);
        open(R.id.transactions, TransactionsFragment.class);
        assertChecked(0);
        open(R.id.play, CaseSelectorFragment.class);
        assertChecked(R.id.play);
    }

    @Test
    public void feedbackStartsAMailAndFacebookEntryStartsFacebookSignIn() {
        start();
        signInWithGoogle("nav-actions");
        assertTrue(menu().performIdentifierAction(R.id.send_feedback, 0));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        // The Google user's id is kept so the wait below can see it replaced by the Facebook
        // session.
        String googleId = App.getComponent().getProfileManager().getUser().getId();
        assertTrue(menu().performIdentifierAction(R.id.fb_login, 0));
        Intent facebook = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.LOGIN", facebook.getAction());
        // Robolectric does not run the Facebook activity, so its result is delivered here with a
        // token and a user id.
        shadowOf(activity).receiveResult(facebook, android.app.Activity.RESULT_OK,
                new Intent().putExtra("token", "fb-token").putExtra("user_id", "nav-fb"));
        waitUntil("the Facebook session", () ->
                !googleId.equals(App.getComponent().getProfileManager().getUser().getId()));
        assertTrue(current() instanceof PlayFragment);
    }

    @Test
    public void backGoesToThePlayScreenFirstThenTheActivity() {
        // A large balance lets the play button become enabled once the case items load.
        server.setBalance("nav-back", 1_000_000);
        start();
        signInWithGoogle("nav-back");
        waitUntil("the case items", () -> view(R.id.play_btn).isEnabled());
        view(R.id.play_btn).performClick();
        // The first back, after play was pressed, lands on PlayFragment and leaves the activity
        // running; idle lets that change settle before the second back finishes the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(current() instanceof PlayFragment);
        idle();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * newInstance throws IllegalAccessError, so the tests build FeedsFragment with its
     * constructor.
     */
    @Test(expected = IllegalAccessError.class)
    public void feedsFactoryStaysDisabled() {
        FeedsFragment.newInstance();
    }

    @Test
    public void feedsListPostsPageByPage() {
        start();
        signInWithGoogle("feeds-list");
        // Picasso logging is turned on so each image request shows up in ShadowLog under the
        // Picasso tag; it is turned off again at the end.
        Picasso.with(activity).setLoggingEnabled(true);
        activity.showFragment(new TwoPerPageFeeds());
        waitUntil("three posts", () -> list().getAdapter().getItemCount() == 3);
        assertEquals(activity.getString(R.string.feeds_title), activity.getTitle().toString());
        // Rows are read by adapter position: row 0 is a text post without video, and row 1 is a
        // video post with 31 likes.
        View covert = row(0);
        assertTrue(text(covert, R.id.text).startsWith("The Covert Case is here"));
        assertEquals("Case Team", text(covert, R.id.author_name));
        assertFalse(text(covert, R.id.post_time).isEmpty());
        assertEquals(View.GONE, covert.findViewById(R.id.video_play).getVisibility());
        View video = row(1);
        assertEquals("31", text(video, R.id.like_btn));
        assertEquals(View.VISIBLE, video.findViewById(R.id.video_play).getVisibility());
        assertTrue(text(row(2), R.id.text).startsWith("Welcome!"));
        String images = ShadowLog.getLogsForTag("Picasso").toString();
        assertTrue(images.contains("/icons/post_covert.png"));
        assertTrue(images.contains("/icons/post_video.png"));
        assertTrue(images.contains("/icons/post_welcome.png"));
        Picasso.with(activity).setLoggingEnabled(false);
    }

    @Test
    public void likeTogglesAtOnceAndRoundTrips() throws Exception {
        start();
        signInWithGoogle("feeds-like");
        activity.showFragment(new FeedsFragment());
        waitUntil("the posts", () -> list().getAdapter().getItemCount() == 3);
        TextView like = row(0).findViewById(R.id.like_btn);
        String before = like.getText().toString();
        // The expected counts are derived from what the row shows, for example 12 becomes 13, so
        // the test does not depend on the starting count.
        String after = String.valueOf(Integer.parseInt(before) + 1);
        like.performClick();
        assertEquals(after, like.getText().toString());
        // The button text changes at once, while the server, read as post 3 for row 0, catches up
        // later.
        waitUntil("the like on the server", () -> serverLikes(3).equals(after + " true"));
        // idle lets the first round trip finish before the second click toggles the like back off.
        idle();
        like.performClick();
        assertEquals(before, like.getText().toString());
        waitUntil("the dislike on the server", () -> serverLikes(3).equals(before + " false"));
    }

    @Test
    public void videoPostOpensYoutube() {
        start();
        signInWithGoogle("feeds-video");
        activity.showFragment(new FeedsFragment());
        waitUntil("the posts", () -> list().getAdapter().getItemCount() == 3);
        // Earlier intents are cleared so the null check refers only to the next click.
        shadowOf(activity).clearNextStartedActivities();
        row(0).findViewById(R.id.top_container).performClick();
        // Tapping the text post's top area starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        idle();
        row(1).findViewById(R.id.top_container).performClick();
        Intent youtube = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, youtube.getAction());
        // The video post opens a vnd.youtube URI with ACTION_VIEW.
        assertEquals("vnd.youtube://tradeUrlHowTo", youtube.getDataString());
    }

    private Menu menu() {
        return ((NavigationView) view(R.id.nav_view)).getMenu();
    }

    /**
     * Performs the drawer entry, waits until that fragment class is current, and checks that the
     * activity title is the fragment's title resource.
     */
    private void open(int id, Class<?> screen) {
        assertTrue(menu().performIdentifierAction(id, 0));
        waitUntil(screen.getSimpleName(), () -> screen.isInstance(current()));
        assertEquals(activity.getString(((BaseFragment) current()).getTitle()), activity.getTitle().toString());
    }

    private void assertChecked(int id) {
        // Only these four entries are checked here.
        for (int item : new int[]{R.id.play, R.id.inventory, R.id.puzzles, R.id.nav_ow}) {
            assertEquals(item == id, menu().findItem(item).isChecked());
        }
    }

    /** Hands the billing stand-in to the app for the Play billing bind intent, as the device would. */
    private void bindBilling() {
        // The intent matches the Play billing bind action and package, so the app's bindService
        // reaches this InAppBillingService instance.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), new InAppBillingService());
    }

    private RecyclerView list() {
        // Searched from the current fragment's view, so it follows whichever screen is showing.
        return current().getView().findViewById(R.id.list_view);
    }

    private View row(int position) {
        // Scrolling and idling first make sure a holder exists for the position, since
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        list().scrollToPosition(position);
        idle();
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** "likes liked" of a post as the server holds it for the signed-in user. */
    private String serverLikes(int postId) {
        try {
            // Reads the posts straight from the server with the signed-in user's Auth-Token
            // header.
            HttpsURLConnection c = (HttpsURLConnection) new URL("https://" + server.host() + "/api/v1/blog_posts")
                    .openConnection();
            c.setRequestProperty("Auth-Token", App.getComponent().getProfileManager().getUser().getToken());
            try (InputStream in = c.getInputStream()) {
                // The \A delimiter makes Scanner return the whole body as one token.
                JSONArray posts = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                for (int i = 0; i < posts.length(); i++) {
                    JSONObject post = posts.getJSONObject(i);
                    if (post.getInt("id") == postId) {
                        // Returns the count and the flag joined by a space, for example 13 true.
                        return post.getInt("liked_count") + " " + post.getBoolean("user_post_like");
                    }
                }
            }
            // Returns an empty string when the post is missing, which never equals an expected
            // value, so the wait keeps polling.
            return "";
        } catch (Exception e) {
            // Checked exceptions are wrapped because this runs inside waitUntil lambdas.
            throw new IllegalStateException(e);
        }
    }
}
