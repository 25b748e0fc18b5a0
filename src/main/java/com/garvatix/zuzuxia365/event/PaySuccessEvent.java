package com.garvatix.zuzuxia365.event;

/**
 * Posted after a successful payment; subscribers await it as PayEvent.
 */
public class PaySuccessEvent extends PayEvent {
}
