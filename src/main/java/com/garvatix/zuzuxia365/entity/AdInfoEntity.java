/*
 * Reply envelope whose data is the list of ads. Each ad's link nests the module, action and target
 * id.
 */
package com.garvatix.zuzuxia365.entity;

import java.util.ArrayList;

public class AdInfoEntity extends BaseEntity {
    /**
     * Null when the reply has no data field, since Gson leaves absent fields null.
     */
    private ArrayList<AdInfo> data;

    public ArrayList<AdInfo> getData() {
        return data;
    }

    /**
     * One ad: its image and the link a tap follows.
     */
    public static class AdInfo {
        private String image;
        /**
         * Like params below, null when the reply leaves it out, so check it before following it.
         */
        private LinkBean link;

        public String getImage() {
            return image;
        }

        public LinkBean getLink() {
            return link;
        }

        /**
         * Where an ad leads: m is the module (goods_hot, goods_new, goods, topic, brand, user), c
         * the action (list, info, login), params the target.
         */
        public static class LinkBean {
            private String m;
            private String c;
            private ParamsBean params;

            public String getM() {
                return m;
            }

            public String getC() {
                return c;
            }

            public ParamsBean getParams() {
                return params;
            }

            public static class ParamsBean {
                /**
                 * A String, read as text even where the target is numeric.
                 */
                private String id;

                public String getId() {
                    return id;
                }
            }
        }
    }
}
