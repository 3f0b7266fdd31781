// Stand-in for the Umeng share / sign-in SDK (not served here): keeps the platform keys; no platform answers.
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {

    private static final Map<String, String[]> KEYS = new HashMap<>();

    public static void setWeixin(String id, String secret) {
        KEYS.put("weixin", new String[]{id, secret});
    }

    public static void setSinaWeibo(String key, String secret, String redirectUrl) {
        KEYS.put("sina", new String[]{key, secret, redirectUrl});
    }

    public static void setQQZone(String id, String key) {
        KEYS.put("qzone", new String[]{id, key});
    }
}
