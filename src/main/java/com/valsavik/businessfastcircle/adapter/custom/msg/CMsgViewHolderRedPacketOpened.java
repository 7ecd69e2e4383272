package com.valsavik.businessfastcircle.adapter.custom.msg;

import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.ui.message.extension.RedPacketOpenedAttachment;

/**
 * 已开红包的提示：谁领取了谁的红包（RedPacketOpenedAttachment 记下的领取人和发红包的人），自己显示为“你”
 */
public class CMsgViewHolderRedPacketOpened extends CMsgViewHolderTip {

    public CMsgViewHolderRedPacketOpened(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected void bindContentView() {
        RedPacketOpenedAttachment attachment = (RedPacketOpenedAttachment) message.getAttachment();
        String openAccount = attachment.getOpenAccount();
        String sendAccount = attachment.getSendAccount();
        String opener = name(openAccount);
        String sender = sendAccount.equals(openAccount) ? context.getString(R.string.red_packet_opened_own) : name(sendAccount);
        mTipTV.setText(context.getString(R.string.format_red_packet_opened, opener, sender));
    }

    private String name(String account) {
        if (account.equals(AccountManager.sUserBean.getId())) {
            return context.getString(R.string.red_packet_opened_you);
        }
        return UserInfoHelper.getUserName(account);
    }
}
