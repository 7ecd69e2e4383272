// Stand-in for the AMap 3D map SDK (com.amap.api.maps): the map controller of a MapView. Its map is a plain
// drawing (AMap's map needs native code and AMap's servers); the camera is real state: moveCamera and
// animateCamera (no animation) set it, redraw the view and then, on the main thread, tell the
// OnCameraChangeListener (onCameraChange, then onCameraChangeFinish), as a drag on the view does too. A
// screenshot is the view drawn into a bitmap. The camera starts at AMap's default (Beijing, zoom 10).
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;

public class AMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        /** status 1: the map was fully drawn. */
        void onMapScreenShot(Bitmap bitmap, int status);
    }

    private final MapView mMapView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private OnCameraChangeListener mOnCameraChangeListener;
    private boolean mMyLocationEnabled;
    private int mMyLocationType = MyLocationStyle.LOCATION_TYPE_LOCATE;
    private MyLocationStyle mMyLocationStyle;

    AMap(MapView mapView) {
        mMapView = mapView;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.applyTo(mCameraPosition), true);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void setMyLocationType(int type) {
        mMyLocationType = type;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        mMyLocationStyle = style;
    }

    public void getMapScreenShot(final OnMapScreenShotListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int width = mMapView.getWidth() > 0 ? mMapView.getWidth() : 600;
                int height = mMapView.getHeight() > 0 ? mMapView.getHeight() : 450;
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                mMapView.drawMap(new Canvas(bitmap), width, height);
                listener.onMapScreenShot(bitmap);
                listener.onMapScreenShot(bitmap, 1);
            }
        });
    }

    /** Sets the camera and redraws; finished: the move is over (else a drag is still going on). */
    void setCamera(final CameraPosition position, final boolean finished) {
        mCameraPosition = position;
        mMapView.invalidate();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnCameraChangeListener == null) {
                    return;
                }
                mOnCameraChangeListener.onCameraChange(position);
                if (finished) {
                    mOnCameraChangeListener.onCameraChangeFinish(position);
                }
            }
        });
    }

    /** A drag has ended where the camera is now. */
    void finishCameraChange() {
        final CameraPosition position = mCameraPosition;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnCameraChangeListener != null) {
                    mOnCameraChangeListener.onCameraChangeFinish(position);
                }
            }
        });
    }
}
