// Stand-in for the NetEase IM SDK: audio or video call.
package com.netease.nimlib.sdk.avchat.constant;

public enum AVChatType {
    AUDIO(1),
    VIDEO(2);

    private final int mValue;

    AVChatType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
