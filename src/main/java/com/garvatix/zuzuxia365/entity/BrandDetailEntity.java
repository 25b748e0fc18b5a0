/*
 * Reply envelope of a brand's detail page: header image, English name, collect state, fan count,
 * description and tab keywords.
 */
package com.garvatix.zuzuxia365.entity;

import java.util.ArrayList;

public class BrandDetailEntity extends BaseEntity {
    private BrandDetail data;

    public BrandDetail getData() {
        return data;
    }

    public static class BrandDetail {
        private String top_img;
        private String ename;
        /**
         * Gson fills this by field name; the getter is named is_collect() rather than the usual
         * isCollect.
         */
        private boolean is_collect;
        /**
         * A long, so large fan counts do not overflow.
         */
        private long fans_count;
        private String desc;
        /**
         * Keywords, one goods tab each.
         */
        private ArrayList<String> search;

        public String getTop_img() {
            return top_img;
        }

        public String getEname() {
            return ename;
        }

        public boolean is_collect() {
            return is_collect;
        }

        public long getFans_count() {
            return fans_count;
        }

        public String getDesc() {
            return desc;
        }

        public ArrayList<String> getSearch() {
            return search;
        }
    }
}
