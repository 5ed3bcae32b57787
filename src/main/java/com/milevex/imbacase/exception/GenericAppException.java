/*
 * Plain AppException subtype carrying an optional message and no extra state.
 */
package com.milevex.imbacase.exception;

public class GenericAppException extends AppException {
    public GenericAppException(){}
    public GenericAppException(String message) {
        super(message);
    }
}
