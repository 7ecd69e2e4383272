/*
 * Presents a system notice (title, time, content, unread count) as an entry for the IM SDK's
 * RecentContact interface, so the notice can appear alongside conversations. The title doubles as
 * contact id and sender nickname, and time and content come from the plain fields. Session type,
 * message type and sender account are fixed. The message id, attachment, extension and status
 * getters return null, and their setters ignore their input.
 */
package com.valsavik.businessfastcircle.bean;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.Map;

/**
 * <p>系统公告实体</p>
 */

public class SystemBean implements RecentContact {

    private String mTitle;      //标题
    private long mTime;         //时间
    private String mContent;        //内容
    private int mUnRedNum;      //未读数
    /**
     * Tag set on this notice through setTag.
     */
    private long mTag;

    @Override
    public String getContactId() {
        // Because the id is the title, two notices with the same title share one contact id.
        return getmTitle();
    }

    @Override
    public String getFromAccount() {
        //云信通讯ID
        return "000001";
    }

    @Override
    public String getFromNick() {
        return getmTitle();
    }

    @Override
    public SessionTypeEnum getSessionType() {
        //系统通知类型
        return SessionTypeEnum.System;
    }

    @Override
    public String getRecentMessageId() {
        return null;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        //文本类型
        return MsgTypeEnum.text;
    }

    @Override
    public MsgAttachment getAttachment() {
        return null;
    }

    @Override
    public int getUnreadCount() {
        // Backed by mUnRedNum, which only setUnRedNum changes; nothing in this class lowers it
        // when the notice is read.
        return getUnRedNum();
    }

    @Override
    public String getContent() {
        return getmContent();
    }

    @Override
    public long getTime() {
        return getmTime();
    }

    @Override
    public Map<String, Object> getExtension() {
        return null;
    }

    @Override
    public void setExtension(Map<String, Object> map) {

    }

    @Override
    public void setMsgStatus(MsgStatusEnum msgStatusEnum) {

    }

    @Override
    public MsgStatusEnum getMsgStatus() {
        return null;
    }

    @Override
    public void setTag(long tag) {
        // The tag is the only interface-level state this bean keeps. It is stored as given and
        // returned unchanged by getTag.
        this.mTag = tag;
    }

    @Override
    public long getTag() {
        return mTag;
    }

    public int getUnRedNum() {
        return mUnRedNum;
    }

    public void setUnRedNum(int unRedNum) {
        this.mUnRedNum = unRedNum;
    }

    public String getmContent() {
        return mContent;
    }

    public void setmContent(String content) {
        this.mContent = content;
    }

    public long getmTime() {
        return mTime;
    }

    public void setmTime(long time) {
        this.mTime = time;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String title) {
        this.mTitle = title;
    }
}
