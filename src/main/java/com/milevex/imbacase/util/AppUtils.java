package com.milevex.imbacase.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.milevex.imbacase.api2.ApiError;
import com.milevex.imbacase.exception.AppException;
import com.milevex.imbacase.exception.kind.ResponseException;

import java.util.regex.Pattern;

import butterknife.ButterKnife;

public class AppUtils {

    /**
     * A Steam trade-offer link, e.g. https://steamcommunity.com/tradeoffer/new/?partner=123&token=aB-_1
     */
    public static final Pattern TRADE_URL_PATTERN =
            Pattern.compile("https?://steamcommunity\\.com/tradeoffer/new/\\?partner=\\d+&token=[A-Za-z0-9_-]+");

    /**
     * The server's error, when e is a ResponseException that carries one; otherwise null.
     */
    public static ApiError getApiError(AppException e) {
        final ResponseException response = castOrNull(ResponseException.class, e);
        return response != null ? response.getInfo() : null;
    }

    /**
     * o as a T, or null when it is not one (or is null).
     */
    public static <T> T castOrNull(Class<T> type, Object o) {
        return type.isInstance(o) ? type.cast(o) : null;
    }

    public static <T> T find(Class<T> type, Activity activity) {
        return castOrNull(type, activity);
    }

    public static boolean isNetworkAvailable(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Hides the soft keyboard of the focused view, if any.
     */
    public static void hideKeyboard(Activity activity) {
        final View view = activity.getCurrentFocus();
        if (view != null) {
            final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void bind(Activity activity) {
        ButterKnife.bind(activity);
    }

    /**
     * Decodes nothing: the key parts are empty in this build, so data is returned unchanged and
     * salt is ignored.
     */
    public static String decode(String data, String salt) {
        return data;
    }
}
