package com.valsavik.businessfastcircle.util;

/**
 * 防止按钮连续点击
 */
public class ButtonUtil {

    private static final long MIN_CLICK_INTERVAL = 500;

    private static long sLastClickTime;

    private ButtonUtil() {
    }

    /**
     * 距上次点击不足500毫秒时返回true（本次点击应忽略）
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        if (now - sLastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }
}
