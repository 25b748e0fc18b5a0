/*
 * Retrofit call that POSTs a string topic id to topic/info as a form field, with no token header,
 * and emits DissertationEntity.
 */
package com.garvatix.zuzuxia365.api;

import com.garvatix.zuzuxia365.entity.DissertationEntity;

import io.reactivex.Flowable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TopicApi {

    /**
     * description: 文章内容
     * @param id 文章id
     */
    @FormUrlEncoded
    @POST("topic/info")
    Flowable<DissertationEntity> getTopicInfo(@Field("id") String id);

}
