/*
 * Holds the app settings payload, grouped by feature: release info, review-screen texts, report
 * reasons and Mine-tab text. Each group is a nested class reached through DefaultSetting's
 * getters. Only SettingComment and its SettingType have setters, so those texts can be replaced
 * after loading while every other group stays read-only. The three-argument SettingGoodsRank
 * constructor lets rank entries be built in code as well as parsed.
 */
package com.garvatix.zuzuxia365.entity;

import java.util.List;

public class DefaultSettingEntity extends BaseEntity {
    private DefaultSetting data;

    public DefaultSetting getData() {
        return data;
    }

    /**
     * The app/init settings, cached on MyApplication.
     */
    public static class DefaultSetting {
        private SettingAndroid android;
        private SettingComment comment;
        private SettingService service;
        private SettingMy my;

        public SettingAndroid getAndroid() {
            return android;
        }

        public SettingComment getComment() {
            return comment;
        }

        public SettingService getService() {
            return service;
        }

        public SettingMy getMy() {
            return my;
        }

        /**
         * The newest Android release.
         */
        public static class SettingAndroid {
            /**
             * Kept as a String, so comparing it with an installed version needs a parse by the
             * caller, and a non-numeric value would fail there.
             */
            private String versionNo;
            private String versionName;
            private String packageUrl;
            private boolean force;

            public String getVersionNo() {
                return versionNo;
            }

            public String getVersionName() {
                return versionName;
            }

            public String getPackageUrl() {
                return packageUrl;
            }

            public boolean isForce() {
                return force;
            }
        }

        /**
         * Texts of the review screen.
         */
        public static class SettingComment {
            /**
             * Only tips and placeholder have getters, so a caller picks an entry by its position
             * in this list.
             */
            private List<SettingGoodsRank> goods_rank;
            private SettingType type;

            public List<SettingGoodsRank> getGoods_rank() {
                return goods_rank;
            }

            /**
             * Together with setType, lets the review texts be swapped after loading, unlike the
             * read-only groups around it.
             */
            public void setGoods_rank(List<SettingGoodsRank> goods_rank) {
                this.goods_rank = goods_rank;
            }

            public SettingType getType() {
                return type;
            }

            public void setType(SettingType type) {
                this.type = type;
            }

            /**
             * The title and input hint shown for one star rating.
             */
            public static class SettingGoodsRank {
                private int rank;
                private String tips;
                private String placeholder;

                /**
                 * Leaves rank at 0 and both texts null, so an entry built this way shows nothing
                 * until filled.
                 */
                public SettingGoodsRank() {
                }

                /**
                 * Builds an entry in code; for example, new SettingGoodsRank(5, tips, hint) gives
                 * the texts for a five-star rating.
                 */
                public SettingGoodsRank(int rank, String tips, String placeholder) {
                    this.rank = rank;
                    this.tips = tips;
                    this.placeholder = placeholder;
                }

                public String getTips() {
                    return tips;
                }

                public String getPlaceholder() {
                    return placeholder;
                }
            }

            /**
             * The problem tags offered with a review.
             */
            public static class SettingType {
                private String tips;
                /**
                 * One String per offered tag; tips is a single text for the whole group, not one
                 * per tag.
                 */
                private List<String> name;

                public String getTips() {
                    return tips;
                }

                public void setTips(String tips) {
                    this.tips = tips;
                }

                public List<String> getName() {
                    return name;
                }

                public void setName(List<String> name) {
                    this.name = name;
                }
            }
        }

        /**
         * Reasons offered when reporting a post.
         */
        public static class SettingService {
            /**
             * One String per reason, kept in the order they are given.
             */
            private List<String> report_text;

            public List<String> getReport_text() {
                return report_text;
            }
        }

        /**
         * Texts of the Mine tab.
         */
        public static class SettingMy {
            private String text1;

            public String getText1() {
                return text1;
            }
        }
    }
}
