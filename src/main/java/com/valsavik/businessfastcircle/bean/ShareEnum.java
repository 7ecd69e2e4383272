/*
 * Lists the share targets offered to the user. Each target has a display title, an icon drawable
 * id and a distinct string code from "1" to "7".
 */
package com.valsavik.businessfastcircle.bean;

import com.valsavik.businessfastcircle.R;

public enum ShareEnum {
    WECHAT_FRIEND("微信好友", R.drawable.wechat, "1"),
    WECHAT_CIRCLE("朋友圈", R.drawable.wechat_circle, "2"),
    QQ_FRIEND("QQ好友", R.drawable.qq_friend, "3"),
    QQ_ZONE("QQ空间", R.drawable.qq_zone, "4"),
    MICRO_BLOG("微博", R.drawable.micro_blog, "5"),
    FRIEND("好友聊天", R.drawable.friend, "6"),
    BFRIEND_CIRCLE("商友圈", R.drawable.share_bfriend_circle, "7");

    private String mTitle;
    private int mIcon;
    private String mValue;

    ShareEnum(String title, int icon, String value) {
        mTitle = title;
        mIcon = icon;
        mValue = value;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * These setters change the single shared enum constant, so a new title, icon or code is seen
     * by every user of that constant for the rest of the process.
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }

    public int getIcon() {
        return mIcon;
    }

    public void setIcon(int id) {
        this.mIcon = id;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }
}
