// Stand-in for the NetEase IM UI kit: the kit's options (the app only reads them).
package com.netease.nim.uikit.api;

public class UIKitOptions {
    /** 群主和管理员可以撤回别人的消息 */
    public boolean enableTeamManagerRevokeMsg = true;
    /** 聊天记录每次加载的条数 */
    public int messageCountLoadOnce = 20;
    /** 发送和显示已读回执 */
    public boolean shouldHandleReceipt = true;
}
