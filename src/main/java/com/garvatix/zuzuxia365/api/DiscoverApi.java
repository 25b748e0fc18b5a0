/*
 * Retrofit service for the discover feed; each of its four calls sends the user token in the
 * access-token header. Both list calls page with page and pageSize. The public feed is parsed as
 * CommentEntity, while the user's own list is parsed as DisscoverEntity.
 */
package com.garvatix.zuzuxia365.api;

import com.garvatix.zuzuxia365.entity.BaseEntity;
import com.garvatix.zuzuxia365.entity.CommentEntity;
import com.garvatix.zuzuxia365.entity.DisscoverEntity;

import io.reactivex.Flowable;

import java.util.ArrayList;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * addDiscover repeats images[] once per list element, so two images give two fields and an empty
 * list gives none; liking sends the item's long id.
 */
public interface DiscoverApi {

    /**
     * description: 发现列表
     */
    @FormUrlEncoded
    @POST("discover/get")
    Flowable<CommentEntity> getDiscoverList(@Header("access-token") String token,
                                            @Field("page") int page,
                                            @Field("pageSize") int pageSize);

    /**
     * description: 点赞
     * @param id 发现id
     */
    @FormUrlEncoded
    @POST("discover/addLike")
    Flowable<BaseEntity> likeDiscover(@Header("access-token") String token, @Field("id") long id);

    /**
     * description: 发现分享
     * @param content 分享内容
     * @param images 分享图片
     */
    @FormUrlEncoded
    @POST("discover/add")
    Flowable<BaseEntity> addDiscover(@Header("access-token") String token,
                                     @Field("content") String content,
                                     @Field("images[]") ArrayList<String> images);

    /**
     * description: 我的发现列表
     */
    @FormUrlEncoded
    @POST("discover/mylist")
    Flowable<DisscoverEntity> getMyDiscoverList(@Header("access-token") String token,
                                                @Field("page") int page,
                                                @Field("pageSize") int pageSize);
}
