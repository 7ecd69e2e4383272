// Stand-in for the NetEase IM UI kit: how a contact list is split into titled groups. Subclasses add
// the groups (key, order, title) and say which group an item belongs to.
package com.netease.nim.uikit.business.contact.core.model;

import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;

import java.util.HashMap;
import java.util.Map;

public abstract class ContactGroupStrategy {
    private final Map<String, Integer> mOrders = new HashMap<>();
    private final Map<String, String> mTitles = new HashMap<>();

    protected void add(String group, int order, String title) {
        mOrders.put(group, order);
        mTitles.put(group, title);
    }

    /** 条目所属的组，null 表示不分组 */
    public abstract String belongs(AbsContactItem item);

    /** 未登记的组排在最后 */
    public int getOrder(String group) {
        Integer order = mOrders.get(group);
        return order == null ? Integer.MAX_VALUE : order;
    }

    public String getTitle(String group) {
        return mTitles.get(group);
    }
}
