/*
 * Retrofit call that posts one feedback entry as form fields: nickname, content, an integer
 * problem type and a long content_id. It sends the user token in the access-token header and is
 * answered with BaseEntity.
 */
package com.garvatix.zuzuxia365.api;

import com.garvatix.zuzuxia365.entity.BaseEntity;

import io.reactivex.Flowable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface FeedbackApi {

    /**
     * description: 意见反馈
     * @param nick_name 昵称
     * @param content 内容
     * @param type 问题类型
     * @param content_id 内容id
     */
    @FormUrlEncoded
    @POST("service/feedback")
    Flowable<BaseEntity> submitFeedback(@Header("access-token") String token,
                                        @Field("nick_name") String nick_name,
                                        @Field("content") String content,
                                        @Field("type") int type,
                                        @Field("content_id") long content_id);
}
