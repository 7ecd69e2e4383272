package com.valsavik.businessfastcircle.event;

/**
 * 入群申请/邀请状态变化: status "1" 同意, "2" 拒绝
 */
public class UpdateInviteStateEvent {
    private String mId;
    private String mStatus;

    public void setId(String id) {
        mId = id;
    }

    public void setStatus(String status) {
        mStatus = status;
    }
}
