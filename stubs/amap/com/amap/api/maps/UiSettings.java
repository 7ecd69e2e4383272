// Stand-in for the AMap 3D map SDK (com.amap.api.maps): the map's controls and gestures. The plain stand-in map
// draws no zoom controls, scale, logo or location button, so those settings are only kept; the scroll
// gesture setting decides whether a drag pans the map.
package com.amap.api.maps;

public class UiSettings {
    private boolean mZoomControlsEnabled = true;
    private boolean mScaleControlsEnabled;
    private boolean mScrollGesturesEnabled = true;
    private boolean mMyLocationButtonEnabled;
    private int mLogoBottomMargin;

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        mScaleControlsEnabled = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        mScrollGesturesEnabled = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return mScrollGesturesEnabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }

    public void setLogoBottomMargin(int margin) {
        mLogoBottomMargin = margin;
    }
}
