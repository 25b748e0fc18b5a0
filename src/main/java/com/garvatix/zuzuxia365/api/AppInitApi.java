/*
 * Retrofit call that POSTs an empty request to app/init, with no token header, and emits
 * DefaultSettingEntity.
 */
package com.garvatix.zuzuxia365.api;

import com.garvatix.zuzuxia365.entity.DefaultSettingEntity;

import io.reactivex.Flowable;

import retrofit2.http.POST;

public interface AppInitApi {

    /**
     * description: 获取初始化内容
     */
    @POST("app/init")
    Flowable<DefaultSettingEntity> getAppInit();
}
