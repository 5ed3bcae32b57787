/*
 * Exercises the offerwall and rewarded-video flows after sign-in: the missed-coins dialog,
 * impression counts on the API server, the ads list, retry and limit timing, and
 * CompositeInitiator. Ad outcomes are forced through static switches on the Tapjoy classes
 * (requestError, noContent, userIdError) and by calling the video adapter's callbacks directly,
 * and the @After method clears the switches so no test inherits another's failures. Delayed
 * retries run by advancing the paused main looper's clock with advanceMillis, so timing checks are
 * exact to the millisecond instead of depending on real time. impressions(false) counts offerwall
 * showings and impressions(true) video showings.
 */
package com.milevex.imbacase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.milevex.ad.adapter.AdListener;
import com.milevex.appodeal.RewardedVideoAdapter;
import com.milevex.b.error.SdkException;
import com.milevex.b.initiator.CompositeInitiator;
import com.milevex.b.initiator.Initiator;
import com.milevex.imbacase.api.AppAdFactory;
import com.milevex.imbacase.ui.fragments.ads.AdsFragment;
import com.sunwell.csthimble.R;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.Tapjoy;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Earn coins (offerwall, rewarded video) and the ads list, from the app's start. */
public class EarnCoinsTest extends AppTestCase {

    @Test
    public void earnButtonShowsDialogThenOfferwallAndReportsImpression() {
        signInAndWaitForAds("earn-ow");
        // The ads are initialised exactly once per start; a second "ads initiated" line under the
        // App tag would fail this.
        assertEquals(1, ShadowLog.getLogsForTag("App").stream().filter(l -> l.msg.equals("ads initiated")).count());
        int before = server.impressions(false);
        click(R.id.earn_coins_btn);
        AlertDialog dialog = missedCoinsDialog();
        // The tap only opens the dialog; no impression is recorded until one of its buttons is
        // pressed.
        assertEquals(before, server.impressions(false));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("offerwall impression", () -> server.impressions(false) == before + 1);
        // Closing the offerwall starts a reload that keeps the button disabled, so the test ends
        // only once it is enabled again.
        waitUntil("offerwall ready again", () -> view(R.id.earn_coins_btn).isEnabled());
    }

