/*
 * Holds one hit in a combined search result list: ids, remark, sender id and name, creation time,
 * avatar, content, a member count, a chat type and a label flag. The item type says which
 * SearchItemType kind the row is. The fields are filled through setters by whoever builds the
 * bean; the class does no parsing or checking of its own.
 */
package com.valsavik.businessfastcircle.bean;

public class AllSearchItemBean {

    private String mId;
    private String mGroupId;
    private String mRemark;
    private String mFromId;
    private String mFromName;
    private String mCreateTime;
    private int mUserFriend;
    private String mAvatar;
    private String mContent;
    /**
     * Left at 0 unless set, and 0 is SearchItemType.TYPE_FRIEND, so an item built without
     * setItemType reads as a friend row.
     */
    protected int mItemType;
    private boolean isNim;
    private int mMember;

    private boolean mShowLabel;

    private int mChatType;

    public int getItemType() {
        return mItemType;
    }

    public void setItemType(int mItemType) {
        this.mItemType = mItemType;
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public void setGroupId(String mGroupId) {
        this.mGroupId = mGroupId;
    }

    public String getRemark() {
        return mRemark;
    }

    public void setRemark(String mRemark) {
        this.mRemark = mRemark;
    }

    public String getFromId() {
        return mFromId;
    }

    public void setFromId(String mFromId) {
        this.mFromId = mFromId;
    }

    public String getFromName() {
        return mFromName;
    }

    public void setFromName(String mFromName) {
        this.mFromName = mFromName;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String mCreateTime) {
        this.mCreateTime = mCreateTime;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String mContent) {
        this.mContent = mContent;
    }

    public int getUserFriend() {
        return mUserFriend;
    }

    public void setUserFriend(int mUserFriend) {
        this.mUserFriend = mUserFriend;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String mAvatar) {
        this.mAvatar = mAvatar;
    }

    public boolean isNim() {
        return isNim;
    }

    public void setNim(boolean nim) {
        isNim = nim;
    }

    public int getChatType() {
        return mChatType;
    }

    public void setChatType(int mChatType) {
        this.mChatType = mChatType;
    }

    public int getMember() {
        return mMember;
    }

    public void setMember(int mMember) {
        this.mMember = mMember;
    }

    /**
     * These accessors keep the field's m prefix in their names, so callers use ismShowLabel and
     * setmShowLabel exactly as spelled.
     */
    public boolean ismShowLabel() {
        return mShowLabel;
    }

    public void setmShowLabel(boolean mShowLabel) {
        this.mShowLabel = mShowLabel;
    }

    /**
     * Codes for mItemType: 0 friend, 1 team, 2 record.
     */
    public static class SearchItemType{

        /**
         * 雁邻标签
         */
        public static final int TYPE_FRIEND = 0;

        public static final int TYPE_TEAM = 1;

        public static final int TYPE_RECORD = 2;
    }

}
