package com.valsavik.businessfastcircle.ui.message.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 已开红包：红包被打开的通知
 */

public class RedPacketOpenedAttachment extends CustomAttachment {
    private static final String KEY_RED_PACKET_ID = "redPacketId";
    private static final String KEY_SEND_ACCOUNT = "sendAccount";
    private static final String KEY_OPEN_ACCOUNT = "openAccount";

    private String mRedPacketId;
    private String mSendAccount;
    private String mOpenAccount;

    public RedPacketOpenedAttachment() {
        super(CustomAttachmentType.OpendRedPackets);
    }

    @Override
    protected void parseData(JSONObject data) {
        mRedPacketId = data.getString(KEY_RED_PACKET_ID);
        mSendAccount = data.getString(KEY_SEND_ACCOUNT);
        mOpenAccount = data.getString(KEY_OPEN_ACCOUNT);
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_RED_PACKET_ID, mRedPacketId);
        data.put(KEY_SEND_ACCOUNT, mSendAccount);
        data.put(KEY_OPEN_ACCOUNT, mOpenAccount);
        return data;
    }

    public String getRedPacketId() {
        return mRedPacketId;
    }

    public void setRedPacketId(String redPacketId) {
        this.mRedPacketId = redPacketId;
    }

    public String getSendAccount() {
        return mSendAccount;
    }

    public void setSendAccount(String sendAccount) {
        this.mSendAccount = sendAccount;
    }

    public String getOpenAccount() {
        return mOpenAccount;
    }

    public void setOpenAccount(String openAccount) {
        this.mOpenAccount = openAccount;
    }
}
