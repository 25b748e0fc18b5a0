/*
 * Event container whose bare form and nested class let subscribers tell a new post from a like
 * change.
 */
package com.garvatix.zuzuxia365.event;

/**
 * Posted bare when a new discover post is published. BooleanValue carries a like state.
 */
public class DiscoverEvent {

    /**
     * A discover post was liked (flag true) or unliked (flag false).
     */
    public static class BooleanValue {
        public boolean flag;

        public BooleanValue(boolean flag) {
            this.flag = flag;
        }
    }
}
