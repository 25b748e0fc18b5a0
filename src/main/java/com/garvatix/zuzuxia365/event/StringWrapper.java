/*
 * Event carrying the changed mobile number as a plain string.
 */
package com.garvatix.zuzuxia365.event;

/**
 * Posted with the new mobile number after it is changed.
 */
public class StringWrapper {
    public String value;

    public StringWrapper(String value) {
        this.value = value;
    }
}
