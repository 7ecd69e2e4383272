// Stand-in for the NetEase IM UI kit: the digest shown in the recent-contact list for a message that
// is not plain text.
package com.netease.nim.uikit.impl;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

public class RecentCustomization {

    public String getDefaultDigest(RecentContact recent) {
        return digestOf(recent.getMsgType(), recent.getContent());
    }

    /** 文本、提示类消息为其内容，其他为类型名，如"[图片]" */
    public static String digestOf(MsgTypeEnum type, String content) {
        switch (type) {
            case text:
            case tip:
            case notification:
                return content;
            case image:
                return "[图片]";
            case audio:
                return "[语音]";
            case video:
                return "[视频]";
            case location:
                return "[位置]";
            case file:
                return "[文件]";
            case avchat:
                return "[音视频通话]";
            case robot:
                return "[机器人消息]";
            case custom:
                return "[自定义消息]";
            default:
                return "[未知]";
        }
    }
}
