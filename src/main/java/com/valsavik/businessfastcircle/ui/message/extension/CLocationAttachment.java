package com.valsavik.businessfastcircle.ui.message.extension;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;

/**
 * 位置地图：位置信息加地图截图文件
 */

public class CLocationAttachment extends FileAttachment {

    /**
     * Like SnapChatAttachment it is not a CustomAttachment: it writes its own envelope in toJson
     * and the parser builds it straight from data.
     */
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_NAME = "name";
    private static final String KEY_PATH = "path";
    private static final String KEY_MD5 = "md5";
    private static final String KEY_URL = "url";
    private static final String KEY_SIZE = "size";

    private double mLatitude;
    private double mLongitude;
    private String mAddress;
    private String mName;

    public CLocationAttachment() {
    }

    public CLocationAttachment(JSONObject data) {
        load(data);
    }

    @Override
    public String toJson(boolean send) {
        JSONObject object = new JSONObject();
        object.put(KEY_LATITUDE, mLatitude);
        object.put(KEY_LONGITUDE, mLongitude);
        object.put(KEY_ADDRESS, mAddress);
        object.put(KEY_NAME, mName);
        // The local path of the map picture stays on this device.
        if (!send && !TextUtils.isEmpty(path)) {
            object.put(KEY_PATH, path);
        }
        if (!TextUtils.isEmpty(md5)) {
            object.put(KEY_MD5, md5);
        }
        object.put(KEY_URL, url);
        object.put(KEY_SIZE, size);
        return CustomAttachParser.packData(CustomAttachmentType.MAP, object);
    }

    private void load(JSONObject data) {
        mLatitude = data.getDoubleValue(KEY_LATITUDE);
        mLongitude = data.getDoubleValue(KEY_LONGITUDE);
        mAddress = data.getString(KEY_ADDRESS);
        mName = data.getString(KEY_NAME);
        path = data.getString(KEY_PATH);
        md5 = data.getString(KEY_MD5);
        url = data.getString(KEY_URL);
        size = data.containsKey(KEY_SIZE) ? data.getLong(KEY_SIZE) : 0;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        this.mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        this.mLongitude = longitude;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }
}
