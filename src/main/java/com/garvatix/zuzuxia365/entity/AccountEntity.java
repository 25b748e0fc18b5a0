/*
 * Reply envelope whose data is the logged-in Account. Account can also be stored as JSON in
 * preferences through saveToSharePre.
 */
package com.garvatix.zuzuxia365.entity;

import android.content.Context;

import com.garvatix.zuzuxia365.util.PrefsUtil;
import com.google.gson.Gson;

public class AccountEntity extends BaseEntity {
    private Account data;

    public Account getData() {
        return data;
    }

    /**
     * The logged-in user.
     */
    public static class Account {
        /**
         * The token that UserInfoActivity sends with its requests.
         */
        private String token;
        private String rcloud_token;
        private String nickname;
        private String avatar;
        private String mobile;

        public String getToken() {
            return token;
        }

        public String getRcloud_token() {
            return rcloud_token;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getMobile() {
            return mobile;
        }

        /**
         * mobile is the only Account field with a setter, so the number can be changed without
         * rebuilding the account.
         */
        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        /**
         * Stores this account as Gson JSON under prefs "account_info", where MyApplication reads it
         * back.
         */
        public void saveToSharePre(Context context) {
            // Gson writes every field, token included, and a new Gson is created on each call.
            PrefsUtil.put(context, "account_info", new Gson().toJson(this));
        }
    }
}
