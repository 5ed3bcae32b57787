/*
 * Sign-in tests from a fresh start: each test clicks a login button, answers the sign-in activity
 * the app started for result, and checks the profile, the saved preferences, the drawer and the
 * current screen. A @Before wraps the network client's ApiService in a dynamic proxy that records
 * each call's arguments in sent, keyed by method name, so tests can assert the request the app
 * built. Slow outcomes are awaited with waitUntil; answer idles the looper so that results which
 * need no server can be checked at once.
 */
package com.milevex.imbacase;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.milevex.imbacase.api2.ApiClient;
import com.milevex.imbacase.auth.LoginProvider;
import com.milevex.imbacase.callback.EmptyCallback;
import com.milevex.imbacase.core.data.model.User;
import com.milevex.imbacase.exception.AppException;
import com.milevex.imbacase.ui.fragments.caseselector.CaseSelectorFragment;
import com.milevex.imbacase.ui.fragments.login.LoginFragment;
import com.milevex.imbacase.ui.fragments.play.PlayFragment;
import com.milevex.imbacase.util.AppUtils;
import com.sunwell.csthimble.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Google and Facebook sign-in from the start, the saved session, and sign-out on a 401. */
public class SignInTest extends AppTestCase {

    /** The last arguments the app passed to each ApiService call (the request it sent). */
    private final Map<String, List<Object>> sent = new ConcurrentHashMap<>();

    @Before
    public void recordRequests() throws Exception {
        // Runs before each test body, so even the first sign-in request goes through the proxy.
        spyOn(App.getInstance().getNetworkApi());
    }

    @Test
    public void googleSignInFromStartOpensPlay() {
        start();
        signInWithGoogle("google-1");
        // googleLogin got the Google id token, here the subject, and then the serializer's output,
        // in that order.
        assertEquals(Arrays.asList("google-1", App.getComponent().getSerializer().serialize()),
                sent.get("googleLogin"));
        User user = App.getComponent().getProfileManager().getUser();
        // Server hundredths divided by 100 give the app's coins, compared exactly.
        assertEquals(server.balanceOf("google-1") / 100f, user.getBalance(), 0f);
        // The session is saved: the user id in the default preferences, and a token that User.load
        // reads back by that id.
        assertEquals(user.getId(), prefs().getString("last_logged_in_id", null));
        assertEquals(user.getToken(), User.load(user.getId(), activity).getToken());
        // Drawer items that are disabled before sign-in are enabled after it.
        assertTrue(nav().findItem(R.id.inventory).isEnabled());
    }

    @Test
    public void facebookSignInFromStartOpensPlay() {
        start();
        click(R.id.fb_login);
        // fb_login starts an activity for result with the com.facebook.LOGIN action; the answer
        // carries the token and user id as extras.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.facebook.LOGIN", started.intent.getAction());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("token", "fb-token-1").putExtra("user_id", "fb-user-1"));
        // The login request is asynchronous, so the screen change is awaited.
        waitUntil("the play screen", () -> current() instanceof PlayFragment);
        assertEquals(Arrays.asList("fb-token-1", "fb-user-1", App.getComponent().getSerializer().serialize()),
                sent.get("fbLogin"));
        assertEquals(server.balanceOf("fb-user-1") / 100f,
                App.getComponent().getProfileManager().getUser().getBalance(), 0f);
        assertNotNull(prefs().getString("last_logged_in_id", null));
        assertTrue(nav().findItem(R.id.inventory).isEnabled());
    }

    @Test
    public void cancelledSignInClosesProgressAndStays() {
        start();
        // For both buttons, a click shows a ProgressDialog, and a cancelled answer closes it and
        // keeps the login screen.
        for (int button : new int[]{R.id.g_login, R.id.fb_login}) {
            click(button);
            assertTrue(progressShowing());
            answer(Activity.RESULT_CANCELED, null);
            assertFalse(progressShowing());
            assertTrue(current() instanceof LoginFragment);
        }
        // No recorded call means no request reached the network client.
        assertTrue(sent.isEmpty());
        assertNull(App.getComponent().getProfileManager().getUser());
    }

    @Test
    public void refusedSignInShowsItsError() {
        start();
        // the provider fails, then the server refuses an empty Google id token and Facebook token
        click(R.id.g_login);
        // A provider error is shown verbatim as the alert message, with no server call.
        answer(Activity.RESULT_OK, new Intent().putExtra("error", "Google said no"));
        assertEquals("Google said no", alertText());
        click(R.id.g_login);
        // An empty token still goes to the server, whose refusal arrives later, so the alert is
        // awaited.
        answer(Activity.RESULT_OK, new Intent().putExtra("id_token", ""));
        waitUntil("the error alert", () -> alertText().startsWith("The sign-in token is missing"));
        click(R.id.fb_login);
        answer(Activity.RESULT_OK, new Intent().putExtra("token", "").putExtra("user_id", "fb-user-2"));
        waitUntil("the error alert", () -> alertText().startsWith("Facebook token is missing"));
        assertFalse(progressShowing());
        assertTrue(current() instanceof LoginFragment);
        assertNull(App.getComponent().getProfileManager().getUser());
    }

