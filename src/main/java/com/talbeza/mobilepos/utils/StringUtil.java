/*
 * Static string helpers: a null-or-empty test, a null default, an MD5 hex digest and two-decimal
 * formatting.
 */
package com.talbeza.mobilepos.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static String defIfNull(String str, String def) {
        return str == null ? def : str;
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of str.
     */
    public static String md5(String str) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff turns a signed byte such as -1 into 255, which prints as "ff", and %02x
                // pads 10 to "0a", so the digest is always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // The caller gets an empty string when MD5 is not available.
            return "";
        }
    }

    /**
     * Two decimals, e.g. 5 gives "5.00".
     */
    public static String floatToString(float f) {
        // DecimalFormat rounds half-even, so 0.125f gives "0.12". It also uses the default
        // locale's decimal separator, which can be a comma.
        return new DecimalFormat("0.00").format(f);
    }
}
