/*
 * Carries a single dynamic id string, which stays null until setDynamicId stores one.
 */
package com.valsavik.businessfastcircle.event;

public class DeleteDynamicEvent {
    private String mDynamicId;

    public String getDynamicId() {
        return mDynamicId;
    }

    public void setDynamicId(String mDynamicId) {
        this.mDynamicId = mDynamicId;
    }
}
