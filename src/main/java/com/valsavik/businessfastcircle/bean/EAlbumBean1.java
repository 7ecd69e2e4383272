/*
 * Describes one dynamic album list entry and parcels it between Android components. An entry holds
 * its cover, issue text, like and collect state, like count, background music, remark, owner icon
 * and follow state. The Parcel constructor and writeToParcel cover all eleven values in one shared
 * order that starts with mId rather than following declaration order. CREATOR is how the platform
 * reaches that constructor.
 */
package com.valsavik.businessfastcircle.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class EAlbumBean1 implements Parcelable {
    /**
     *动态相册列表bean类
     * */
    private String mCover;
    private int mLiked;
    private String mIssue;
    private Integer mLikeNum;
    private String mBgMusic;
    private String mId;
    private int mCollected;
    private String mMusicId;
    private String mRemark;
    private String userIcon;
    /**
     * isFollow has no initializer, so it is null on a bean built with the no-arg constructor until
     * setIsFollow runs.
     */
    private Integer isFollow;

    public Integer getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(Integer isFollow) {
        this.isFollow = isFollow;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public EAlbumBean1() {

    }

    /**
     * Reads in exactly the order writeToParcel writes. isFollow comes last, so a new field has to
     * be appended after isFollow on both sides.
     */
    protected EAlbumBean1(Parcel in) {
        mId = in.readString();
        mCover = in.readString();
        mLiked = in.readInt();
        mIssue = in.readString();
        mLikeNum = in.readInt();
        mBgMusic = in.readString();
        mCollected = in.readInt();
        mMusicId = in.readString();
        mRemark = in.readString();
        userIcon = in.readString();
        isFollow = in.readInt();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mCover);
        dest.writeInt(mLiked);
        dest.writeString(mIssue);
        dest.writeInt(mLikeNum);
        dest.writeString(mBgMusic);
        dest.writeInt(mCollected);
        dest.writeString(mMusicId);
        dest.writeString(mRemark);
        dest.writeString(userIcon);
        dest.writeInt(isFollow);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets the platform build EAlbumBean1 instances from a Parcel. newArray only allocates an
     * empty array.
     */
    public static final Creator<EAlbumBean1> CREATOR = new Creator<EAlbumBean1>() {
        @Override
        public EAlbumBean1 createFromParcel(Parcel source) {
            return new EAlbumBean1(source);
        }

        @Override
        public EAlbumBean1[] newArray(int size) {
            return new EAlbumBean1[size];
        }
    };

    public String getCover() {
        return mCover;
    }

    public void setCover(String cover) {
        mCover = cover;
    }

    public int getLiked() {
        return mLiked;
    }

    public void setLiked(int liked) {
        mLiked = liked;
    }

    public String getIssue() {
        return mIssue;
    }

    public void setIssue(String issue) {
        mIssue = issue;
    }

    public Integer getLikeNum() {
        return mLikeNum;
    }

    public void setLikeNum(Integer likeNum) {
        mLikeNum = likeNum;
    }

    public String getBgMusic() {
        return mBgMusic;
    }

    public void setBgMusic(String bgMusic) {
        mBgMusic = bgMusic;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public int getCollected() {
        return mCollected;
    }

    public void setCollected(int collected) {
        mCollected = collected;
    }

    public String getMusicId() {
        return mMusicId;
    }

    public void setMusicId(String musicId) {
        mMusicId = musicId;
    }

    public String getRemark() {
        return mRemark;
    }

    public void setRemark(String remark) {
        mRemark = remark;
    }
}
