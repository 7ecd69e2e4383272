package com.valsavik.businessfastcircle.adapter.custom.recent;

import android.text.TextUtils;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

/**
 * 群聊的最近会话item：别人发的消息前加上发送者的群昵称
 */
public class CTeamRecentViewHolder extends CCommonRecentViewHolder {

    public CTeamRecentViewHolder(BaseQuickAdapter adapter) {
        super(adapter);
    }

    @Override
    protected String getContent(RecentContact recent) {
        String content = descOfMsg(recent);
        String from = recent.getFromAccount();
        if (recent.getMsgType() != MsgTypeEnum.tip && !TextUtils.isEmpty(from) && !from.equals(NimUIKit.getAccount())) {
            content = TeamHelper.getTeamMemberDisplayName(recent.getContactId(), from) + ": " + content;
        }
        return content;
    }
}
