package com.valsavik.businessfastcircle.ui.message.location;

import android.text.TextUtils;

/**
 * 一次定位或逆地理编码的结果：坐标，以及（查到时）地址
 */
public class CLocation {

    private double mLatitude = -1000;
    private double mLongitude = -1000;
    private String mCityName;
    private String mFullAddr;
    private String mMapTitle;

    public CLocation() {
    }

    public CLocation(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public boolean hasCoordinates() {
        return mLatitude >= -90 && mLatitude <= 90 && mLongitude >= -180 && mLongitude <= 180;
    }

    public boolean hasAddress() {
        return !TextUtils.isEmpty(mFullAddr);
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getCityName() {
        return mCityName;
    }

    public void setCityName(String cityName) {
        mCityName = cityName;
    }

    public String getFullAddr() {
        return mFullAddr;
    }

    public void setFullAddr(String fullAddr) {
        mFullAddr = fullAddr;
    }

    /** 地图上显示的标题（地点名，没有时为地址） */
    public String getMapTitle() {
        return TextUtils.isEmpty(mMapTitle) ? mFullAddr : mMapTitle;
    }

    public void setMapTitle(String mapTitle) {
        mMapTitle = mapTitle;
    }

    public String getAddrStr() {
        return mFullAddr;
    }
}
