/*
 * Reads the app's own PackageInfo and returns its version code or version name.
 */
package com.garvatix.zuzuxia365.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The installed app's version, as the manifest gives it.
 */
public class AppUtils {

    public static int getVersionCode(Context context) {
        // The integer build number from the manifest, suited to comparisons with a newer release.
        return packageInfo(context).versionCode;
    }

    public static String getVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    /**
     * Flags 0 fetch only the basic package fields, which already include both version values.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app asks about its own package, which is always installed.
            throw new IllegalStateException(e);
        }
    }
}
