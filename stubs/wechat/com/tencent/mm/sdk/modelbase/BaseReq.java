// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): the base of every request the app sends to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    /** Echoed back in the response, so a reply can be matched to its request. */
    public String transaction;
    public String openId;

    /** The command type: 1 login (SendAuth), 2 share (SendMessageToWX), 5 pay (PayReq). */
    public abstract int getType();
}
