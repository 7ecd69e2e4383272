/*
 * Carries a coin count as an int, which reads zero until setCoinNum runs.
 */
package com.valsavik.businessfastcircle.event;

public class UpdateCoinRecordEvent {
    private int mCoinNum;

    public int getCoinNum() {
        return mCoinNum;
    }

    public void setCoinNum(int coinNum) {
        mCoinNum = coinNum;
    }
}
