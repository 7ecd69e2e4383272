// Stand-in for the NetEase IM SDK: a place sent with a message.
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationAttachment implements MsgAttachment {

    private double mLatitude;
    private double mLongitude;
    private String mAddress;

    public LocationAttachment() {
    }

    public LocationAttachment(String attach) {
        try {
            JSONObject object = new JSONObject(attach);
            mLatitude = object.optDouble("lat");
            mLongitude = object.optDouble("lng");
            mAddress = object.optString("title", null);
        } catch (JSONException e) {
            // an unreadable attachment keeps its defaults
        }
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    @Override
    public String toJson(boolean send) {
        JSONObject object = new JSONObject();
        try {
            object.put("lat", mLatitude);
            object.put("lng", mLongitude);
            object.putOpt("title", mAddress);
        } catch (JSONException e) {
            // finite numbers and a string
        }
        return object.toString();
    }
}
