/*
 * Runs the add-business-friend screen: it shows the user's own chat ID, routes taps to scanning,
 * search, phone contacts or a full-screen QR-code popup, and loads a list of nearby users to
 * befriend. Loading starts in initData, which checks runtime permissions and then starts a single
 * AMap location fix. The location listener writes coordinates and province, city and district into
 * static Constant fields, and getRecommendData reads those region fields back as request
 * parameters. Parsed users are appended to mBeanList, which one lazily created adapter renders,
 * and onDestroy stops and releases the location client.
 */
package com.valsavik.businessfastcircle.ui.message;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.UserBean;
import com.valsavik.businessfastcircle.global.Constant;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.ScanActivity;
import com.valsavik.businessfastcircle.ui.business.BusinessHomepageActivity;
import com.valsavik.businessfastcircle.util.CustomDialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.widget.MsgHeadImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  添加商家好友
 */
public class AddBusinessFriendActivity extends BaseActivity {

    private static final String TAG = "AddBusinessFriendActivity";
    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private TextView mSearchAccountTV;
    private TextView mAccountIdTV;
    private LinearLayout mAddScanLL;
    private LinearLayout mAddContactsLL;
    private RecyclerView mRecommendRV;

    /**
     * Backing list for the recommendation adapter; each successful response appends to it and
     * nothing in this class clears it.
     */
    private List<UserBean> mBeanList = new ArrayList<>();
    /**
     * Kept as a field so a second tap on the ID text can find and dismiss the popup that is
     * already showing.
     */
    private PopupWindow mInfoPopupWindow;
    private RecyclerCommonAdapter<UserBean> mCommonAdapter;
    private static final int SETTING_REQUESTCODE = 1;
    /**
     * Request code matched in onRequestPermissionsResult; only results carrying this code can
     * start location from there.
     */
    private static final int PERMISSION_REQUEST_CODE_LOCATION = 10001;


    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;
    //声明定位回调监听器
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // A null location skips straight to hiding the progress dialog; a non-zero error code
            // only logs, so no recommendation request is made and the list stays empty.
            if (null != aMapLocation) {
                if (aMapLocation.getErrorCode() == 0) {

                    LogUtil.e(TAG, aMapLocation.getProvince() + aMapLocation.getCity() + aMapLocation.getDistrict() + aMapLocation.getAddress());
                    // The dialog opened here is hidden again at the end of this method, right
                    // after getRecommendData has queued its request; that request's own callbacks
                    // also hide it.
                    CustomDialogUtil.showProgress(mActivity,"正在定位");
                    Constant.mLongitude = aMapLocation.getLongitude();//获取经度
                    Constant.mLatitude = aMapLocation.getLatitude();//获取纬度
                    // The region fields are stored before getRecommendData runs because that
                    // method reads them from Constant, not from this location object.
                    Constant.LOCAL_PROVINCE = aMapLocation.getProvince();
                    Constant.LOCAL_CITY = aMapLocation.getCity();
                    Constant.LOCAL_AREA = aMapLocation.getDistrict();
                    getRecommendData();
                }else {
                    LogUtil.e(TAG, "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                }
            }
            // Runs on every path, including a null location and a failed fix.
            CustomDialogUtil.hideProgress();
        }
    };
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;

