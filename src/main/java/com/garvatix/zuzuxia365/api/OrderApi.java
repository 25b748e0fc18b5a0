package com.garvatix.zuzuxia365.api;

import com.garvatix.zuzuxia365.entity.BaseEntity;
import com.garvatix.zuzuxia365.entity.OrderDetailEntity;
import com.garvatix.zuzuxia365.entity.OrderEntity;
import com.garvatix.zuzuxia365.entity.OrderHistoryEntity;

import io.reactivex.Flowable;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface OrderApi {

    /**
     * description: 获取订单
     */
    @POST("order/get")
    Flowable<OrderEntity> getOrders(@Header("access-token") String token);

    /**
     * description: 保证金记录
     */
    @FormUrlEncoded
    @POST("order/deposit")
    Flowable<OrderHistoryEntity> getDeposits(@Header("access-token") String token, @Field("page") int page, @Field("pageSize") int pageSize);

    /**
     * description: 历史订单
     * @param type 类型
     */
    @FormUrlEncoded
    @POST("order/history")
    Flowable<OrderHistoryEntity> getOrderHistory(@Header("access-token") String token, @Field("page") int page, @Field("pageSize") int pageSize, @Field("type") int type);

    /**
     * description: 新增订单
     * @param goods_id 商品id
     * @param type 类型
     * @param rent_price_id 租金id
     * @param color_id 颜色id
     */
    @FormUrlEncoded
    @POST("order/add")
    Flowable<BaseEntity> addOrder(@Header("access-token") String token,
                                  @Field("goods_id") long goods_id,
                                  @Field("type") int type,
                                  @Field("rent_price_id") long rent_price_id,
                                  @Field("color_id") long color_id);

    /**
     * description: 订单详情
     * @param order_sn 订单号
     */
    @FormUrlEncoded
    @POST("order/info")
    Flowable<OrderDetailEntity> getOrderDetail(@Header("access-token") String token, @Field("order_sn") String order_sn);

    /**
     * description: 退保证金
     * @param order_sn 订单号
     * @param goods_id 商品id
     */
    @FormUrlEncoded
    @POST("order/refund_deposit")
    Flowable<BaseEntity> refundDeposit(@Header("access-token") String token, @Field("order_sn") String order_sn, @Field("goods_id") long goods_id);

    /**
     * description: 归还
     * @param order_sn 订单号
     * @param goods_id 商品id
     * @param shipping_name 快递名称
     * @param shipping_code 快递编号
     */
    @FormUrlEncoded
    @POST("order/give_back")
    Flowable<BaseEntity> giveBack(@Header("access-token") String token,
                                  @Field("order_sn") String order_sn,
                                  @Field("goods_id") long goods_id,
                                  @Field("shipping_name") String shipping_name,
                                  @Field("shipping_code") String shipping_code);
    /**
     * description: 支付查询
     * @param pay_name 支付方式
     * @param out_trade_no 流水单号
     */
    @FormUrlEncoded
    @POST("order/pay_query")
    Flowable<BaseEntity> queryPayment(@Header("access-token") String token,
                                      @Field("pay_name") String pay_name,
                                      @Field("out_trade_no") String out_trade_no);
    /**
     * description: 编辑订单
     * @param order_sn 订单号
     * @param ac 操作
     */
    @FormUrlEncoded
    @POST("order/edit")
    Flowable<BaseEntity> editOrder(@Header("access-token") String token,
                                   @Field("order_sn") String order_sn,
                                   @Field("ac") String ac,
                                   @Field("goods_id") long goods_id);
    /**
     * description: 获取续租的支付信息
     * @param pay_name 支付方式
     * @param order_sn 订单号
     * @param goods_id 商品id
     * @param device_info 设备id
     * @param rent_price_id 租金id
     */
    @FormUrlEncoded
    @POST("order/pay_relet")
    Flowable<ResponseBody> createReletPayment(@Header("access-token") String token,
                                             @Field("pay_name") String pay_name,
                                             @Field("order_sn") String order_sn,
                                             @Field("goods_id") long goods_id,
                                             @Field("device_info") String device_info,
                                             @Field("rent_price_id") int rent_price_id);

    /**
     * description: 获取支付信息
     * @param device_info 设备id
     * @param body 内容
     * @param order_sn 订单号
     * @param pay_price 支付金额
     * @param pay_name 支付方式
     * @param coupon_id 优惠券id
     */
    @FormUrlEncoded
    @POST("order/pay_verify")
    Flowable<ResponseBody> verifyPayment(@Header("access-token") String token,
                                     @Field("device_info") String device_info,
                                     @Field("body") String body,
                                     @Field("order_sn") String order_sn,
                                     @Field("pay_price") int pay_price,
                                     @Field("pay_name") String pay_name,
                                     @Field("coupon_id") Integer coupon_id);
    /**
     * description: 确认收货
     * @param order_sn 订单号
     */
    @FormUrlEncoded
    @POST("order/receiving_confirm")
    Flowable<BaseEntity> confirmReceiving(@Header("access-token") String token,
                                          @Field("order_sn") String order_sn);
    /**
     * description: 订单收货地址
     * @param order_sn 订单号
     * @param address_id 地址id
     */
    @FormUrlEncoded
    @POST("order/save")
    Flowable<BaseEntity> saveOrderAddress(@Header("access-token") String token,
                                          @Field("order_sn") String order_sn,
                                          @Field("address_id") long address_id);
    /**
     * description: 删除订单
     * @param order_sn 订单号
     * @param goods_id 商品id
     */
    @FormUrlEncoded
    @POST("order/del")
    Flowable<BaseEntity> deleteOrder(@Header("access-token") String token,
                                     @Field("order_sn") String order_sn,
                                     @Field("goods_id") long goods_id);

}
