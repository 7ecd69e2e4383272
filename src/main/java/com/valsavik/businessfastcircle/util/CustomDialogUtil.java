package com.valsavik.businessfastcircle.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;

/**
 * 自定义样式的加载中进度框（转圈加提示文字），同一时间只显示一个
 */
public class CustomDialogUtil {

    private static Dialog sProgressDialog;

    private CustomDialogUtil() {
    }

    public static void showProgress(Context context, String message) {
        hideProgress();
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        sProgressDialog = new Dialog(context, R.style.CustomProgressDialog);
        sProgressDialog.setContentView(R.layout.dialog_custom_progress);
        TextView messageTV = (TextView) sProgressDialog.findViewById(R.id.tv_dialog_custom_progress_message);
        messageTV.setText(message);
        sProgressDialog.setCancelable(true);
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
                LogUtil.e("CustomDialogUtil", e.getMessage());
            }
            sProgressDialog = null;
        }
    }
}