    /**
     * Static entry point: starts this screen from the given activity with a plain explicit intent
     * carrying no extras.
     */
    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, AddBusinessFriendActivity.class));
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_add_business_friend;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id for the five views registered in initEvent; any other id falls to
        // default and does nothing.
        switch (v.getId()) {
            case R.id.ll_layout_msg_top_bar_back:
                finish();
                break;
            case R.id.ll_activity_add_business_friend_scan:
                startActivity(new Intent(mActivity, ScanActivity.class));
                break;
            case R.id.tv_activity_add_business_friend_search://搜索
                SearchAddActivity.open(mActivity);
                break;
            case R.id.tv_activity_add_business_friend_id://二维码
                showQRCodePopupWindow();
                break;
            case R.id.ll_activity_add_business_friend_contacts://查看本地通讯录
                ContactsPhoneActivity1.open(mActivity);
                break;
            default:
                break;
        }
    }

    @Override
    public void initView() {
        // initData and initEvent dereference these fields, so this lookup must run before them.
        mBackLL = (LinearLayout) byId(R.id.ll_layout_msg_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_msg_top_bar_title);
        mTitleTV.setText(R.string.add_business_friend);
        mSearchAccountTV = (TextView) byId(R.id.tv_activity_add_business_friend_search);
        mAccountIdTV = (TextView) byId(R.id.tv_activity_add_business_friend_id);
        mAddScanLL = (LinearLayout) byId(R.id.ll_activity_add_business_friend_scan);
        mAddContactsLL = (LinearLayout) byId(R.id.ll_activity_add_business_friend_contacts);
        mRecommendRV = (RecyclerView) byId(R.id.rv_activity_add_business_friend_list);
    }

    @Override
    public void initData() {
        // The displayed ID is createTime and id joined as strings with no separator, e.g.
        // createTime "123" and id "45" give "12345"; each adapter row builds its ID the same way.
        // AccountManager.sUserBean must already be set or this line throws.
        mAccountIdTV.setText(getString(R.string.my_chat_id, AccountManager.sUserBean.getCreateTime() + AccountManager.sUserBean.getId()));
        // Starts the permission check and, when allowed, the location fix whose listener
        // eventually fills the recommendation list.
        initGaoDeLocation();
    }

    @Override
    public void initEvent() {
        // Every listener points at this activity's onClick, which tells the views apart by id.
        mBackLL.setOnClickListener(this);
        mAccountIdTV.setOnClickListener(this);
        mAddScanLL.setOnClickListener(this);
        mAddContactsLL.setOnClickListener(this);
        mSearchAccountTV.setOnClickListener(this);
    }

    /**
     * 获取推荐好友
     */
    private void getRecommendData() {
        // Parameters are gathered into a map and sent through RequestManager.encryptParams; area,
        // city and province are the values the location listener has just stored in Constant.
        Map<String, String> map = new HashMap<>();
        map.put("userId", AccountManager.sUserBean.getId());
        map.put("loginToken", AccountManager.sUserBean.getLoginToken());
        map.put("area", Constant.LOCAL_AREA);
        map.put("city", Constant.LOCAL_CITY);
        map.put("province", Constant.LOCAL_PROVINCE);
        LogUtil.e(TAG, map.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .searchNearByUser(RequestManager.encryptParams(map))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        // The dialog is hidden first so it closes whether the parsing below
                        // succeeds or throws.
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, result);
                        try {
                            JSONObject resultObj = new JSONObject(result);
                            // info is read before code, so a response without an info field throws
                            // JSONException and is only logged, with no toast shown.
                            String info = resultObj.getString("info");
                            int code = resultObj.getInt("code");
                            if (code == 0) {
                                JSONObject dataObj = resultObj.getJSONObject("data");
                                JSONArray userArray = dataObj.getJSONArray("userList");//获取用户列表数组

                                for (int i = 0; i < userArray.length(); i++) {
                                    JSONObject userObj = userArray.getJSONObject(i);
                                    UserBean userBean = new UserBean();
                                    // Entries whose id equals the logged-in user's id are skipped,
                                    // so the user never appears in their own recommendations.
                                    if (!AccountManager.sUserBean.getId().equals(userObj.getString("id"))) {

                                        userBean.setId(userObj.getString("id"));
                                        userBean.setCreateTime(userObj.getString("createTime"));
                                        userBean.setAvatar(userObj.getString("headPic"));
                                        String remark = userObj.getString("remark");
                                        // A non-empty remark is shown as the nickname in place of
                                        // the name field.
                                        if (!TextUtils.isEmpty(remark) && !remark.equals("")) {
                                            userBean.setNickname(remark);
                                        } else {
                                            userBean.setNickname(userObj.getString("name"));
                                        }
                                        userBean.setLevel(userObj.getInt("typeLevel"));
                                        userBean.setAreaName(userObj.getString("address"));
                                        userBean.setStatus(userObj.getString("status"));
                                        userBean.setUserType(userObj.getString("type"));
                                        // Only the array's first element gets the add flag, which
                                        // the adapter shows as a recommended label; if that
                                        // element is the user themself it is skipped above and no
                                        // row is labelled.
                                        if (i == 0) {
                                            userBean.setAdd(true);
                                        }
                                        mBeanList.add(userBean);
                                    }
                                }
                                // Reached only when code is 0; if a JSONException occurs partway
                                // through the loop, entries already appended stay in mBeanList but
                                // the view is not refreshed.
                                showRecommendRecyclerView();
                            } else {
                                // Any non-zero code shows the server's info text and leaves the
                                // list unchanged.
                                ToastUtil.showShort(mActivity, info);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.e(TAG, e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, e.getMessage());
                        // Connectivity is checked at failure time to choose between a no-network
                        // message and a server-error message.
                        if (!NetworkUtil.isConnected()) {//无网络
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {//服务器错误
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * 显示推荐好友数据列表
     */
    private void showRecommendRecyclerView() {
        // The adapter and its layout manager are built once, on the first successful response;
        // later calls only notify the existing adapter that its data changed.
        if (mCommonAdapter == null) {
            mCommonAdapter = new RecyclerCommonAdapter<UserBean>(mActivity, R.layout.item_search_add_user, mBeanList) {

                @Override
                protected void convert(ViewHolder holder, final UserBean userBean, int position) {
                    holder.setText(R.id.tv_item_search_add_user_name, userBean.getNickname());
                    // The business line reuses the nickname, formatted through the business_name
                    // string resource.
                    holder.setText(R.id.tv_item_search_add_user_business, AddBusinessFriendActivity.this.getString(R.string.business_name, userBean.getNickname()));
                    MsgHeadImageView avatarIV = (MsgHeadImageView) holder.getView(R.id.mhiv_item_search_add_user_avatar);
                    TextView accountIdTV = (TextView) holder.getView(R.id.tv_item_search_add_user_id);
                    TextView addTV = (TextView) holder.getView(R.id.tv_item_search_add_user_add);
                    View levelView = holder.getView(R.id.view_layout_level);
                    TextView levelTV = (TextView) holder.getView(R.id.tv_layout_level_level);
                    TextView areaTV = (TextView) holder.getView(R.id.tv_item_search_add_user_area);
                    TextView recommendTV = (TextView) holder.getView(R.id.tv_item_search_add_user_label);

                    avatarIV.loadAvatar(userBean.getAvatar());

                    if (userBean.isAdd()) {
                        recommendTV.setVisibility(View.VISIBLE);
                        recommendTV.setText(R.string.recommend_business_friend);
                    } else {
                        recommendTV.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(userBean.getAreaName()) && !userBean.getAreaName().equals("")) {
                        areaTV.setVisibility(View.VISIBLE);
                        areaTV.setText(AddBusinessFriendActivity.this.getString(R.string.address_area, userBean.getAreaName()));
                    } else {
                        areaTV.setVisibility(View.GONE);
                    }
                    // Level is shown only for userType "2"; getUserType must not return null here,
                    // or equals throws.
                    if (userBean.getUserType().equals("2")) {//只有是商家类型才显示等级
                        levelTV.setText("" + userBean.getLevel());
                        levelView.setVisibility(View.VISIBLE);
                    } else {
                        levelView.setVisibility(View.GONE);
                    }
                    accountIdTV.setText("" + userBean.getCreateTime() + userBean.getId());
                    // Status "3" is the only addable state and gets the green button with the add
                    // label; "0" shows already sent, "1" already added, and any other value
                    // already rejected, all on a white button.
                    if (userBean.getStatus().equals("3")) {
                        addTV.setText(R.string.add);
                        addTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
                        addTV.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.shape_solid_green_corner_5));
                    } else {
                        addTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue8));
                        addTV.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.shape_solid_white_corner_5));
                        if (userBean.getStatus().equals("0")) {
                            addTV.setText(R.string.already_send);
                        } else if (userBean.getStatus().equals("1")) {
                            addTV.setText(R.string.already_add);
                        } else {
                            addTV.setText(R.string.already_reject);
                        }
                    }

                    // The button acts only for status "3", opening FriendCheckAddActivity in
                    // "apply" mode for this user; in the other states the tap does nothing.
                    // userBean is final, so each listener keeps its own row's user.
                    addTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (userBean.getStatus().equals("3")) {
                                FriendCheckAddActivity.open(mActivity, "apply", userBean.getId());
                            }
                        }
                    });
                    // Tapping anywhere else on the row opens that user's business homepage by id.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BusinessHomepageActivity.open(mActivity, userBean.getId());
                        }
                    });
                }
            };
            mRecommendRV.setLayoutManager(new LinearLayoutManager(mActivity));
            mRecommendRV.setAdapter(mCommonAdapter);
        } else {
            mCommonAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示邀请好友二维码
     */
    private void showQRCodePopupWindow() {
        // Works as a toggle: a tap while the popup is showing dismisses it, otherwise a fresh view
        // and popup are built each time.
        if (mInfoPopupWindow != null && mInfoPopupWindow.isShowing()) {
            mInfoPopupWindow.dismiss();
        } else {

            View infoView = mInflater.inflate(R.layout.popwindow_user_qrcode, null);
            MsgHeadImageView avatarIV = (MsgHeadImageView) infoView.findViewById(R.id.mhiv_popwindow_user_qrcode_avatar);
            TextView nicknameTV = (TextView) infoView.findViewById(R.id.tv_popwindow_user_qrcode_nickname);
            TextView addressTV = (TextView) infoView.findViewById(R.id.tv_popwindow_user_qrcode_address);
            ImageView qrCodeIV = (ImageView) infoView.findViewById(R.id.iv_popwindow_user_qrcode);
            String name = AccountManager.sUserBean.getNickname();
            // Province and city are joined by a space, so two null values concatenate to the text
            // "null null", which the check below hides; a single null still shows, e.g. province
            // "X" with a null city gives "X null".
            String address = AccountManager.sUserBean.getProvinceName() + " " + AccountManager.sUserBean.getCityName();
            nicknameTV.setText(name);
            addressTV.setText(address);
            // A null or empty nickname, or the literal text "null", hides the nickname field.
            if (TextUtils.isEmpty(name) || name.equals("null")) {
                nicknameTV.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(address) || address.equals("null") || address.equals("null null")) {
                addressTV.setVisibility(View.GONE);
            }
            // The QR image is loaded by Glide from the user's code value, while the avatar is
            // loaded by user id.
            Glide.with(mActivity).load(AccountManager.sUserBean.getCode()).into(qrCodeIV);
            avatarIV.loadBuddyAvatar(AccountManager.sUserBean.getId());

            // Full-screen in both directions, so the touch listener on the content view sees a tap
            // anywhere on the screen.
            mInfoPopupWindow = new PopupWindow(infoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            infoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any touch dismisses the popup; returning false leaves the event unconsumed.
                    mInfoPopupWindow.dismiss();
                    return false;
                }
            });
            mInfoPopupWindow.showAtLocation(infoView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 初始化高德定位
     */
    private void initGaoDeLocation() {

        // The array order fixes the order of grantResults in the callback: storage, coarse
        // location, then phone state.
        String [] permission={Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE};

        // Below Android 6.0 these permissions are granted at install time, so location starts
        // directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // Checks run in array order and stop at the first missing permission; location starts
            // from here only when all three are already granted.
            if(ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                // All three permissions are requested whenever any one of them is missing, so
                // grantResults has three entries for this request code, or none if the dialog is
                // interrupted.
                requestPermissions(permission, PERMISSION_REQUEST_CODE_LOCATION);
            } else if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) !=PackageManager.PERMISSION_GRANTED){
                requestPermissions(permission, PERMISSION_REQUEST_CODE_LOCATION);
            } else if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE) !=PackageManager.PERMISSION_GRANTED){
                requestPermissions(permission, PERMISSION_REQUEST_CODE_LOCATION);
            } else {
                gaoDeLocation();
            }
        } else {
            gaoDeLocation();
        }
    }

    /**
     * Creates a new client on each call and gives it the application context rather than the
     * activity; the listener and options are set before startLocation so the single result reaches
     * mLocationListener.
     */
    private void gaoDeLocation(){
        //初始化定位
        mLocationClient = new AMapLocationClient(mActivity.getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //获取一次定位结果：
        mLocationOption.setOnceLocation(true);
        //设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);

        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    //获取权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are read only for this request code and only when all three entries are present;
        // an interrupted dialog gives an empty array, and then nothing happens.
        if(requestCode == PERMISSION_REQUEST_CODE_LOCATION && grantResults.length >= 3){
            LogUtil.e(TAG,""+requestCode);
            // The first denied permission picks the settings hint, checked as storage, then
            // location, then phone state; any denial leaves location unstarted and the list empty.
            if(grantResults[0] != PackageManager.PERMISSION_GRANTED){
                ToastUtil.showShort(mActivity, "请在到设置-应用管理中开启此应用的储存授权");
            }else if(grantResults[1] != PackageManager.PERMISSION_GRANTED){
                ToastUtil.showShort(mActivity, "请在到设置-应用管理中开启此应用的定位权限");
            } else if(grantResults[2] != PackageManager.PERMISSION_GRANTED){
                ToastUtil.showShort(mActivity, "请在到设置-应用管理中开启此应用的获取电话权限");
            }else{
                // All three were granted, so the fix starts here instead of in initGaoDeLocation.
                gaoDeLocation();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The client is stopped and destroyed before super.onDestroy, and nulling the field makes
        // this block run at most once per client.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        super.onDestroy();
    }
}
