/*
 * Wraps a response whose data, a CheckMobile, holds an is_mobile flag and an img string; the outer
 * class adds only that data field to BaseEntity.
 */
package com.garvatix.zuzuxia365.entity;

public class CheckMobileEntity extends BaseEntity {

    private CheckMobile data;

    public CheckMobile getData() {
        return data;
    }

    public void setData(CheckMobile data) {
        this.data = data;
    }

    public static class CheckMobile {
        private boolean is_mobile;
        private String img;

        /**
         * The getter keeps the field's own name instead of a getX or isX form, and it returns
         * false until a value is set.
         */
        public boolean is_mobile() {
            return is_mobile;
        }

        public void setIs_mobile(boolean is_mobile) {
            this.is_mobile = is_mobile;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }
    }
}
