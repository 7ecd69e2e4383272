// Stand-in for the NetEase IM SDK: one hit of a keyword search over the stored messages.
package com.netease.nimlib.sdk.search.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MsgIndexRecord {

    private final IMMessage mMessage;
    private final String mQuery;
    private final int mCount;

    /** message: the hit, or null for a search that starts from the newest message */
    public MsgIndexRecord(IMMessage message, String query) {
        this(message, query, message == null ? 0 : 1);
    }

    /** count: the hits in the message's conversation, message being the newest of them */
    public MsgIndexRecord(IMMessage message, String query, int count) {
        mMessage = message;
        mQuery = query;
        mCount = count;
    }

    public IMMessage getMessage() {
        return mMessage;
    }

    public String getQuery() {
        return mQuery;
    }

    public int getCount() {
        return mCount;
    }

    public String getSessionId() {
        return mMessage == null ? null : mMessage.getSessionId();
    }

    public SessionTypeEnum getSessionType() {
        return mMessage == null ? null : mMessage.getSessionType();
    }

    /** the text the query was found in */
    public String getText() {
        return mMessage == null ? null : mMessage.getContent();
    }
}
