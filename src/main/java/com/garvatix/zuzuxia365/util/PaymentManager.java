/*
 * Process-wide singleton that starts payments. The WeChat path stores its callback, because the
 * outcome arrives later in another activity. The Alipay path passes its callback straight to its
 * task.
 */
package com.garvatix.zuzuxia365.util;

import android.app.Activity;

import com.garvatix.zuzuxia365.entity.OrderPayEntity;

/**
 * Starts the payment an order's pay data calls for: WeChat Pay for an OrderPay request, Alipay
 * for an Alipay order string.
 */
public class PaymentManager {

    private static PaymentManager instance;

    /**
     * synchronized keeps two threads from each creating an instance on first use.
     */
    public static synchronized PaymentManager getInstance() {
        if (instance == null) {
            instance = new PaymentManager();
        }
        return instance;
    }

    /**
     * One slot only: starting a second WeChat payment replaces the callback of the first.
     */
    private ResultCallback weChatCallback;

    /**
     * WeChat Pay reports its outcome to WXPayEntryActivity, which hands it to callback; a request
     * that cannot be sent is shown by WeChatPayTask.
     */
    public void executePayment(Activity activity, OrderPayEntity.OrderPay orderPay, ResultCallback callback) {
        weChatCallback = callback;
        // The callback is stored before the task starts, so it is already set when the result
        // comes back.
        new WeChatPayTask(activity, orderPay).execute(new String[0]);
    }

    /** The callback of the latest WeChat payment. */
    public ResultCallback getWeChatCallback() {
        return weChatCallback;
    }

    public void executePayment(Activity activity, String orderInfo, ResultCallback callback) {
        // No stored state, so Alipay payments running at once keep their own callbacks.
        new AliPayTask(activity, orderInfo, callback).execute(new String[0]);
    }
}
