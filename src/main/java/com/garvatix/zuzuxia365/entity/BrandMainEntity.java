/*
 * Holds a response whose data carries two brand lists, new_list and hot_list. BrandMainWarp groups
 * the two lists, and each BrandMain holds one brand's id, names, image strings and text. BrandMain
 * implements Parcelable, so a single brand can be flattened into a Parcel and rebuilt through
 * CREATOR. Its write and read steps must keep the same field order.
 */
package com.garvatix.zuzuxia365.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BrandMainEntity extends BaseEntity {
    /**
     * Null until setData is called; getData returns it as is, with no default.
     */
    private BrandMainWarp data;

    public BrandMainWarp getData() {
        return data;
    }

    public void setData(BrandMainWarp data) {
        this.data = data;
    }

    /**
     * Plain holder with package-private lists and no copying: each getter hands back the stored
     * list itself, so a caller's edits show up here.
     */
    public static class BrandMainWarp {
        List<BrandMain> new_list;
        List<BrandMain> hot_list;

        public List<BrandMain> getNew_list() {
            return new_list;
        }

        public void setNew_list(List<BrandMain> new_list) {
            this.new_list = new_list;
        }

        public List<BrandMain> getHot_list() {
            return hot_list;
        }

        public void setHot_list(List<BrandMain> hot_list) {
            this.hot_list = hot_list;
        }

        public static class BrandMain implements Parcelable {

            private long id;
            private String name;
            private String ename;
            private String logo;
            private String top_img;
            private String content;

            public long getId() {
                return id;
            }

            public void setId(long id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getEname() {
                return ename;
            }

            public void setEname(String ename) {
                this.ename = ename;
            }

            public String getLogo() {
                return logo;
            }

            public void setLogo(String logo) {
                this.logo = logo;
            }

            public String getTop_img() {
                return top_img;
            }

            public void setTop_img(String top_img) {
                this.top_img = top_img;
            }

            /**
             * This getter and setDesc read and write the content field; there is no getContent, so
             * this pair is the only way to reach it.
             */
            public String getDesc() {
                return content;
            }

            public void setDesc(String content) {
                this.content = content;
            }


            /**
             * Returns 0 because none of the six fields is a file descriptor.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Writes id first as a long, then the five strings in a fixed order that the Parcel
             * constructor reads back. Adding, removing or reordering a field here without the same
             * change there shifts every later value.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeLong(this.id);
                dest.writeString(this.name);
                dest.writeString(this.ename);
                dest.writeString(this.logo);
                dest.writeString(this.top_img);
                dest.writeString(this.content);
            }

            public BrandMain() {
            }

            /**
             * Reads in exactly the order writeToParcel wrote; writeString and readString carry
             * null, so an unset name or image comes back null.
             */
            protected BrandMain(Parcel in) {
                this.id = in.readLong();
                this.name = in.readString();
                this.ename = in.readString();
                this.logo = in.readString();
                this.top_img = in.readString();
                this.content = in.readString();
            }

            /**
             * The platform uses this to rebuild a BrandMain from a Parcel and to size arrays when
             * brands are unparceled.
             */
            public static final Creator<BrandMain> CREATOR = new Creator<BrandMain>() {
                @Override
                public BrandMain createFromParcel(Parcel source) {
                    return new BrandMain(source);
                }

                @Override
                public BrandMain[] newArray(int size) {
                    return new BrandMain[size];
                }
            };
        }

    }
}
