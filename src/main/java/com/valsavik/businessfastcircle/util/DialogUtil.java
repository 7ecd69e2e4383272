package com.valsavik.businessfastcircle.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中进度框：同一时间只显示一个，hideProgress关闭当前的进度框
 */
public class DialogUtil {

    private static ProgressDialog sProgressDialog;

    private DialogUtil() {
    }

    public static void showProgress(Context context) {
        showProgress(context, "加载中...");
    }

    public static void showProgress(Context context, String message) {
        show(context, message, true);
    }

    /**
     * 不可取消的进度框（返回键和点击外部都不关闭）
     */
    public static void showUnCancelableProgress(Context context, String message) {
        show(context, message, false);
    }

    private static void show(Context context, String message, boolean cancelable) {
        hideProgress();
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        sProgressDialog = new ProgressDialog(context);
        sProgressDialog.setMessage(message);
        sProgressDialog.setCancelable(cancelable);
        sProgressDialog.setCanceledOnTouchOutside(false);
        sProgressDialog.show();
    }

    public static void hideProgress() {
        if (sProgressDialog != null) {
            try {
                if (sProgressDialog.isShowing()) {
                    sProgressDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // The window's activity is already gone.
                LogUtil.e("DialogUtil", e.getMessage());
            }
            sProgressDialog = null;
        }
    }
}
