// Stand-in for the NetEase IM SDK: the IM server's side of what the app's back end (stubs/server,
// in the same JVM) hands over when it issues an IM account: the token that AuthService.login checks,
// the name and avatar that UserService serves, and each account's blacklist that FriendService holds.
// Not part of the vendor's client API.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.impl.Nim;
import com.netease.nimlib.impl.UserInfoImpl;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.uinfo.UserServiceObserve;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class TokenRegistry {

    private TokenRegistry() {
    }

    /**
     * Accepts token for account from now on. A new token for the account that is signed in
     * replaces its session: the client is kicked out.
     */
    public static synchronized void register(String account, String token) {
        String old = Nim.TOKENS.put(account, token);
        if (account.equals(Nim.sAccount) && old != null && !old.equals(token)) {
            Nim.sAccount = null;
            Nim.sToken = null;
            Nim.setStatus(StatusCode.KICKOUT);
        }
    }

    /** The name and avatar shown for account. */
    public static synchronized void updateUserInfo(String account, String name, String avatar) {
        UserInfoImpl info = new UserInfoImpl(account, name, avatar);
        Nim.USERS.put(account, info);
        List<NimUserInfo> changed = new ArrayList<>();
        changed.add(info);
        UserServiceObserve.USER_INFO.fire(changed);
    }

    /** The accounts owner blacklisted (the back end's friend settings): their messages to owner are refused. */
    public static void updateBlacklist(String owner, Collection<String> accounts) {
        FriendService.setBlacklist(owner, accounts);
    }
}
