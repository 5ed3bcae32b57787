package com.milevex.imbacase.util;

public class Preconditions {

    /**
     * Returns value, or throws NullPointerException naming it when it is null.
     */
    public static <T> T checkNotNull(T value, String name) {
        if (value == null) {
            throw new NullPointerException(name + " must not be null");
        }
        return value;
    }
}
