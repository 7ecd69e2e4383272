// Stand-in for the NetEase IM SDK: a user info as the app's back end handed it over.
package com.netease.nimlib.impl;

import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

public class UserInfoImpl implements NimUserInfo {

    private final String mAccount;
    private final String mName;
    private final String mAvatar;

    public UserInfoImpl(String account, String name, String avatar) {
        mAccount = account;
        mName = name;
        mAvatar = avatar;
    }

    @Override
    public String getAccount() {
        return mAccount;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getAvatar() {
        return mAvatar;
    }
}
