package com.garvatix.zuzuxia365.event;

/**
 * A review has been submitted.
 */
public class AppreciationEvent {
}
