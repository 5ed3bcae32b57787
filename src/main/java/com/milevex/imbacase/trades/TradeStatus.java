/*
 * Order statuses of a trade item, parsed from server strings.
 */
package com.milevex.imbacase.trades;

import java.util.Locale;

public enum TradeStatus {
    WAITING_PROCESSING,
    SENDED,
    ACCEPTED,
    USER_DECLINED,
    BOT_CANCELLED,
    INVALID,
    COUNTERED,
    EXPIRED,
    INVALID_ITEMS,
    NEEDS_CONFIRMATION,
    CANCELLED_BY_SECOND_FACTOR,
    IN_ESCROW,
    UNKNOWN,
    RESERVED,


    PROCESSING,
    INVALID_TRADE_URL,
    UNKNOWN_ERROR,
    PRIVATE_INVENTORY,
    NOT_AVAILABLE_TO_TRADE,
    STEAM_UNREACHABLE;


    /**
     * Returns null for null input and UNKNOWN for any unmatched name. Matching ignores case
     * because the value is upper-cased with Locale.US before valueOf.
     */
    public static TradeStatus parse(String value) {
        TradeStatus status = null;
        if (value == null)
            return null;
        try {
            // the single-l spellings map onto the constants' double-l names
            String normalized = value;
            // The comparison ignores case, so "Bot_Canceled" also becomes BOT_CANCELLED.
            if (normalized.toLowerCase().equals("bot_canceled")) normalized = "bot_cancelled";
            if (normalized.toLowerCase().equals("canceled_by_second_factor")) normalized = "cancelled_by_second_factor";
            status = valueOf(normalized.toUpperCase(Locale.US));
        } catch (IllegalArgumentException ex) {
            status = UNKNOWN;
        }
        return status;
    }
}
