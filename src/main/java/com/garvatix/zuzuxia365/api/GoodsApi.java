/*
 * Retrofit service for goods. The config and hot-goods calls send no token, while the list, detail
 * and new-goods calls send it in the access-token header. Hot and new goods take a keyword and are
 * paged with page and pageSize.
 */
package com.garvatix.zuzuxia365.api;

import com.garvatix.zuzuxia365.entity.GoodsConfigEntity;
import com.garvatix.zuzuxia365.entity.GoodsDetailEntity;
import com.garvatix.zuzuxia365.entity.GoodsEntity;
import com.garvatix.zuzuxia365.entity.GoodsRezuEntity;

import io.reactivex.Flowable;

import java.util.HashMap;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * getGoods turns each map entry into its own form field, so the query is whatever keys the caller
 * adds, e.g. {page=1} posts page=1. Retrofit rejects a null key or value with
 * IllegalArgumentException.
 */
public interface GoodsApi {

    /**
     * description: 商品配置
     */
    @POST("goods/init")
    Flowable<GoodsConfigEntity> getGoodsInit();

    /**
     * description: 商品列表
     * @param fields 查询条件
     */
    @FormUrlEncoded
    @POST("goods/get")
    Flowable<GoodsEntity> getGoods(@Header("access-token") String token, @FieldMap HashMap<String, String> fields);

    /**
     * description: 商品详情
     * @param goods_id 商品id
     */
    @FormUrlEncoded
    @POST("goods/info")
    Flowable<GoodsDetailEntity> getGoodsInfo(@Header("access-token") String token, @Field("goods_id") String goods_id);

    /**
     * description: 热门商品
     */
    @FormUrlEncoded
    @POST("goods/hot_list")
    Flowable<GoodsRezuEntity> getHotGoods(@Field("keyword") String keyword, @Field("page") int page, @Field("pageSize") int pageSize);

    /**
     * description: 新品推荐
     */
    @FormUrlEncoded
    @POST("goods/new_list")
    Flowable<GoodsRezuEntity> getNewGoods(@Header("access-token") String token, @Field("keyword") String keyword, @Field("page") int page, @Field("pageSize") int pageSize);
}
