/* Stand-in for Umeng's settings (com.umeng.socialize.Config). */
package com.umeng.socialize;

public class Config {
    public static boolean DEBUG;
}
