package com.valsavik.businessfastcircle.ui.message.extension;

/**
 * 自定义消息附件类型
 */

public interface CustomAttachmentType {
    /**
     * These numbers are written to the "type" key; changing one remaps messages already stored.
     */
    int Transfer = 1;//转账
    int SnapChat = 2;//阅后即焚
    int ForwardVideo = 4;//视频转发
    int RedPackets = 5;//红包
    int OpendRedPackets = 6;//已开红包
    int UserCard = 7;//名片
    int MAP = 8;//位置地图
    int INVITE = 9;//入群或同意好友请求提醒
    int SHARE_CONTENT=11;//分享
}
