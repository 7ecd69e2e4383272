// Stand-in for the NetEase IM SDK: online-status events (signed in, signed out, kicked out).
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.impl.Nim;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

public class AuthServiceObserver {

    AuthServiceObserver() {
    }

    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        Nim.ONLINE_STATUS.register(observer, register);
    }
}
