/*
 * Retrofit declarations for user endpoints, each a POST carrying the token in the "access-token"
 * header and returning a Flowable of the parsed reply. updateUserInfo sends a multipart nickname
 * plus one file part, while setMobile sends the old mobile, new mobile and code as form fields.
 */
package com.garvatix.zuzuxia365.api;

import com.garvatix.zuzuxia365.entity.BaseEntity;
import com.garvatix.zuzuxia365.entity.UserEntity;

import io.reactivex.Flowable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface UserApi {

    @Multipart
    @POST("user/setInfo")
    Flowable<UserEntity> updateUserInfo(@Header("access-token") String accesss_token,
                                      @Part("nickname") RequestBody nickname, @Part MultipartBody.Part file);

    /**
     * Sends no body, only the token header.
     */
    @POST("user/info")
    Flowable<UserEntity> getUserInfo(@Header("access-token") String token);

    @FormUrlEncoded
    @POST("user/setMobile")
    Flowable<BaseEntity> setMobile(@Header("access-token") String token, @Field("mobile_old") String oldMobile, @Field("mobile") String newMobile, @Field("code") String code);
}
