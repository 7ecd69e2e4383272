/*
 * Plain holder for one red-packet record. It pairs the sender's avatar and nickname with the
 * creation and receive times, amount, type, counts, status and a related post id. It is not
 * Parcelable and does no serialization of its own.
 */
package com.valsavik.businessfastcircle.bean;

public class RedPacketsRecordBean {
    private String mId;
    private String mAvatar;
    private String mNickname;
    private String mCreateTime;
    /**
     * Amount, counts and status are all kept as strings. Callers must parse them before doing
     * arithmetic or comparisons, and an unparsable value only shows up at that point.
     */
    private String mMoney;
    private String mType;
    private String mCount;
    /**
     * No relation between mReceivedCount and mCount is enforced here; both are stored exactly as
     * set.
     */
    private String mReceivedCount;
    private String mStatus;
    private String mReceiveTime;
    private String mPostId;

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String mAvatar) {
        this.mAvatar = mAvatar;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setNickname(String mNickname) {
        this.mNickname = mNickname;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String mCreateTime) {
        this.mCreateTime = mCreateTime;
    }

    public String getMoney() {
        return mMoney;
    }

    public void setMoney(String mMoney) {
        this.mMoney = mMoney;
    }

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public String getCount() {
        return mCount;
    }

    public void setCount(String mCount) {
        this.mCount = mCount;
    }

    public String getReceivedCount() {
        return mReceivedCount;
    }

    public void setReceivedCount(String mReceivedCount) {
        this.mReceivedCount = mReceivedCount;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    public String getReceiveTime() {
        return mReceiveTime;
    }

    public void setReceiveTime(String mReceiveTime) {
        this.mReceiveTime = mReceiveTime;
    }

    public String getPostId() {
        return mPostId;
    }

    public void setPostId(String mPostId) {
        this.mPostId = mPostId;
    }
}
