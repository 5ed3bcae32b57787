/*
 * Bundles several SDK exceptions into one, with a message and a primary cause.
 */
package com.milevex.b.error;

import java.util.List;

public class CompositeException extends SdkException {

    private final Exception[] causes;

    public CompositeException(String detailMessage, SdkException cause, SdkException ... causes) {
        super(detailMessage, cause);
        // A null varargs array becomes an empty one, so the field is never null.
        this.causes = causes == null ? new Exception[0] : causes;
    }

    public CompositeException(String detailMessage, SdkException cause, List<SdkException> causes) {
        this(detailMessage, cause, causes.toArray(new SdkException[0]));
    }

}
