/*
 * Stand-in for WeChat's SDK (com.tencent.mm.opensdk.openapi.WXAPIFactory): WeChat Pay is a billing
 * service whose app is absent from this machine, so the handle reports WeChat not installed and
 * sends nothing. Only a test's own call to setInstalled may make it report the app present; a
 * request sent then is answered as WeChat answers, through the app's wxapi.WXPayEntryActivity:
 * cancelled, so unpaid, unless a test's own call to setPaid says paid.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXAPIFactory {

    private static boolean installed;
    private static boolean paid;

    /** For tests only. */
    public static void setInstalled(boolean value) {
        installed = value;
    }

    /** For tests only. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    /**
     * The app id given here, and the one passed to registerApp, is ignored: nothing is registered
     * with WeChat, unlike the SDK, which registers the id with WeChat.
     */
    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return installed;
            }

            @Override
            public boolean isWXAppInstalled() {
                return installed;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return installed;
            }

            @Override
            public boolean sendReq(PayReq req) {
                if (!installed) {
                    return false;
                }
                final Intent answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .putExtra("errCode", paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(answer);
                    }
                });
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra("errCode")) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra("errCode", BaseResp.ErrCode.ERR_USER_CANCEL);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
