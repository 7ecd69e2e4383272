// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): creates the IWXAPI the app keeps in LocalApplication.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiImpl(context, appId);
    }
}
