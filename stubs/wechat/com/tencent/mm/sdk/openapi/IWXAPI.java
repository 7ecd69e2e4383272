// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): the app's handle on WeChat (LocalApplication.mIWXApi).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** Sends a request to WeChat; the reply reaches the app's wxapi entry activity. */
    boolean sendReq(BaseReq req);

    /** Reads WeChat's reply out of an entry activity's intent and hands it to the handler. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
