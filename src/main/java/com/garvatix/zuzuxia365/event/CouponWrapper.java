/*
 * Event carrying the chosen coupon to whichever order screen is waiting for it.
 */
package com.garvatix.zuzuxia365.event;

import com.garvatix.zuzuxia365.entity.CouponEntity;

/**
 * Posted when a coupon is picked for an order.
 */
public class CouponWrapper {
    public CouponEntity.CouponWarp.Coupon coupon;

    public CouponWrapper(CouponEntity.CouponWarp.Coupon coupon) {
        this.coupon = coupon;
    }
}
