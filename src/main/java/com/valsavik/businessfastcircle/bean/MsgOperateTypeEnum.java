/*
 * Lists the actions offered when a chat message is long-pressed, each with an int code and a
 * Chinese display title. The codes run from 0 to 8 in declaration order, so each getValue() equals
 * ordinal().
 */
package com.valsavik.businessfastcircle.bean;

/**
 * function: 消息长按事件类型
 */
public enum MsgOperateTypeEnum {
    copy(0, "复制"),
    forward(1, "转发"),
    delete(2, "删除"),
    collect(3, "收藏"),
    revoke(4, "撤回"),
    useEarPhoneMode(5, "使用听筒模式"),
    useSpeakerMode(6, "使用扬声器模式"),
    translateWord(7, "转换为文字"),
    save(8, "保存");

    final String title;
    private final int value;

    MsgOperateTypeEnum(int value, String title) {
        this.value = value;
        this.title = title;
    }

    public int getValue() {
        return value;
    }

    public String getTitle() {
        return title;
    }
}
