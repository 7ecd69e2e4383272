/*
 * Carries an unread count as an int, which reads zero until setUnReadNum is called.
 */
package com.valsavik.businessfastcircle.event;

public class UpdateDynamicUnReadNumEvent {
    private int mUnReadNum;

    public int getUnReadNum() {
        return mUnReadNum;
    }

    public void setUnReadNum(int unReadNum) {
        mUnReadNum = unReadNum;
    }
}
