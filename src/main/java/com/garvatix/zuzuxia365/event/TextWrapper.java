/*
 * Event carrying an order number as plain text.
 */
package com.garvatix.zuzuxia365.event;

/**
 * Posted with the order number of an order whose receipt was confirmed.
 */
public class TextWrapper {
    public String text;

    public TextWrapper(String text) {
        this.text = text;
    }
}
