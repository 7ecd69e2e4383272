/*
 * Sets up the NIM UIKit chat screens for this app and offers shortcuts that open a team chat. init
 * registers the custom attachment parser and maps attachment classes to bubble view holders. It
 * then installs forward and revoke filters that exclude nothing, observes message revokes and sets
 * a session listener with empty handlers. The startTeamSession overloads open a team conversation
 * either through NimUIKit.startChatting or directly through CTeamMessageActivity.
 */
package com.valsavik.businessfastcircle.ui.message;

import android.app.Activity;
import android.content.Context;

import com.valsavik.businessfastcircle.adapter.custom.msg.CMsgViewHolderAVChat;
import com.valsavik.businessfastcircle.adapter.custom.msg.CMsgViewHolderFactory;
import com.valsavik.businessfastcircle.adapter.custom.msg.CMsgViewHolderFileChat;
import com.valsavik.businessfastcircle.adapter.custom.msg.CMsgViewHolderInvite;
import com.valsavik.businessfastcircle.adapter.custom.msg.CMsgViewHolderLocation;
import com.valsavik.businessfastcircle.adapter.custom.msg.CMsgViewHolderRedPacketOpened;
import com.valsavik.businessfastcircle.adapter.custom.msg.CMsgViewHolderRedPackets;
import com.valsavik.businessfastcircle.adapter.custom.msg.CMsgViewHolderShareContent;
import com.valsavik.businessfastcircle.adapter.custom.msg.CMsgViewHolderSnapChat;
import com.valsavik.businessfastcircle.adapter.custom.msg.CMsgViewHolderTip;
import com.valsavik.businessfastcircle.adapter.custom.msg.CMsgViewHolderTransfer;
import com.valsavik.businessfastcircle.adapter.custom.msg.CMsgViewHolderUserCard;
import com.valsavik.businessfastcircle.ui.message.extension.CMsgInviteAttachment;
import com.valsavik.businessfastcircle.ui.message.extension.CLocationAttachment;
import com.valsavik.businessfastcircle.ui.message.extension.CustomAttachParser;
import com.valsavik.businessfastcircle.ui.message.extension.RedPacketOpenedAttachment;
import com.valsavik.businessfastcircle.ui.message.extension.RedPacketsAttachment;
import com.valsavik.businessfastcircle.ui.message.extension.ShareContentAttachment;
import com.valsavik.businessfastcircle.ui.message.extension.SnapChatAttachment;
import com.valsavik.businessfastcircle.ui.message.extension.TransferAttachment;
import com.valsavik.businessfastcircle.ui.message.extension.UserCardAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.session.SessionEventListener;
import com.netease.nim.uikit.api.wrapper.NimMessageRevokeObserver;
import com.netease.nim.uikit.business.session.module.MsgForwardFilter;
import com.netease.nim.uikit.business.session.module.MsgRevokeFilter;
import com.netease.nim.uikit.impl.customization.DefaultTeamSessionCustomization;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class SessionHelper {


    /**
     * ************************************* 会话窗口消息扩展 布局 *****************************
     */
    public static void init() {

        // 注册自定义消息附件解析器
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());

        registerViewHolders();

        registerMsgForwardFilter();
        registerMsgRevokeFilter();

        registerMsgRevokeObserver();

        setSessionListener();
    }

    private static void registerMsgForwardFilter() {
        NimUIKit.setMsgForwardFilter(new MsgForwardFilter() {
            @Override
            public boolean shouldIgnore(IMMessage message) {
                // Returning false for every message means no message is excluded from forwarding.
                return false;
            }
        });
    }

    private static void registerMsgRevokeFilter() {
        NimUIKit.setMsgRevokeFilter(new MsgRevokeFilter() {
            @Override
            public boolean shouldIgnore(IMMessage message) {
                // Returning false for every message means no message is excluded from revoking.
                return false;
            }
        });
    }

    private static void registerMsgRevokeObserver() {
        // true registers the UIKit revoke observer with the message service.
        NIMClient.getService(MsgServiceObserve.class).observeRevokeMessage(new NimMessageRevokeObserver(), true);
    }

    private static void registerViewHolders() {

        // The tip bubble has its own registration method. Each register call below pairs one
        // attachment class with the view holder class that draws it.
        CMsgViewHolderFactory.registerTipMsgViewHolder(CMsgViewHolderTip.class);
        //注册自定义消息气泡
        CMsgViewHolderFactory.register(AVChatAttachment.class, CMsgViewHolderAVChat.class);
        // 阅后即焚
        CMsgViewHolderFactory.register(SnapChatAttachment.class, CMsgViewHolderSnapChat.class);
        // 地理位置
        CMsgViewHolderFactory.register(CLocationAttachment.class, CMsgViewHolderLocation.class);
        // 文件
        CMsgViewHolderFactory.register(FileAttachment.class, CMsgViewHolderFileChat.class);
        // 红包、已开红包的提示、转账、名片、分享、入群邀请
        CMsgViewHolderFactory.register(RedPacketsAttachment.class, CMsgViewHolderRedPackets.class);
        CMsgViewHolderFactory.register(RedPacketOpenedAttachment.class, CMsgViewHolderRedPacketOpened.class);
        CMsgViewHolderFactory.register(TransferAttachment.class, CMsgViewHolderTransfer.class);
        CMsgViewHolderFactory.register(UserCardAttachment.class, CMsgViewHolderUserCard.class);
        CMsgViewHolderFactory.register(ShareContentAttachment.class, CMsgViewHolderShareContent.class);
        CMsgViewHolderFactory.register(CMsgInviteAttachment.class, CMsgViewHolderInvite.class);
    }

    /**
     * Uses NimUIKit.startChatting with a new default team customisation, passing backToClass and
     * the anchor message through unchanged.
     */
    public static void startTeamSession(Context context, final String tid, Class<? extends Activity> backToClass, IMMessage anchor) {
        NimUIKit.startChatting(context, tid, SessionTypeEnum.Team, new DefaultTeamSessionCustomization(), backToClass, anchor);
    }

    /**
     * Delegates to the three-argument overload with no anchor, so it opens CTeamMessageActivity
     * directly rather than through startChatting.
     */
    public static void startTeamSession(Context context, final String tid) {
        startTeamSession(context, tid, null);
    }

    /**
     * 启动群聊会话
     */
    public static void startTeamSession(Context context, String tid, IMMessage anchor) {
        // Opens CTeamMessageActivity with a new default customisation and no back-to class; the
        // two-argument overload passes a null anchor.
        DefaultTeamSessionCustomization defaultTeamSessionCustomization = new DefaultTeamSessionCustomization();
        CTeamMessageActivity.start(context, tid, defaultTeamSessionCustomization, null, anchor);
    }

    private static void setSessionListener() {
        // Every handler body is empty, so avatar taps, avatar long presses and ack taps trigger
        // nothing from this listener.
        NimUIKit.setSessionListener(new SessionEventListener() {
            @Override
            public void onAvatarClicked(Context context, IMMessage message) {
            }

            @Override
            public void onAvatarLongClicked(Context context, IMMessage message) {
            }

            @Override
            public void onAckMsgClicked(Context context, IMMessage message) {
            }
        });

    }
}
