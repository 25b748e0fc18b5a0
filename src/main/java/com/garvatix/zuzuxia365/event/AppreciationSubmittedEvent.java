package com.garvatix.zuzuxia365.event;

/**
 * Posted after a review is submitted; subscribers await it as AppreciationEvent.
 */
public class AppreciationSubmittedEvent extends AppreciationEvent {
}
