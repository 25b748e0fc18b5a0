/*
 * Holds one page of posts as CommentDetailEntity.CommentDetail items, the same item type as the
 * comment list, together with two int counters returned with the page. All values are read-only.
 */
package com.garvatix.zuzuxia365.entity;

import java.util.List;

public class DisscoverEntity extends BaseEntity {
    private DisscoverWarp data;

    public DisscoverWarp getData() {
        return data;
    }

    /**
     * A page of my posts, with my post and like totals.
     */
    public static class DisscoverWarp {
        private int total;
        private int like_num;
        private List<CommentDetailEntity.CommentDetail> data;

        public int getTotal() {
            return total;
        }

        public int getLike_num() {
            return like_num;
        }

        public List<CommentDetailEntity.CommentDetail> getData() {
            return data;
        }
    }
}
