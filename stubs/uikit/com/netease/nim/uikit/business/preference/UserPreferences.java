// Stand-in for the NetEase IM UI kit: the user's kit settings, kept in shared preferences (in memory
// until NimUIKit.init has given a context).
package com.netease.nim.uikit.business.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.nim.uikit.api.NimUIKit;

public class UserPreferences {
    private static final String KEY_EAR_PHONE_MODE = "KEY_EAR_PHONE_MODE";
    private static boolean sEarPhoneMode;

    /** 听筒模式 */
    public static boolean isEarPhoneModeEnable() {
        SharedPreferences preferences = preferences();
        return preferences == null ? sEarPhoneMode : preferences.getBoolean(KEY_EAR_PHONE_MODE, false);
    }

    public static void setEarPhoneModeEnable(boolean enable) {
        sEarPhoneMode = enable;
        SharedPreferences preferences = preferences();
        if (preferences != null) {
            preferences.edit().putBoolean(KEY_EAR_PHONE_MODE, enable).apply();
        }
    }

    private static SharedPreferences preferences() {
        Context context = NimUIKit.getContext();
        return context == null ? null : context.getSharedPreferences("UIKit." + NimUIKit.getAccount(), Context.MODE_PRIVATE);
    }
}
