// Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth.sso): Weibo sign-in. Weibo is a host that can't be had
// here (no client, no web sign-in), so every sign-in ends cancelled, on the main thread after the call returns.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WbAuthListener;

public class SsoHandler {

    public SsoHandler(Activity activity) {
    }

    public void authorize(final WbAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.cancel();
            }
        });
    }
}
