/*
 * Stand-in for Umeng's share and third-party sign-in API (com.umeng.socialize.UMShareAPI): no
 * platform app is on this machine, so sign-in reports the platform unavailable and nothing is
 * authorized. Only a test's own call to setProfileAnswer may make sign-in answer a profile.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static Map<String, String> profileAnswer;
    private final Set<SHARE_MEDIA> authorized = new HashSet<>();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** For tests only: the profile (uid, name, iconurl) that sign-in answers; null restores the error. */
    public static void setProfileAnswer(Map<String, String> profile) {
        profileAnswer = profile;
    }

    static String unavailable(SHARE_MEDIA platform) {
        return platform + " 客户端未安装";
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> profile = profileAnswer == null ? null : new HashMap<>(profileAnswer);
        listener.onStart(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (profile != null) {
                    authorized.add(platform);
                    listener.onComplete(platform, 2, profile);
                } else {
                    listener.onError(platform, 2, new Throwable(unavailable(platform)));
                }
            }
        });
    }

    public boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return authorized.contains(platform);
    }

    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        authorized.remove(platform);
        if (listener != null) {
            listener.onComplete(platform, 1, new HashMap<String, String>());
        }
    }

    /**
     * Empty here; Umeng passes the platform app's result on to the listener that is waiting for
     * it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
