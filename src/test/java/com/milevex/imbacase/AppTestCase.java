package com.milevex.imbacase;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.facebook.AccessToken;
import com.milevex.imbacase.api2.ApiClient;
import com.milevex.imbacase.state.model.CaseStore;
import com.milevex.imbacase.ui.fragments.play.PlayFragment;
import com.sunwell.csthimble.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import org.conscrypt.Conscrypt;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.security.Security;

import apiserver.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the API stand-in once per class, points the app at it and drives MainActivity as the
 * system starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static ApiServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /** Conscrypt goes first, as Robolectric puts it for the app; the server must use its TLS. */
    @BeforeClass
    public static void startServer() {
        if (Security.getProvider("Conscrypt") == null) {
            Security.insertProviderAt(Conscrypt.newProvider(), 1);
        }
        server = ApiServer.start();
        System.setProperty("imbacase.api.host", server.host());
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    @After
    public void finish() throws Exception {
        // Lets the answers still on their way land while their screens are there, and runs what
        // the last tap posted, such as ButterKnife re-enabling clicks (a static flag).
        Field field = ApiClient.class.getDeclaredField("retrofit");
        field.setAccessible(true);
        Retrofit retrofit = (Retrofit) field.get(App.getComponent().getNetworkApi());
        if (retrofit != null) {
            OkHttpClient client = (OkHttpClient) retrofit.callFactory();
            waitUntil("the answers in flight", () -> client.dispatcher().runningCallsCount() == 0);
        }
        idle();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The Facebook stand-in keeps its session in a static, as the SDK keeps it across starts.
        AccessToken.setCurrentAccessToken(null);
        // The case store is a process-wide singleton of the first App that asked for it.
        Field store = CaseStore.class.getDeclaredField("instance");
        store.setAccessible(true);
        store.set(null, null);
    }

    protected MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; network answers arrive there. */
    protected void waitUntil(String what, Condition condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            try {
                if (condition.holds()) {
                    return;
                }
            } catch (RuntimeException ignored) {
                // not there yet
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Taps the Google button and answers the sign-in as Google would, for this subject. */
    protected void signInWithGoogle(String subject) {
        click(R.id.g_login);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("id_token", subject));
        waitUntil("the play screen", () -> current() instanceof PlayFragment);
    }

    protected void click(int id) {
        idle();
        view(id).performClick();
        idle();
    }

    protected Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected View view(int id) {
        return activity.findViewById(id);
    }

    protected interface Condition {
        boolean holds();
    }
}
