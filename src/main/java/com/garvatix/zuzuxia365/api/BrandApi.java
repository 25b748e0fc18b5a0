/*
 * Retrofit service for brands. The brand list and the brand home page are fetched with empty POSTs
 * and no token. Only getBrandInfo sends the access-token header, with the brand id as a string
 * form field. Each call emits its parsed entity through a Flowable.
 */
package com.garvatix.zuzuxia365.api;

import com.garvatix.zuzuxia365.entity.BrandDetailEntity;
import com.garvatix.zuzuxia365.entity.BrandEntity;
import com.garvatix.zuzuxia365.entity.BrandMainEntity;

import io.reactivex.Flowable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface BrandApi {

    /**
     * description: 获取品牌列表
     */
    @POST("brand/get")
    Flowable<BrandEntity> getBrandList();

    /**
     * description: 获取品牌首页
     */
    @POST("brand/index")
    Flowable<BrandMainEntity> getBrandIndex();

    /**
     * description: 品牌专区
     * @param id 品牌id
     */
    @FormUrlEncoded
    @POST("brand/info")
    Flowable<BrandDetailEntity> getBrandInfo(@Header("access-token") String token, @Field("id") String id);
}
