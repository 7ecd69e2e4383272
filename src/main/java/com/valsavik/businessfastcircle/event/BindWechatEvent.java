/*
 * Carries one WeChat SDK BaseResp; getBaseResp returns null until setBaseResp has stored a
 * response.
 */
package com.valsavik.businessfastcircle.event;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class BindWechatEvent {
    private BaseResp mBaseResp;

    public BaseResp getBaseResp() {
        return mBaseResp;
    }

    public void setBaseResp(BaseResp mBaseResp) {
        this.mBaseResp = mBaseResp;
    }
}
