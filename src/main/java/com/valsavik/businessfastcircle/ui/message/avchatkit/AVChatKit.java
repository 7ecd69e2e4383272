package com.valsavik.businessfastcircle.ui.message.avchatkit;

import android.content.Context;

import com.valsavik.businessfastcircle.ui.message.avchatkit.activity.AVChatActivity;

/**
 * 音视频通话组件的入口：记住当前登录的云信账号，供发起通话时使用
 */
public class AVChatKit {

    private static String sAccount;

    private AVChatKit() {
    }

    public static void setAccount(String account) {
        sAccount = account;
    }

    /**
     * 发起通话
     *
     * @param type   AVChatType 的值
     * @param source 从哪里发起（1：聊天界面）
     */
    public static void outgoingCall(Context context, String account, String displayName, int type, int source) {
        AVChatActivity.outgoingCall(context, account, displayName, type, source);
    }
}
