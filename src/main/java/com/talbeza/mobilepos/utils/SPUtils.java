/*
 * Stores login, organisation and member-card values in one private SharedPreferences file. Each
 * setter opens an editor and commits synchronously, so the value is on disk when the setter
 * returns. Each getter falls back to a fixed default when the key is absent: 0, an empty string,
 * false, or -1f for the pay limit. The Context is used only to reach the application context, so
 * any Context works.
 */
package com.talbeza.mobilepos.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in staff's organisation and ids, and the member card being paid with.
 */
public class SPUtils {

    /**
     * Changing this name starts a new, empty file, and values stored under the old name are no
     * longer read.
     */
    public static final String SP_NAME = "mobilepos_config";

    /**
     * These strings are the stored key names. Renaming one hides the value saved under it. Each
     * key must also keep its value type, because SharedPreferences throws ClassCastException when,
     * for example, an int key is read with getString.
     */
    private static final String ORG_CODE = "org_code";
    private static final String ORG_NAME = "org_name";
    private static final String SP_ID = "sp_id";
    private static final String PVS_ID = "pvs_id";
    private static final String MAJOR_TYPE = "major_type";
    private static final String ORG_ID = "org_id";
    private static final String LOGIN_ID = "login_id";
    private static final String NICK_NAME = "nick_name";
    private static final String CARD_NO = "card_no";
    private static final String CARD_NAME = "card_name";
    private static final String CARD_LEVEL = "card_level";
    private static final String CARD_MEMBER = "card_member";
    private static final String PAY_PWD = "pay_pwd";
    private static final String PAY_LIMIT = "pay_limit";

    private static SharedPreferences getShared(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static void putString(Context context, String key, String value) {
        // commit() writes to disk on the calling thread and returns whether it succeeded; that
        // result is not checked here.
        getShared(context).edit().putString(key, value).commit();
    }

    private static void putInt(Context context, String key, int value) {
        getShared(context).edit().putInt(key, value).commit();
    }

    public static void setOrgCode(Context context, int orgCode) {
        putInt(context, ORG_CODE, orgCode);
    }

    public static int getOrgCode(Context context) {
        // 0 is returned both when the code was never stored and when 0 was stored.
        return getShared(context).getInt(ORG_CODE, 0);
    }

    public static void setOrgName(Context context, String orgName) {
        putString(context, ORG_NAME, orgName);
    }

    public static String getOrgName(Context context) {
        // An empty string is returned when no name has been stored.
        return getShared(context).getString(ORG_NAME, "");
    }

    public static void setSPId(Context context, int spId) {
        putInt(context, SP_ID, spId);
    }

    public static int getSPId(Context context) {
        return getShared(context).getInt(SP_ID, 0);
    }

    public static void setPVSId(Context context, int pvsId) {
        putInt(context, PVS_ID, pvsId);
    }

    public static int getPVSId(Context context) {
        return getShared(context).getInt(PVS_ID, 0);
    }

    public static void setMajorType(Context context, int majorType) {
        putInt(context, MAJOR_TYPE, majorType);
    }

    public static int getMajorType(Context context) {
        return getShared(context).getInt(MAJOR_TYPE, 0);
    }

    public static void setOrgId(Context context, int orgId) {
        putInt(context, ORG_ID, orgId);
    }

    public static int getOrgId(Context context) {
        return getShared(context).getInt(ORG_ID, 0);
    }

    public static void setLoginID(Context context, String loginId) {
        putString(context, LOGIN_ID, loginId);
    }

    public static String getLoginID(Context context) {
        return getShared(context).getString(LOGIN_ID, "");
    }

    public static void setNickName(Context context, String nickName) {
        putString(context, NICK_NAME, nickName);
    }

    public static void setCardNo(Context context, String cardNo) {
        putString(context, CARD_NO, cardNo);
    }

    public static String getCardNo(Context context) {
        return getShared(context).getString(CARD_NO, "");
    }

    public static void setCardName(Context context, String cardName) {
        putString(context, CARD_NAME, cardName);
    }

    public static void setCardLevel(Context context, String cardLevel) {
        putString(context, CARD_LEVEL, cardLevel);
    }

    public static String getCardLevel(Context context) {
        return getShared(context).getString(CARD_LEVEL, "");
    }

    public static void setCardMember(Context context, boolean isMember) {
        // Boolean and float values are written directly, because the helpers above only cover
        // String and int.
        getShared(context).edit().putBoolean(CARD_MEMBER, isMember).commit();
    }

    public static boolean getCardMember(Context context) {
        return getShared(context).getBoolean(CARD_MEMBER, false);
    }

    /**
     * The card's payment password as the server gives it (compared with StringUtil.md5 of the
     * typed one).
     */
    public static void setPayPwd(Context context, String payPwd) {
        putString(context, PAY_PWD, payPwd);
    }

    public static String getPayPwd(Context context) {
        return getShared(context).getString(PAY_PWD, "");
    }

    /**
     * Amount above which the payment password is asked; negative (the default) means no limit.
     */
    public static void setPayLimit(Context context, float payLimit) {
        getShared(context).edit().putFloat(PAY_LIMIT, payLimit).commit();
    }

    public static float getPayLimit(Context context) {
        // Until setPayLimit has run, for example on a fresh install, this returns -1f.
        return getShared(context).getFloat(PAY_LIMIT, -1f);
    }
}