    @Test
    public void restartWithSavedSessionSkipsSignIn() {
        start();
        signInWithGoogle("google-restart");
        String token = App.getComponent().getProfileManager().getUser().getToken();
        controller.pause().stop().destroy();
        // a new process: a new App restores the session from what the first one saved
        App restarted = new App();
        // Application.attach is not public, so reflection calls it with the current app's base
        // context; the new App then reads the same files and preferences the first one wrote.
        ReflectionHelpers.callInstanceMethod(Application.class, restarted, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, App.getInstance().getBaseContext()));
        restarted.onCreate();
        start();
        // No sign-in activity was started: the saved session led straight to Play with the same
        // token.
        assertTrue(current() instanceof PlayFragment);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(token, App.getComponent().getProfileManager().getUser().getToken());
        assertTrue(nav().findItem(R.id.inventory).isEnabled());
        // the restored token still works for signed-in calls
        nav().performIdentifierAction(R.id.play, 0);
        // A non-empty case list shows that a signed-in call accepts the restored token.
        waitUntil("the case list", () -> listSize() > 0);
    }

    @Test
    public void unauthorizedCallSignsOutButExemptErrorsDoNot() {
        start();
        signInWithGoogle("google-401");
        // The first user activates another user's referral code successfully.
        assertNull(activate(server.referralCodeOf("google-owner")));
        // The app's balance must match the server's before the token is expired.
        waitUntil("the refreshed balance", () -> server.balanceOf("google-401") / 100f
                == App.getComponent().getProfileManager().getUser().getBalance());
        // From here the server refuses this user's token, so the case list request comes back 401
        // and the app signs out.
        server.expireToken("google-401");
        nav().performIdentifierAction(R.id.play, 0);
        waitUntil("the login screen", () -> current() instanceof LoginFragment);
        // logout was called with no arguments: the proxy records null args as an empty list.
        assertEquals(Arrays.asList(), sent.get("logout"));
        assertNull(App.getComponent().getProfileManager().getUser());
        assertFalse(prefs().contains("last_logged_in_id"));
        assertFalse(nav().findItem(R.id.inventory).isEnabled());
        // The Google provider is read from the adapter's private googleProvider field to confirm
        // that it is signed out too.
        LoginProvider<?> google = ReflectionHelpers.getField(App.getComponent().getAuthAdapter(), "googleProvider");
        assertFalse(google.isLoggedIn());
        // a second user on this device entering a code gets the exempt 403: still signed in
        signInWithGoogle("google-403");
        AppException error = activate(server.referralCodeOf("google-owner"));
        // A 403 with the code identifier_has_user leaves the user signed in on Play, unlike the
        // 401 above.
        assertEquals("identifier_has_user", AppUtils.getApiError(error).getError());
        assertNotNull(App.getComponent().getProfileManager().getUser());
        assertTrue(current() instanceof PlayFragment);
    }

    /** Answers the sign-in activity the app started last. */
    private void answer(int result, Intent data) {
        // Taking the recorded start removes it, so each click is answered once.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, result, data);
        idle();
    }

    /** Activates a referral code through the app; returns the error, or null on success. */
    private AppException activate(String code) {
        // A one-slot array lets the callbacks report back; success stores the marker ok because
        // onSuccess's value may be null, and waitUntil needs a non-null slot.
        final Object[] result = new Object[1];
        App.getComponent().getProfileManager().activateReferralCode(code, new EmptyCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                result[0] = "ok";
            }

            @Override
            public void onError(AppException error) {
                result[0] = error;
            }
        });
        waitUntil("the activation", () -> result[0] != null);
        return result[0] instanceof AppException ? (AppException) result[0] : null;
    }

    private boolean progressShowing() {
        // All shown dialogs are scanned, not only the latest, since an alert can be shown after
        // the progress dialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // android.R.id.message is the platform AlertDialog's message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private int listSize() {
        RecyclerView list = ((CaseSelectorFragment) current()).getView().findViewById(R.id.list_view);
        // Counts adapter items, so rows that are not laid out still count.
        return list.getAdapter().getItemCount();
    }

    private android.view.Menu nav() {
        return ((NavigationView) view(R.id.nav_view)).getMenu();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /** Wraps the client's ApiService so each call's arguments are kept before it goes out. */
    private void spyOn(ApiClient client) throws Exception {
        // getService is private; calling it yields the service the client would use, which becomes
        // the proxy's target before the field is overwritten.
        Method getService = ApiClient.class.getDeclaredMethod("getService");
        getService.setAccessible(true);
        final Object real = getService.invoke(client);
        Field service = ApiClient.class.getDeclaredField("service");
        service.setAccessible(true);
        // The proxy implements the field's declared interface, so the client calls it as before.
        service.set(client, Proxy.newProxyInstance(service.getType().getClassLoader(), new Class<?>[]{service.getType()},
                (proxy, method, args) -> {
                    // Only the last call per method name is kept; a no-argument call is stored as
                    // an empty list.
                    sent.put(method.getName(), args == null ? Arrays.asList() : Arrays.asList(args));
                    method.setAccessible(true);
                    // Forwards to the real service and returns its result unchanged.
                    return method.invoke(real, args);
                }));
    }
}
