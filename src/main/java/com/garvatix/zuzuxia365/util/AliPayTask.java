/*
 * Runs an Alipay payment off the main thread and reports the outcome to a callback. doInBackground
 * calls pay, which blocks on PayTask.pay with the order string. onPostExecute then passes the raw
 * result string to handleResult on the UI thread, which parses it with AliPayFormat and turns its
 * status code into a message.
 */
package com.garvatix.zuzuxia365.util;

import android.app.Activity;
import android.os.AsyncTask;

import com.alipay.sdk.app.PayTask;
import com.garvatix.zuzuxia365.entity.AliPayFormat;

public class AliPayTask extends AsyncTask{

    private Activity activity;
    private String orderInfo;
    private ResultCallback listener;

    @Override
    protected Object doInBackground(Object[] params) {
        return pay();
    }

    @Override
    protected void onPostExecute(Object o) {
        handleResult((String) o);
    }

    public AliPayTask(Activity activity, String orderInfo, ResultCallback listener) {
        this.activity = activity;
        this.orderInfo = orderInfo;
        this.listener = listener;
    }

    protected String pay(String... strings) {
        PayTask task = new PayTask(activity);
        return task.pay(orderInfo, true);
    }

    protected void handleResult(String result){

        AliPayFormat payFormat = new AliPayFormat(result);
        // Only status 9000 counts as success. 8000 and 6004 get the in-progress message, 6001 the
        // cancelled one, and any other code a generic failure. With a null listener the result is
        // dropped.
        if("9000".equals(payFormat.getResultStatus())) {
            if(listener!=null) {

                listener.onSuccess("租借成功，快递签收次日开始计费。");
            }
        }else{
            if(listener!=null) {
                if ("8000".equals(payFormat.getResultStatus()) || "6004".equals(payFormat.getResultStatus())) {
                    listener.onFailure("支付进行中...支付结果请以您的支付宝为准");
                } else if(payFormat.getResultStatus().equals("6001")) {
                    listener.onFailure("支付已取消");
                }else{
                    listener.onFailure("支付失败");
                }
            }
        }
    }

}
