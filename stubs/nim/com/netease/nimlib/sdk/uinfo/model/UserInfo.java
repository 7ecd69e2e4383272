// Stand-in for the NetEase IM SDK: what is shown for an account (name, avatar).
package com.netease.nimlib.sdk.uinfo.model;

public interface UserInfo {

    String getAccount();

    String getName();

    String getAvatar();
}
