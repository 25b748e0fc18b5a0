/*
 * ServiceProvider with fixed headers: getToken and getDeviceId are overridden to return
 * constructor values instead of reading MyApplication on each request. A client therefore never
 * picks up a later login or logout. It keeps sending the token it was built with until it is
 * replaced.
 */
package com.garvatix.zuzuxia365.util;

import android.content.Context;

/**
 * A ServiceProvider whose default access-token and DeviceId headers are the ones given here, fixed
 * for its lifetime; MyApplication.createApiClient makes a new one for a new login.
 */
public class ApiClient extends ServiceProvider {

    private final String token;
    private final String deviceId;

    /**
     * Either value may be empty, in which case the interceptor sends no header for it.
     */
    public ApiClient(Context context, String token, String deviceId) {
        super(context);
        this.token = token;
        this.deviceId = deviceId;
    }

    @Override
    protected String getToken() {
        return token;
    }

    @Override
    protected String getDeviceId() {
        return deviceId;
    }
}
