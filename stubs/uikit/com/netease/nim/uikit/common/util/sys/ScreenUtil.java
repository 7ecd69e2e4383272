// Stand-in for the NetEase IM UI kit: screen size and dp conversion.
package com.netease.nim.uikit.common.util.sys;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ScreenUtil {
    public static int screenWidth;
    public static int screenHeight;
    private static float sDensity;

    static {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        sDensity = metrics.density;
    }

    public static int dip2px(float dipValue) {
        return (int) (dipValue * sDensity + 0.5f);
    }
}
