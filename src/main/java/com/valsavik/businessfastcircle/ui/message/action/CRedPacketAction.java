/*
 * Opens the red-packet sending screen that fits the session. One-to-one chats get
 * P2PRedPacketsSendActivity and team sessions get TeamRedPacketsSendActivity, each with the
 * session account. Other session types get no screen.
 */
package com.valsavik.businessfastcircle.ui.message.action;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.ui.message.P2PRedPacketsSendActivity;
import com.valsavik.businessfastcircle.ui.message.TeamRedPacketsSendActivity;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class CRedPacketAction extends BaseAction {
    private static final int CREATE_SINGLE_RED_PACKET = 10;
    private static final int CREATE_GROUP_RED_PACKET = 51;

    public CRedPacketAction() {
        super(R.drawable.icon_msg_red_packet, R.string.red_package);
    }


    @Override
    public void onClick() {
        // getContainer() is read without a null check, so a container must be attached before a
        // tap.
        if (getContainer().sessionType == SessionTypeEnum.P2P) {
            P2PRedPacketsSendActivity.open(getActivity(), getAccount());
        } else if (getContainer().sessionType == SessionTypeEnum.Team) {
            TeamRedPacketsSendActivity.open(getActivity(), getAccount());
        }

    }


}
