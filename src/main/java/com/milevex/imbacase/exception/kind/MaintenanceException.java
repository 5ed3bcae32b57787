/*
 * Signals server maintenance, optionally with ApiError details or a plain message; the cast in the
 * no-argument form selects the ApiError constructor, so it carries neither.
 */
package com.milevex.imbacase.exception.kind;

import com.milevex.imbacase.api2.ApiError;

public class MaintenanceException extends ResponseException {

    public MaintenanceException(ApiError info) {
        super(info);
    }

    public MaintenanceException(String info) {
        super(info, null);
    }

    public MaintenanceException() {
        this((ApiError)null);
    }

}
