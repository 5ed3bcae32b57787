/*
 * Response-level failure for an unreachable host; both constructors leave the ApiError info null.
 */
package com.milevex.imbacase.exception.kind;

public class ConnectionException extends ResponseException {

    public ConnectionException() {
        super(null);
    }

    public ConnectionException(Throwable e) {
        super(e, null);
    }

}
