/*
 * Stand-in for Alipay's payment SDK (com.alipay.sdk.app.PayTask): a billing service that can't be
 * reached from this machine, so pay answers unpaid with the SDK's network-error status 6002. Only a
 * test's own call to setResultStatus may make it answer another status.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static String resultStatus = "6002";

    public PayTask(Activity activity) {
    }

    /** For tests only: the status that pay answers; null restores the unpaid 6002. */
    public static void setResultStatus(String status) {
        resultStatus = status == null ? "6002" : status;
    }

    /** Answers in the SDK's result form: resultStatus={..};memo={..};result={..}. */
    public String pay(String orderInfo, boolean showLoading) {
        // orderInfo and showLoading are ignored, and no payment screen opens, unlike the real SDK.
        String memo = "9000".equals(resultStatus) ? "" : "网络连接出错";
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={}";
    }
}
