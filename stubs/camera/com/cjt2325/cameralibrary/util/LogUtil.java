// Stand-in for JCameraView (com.cjt2325.cameralibrary.util): the library's log helper.
package com.cjt2325.cameralibrary.util;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
