/*
 * Holds the detail payload of one order: its type, a shipping flag, the latest logistics step, the
 * delivery address, price totals, pay and shipping times, and the ordered goods. All money values
 * are Strings, so the totals arrive ready to show and nothing here adds them up. A view that needs
 * a sum must parse the texts itself. Each section is its own nested bean reached through
 * OrderDetail's getters.
 */
package com.garvatix.zuzuxia365.entity;

import java.util.List;

public class OrderDetailEntity extends BaseEntity {
    private OrderDetail data;

    public OrderDetail getData() {
        return data;
    }

    public static class OrderDetail {
        private int order_type;
        private boolean is_shipping;
        /**
         * Null before shipping, so check it before reading last_name or last_time.
         */
        private ExpressBean express;
        private ShippingBean shipping;
        private PriceBean price;
        private OrderTimeBean order_time;
        private List<GoodsListBean> goods_list;

        public int getOrder_type() {
            return order_type;
        }

        public boolean isIs_shipping() {
            return is_shipping;
        }

        public ExpressBean getExpress() {
            return express;
        }

        public ShippingBean getShipping() {
            return shipping;
        }

        public PriceBean getPrice() {
            return price;
        }

        public OrderTimeBean getOrder_time() {
            return order_time;
        }

        public List<GoodsListBean> getGoods_list() {
            return goods_list;
        }

        /**
         * The latest logistics step, or null before shipping.
         */
        public static class ExpressBean {
            private String last_name;
            private String last_time;

            public String getLast_name() {
                return last_name;
            }

            public String getLast_time() {
                return last_time;
            }
        }

        /**
         * The delivery address.
         */
        public static class ShippingBean {
            private String consignee;
            private String mobile;
            private String address;

            public String getConsignee() {
                return consignee;
            }

            public String getMobile() {
                return mobile;
            }

            public String getAddress() {
                return address;
            }
        }

        /**
         * Totals of the order.
         */
        public static class PriceBean {
            /**
             * Five separate texts; for example, goods_total "100", deposit_total "500", coupon
             * "10" and shipping_price "0" are shown as given, and order_amount arrives as its own
             * value instead of being computed from them.
             */
            private String goods_total;
            private String deposit_total;
            private String coupon;
            private String shipping_price;
            private String order_amount;

            public String getGoods_total() {
                return goods_total;
            }

            public String getDeposit_total() {
                return deposit_total;
            }

            public String getCoupon() {
                return coupon;
            }

            public String getShipping_price() {
                return shipping_price;
            }

            public String getOrder_amount() {
                return order_amount;
            }
        }

        public static class OrderTimeBean {
            /**
             * Both times are kept as text in the server's format and are never parsed here.
             */
            private String pay_time;
            private String shipping_time;

            public String getPay_time() {
                return pay_time;
            }

            public String getShipping_time() {
                return shipping_time;
            }
        }

        public static class GoodsListBean {
            private String brand_name;
            private String goods_name;
            private String goods_color;
            private String goods_img;
            /**
             * Item count for this line; the price texts beside it are not multiplied by it here.
             */
            private int goods_num;
            private String rent_price;
            /**
             * A third price text for the line, kept apart from rent_price and goods_price.
             */
            private String pledge_price;
            private String goods_price;

            public String getBrand_name() {
                return brand_name;
            }

            public String getGoods_name() {
                return goods_name;
            }

            public String getGoods_color() {
                return goods_color;
            }

            public String getGoods_img() {
                return goods_img;
            }

            public int getGoods_num() {
                return goods_num;
            }

            public String getRent_price() {
                return rent_price;
            }

            public String getPledge_price() {
                return pledge_price;
            }

            public String getGoods_price() {
                return goods_price;
            }
        }
    }
}
