package com.garvatix.zuzuxia365.event;

/**
 * Two string events of the brand picker: RightString narrows the goods list to the chosen brand
 * ids, LeftString carries the ids saved as favourite brands.
 */
public class StringPair {

    public static class LeftString {
        public String value;

        public LeftString(String value) {
            this.value = value;
        }
    }

    public static class RightString {
        public String value;

        public RightString(String value) {
            this.value = value;
        }
    }
}
