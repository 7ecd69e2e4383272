/*
 * Carries a status expected to be STATUS_FOREGROUND or STATUS_BACKGROUND; setStatus checks
 * nothing, and an unset status reads 0.
 */
package com.valsavik.businessfastcircle.event;

public class UpdateAppStatusEvent {
    public static final int STATUS_FOREGROUND = 1;
    public static final int STATUS_BACKGROUND = 2;

    private int mStatus;

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }
}
