/*
 * Reply wrapper whose data holds a single token string; getData() is null when the reply carries
 * no data.
 */
package com.garvatix.zuzuxia365.entity;

public class RongYunEntity extends BaseEntity {
    private RongYun data;

    public RongYun getData() {
        return data;
    }

    public static class RongYun {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
