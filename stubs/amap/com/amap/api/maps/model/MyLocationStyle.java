// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model): how the map marks the device's own position.
// The plain stand-in map has no own position to mark, so the style is only kept.
package com.amap.api.maps.model;

public class MyLocationStyle {
    /** Locate once and move the camera there. */
    public static final int LOCATION_TYPE_LOCATE = 1;

    private int mStrokeColor;
    private int mRadiusFillColor;
    private int mMyLocationType = LOCATION_TYPE_LOCATE;

    public MyLocationStyle strokeColor(int color) {
        mStrokeColor = color;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        mRadiusFillColor = color;
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        mMyLocationType = type;
        return this;
    }
}
