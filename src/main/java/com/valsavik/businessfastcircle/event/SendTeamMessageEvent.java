/*
 * Wraps a single IMMessage; getIMMessage hands back the stored reference, or null if setIMMessage
 * was never called.
 */
package com.valsavik.businessfastcircle.event;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 发送群消息
 */

public class SendTeamMessageEvent {
    private IMMessage mIMMessage;

    public IMMessage getIMMessage() {
        return mIMMessage;
    }

    public void setIMMessage(IMMessage IMMessage) {
        mIMMessage = IMMessage;
    }
}
