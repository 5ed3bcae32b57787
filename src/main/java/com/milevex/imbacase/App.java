/*
 * Builds every module once per process in onCreate and serves as the ImbaApi component they share.
 * The order matters: the singleton and Context are stored first, then the modules are created and
 * the ad units are tied to the signed-in user. Next each module is handed the finished component
 * through configure, and the ad SDKs start last. The getters return the fields set there, so they
 * hold only after onCreate, and get(Class) searches just the purchase handler and the receipt
 * cache.
 */
package com.milevex.imbacase;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.appodeal.ads.Appodeal;
import com.milevex.ad.AdContainer;
import com.milevex.ad.adapter.AdAdapter;
import com.milevex.appodeal.AppodealInitiator;
import com.milevex.appodeal.RewardedVideoAdapter;
import com.milevex.b.error.SdkException;
import com.milevex.b.initiator.CompositeInitiator;
import com.milevex.b.initiator.Initiator;
import com.milevex.imbacase.api.AdFactory;
import com.milevex.imbacase.api.AppAdFactory;
import com.milevex.imbacase.api.ApiModule;
import com.milevex.imbacase.api.ImbaApi;
import com.milevex.imbacase.api2.ApiClient;
import com.milevex.imbacase.auth.AggregateAuthAdapter;
import com.milevex.imbacase.auth.Credentials;
import com.milevex.imbacase.auth.LoginProvider;
import com.milevex.imbacase.callback.EmptyCallback;
import com.milevex.imbacase.callback.VoidCallback;
import com.milevex.imbacase.core.data.model.UserApi;
import com.milevex.imbacase.posts.PostsApi;
import com.milevex.imbacase.posts.PostsApiImpl;
import com.milevex.imbacase.serializer.Serializer;
import com.milevex.imbacase.serializer.SessionSerializer;
import com.milevex.imbacase.trades.TradeOffersApi;
import com.milevex.imbacase.trades.TradeOffersApiImpl;
import com.milevex.imbacase.ui.fragments.store.PurchaseResultHandler;
import com.milevex.imbacase.ui.fragments.store.ReceiptCache;
import com.milevex.tapjoy.TapjoyInitiator;
import com.milevex.tapjoy.TapjoyPlacementAdapter;
import com.sunwell.csthimble.R;

import net.danlew.android.joda.JodaTimeAndroid;

import java.util.Collections;

/**
 * The application and the component: creates every module once and configures each with itself.
 * The system property "imbacase.api.host" (host[:port]) points the API at another host, unpinned.
 */
public class App extends Application implements ImbaApi {

    /**
     * Null until onCreate runs, so getAppContext called before then throws a NullPointerException.
     */
    private static App instance;

    private ApiClient apiClient;
    private AggregateAuthAdapter authAdapter;
    private TradeOffersApiImpl tradeOffersApi;
    private PostsApiImpl postsApi;
    private SessionSerializer sessionSerializer;
    private ReceiptCache receiptCache;
    private PurchaseResultHandler analytics;
    private AdFactory adFactory;

    public static ImbaApi getComponent() {
        return instance;
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before any module is built, so getComponent already answers while the modules
        // below are created and configured.
        instance = this;
        com.app.core.ApplicationContext.init(this);
        // DeviceInfoSetup.init puts this same Context into ApplicationContext again, where
        // DeviceInfo.collect finds it through SystemServices.
        com.a.a.DeviceInfoSetup.init(this);
        JodaTimeAndroid.init(this);

        String host = System.getProperty("imbacase.api.host");
        // With the property set, the client is built for that host with an empty pin list;
        // otherwise ApiClient(false) is used.
        apiClient = host != null ? new ApiClient(host, Collections.<String>emptyList()) : new ApiClient(false);
        sessionSerializer = new SessionSerializer();
        authAdapter = new AggregateAuthAdapter(getString(R.string.google_server_client_id));
        tradeOffersApi = new TradeOffersApiImpl();
        postsApi = new PostsApiImpl();
        receiptCache = new ReceiptCache();
        analytics = new PurchaseResultHandler();

        TapjoyInitiator tapjoy = new TapjoyInitiator(R.string.tapjoy_app_id, R.string.gcm_sender_id);
        // The one TapjoyInitiator backs the offerwall adapter and is also started below, next to
        // the AppodealInitiator.
        adFactory = new AdFactory(new TapjoyPlacementAdapter(R.string.tapjoy_offerwall_placement, tapjoy),
                new RewardedVideoAdapter());

        // The ad units show offers for the signed-in user.
        authAdapter.addCallback(new EmptyCallback<Credentials>() {
            @Override
            public void onSuccess(Credentials user) {
                // getAdRequests builds fresh containers on each call, but around the same two
                // adapters the factory holds, so the id set here reaches them; a null user clears
                // it.
                for (AdContainer<AdAdapter> ad : adFactory.getAdRequests()) {
                    ad.getAdapter().setUserId(user != null ? user.getId() : null);
                }
            }
        });
        // configure runs only after every field is assigned, so a module can reach any other
        // through the getters; the ad callback above is already registered by then.
        for (ApiModule module : new ApiModule[]{apiClient, sessionSerializer, authAdapter, tradeOffersApi,
                postsApi, receiptCache}) {
            module.configure(this);
        }
        // The purchase handler is attached through onAttach rather than configure.
        analytics.onAttach(this);

        // A 401 or 403 from a signed-in call ends the session.
        authAdapter.setListener(new VoidCallback() {
            @Override
            public void run() {
                authAdapter.logout(null);
            }
        });

        // The listener only logs, so a failed start writes an error to the log and changes nothing
        // else here.
        new CompositeInitiator(new AppodealInitiator(getString(R.string.appodeal_app_key), Appodeal.REWARDED_VIDEO), tapjoy)
                .initiate(this, new Initiator.InitiatorListener() {
                    @Override
                    public void onInitiated(Initiator initiator) {
                        Log.d("App", "ads initiated");
                    }

                    @Override
                    public void onInitiationFailed(Initiator initiator, SdkException exception) {
                        Log.e("App", "ads initiation failed", exception);
                    }
                });
    }

    @Override
    public Context getContext() {
        return getApplicationContext();
    }

    @Override
    public ApiClient getNetworkApi() {
        return apiClient;
    }

    @Override
    public UserApi getProfileManager() {
        return authAdapter;
    }

    @Override
    public LoginProvider getAuthAdapter() {
        return authAdapter;
    }

    @Override
    public Serializer getSerializer() {
        return sessionSerializer;
    }

    @Override
    public TradeOffersApi getTradeOffersApi() {
        return tradeOffersApi;
    }

    @Override
    public PostsApi getPostsApi() {
        return postsApi;
    }

    @Override
    public AppAdFactory getAdFactory() {
        return adFactory;
    }

    @Override
    public <T> T get(Class<T> type) {
        // Only these two modules are searched, in this order: a type both match yields the
        // purchase handler, and any other type yields null.
        for (Object module : new Object[]{analytics, receiptCache}) {
            if (type.isInstance(module)) {
                return type.cast(module);
            }
        }
        return null;
    }
}
