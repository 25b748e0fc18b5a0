package com.garvatix.zuzuxia365.util;

import android.app.Activity;

import com.garvatix.zuzuxia365.entity.OrderPayEntity;

/**
 * Starts the payment an order's pay data calls for: WeChat Pay for an OrderPay request, Alipay
 * for an Alipay order string.
 */
public class PaymentManager {

    private static PaymentManager instance;

    public static synchronized PaymentManager getInstance() {
        if (instance == null) {
            instance = new PaymentManager();
        }
        return instance;
    }

    /**
     * WeChat Pay reports its outcome to a WXPayEntryActivity, not to this call, so callback
     * is not called here; a request that cannot be sent is shown by WeChatPayTask.
     */
    public void executePayment(Activity activity, OrderPayEntity.OrderPay orderPay, ResultCallback callback) {
        new WeChatPayTask(activity, orderPay).execute(new String[0]);
    }

    public void executePayment(Activity activity, String orderInfo, ResultCallback callback) {
        new AliPayTask(activity, orderInfo, callback).execute(new String[0]);
    }
}
