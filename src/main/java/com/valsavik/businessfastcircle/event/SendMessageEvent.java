/*
 * Carries one Netease IMMessage; the setter stores the reference, so sender and reader share the
 * same message object.
 */
package com.valsavik.businessfastcircle.event;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * @description 发送消息
 */

public class SendMessageEvent {
    private IMMessage mIMMessage;

    public IMMessage getIMMessage() {
        return mIMMessage;
    }

    public void setIMMessage(IMMessage IMMessage) {
        mIMMessage = IMMessage;
    }
}
