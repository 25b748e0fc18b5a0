/*
 * Turns Goods records into sectioned-list rows: one constructor makes a header row with a title
 * string, the other an item row holding a Goods.
 */
package com.garvatix.zuzuxia365.entity;

import com.chad.library.adapter.base.entity.SectionEntity;

public class TrackFormat extends SectionEntity<GoodsEntity.GoodsWarp.Goods> {
    public TrackFormat(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public TrackFormat(GoodsEntity.GoodsWarp.Goods goods) {
        super(goods);
    }
}
