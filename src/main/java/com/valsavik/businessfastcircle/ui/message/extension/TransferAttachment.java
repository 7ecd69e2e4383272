/*
 * Carries a money transfer as id, a received flag, money, explain and the sender's user id.
 * parseData reads them from the data object and packData writes them back under the KEY_
 * constants, with type Transfer (1).
 */
package com.valsavik.businessfastcircle.ui.message.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 转账
 */

public class TransferAttachment extends CustomAttachment {

    /**
     * Key names match those of RedPacketsAttachment; the outer type code is what tells the two
     * apart.
     */
    public static final String KEY_ID = "id";// 该转账的id
    public static final String KEY_RECEIVED = "received";// 是否被领取
    public static final String KEY_MONEY = "money";// 金额
    public static final String KEY_EXPLAIN = "explain";// 转账说明
    public static final String KEY_SEND_USER_ID = "sendUserId";// 发送者userId

    private String mId;
    private int mReceived;
    private String mMoney;
    private String mExplain;
    private String mSendUserId;

    public TransferAttachment() {
        super(CustomAttachmentType.Transfer);
    }

    @Override
    protected void parseData(JSONObject data) {
        mId = data.getString(KEY_ID);
        // getIntValue gives 0 when "received" is missing, so an absent flag reads as not received.
        mReceived = data.getIntValue(KEY_RECEIVED);
        // Money is kept as text, so whatever decimal string the sender used passes through
        // unchanged.
        mMoney = data.getString(KEY_MONEY);
        mExplain = data.getString(KEY_EXPLAIN);
        mSendUserId = data.getString(KEY_SEND_USER_ID);
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_ID, mId);
        // Written even when never set, as 0.
        data.put(KEY_RECEIVED, mReceived);
        data.put(KEY_MONEY, mMoney);
        data.put(KEY_EXPLAIN, mExplain);
        data.put(KEY_SEND_USER_ID, mSendUserId);
        return data;
    }

    public String getId() {

        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public int getReceived() {
        return mReceived;
    }

    public void setReceived(int received) {
        this.mReceived = received;
    }

    public String getMoney() {

        return mMoney;
    }

    public void setMoney(String money) {
        this.mMoney = money;
    }

    public String getExplain() {

        return mExplain;
    }

    public void setExplain(String explain) {
        this.mExplain = explain;

    }

    public String getSendUserId() {

        return mSendUserId;
    }

    public void setSendUserId(String sendUserId) {
        this.mSendUserId = sendUserId;
    }
}
