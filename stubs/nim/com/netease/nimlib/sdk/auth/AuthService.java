// Stand-in for the NetEase IM SDK: sign-in and sign-out against the tokens the app's back end issued.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.impl.CallFuture;
import com.netease.nimlib.impl.Nim;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.StatusCode;

public class AuthService {

    AuthService() {
    }

    /** Fails with 404 for an account the back end never issued, 302 for a wrong token. */
    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        String token;
        synchronized (TokenRegistry.class) {
            token = Nim.TOKENS.get(info.getAccount());
        }
        if (token == null) {
            return CallFuture.failure(404);
        }
        if (!token.equals(info.getToken())) {
            return CallFuture.failure(302);
        }
        Nim.sAccount = info.getAccount();
        Nim.sToken = token;
        Nim.sStatus = StatusCode.UNLOGIN;
        Nim.setStatus(StatusCode.LOGINED);
        return CallFuture.success(info);
    }

    public void logout() {
        Nim.sAccount = null;
        Nim.sToken = null;
        Nim.setStatus(StatusCode.UNLOGIN);
    }
}
