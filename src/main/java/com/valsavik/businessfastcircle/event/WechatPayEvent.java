/*
 * Carries an int result that is package-visible and reads zero until setResult runs.
 */
package com.valsavik.businessfastcircle.event;

public class WechatPayEvent {
    int result;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
