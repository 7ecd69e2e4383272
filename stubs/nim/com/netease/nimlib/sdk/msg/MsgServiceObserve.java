// Stand-in for the NetEase IM SDK: events about the signed-in account's messages and conversations.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.impl.ObserverList;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.msg.model.TeamMessageReceipt;

import java.util.List;

public class MsgServiceObserve {

    static final ObserverList<List<IMMessage>> RECEIVE = new ObserverList<>();
    static final ObserverList<IMMessage> MSG_STATUS = new ObserverList<>();
    static final ObserverList<AttachmentProgress> ATTACHMENT_PROGRESS = new ObserverList<>();
    static final ObserverList<RevokeMsgNotification> REVOKE = new ObserverList<>();
    static final ObserverList<List<TeamMessageReceipt>> TEAM_RECEIPT = new ObserverList<>();
    static final ObserverList<List<RecentContact>> RECENT_CONTACT = new ObserverList<>();

    MsgServiceObserve() {
    }

    /** new messages that reach the signed-in account */
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        RECEIVE.register(observer, register);
    }

    /** a message's sending or attachment state changed */
    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        MSG_STATUS.register(observer, register);
    }

    public void observeAttachmentProgress(Observer<AttachmentProgress> observer, boolean register) {
        ATTACHMENT_PROGRESS.register(observer, register);
    }

    public void observeRevokeMessage(Observer<RevokeMsgNotification> observer, boolean register) {
        REVOKE.register(observer, register);
    }

    public void observeTeamMessageReceipt(Observer<List<TeamMessageReceipt>> observer, boolean register) {
        TEAM_RECEIPT.register(observer, register);
    }

    /** conversations of the recent-contact list that changed */
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        RECENT_CONTACT.register(observer, register);
    }
}
