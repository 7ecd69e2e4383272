// Stand-in for the NetEase IM SDK: the client's online status, reported to AuthServiceObserver.observeOnlineStatus.
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN,
    LOGINED,
    /** another sign-in for the same account replaced this one's token */
    KICKOUT;

    /** true when the client stays signed out until the user signs in again */
    public boolean wontAutoLogin() {
        return this == KICKOUT;
    }
}
