// Stand-in for the NetEase IM SDK: events when user infos change.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.impl.ObserverList;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

public class UserServiceObserve {

    public static final ObserverList<List<NimUserInfo>> USER_INFO = new ObserverList<>();

    UserServiceObserve() {
    }

    public void observeUserInfoUpdate(Observer<List<NimUserInfo>> observer, boolean register) {
        USER_INFO.register(observer, register);
    }
}
