/*
 * Entry points that drive the floating minimized call window from anywhere in the app by sending
 * start intents to AVChatWindowService, each carrying an action extra plus account, type and time
 * extras where needed. Show and hide also set the global Constant.mInAVChatMinimize flag and send
 * the same minimize broadcast action, so listeners learn that the state changed and can read the
 * flag. Update only forwards a new type and time, and close stops the service outright.
 */
package com.valsavik.businessfastcircle.ui.message.minimize;

import android.content.Context;
import android.content.Intent;

import com.valsavik.businessfastcircle.global.constant.Constant;

public class AVChatMinimizeManager {

    public static void showAVChatMinimizeWindow(Context context, String account, int avChatType, long time) {
        Intent service = new Intent(context, AVChatWindowService.class);
        service.putExtra(AVChatWindowService.EXTRA_ACTION, AVChatWindowService.ACTION_SHOW);
        service.putExtra("avchat_account", account);
        service.putExtra("avchat_type", avChatType);
        service.putExtra("avchat_time", time);
        context.startService(service);
        Constant.mInAVChatMinimize = true;

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("com.valsavik.businessfastcircle.avchat.minimize");
        context.sendBroadcast(intent);
    }

    public static void hideAVChatMinimizeWindow(Context context) {
        Intent service = new Intent(context, AVChatWindowService.class);
        service.putExtra(AVChatWindowService.EXTRA_ACTION, AVChatWindowService.ACTION_HIDE);
        context.startService(service);
        Constant.mInAVChatMinimize = false;

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("com.valsavik.businessfastcircle.avchat.minimize");
        context.sendBroadcast(intent);
    }

    /**
     * Unlike show and hide, this neither changes the minimize flag nor sends the broadcast.
     */
    public static void updateAVChatMinimizeWindowType(Context context, int avChatType, long time) {
        Intent service = new Intent(context, AVChatWindowService.class);
        service.putExtra(AVChatWindowService.EXTRA_ACTION, AVChatWindowService.ACTION_UPDATE_AVCHAT_TYPE);
        service.putExtra("avchat_type", avChatType);
        service.putExtra("avchat_time", time);
        context.startService(service);
    }

    public static void closeAVChatMinimizeWindow(Context context) {
        Intent service = new Intent(context, AVChatWindowService.class);
        service.putExtra(AVChatWindowService.EXTRA_ACTION, AVChatWindowService.ACTION_HIDE);
        // stopService uses the intent only to name the service; the window is taken down by the
        // service's onDestroy, which hides it.
        context.stopService(service);
        Constant.mInAVChatMinimize = false;
    }

}
