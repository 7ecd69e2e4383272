// Stand-in for the NetEase IM UI kit: a search-result row for messages (one hit, or one session's
// hits).
package com.netease.nim.uikit.business.contact.core.item;

import com.netease.nimlib.sdk.search.model.MsgIndexRecord;

public class MsgItem extends AbsContactItem {
    private final MsgIndexRecord mRecord;

    public MsgItem(MsgIndexRecord record) {
        mRecord = record;
    }

    public MsgIndexRecord getRecord() {
        return mRecord;
    }

    @Override
    public int getItemType() {
        return TYPE_MSG;
    }
}
