/*
 * ResponseException subtype holding optional ApiError details and no message of its own.
 */
package com.milevex.imbacase.exception.kind;

import com.milevex.imbacase.api2.ApiError;

public class RequestException extends ResponseException {

    public RequestException(ApiError info) {
        super(info);
    }

    public RequestException() {
        super(null);
    }

}
