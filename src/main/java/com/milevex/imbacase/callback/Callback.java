package com.milevex.imbacase.callback;

import com.milevex.imbacase.exception.AppException;

/**
 * Result listener. The adapter turns onFinished from login flows into a cancel notification.
 */
public interface Callback<TResult> {

    /**
     * Called once task is successful
     * @param result the result
     */
    void onSuccess(TResult result);

    /**
     * Called once task is failed
     * @param error the error
     */
    void onError(AppException error);


    /**
     * Called once task is finished
     */
    void onFinished();
}
