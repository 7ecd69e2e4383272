// Stand-in for the NetEase IM SDK: a conversation in an account's recent-contact list.
package com.netease.nimlib.impl;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.HashMap;
import java.util.Map;

public class RecentContactImpl implements RecentContact {

    public String contactId;
    public SessionTypeEnum sessionType;
    public String fromAccount;
    public String fromNick;
    public String recentMessageId;
    public MsgTypeEnum msgType = MsgTypeEnum.undef;
    public MsgStatusEnum msgStatus = MsgStatusEnum.success;
    public int unreadCount;
    public String content;
    public long time;
    public MsgAttachment attachment;
    public long tag;
    public Map<String, Object> extension;

    public RecentContactImpl(String contactId, SessionTypeEnum sessionType) {
        this.contactId = contactId;
        this.sessionType = sessionType;
    }

    /** Takes over the latest message of the conversation. */
    public void setMessage(MessageImpl message) {
        fromAccount = message.fromAccount;
        fromNick = message.getFromNick();
        recentMessageId = message.uuid;
        msgType = message.msgType;
        msgStatus = message.status;
        content = message.content;
        time = message.time;
        attachment = message.attachment;
    }

    public RecentContactImpl copy() {
        RecentContactImpl copy = new RecentContactImpl(contactId, sessionType);
        copy.fromAccount = fromAccount;
        copy.fromNick = fromNick;
        copy.recentMessageId = recentMessageId;
        copy.msgType = msgType;
        copy.msgStatus = msgStatus;
        copy.unreadCount = unreadCount;
        copy.content = content;
        copy.time = time;
        copy.attachment = MessageImpl.copyAttachment(attachment, msgType, false);
        copy.tag = tag;
        copy.extension = extension == null ? null : new HashMap<>(extension);
        return copy;
    }

    @Override
    public String getContactId() {
        return contactId;
    }

    @Override
    public String getFromAccount() {
        return fromAccount;
    }

    @Override
    public String getFromNick() {
        return fromNick;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    @Override
    public String getRecentMessageId() {
        return recentMessageId;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    @Override
    public MsgStatusEnum getMsgStatus() {
        return msgStatus;
    }

    @Override
    public void setMsgStatus(MsgStatusEnum status) {
        msgStatus = status;
    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public MsgAttachment getAttachment() {
        return attachment;
    }

    @Override
    public void setTag(long tag) {
        this.tag = tag;
    }

    @Override
    public long getTag() {
        return tag;
    }

    @Override
    public Map<String, Object> getExtension() {
        return extension;
    }

    @Override
    public void setExtension(Map<String, Object> extension) {
        this.extension = extension;
    }
}
