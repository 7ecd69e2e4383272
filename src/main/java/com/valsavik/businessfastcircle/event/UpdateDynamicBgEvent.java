/*
 * Pairs a user id with a dynamic background string; the two setters are independent, so either
 * value may still be null.
 */
package com.valsavik.businessfastcircle.event;

public class UpdateDynamicBgEvent {
    private String mDynamicBg;
    private String mUserId;

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getDynamicBg() {
        return mDynamicBg;
    }

    public void setDynamicBg(String dynamicBg) {
        mDynamicBg = dynamicBg;
    }
}
