/*
 * Models an order response as data holding four lists, rent_list, buy_list, sign_list and
 * back_list, each made of OrderWarp groups. An OrderWarp carries one order_type and order_sn plus
 * a list of Order lines. Each Order describes one goods line: brand, goods, prices, rent days,
 * status flags and two renewal option lists typed RentPriceList and RentPrice. The classes here
 * are plain holders whose getters return the stored references. Order implements Serializable, and
 * both renewal element types and ArrayList are serializable too.
 */
package com.garvatix.zuzuxia365.entity;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("unused")
public class OrderEntity extends BaseEntity {


    /**
     * Null until setData is called.
     */
    private OrderWarpList data;

    public OrderWarpList getData() {
        return data;
    }

    public void setData(OrderWarpList data) {
        this.data = data;
    }

    /**
     * Groups the four lists. None is given a default, so a list that was never set stays null
     * rather than empty, and iterating one needs a null check first.
     */
    public static class OrderWarpList {

        /**
         * Declared package-private rather than private, so other classes in this package can reach
         * the lists without the accessors.
         */
        ArrayList<OrderWarp> rent_list;
        ArrayList<OrderWarp> buy_list;
        ArrayList<OrderWarp> sign_list;
        ArrayList<OrderWarp> back_list;

        public ArrayList<OrderWarp> getRent_list() {
            return rent_list;
        }

        public void setRent_list(ArrayList<OrderWarp> rent_list) {
            this.rent_list = rent_list;
        }

        public ArrayList<OrderWarp> getBuy_list() {
            return buy_list;
        }

        public void setBuy_list(ArrayList<OrderWarp> buy_list) {
            this.buy_list = buy_list;
        }

        public ArrayList<OrderWarp> getSign_list() {
            return sign_list;
        }

        public void setSign_list(ArrayList<OrderWarp> sign_list) {
            this.sign_list = sign_list;
        }

        public ArrayList<OrderWarp> getBack_list() {
            return back_list;
        }

        public void setBack_list(ArrayList<OrderWarp> back_list) {
            this.back_list = back_list;
        }

        /**
         * One group of Order lines under a single order_type and order_sn; the no-argument
         * constructor lets it be created empty and filled through setters.
         */
        public static class OrderWarp {

            public OrderWarp() {
            }

            /**
             * A bare int with no named values in this code; an unset group reads 0.
             */
            int order_type;
            String order_sn;
            ArrayList<Order> list;

            public int getOrder_type() {
                return order_type;
            }

            public void setOrder_type(int order_type) {
                this.order_type = order_type;
            }

            public String getOrder_sn() {
                return order_sn;
            }

            public void setOrder_sn(String order_sn) {
                this.order_sn = order_sn;
            }

            public ArrayList<Order> getList() {
                return list;
            }

            public void setList(ArrayList<Order> list) {
                this.list = list;
            }

            /**
             * One goods line of an order. Java serialization writes every field, so a new field
             * whose type is not Serializable would make writing fail with
             * NotSerializableException.
             */
            public static class Order implements Serializable {

                private String brand_ename;
                private long goods_id;
                private String goods_name;
                private String goods_img;
                private String goods_color;
                /**
                 * Like OrderWarp.order_type, type and pledge_status are bare ints with no named
                 * values here, and they default to 0.
                 */
                private int type;
                private int goods_num;
                /**
                 * Prices here are Strings, so any arithmetic needs parsing first; RentPriceList,
                 * by contrast, holds its price as an int.
                 */
                private String goods_price;
                /**
                 * Kept per line and separate from the enclosing OrderWarp's order_sn; nothing here
                 * keeps the two equal.
                 */
                private String order_sn;
                private String rent_price;
                private String pledge_price;
                private String brand_name;
                private int rent_day;
                /**
                 * Renewal options as RentPriceList entries with an int price and day. relet_day
                 * below holds RentPrice entries with a String price and rent_day instead; the two
                 * lists are set independently.
                 */
                private ArrayList<RentPriceList> relet_price_list;
                private ArrayList<RentPrice> relet_day;
                private int pledge_status;
                private String give_back_day;
                /**
                 * These six flags are false when never set. Each getter keeps the field's own
                 * name, such as is_expire(), while confirm_give_back is read through
                 * isConfirm_give_back().
                 */
                private boolean is_expire;
                private boolean is_overdue;
                private boolean is_relet;
                private boolean is_give_back;
                private boolean confirm_give_back;
                private boolean is_comment;

