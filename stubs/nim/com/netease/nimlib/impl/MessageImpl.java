// Stand-in for the NetEase IM SDK: a stored message; each account's view holds its own copies, handed out as further copies.
package com.netease.nimlib.impl;

import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MemberPushOption;
import com.netease.nimlib.sdk.robot.model.RobotAttachment;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MessageImpl implements IMMessage {

    /** the app's parser for custom attachments (MsgService.registerCustomAttachmentParser) */
    public static MsgAttachmentParser sParser;

    public String uuid = UUID.randomUUID().toString().replace("-", "");
    public String sessionId;
    public SessionTypeEnum sessionType;
    public String fromAccount;
    public String fromNick;
    public MsgTypeEnum msgType = MsgTypeEnum.undef;
    public String content;
    public long time;
    public MsgDirectionEnum direct = MsgDirectionEnum.Out;
    public MsgStatusEnum status = MsgStatusEnum.draft;
    public AttachStatusEnum attachStatus = AttachStatusEnum.def;
    public MsgAttachment attachment;
    public Map<String, Object> localExtension;
    public CustomMessageConfig config;
    public MemberPushOption pushOption;
    public boolean remoteRead;

    public MessageImpl() {
    }

    public MessageImpl(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType) {
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.msgType = msgType;
        this.fromAccount = Nim.sAccount;
        this.time = System.currentTimeMillis();
    }

    /** A copy of this message; send: the receivers' copy, whose attachment leaves out local paths. */
    public MessageImpl copy(boolean send) {
        MessageImpl copy = new MessageImpl();
        copy.uuid = uuid;
        copy.sessionId = sessionId;
        copy.sessionType = sessionType;
        copy.fromAccount = fromAccount;
        copy.fromNick = fromNick;
        copy.msgType = msgType;
        copy.content = content;
        copy.time = time;
        copy.direct = direct;
        copy.status = status;
        copy.attachStatus = attachStatus;
        copy.attachment = copyAttachment(attachment, msgType, send);
        copy.localExtension = localExtension == null ? null : new HashMap<>(localExtension);
        copy.config = config;
        copy.pushOption = pushOption;
        copy.remoteRead = remoteRead;
        return copy;
    }

    /** Writes the attachment out and reads it back, through the app's parser for custom ones. */
    public static MsgAttachment copyAttachment(MsgAttachment attachment, MsgTypeEnum type, boolean send) {
        if (attachment == null) {
            return null;
        }
        String json = attachment.toJson(send);
        switch (type) {
            case image:
                return new ImageAttachment(json);
            case video:
                return new VideoAttachment(json);
            case audio:
                return new AudioAttachment(json);
            case file:
                return new FileAttachment(json);
            case location:
                return new LocationAttachment(json);
            case robot:
                return new RobotAttachment(json);
            case avchat:
                return new AVChatAttachment(json);
            default:
                if (sParser == null) {
                    return attachment;
                }
                MsgAttachment parsed = sParser.parse(json);
                return parsed != null ? parsed : attachment;
        }
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    @Override
    public String getFromAccount() {
        return fromAccount;
    }

    @Override
    public String getFromNick() {
        if (fromNick == null && fromAccount != null) {
            UserInfoImpl info = Nim.USERS.get(fromAccount);
            return info == null ? null : info.getName();
        }
        return fromNick;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public MsgDirectionEnum getDirect() {
        return direct;
    }

    @Override
    public MsgStatusEnum getStatus() {
        return status;
    }

    @Override
    public void setStatus(MsgStatusEnum status) {
        this.status = status;
    }

    @Override
    public AttachStatusEnum getAttachStatus() {
        return attachStatus;
    }

    @Override
    public MsgAttachment getAttachment() {
        return attachment;
    }

    @Override
    public void setAttachment(MsgAttachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public Map<String, Object> getLocalExtension() {
        return localExtension;
    }

    @Override
    public void setLocalExtension(Map<String, Object> localExtension) {
        this.localExtension = localExtension;
    }

    @Override
    public void setMemberPushOption(MemberPushOption option) {
        this.pushOption = option;
    }

    @Override
    public boolean isRemoteRead() {
        return remoteRead;
    }

    @Override
    public boolean isTheSame(IMMessage message) {
        return message != null && uuid.equals(message.getUuid());
    }
}
