/*
 * Stand-in for WeChat's SDK (com.tencent.mm.opensdk.openapi.WXAPIFactory): WeChat Pay is a billing
 * service whose app is absent from this machine, so the handle reports WeChat not installed and
 * sends nothing. Only a test's own call to setInstalled may make it report the app present.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXAPIFactory {

    private static boolean installed;

    /** For tests only. */
    public static void setInstalled(boolean value) {
        installed = value;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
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
                return installed;
            }
        };
    }
}
