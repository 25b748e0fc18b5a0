/*
 * Builds one Retrofit instance per provider. Its OkHttp client runs an interceptor that adds the
 * access-token and DeviceId headers on every request. The header values come from getToken and
 * getDeviceId, which subclasses such as ApiClient can override. Calls return RxJava 2 types
 * through RxJava2CallAdapterFactory, and bodies go through GsonConverterFactory2. The base URL is
 * fixed when the provider is built, so a later change in ApiConfig needs a new provider.
 */
package com.garvatix.zuzuxia365.util;

import android.content.Context;
import android.text.TextUtils;

import com.garvatix.zuzuxia365.MyApplication;
import com.garvatix.zuzuxia365.config.ApiConfig;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Makes the Retrofit services of the api package on ApiConfig.getBaseUrl(). A request that does
 * not carry the access-token or DeviceId header itself gets the one of the current login.
 */
public class ServiceProvider {

    /**
     * Holding the application context keeps an Activity from being retained; getToken also casts
     * it to MyApplication.
     */
    private final Context context;
    private final Retrofit retrofit;

    public ServiceProvider(Context context) {
        this.context = context.getApplicationContext();
        // The interceptor is an inner class, so the overridable getters are called on each
        // request.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        Request.Builder builder = request.newBuilder();
                        String token = getToken();
                        // A header set by the request itself wins, and an empty or null token
                        // sends no header at all.
                        if (request.header("access-token") == null && !TextUtils.isEmpty(token)) {
                            builder.header("access-token", token);
                        }
                        String deviceId = getDeviceId();
                        if (request.header("DeviceId") == null && !TextUtils.isEmpty(deviceId)) {
                            builder.header("DeviceId", deviceId);
                        }
                        // builder started from the original request, so its URL, method and body
                        // pass through unchanged.
                        return chain.proceed(builder.build());
                    }
                })
                .build();
        // Retrofit needs a base URL ending in '/', or the build fails with
        // IllegalArgumentException.
        retrofit = new Retrofit.Builder()
                .baseUrl(ApiConfig.getBaseUrl())
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory2.create())
                .build();
    }

    /**
     * Every service made by one provider shares the same client and its headers.
     */
    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    /**
     * Read on every request, so a login or logout takes effect at once.
     */
    protected String getToken() {
        // Throws ClassCastException if the Application is not MyApplication.
        return ((MyApplication) context).getToken();
    }

    /**
     * Also read on every request, like the token.
     */
    protected String getDeviceId() {
        return ((MyApplication) context).getAppDeviceId();
    }
}
