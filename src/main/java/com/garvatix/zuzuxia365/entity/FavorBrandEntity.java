/*
 * Holds a list of favourite brands, each with a long id and a collection image URL.
 */
package com.garvatix.zuzuxia365.entity;

import java.util.List;

public class FavorBrandEntity extends BaseEntity {
    private List<FavorBrand> data;

    public List<FavorBrand> getData() {
        return data;
    }

    public static class FavorBrand {
        private long id;
        private String collect_img;

        public FavorBrand() {
        }

        /**
         * Builds an entry from an image alone; id stays 0, so such an entry carries no brand id.
         */
        public FavorBrand(String collect_img) {
            this.collect_img = collect_img;
        }

        public long getId() {
            return id;
        }

        public String getCollect_img() {
            return collect_img;
        }
    }
}
