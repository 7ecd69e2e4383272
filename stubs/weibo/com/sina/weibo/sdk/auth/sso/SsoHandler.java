// Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth.sso): Weibo sign-in. There is no Weibo client here: the
// setting bfc.weibo.account (a system property) names the device's Weibo account (its uid), and a sign-in is
// authorized for it with the token "<uid>:<nonce>" that the sign-in stand-in (stubs/oauth) accepts for that
// uid; with no account set every sign-in ends cancelled. The answer comes on the main thread after the call returns.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;

import java.util.UUID;

public class SsoHandler {

    public SsoHandler(Activity activity) {
    }

    public void authorize(final WbAuthListener listener) {
        final String uid = System.getProperty("bfc.weibo.account", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (uid.isEmpty()) {
                    listener.cancel();
                } else {
                    listener.onSuccess(new Oauth2AccessToken(uid, uid + ":" + UUID.randomUUID()));
                }
            }
        });
    }
}
