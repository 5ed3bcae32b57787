/*
 * Holds an error reply that Gson decodes from the error and error_description keys, plus an HTTP
 * status that ApiClient sets afterwards.
 */
package com.milevex.imbacase.api2;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class ApiError {

    public static ApiError DEFAULT = new ApiError();

    @SerializedName("error")
    private String error;

    @SerializedName("error_description")
    private String errorDescription;

    /**
     * Stays -1 unless a constructor or setStatusCode supplies a real status.
     */
    private int statusCode = -1;

    public ApiError(int statusCode, String errorDescription) {
        this.statusCode = statusCode;
        this.errorDescription = errorDescription;
    }

    public ApiError() {
        this(-1, null);
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public String getError() {
        return error;
    }

    /**
     * True when both arguments are null, or when the error's code equals suspect, compared
     * null-safely by TextUtils.equals; a null error never matches a non-null code.
     */
    public static boolean matches(ApiError error, String suspect) {
        return error == null && suspect == null || error != null && TextUtils.equals(error.getError(), suspect);
    }

    public void setStatusCode(int value) {
        statusCode = value;
    }
}
