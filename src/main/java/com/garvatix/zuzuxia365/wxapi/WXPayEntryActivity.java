/*
 * Receives the payment result intent through the WeChat SDK, which calls onResp. The response code
 * picks a success or failure message for the callback PaymentManager holds, and the activity
 * finishes whether or not a callback is set.
 */
package com.garvatix.zuzuxia365.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.garvatix.zuzuxia365.util.PaymentManager;
import com.garvatix.zuzuxia365.util.ResultCallback;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The screen WeChat answers a payment to. It hands the answer to the callback of the payment
 * under way and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
    }

    @Override
    public void onResp(BaseResp resp) {
        ResultCallback callback = PaymentManager.getInstance().getWeChatCallback();
        // With no callback registered, the result is dropped and the screen still closes.
        if (callback != null) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                callback.onSuccess("租借成功，快递签收次日开始计费。");
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                callback.onFailure("支付已取消");
            } else {
                callback.onFailure("支付失败");
            }
        }
        finish();
    }
}
