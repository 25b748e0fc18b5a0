/*
 * Holds one page of goods as list cards: id, name, image, brand, crowd, colour count, several
 * price texts, and collect and new flags. Goods is also the item type of the list in
 * GoodsRezuEntity. is_collect is the only field with a setter, so a card's collect state can be
 * changed in place without reloading the page.
 */
package com.garvatix.zuzuxia365.entity;

import java.util.List;

public class GoodsEntity extends BaseEntity {
    private GoodsWarp data;

    public GoodsWarp getData() {
        return data;
    }

    /**
     * A page of goods.
     */
    public static class GoodsWarp {
        private List<Goods> data;

        public List<Goods> getData() {
            return data;
        }

        public static class Goods {
            private long goods_id;
            private String goods_name;
            private String goods_img;
            private String brand_name;
            private String crowd;
            /**
             * A String, not a number, so it is shown as sent and never counted here.
             */
            private String color_sum;
            private String rent_price;
            private int rent_day;
            /**
             * The three price texts are kept side by side and none is derived from another; for
             * example, rent_price "60" with rent_day 3 does not set rent_price_day to "20" here.
             */
            private String rent_price_day;
            private String shop_price;
            private boolean is_collect;
            /**
             * Shown with the 新品 mark; is_just_new with the plainer new mark.
             */
            private boolean is_new;
            private boolean is_just_new;

            public long getGoods_id() {
                return goods_id;
            }

            public String getGoods_name() {
                return goods_name;
            }

            public String getGoods_img() {
                return goods_img;
            }

            public String getBrand_name() {
                return brand_name;
            }

            public String getCrowd() {
                return crowd;
            }

            public String getColor_sum() {
                return color_sum;
            }

            public String getRent_price() {
                return rent_price;
            }

            public int getRent_day() {
                return rent_day;
            }

            public String getRent_price_day() {
                return rent_price_day;
            }

            public String getShop_price() {
                return shop_price;
            }

            public boolean getIs_collect() {
                return is_collect;
            }

            /**
             * The only setter: after a collect action, one card can be set to true while the rest
             * of the page stays as loaded.
             */
            public void setIs_collect(boolean is_collect) {
                this.is_collect = is_collect;
            }

            public boolean getIs_new() {
                return is_new;
            }

            /**
             * Has no get prefix, unlike getIs_new above.
             */
            public boolean is_just_new() {
                return is_just_new;
            }
        }
    }
}
