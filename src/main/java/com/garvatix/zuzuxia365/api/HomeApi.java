/*
 * Retrofit call that POSTs an empty request to index/get without a token and emits HomeEntity.
 */
package com.garvatix.zuzuxia365.api;

import com.garvatix.zuzuxia365.entity.HomeEntity;

import io.reactivex.Flowable;

import retrofit2.http.POST;

public interface HomeApi {

    /**
     * description: 获取首页
     */
    @POST("index/get")
    Flowable<HomeEntity> getHome();
}
