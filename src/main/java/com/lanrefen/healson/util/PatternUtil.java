package com.lanrefen.healson.util;

import java.util.regex.Pattern;

/**
 * Input format checks; null never matches.
 */
public class PatternUtil {

    /**
     * "13812345678" matches; "12812345678" and 12-digit numbers do not.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * Only length and characters are checked; the check digit and date are not.
     */
    private static final Pattern ID_CARD = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");
    private static final Pattern SEQ_NO = Pattern.compile("^[A-Za-z0-9_-]+$");
    /**
     * Shape only: "2020-13-45" passes.
     */
    private static final Pattern BIRTHDAY = Pattern.compile("^\\d{4}-\\d{2}-\\d{2}$");

    /**
     * 6 to 11 characters, the length the login screen accepts.
     */
    public static boolean isPasswordValid(String pwd) {
        // Counts characters only; any characters are allowed.
        return pwd != null && pwd.length() >= 6 && pwd.length() <= 11;
    }

    /**
     * Mainland mobile number: 11 digits starting with 13-19.
     */
    public static boolean patternPhoneNumber(String phone) {
        return matches(PHONE, phone);
    }

    /**
     * Resident ID number: 15 digits, or 17 digits and a digit or X.
     */
    public static boolean isIdCard(String idCard) {
        return matches(ID_CARD, idCard);
    }

    /**
     * Staff number: digits, letters, "_" and "-".
     */
    public static boolean isSeqNO(String seqNO) {
        return matches(SEQ_NO, seqNO);
    }

    /**
     * yyyy-MM-dd, the form the birthday picker writes.
     */
    public static boolean isBirthdayValid(String birthday) {
        return matches(BIRTHDAY, birthday);
    }

    private static boolean matches(Pattern pattern, String str) {
        return str != null && pattern.matcher(str).matches();
    }
}
