/*
 * Carries a status meant to be STATUS_ON or STATUS_OFF; nothing enforces that, and an unset status
 * reads 0.
 */
package com.valsavik.businessfastcircle.event;

public class UpdateScreenStatusEvent {
    public static final int STATUS_ON = 1;
    public static final int STATUS_OFF = 2;

    private int mStatus;

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }
}
