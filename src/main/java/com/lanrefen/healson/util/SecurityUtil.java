package com.lanrefen.healson.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityUtil {

    /**
     * The form a password is sent and stored in: lower-case hex MD5 of the UTF-8 bytes of
     * user + pwd.
     */
    public static String md5(String user, String pwd) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        // No separator, so "ab"+"c" and "a"+"bc" hash the same.
        byte[] bytes = digest.digest((user + pwd).getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // & 0xff drops the sign and %02x pads, so 16 bytes give 32 hex characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
