/*
 * Holds the data payload of a comment-list response: one page of CommentDetailEntity.CommentDetail
 * items plus three int counters that come with the page. The same item type is reused by the post
 * page in DisscoverEntity, and only getters are offered here.
 */
package com.garvatix.zuzuxia365.entity;

import java.util.List;

public class CommentEntity extends BaseEntity {
    private CommentWarp data;

    public CommentWarp getData() {
        return data;
    }

    /**
     * A page of comments, with the totals shown in the list header.
     */
    public static class CommentWarp {
        private int total;
        private int img_count;
        private int praise_rate;
        private List<CommentDetailEntity.CommentDetail> data;

        public int getTotal() {
            return total;
        }

        public int getImg_count() {
            return img_count;
        }

        public int getPraise_rate() {
            return praise_rate;
        }

        public List<CommentDetailEntity.CommentDetail> getData() {
            return data;
        }
    }
}
