/*
 * Base for failures tied to a server response, holding an optional ApiError that toString prefers
 * over the plain message.
 */
package com.milevex.imbacase.exception.kind;

import com.milevex.imbacase.api2.ApiError;
import com.milevex.imbacase.exception.AppException;

public class ResponseException extends AppException {

    private ApiError info;

    public ResponseException(ApiError info) {
        this.info = info;
    }

    public ResponseException(String message, ApiError info) {
        super(message);
        this.info = info;
    }

    public ResponseException(Throwable e, ApiError info) {
        super(e);
        this.info = info;
    }

    public ApiError getInfo() {
        return info;
    }

    @Override
    public String toString() {
        // With info present the text is "description : error"; otherwise it falls back to
        // AppException's message, which may be null.
        return info != null ? info.getErrorDescription() +" : "+ info.getError() : super.toString();
    }
}
