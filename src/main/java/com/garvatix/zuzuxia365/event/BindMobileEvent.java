package com.garvatix.zuzuxia365.event;

/**
 * A third-party login has been bound to a mobile number.
 */
public class BindMobileEvent {
}
