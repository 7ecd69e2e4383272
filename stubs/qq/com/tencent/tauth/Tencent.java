// Stand-in for the QQ open SDK (com.tencent.tauth): the app's handle on QQ (LocalApplication.mTencent). QQ is a
// host that can't be had here: it reports QQ as not installed, and a share or sign-in that is started anyway is
// reported back as cancelled (IUiListener.onCancel, on the main thread after the call returns, as QQ's answer would come).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {
    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isQQInstalled(Context context) {
        return false;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        shareToQQ(activity, null, listener);
    }

    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }
}
