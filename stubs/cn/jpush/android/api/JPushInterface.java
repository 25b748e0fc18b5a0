/*
 * Stand-in for JPush (cn.jpush.android.api.JPushInterface): the push service can't be reached from
 * this machine, so init registers nothing and no push arrives from it.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    /**
     * Empty body; real JPush toggles logging.
     */
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }
}
