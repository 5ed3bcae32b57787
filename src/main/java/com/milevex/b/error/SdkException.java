/*
 * Base SDK exception with an optional numeric code, which stays -1 unless the message-and-code
 * constructor sets it.
 */
package com.milevex.b.error;

public class SdkException extends Exception {

    private int code = -1;

    public SdkException() {
        super();
    }

    public SdkException(String detailMessage) {
        super(detailMessage);
    }

    public SdkException(String detailMessage, int code) {
        super(detailMessage);
        this.code = code;
    }

    public SdkException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    @Override
    public String toString() {
        // Example: code 3 and message "x" give "{3:" then a newline and "x}".
        return "{" + code + ":" + "\n" + this.getMessage() + "}";
    }
}
