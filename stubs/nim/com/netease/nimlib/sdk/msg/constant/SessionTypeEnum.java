// Stand-in for the NetEase IM SDK: the kind of conversation a message belongs to.
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    None(-1),
    P2P(0),
    Team(1),
    System(2),
    ChatRoom(3);

    private final int mValue;

    SessionTypeEnum(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /** P2P for a value no type has. */
    public static SessionTypeEnum typeOfValue(int value) {
        for (SessionTypeEnum type : values()) {
            if (type.mValue == value) {
                return type;
            }
        }
        return P2P;
    }
}
