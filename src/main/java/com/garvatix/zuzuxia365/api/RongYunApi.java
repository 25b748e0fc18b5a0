/*
 * Retrofit call that asks rcloud/getToken for a chat token, identifying the caller only by the
 * DeviceId header, and emits RongYunEntity.
 */
package com.garvatix.zuzuxia365.api;

import com.garvatix.zuzuxia365.entity.RongYunEntity;

import io.reactivex.Flowable;

import retrofit2.http.Header;
import retrofit2.http.POST;

public interface RongYunApi {

    /**
     * description: 获取融云的TOKEN
     */
    @POST("rcloud/getToken")
    Flowable<RongYunEntity> getRongYunToken(@Header("DeviceId") String deviceId);
}
