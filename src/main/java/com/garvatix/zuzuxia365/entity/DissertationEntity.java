/*
 * Holds a topic payload: the URL of its content and the goods shown with it. Each GoodsListBean is
 * a compact goods card giving a long id, an image, brand and crowd texts, and a rent price paired
 * with a day count. Nothing here is changed after loading.
 */
package com.garvatix.zuzuxia365.entity;

import java.util.List;

public class DissertationEntity extends BaseEntity {
    private Dissertation data;

    public Dissertation getData() {
        return data;
    }

    public static class Dissertation {
        /**
         * A URL, not the content itself; the page has to be loaded from it separately.
         */
        private String content_url;
        private List<GoodsListBean> goods_list;

        public String getContent_url() {
            return content_url;
        }

        public List<GoodsListBean> getGoods_list() {
            return goods_list;
        }

        public static class GoodsListBean {
            private long goods_id;
            private String goods_img;
            private String brand_name;
            private String crowd;
            /**
             * Price kept as text and read together with rent_day; for example, rent_price "39"
             * with rent_day 4 is the price for a 4-day rental.
             */
            private String rent_price;
            private int rent_day;

            public long getGoods_id() {
                return goods_id;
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

            public String getRent_price() {
                return rent_price;
            }

            public int getRent_day() {
                return rent_day;
            }
        }
    }
}
