/*
 * Holds the home page payload as six independent lists, each of its own small bean type, read
 * through Home's getters. Only StarListBean.ListBean is Parcelable; it is written and read field
 * by field in the order img, text, goods_id. Its one-argument constructor wraps a bare image URL
 * so image lists can reuse the type. Star entries hold their photos in an ArrayList, so the list
 * can go straight into an Intent as a Parcelable list.
 */
package com.garvatix.zuzuxia365.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class HomeEntity extends BaseEntity {
    private Home data;

    public Home getData() {
        return data;
    }

    /**
     * The home page lists: sign-up coupons, hot rentals, new arrivals, brands, star photos and
     * topics.
     */
    public static class Home {
        private List<RegCouponBean> reg_coupon;
        private List<HotListBean> hot_list;
        private List<NewListBean> new_list;
        private List<BrandListBean> brand_list;
        private List<StarListBean> star_list;
        private List<TopicListBean> topic_list;

        public List<RegCouponBean> getReg_coupon() {
            return reg_coupon;
        }

        public List<HotListBean> getHot_list() {
            return hot_list;
        }

        public List<NewListBean> getNew_list() {
            return new_list;
        }

        public List<BrandListBean> getBrand_list() {
            return brand_list;
        }

        public List<StarListBean> getStar_list() {
            return star_list;
        }

        public List<TopicListBean> getTopic_list() {
            return topic_list;
        }

        public static class RegCouponBean {
            private String img;

            public String getImg() {
                return img;
            }
        }

        public static class HotListBean {
            private long goods_id;
            private String goods_name;
            private String rent_price;
            private String color_sum;
            private String img;

            public long getGoods_id() {
                return goods_id;
            }

            public String getGoods_name() {
                return goods_name;
            }

            public String getRent_price() {
                return rent_price;
            }

            public String getColor_sum() {
                return color_sum;
            }

            public String getImg() {
                return img;
            }
        }

        public static class NewListBean {
            private long goods_id;
            private String img;
            private String goods_features;
            private String goods_remark;
            /**
             * If the payload has no user object this stays null, so check it before calling
             * getNickname or getAvatar.
             */
            private UserBean user;

            public long getGoods_id() {
                return goods_id;
            }

            public String getImg() {
                return img;
            }

            public String getGoods_features() {
                return goods_features;
            }

            public String getGoods_remark() {
                return goods_remark;
            }

            public UserBean getUser() {
                return user;
            }

            /**
             * The user who recommends the new arrival.
             */
            public static class UserBean {
                private String nickname;
                private String avatar;

                public String getNickname() {
                    return nickname;
                }

                public String getAvatar() {
                    return avatar;
                }
            }
        }

        public static class BrandListBean {
            private String top_img;

            public String getTop_img() {
                return top_img;
            }
        }

        /**
         * One star entry: the first photo of list is its cover.
         */
        public static class StarListBean {
            /**
             * An empty list has no cover, and reading index 0 of it would throw
             * IndexOutOfBoundsException.
             */
            private ArrayList<ListBean> list;

            public ArrayList<ListBean> getList() {
                return list;
            }

            /**
             * A photo with its caption and the goods it shows. Parcelable, so a list of them
             * travels in the "StarListBeanListBean" extra; image viewers also wrap bare URLs in it.
             */
            public static class ListBean implements Parcelable {
                private String img;
                private String text;
                private long goods_id;

                /**
                 * Leaves img and text null and goods_id 0.
                 */
                public ListBean() {
                }

                /**
                 * Wraps a bare image URL; text stays null and goods_id 0, so such an entry points
                 * to no goods.
                 */
                public ListBean(String img) {
                    this.img = img;
                }

                public String getImg() {
                    return img;
                }

                public String getText() {
                    return text;
                }

                public long getGoods_id() {
                    return goods_id;
                }

                @Override
                public int describeContents() {
                    // 0 because no file descriptors are written into the parcel.
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    // Write order img, text, goods_id must match the reads in the Parcel
                    // constructor; writeString accepts null, so a null text survives the trip.
                    dest.writeString(this.img);
                    dest.writeString(this.text);
                    dest.writeLong(this.goods_id);
                }

                protected ListBean(Parcel in) {
                    this.img = in.readString();
                    this.text = in.readString();
                    // readLong pairs with writeLong above; a 0 comes back for an entry built from
                    // a bare URL.
                    this.goods_id = in.readLong();
                }

                /**
                 * Android looks up this field by name to recreate ListBean objects, so it must
                 * stay public, static, final and named CREATOR.
                 */
                public static final Creator<ListBean> CREATOR = new Creator<ListBean>() {
                    @Override
                    public ListBean createFromParcel(Parcel source) {
                        return new ListBean(source);
                    }

                    @Override
                    public ListBean[] newArray(int size) {
                        // Used when Android reads a typed array of ListBean.
                        return new ListBean[size];
                    }
                };
            }
        }

        public static class TopicListBean {
            private long id;
            private String title;
            private String text;
            private String img;

            public long getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getText() {
                return text;
            }

            public String getImg() {
                return img;
            }
        }
    }
}
