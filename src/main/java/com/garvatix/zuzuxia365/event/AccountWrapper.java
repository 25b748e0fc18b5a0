/*
 * Event carrying the account now signed in, so subscribers can refresh without querying again.
 */
package com.garvatix.zuzuxia365.event;

import com.garvatix.zuzuxia365.entity.AccountEntity;

/**
 * Posted on login with the new account, and on logout with null.
 */
public class AccountWrapper {
    /**
     * Null after logout, so every subscriber must check it before reading account fields.
     */
    public AccountEntity.Account account;

    public AccountWrapper(AccountEntity.Account account) {
        this.account = account;
    }
}
