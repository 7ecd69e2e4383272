// Stand-in for the NetEase IM UI kit: gives the rows of the item types it was made for that match a
// query (the app searches only messages, type 4).
package com.netease.nim.uikit.business.contact.core.provider;

import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.query.TextQuery;

import java.util.ArrayList;
import java.util.List;

public class ContactDataProvider {
    protected List<AbsContactItem> dataList;
    private final int[] mItemTypes;

    public ContactDataProvider(int... itemTypes) {
        mItemTypes = itemTypes;
    }

    public List<AbsContactItem> provide(TextQuery query) {
        List<AbsContactItem> items = new ArrayList<>();
        for (int itemType : mItemTypes) {
            if (itemType == AbsContactItem.TYPE_MSG && query != null) {
                items.addAll(MsgDataProvider.provide(query));
            }
        }
        dataList = items;
        return items;
    }
}
