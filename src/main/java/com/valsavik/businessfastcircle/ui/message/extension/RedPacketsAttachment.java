/*
 * Carries a red packet as id, money, explain, a received flag, the sender's user id and the
 * received_user list. parseData reads them from the data object and packData writes them back
 * under the KEY_ constants, with type RedPackets (5). Money and the user list stay strings
 * throughout; only mReceived is an int.
 */
package com.valsavik.businessfastcircle.ui.message.extension;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 红包
 */

public class RedPacketsAttachment extends CustomAttachment {

    public static final String KEY_ID = "id";// 该红包的id
    public static final String KEY_MONEY = "money";// 金额
    public static final String KEY_EXPLAIN = "explain";// 红包说明
    public static final String KEY_RECEIVED = "received";// 是否被领取
    public static final String KEY_SEND_USER_ID = "sendUserId";// 发送者userId
    public static final String KEY_RECEIVED_USER = "received_user";// 已领取者的的userId数组

    private int mReceived;
    private String mRedPacketsID;
    private String mMoney;
    private String mExplain;
    private String mSendUserId;
    /**
     * Starts as the text of an empty JSON array, "[]", so a new attachment packs an empty list;
     * parseData overwrites it, with null if received_user is absent.
     */
    private String mReceivedUserArray = new JSONArray().toString();

    public RedPacketsAttachment() {
        super(CustomAttachmentType.RedPackets);
    }

    @Override
    protected void parseData(JSONObject data) {

        mRedPacketsID = data.getString(KEY_ID);
        mMoney = data.getString(KEY_MONEY);
        mExplain = data.getString(KEY_EXPLAIN);
        // getIntValue gives 0 when the key is missing, so an absent flag reads as not received.
        mReceived = data.getIntValue(KEY_RECEIVED);
        mSendUserId = data.getString(KEY_SEND_USER_ID);
        // A received_user sent as a JSON array comes back as its JSON text, e.g. ["a","b"].
        mReceivedUserArray = data.getString(KEY_RECEIVED_USER);
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_ID, mRedPacketsID);
        data.put(KEY_MONEY, mMoney);
        data.put(KEY_EXPLAIN, mExplain);
        // Always written, as 0 when never set.
        data.put(KEY_RECEIVED, mReceived);
        data.put(KEY_SEND_USER_ID, mSendUserId);
        // Put as a String, so it is serialised as a quoted JSON string rather than a nested array.
        data.put(KEY_RECEIVED_USER, mReceivedUserArray);
        return data;
    }

    public String getId() {
        return mRedPacketsID;
    }

    public void setId(String id) {
        this.mRedPacketsID = id;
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

    public int getReceived() {
        return mReceived;
    }

    public void setReceived(int received) {
        this.mReceived = received;
    }

    public String getSendUserId() {
        return mSendUserId;
    }

    public void setSendUserId(String sendUserId) {
        this.mSendUserId = sendUserId;

    }

    public String getReceivedUserArray() {
        return mReceivedUserArray;
    }

    public void setReceivedUserArray(String receivedUserArray) {
        this.mReceivedUserArray = receivedUserArray;
    }
}
