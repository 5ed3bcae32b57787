package com.milevex.imbacase.api;

import android.content.Context;

import com.milevex.imbacase.api2.ApiClient;
import com.milevex.imbacase.auth.LoginProvider;
import com.milevex.imbacase.core.data.model.UserApi;
import com.milevex.imbacase.posts.PostsApi;
import com.milevex.imbacase.serializer.Serializer;
import com.milevex.imbacase.trades.TradeOffersApi;

/**
 * The component: every module reaches the others through it.
 */
public interface ImbaApi {

    Context getContext();

    ApiClient getNetworkApi();

    UserApi getProfileManager();

    LoginProvider getAuthAdapter();

    /**
     * Its serialize() is the device fingerprint sent with every login.
     */
    Serializer getSerializer();

    TradeOffersApi getTradeOffersApi();

    PostsApi getPostsApi();

    AppAdFactory getAdFactory();

    /**
     * The module of that type, or null.
     */
    <T> T get(Class<T> type);
}
