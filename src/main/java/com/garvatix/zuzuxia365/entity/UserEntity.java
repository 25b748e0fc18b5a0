/*
 * Reply wrapper reusing AccountEntity.Account as its data, so both replies share one account
 * shape.
 */
package com.garvatix.zuzuxia365.entity;

/**
 * user/info and user/setInfo answer with the account.
 */
public class UserEntity extends BaseEntity {
    private AccountEntity.Account data;

    public AccountEntity.Account getData() {
        return data;
    }
}
