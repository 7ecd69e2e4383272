/*
 * Wraps one IMMessage reference; getIMMessage returns whatever setIMMessage last stored, or null
 * before any call.
 */
package com.valsavik.businessfastcircle.event;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 更新消息列表
 */

public class UpdateMessageListEvent {
    private IMMessage mIMMessage;

    public IMMessage getIMMessage() {
        return mIMMessage;
    }

    public void setIMMessage(IMMessage IMMessage) {
        mIMMessage = IMMessage;
    }
}
