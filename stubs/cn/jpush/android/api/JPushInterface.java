// Stand-in for the JPush push SDK (not served by any registry here): keeps the state the app sets; no push arrives.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private static boolean initialized;
    private static boolean debugMode;
    private static boolean stopped;
    private static String alias;
    private static int badgeNumber;

    public static void init(Context context) {
        initialized = true;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
        alias = newAlias;
        if (callback != null) {
            // Calls back success at once; real JPush answers later, asynchronously.
            callback.gotResult(0, newAlias, null);
        }
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static void setBadgeNumber(Context context, int number) {
        badgeNumber = number;
    }

    /** The alias the app set last, or null once deleted. */
    public static String getAlias() {
        return alias;
    }
}
