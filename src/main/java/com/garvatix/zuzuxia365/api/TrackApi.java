/*
 * Retrofit call that POSTs to track/get with the user token in the access-token header and emits
 * TrackEntity.
 */
package com.garvatix.zuzuxia365.api;

import com.garvatix.zuzuxia365.entity.TrackEntity;

import io.reactivex.Flowable;

import retrofit2.http.Header;
import retrofit2.http.POST;

public interface TrackApi {

    /**
     * description: 获取足迹
     */
    @POST("track/get")
    Flowable<TrackEntity> getTrack(@Header("access-token") String token);
}
