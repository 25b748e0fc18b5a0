/*
 * Sends a WeChat pay request built from an order. The constructor creates and registers the API
 * with the order's app id. onPreExecute checks that WeChat is installed and supports the API,
 * showing a toast and clearing payable if not. doInBackground then builds the PayReq only when
 * payable is true, and onPostExecute toasts a failure when the send result is false.
 */
package com.garvatix.zuzuxia365.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.garvatix.zuzuxia365.entity.OrderPayEntity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatPayTask extends AsyncTask{

    private Context context;

    private OrderPayEntity.OrderPay orderPay;

    private IWXAPI api;

    /**
     * Written in onPreExecute before doInBackground reads it; AsyncTask runs these in that order.
     */
    private boolean payable;

    @Override
    protected Object doInBackground(Object[] params) {
        return pay();
    }

    @Override
    protected void onPostExecute(Object o) {
        showResult((Boolean) o);
    }

    public WeChatPayTask(Activity context, OrderPayEntity.OrderPay orderPay) {
        this.context = context;
        this.orderPay = orderPay;

        api = WXAPIFactory.createWXAPI(this.context, orderPay.getAppId());
        api.registerApp(orderPay.getAppId());
    }

    @Override
    protected void onPreExecute() {
        payable = true;
        if(!api.isWXAppInstalled()){
            Toast.makeText(context, "您没有安装微信!!!", Toast.LENGTH_LONG).show();
            payable = false;
        }else if(!api.isWXAppSupportAPI()){
            Toast.makeText(context, "当前版本不支持支付功能!!!", Toast.LENGTH_LONG).show();
            payable = false;
        }
    }

    protected Boolean pay(String... strings) {
        if(payable){
            PayReq req = new PayReq();
            req.appId = orderPay.getAppId();;
            req.partnerId = orderPay.getPartnerId();
            req.prepayId = orderPay.getPrepayId();
            req.nonceStr = orderPay.getNonceStr();
            req.timeStamp = orderPay.getTimeStamp();
            req.packageValue = orderPay.getPackageValue();
            req.sign = orderPay.getSign();
            // The returned value only reports whether the request was sent; no payment result
            // reaches this class.
            return api.sendReq(req);
        }
        // An unpayable run returns false, so the failure toast follows the earlier install or
        // version toast.
        return false;
    }

    protected void showResult(Boolean response){

        if(!response) {
            Toast.makeText(context, "微信支付失败!!!", Toast.LENGTH_LONG).show();
        }
    }
}
