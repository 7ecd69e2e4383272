/*
 * Describes one page of a post browser: a single picture or video taken from a DynamicBean,
 * together with the player used when it is a video. The class is not Parcelable, so the player
 * reference stays inside the process that created it.
 */
package com.valsavik.businessfastcircle.bean;

import com.netease.neliveplayer.playerkit.sdk.VodPlayer;

public class DynamicBrowserItemBean {

    /**
     * Values for mType, deciding whether mPictureUrl or mVideoUrl is the relevant URL.
     */
    public static final int TYPE_PICTURE = 0;
    public static final int TYPE_VIDEO = 1;

    private DynamicBean mDynamicBean;
    /**
     * 类型，图片/视频
     */
    private int mType;

    /**
     * 视频url
     */
    private String mVideoUrl;

    /**
     * 图片url
     */
    private String mPictureUrl;

    /**
     * 视频播放器
     */
    public VodPlayer mVodPlayer;

    public DynamicBean getDynamicBean() {
        return mDynamicBean;
    }

    public void setDynamicBean(DynamicBean dynamicBean) {
        mDynamicBean = dynamicBean;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getVideoUrl() {
        return mVideoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        mVideoUrl = videoUrl;
    }

    public String getPictureUrl() {
        return mPictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        mPictureUrl = pictureUrl;
    }

    /**
     * The player is reachable both through this accessor and directly through the public field;
     * either path sees the same reference.
     */
    public VodPlayer getVodPlayer() {
        return mVodPlayer;
    }

    public void setVodPlayer(VodPlayer vodPlayer) {
        mVodPlayer = vodPlayer;
    }
}
