/*
 * Holds a coupon response whose payload is two lists of the same Coupon type, so one row layout
 * can show both. Which group a coupon belongs to is known from the list it arrives in, and the
 * flags on each Coupon refine that. Every field is read-only here.
 */
package com.garvatix.zuzuxia365.entity;

import java.util.List;

public class CouponEntity extends BaseEntity {
    private CouponWarp data;

    public CouponWarp getData() {
        return data;
    }

    public static class CouponWarp {
        /**
         * Usable coupons.
         */
        private List<Coupon> list;
        /**
         * Used or expired coupons.
         */
        private List<Coupon> use_lose_list;

        public List<Coupon> getList() {
            return list;
        }

        public List<Coupon> getUse_lose_list() {
            return use_lose_list;
        }

        public static class Coupon {
            private int id;
            private String name;
            /**
             * Kept as text, e.g. "12.8".
             */
            private String money;
            private String type;
            /**
             * Kept as a String, so whatever date format the server sends is shown unchanged and is
             * never parsed here.
             */
            private String use_time;
            /**
             * Whether the coupon can be used now.
             */
            private boolean is_use;
            /**
             * Independent of is_use: both flags can be true at once, for a coupon that is still
             * usable but close to expiry.
             */
            private boolean is_will_expire;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getMoney() {
                return money;
            }

            public String getType() {
                return type;
            }

            public String getUse_time() {
                return use_time;
            }

            /**
             * Has no get or is prefix, unlike isIs_will_expire below, so callers must use this
             * exact name.
             */
            public boolean is_use() {
                return is_use;
            }

            public boolean isIs_will_expire() {
                return is_will_expire;
            }
        }
    }
}
