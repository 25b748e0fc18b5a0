/*
 * Stores the Activity passed to its constructor in a private field.
 */
package com.garvatix.zuzuxia365.util;

import android.app.Activity;

public class ActivityHolder {

    private Activity activity;
    final int padding = 16;

    public ActivityHolder(Activity activity) {

        this.activity = activity;
    }
}
