// Stand-in for the NetEase IM SDK: user infos by account, as the app's back end handed them over
// (TokenRegistry.updateUserInfo).
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.impl.CallFuture;
import com.netease.nimlib.impl.Nim;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.auth.TokenRegistry;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

public class UserService {

    UserService() {
    }

    /** The infos of those accounts that have one; unknown accounts are left out. */
    public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        List<NimUserInfo> result = new ArrayList<>();
        synchronized (TokenRegistry.class) {
            for (String account : accounts) {
                NimUserInfo info = Nim.USERS.get(account);
                if (info != null) {
                    result.add(info);
                }
            }
        }
        return CallFuture.success(result);
    }

    /** The info of account, or null when none was handed over. */
    public NimUserInfo getUserInfo(String account) {
        synchronized (TokenRegistry.class) {
            return Nim.USERS.get(account);
        }
    }
}
