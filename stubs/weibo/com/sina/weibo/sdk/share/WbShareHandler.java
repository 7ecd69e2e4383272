// Stand-in for the Weibo SDK (com.sina.weibo.sdk.share): the share handler the app keeps as
// MainActivity.mShareHandler and calls as shareMessage(WeiboMultiMessage, false) from worker threads. Weibo is a
// host that can't be had here: the client isn't installed and there is no web share to fall back on, so every
// share ends as cancelled. The result goes, on the main thread, to the handler's activity if that activity
// implements WbShareCallback (onWbShareFail if registerApp was never called or there is nothing to share).
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private static final String TAG = "WbShareHandler";

    private final Activity mActivity;
    private boolean mRegistered;

    public WbShareHandler(Activity activity) {
        mActivity = activity;
    }

    public boolean registerApp() {
        mRegistered = mActivity != null;
        return mRegistered;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        final boolean fail = !mRegistered || message == null || message.mediaObject == null;
        Log.e(TAG, "shareMessage: Weibo is not installed, share " + (fail ? "failed" : "cancelled"));
        if (!(mActivity instanceof WbShareCallback)) {
            return;
        }
        final WbShareCallback callback = (WbShareCallback) mActivity;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    callback.onWbShareFail();
                } else {
                    callback.onWbShareCancel();
                }
            }
        });
    }
}
