/*
 * Describes one entry in a dynamic album list: cover, issue text, like and collect state, like
 * count, background music, remark, the owner's icon and id, and whether the viewer follows that
 * owner. It crosses Android components as a Parcelable. The Parcel constructor and writeToParcel
 * walk the same twelve values in one shared order, which differs from the field declaration order.
 * CREATOR is the hook the platform uses to call that constructor.
 */
package com.valsavik.businessfastcircle.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class EAlbumBean implements Parcelable {
    /**
     *动态相册列表bean类
     * */
    private String mCover;
    private int mLiked;
    private String mIssue;
    /**
     * mLikeNum and isFollow are boxed Integers but pass through writeInt and readInt. They are
     * unboxed on write and re-boxed on read.
     */
    private Integer mLikeNum;
    private String mBgMusic;
    private String mId;
    private int mCollected;
    private String mMusicId;
    private String mRemark;
    private String userIcon;
    /**
     * Starts at 0 rather than null, so a bean made with the no-arg constructor already carries a
     * follow state.
     */
    private Integer isFollow=0;//用户是否关注
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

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

    public EAlbumBean() {

    }

    /**
     * Reads in write order, not declaration order: mId comes first and userId last. For example,
     * moving userId ahead of userIcon on one side only would hand the icon value to userId and the
     * id to userIcon.
     */
    protected EAlbumBean(Parcel in) {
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
        userId = in.readString();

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
        dest.writeString(userId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform's entry point for rebuilding an EAlbumBean from a Parcel. newArray only
     * allocates an empty array.
     */
    public static final Creator<EAlbumBean> CREATOR = new Creator<EAlbumBean>() {
        @Override
        public EAlbumBean createFromParcel(Parcel source) {
            return new EAlbumBean(source);
        }

        @Override
        public EAlbumBean[] newArray(int size) {
            return new EAlbumBean[size];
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
