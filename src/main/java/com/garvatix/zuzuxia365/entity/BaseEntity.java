/*
 * Common base of every reply type, holding code and msg.
 */
package com.garvatix.zuzuxia365.entity;

/**
 * The envelope of every backend reply: code 0 means success, msg is the text shown to the user.
 */
public class BaseEntity {
    /**
     * Gson leaves an absent code at 0, so a reply without code reads as success.
     */
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
