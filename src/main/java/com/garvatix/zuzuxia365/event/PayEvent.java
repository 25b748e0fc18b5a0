package com.garvatix.zuzuxia365.event;

/**
 * An order has been paid.
 */
public class PayEvent {
}
