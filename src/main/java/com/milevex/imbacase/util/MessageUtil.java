package com.milevex.imbacase.util;

import android.content.Context;
import android.text.TextUtils;

import com.milevex.b.error.SdkException;
import com.sunwell.csthimble.R;

public class MessageUtil {

    /**
     * The exception's message, or a generic text when it has none.
     */
    public static String getMessage(SdkException e, Context context) {
        final String message = e != null ? e.getMessage() : null;
        return !TextUtils.isEmpty(message) ? message : context.getString(R.string.unknown_error);
    }
}
