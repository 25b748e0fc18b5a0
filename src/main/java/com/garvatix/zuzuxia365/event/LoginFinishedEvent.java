package com.garvatix.zuzuxia365.event;

/**
 * Posted when binding a mobile finishes the login; subscribers await it as BindMobileEvent.
 */
public class LoginFinishedEvent extends BindMobileEvent {
}
