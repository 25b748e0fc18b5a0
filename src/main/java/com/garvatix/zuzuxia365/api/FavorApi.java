/*
 * Retrofit service for saved goods and brands, plus goods likes; every call sends the user token
 * in the access-token header. Saved goods are listed with page and pageSize, or cleared with one
 * empty POST. Brands are saved either one id at a time with an integer collect value, or as
 * several ids packed by the caller into a single ids string.
 */
package com.garvatix.zuzuxia365.api;

import com.garvatix.zuzuxia365.entity.BaseEntity;
import com.garvatix.zuzuxia365.entity.FavorBrandEntity;
import com.garvatix.zuzuxia365.entity.FavorEntity;

import io.reactivex.Flowable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * In dealFavorGoods, Retrofit URL-encodes the path string into {deal}, so a value of del posts to
 * goods_collect/del. A null value makes Retrofit throw before anything is sent.
 */
public interface FavorApi {

    /**
     * description: 商品收藏列表
     */
    @FormUrlEncoded
    @POST("goods_collect/get")
    Flowable<FavorEntity> getFavorites(@Header("access-token") String token,
                                       @Field("page") int page,
                                       @Field("pageSize") int pageSize);

    /**
     * description: 商品收藏、取消收藏(增删改)
     * @param goods_id 商品id
     * @param path 操作类型
     */
    @FormUrlEncoded
    @POST("goods_collect/{deal}")
    Flowable<BaseEntity> dealFavorGoods(@Header("access-token") String token,
                                        @Field("goods_id") long goods_id,
                                        @Path("deal") String path);
    /**
     * description: 清空所有收藏
     */
    @POST("goods_collect/del_all")
    Flowable<BaseEntity> clearFavorites(@Header("access-token") String token);

    /**
     * description: 商品点赞
     * @param goods_id 商品id
     */
    @FormUrlEncoded
    @POST("goods/addLike")
    Flowable<BaseEntity> likeGoods(@Header("access-token") String token, @Field("goods_id") long goods_id);

    /**
     * description: 获取收藏的品牌
     */
    @POST("brand/collect")
    Flowable<FavorBrandEntity> getFavorBrands(@Header("access-token") String token);

    /**
     * description: 增加收藏品牌
     * @param id 品牌id
     */
    @FormUrlEncoded
    @POST("brand/add_collect")
    Flowable<BaseEntity> addFavorBrand(@Header("access-token") String token,
                                       @Field("id") String id,
                                       @Field("collect") int collect);

    /**
     * description: 批量增加收藏品牌
     * @param ids 品牌id
     */
    @FormUrlEncoded
    @POST("brand/add_collects")
    Flowable<BaseEntity> addFavorBrands(@Header("access-token") String token, @Field("ids") String ids);

}
