// Stand-in for the NetEase IM UI kit: one row of a contact/search list.
package com.netease.nim.uikit.business.contact.core.item;

public abstract class AbsContactItem {
    /** 分组标题行 */
    public static final int TYPE_LABEL = -1;
    /** 聊天记录 */
    public static final int TYPE_MSG = 4;

    public abstract int getItemType();
}
