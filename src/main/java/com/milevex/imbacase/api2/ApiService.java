/*
 * Declares the backend endpoints for Retrofit, which generates the implementation in
 * ApiClient.getService; each path is relative to the base URL ending in /api/v1/. Form-encoded
 * methods send their @Field values as the request body, GET methods send their @Query values in
 * the URL, and Call<Object> marks endpoints whose reply body goes unused.
 */
package com.milevex.imbacase.api2;

import com.milevex.imbacase.state.model.CaseInfo;
import com.milevex.imbacase.state.model.CaseItem;
import com.milevex.imbacase.state.model.CaseType;
import com.milevex.imbacase.core.data.model.User;
import com.milevex.imbacase.core.data.model.UserTransaction;
import com.milevex.imbacase.posts.Post;
import com.milevex.imbacase.model.puzzle.PuzzleLayout;
import com.milevex.imbacase.model.referral.ReferralInfo;
import com.milevex.imbacase.trades.TradeItem;
import com.milevex.imbacase.trades.TradeSettings;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import java.util.List;

interface ApiService {

    @POST("users/logout")
    Call<Object> logout();

    @POST("users/google_login")
    @FormUrlEncoded
    Call<User> googleLogin(@Field("id_token") String idToken,
                           @Field("device_fingerprint") String fingerprint);

    @POST("users/fb_login")
    @FormUrlEncoded
    Call<User> fbLogin(@Field("fbToken") String fbToken,
                       @Field("fbId") String userId,
                       @Field("device_fingerprint") String fingerprint);

    @POST("users/set_trade_url")
    @FormUrlEncoded
    Call<User> setTradeUrl(@Field("trade_url") String tradeUrl);

    /**
     * A POST with no body; the server returns the user in the reply.
     */
    @POST("users/user_info")
    Call<User> getUserInfo();

    @GET("cases/list_types")
    Call<List<CaseType>> getCaseTypes();

    /**
     * Booleans are form-encoded as the text true or false.
     */
    @POST("cases/open")
    @FormUrlEncoded
    Call<CaseItem> openCase(@Field("boosted") boolean boosted,
                            @Field("case_type") String type);

    @GET("cases/show")
    Call<CaseInfo> getCaseInfo(@Query("case_type") String caseType);

    /**
     * Retrofit drops a null Integer query parameter, so a null limit or offset is simply not sent.
     */
    @GET("prizes")
    Call<List<TradeItem>> getPrizes(@Query("limit") Integer limit,
                                    @Query("offset") Integer offset,
                                    @Query("show_expired") boolean showExpired);

    @GET("user_transactions")
    Call<List<UserTransaction>> getTransactions(@Query("limit") Integer limit,
                                                @Query("offset") Integer offset);

    @GET("referrals")
    Call<ReferralInfo> getReferrals();

    @FormUrlEncoded
    @POST("activate_referral_code")
    Call<Object> activateReferralCode(@Field("code") String code);

    @FormUrlEncoded
    @POST("users/offerwall_impression")
    Call<Object> sendOfferwallImpression(@Field("is_video") boolean isVideo);

    @GET("blog_posts")
    Call<List<Post>> getPosts(@Query("limit") Integer limit,
                              @Query("offset") Integer offset);

    /**
     * The int fills {feedId}; for example 12 gives blog_posts/12/like.
     */
    @POST("blog_posts/{feedId}/like")
    Call<Post> likePost(@Path("feedId") int postId);

    @POST("blog_posts/{feedId}/dislike")
    Call<Post> dislikePost(@Path("feedId") int postId);

    @POST("puzzles/list")
    Call<List<PuzzleLayout>> getPuzzles();

    /**
     * Retrofit repeats the field once per list element; for example [3, 7] is sent as
     * prize_ids[]=3&prize_ids[]=7, URL-encoded.
     */
    @POST("prizes/trade")
    @FormUrlEncoded
    Call<TradeSettings> tradePrizes(@Field("prize_ids[]") List<Integer> prizeIds);

    @POST("prizes/{prizeId}/retry")
    Call<TradeSettings> retryPrize(@Path("prizeId") int prizeId);

    @POST("inapp/validate_android_purchase")
    @FormUrlEncoded
    Call<Object> validateAndroidPurchase(@Field("purchase_token") String purchaseToken,
                                         @Field("sku") String productId);
}
