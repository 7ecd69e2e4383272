// Stand-in for the AMap 3D map SDK (com.amap.api.maps): the map view, inflated from XML. AMap's map needs
// native code and AMap's servers, so this draws a plain map: a grid that moves with the camera, a pin at the
// centre and the centre's coordinates and zoom. Dragging it (when UiSettings allows scroll gestures) pans the
// camera. The camera is saved in onSaveInstanceState and restored in onCreate.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

import java.util.Locale;

public class MapView extends FrameLayout {
    private static final String STATE_CAMERA = "com.amap.api.maps.MapView.camera";

    private final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private AMap mMap;
    private float mLastX;
    private float mLastY;
    private boolean mDragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        mDensity = getResources().getDisplayMetrics().density;
        mGridPaint.setColor(Color.rgb(0xD0, 0xCB, 0xBE));
        mGridPaint.setStrokeWidth(mDensity);
        mPinPaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
        mTextPaint.setColor(Color.rgb(0x33, 0x33, 0x33));
        mTextPaint.setTextSize(12 * mDensity);
    }

    public AMap getMap() {
        if (mMap == null) {
            mMap = new AMap(this);
        }
        return mMap;
    }

    public void onCreate(Bundle savedInstanceState) {
        double[] camera = savedInstanceState != null ? savedInstanceState.getDoubleArray(STATE_CAMERA) : null;
        if (camera != null && camera.length == 5) {
            getMap().setCamera(new CameraPosition(new LatLng(camera[0], camera[1]), (float) camera[2], (float) camera[3], (float) camera[4]), true);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition p = getMap().getCameraPosition();
        outState.putDoubleArray(STATE_CAMERA, new double[]{p.target.latitude, p.target.longitude, p.zoom, p.tilt, p.bearing});
    }

    /** Nothing is drawn or loaded in the background, so there is nothing to resume or pause. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        if (mMap != null) {
            mMap.setOnCameraChangeListener(null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawMap(canvas, getWidth(), getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!getMap().getUiSettings().isScrollGesturesEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                mDragging = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    pan(event.getX() - mLastX, event.getY() - mLastY);
                    mLastX = event.getX();
                    mLastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    getMap().finishCameraChange();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Size in pixels of the whole world (360 degrees of longitude) at the camera's zoom. */
    private double worldSize(CameraPosition p) {
        return 256 * mDensity * Math.pow(2, p.zoom);
    }

    /** Moves the map with the finger: the centre goes the opposite way. */
    private void pan(float dx, float dy) {
        CameraPosition p = getMap().getCameraPosition();
        double degreesPerPixel = 360 / worldSize(p);
        double latitude = p.target.latitude + dy * degreesPerPixel * Math.cos(Math.toRadians(p.target.latitude));
        double longitude = p.target.longitude - dx * degreesPerPixel;
        getMap().setCamera(new CameraPosition(new LatLng(latitude, longitude), p.zoom, p.tilt, p.bearing), false);
    }

    void drawMap(Canvas canvas, int width, int height) {
        CameraPosition p = getMap().getCameraPosition();
        canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE6));
        float step = 64 * mDensity;
        double world = worldSize(p);
        // Grid lines sit at fixed map coordinates, so they move as the camera moves.
        double offsetX = (p.target.longitude + 180) / 360 * world;
        double offsetY = (90 - p.target.latitude) / 180 * world;
        float startX = (float) (((width / 2.0 - offsetX) % step + step) % step);
        float startY = (float) (((height / 2.0 - offsetY) % step + step) % step);
        for (float x = startX; x < width; x += step) {
            canvas.drawLine(x, 0, x, height, mGridPaint);
        }
        for (float y = startY; y < height; y += step) {
            canvas.drawLine(0, y, width, y, mGridPaint);
        }
        float cx = width / 2f;
        float cy = height / 2f;
        canvas.drawCircle(cx, cy - 12 * mDensity, 8 * mDensity, mPinPaint);
        canvas.drawLine(cx, cy - 12 * mDensity, cx, cy, mPinPaint);
        canvas.drawText(String.format(Locale.US, "%.6f, %.6f  缩放 %.1f", p.target.latitude, p.target.longitude, p.zoom),
                8 * mDensity, height - 8 * mDensity, mTextPaint);
    }
}
