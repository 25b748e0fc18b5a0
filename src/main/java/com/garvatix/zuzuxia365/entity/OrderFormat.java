/*
 * Turns orders into rows for a SectionEntity-based sectioned list. One constructor makes an item
 * row holding an Order. The other two make header rows with a title plus order values, and one of
 * them adds goodsId and isComment.
 */
package com.garvatix.zuzuxia365.entity;

import com.chad.library.adapter.base.entity.SectionEntity;

@SuppressWarnings("unused")
public class OrderFormat extends SectionEntity<OrderEntity.OrderWarpList.OrderWarp.Order> {

    /**
     * Set only by the header constructors; item rows leave these at 0, null, 0 and false.
     */
    public int order_type;
    public String order_sn;
    public long goodsId;
    public boolean isComment;

    public OrderFormat(OrderEntity.OrderWarpList.OrderWarp.Order item) {
        super(item);
    }

    public OrderFormat(boolean isHeader, String header, int order_type, String order_sn) {
        super(isHeader, header);
        this.order_type = order_type;
        this.order_sn = order_sn;
    }

    public OrderFormat(boolean isHeader, String header, int order_type, String order_sn, long goodsId, boolean isComment) {
        super(isHeader, header);
        this.order_type = order_type;
        this.order_sn = order_sn;
        this.goodsId = goodsId;
        this.isComment = isComment;
    }
}
