/*
 * Defines the app's unchecked exception base and maps low-level I/O failures into its subtypes, so
 * callers handle a single exception family.
 */
package com.milevex.imbacase.exception;

import android.content.Context;

import com.milevex.imbacase.exception.kind.ConnectionException;
import com.milevex.imbacase.exception.kind.MaintenanceException;
import com.milevex.imbacase.exception.kind.TimeoutException;
import com.milevex.imbacase.util.AppUtils;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class AppException extends RuntimeException {

    private boolean cancelled;

    public AppException() {}
    public AppException(String message) {
        super(message);
    }
    public AppException(Throwable e) {
        super(e);
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public static AppException wrap(Throwable e, Context context) {
        // Checks run in order: SocketTimeoutException becomes TimeoutException,
        // UnknownHostException becomes MaintenanceException or ConnectionException, an
        // AppException is returned as the same instance, and anything else is wrapped with it as
        // the cause.
        if (SocketTimeoutException.class.isInstance(e))
            return new TimeoutException(e);
        // An unresolvable host while the device is online is treated as server maintenance
        if (UnknownHostException.class.isInstance(e))
            return AppUtils.isNetworkAvailable(context) ? new MaintenanceException("Maintenence") :new ConnectionException(e);
        return AppException.class.isInstance(e) ? (AppException)e : new AppException(e);
    }

    /**
     * Same mapping without a Context, so an unresolvable host always becomes ConnectionException.
     */
    public static AppException wrap(Throwable e) {
        if (SocketTimeoutException.class.isInstance(e))
            return new TimeoutException(e);
        if (UnknownHostException.class.isInstance(e))
            return new ConnectionException(e);
        return AppException.class.isInstance(e) ? (AppException)e : new AppException(e);
    }

    @Override
    public String toString() {
        // Can return null when no message was given; when built from a cause, RuntimeException
        // uses the cause's toString as the message.
        return getMessage();
    }

}
