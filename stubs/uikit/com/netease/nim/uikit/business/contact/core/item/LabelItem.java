// Stand-in for the NetEase IM UI kit: a group title row put before each group's items.
package com.netease.nim.uikit.business.contact.core.item;

public class LabelItem extends AbsContactItem {
    private final String mText;

    public LabelItem(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }

    @Override
    public int getItemType() {
        return TYPE_LABEL;
    }
}
