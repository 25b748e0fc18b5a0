/*
 * Retrofit service for the user's saved addresses; every call sends the user token in the
 * access-token header. Add and edit send the whole Address as the request body, written by the
 * Retrofit instance's converter. Delete sends only an address_id form field. Each call returns a
 * Flowable that emits the parsed response.
 */
package com.garvatix.zuzuxia365.api;

import com.garvatix.zuzuxia365.entity.AddressEntity;
import com.garvatix.zuzuxia365.entity.BaseEntity;

import io.reactivex.Flowable;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface AddressApi {

    /**
     * description: 获取已保存的地址
     */
    @POST("address/get")
    Flowable<AddressEntity> getAddresses(@Header("access-token") String token);

    /**
     * description: 新增地址
     * @param address 地址内容
     */
    @POST("address/add")
    Flowable<BaseEntity> addAddress(@Header("access-token") String token, @Body AddressEntity.Address address);

    /**
     * description: 删除地址
     * @param address_id 地址id
     */
    @FormUrlEncoded
    @POST("address/del")
    Flowable<BaseEntity> deleteAddress(@Header("access-token") String token, @Field("address_id") String address_id);

    /**
     * description: 编辑地址
     * @param address 地址内容
     */
    @POST("address/edit")
    Flowable<BaseEntity> editAddress(@Header("access-token") String token, @Body AddressEntity.Address address);
}
