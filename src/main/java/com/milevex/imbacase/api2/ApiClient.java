/*
 * Wraps a Retrofit service for the app's REST backend and turns each public call into an
 * asynchronous request whose outcome reaches an app Callback. Every public method hands a Retrofit
 * Call to enqueue. enqueue may wrap the callback for session handling, then adapts it to
 * Retrofit's callback, and toException turns a non-2xx reply into an exception that carries an
 * ApiError. The Retrofit instance and service are built lazily once, with an OkHttp client that
 * pins certificates for the host and stamps headers on each request. configure must run before any
 * request, because headers, the current user and login fingerprints are all read through the
 * ImbaApi it stores.
 */
package com.milevex.imbacase.api2;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.milevex.imbacase.api.ApiModule;
import com.milevex.imbacase.api.ImbaApi;
import com.milevex.imbacase.callback.Callback;
import com.milevex.imbacase.callback.DelegatingCallback;
import com.milevex.imbacase.callback.VoidCallback;
import com.milevex.imbacase.core.data.JsonHelper;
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
import com.milevex.imbacase.exception.AppException;
import com.milevex.imbacase.exception.kind.MaintenanceException;
import com.milevex.imbacase.exception.kind.RequestException;
import com.milevex.imbacase.exception.kind.ResponseException;
import com.milevex.imbacase.util.AppUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import okhttp3.CertificatePinner;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ApiClient implements ApiModule {

    /**
     * Used as both the connect and the read timeout; read once, when the lazily built OkHttp
     * client is created.
     */
    private static int timeoutSeconds = 60;

    /**
     * Run instead of the caller's onError when a session-bound request fails with an auth error
     * while logged in; when it is null, such errors reach no one.
     */
    private VoidCallback unauthorizedCallback;
    /**
     * Each entry is pinned against host only, the same host the base URL is built from.
     */
    private List<String> certificatePins;

    /**
     * versionCode as text, cached after the first successful package lookup.
     */
    private String appVersion;
    private String baseUrl;
    private String host;

    private ApiService service;
    private ImbaApi imbaApi;
    private Retrofit retrofit;

    public ApiClient(String apiHost, List<String> whitelist) {
        host = apiHost;
        baseUrl = "https://" + host + "/api/v1/";
        certificatePins = whitelist;
    }

    /**
     * Picks the test or live host by the flag; both hosts get the same single pin.
     */
    public ApiClient(boolean development) {
        this(development ? "test.api.example" : "live.api.example",
                Collections.singletonList("sha256/YLh1dUR9y6Kja30RrAn7JKnbQG/uEtLMkBgFF2Fuihg="));
    }

    @Override
    public void configure(ImbaApi i) {
        // Must be set before any request, since getContext, getUser, getHeaders and the login
        // fingerprint all read through this field.
        this.imbaApi = i;
    }

    protected Context getContext() {
        return imbaApi.getContext();
    }

    protected ImbaApi getImbaApi() {
        return imbaApi;
    }

    /**
     * Synchronized so that concurrent first callers share one service instance; creating it forces
     * the Retrofit build.
     */
    private synchronized ApiService getService() {
        if (service == null) {
            service = getRetrofit().create(ApiService.class);
        }
        return service;
    }

    /**
     * Built once; toException also asks it for an error-body converter, so success and error
     * replies are both parsed with the Gson from JsonHelper.
     */
    private synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create(createGson()))
                    .client(createHttpClient())
                    .build();
        }
        return retrofit;
    }

    private OkHttpClient createHttpClient() {
        return new OkHttpClient.Builder()
                .addInterceptor(createHeaderInterceptor())
                .certificatePinner(createCertificatePinner())
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build();
    }

    /**
     * The request is copied with its own method and body, so only the headers change, and
     * builder.header replaces any existing value with the same name. getHeaders runs for every
     * request, so a token set or cleared after the client was built is picked up on the next call.
     */
    private Interceptor createHeaderInterceptor() {
        return new Interceptor() {
            @Override
            public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                final Request request = chain.request();
                final Request.Builder builder = request.newBuilder().method(request.method(), request.body());
                addHeaders(builder);
                return chain.proceed(builder.build());
            }

            private void addHeaders(Request.Builder builder) {
                for (Map.Entry<String, String> entry : getHeaders().entrySet()) {
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        };
    }

    private CertificatePinner createCertificatePinner() {
        final CertificatePinner.Builder builder = new CertificatePinner.Builder();
        for (String cert : certificatePins) {
            builder.add(host, cert);
        }
        return builder.build();
    }

    private static Gson createGson() {
        return JsonHelper.createGson();
    }

    /**
     * Reads the current configuration locale on every call and falls back to English when it is
     * null; Locale.toString uses the underscore form, for example fr_CA.
     */
    private String getLocaleTag() {
        final Configuration c = getContext().getResources().getConfiguration();
        final Locale l = c.locale;
        return l != null ? l.toString() : Locale.ENGLISH.toString();
    }

    /**
     * Auth-Token is added only when a user exists and has a non-empty token, so logged-out
     * requests carry only the language, version, platform and package headers.
     */
    protected Map<String, String> getHeaders() {
        final Map<String, String> headers = new HashMap<>();

        final String authToken = getAuthToken();
        if (!TextUtils.isEmpty(authToken)) {
            headers.put("Auth-Token", authToken);
        }

        headers.put("Accept-Language", getLocaleTag());
        headers.put("Appver", getAppVersion());
        headers.put("Platform", "android");
        headers.put("Bundle-Id", getContext().getPackageName());
        return headers;
    }

    /**
     * Only a successful lookup is stored, so a lookup that throws is tried again on the next
     * request.
     */
    private String getAppVersion() {
        if (appVersion == null) {
            try {
                appVersion = "" + getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
            } catch (Exception e) {
                return errorToJson(e);
            }
        }
        return appVersion;
    }

    private String getAuthToken() {
        final User u = getUser();
        return u != null ? u.getToken() : null;
    }

    /**
     * Null when no profile is loaded, which getAuthToken treats as having no token.
     */
    private User getUser() {
        return imbaApi.getProfileManager().getUser();
    }

    /**
     * Treats an error as a dead session only when it is a RequestException, which toException
     * builds for 401 or 403, and only while the auth adapter reports a login. The codes
     * identifier_has_user and prize_already_activated are exempt, so those still reach the
     * caller's onError.
     */
    private boolean shouldClearSession(AppException e) {
        final ApiError ee = AppUtils.getApiError(e);
        final boolean specialError = ee != null && (ApiError.matches(ee, "identifier_has_user")
                || ApiError.matches(ee, "prize_already_activated"));

        return RequestException.class.isInstance(e) && !specialError && imbaApi.getAuthAdapter().isLoggedIn();
    }

    /**
     * Wraps the exception's toString in ErrorBody, so Gson emits a one-key JSON object.
     */
    private String errorToJson(Exception e) {
        return new Gson().toJson(new ErrorBody(e));
    }

    /**
     * Maps null to an empty string, so the login and trade URL form fields are still sent rather
     * than dropped.
     */
    private String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static class ErrorBody {

        // serialized by Gson under this key
        @SerializedName("a")
        public String message;

        ErrorBody(Exception e) {
            message = e.toString();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // API
    ///////////////////////////////////////////////////////////////////////////

    public void setUnauthorizedCallback(final VoidCallback callback) {
        unauthorizedCallback = callback;
    }

    public void clearUnauthorizedCallback() {
        setUnauthorizedCallback(null);
    }

    /**
     * Logout and both logins pass withSession false, so an auth error there reaches the caller's
     * onError instead of the unauthorized callback.
     */
    public void logout(Callback callback) {
        enqueue(getService().logout(), callback, false);
    }

    public void getUserInfo(Callback<User> callback) {
        enqueue(getService().getUserInfo(), callback);
    }

    /**
     * The device fingerprint is taken from ImbaApi's serializer at call time.
     */
    public void googleLogin(String token, Callback<User> callback) {
        enqueue(getService().googleLogin(
                orEmpty(token),
                imbaApi.getSerializer().serialize()
        ), callback, false);
    }

    public void fbLogin(String token, String id, Callback<User> callback) {
        enqueue(getService().fbLogin(
                orEmpty(token),
                orEmpty(id),
                imbaApi.getSerializer().serialize()), callback, false);
    }

    public void setTradeUrl(String url, Callback<User> callback) {
        enqueue(getService().setTradeUrl(orEmpty(url)), callback);
    }

    public void getCaseTypes(Callback<List<CaseType>> callback) {
        enqueue(getService().getCaseTypes(), callback);
    }

    public void openCase(boolean boosted, String type, Callback<CaseItem> callback) {
        enqueue(getService().openCase(boosted, type), callback);
    }

    public void getCaseInfo(String type, Callback<CaseInfo> callback) {
        enqueue(getService().getCaseInfo(type), callback);
    }

    /**
     * Always asks for expired prizes too; a null limit or offset leaves that query parameter out.
     */
    public void getPrizes(Integer limit, Integer offset, Callback<List<TradeItem>> callback) {
        enqueue(getService().getPrizes(limit, offset, true), callback);
    }

    public void tradePrizes(List<Integer> prizesIds, Callback<TradeSettings> callback) {
        enqueue(getService().tradePrizes(prizesIds), callback);
    }

    public void retryPrize(int prizeId, Callback<TradeSettings> callback) {
        enqueue(getService().retryPrize(prizeId), callback);
    }

    public void getTransactions(Integer limit, Integer offset, Callback<List<UserTransaction>> callback) {
        enqueue(getService().getTransactions(limit, offset), callback);
    }

    public void getReferrals(Callback<ReferralInfo> callback) {
        enqueue(getService().getReferrals(), callback);
    }

    public void activateReferralCode(String code, Callback callback) {
        enqueue(getService().activateReferralCode(code), callback);
    }

    public void sendOfferwallImpression(boolean isVideo, Callback callback) {
        enqueue(getService().sendOfferwallImpression(isVideo), callback);
    }

    public void getPosts(int limit, int offset, Callback<List<Post>> callback) {
        enqueue(getService().getPosts(limit, offset), callback);
    }

    public void likePost(int postId, Callback<Post> callback) {
        enqueue(getService().likePost(postId), callback);
    }

    public void dislikePost(int postId, Callback<Post> callback) {
        enqueue(getService().dislikePost(postId), callback);
    }

    public void getPuzzles(Callback<List<PuzzleLayout>> callback) {
        enqueue(getService().getPuzzles(), callback);
    }

    public void validateAndroidPurchase(String token, String sku, Callback<Object> callback) {
        enqueue(getService().validateAndroidPurchase(token, sku), callback);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Internals
    ///////////////////////////////////////////////////////////////////////////

    private <T> Callback<T> wrapCallback(Callback<T> callback, final boolean withSession) {
        // With session handling on, an error that shouldClearSession accepts goes only to the
        // unauthorized callback, and the wrapped callback never sees it; any other error is passed
        // on through super.onError.
        if (withSession) {
            callback = new DelegatingCallback<T>(callback) {
                @Override
                public void onError(AppException error) {
                    if (shouldClearSession(error)) {
                        if (unauthorizedCallback != null) {
                            unauthorizedCallback.run();
                        }
                    } else {
                        super.onError(error);
                    }
                }
            };
        }
        return callback;
    }

    /**
     * The default path, with session handling on.
     */
    private <T> void enqueue(final Call<T> call, final Callback<T> callback) {
        enqueue(call, callback, true);
    }

    private <T> void enqueue(final Call<T> call, final Callback<T> callback, boolean withSession) {
        call.enqueue(createRetrofitCallback(wrapCallback(callback, withSession)));
    }

    /**
     * Bridges Retrofit to the app callback, and a null callback means the outcome is dropped. A
     * 2xx reply delivers the parsed body, which may be null; any other status becomes an exception
     * from toException; a transport or parsing failure goes through AppException.wrap with the
     * context.
     */
    private <T> retrofit2.Callback<T> createRetrofitCallback(final Callback<T> callback) {
        return new retrofit2.Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (response.isSuccessful()) {
                    if (callback != null) {
                        callback.onSuccess(response.body());
                    }
                } else {
                    final ResponseException exception = toException(response);
                    if (callback != null) {
                        callback.onError(exception);
                    }
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                if (callback != null) {
                    callback.onError(AppException.wrap(t, getContext()));
                }
            }
        };
    }

    /**
     * Parses the error body as ApiError with Retrofit's converter and stamps the HTTP status on
     * it; an IOException while reading leaves the error null. The status picks the exception type:
     * 401 or 403 give RequestException, 500 to 599 (for example 503) give MaintenanceException,
     * and anything else, such as 404 or 422, gives a plain ResponseException.
     */
    private ResponseException toException(Response<?> response) {
        final Converter<ResponseBody, ApiError> converter = getRetrofit().responseBodyConverter(ApiError.class, new Annotation[0]);
        ApiError error = null;
        try {
            error = converter.convert(response.errorBody());
            error.setStatusCode(response.code());
        } catch (IOException ignored) { }

        final int code = response.code();
        if (code == 401 || code == 403) {
            return new RequestException(error);
        } else if (code >= 500 && code < 600) {
            return new MaintenanceException(error);
        }
        return new ResponseException(error);
    }
}
