// Stand-in for the NetEase IM UI kit: puts a tip ("你撤回了一条消息") where a revoked message was,
// stores it with the session's messages and shows it in open message lists.
package com.netease.nim.uikit.business.session.helper;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MessageHelper {
    private static final MessageHelper sInstance = new MessageHelper();

    public static MessageHelper getInstance() {
        return sInstance;
    }

    /**
     * @param revokeAccount 撤回消息的账号
     */
    public void onRevokeMessage(IMMessage item, String revokeAccount) {
        if (item == null) {
            return;
        }
        String who;
        if (revokeAccount != null && revokeAccount.equals(NimUIKit.getAccount())) {
            who = "你";
        } else if (item.getSessionType() == SessionTypeEnum.Team) {
            who = TeamHelper.getDisplayNameWithoutMe(item.getSessionId(), revokeAccount);
        } else {
            who = "对方";
        }
        IMMessage tip = MessageBuilder.createTipMessage(item.getSessionId(), item.getSessionType());
        tip.setContent(who + "撤回了一条消息");
        tip.setStatus(MsgStatusEnum.success);
        NIMClient.getService(MsgService.class).saveMessageToLocalEx(tip, false, item.getTime());
        MessageListPanelHelper.getInstance().notifyAddMessage(tip);
    }
}
