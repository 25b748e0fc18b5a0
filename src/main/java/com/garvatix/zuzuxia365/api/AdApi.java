/*
 * Retrofit call that POSTs an integer ad id as a form field to ad/info, without a token, and emits
 * AdInfoEntity.
 */
package com.garvatix.zuzuxia365.api;

import com.garvatix.zuzuxia365.entity.AdInfoEntity;

import io.reactivex.Flowable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AdApi {

    /**
     * description: 广告详情
     */
    @FormUrlEncoded
    @POST("ad/info")
    Flowable<AdInfoEntity> getAdInfo(@Field("id") int id);

}
