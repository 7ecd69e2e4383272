/*
 * Holds one team invitation record: who sent it, its review status, its creation time, the refusal
 * reason and the ids of those joining. It is a plain mutable holder with no validation, so each
 * field stays null or 0 until it is set.
 */
package com.valsavik.businessfastcircle.bean;

import java.util.List;

/**
 * function: 队伍邀请
 */
public class InviteTeamBean {
    private String mId;//申请记录id
    private String mFromId;//邀请人id
    private String mFromAvatar;//邀请人头像
    private String mFromName;//邀请人名字
    /**
     * Friend ids are kept as a single String, while the player ids in mBeanList are a List; this
     * class never converts between the two.
     */
    private String mFriendIds;//加入好友id列表
    /**
     * Nothing here limits the value to 1, 2 or 3. A newly constructed bean holds 0, which matches
     * none of them.
     */
    private int mStatus;//状态：1带审核，2同意，3拒绝
    private String mCreateTime;//创建时间
    private String mReason;//拒绝理由
    private List<String> mBeanList;//加入玩家id列表

    public InviteTeamBean() {
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getFromId() {
        return mFromId;
    }

    public void setFromId(String fromId) {
        mFromId = fromId;
    }

    public String getFromAvatar() {
        return mFromAvatar;
    }

    public void setFromAvatar(String fromAvatar) {
        mFromAvatar = fromAvatar;
    }

    public String getFromName() {
        return mFromName;
    }

    public void setFromName(String fromName) {
        mFromName = fromName;
    }

    public String getFriendIds() {
        return mFriendIds;
    }

    public void setFriendIds(String friendIds) {
        mFriendIds = friendIds;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String createTime) {
        mCreateTime = createTime;
    }

    public String getReason() {
        return mReason;
    }

    public void setReason(String reason) {
        mReason = reason;
    }

    public List<String> getBeanList() {
        return mBeanList;
    }

    public void setBeanList(List<String> beanList) {
        mBeanList = beanList;
    }
}
