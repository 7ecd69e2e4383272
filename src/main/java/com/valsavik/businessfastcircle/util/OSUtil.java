package com.valsavik.businessfastcircle.util;

import android.os.Build;

import java.util.Locale;

/**
 * 判断手机系统（小米MIUI、魅族Flyme等）
 */
public class OSUtil {

    public enum ROM_TYPE {
        MIUI,
        FLYME,
        OTHER
    }

    private OSUtil() {
    }

    public static ROM_TYPE getRomType() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        String display = Build.DISPLAY == null ? "" : Build.DISPLAY.toLowerCase(Locale.ROOT);
        if (manufacturer.contains("xiaomi")) {
            return ROM_TYPE.MIUI;
        }
        if (manufacturer.contains("meizu") || display.contains("flyme")) {
            return ROM_TYPE.FLYME;
        }
        return ROM_TYPE.OTHER;
    }
}
