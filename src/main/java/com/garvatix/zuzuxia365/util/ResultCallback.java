/*
 * Callback for the outcome of a payment.
 */
package com.garvatix.zuzuxia365.util;

/**
 * Outcome of a payment; both methods run on the main thread with a message to show the user.
 */
public interface ResultCallback {

    void onSuccess(String result);

    void onFailure(String error);
}
