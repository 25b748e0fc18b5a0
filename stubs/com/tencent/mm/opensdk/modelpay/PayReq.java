/* Stand-in for WeChat Pay's request (com.tencent.mm.opensdk.modelpay.PayReq): the fields the app fills. */
package com.tencent.mm.opensdk.modelpay;

public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
