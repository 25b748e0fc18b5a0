/*
 * Retrofit service for goods comments; every call sends the user token in the access-token header.
 * The list is paged by goods id with page and pageSize plus an is_img filter. Likes, the detail
 * lookup by order number and goods id, and adding a rated comment are form posts. Images are
 * uploaded as a multipart request made from the given parts.
 */
package com.garvatix.zuzuxia365.api;

import com.garvatix.zuzuxia365.entity.BaseEntity;
import com.garvatix.zuzuxia365.entity.CommentDetailEntity;
import com.garvatix.zuzuxia365.entity.CommentEntity;
import com.garvatix.zuzuxia365.entity.CommentUploadEntity;

import io.reactivex.Flowable;

import java.util.ArrayList;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * In addComment, images[] is repeated once per list element, e.g. two images send
 * images[]=first&images[]=second, and an empty list sends none. Retrofit leaves a null String
 * argument such as content out of the form.
 */
public interface CommentApi {

    /**
     * description: 评论列表
     * @param goods_id 商品id
     */
    @FormUrlEncoded
    @POST("comment/get")
    Flowable<CommentEntity> getComments(@Header("access-token") String token,
                                        @Field("goods_id") long goods_id,
                                        @Field("is_img") long is_img,
                                        @Field("page") int page,
                                        @Field("pageSize") int pageSize);

    /**
     * description: 点赞
     * @param comment_id 评论id
     */
    @FormUrlEncoded
    @POST("comment/addLike")
    Flowable<BaseEntity> likeComment(@Header("access-token") String token, @Field("comment_id") long comment_id);

    /**
     * description: 商品评论详情
     * @param order_sn 订单号
     * @param goods_id 商品id
     */
    @FormUrlEncoded
    @POST("comment/info")
    Flowable<CommentDetailEntity> getCommentInfo(@Header("access-token") String token,
                                                 @Field("order_sn") String order_sn,
                                                 @Field("goods_id") long goods_id);
    /**
     * description: 商品添加评论
     * @param order_sn 订单号
     * @param goods_id 商品id
     * @param goods_rank 商品等级
     * @param content 内容
     * @param type 类型
     * @param images 评论图片
     * @param is_anonymous 是否匿名
     */
    @FormUrlEncoded
    @POST("comment/add")
    Flowable<BaseEntity> addComment(@Header("access-token") String token,
                                    @Field("order_sn") String order_sn,
                                    @Field("goods_id") long goods_id,
                                    @Field("goods_rank") int goods_rank,
                                    @Field("content") String content,
                                    @Field("type") int type,
                                    @Field("images[]") ArrayList<String> images,
                                    @Field("is_anonymous") int is_anonymous);

    /**
     * description: 评论上传图片
     * @param files 文件
     */
    @Multipart
    @POST("comment/upload")
    Flowable<CommentUploadEntity> uploadComment(@Header("access-token") String token,
                                                @Part ArrayList<MultipartBody.Part> files);
}
