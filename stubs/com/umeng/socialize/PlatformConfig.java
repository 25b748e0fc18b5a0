/* Stand-in for Umeng's platform keys (com.umeng.socialize.PlatformConfig): the keys are kept, nothing is sent. */
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {

    static final Map<String, String> KEYS = new HashMap<>();

    public static void setWeixin(String appId, String appSecret) {
        // Only the app id is kept; the secret is ignored here, while Umeng keeps it with the id.
        KEYS.put("weixin", appId);
    }

    public static void setQQZone(String appId, String appKey) {
        KEYS.put("qq", appId);
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        KEYS.put("sina", appKey);
    }
}
