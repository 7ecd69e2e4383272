package com.valsavik.businessfastcircle.ui.message.avchatkit;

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
}
