// Stand-in for the NetEase IM SDK: how many members of a team have read one of the signed-in account's team messages.
package com.netease.nimlib.sdk.msg.model;

public class TeamMessageReceipt {

    private final String mMsgId;
    private final int mAckCount;
    private final int mUnAckCount;

    public TeamMessageReceipt(String msgId, int ackCount, int unAckCount) {
        mMsgId = msgId;
        mAckCount = ackCount;
        mUnAckCount = unAckCount;
    }

    public String getMsgId() {
        return mMsgId;
    }

    public int getAckCount() {
        return mAckCount;
    }

    public int getUnAckCount() {
        return mUnAckCount;
    }
}
