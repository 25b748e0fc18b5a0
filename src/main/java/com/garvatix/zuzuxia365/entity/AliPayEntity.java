/*
 * Reply envelope of the pay request, adding only data to code and msg.
 */
package com.garvatix.zuzuxia365.entity;

/**
 * data is the URL-encoded Alipay order string handed to the pay SDK.
 */
public class AliPayEntity extends BaseEntity {
    private String data;

    public String getData() {
        return data;
    }
}
