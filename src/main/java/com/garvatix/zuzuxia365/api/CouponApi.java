/*
 * Retrofit service for coupons; every call carries the user token in the access-token header. The
 * full list is an empty POST, and the user's own coupons are filtered by an integer order_type.
 * Claiming a coupon posts its integer id and is answered with BaseEntity.
 */
package com.garvatix.zuzuxia365.api;

import com.garvatix.zuzuxia365.entity.BaseEntity;
import com.garvatix.zuzuxia365.entity.CouponEntity;
import com.garvatix.zuzuxia365.entity.CouponListEntity;

import io.reactivex.Flowable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface CouponApi {

    /**
     * description: 优惠券列表
     */
    @POST("coupon/getList")
    Flowable<CouponListEntity> getCouponList(@Header("access-token") String token);

    /**
     * description: 我的优惠券
     * @param order_type 订单类型
     */
    @FormUrlEncoded
    @POST("coupon/get")
    Flowable<CouponEntity> getCoupons(@Header("access-token") String token, @Field("order_type") int order_type);

    /**
     * description: 领取优惠券
     * @param id 优惠券id
     */
    @FormUrlEncoded
    @POST("coupon/add")
    Flowable<BaseEntity> addCoupon(@Header("access-token") String token, @Field("id") int id);
}
