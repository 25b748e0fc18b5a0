/*
 * Holds a page of goods that reuses GoodsEntity.GoodsWarp.Goods for its items, together with a
 * list of search strings returned alongside it.
 */
package com.garvatix.zuzuxia365.entity;

import java.util.ArrayList;
import java.util.List;

public class GoodsRezuEntity extends BaseEntity {
    private GoodsRezuWarp data;

    public GoodsRezuWarp getData() {
        return data;
    }

    public static class GoodsRezuWarp {
        /**
         * Typed ArrayList, so it can be passed wherever an ArrayList is required.
         */
        private ArrayList<String> search;
        private List<GoodsEntity.GoodsWarp.Goods> data;

        public ArrayList<String> getSearch() {
            return search;
        }

        public List<GoodsEntity.GoodsWarp.Goods> getData() {
            return data;
        }
    }
}