    @Test
    public void videoButtonShowsDialogUntilDontShow() {
        signInAndWaitForAds("earn-video");
        int before = server.impressions(true);
        click(R.id.earn_coins_video_btn);
        AlertDialog dialog = missedCoinsDialog();
        // After the neutral button the dialog is not shown again: the second tap goes straight to
        // the video, and assertSame proves no newer dialog appeared.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitUntil("video impression", () -> server.impressions(true) == before + 1);
        waitUntil("video ready again", () -> view(R.id.earn_coins_video_btn).isEnabled());
        click(R.id.earn_coins_video_btn);
        waitUntil("second video impression", () -> server.impressions(true) == before + 2);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void offerwallDisabledUserSeesMessage() {
        server.setOfferwallDisabled("earn-disabled", "Offers are off for you");
        signInAndWaitForAds("earn-disabled");
        int before = server.impressions(false);
        click(R.id.earn_coins_btn);
        // For a disabled user the tap shows an alert carrying the server's message, and even after
        // idling no offerwall impression follows.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("Offers are off for you",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        idle();
        assertEquals(before, server.impressions(false));
    }

    @Test
    public void adsListShowsBothUnitsAndShowsTappedOne() {
        signInAndWaitForAds("earn-list");
        List<String> shown = new ArrayList<>();
        AdListener offerwall = recorder(shown, "offerwall");
        // The recorders join the ads' listener lists before the list screen adds its own, so the
        // test hears every showing.
        factory().getOfferwall().addListener(offerwall);
        factory().getRewardedVideo().addListener(recorder(shown, "video"));
        activity.showFragment(new AdsFragment());
        idle();
        RecyclerView list = (RecyclerView) view(R.id.list_view);
        // A row turns enabled once its ad is ready; both must be ready before one is tapped.
        waitUntil("two ready rows", () -> list.getChildCount() == 2
                && list.getChildAt(0).isEnabled() && list.getChildAt(1).isEnabled());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            names.add(((TextView) row.findViewById(R.id.desc)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
            assertEquals(View.GONE, row.findViewById(R.id.loading).getVisibility());
        }
        assertTrue(names.contains(activity.getString(R.string.earn_coins)));
        assertTrue(names.contains(activity.getString(R.string.watch_video)));
        // Row order is not fixed, so the video row is found by its description.
        int row = names.indexOf(activity.getString(R.string.watch_video));
        list.getChildAt(row).performClick();
        waitUntil("the video shown", () -> shown.contains("video"));
        assertFalse(shown.contains("offerwall"));
        // After a load failure the tapped row shows the generic unknown_error text in its status
        // view.
        videoAdapter().onRewardedVideoFailedToLoad();
        TextView status = list.getChildAt(row).findViewById(R.id.status);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(activity.getString(R.string.unknown_error), status.getText().toString());
        // Leaving the list lets go of its rows' ad listeners.
        ((NavigationView) view(R.id.nav_view)).getMenu().performIdentifierAction(R.id.play, 0);
        idle();
        // Only the recorder added above is left in the offerwall's listeners field, so every row
        // listener was removed on leaving.
        assertEquals(Collections.singletonList(offerwall),
                ReflectionHelpers.getField(factory().getOfferwall(), "listeners"));
    }

    @Test
    public void videoFailureWaitsForTheRetryAndFiveReachTheLimit() {
        signInAndWaitForAds("earn-video-limit");
        // After one failure the video waits for a retry: the progress bar shows and the button is
        // disabled.
        videoAdapter().onRewardedVideoFailedToLoad();
        idle();
        assertEquals(View.VISIBLE, view(R.id.video_progress_bar).getVisibility());
        assertFalse(view(R.id.earn_coins_video_btn).isEnabled());
        // The retry is due 1000 ms after the failure: at 900 ms the button is still disabled, and
        // 100 ms more reach 1000 and enable it.
        advanceMillis(900);
        assertFalse(view(R.id.earn_coins_video_btn).isEnabled());
        advanceMillis(100);
        assertTrue(view(R.id.earn_coins_video_btn).isEnabled());
        // Five failures with no time passing reach the limit, so no retry is pending: the progress
        // bar goes and the button is enabled.
        for (int i = 0; i < 5; i++) {
            videoAdapter().onRewardedVideoFailedToLoad();
        }
        idle();
        assertEquals(View.GONE, view(R.id.video_progress_bar).getVisibility());
        Dialog before = ShadowDialog.getLatestDialog();
        // At the limit a tap toasts the last error and opens no dialog, so the latest dialog is
        // still the earlier one.
        click(R.id.earn_coins_video_btn);
        assertEquals(activity.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void offerwallPausesAMinuteAfterFiveFailuresAndTenMinutesWithoutContent() {
        signInAndWaitForAds("earn-ow-limit");
        int shown = server.impressions(false);
        // Every offerwall content request now fails with this error until it is cleared.
        TJPlacement.requestError = new TJError(500, "network down");
        click(R.id.earn_coins_btn);
        missedCoinsDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitUntil("offerwall impression", () -> server.impressions(false) == shown + 1);
        // The reload after closing fails, then the retries after 1, 2, 3 and 4 s.
        advanceMillis(9900);
        assertFalse(view(R.id.earn_coins_btn).isEnabled());
        advanceMillis(100);
        assertTapShowsError("network down");
        TJPlacement.requestError = null;
        // The limit lasts a minute: 59000 ms later a tap still shows the old error although
        // requests would now succeed, and 1000 ms more bring a reload that enables the button.
        advanceMillis(59000);
        assertTapShowsError("network down");
        advanceMillis(1000);
        assertTrue(view(R.id.earn_coins_btn).isEnabled());

        // Without content the request brings nothing, which after 10 s leaves the button at the
        // limit with the generic error.
        TJPlacement.noContent = true;
        click(R.id.earn_coins_btn);
        waitUntil("offerwall impression", () -> server.impressions(false) == shown + 2);
        advanceMillis(10000);
        assertTapShowsError(activity.getString(R.string.unknown_error));
        TJPlacement.noContent = false;
        // The no-content pause is ten minutes: 60000 ms later a tap still shows the error, and
        // after another 540000 ms, 600000 in all, the offerwall shows again with no toast.
        advanceMillis(60000);
        assertTapShowsError(activity.getString(R.string.unknown_error));
        advanceMillis(540000);
        ShadowToast.reset();
        click(R.id.earn_coins_btn);
        waitUntil("offerwall impression", () -> server.impressions(false) == shown + 3);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userIdFailureOnTheFirstLoadIsRetriedAndShown() {
        // The switch is set before start so the very first offerwall load fails before any content
        // request.
        Tapjoy.userIdError = "no user id";
        start();
        signInWithGoogle("earn-user-id");
        // The failure before any content request, then the retries after 1, 2, 3 and 4 s.
        advanceMillis(10000);
        assertTapShowsError("no user id");
    }

    @Test
    public void compositeInitiatorReportsOnceAndFailsIfAnyChildFails() {
        start();
        int[] counts = new int[2];
        Initiator.InitiatorListener listener = counter(counts);
        // ok answers during initiate, while later answers only when the main looper runs the
        // posted task, so the composite must hold its report until idle.
        Initiator ok = (context, l) -> l.onInitiated(null);
        Initiator later = (context, l) -> activity.getWindow().getDecorView().post(() -> l.onInitiated(null));
        new CompositeInitiator(ok, later).initiate(activity, listener);
        assertEquals(0, counts[0]);
        idle();
        assertEquals(1, counts[0]);
        Initiator failing = (context, l) -> l.onInitiationFailed(null, new SdkException("no"));
        // A failing child makes the run report one failure and no success, even though ok
        // succeeds.
        new CompositeInitiator(failing, ok).initiate(activity, listener);
        assertEquals(1, counts[0]);
        assertEquals(1, counts[1]);
        // Two runs at once: each caller hears its own run, once.
        List<Initiator.InitiatorListener> pending = new ArrayList<>();
        // The second child parks each run's listener in pending, so pending.get(0) belongs to the
        // first initiate and pending.get(1) to the second.
        CompositeInitiator twice = new CompositeInitiator(ok, (context, l) -> pending.add(l));
        int[] first = new int[2];
        int[] second = new int[2];
        twice.initiate(activity, counter(first));
        twice.initiate(activity, counter(second));
        // Completing the first run reports only to first; the second run is still waiting.
        pending.get(0).onInitiated(null);
        assertArrayEquals(new int[]{1, 0}, first);
        assertArrayEquals(new int[]{0, 0}, second);
        // Failing the second run reports only to second and leaves first unchanged.
        pending.get(1).onInitiationFailed(null, new SdkException("no"));
        assertArrayEquals(new int[]{1, 0}, first);
        assertArrayEquals(new int[]{0, 1}, second);
    }

    /**
     * counts[0] counts successes and counts[1] failures.
     */
    private static Initiator.InitiatorListener counter(int[] counts) {
        return new Initiator.InitiatorListener() {
            @Override
            public void onInitiated(Initiator initiator) {
                counts[0]++;
            }

            @Override
            public void onInitiationFailed(Initiator initiator, SdkException exception) {
                counts[1]++;
            }
        };
    }

    /**
     * The switches are static and outlive a test, so they are reset after each one.
     */
    @After
    public void answerWithContent() {
        TJPlacement.requestError = null;
        TJPlacement.noContent = false;
        Tapjoy.userIdError = null;
    }

    private void signInAndWaitForAds(String subject) {
        start();
        signInWithGoogle(subject);
        // Both buttons enabled is the ready state every ad test starts from.
        waitUntil("both ad buttons enabled", () -> view(R.id.earn_coins_btn).isEnabled()
                && view(R.id.earn_coins_video_btn).isEnabled());
    }

    private AlertDialog missedCoinsDialog() {
        idle();
        // The missed-coins dialog is recognised by its subtitle view; idling first lets the tap's
        // dialog appear.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.subtitle));
        return (AlertDialog) dialog;
    }

    /** At the limit the button is enabled and a tap shows the last error instead of the ad. */
    private void assertTapShowsError(String message) {
        // Clearing toasts first keeps an earlier toast from satisfying the check.
        ShadowToast.reset();
        assertTrue(view(R.id.earn_coins_btn).isEnabled());
        click(R.id.earn_coins_btn);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    private void advanceMillis(long millis) {
        // idleFor moves the looper's clock forward and runs each task that falls due, in order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private AppAdFactory factory() {
        return App.getInstance().getAdFactory();
    }

    private RewardedVideoAdapter videoAdapter() {
        // The cast lets tests fire the adapter's rewarded-video callbacks directly.
        return (RewardedVideoAdapter) factory().getRewardedVideo();
    }

    /**
     * Only onShown is recorded, by adding the given name; the other callbacks are ignored.
     */
    private AdListener recorder(List<String> shown, String name) {
        return new AdListener() {
            @Override
            public void onLoaded() {
            }

            @Override
            public void onFailedToLoad(SdkException exception) {
            }

            @Override
            public void onShown() {
                shown.add(name);
            }

            @Override
            public void onShowFailed(SdkException exception) {
            }

            @Override
            public void onClosed() {
            }
        };
    }
}
