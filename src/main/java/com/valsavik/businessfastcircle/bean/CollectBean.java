/*
 * Holds one collected item: its id, a post id, a numeric type, content, user name and creation
 * time. Nine TYPE codes name the item kind. The bean travels as a Parcelable whose writeToParcel
 * and Parcel constructor handle the six fields in the same order.
 */
package com.valsavik.businessfastcircle.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CollectBean implements Parcelable {

    /**
     * Codes 1 to 3 and 8 are text, picture, video and audio; 4 to 7 and 9 are the group forms,
     * plus group location, which has no non-group code. The numbers do not follow kind order, so
     * audio is 8 rather than 4.
     */
    public static final int TYPE_TEXT = 1;

    public static final int TYPE_PICTURE = 2;

    public static final int TYPE_VIDEO = 3;

    public static final int TYPE_GROUP_TEXT = 4;

    public static final int TYPE_GROUP_PICTURE = 5;

    public static final int TYPE_GROUP_VIDEO = 6;

    public static final int TYPE_GROUP_LOCATION = 7;

    public static final int TYPE_AUDIO = 8;

    public static final int TYPE_GROUP_AUDIO = 9;

    private String mId;

    private String mPostId;

    private int mType;

    private String mContent;

    private String mUserName;

    private String mCreateTime;

    public CollectBean(){}

    /**
     * Read order must match writeToParcel: id, post id, int type, then content, user name and
     * create time. mType takes whatever int was written, with no check against the TYPE codes.
     */
    protected CollectBean(Parcel in) {
        mId = in.readString();
        mPostId = in.readString();
        mType = in.readInt();
        mContent = in.readString();
        mUserName = in.readString();
        mCreateTime = in.readString();
    }

    public static final Creator<CollectBean> CREATOR = new Creator<CollectBean>() {
        @Override
        public CollectBean createFromParcel(Parcel in) {
            return new CollectBean(in);
        }

        @Override
        public CollectBean[] newArray(int size) {
            return new CollectBean[size];
        }
    };

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public int getType() {
        return mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String mContent) {
        this.mContent = mContent;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String mCreateTime) {
        this.mCreateTime = mCreateTime;
    }

    public String getPostId() {
        return mPostId;
    }

    public void setPostId(String mPostId) {
        this.mPostId = mPostId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mPostId);
        dest.writeInt(mType);
        dest.writeString(mContent);
        dest.writeString(mUserName);
        dest.writeString(mCreateTime);
    }

}
