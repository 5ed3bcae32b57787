/*
 * Timeout failure, produced by AppException.wrap from SocketTimeoutException; it carries no
 * ApiError.
 */
package com.milevex.imbacase.exception.kind;

public class TimeoutException extends ResponseException {

    public TimeoutException() {
        super(null);
    }

    public TimeoutException(Throwable e) {
        super(e, null);
    }

}
