// Stand-in for the NetEase IM SDK: the user info the IM server keeps for an account.
package com.netease.nimlib.sdk.uinfo.model;

public interface NimUserInfo extends UserInfo {
}
