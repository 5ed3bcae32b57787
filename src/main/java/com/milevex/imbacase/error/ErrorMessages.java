/*
 * Turns errors and trade statuses into text for the user. getMessage builds a ready display string
 * from a throwable. getStringRes returns a string resource id for a TradeStatus, and the caller
 * resolves it against a Context.
 */
package com.milevex.imbacase.error;

import android.content.Context;
import android.text.TextUtils;

import com.milevex.imbacase.exception.AppException;
import com.milevex.imbacase.trades.TradeStatus;
import com.sunwell.csthimble.R;

/**
 * Texts shown to the user for errors and trade statuses.
 */
public class ErrorMessages {

    /**
     * An AppException's own text (for a server error, its description and code), or a generic
     * text for anything else or when there is none.
     */
    public static String getMessage(Throwable e, Context context) {
        // Only an AppException supplies its own text through toString. Any other throwable, such
        // as an IOException, yields null here, so its message is not shown.
        final String message = e instanceof AppException ? e.toString() : null;
        // An AppException whose toString is null or empty also falls back to the generic
        // unknown_error text.
        return !TextUtils.isEmpty(message) ? message : context.getString(R.string.unknown_error);
    }

    /**
     * The string resource for a status; a null status reads as UNKNOWN.
     */
    public static int getStringRes(TradeStatus status) {
        // Checked before the switch because switching on a null enum throws a
        // NullPointerException.
        if (status == null) {
            return R.string.unknown;
        }
        // Both UNKNOWN and null map to R.string.unknown. UNKNOWN_ERROR maps to the same resource
        // that getMessage uses as its fallback.
        switch (status) {
            case WAITING_PROCESSING:
                return R.string.waiting_processing;
            case SENDED:
                return R.string.sended;
            case ACCEPTED:
                return R.string.accepted;
            case USER_DECLINED:
                return R.string.user_declined;
            case BOT_CANCELLED:
                return R.string.bot_cancelled;
            case INVALID:
                return R.string.invalid;
            case COUNTERED:
                return R.string.countered;
            case EXPIRED:
                return R.string.expired;
            case INVALID_ITEMS:
                return R.string.invalid_items;
            case NEEDS_CONFIRMATION:
                return R.string.needs_confirmation;
            case CANCELLED_BY_SECOND_FACTOR:
                return R.string.cancelled_by_second_factor;
            case IN_ESCROW:
                return R.string.in_escrow;
            case UNKNOWN:
                return R.string.unknown;
            case RESERVED:
                return R.string.reserved;
            case PROCESSING:
                return R.string.processing;
            case INVALID_TRADE_URL:
                return R.string.invalid_trade_url;
            case UNKNOWN_ERROR:
                return R.string.unknown_error;
            case PRIVATE_INVENTORY:
                return R.string.private_inventory;
            case NOT_AVAILABLE_TO_TRADE:
                return R.string.not_available_to_trade;
            case STEAM_UNREACHABLE:
                return R.string.steam_unreachable;
        }
        // Reached by any TradeStatus constant that has no case above, so such a status also shows
        // the unknown text.
        return R.string.unknown;
    }
}
