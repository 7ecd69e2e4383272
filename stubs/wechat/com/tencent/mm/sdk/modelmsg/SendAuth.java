// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): WeChat login (auth) request and reply.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {
    public static final int TYPE = 1;

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        /** e.g. "snsapi_userinfo". */
        public String scope;
        /** Echoed back in Resp.state. */
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Resp extends BaseResp {
        /** The auth code to exchange for a token; null unless errCode is ERR_OK. */
        public String code;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
