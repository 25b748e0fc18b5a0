/*
 * Holds the full detail payload of one goods: name and remark texts, price texts, images, colour
 * choices, rent price options, brand, like and collect state, and recent-rental lines. Gson maps
 * the JSON key "default" onto ColorListBean.isDefault through @SerializedName, and every other
 * field maps by its own name. PriceBean and PushListBean are also used outside this payload, and
 * PriceBean has a one-argument constructor so entries can be built in code as well as parsed.
 */
package com.garvatix.zuzuxia365.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GoodsDetailEntity extends BaseEntity {
    private GoodsDetail data;

    public GoodsDetail getData() {
        return data;
    }

    public static class GoodsDetail {
        private int total;
        private int like_count;
        /**
         * Liking and collecting are kept as separate flags, so a goods can be liked without being
         * collected and the other way round.
         */
        private boolean is_like;
        private boolean is_collect;
        private String goods_name;
        private String goods_remark;
        /**
         * Kept as ready text; nothing here derives it from the price list.
         */
        private String rent_price_section;
        private String market_price;
        private String shop_price;
        /**
         * URL of the description page.
         */
        private String goods_content;
        /**
         * One URL string per image.
         */
        private List<String> goods_imgs;
        private List<ColorListBean> color_list;
        private List<PriceBean> price;
        private BrandBean brand;
        /**
         * Recent rentals, shown as a ticker.
         */
        private ArrayList<PushListBean> push_list;

        public int getTotal() {
            return total;
        }

        public int getLike_count() {
            return like_count;
        }

        /**
         * Named is_like(), without a get prefix, unlike getIs_collect() below; keep the exact
         * names when calling.
         */
        public boolean is_like() {
            return is_like;
        }

        public boolean getIs_collect() {
            return is_collect;
        }

        public String getGoods_name() {
            return goods_name;
        }

        public String getGoods_remark() {
            return goods_remark;
        }

        public String getRent_price_section() {
            return rent_price_section;
        }

        public String getMarket_price() {
            return market_price;
        }

        public String getShop_price() {
            return shop_price;
        }

        public String getGoods_content() {
            return goods_content;
        }

        public List<String> getGoods_imgs() {
            return goods_imgs;
        }

        public List<ColorListBean> getColor_list() {
            return color_list;
        }

        public List<PriceBean> getPrice() {
            return price;
        }

        public BrandBean getBrand() {
            return brand;
        }

        public ArrayList<PushListBean> getPush_list() {
            return push_list;
        }

        public static class BrandBean {
            private long id;
            private String logo;
            private String ename;
            /**
             * The brand's own collect flag, separate from the goods-level is_collect above.
             */
            private boolean is_collect;

            public long getId() {
                return id;
            }

            public String getLogo() {
                return logo;
            }

            public String getEname() {
                return ename;
            }

            public boolean isIs_collect() {
                return is_collect;
            }
        }

        public static class ColorListBean {
            private long color_id;
            private String name;
            private String img;
            /**
             * JSON key "default", a Java keyword.
             */
            @SerializedName("default")
            private boolean isDefault;

            public long getColor_id() {
                return color_id;
            }

            public String getName() {
                return name;
            }

            public String getImg() {
                return img;
            }

            /**
             * Reads the flag mapped from "default"; when the key is missing, Gson leaves this
             * primitive boolean false.
             */
            public boolean isDefault() {
                return isDefault;
            }
        }

        /**
         * A rent price for a number of days, or, with day 0, the sale price.
         */
        public static class PriceBean {
            private long rent_price_id;
            /**
             * Kept as text; for example, day 7 with price "99" is the 7-day rent price, while day
             * 0 with price "599" is the sale price.
             */
            private String price;
            private int day;

            public PriceBean() {
            }

            /**
             * Builds an entry from a price alone: rent_price_id and day stay 0, so by the class
             * rule it reads as a sale price.
             */
            public PriceBean(String price) {
                this.price = price;
            }

            public long getRent_price_id() {
                return rent_price_id;
            }

            public String getPrice() {
                return price;
            }

            public int getDay() {
                return day;
            }
        }

        /**
         * A line of the bulletin ticker; push messages carry lists of it too.
         */
        public static class PushListBean {
            private String avatar;
            private String content;

            public String getAvatar() {
                return avatar;
            }

            public String getContent() {
                return content;
            }
        }
    }
}
