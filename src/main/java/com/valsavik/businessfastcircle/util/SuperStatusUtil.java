package com.valsavik.businessfastcircle.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valsavik.businessfastcircle.R;

/**
 * 沉浸式状态栏：内容延伸到状态栏下方，以及状态栏文字的深浅
 */
public class SuperStatusUtil {

    private SuperStatusUtil() {
    }

    /**
     * 布局延伸到状态栏下方
     *
     * @param useThemeStatusBarColor   状态栏使用主题色（colorPrimary）
     * @param withoutUseStatusBarColor 不使用主题色时，状态栏全透明（true）或半透明黑色（false）
     */
    public static void setStatusBar(Activity activity, boolean useThemeStatusBarColor, boolean withoutUseStatusBarColor) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (useThemeStatusBarColor) {
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        } else if (withoutUseStatusBarColor) {
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.setStatusBarColor(Color.parseColor("#33000000"));
        }
    }

    /**
     * 状态栏文字：useDart为true时深色（浅色背景用），false时白色
     */
    public static void setStatusTextColor(boolean useDart, Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (useDart) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
