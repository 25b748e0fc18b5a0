/*
 * Stand-in for RongCloud's push client (io.rong.push.RongPushClient): only the conversation types
 * that push messages carry.
 */
package io.rong.push;

public class RongPushClient {

    public enum ConversationType {
        /**
         * The library's enum has more types, such as GROUP.
         */
        PRIVATE, SYSTEM, CUSTOMER_SERVICE, PUSH_SERVICE
    }
}
