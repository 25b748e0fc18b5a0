package com.garvatix.zuzuxia365.config;

/**
 * All callers get the same base address, so changing it here changes it everywhere. The system
 * property zuzuxia365.baseUrl overrides the given one, e.g. to point a run at a local backend.
 */
public class ApiConfig {
    public static String getBaseUrl() {
        return System.getProperty("zuzuxia365.baseUrl", "https://www.appserver.example/api/");
    }
}
