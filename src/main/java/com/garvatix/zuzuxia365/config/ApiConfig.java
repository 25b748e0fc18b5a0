package com.garvatix.zuzuxia365.config;

/**
 * All callers get the same fixed base address, so changing it here changes it everywhere.
 */
public class ApiConfig {
    public static String getBaseUrl() {
        return "https://www.appserver.example/api/";
    }
}
