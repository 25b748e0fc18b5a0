package com.garvatix.zuzuxia365.event;

/**
 * A rented item has been sent back.
 */
public class ReturnEvent {
}
