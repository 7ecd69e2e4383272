/*
 * Message-related keys, menu labels and a few mutable statics shared across messaging screens; the
 * four menu arrays differ only by whether they include delete, recall and collect.
 */
package com.valsavik.businessfastcircle.global.constant;

/**
 * 消息相关常量
 */
public class MessageContant {
    /**
     * Keys sharing the type_ prefix, one each for level, name and status.
     */
    public static final String TYPE_LEVEL = "type_level";
    public static final String TYPE_NAME = "type_name";
    public static final String TYPE_STATUS = "type_status";

    // 发送消息方式
    public static final int WAY_VOICE = 1;
    /**
     * WAY_VOICE and WAY_KEYBOARD are the values mSendMessageWay is compared against; the field
     * itself starts at 0, matching neither until some screen sets it.
     */
    public static final int WAY_KEYBOARD = 2;
    public static int mSendMessageWay;

    /**
     * Starts at 0; being a plain static, any screen that changes it changes it for every other
     * reader.
     */
    public static int mNeedShowGroupNickname = 0;
    // 系统消息标签
    public static long mSysMsgTag = 1;

    // 删除文件键
    public static final String DELETE_FILE_PATH = "delete_file_path";
    // 是否需要删除文件
    public static final String NEED_DELETE_FILE = "need_delete_file";

    // 消息页标签标题
    public static final String[] MESSAGE_TAB_TITLE = {"私信", "通讯录", "发现", "消息"};
    // 操作菜单(含删除、撤回)
    public static final String[] MESSAGE_OPERATE_MENU = {"复制", "转发", "删除", "收藏", "撤回"};
    // 操作菜单(无删除、撤回)
    public static final String[] MESSAGE_OTHER_OPERATE_MENU = {"复制", "转发", "收藏"};
    // 操作菜单(含删除、撤回，无收藏功能)
    public static final String[] MESSAGE_OPERATE_NO_COLLECT_MENU = {"复制", "转发", "删除", "撤回"};
    // 操作菜单(无删除、撤回，无收藏功能)
    public static final String[] MESSAGE_OTHER_OPERATE_NO_COLLECT_MENU = {"复制", "转发"};
    // 认证类型
    public static final String AUTHENTIC_TYPE = "2";

    // 标题
    public final static String[] CONTACT_TITLE = {
            "好友",
            "通信录好友",
            "粉丝",
            "关注"
    };

    // 礼物图标字段
    public static final String GIFT_IMAGE = "gift_image";

    // 扩展字段键
    public static final String EXTENSION_SHOW_NICKNAME = "show_nickname";
    // 音频翻译键
    public static String AUDIO_TRANSLATE_WORD = "audio_translate_word";

    // 音视频通话广播及参数键
    public static final String ACTION_RECEIVER_AVCHAT_UPDATE_TIME = "com.valsavik.businessfastcircle.avchat.update_time";
    /**
     * Both action strings share the com.valsavik.businessfastcircle.avchat. prefix, and the
     * EXTRA_AVCHAT_ keys below name the values carried alongside them.
     */
    public static final String ACTION_RECEIVER_AVCHAT_MINIMIZE = "com.valsavik.businessfastcircle.avchat.minimize";
    public static final String EXTRA_AVCHAT_TIME = "avchat_time";
    public static final String EXTRA_AVCHAT_ACCOUNT = "avchat_account";
    public static final String EXTRA_AVCHAT_TYPE = "avchat_type";
    // 系统消息标识符key
    public static final String MSG_SYS_TAG = "system_msg_tag";
}
