/*
 * Carries an unread count together with a flag set through setSocket; until they are set, the flag
 * reads false and the count reads zero.
 */
package com.valsavik.businessfastcircle.event;

public class UpdateAddFriendNumEvent {
    private boolean isSocket;
    private int mUnReadNum;

    public boolean isSocket() {
        return isSocket;
    }

    public void setSocket(boolean socket) {
        isSocket = socket;
    }

    public int getUnReadNum() {
        return mUnReadNum;
    }

    public void setUnReadNum(int unReadNum) {
        mUnReadNum = unReadNum;
    }
}
