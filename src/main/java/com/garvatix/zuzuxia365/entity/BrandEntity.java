/*
 * Reply envelope of the brand list, grouped by initial letter: data holds groups and each group
 * holds its brands.
 */
package com.garvatix.zuzuxia365.entity;

import java.util.List;

public class BrandEntity extends BaseEntity {
    private List<BrandWarp> data;

    public List<BrandWarp> getData() {
        return data;
    }

    /**
     * The brands under one initial letter.
     */
    public static class BrandWarp {
        /**
         * The group's letter as the server sends it.
         */
        private String initial;
        private List<Brand> list;

        public String getInitial() {
            return initial;
        }

        public List<Brand> getList() {
            return list;
        }

        public static class Brand {
            /**
             * A long id, the same type BrandFormat keeps for a row.
             */
            private long id;
            private String name;
            private String ename;
            private String logo;

            public long getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getEname() {
                return ename;
            }

            public String getLogo() {
                return logo;
            }
        }
    }
}
