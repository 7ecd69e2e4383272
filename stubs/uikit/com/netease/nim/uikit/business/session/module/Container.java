// Stand-in for the NetEase IM UI kit: what a chat screen hands to its parts (message list, input
// actions): the screen, the session, and a proxy back to the screen.
package com.netease.nim.uikit.business.session.module;

import android.app.Activity;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class Container {
    public final Activity activity;
    public final String account;
    public final SessionTypeEnum sessionType;
    public final ModuleProxy proxy;

    /**
     * What the chat screen does for its parts.
     */
    public interface ModuleProxy {
        /** 发送消息，交给了 SDK 时为 true */
        boolean sendMessage(IMMessage message);

        /** 收起输入面板 */
        void shouldCollapseInputPanel();

        boolean isLongClickEnabled();

        /** 消息下方的附加区域被点击 */
        void onItemFooterClick(IMMessage message);
    }

    public Container(Activity activity, String account, SessionTypeEnum sessionType, ModuleProxy proxy) {
        this.activity = activity;
        this.account = account;
        this.sessionType = sessionType;
        this.proxy = proxy;
    }
}