                public String getBrand_ename() {
                    return brand_ename;
                }

                public void setBrand_ename(String brand_ename) {
                    this.brand_ename = brand_ename;
                }

                public String getBrand_name() {
                    return brand_name;
                }

                public void setBrand_name(String brand_name) {
                    this.brand_name = brand_name;
                }

                public String getGoods_color() {
                    return goods_color;
                }

                public void setGoods_color(String goods_color) {
                    this.goods_color = goods_color;
                }

                public long getGoods_id() {
                    return goods_id;
                }

                public void setGoods_id(long goods_id) {
                    this.goods_id = goods_id;
                }

                public String getGoods_img() {
                    return goods_img;
                }

                public void setGoods_img(String goods_img) {
                    this.goods_img = goods_img;
                }

                public String getGoods_name() {
                    return goods_name;
                }

                public void setGoods_name(String goods_name) {
                    this.goods_name = goods_name;
                }

                public int getGoods_num() {
                    return goods_num;
                }

                public void setGoods_num(int goods_num) {
                    this.goods_num = goods_num;
                }

                public String getGoods_price() {
                    return goods_price;
                }

                public void setGoods_price(String goods_price) {
                    this.goods_price = goods_price;
                }

                public String getOrder_sn() {
                    return order_sn;
                }

                public void setOrder_sn(String order_sn) {
                    this.order_sn = order_sn;
                }

                public String getPledge_price() {
                    return pledge_price;
                }

                public void setPledge_price(String pledge_price) {
                    this.pledge_price = pledge_price;
                }

                public int getType() {
                    return type;
                }

                public void setType(int type) {
                    this.type = type;
                }

                public int getRent_day() {
                    return rent_day;
                }

                public void setRent_day(int rent_day) {
                    this.rent_day = rent_day;
                }

                public String getRent_price() {
                    return rent_price;
                }

                public void setRent_price(String rent_price) {
                    this.rent_price = rent_price;
                }

                public ArrayList<RentPrice> getRelet_day() {
                    return relet_day;
                }

                public void setRelet_day(ArrayList<RentPrice> relet_day) {
                    this.relet_day = relet_day;
                }

                public int getPledge_status() {
                    return pledge_status;
                }

                public void setPledge_status(int pledge_status) {
                    this.pledge_status = pledge_status;
                }

                public String getGive_back_day() {
                    return give_back_day;
                }

                public void setGive_back_day(String give_back_day) {
                    this.give_back_day = give_back_day;
                }

                public boolean is_relet() {
                    return is_relet;
                }

                public void setIs_relet(boolean is_relet) {
                    this.is_relet = is_relet;
                }

                public boolean is_give_back() {
                    return is_give_back;
                }

                public void setIs_give_back(boolean is_give_back) {
                    this.is_give_back = is_give_back;
                }

                public boolean is_overdue() {
                    return is_overdue;
                }

                public void setIs_overdue(boolean is_overdue) {
                    this.is_overdue = is_overdue;
                }

                public boolean isConfirm_give_back() {
                    return confirm_give_back;
                }

                public void setConfirm_give_back(boolean confirm_give_back) {
                    this.confirm_give_back = confirm_give_back;
                }

                public ArrayList<RentPriceList> getRelet_price_list() {
                    return relet_price_list;
                }

                public void setRelet_price_list(ArrayList<RentPriceList> relet_price_list) {
                    this.relet_price_list = relet_price_list;
                }

                public boolean is_expire() {
                    return is_expire;
                }

                public void setIs_expire(boolean is_expire) {
                    this.is_expire = is_expire;
                }

                public boolean is_comment() {
                    return is_comment;
                }

                public void setIs_comment(boolean is_comment) {
                    this.is_comment = is_comment;
                }
            }
        }
    }

}
