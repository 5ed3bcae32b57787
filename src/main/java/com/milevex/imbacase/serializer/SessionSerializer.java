/*
 * configure passes the API context to DeviceInfoSetup.init, and serialize encodes the result of
 * DeviceInfo.collect() as Base64 JSON text.
 */
package com.milevex.imbacase.serializer;

import android.util.Base64;

import com.milevex.imbacase.api.ImbaApi;
import com.google.gson.GsonBuilder;

public class SessionSerializer implements Serializer {

    @Override
    public String serialize() {
        // Nulls are kept as JSON nulls and HTML characters stay unescaped; Base64.DEFAULT pads the
        // output and wraps it into lines.
        return Base64.encodeToString(new GsonBuilder().serializeNulls().disableHtmlEscaping().create()
                .toJson(com.a.a.DeviceInfo.collect()).getBytes(), Base64.DEFAULT);
    }

    @Override
    public void configure(ImbaApi imbaApi) {
        com.a.a.DeviceInfoSetup.init(imbaApi.getContext());
    }

}
