/*
 * Holds the state shared by contact-list rows: an item type taken from the ItemType codes, a flag
 * for showing the first letter, a count to display and a sort letter. Subclasses add the row's own
 * payload and set the type.
 */
package com.valsavik.businessfastcircle.bean;

public abstract class AbsContactItemBean {


    public static class ItemType{

        /**
         * 趣圈标签
         */
        public static final int TYPE_FUN = 0;
        /**
         * 通讯录人员昵称
         */
        public static final int TYPE_FRIEND = 1;
        /**
         * 雁邻头像
         */
        public static final int TYPE_START_FRIEND = 2;

    }

    /**
     * Left at the int default 0, which is TYPE_FUN, until a subclass constructor or setItemType
     * assigns it.
     */
    protected int mItemType;

    //是否显示首字母
    protected boolean mShowLetter;
    //显示的数量
    protected int mNum;

    protected String mSortLetter;

    public int getItemType() {
        return mItemType;
    }

    public void setItemType(int mItemType) {
        this.mItemType = mItemType;
    }

    public String getSortLetter() {
        return mSortLetter;
    }

    public void setSortLetter(String mSortLetter) {
        this.mSortLetter = mSortLetter;
    }

    public boolean isShowLetter() {
        return mShowLetter;
    }

    public void setShowLetter(boolean mShowLetter) {
        this.mShowLetter = mShowLetter;
    }

    public int getNum() {
        return mNum;
    }

    public void setNum(int mNum) {
        this.mNum = mNum;
    }
}
