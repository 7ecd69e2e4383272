package com.valsavik.businessfastcircle.bean;

/**
 * 通讯录顶部的功能项 (新的商友, 群聊, 各分组); mNum is the badge count.
 */
public class FunContactItem extends AbsContactItemBean {
    private int mIcon;
    private int mId;
    private String mName;

    public FunContactItem(int icon, int id, String name) {
        mIcon = icon;
        mId = id;
        mName = name;
        mItemType = ItemType.TYPE_FUN;
    }

    public int getIcon() {
        return mIcon;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }
}
