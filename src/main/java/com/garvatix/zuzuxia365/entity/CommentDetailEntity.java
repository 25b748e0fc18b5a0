/*
 * Reply envelope whose data is one comment or feed post. CommentDetail and its image type are both
 * Parcelable, so a whole comment, with images, can be passed between screens in one extra.
 */
package com.garvatix.zuzuxia365.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CommentDetailEntity extends BaseEntity {
    private CommentDetail data;

    public CommentDetail getData() {
        return data;
    }

    /**
     * A comment on goods, or a post of the discover feed. Parcelable for the "commentDetail" extra.
     */
    public static class CommentDetail implements Parcelable {
        /**
         * The comment's own id; goods_id names the goods it belongs to.
         */
        private long id;
        private long goods_id;
        private String avatar;
        private String nickname;
        private String content;
        private String create_time;
        /**
         * like_num and is_like are the only fields with setters, so the like count and state can
         * be changed in place.
         */
        private int like_num;
        private boolean is_like;
        private ArrayList<CommentDetailImage> images;

        public CommentDetail() {
        }

        public long getId() {
            return id;
        }

        public long getGoods_id() {
            return goods_id;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public String getContent() {
            return content;
        }

        public String getCreate_time() {
            return create_time;
        }

        public int getLike_num() {
            return like_num;
        }

        public void setLike_num(int like_num) {
            this.like_num = like_num;
        }

        public boolean is_like() {
            return is_like;
        }

        public void setIs_like(boolean is_like) {
            this.is_like = is_like;
        }

        public ArrayList<CommentDetailImage> getImages() {
            return images;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.id);
            dest.writeLong(this.goods_id);
            dest.writeString(this.avatar);
            dest.writeString(this.nickname);
            dest.writeString(this.content);
            dest.writeString(this.create_time);
            dest.writeInt(this.like_num);
            // The boolean goes in as a byte 1 or 0, and the reader treats any non-zero byte as
            // true.
            dest.writeByte(this.is_like ? (byte) 1 : (byte) 0);
            // writeTypedList writes the size and then each image through
            // CommentDetailImage.writeToParcel. A null list is written as -1 and comes back null.
            dest.writeTypedList(this.images);
        }

        /**
         * Reads in the exact order writeToParcel wrote: two longs, four strings, an int, a byte,
         * then the image list.
         */
        protected CommentDetail(Parcel in) {
            this.id = in.readLong();
            this.goods_id = in.readLong();
            this.avatar = in.readString();
            this.nickname = in.readString();
            this.content = in.readString();
            this.create_time = in.readString();
            this.like_num = in.readInt();
            this.is_like = in.readByte() != 0;
            // The nested type's CREATOR rebuilds each image.
            this.images = in.createTypedArrayList(CommentDetailImage.CREATOR);
        }

        public static final Creator<CommentDetail> CREATOR = new Creator<CommentDetail>() {
            @Override
            public CommentDetail createFromParcel(Parcel source) {
                return new CommentDetail(source);
            }

            @Override
            public CommentDetail[] newArray(int size) {
                return new CommentDetail[size];
            }
        };

        /**
         * An image of a comment, with its size in pixels.
         */
        public static class CommentDetailImage implements Parcelable {
            /**
             * width and height are in pixels, as the server gives them.
             */
            private String url;
            private int width;
            private int height;

            public CommentDetailImage() {
            }

            public String getUrl() {
                return url;
            }

            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Writes url, width, height; CommentDetailImage(Parcel) reads back in the same order.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.url);
                dest.writeInt(this.width);
                dest.writeInt(this.height);
            }

            protected CommentDetailImage(Parcel in) {
                this.url = in.readString();
                this.width = in.readInt();
                this.height = in.readInt();
            }

            /**
             * Used by createTypedArrayList to rebuild each image of a parcelled comment.
             */
            public static final Creator<CommentDetailImage> CREATOR = new Creator<CommentDetailImage>() {
                @Override
                public CommentDetailImage createFromParcel(Parcel source) {
                    return new CommentDetailImage(source);
                }

                @Override
                public CommentDetailImage[] newArray(int size) {
                    return new CommentDetailImage[size];
                }
            };
        }
    }
}
