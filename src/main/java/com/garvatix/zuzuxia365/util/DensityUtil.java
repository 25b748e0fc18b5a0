/*
 * Reads the display metrics and system resources of the given context to give pixel sizes. Nothing
 * is cached, so every call reflects the current configuration, such as after a rotation.
 */
package com.garvatix.zuzuxia365.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Converts dp to pixels for the device's screen density, and gives the screen and system bar
 * sizes in pixels.
 */
public class DensityUtil {

    /**
     * Rounded to the nearest pixel, e.g. 8dp is 16px at density 2.
     */
    public static int dpToPx(Context context, double dp) {
        // Adding 0.5 before truncating rounds a positive result half up; 1dp at density 1.5 is 1.5
        // + 0.5 = 2.0, giving 2px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
    }

    public static int getScreenWidth(Context context) {
        // Both width and height follow the current orientation, so they swap when the screen
        // rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 0 when the system does not define the status bar height.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the platform has no such dimension, and that leads to the 0
        // fallback.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Whether the system shows an on-screen navigation bar.
     */
    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        // A missing resource gives id 0, and the method then reports no navigation bar.
        int resourceId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return resourceId > 0 && resources.getBoolean(resourceId);
    }
}
