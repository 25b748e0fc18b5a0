/*
 * Response whose data is a list of Track entries. Each entry pairs a track_time string with the
 * Goods records under it, reusing the Goods type from GoodsEntity.GoodsWarp.
 */
package com.garvatix.zuzuxia365.entity;

import java.util.ArrayList;

public class TrackEntity extends BaseEntity {


    private ArrayList<Track> data;


    public ArrayList<Track> getData() {
        return data;
    }

    public void setData(ArrayList<Track> data) {
        this.data = data;
    }

    public static class Track {

        /**
         * Kept as a String; this class applies no parsing or format to it.
         */
        private String track_time;
        private ArrayList<GoodsEntity.GoodsWarp.Goods> goods;

        public String getTrack_time() {
            return track_time;
        }

        public void setTrack_time(String track_time) {
            this.track_time = track_time;
        }

        public ArrayList<GoodsEntity.GoodsWarp.Goods> getGoods() {
            return goods;
        }

        public void setGoods(ArrayList<GoodsEntity.GoodsWarp.Goods> goods) {
            this.goods = goods;
        }


    }
}
