/*
 * Event for one filter pick, where flag names the filter and value is the chosen text.
 */
package com.garvatix.zuzuxia365.event;

/**
 * A filter choice: flag 0 is the crowd, 1 the style, 2 the movement; position is the chosen
 * index, or -1 for none.
 */
public class CrowdFilterEvent {
    public String value;
    public int flag;
    /**
     * -1 means nothing is chosen for that filter.
     */
    public int position;

    public CrowdFilterEvent(String value, int flag, int position) {
        this.value = value;
        this.flag = flag;
        this.position = position;
    }
}
