package com.valsavik.businessfastcircle.ui.message;

import android.content.Context;

import com.netease.nim.uikit.business.session.activity.WatchPicAndVideoMenuActivity;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 全屏看图、看视频时的“全部”：打开该消息所在会话的全部图片和视频（UI 组件的 WatchPicAndVideoMenuActivity）
 */
public class CWatchPicAndVideoMenuActivity {

    private CWatchPicAndVideoMenuActivity() {
    }

    public static void startActivity(Context context, IMMessage message) {
        WatchPicAndVideoMenuActivity.startActivity(context, message);
    }
}
