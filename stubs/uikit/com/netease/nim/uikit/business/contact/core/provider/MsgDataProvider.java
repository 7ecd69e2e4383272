// Stand-in for the NetEase IM UI kit: message search. Without extra it searches every session (one
// row per session); with extra {SessionTypeEnum, session id, last MsgIndexRecord shown} it gives the
// next page of hits in that session.
package com.netease.nim.uikit.business.contact.core.provider;

import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.item.MsgItem;
import com.netease.nim.uikit.business.contact.core.query.TextQuery;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;

import java.util.ArrayList;
import java.util.List;

public class MsgDataProvider {
    private static final int PAGE_SIZE = 20;

    public static List<AbsContactItem> provide(TextQuery query) {
        List<MsgIndexRecord> records;
        MsgService service = NIMClient.getService(MsgService.class);
        if (query.extra == null) {
            records = service.searchAllSessionBlock(query.text, PAGE_SIZE);
        } else {
            records = service.searchSessionNextPageBlock(query.text, (SessionTypeEnum) query.extra[0],
                    (String) query.extra[1], (MsgIndexRecord) query.extra[2], PAGE_SIZE);
        }
        List<AbsContactItem> items = new ArrayList<>();
        if (records != null) {
            for (MsgIndexRecord record : records) {
                items.add(new MsgItem(record));
            }
        }
        return items;
    }
}
