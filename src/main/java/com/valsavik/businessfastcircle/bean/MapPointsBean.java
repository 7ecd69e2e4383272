/*
 * Describes one place in a nearby-locations list on an AMap map: its coordinates, indoor data,
 * region names, address text and whether it is selected. It is a mutable holder with no logic. The
 * coordinates are stored twice, once as a LatLng and once as separate latitude and longitude
 * doubles.
 */
package com.valsavik.businessfastcircle.bean;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.poisearch.IndoorData;

/**
 * 地图附近位置列表
 */
public class MapPointsBean {
    /**
     * Independent of mPointLatitude and mPointLongitude. setPointLatLon does not update those two,
     * and their setters do not touch this field, so callers must keep both forms in step
     * themselves.
     */
    private LatLng mPointLatLon;//点经纬度
    private double mPointLatitude;//点纬度
    private double mPointLongitude;//点经度
    /**
     * AMap indoor data for the point; it stays null unless setData is called.
     */
    private IndoorData mData;
    /**
     * Selection flag, false on construction and changed only through setSelect.
     */
    private boolean isSelect;
    private String mName;//位置别名
    private String mProvince;//省份
    private String mCity;//市
    private String mArea;//县
    private String mSnippet;//地址
    private String mPointInfo;//点信息

    public MapPointsBean() {
    }

    public double getPointLatitude() {
        return mPointLatitude;
    }

    public void setPointLatitude(double pointLatitude) {
        mPointLatitude = pointLatitude;
    }

    public double getPointLongitude() {
        return mPointLongitude;
    }

    public void setPointLongitude(double pointLongitude) {
        mPointLongitude = pointLongitude;
    }

    public String getProvince() {
        return mProvince;
    }

    public void setProvince(String province) {
        mProvince = province;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getArea() {
        return mArea;
    }

    public void setArea(String area) {
        mArea = area;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void setSnippet(String snippet) {
        mSnippet = snippet;
    }

    public String getPointInfo() {
        return mPointInfo;
    }

    public void setPointInfo(String pointInfo) {
        mPointInfo = pointInfo;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public IndoorData getData() {
        return mData;
    }

    public void setData(IndoorData data) {
        mData = data;
    }

    public LatLng getPointLatLon() {
        return mPointLatLon;
    }

    public void setPointLatLon(LatLng pointLatLon) {
        mPointLatLon = pointLatLon;
    }
}
