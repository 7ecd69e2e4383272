/*
 * Describes one banner slide: id, picture url, target object id and jump type, plus a video url,
 * banner type and duration as a string. It also holds a VodPlayer reference from the NetEase
 * player kit alongside that data. The class is not Parcelable.
 */
package com.valsavik.businessfastcircle.bean;

import com.netease.neliveplayer.playerkit.sdk.VodPlayer;

public class BannerBean {

    /**
     * banner没有跳转
     */
    public static final int CAN_NOT_JUMP = 0;

    /**
     * banner跳转商品
     */
    public static final int JUMP_PRODUCT_DETAIl = 1;

    /**
     * banner跳转文章
     */
    public static final int JUMP_ARTICLE_DETAIl = 2;

    /**
     * These are the values for mBannerType. They are separate from the jump codes above, even
     * though both sets use 1 and 2, and a banner type left at its default 0 matches neither.
     */
    public static final int BANNER_VIDEO = 1;
    public static final int BANNER_PICTURE = 2;


    /**
     * 广告id
     */
    private String mId;

    /**
     * 图片url
     */
    private String mPictureUrl;

    /**
     * 跳转的对象id
     * */
    private String mObjectId;

    /**
     * 跳转类型
     */
    private int mJumpType;

    //视频播放地址
    private String mObjectUrl;

    private int mBannerType;

    private String mDuration;

    /**
     * The field is public and is also wrapped by getVodPlayer and setVodPlayer, so code may change
     * it either way.
     */
    public VodPlayer mVodPlayer;

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getPictureUrl() {
        return mPictureUrl;
    }

    public void setPictureUrl(String mPictureUrl) {
        this.mPictureUrl = mPictureUrl;
    }

    public String getObjectId() {
        return mObjectId;
    }

    public void setObjectId(String mObjectId) {
        this.mObjectId = mObjectId;
    }

    public int getJumpType() {
        return mJumpType;
    }

    public void setJumpType(int mJumpType) {
        this.mJumpType = mJumpType;
    }

    public String getObjectUrl() {
        return mObjectUrl;
    }

    public void setObjectUrl(String mObjectUrl) {
        this.mObjectUrl = mObjectUrl;
    }

    public int getBannerType() {
        return mBannerType;
    }

    public void setBannerType(int mBannerType) {
        this.mBannerType = mBannerType;
    }

    public String getDuration() {
        return mDuration;
    }

    public void setDuration(String mDuration) {
        this.mDuration = mDuration;
    }

    public VodPlayer getVodPlayer() {
        return mVodPlayer;
    }

    public void setVodPlayer(VodPlayer mVodPlayer) {
        this.mVodPlayer = mVodPlayer;
    }
}
