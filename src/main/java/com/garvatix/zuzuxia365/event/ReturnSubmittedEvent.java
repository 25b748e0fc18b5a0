package com.garvatix.zuzuxia365.event;

/**
 * Posted once a return is submitted; subscribers await it as ReturnEvent.
 */
public class ReturnSubmittedEvent extends ReturnEvent {
}
