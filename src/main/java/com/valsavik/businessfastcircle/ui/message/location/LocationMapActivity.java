/*
 * Lets the user pick a point on an AMap map and hands it, with a screenshot of the map, to the
 * LocationProvider.Callback stored by open(). The first device fix from CLocationManager recenters
 * the camera. While mLocation is true, each camera stop runs a 1000 m nearby POI search; once it
 * is false, each stop asks CGeocoder for a reverse geocode guarded by a 20-second timeout.
 * mLatitude, mLongitude, mAddressInfo and mAddressTitle hold the pin point shared by the geocoder
 * listener, the send-button state and sendLocation, while the mCache fields keep the last device
 * fix. The send button captures the map, writes it as a PNG, calls the callback and finishes.
 */
package com.valsavik.businessfastcircle.ui.message.location;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.MapPointsBean;
import com.valsavik.businessfastcircle.global.constant.Constant;
import com.valsavik.businessfastcircle.global.constant.LocationConstant;
import com.valsavik.businessfastcircle.util.ImageUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.netease.nim.uikit.api.model.location.LocationProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationMapActivity extends BaseActivity implements CLocationManager.CLocationListener, AMap.OnCameraChangeListener
        , PoiSearch.OnPoiSearchListener, AMap.OnMapTouchListener, AMap.OnMyLocationChangeListener, View.OnClickListener {

    private static final String TAG = "LocationMapActivity";

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 100;
    /**
     * Static, so it is set by open() before the activity instance exists; onDestroy sets it back
     * to null.
     */
    private static LocationProvider.Callback callback;
    private RecyclerView mMapPointRecyclerView;
    private Button mBtnMyLocation;
    private TextView mSearchEmptyTV;
    private LinearLayout mBackLL;
    private LinearLayout mMapTopLL;
    private TextView mTitleTV;
    private TextView mOperateTV;
    private ImageView mPinView;
    private View mPinInfoPanel;
    private TextView mPinInfoTextView;
    private MapView mMapView;
    private AMap mAmap;
    /**
     * Camera target from the most recent onCameraChangeFinish, used by onMyLocationChange to pull
     * the camera back to it.
     */
    private LatLng mMoveLatLng;
    private CLocationManager mCLocationManager;
    private Bundle mSavedInstanceState;
    private CGeocoder mGgeocoder;

    // 编码信息
    private LatLng mMyLat;
    /**
     * Pin point coordinates; the geocoder listener drops any result whose coordinates differ from
     * these.
     */
    private double mLatitude;
    private double mLongitude;
    private String mAddressInfo;
    private String mAddressTitle;

    // 我的位置信息
    private double mCacheLatitude;
    private double mCacheLongitude;
    private String mCacheAddressInfo;
    private String mCacheAddressTitle;

    /**
     * Replaced on every searchPoiData call; query is kept so onPoiSearched can tell whether a
     * result belongs to the latest request.
     */
    private PoiSearch poiSearch;
    private PoiSearch.Query query;
    /**
     * True until the first device fix arrives, and again after the my-location button is tapped;
     * it picks nearby search rather than reverse geocoding in onCameraChangeFinish.
     */
    private boolean mLocation = true;
    /**
     * City name from the last geocode, used to scope nearby searches; keyword searches reset it to
     * empty.
     */
    private String mCity = "";
    private List<MapPointsBean> mPoiGoalList = new ArrayList<>();
    private RecyclerCommonAdapter<MapPointsBean> mCommonAdapter;

    /**
     * Result row the user tapped; reset to null by each new search and, when set, overrides the
     * pin point in sendLocation.
     */
    private MapPointsBean selectPointsBean;
    private LatLonPoint mMyLatLonPoint;
    private EditText mSearchET;
    /**
     * PNG written by screenShotMap; sendLocation does nothing until it is set.
     */
    private File mMapBitmap;

    // 默认经纬度
    {
        // -1 marks "no device fix yet"; updateMyLocationStatus and updateSendStatus treat any
        // latitude within 0.1 of -1 as that state.
        mCacheLatitude = -1;
        mCacheLongitude = -1;
    }

    /**
     * Receives reverse-geocode results started by queryLatLngAddress.
     */
    private CGeocoder.CGeocoderListener geocoderListener = new CGeocoder.CGeocoderListener() {
        @Override
        public void onGeoCoderResult(CLocation location) {
            // Exact double comparison against the pin point, so a late result for an earlier
            // camera stop is ignored rather than overwriting the current address.
            if (mLatitude != location.getLatitude() || mLongitude != location.getLongitude()) {
                return;
            }

            if (location.hasAddress()) {
                mAddressInfo = location.getFullAddr();
                mAddressTitle = location.getMapTitle();
                mCity = location.getCityName();
                mLatitude = location.getLatitude();
                mLongitude = location.getLongitude();
            } else {
                // With no address, only the text fields get placeholders; mCity and the
                // coordinates are left unchanged.
                mAddressTitle = getString(R.string.location_address_title_unkown);
                mAddressInfo = getString(R.string.location_address_unkown);
            }
            setPinInfoPanel(true);
            // Cancels the 20-second timeout posted in queryLatLngAddress, since an answer has
            // arrived.
            clearTimeoutHandler();

            // Refreshes the result list with nearby places of the fixed pipe-separated categories
            // around the new pin point.
            searchPoiData(true, "公司|商店|街道|餐馆|楼道");
        }
    };

    /**
     * Timeout posted by queryLatLngAddress: if no geocode answer comes in 20 seconds, a
     * placeholder address is filled in so the panel and send button appear anyway.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mAddressInfo = getString(R.string.location_address_unkown);
            setPinInfoPanel(true);
        }
    };

    /**
     * Keeps the saved state so initView can pass it to MapView.onCreate; this hook must run before
     * initView.
     */
    @Override
    protected void initInstanceState(Bundle savedInstanceState) {
        super.initInstanceState(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
    }

    /**
     * 初始化视图
     */
    @Override
    public void initView() {
        // Looks up the views and sets up the top bar with a green "send" action.
        mBackLL = (LinearLayout) byId(R.id.ll_layout_msg_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_msg_top_bar_title);
        mTitleTV.setText(getString(R.string.location_point));

        mOperateTV = (TextView) byId(R.id.tv_layout_msg_top_bar_operate);
        mOperateTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorGreen1));
        mOperateTV.setText(getString(R.string.send));
        mOperateTV.setVisibility(View.VISIBLE);

        mMapTopLL = (LinearLayout) byId(R.id.ll_activity_location_top);

        mPinView = (ImageView) byId(R.id.location_pin);
        mPinInfoPanel = findViewById(R.id.location_info);
        mPinInfoTextView = (TextView) mPinInfoPanel.findViewById(R.id.marker_address);

        mMapView = (MapView) byId(R.id.mv_activity_location_map);
        // The MapView must receive onCreate before initAmap calls getMap on it.
        mMapView.onCreate(mSavedInstanceState);

        mBtnMyLocation = (Button) byId(R.id.my_location);
        // Hidden at first; updateMyLocationStatus shows it once the camera is more than 50 m from
        // the device fix.
        mBtnMyLocation.setVisibility(View.GONE);

        mSearchET = (EditText) byId(R.id.et_activity_location_map_search);
        mSearchEmptyTV = (TextView) byId(R.id.tv_activity_location_map_search);
        mMapPointRecyclerView = (RecyclerView) byId(R.id.rv_activity_location_map);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_location_map;
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // initAmap must come first because initLocation moves the camera of mAmap.
        // updateSendStatus then hides the send action, since mAddressInfo is still null.
        initAmap();
        initLocation();
        updateSendStatus();

        checkrPermission();
    }

    /**
     * 初始化事件
     */
    @Override
    public void initEvent() {
        // Back finishes without a result, my-location recenters, and the operate view starts the
        // screenshot-and-send flow.
        mBackLL.setOnClickListener(this);
        mBtnMyLocation.setOnClickListener(this);
        mOperateTV.setOnClickListener(this);

        mSearchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The hint view is shown only while the trimmed text is empty.
                if (TextUtils.isEmpty(charSequence.toString().trim())) {
                    mSearchEmptyTV.setVisibility(View.VISIBLE);
                } else {
                    mSearchEmptyTV.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String trim = editable.toString().trim();
                // Clearing the box runs no search, so the previous results stay in the list.
                if (TextUtils.isEmpty(trim)) {
                    return;
                }
                // Each non-empty edit starts a new keyword search with no area bound; responses
                // that arrive later replace earlier ones in the list.
                searchPoiData(false, trim);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView needs every lifecycle call forwarded to it, so this and the following overrides
        // pass them on.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        // The manager is created in initData, hence the null checks here and in onPause and
        // onDestroy. Location updates run only while the activity is in the foreground.
        if (mCLocationManager != null) {
            mCLocationManager.request();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        if (mCLocationManager != null) {
            mCLocationManager.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        if (mCLocationManager != null) {
            mCLocationManager.stop();
        }
        // Clears the static callback so no callback remains held after the activity is destroyed.
        callback = null;
    }

    // 初始化地图
    private void initAmap() {
        // Any exception here is only logged, which can leave mAmap null; locationAddressInfo
        // checks for that.
        try {
            mAmap = mMapView.getMap();
            mAmap.setMyLocationEnabled(true);

            mAmap.setMyLocationType(1);
            mAmap.setOnCameraChangeListener(this);

            MyLocationStyle myLocationStyle = new MyLocationStyle();
            // A fully transparent stroke and fill hide the accuracy circle around the device
            // position.
            myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
            myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
            myLocationStyle.myLocationType(1);
            mAmap.setMyLocationStyle(myLocationStyle);

            UiSettings uiSettings = mAmap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setScaleControlsEnabled(true);
            uiSettings.setScrollGesturesEnabled(true);
            uiSettings.setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
            uiSettings.setLogoBottomMargin(-50); // 设置 logo 到底部的边距
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 初始化定位
    private void initLocation() {
        // Centers the camera on the last known position before any fresh fix, falling back to the
        // Constant coordinates when none exists.
        mCLocationManager = new CLocationManager(this, this);
        //获取上次的定位信息
        Location lastLocation = mCLocationManager.getLastKnownLocation();
        //地图的缩放级别
        float zoomLevel = getIntent().getIntExtra("zoom_level", LocationConstant.DEFAULT_ZOOM_LEVEL);
        //移动到上次的定位信息
        LatLng latLng = null;
        if (lastLocation == null) {
            latLng = new LatLng(Constant.mLatitude, Constant.mLongitude);
        } else {
            latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        }
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, zoomLevel, 0, 0));
        mAmap.moveCamera(cameraUpdate);
        mGgeocoder = new CGeocoder(this, geocoderListener);
    }

    /**
     * Shows the address panel only when asked to and an address is present, then always refreshes
     * the send action and title to match.
     */
    private void setPinInfoPanel(boolean isShow) {
        if (isShow && !TextUtils.isEmpty(mAddressInfo)) {
            mPinInfoPanel.setVisibility(View.VISIBLE);
        } else {
            mPinInfoPanel.setVisibility(View.GONE);
        }

        updateSendStatus();
    }

    /**
     * 检查权限
     */
    private void checkrPermission() {
        // Below Android M nothing is requested. Otherwise, if write storage, read storage or fine
        // location is missing, the same full set of five permissions is requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        } else if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission();
        } else if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission();
        } else if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission();
        }
    }

    // 请求权限
    private void requestLocationPermission() {
        // Order matters: onRequestPermissionsResult reads index 2 as write storage and index 3 as
        // read storage.
        String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        ActivityCompat.requestPermissions(mActivity, permissions, LOCATION_PERMISSION_REQUEST_CODE);
    }

    /**
     * Relies on getHandler returning the same handler that queryLatLngAddress posted the timeout
     * to.
     */
    private void clearTimeoutHandler() {
        Handler handler = getHandler();
        handler.removeCallbacks(mRunnable);
    }

    // 位置地址信息
    private void queryLatLngAddress(LatLng latLng) {
        // Skips the lookup when the camera rests exactly on the point whose address is already
        // known, for example right after locationAddressInfo stored it.
        if (!TextUtils.isEmpty(mAddressInfo) && latLng.latitude == mLatitude && latLng.longitude == mLongitude) {
            return;
        }
        Handler handler = getHandler();
        // Removing before posting keeps at most one pending timeout, restarting the 20 seconds on
        // every new camera stop.
        handler.removeCallbacks(mRunnable);
        handler.postDelayed(mRunnable, 20 * 1000);
        mGgeocoder.queryAddressNow(latLng.latitude, latLng.longitude);
        // These become the pin point that the geocoder listener checks results against.
        mLatitude = latLng.latitude;
        mLongitude = latLng.longitude;
        // Clearing the address hides the panel and the send action until the geocode or the
        // timeout provides text.
        mAddressInfo = null;
        setPinInfoPanel(false);

        mMyLatLonPoint = new LatLonPoint(mLatitude, mLongitude);
    }

    /**
     * 定位返回
     *
     * @param location
     */
    @Override
    public void onLocationChanged(CLocation location) {
        // Fixes without coordinates are ignored, so the -1 sentinel stays until a usable fix
        // arrives.
        if (location == null || !location.hasCoordinates()) {
            return;
        }
        mCacheLatitude = location.getLatitude();
        mCacheLongitude = location.getLongitude();
        mCacheAddressInfo = location.getAddrStr();
        // The same address string is used for both the text and the title.
        mCacheAddressTitle = location.getAddrStr();

        LogUtil.e(TAG, "onLocationChanged：" + mCacheLatitude + "," + mCacheLongitude);

        // Only the first fix after mLocation is set recenters the map, so later fixes do not pull
        // the camera away while the user pans.
        if (mLocation) {
            mLocation = false;
            locationAddressInfo(mCacheLatitude, mCacheLongitude, mCacheAddressInfo, mCacheAddressTitle);
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        LogUtil.e(TAG, "位置改变=" + mLocation);
    }

    /**
     * Called when the camera comes to rest after a user pan or a programmatic move.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        mMoveLatLng = cameraPosition.target;
        if (!mLocation) {
            queryLatLngAddress(cameraPosition.target);
        } else {
            // In location mode the pin point takes the camera target without a reverse geocode,
            // and a nearby POI search is run with the current mCity.
            mLatitude = cameraPosition.target.latitude;
            mLongitude = cameraPosition.target.longitude;
            updateMyLocationStatus(cameraPosition);
            String type = "公司|商店|街道|餐馆|楼道";
            searchPoiData(true, type);
        }

    }

    // 更新我的位置信息
    private void updateMyLocationStatus(CameraPosition cameraPosition) {
        // Returns early while there is no device fix yet. Otherwise it shows the my-location
        // button when the camera center is more than 50 m from the fix; for example, a 30 m drift
        // keeps it hidden and an 80 m drift shows it.
        if (Math.abs(-1 - mCacheLatitude) < 0.1f) {
            return;
        }

        LatLng from = new LatLng(mCacheLatitude, mCacheLongitude);
        LatLng to = cameraPosition.target;
        float distance = AMapUtils.calculateLineDistance(from, to);
        boolean increases = distance > 50;
        mBtnMyLocation.setVisibility(increases ? View.VISIBLE : View.GONE);
        updateSendStatus();
    }

    /**
     * Skipped while finishing, when views may no longer be updated.
     */
    private void updateSendStatus() {
        if (isFinishing()) {
            return;
        }

        int status = R.string.location_map;
        if (TextUtils.isEmpty(mAddressInfo)) {
            status = R.string.location_loading;
            mOperateTV.setVisibility(View.GONE);
        } else {
            mOperateTV.setVisibility(View.VISIBLE);
        }

        // The loading or map title is used when the send action is visible or no fix exists yet;
        // the my-location title is used only when an address is missing and a fix exists.
        if (mOperateTV.getVisibility() == View.VISIBLE || Math.abs(-1 - mCacheLatitude) < 0.1f) {
            setTitle(status);
        } else {
            setTitle(R.string.my_location);
        }
    }

    /**
     * Stores the callback statically and starts the activity; a second call replaces the stored
     * callback.
     */
    public static final void open(Context context, LocationProvider.Callback temp) {
        Intent intent = new Intent(context, LocationMapActivity.class);
        callback = temp;
        context.startActivity(intent);
    }

    /**
     * Recenters at the current zoom and takes the given address as the pin's address. A null or
     * empty address keeps the panel and the send action hidden.
     */
    private void locationAddressInfo(double latitude, double longitude, String addressInfo, String addressTitle) {
        if (mAmap == null) {
            return;
        }
        LatLng latLng = new LatLng(latitude, longitude);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, mAmap.getCameraPosition().zoom, 0, 0));
        mAmap.moveCamera(cameraUpdate);
        mAddressInfo = addressInfo;
        mAddressTitle = addressTitle;
        mLatitude = latitude;
        mLongitude = longitude;
        setPinInfoPanel(true);
    }

    @Override
    public void onTouch(MotionEvent motionEvent) {

    }

    /**
     * Called from the screenshot flow once the PNG file exists.
     */
    private void sendLocation() {
        Intent intent = new Intent();
        intent.putExtra("latitude", mLatitude);
        intent.putExtra("longitude", mLongitude);
        // An empty address is replaced by the placeholder before it is passed on.
        mAddressInfo = TextUtils.isEmpty(mAddressInfo) ? getString(R.string.location_address_unkown) : mAddressInfo;
        intent.putExtra("address", mAddressInfo);
        intent.putExtra("zoom_level", mAmap.getCameraPosition().zoom);
        String staticMapUrl = getStaticMapUrl();
        intent.putExtra("img_url", staticMapUrl);
        // A tapped result row overrides the pin: its coordinates, its province, city, area and
        // snippet joined as the address, and its name as the title.
        if (selectPointsBean != null) {
            mLatitude = selectPointsBean.getPointLatitude();
            mLongitude = selectPointsBean.getPointLongitude();
            mAddressInfo = selectPointsBean.getProvince() + selectPointsBean.getCity() + selectPointsBean.getArea() + selectPointsBean.getSnippet();
            mAddressTitle = selectPointsBean.getName();
        }

        // Without a screenshot file or a registered callback nothing is delivered, although the
        // screenshot flow still finishes the activity.
        if (mMapBitmap == null || callback == null) {
            return;
        }
        // Longitude comes before latitude in this callback's argument order.
        callback.onSuccess(mLongitude, mLatitude, mAddressInfo, mAddressTitle, mMapBitmap);
    }

    private String getStaticMapUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append("http://maps.google.cn/maps/api/staticmap?size=200x100&zoom=13&markers=color:red|label:YourPosition|");
        sb.append(mLatitude);
        sb.append(",");
        sb.append(mLongitude);
        sb.append("&maptype=roadmap&sensor=false&format=jpg");
        return sb.toString();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Re-enters location mode so the next camera stop runs a nearby search, and the next
            // device fix recenters again.
            case R.id.my_location:
                mLocation = true;
                mBtnMyLocation.setVisibility(View.GONE);
                locationAddressInfo(mCacheLatitude, mCacheLongitude, mCacheAddressInfo, mCacheAddressTitle);
                break;

            case R.id.tv_layout_msg_top_bar_operate:
                // Sending is asynchronous: the callback and finish happen inside screenShotMap's
                // listener.
                screenShotMap();
                break;
            case R.id.ll_layout_msg_top_bar_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Captures the map asynchronously; only the two-argument listener method does any work.
     */
    private void screenShotMap() {

        mAmap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {

            }

            @Override
            public void onMapScreenShot(Bitmap bitmap, int status) {
                // A null bitmap ends the flow silently, and the user stays on the screen.
                if (bitmap == null) {
                    return;
                }
                try {
                    // The capture is resized to 600 by 450 and saved as PNG at quality 100 to one
                    // fixed file, which each send overwrites.
                    Bitmap newBitmap = ImageUtil.resizeImage(bitmap, 600, 450);

                    final File file = new File(Environment.getExternalStorageDirectory() + "/chat_map_.png");

                    FileOutputStream fos = new FileOutputStream(file);
                    boolean b = newBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    try {
                        fos.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // compress reports whether writing succeeded; only then is the file handed on,
                    // with sendLocation and finish run back on the UI thread.
                    if (b) {
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                mMapBitmap = file;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendLocation();
                                        finish();
                                    }
                                });

                            }
                        }.start();
                    } else {
                        ToastUtil.showShort(mActivity, "获取地图照片失败！");
                    }
                } catch (FileNotFoundException e) {
                    LogUtil.e(TAG, "Exception=" + e.getMessage());
                    ToastUtil.showShort(mActivity, "获取地图照片失败！");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 开始进行poi搜索
     */
    private void searchPoiData(boolean isLocation, String type) {
        // Keyword searches (isLocation false) clear mCity and run without an area bound. Nearby
        // searches keep the geocoded city and limit results to 1000 m around the pin point.
        if (!isLocation) {
            mCity = "";
        }
        mMyLatLonPoint = new LatLonPoint(mLatitude, mLongitude);
        // A new search clears any earlier row selection, so sendLocation falls back to the pin
        // point.
        selectPointsBean = null;

        query = new PoiSearch.Query(type, "", mCity);
        // Only the first page of five results is requested.
        query.setPageSize(5);
        query.setPageNum(0);
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        if (isLocation) {
            poiSearch.setBound(new PoiSearch.SearchBound(mMyLatLonPoint, 1000));
        }
        poiSearch.searchPOIAsyn();
    }

    /**
     * POI查询搜索返回结果
     *
     * @param result
     * @param rCode
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Results are read only when rCode is 1000; every other path shows a toast and an emptied
        // list.
        LogUtil.e(TAG, "搜索结果=" + rCode);
        if (rCode == 1000) {
            // The list is cleared before refilling, so the most recently delivered response
            // replaces whatever was shown.
            mPoiGoalList.clear();
            if (result.getQuery() != null) {
                List<PoiItem> poiItems = result.getPois();
                LogUtil.e(TAG, "搜索结果页=" + poiItems.size());
                for (int i = 0; i < poiItems.size(); i++) {
                    MapPointsBean mapPointsBean = new MapPointsBean();
                    mapPointsBean.setName(poiItems.get(i).getTitle());
                    mapPointsBean.setProvince(poiItems.get(i).getProvinceName());
                    mapPointsBean.setCity(poiItems.get(i).getCityName());
                    mapPointsBean.setArea(poiItems.get(i).getAdName());
                    mapPointsBean.setSnippet(poiItems.get(i).getSnippet());

                    mapPointsBean.setPointLatitude(poiItems.get(i).getLatLonPoint().getLatitude());
                    mapPointsBean.setPointLongitude(poiItems.get(i).getLatLonPoint().getLongitude());
                    mapPointsBean.setData(poiItems.get(i).getIndoorData());
                    mapPointsBean.setPointLatLon(new LatLng(poiItems.get(i).getLatLonPoint().getLatitude(), poiItems.get(i).getLatLonPoint().getLongitude()));

                    // Items from the latest query are inserted at the front, so a page A, B, C is
                    // shown as C, B, A; items from other queries are appended in order.
                    if (result.getQuery().equals(query)) {// 是否是同一条
                        mPoiGoalList.add(0, mapPointsBean);
                    } else {
                        mPoiGoalList.add(mapPointsBean);
                    }
                }
                LogUtil.e(TAG, "搜索结果=" + mPoiGoalList.size());
                showPoiGoalRecyclerView();
            } else {
                ToastUtil.showShort(mActivity, R.string.no_result);
                showPoiGoalRecyclerView();
            }
        } else if (rCode == 27) {
            ToastUtil.showShort(mActivity, R.string.no_result);
            mPoiGoalList.clear();
            showPoiGoalRecyclerView();
        } else if (rCode == 32) {
            ToastUtil.showShort(mActivity, R.string.error_key);
            mPoiGoalList.clear();
            showPoiGoalRecyclerView();
        } else {
            ToastUtil.showShort(mActivity, getString(R.string.error_other) + rCode);
            mPoiGoalList.clear();
            showPoiGoalRecyclerView();
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    /**
     * The adapter is created once, on the first result, and set on the RecyclerView with a
     * vertical layout. Later calls only redraw it with notifyDataSetChanged.
     */
    private void showPoiGoalRecyclerView() {
        if (mCommonAdapter == null) {

            mCommonAdapter = new RecyclerCommonAdapter<MapPointsBean>(mActivity, R.layout.item_map_search_point, mPoiGoalList) {
                @Override
                protected void convert(ViewHolder holder, final MapPointsBean mapPointsBean, int position) {
                    LinearLayout linearLayout = holder.getView(R.id.ll_item_map_search_point_root);
                    ImageView mFlagImageView = holder.getView(R.id.iv_item_map_search_point_flg);
                    TextView addressView = holder.getView(R.id.tv_item_map_search_point_address);
                    holder.setText(R.id.tv_item_map_search_point_name, mapPointsBean.getName());
                    // Rows without a snippet hide the address line; otherwise province, city, area
                    // and snippet are joined without separators.
                    if (TextUtils.isEmpty(mapPointsBean.getSnippet())) {
                        addressView.setVisibility(View.GONE);
                    } else {
                        addressView.setVisibility(View.VISIBLE);
                        addressView.setText(mapPointsBean.getProvince() + mapPointsBean.getCity() + mapPointsBean.getArea() + mapPointsBean.getSnippet());
                    }

                    if (selectPointsBean != null) {
                        // The LatLng values are compared with ==, that is by reference, and each
                        // bean gets its own LatLng in onPoiSearched, so only the tapped bean
                        // itself matches.
                        if (selectPointsBean.getPointLatitude() == mapPointsBean.getPointLatitude() && selectPointsBean.getPointLatLon() == mapPointsBean.getPointLatLon()) {
                            mFlagImageView.setVisibility(View.VISIBLE);
                        } else {
                            mFlagImageView.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        mFlagImageView.setVisibility(View.INVISIBLE);
                    }

                    linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LogUtil.e(TAG, "点击了0");
                            // Tapping the selected row keeps it selected; there is no deselect.
                            // Every tap redraws all rows to move the flag.
                            if (selectPointsBean != null) {
                                if (selectPointsBean.getPointLatitude() == mapPointsBean.getPointLatitude() && selectPointsBean.getPointLatLon() == mapPointsBean.getPointLatLon()) {
                                } else {
                                    selectPointsBean = mapPointsBean;
                                }
                            } else {
                                selectPointsBean = mapPointsBean;
                            }
                            mCommonAdapter.notifyDataSetChanged();
                        }
                    });
                }
            };

            mMapPointRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
            mMapPointRecyclerView.setAdapter(mCommonAdapter);
        } else {

            mCommonAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置当前地图的中心点
     */
    @Override
    public void onMyLocationChange(Location location) {
        // When invoked, it animates the camera back to the last rest target, so a device position
        // update does not move the user's chosen point.
        if (mMoveLatLng != null) {
            mAmap.animateCamera(CameraUpdateFactory.newLatLng(mMoveLatLng));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // an interrupted permission request delivers empty result arrays
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && grantResults.length > 3) {
            // Only storage denials trigger a prompt: a denied write permission at index 2 is
            // reported first, and a denied read permission at index 3 only when write was granted.
            // Location results are not examined.
            if (grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                if (grantResults[3] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_open_read_permission));
                }
            } else {
                ToastUtil.showShort(mActivity, getString(R.string.prompt_open_write_permission));
            }
        }
    }
}
