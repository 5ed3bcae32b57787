/*
 * Offer lifecycle states parsed from their case-insensitive names.
 */
package com.milevex.imbacase.trades;

import java.util.Locale;

public enum OfferState {
    CLOSED,
    OPENED,
    FINISHED,
    EXPIRED,
    UNKNOWN;

    public static OfferState parse(String value) {
        OfferState status = null;
        try {
            // A null value yields null, not UNKNOWN; only an unmatched non-null name, such as
            // "pending", yields UNKNOWN.
            status = value == null ? null : OfferState.valueOf(value.toUpperCase(Locale.US));
        } catch (IllegalArgumentException ex) {
            status = UNKNOWN;
        }
        return status;
    }
}
