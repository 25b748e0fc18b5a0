/*
 * Holds the goods filter configuration: a Crowd filter with its choices and a Search block of
 * attribute filters. Crowd is Parcelable so it can travel inside an Intent, and its writeToParcel
 * and Parcel constructor must keep the same field order, name then list. Each Attribute offers
 * plain String choices in data and, where present, id-carrying Special entries in list.
 */
package com.garvatix.zuzuxia365.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GoodsConfigEntity extends BaseEntity {
    private GoodsConfig data;

    public GoodsConfig getData() {
        return data;
    }

    public static class GoodsConfig {
        private Crowd crowd;
        private Search search;

        public Crowd getCrowd() {
            return crowd;
        }

        public Search getSearch() {
            return search;
        }

        /**
         * A filter name and its choices. Parcelable for the "crowds" extra of GoodsCrowdActivity.
         */
        public static class Crowd implements Parcelable {
            private String name;
            private List<String> data;

            public Crowd() {
            }

            public Crowd(String name, List<String> data) {
                this.name = name;
                this.data = data;
            }

            public String getName() {
                return name;
            }

            public List<String> getData() {
                return data;
            }

            @Override
            public int describeContents() {
                // 0 because no file descriptors are written into the parcel.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Order matters: the Parcel constructor reads name first and then the list;
                // changing one side alone would misread the data.
                dest.writeString(this.name);
                // A null list is written as a marker that createStringArrayList reads back as
                // null, and an empty list comes back empty, so both cases survive the trip.
                dest.writeStringList(this.data);
            }

            protected Crowd(Parcel in) {
                this.name = in.readString();
                // Always rebuilds data as an ArrayList, whatever List type was written.
                this.data = in.createStringArrayList();
            }

            /**
             * Android looks up this field by name to recreate Crowd objects, so it must stay
             * public, static, final and named CREATOR.
             */
            public static final Creator<Crowd> CREATOR = new Creator<Crowd>() {
                @Override
                public Crowd createFromParcel(Parcel source) {
                    return new Crowd(source);
                }

                @Override
                public Crowd[] newArray(int size) {
                    // Used when Android reads a typed array of Crowd.
                    return new Crowd[size];
                }
            };
        }

        public static class Search {
            private List<Attribute> attribute;

            public List<Attribute> getAttribute() {
                return attribute;
            }

            public static class Attribute {
                private String name;
                /**
                 * Plain choice labels; when list is also present, an id for a choice is read from
                 * its Special entry, as data holds names only.
                 */
                private List<String> data;
                /**
                 * Brand choices, with their ids (only the 品牌 attribute has them).
                 */
                private List<Special> list;

                public String getName() {
                    return name;
                }

                public List<String> getData() {
                    return data;
                }

                public List<Special> getList() {
                    return list;
                }

                public static class Special {
                    private long id;
                    private String name;

                    public long getId() {
                        return id;
                    }

                    public String getName() {
                        return name;
                    }
                }
            }
        }
    }
}
