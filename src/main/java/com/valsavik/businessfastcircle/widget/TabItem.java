/*
 * Plain data holder for one tab: its title, the drawable resource IDs for the normal and selected
 * states, and a flag that chooses the tab's layout.
 */
package com.valsavik.businessfastcircle.widget;

/**
 * TabBar Item
 */
public class TabItem {
    /**
     * When true, TabContainer inflates item_msg_tab instead of item_tab for this tab.
     */
    private boolean isChatMsg;
    /* Item标题 */
    private String mTitle;
    /* Item图标 正常状态 */
    private int mNormalIconId;
    /* Item图标 选中状态 */
    private int mSelectedIconId;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getNormalIconId() {
        return mNormalIconId;
    }

    public void setNormalIconId(int normalIconId) {
        mNormalIconId = normalIconId;
    }

    public int getSelectedIconId() {
        return mSelectedIconId;
    }

    public void setSelectedIconId(int selectedIconId) {
        mSelectedIconId = selectedIconId;
    }


    public boolean isChatMsg() {
        return isChatMsg;
    }

    public void setChatMsg(boolean chatMsg) {
        isChatMsg = chatMsg;
    }
}
