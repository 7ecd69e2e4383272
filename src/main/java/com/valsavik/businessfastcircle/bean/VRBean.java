/*
 * Holds one record made of string identifiers, cover, title, url, remark and creation time, plus
 * three int counters or flags, as mutable fields behind plain getters and setters with no logic of
 * their own. It implements neither Serializable nor Parcelable, so it cannot be written into a
 * Parcel as it stands.
 */
package com.valsavik.businessfastcircle.bean;

public class VRBean {
    private String mId;
    private String mShopId;

    private String mCover;
    private String mTitle;
    private String mUrl;
    private String mRemark;
    private String mCreateTime;
    /**
     * mLiked and mCollected are ints rather than booleans, so callers test them by numeric value;
     * mLikeNum is a separate count that their setters never update.
     */
    private int mLiked;
    private int mLikeNum;
    private int mCollected;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getShopId() {
        return mShopId;
    }

    public void setShopId(String shopId) {
        mShopId = shopId;
    }

    public String getCover() {
        return mCover;
    }

    public void setCover(String cover) {
        mCover = cover;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getRemark() {
        return mRemark;
    }

    public void setRemark(String remark) {
        mRemark = remark;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String createTime) {
        mCreateTime = createTime;
    }

    public int getLiked() {
        return mLiked;
    }

    public void setLiked(int liked) {
        mLiked = liked;
    }

    public int getLikeNum() {
        return mLikeNum;
    }

    public void setLikeNum(int likeNum) {
        mLikeNum = likeNum;
    }

    public int getCollected() {
        return mCollected;
    }

    public void setCollected(int collected) {
        mCollected = collected;
    }
}
