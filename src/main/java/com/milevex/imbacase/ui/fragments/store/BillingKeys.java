/*
 * Builds the billing public key for IabHelper by joining seven of the static parts in a fixed,
 * non-sequential order and passing the result, with part_9 as the salt, to AppUtils.decode.
 */
package com.milevex.imbacase.ui.fragments.store;

import com.milevex.imbacase.util.AppUtils;

class BillingKeys {
    private static String part_1 = "";
    private static String part_2 = "";
    private static String part_3 = "";
    private static String part_4 = "";
    private static String part_5 = "";
    private static String part_6 = "";
    private static String part_7 = "";
    private static String part_8 = "";
    private static String part_9 = "";
    private static String part_10 = "";

    // Assembles the billing public key from its stored parts
    static String buildPublicKey() {
        // The concatenation order is part of the encoding, so reordering these parts changes the
        // decoded key.
        String data = part_7 + part_3 + part_2 + part_5 + part_1 + part_6 + part_4;
        String salt = part_9;
        return AppUtils.decode(data, salt);
    }
}
