/*
 * Represents one comment on a post and ships it across Android components as a Parcelable. A
 * comment names the post it belongs to, the commenting user and optionally the user being replied
 * to. The Parcel constructor and writeToParcel handle all ten string fields in one shared order.
 * CREATOR exposes that constructor, and DynamicBean rebuilds its comment list through it.
 */
package com.valsavik.businessfastcircle.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DynamicCommentBean implements Parcelable {

    private String mId;
    private String mDynamicId;
    private String mFromUserId;
    /**
     * The two user names start as empty strings, so a freshly constructed comment can be displayed
     * or concatenated without a null check. Values read from a Parcel replace them and can be null
     * if null was written.
     */
    private String mFromUserName = "";
    private String mFromUserAvatar;
    private String mToUserId;
    private String mToUserName = "";
    private String mContent;
    private String mCreateTime;
    private String mAvatar;

    public DynamicCommentBean() {
    }

    /**
     * Reads the ten strings in the order writeToParcel writes them; that order is the only link
     * between the two sides. For example, swapping mToUserId and mToUserName on one side alone
     * would quietly exchange those two values.
     */
    protected DynamicCommentBean(Parcel in) {
        mId = in.readString();
        mDynamicId = in.readString();
        mFromUserId = in.readString();
        mFromUserName = in.readString();
        mFromUserAvatar = in.readString();
        mToUserId = in.readString();
        mToUserName = in.readString();
        mContent = in.readString();
        mCreateTime = in.readString();
        mAvatar = in.readString();
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getDynamicId() {
        return mDynamicId;
    }

    public void setDynamicId(String dynamicId) {
        mDynamicId = dynamicId;
    }

    public String getFromUserId() {
        return mFromUserId;
    }

    public void setFromUserId(String fromUserId) {
        mFromUserId = fromUserId;
    }

    public String getFromUserName() {
        return mFromUserName;
    }

    public void setFromUserName(String fromUserName) {
        mFromUserName = fromUserName;
    }

    public String getToUserId() {
        return mToUserId;
    }

    public void setToUserId(String toUserId) {
        mToUserId = toUserId;
    }

    public String getToUserName() {
        return mToUserName;
    }

    public void setToUserName(String toUserName) {
        mToUserName = toUserName;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getFromUserAvatar() {
        return mFromUserAvatar;
    }

    public void setFromUserAvatar(String fromUserAvatar) {
        mFromUserAvatar = fromUserAvatar;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String createTime) {
        mCreateTime = createTime;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mDynamicId);
        dest.writeString(mFromUserId);
        dest.writeString(mFromUserName);
        dest.writeString(mFromUserAvatar);
        dest.writeString(mToUserId);
        dest.writeString(mToUserName);
        dest.writeString(mContent);
        dest.writeString(mCreateTime);
        dest.writeString(mAvatar);
    }

    /**
     * Used both by the platform and by DynamicBean's createTypedArrayList to rebuild comments.
     * newArray only allocates an empty array.
     */
    public static final Parcelable.Creator<DynamicCommentBean> CREATOR = new Parcelable.Creator<DynamicCommentBean>() {
        @Override
        public DynamicCommentBean createFromParcel(Parcel source) {
            return new DynamicCommentBean(source);
        }

        @Override
        public DynamicCommentBean[] newArray(int size) {
            return new DynamicCommentBean[size];
        }
    };

}
