package com.lanrefen.healson.util;

import android.content.Context;

/**
 * String helpers and the checks for which customer's build is running.
 */
public final class StrUtils {

    // Package names of the customer builds (none of them is this build's package)
    private static final String GDFS_PACKAGE = "com.talbeza.housekeeping.gdfs";
    /**
     * Compared exactly with getPackageName, so any other package matches none of the checks.
     */
    private static final String JSYX_PACKAGE = "com.talbeza.housekeeping.jsyx";
    private static final String LNYK_PACKAGE = "com.talbeza.housekeeping.lnyk";
    private static final String QHJT_PACKAGE = "com.talbeza.housekeeping.qhjt";

    private StrUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isBlank(String str) {
        // trim strips only characters up to U+0020, so " \t\n" is blank but a full-width space
        // (U+3000) is not.
        return str == null || str.trim().length() == 0;
    }

    public static String defIfNull(String str, String def) {
        return str == null ? def : str;
    }

    public static String defIfEmpty(String str, String def) {
        return isEmpty(str) ? def : str;
    }

    /**
     * Unlike defIfEmpty, whitespace-only strings such as " " also get def.
     */
    public static String defIfBlank(String str, String def) {
        return isBlank(str) ? def : str;
    }

    /**
     * Drops the last n characters, e.g. "2020-01-02 08:30:00" with 3 gives "2020-01-02 08:30";
     * null or a string not longer than n gives "".
     */
    public static String deleteLastNDigits(String str, int n) {
        if (str == null || str.length() <= n) {
            return "";
        }
        return str.substring(0, str.length() - n);
    }

    /**
     * Hides the middle of a phone number: "13812345678" gives "138****5678". Shorter strings are
     * returned as they are.
     */
    public static String getStarPhone(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        // Always exactly four stars whatever the length. A 12-character string keeps the first 3
        // and last 4 and replaces 5.
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    public static boolean isGDFSPackage(Context context) {
        return GDFS_PACKAGE.equals(context.getPackageName());
    }

    public static boolean isJSYXPackage(Context context) {
        return JSYX_PACKAGE.equals(context.getPackageName());
    }

    public static boolean isLNYKPackage(Context context) {
        return LNYK_PACKAGE.equals(context.getPackageName());
    }

    public static boolean isQHJTPackage(Context context) {
        return QHJT_PACKAGE.equals(context.getPackageName());
    }
}
