/*
 * Holds favourite goods nested two levels deep: the payload object wraps a list that is also named
 * data, so callers reach the items through getData().getData(). Each DataBean gives the goods id,
 * image, name and a rent price for rent_day days.
 */
package com.garvatix.zuzuxia365.entity;

import java.util.List;

public class FavorEntity extends BaseEntity {
    private Favor data;

    public Favor getData() {
        return data;
    }

    public static class Favor {
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {
            /**
             * A long, matching the goods_id type used by the other goods entities, so ids can be
             * passed between them without casting.
             */
            private long goods_id;
            private String goods_img;
            private String goods_name;
            private String rent_price;
            private int rent_day;

            public long getGoods_id() {
                return goods_id;
            }

            public String getGoods_img() {
                return goods_img;
            }

            public String getGoods_name() {
                return goods_name;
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
