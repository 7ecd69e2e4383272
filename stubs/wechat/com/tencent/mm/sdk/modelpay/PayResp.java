// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): the reply to a PayReq (type 5), which
// wxapi/WXPayEntryActivity forwards as a WechatPayEvent.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    public String prepayId;

    @Override
    public int getType() {
        return PayReq.TYPE;
    }
}
