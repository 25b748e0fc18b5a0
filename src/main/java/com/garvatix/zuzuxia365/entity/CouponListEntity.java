/*
 * Response whose data is an ArrayList of the Coupon type nested in CouponEntity.CouponWarp, stored
 * and returned with no copy.
 */
package com.garvatix.zuzuxia365.entity;

import java.util.ArrayList;

public class CouponListEntity extends BaseEntity {
    private ArrayList<CouponEntity.CouponWarp.Coupon> data;

    public ArrayList<CouponEntity.CouponWarp.Coupon> getData() {
        return data;
    }

    public void setData(ArrayList<CouponEntity.CouponWarp.Coupon> data) {
        this.data = data;
    }
}
