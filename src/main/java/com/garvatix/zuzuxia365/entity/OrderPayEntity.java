/*
 * Reply wrapper whose data is one WeChat Pay request. PaymentManager.executePayment takes the
 * OrderPay and hands it to WeChatPayTask. The fields are plain strings behind read-only getters.
 * Nothing here checks, parses or signs them, so the request is used exactly as it arrived, and a
 * missing field simply reads as null. out_trade_no keeps its underscore name, which is why its
 * getter is getOut_trade_no.
 */
package com.garvatix.zuzuxia365.entity;

public class OrderPayEntity extends BaseEntity {
    private OrderPay data;

    public OrderPay getData() {
        return data;
    }

    /**
     * A WeChat Pay request, plus the trade number the app reports back after paying.
     */
    public static class OrderPay {
        private String appId;
        private String partnerId;
        private String prepayId;
        private String nonceStr;
        private String timeStamp;
        private String packageValue;
        private String sign;
        private String out_trade_no;

        public String getAppId() {
            return appId;
        }

        public String getPartnerId() {
            return partnerId;
        }

        public String getPrepayId() {
            return prepayId;
        }

        public String getNonceStr() {
            return nonceStr;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public String getPackageValue() {
            return packageValue;
        }

        public String getSign() {
            return sign;
        }

        public String getOut_trade_no() {
            return out_trade_no;
        }
    }
}
