/*
 * Retrofit service for sign-in, and none of its calls use the access-token header. Checking a
 * mobile number and sending an SMS code post form fields only. Login posts the mobile and code,
 * and for third-party sign-in also openid, nickname, avatar and type. It sends the device id in a
 * DeviceId header and emits AccountEntity.
 */
package com.garvatix.zuzuxia365.api;

import com.garvatix.zuzuxia365.entity.AccountEntity;
import com.garvatix.zuzuxia365.entity.CheckMobileEntity;

import io.reactivex.Flowable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface LoginApi {

    /**
     * description: 检查手机号码
     * @param mobile 手机号码
     */
    @FormUrlEncoded
    @POST("sms/check_mobile")
    Flowable<CheckMobileEntity> checkMobile(@Field("mobile") String mobile);

    /**
     * description: 发送验证码
     * @param mobile 手机号码
     */
    @FormUrlEncoded
    @POST("sms/send")
    Flowable<CheckMobileEntity> sendSms(@Field("mobile") String mobile, @Field("code") String code);

    /**
     * description: 登录
     * @param deviceId 设备id
     * @param mobile 手机号码
     * @param code 验证码
     * @param openid 第三方账号id
     */
    @FormUrlEncoded
    @POST("user/login")
    Flowable<AccountEntity> login(@Header("DeviceId") String deviceId,
                                  @Field("mobile") String mobile,
                                  @Field("code") String code,
                                  @Field("openid") String openid,
                                  @Field("nickname") String nickname,
                                  @Field("avatar") String avatar,
                                  @Field("type") String type);


    /**
     * Posts the third-party openid and its type to user/loginIsBinding, with no header, and parses
     * the answer as the same AccountEntity that login returns.
     */
    @FormUrlEncoded
    @POST("user/loginIsBinding")
    Flowable<AccountEntity> checkBinding(@Field("openid") String openid, @Field("type") String type);
}
