/*
 * Shows the signed-in user's profile from AccountManager.sUserBean and lets the user edit avatar,
 * nickname, sex, province/city and signature on screen before saving them. initView binds the
 * views, initData fills them and starts an asynchronous fetch of the region tree into parallel
 * option lists, and initEvent sends every click to onClick. Edits only change on-screen text and
 * the pending fields mSex, mSelectProvince, mSelectCity, mBitmap and mUpdateAvatar; nothing leaves
 * the device until the save button is pressed. At that point onClick compares each pending value
 * with sUserBean, and updateUserInfo sends only the changed fields, posts UpdateUserInfoEvent on
 * success and closes the screen. The place picker works only after the region fetch has filled
 * mProvinceNameOption.
 */
package com.valsavik.businessfastcircle.ui.mine;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.cjt2325.cameralibrary.JCameraView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.makeramen.roundedimageview.RoundedImageView;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.CountyBean;
import com.valsavik.businessfastcircle.event.UpdateUserInfoEvent;
import com.valsavik.businessfastcircle.global.Constant;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.friendcircle.CameraActivity;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.ImageUtil;
import com.valsavik.businessfastcircle.util.KeyboardUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * byId, mActivity, mInflater and mApp are used without being declared here, so they come from
 * BaseActivity; setOnClickListener(this) in initEvent also means this class is a
 * View.OnClickListener through that base class.
 */
public class PersonalInfoActivity extends BaseActivity {

    private static final String TAG = "PersonalInfoActivity";
    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private LinearLayout mAvatarLL;
    private RoundedImageView mAvatarIV;
    private LinearLayout mBusinessNameLL;
    private TextView mBusinessNameTV;
    private TextView mIdTV;
    private LinearLayout mCodeLL;
    private TextView mPhoneTV;
    private LinearLayout mSexLL;
    private TextView mSexTV;
    private TextView mOperateTV;
    private LinearLayout mPlaceLL;
    private TextView mPlaceTV;
    private LinearLayout mIntroductionLL;
    private TextView mIntroductionTV;
    /**
     * Sex codes compared with sUserBean.getSex() and sent as the "sex" parameter; only SEX_MALE is
     * tested when reading, so any other stored value is shown as female.
     */
    private int SEX_MALE = 1;                                      // 性别：男
    private int SEX_FEMALE = 2;                                    // 性别：女
    /**
     * Pending sex: seeded from sUserBean in initData and changed by the sex popup; a difference
     * from sUserBean.getSex() is what makes save send "sex".
     */
    private int mSex;                                              // 用户性别
    /**
     * Dialog type codes passed to showTextDialog; they pick the dialog title and which TextView
     * receives the confirmed text.
     */
    private int TYPE_INPUT_NAME = 1;                               // 输入名称
    private int TYPE_INPUT_INTRODUCTION = 2;                       // 输入简介
    private PopupWindow mSelectSexPopupWindow;                     // 选择性别
    private AlertDialog mTextDialog;                               // 输入对话框
    /**
     * The three bean lists are parallel by index: mProvinceOption.get(i) is a province,
     * mCityOption.get(i) holds its cities, and mAreaOption.get(i).get(j) holds the areas of city j
     * of that province. getArea appends to all of them in the same loop pass so the indexes stay
     * aligned.
     */
    private ArrayList<CountyBean.Province> mProvinceOption = new ArrayList<>();    // 选项一：省
    private ArrayList<ArrayList<CountyBean.City>> mCityOption = new ArrayList<>(); // 选项二：市
    private ArrayList<ArrayList<ArrayList<CountyBean.Area>>> mAreaOption = new ArrayList<>(); // 选项三：区/县
    /**
     * Name-only mirrors of the bean lists with the same indexes, because the picker takes string
     * lists; a picked index (option1, option2) is mapped back to the beans through the same
     * positions.
     */
    private ArrayList<String> mProvinceNameOption = new ArrayList<>();       // 选项一：省
    private ArrayList<ArrayList<String>> mCityNameOption = new ArrayList<>();      // 选项二：市
    private ArrayList<ArrayList<ArrayList<String>>> mAreaNameOption = new ArrayList<>(); // 选项三：区/县
    /**
     * IDs set by the place picker; updateUserInfo sends province and city by name, not by these
     * IDs.
     */
    private String mSelectProvinceId;                              // 选择的省ID
    private String mSelectCityId;                                  // 选择的市ID
    private String mSelectAreaId;                                  // 选择的区ID
    /**
     * Pending location names: seeded in initData from the stored location or from
     * Constant.LOCAL_*, replaced by the picker, and compared with sUserBean at save to decide
     * whether "prov" and "city" are sent.
     */
    private String mSelectProvince;                                // 选择的省
    private String mSelectCity;                                    // 选择的市
    private String mSelectArea;                                    // 选择的区
    /**
     * Holds only the province list built in getArea; the city and area levels live in mCityOption
     * and mAreaOption.
     */
    private CountyBean mPCABean;                                   // 区域
    private PopupWindow mSelectPicPopupWindow;                     // 选择头像
    /**
     * Set in onActivityResult once a cropped image is chosen; it alone is enough for save to send
     * a request, and it makes updateUserInfo add "headPic".
     */
    private boolean mUpdateAvatar = false;                         // 更新用户头像
    /**
     * Bitmap decoded from mAvatarPath with a 400 by 400 target, kept until save so updateUserInfo
     * can base64-encode it.
     */
    private Bitmap mBitmap;                                        // 图片bitmap
    private String mAvatarPath;                                    // 头像路径
    /**
     * Request codes for the camera screen and its permission request; they are kept separate from
     * PictureConfig.CHOOSE_REQUEST, which the avatar picker uses.
     */
    private static final int REQUEST_CODE_SHOT = 100;              // 请求拍摄码
    private static final int PERMISSION_REQUEST_CODE_SHOT = 1001;  // 请求拍摄权限码
    @Override
    protected int getContentViewId() {
        // Layout inflated for this activity; every id looked up in initView must exist in it.
        return R.layout.activity_personal_info;
    }

    @Override
    public void initView() {
        mBackLL = byId(R.id.ll_layout_top_bar_back);
        mTitleTV = byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.personal_info));
        // The shared top bar's operate text is turned into a visible blue "save" button; its click
        // reaches onClick as tv_layout_top_bar_operate.
        mOperateTV = byId(R.id.tv_layout_top_bar_operate);
        mOperateTV.setText(getString(R.string.save));
        mOperateTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue));
        mOperateTV.setVisibility(View.VISIBLE);
        mAvatarLL = byId(R.id.ll_activity_personal_info_avatar);
        mAvatarIV = byId(R.id.riv_activity_personal_info_avatar);
        mBusinessNameLL = byId(R.id.ll_activity_personal_info_name);
        mBusinessNameTV = byId(R.id.tv_activity_personal_info_name);
        mIdTV = byId(R.id.tv_activity_personal_info_id);
        mCodeLL = byId(R.id.ll_activity_personal_info_code);
        mPhoneTV = byId(R.id.tv_activity_personal_info_phone);
        mSexLL = byId(R.id.ll_activity_personal_info_sex);
        mSexTV = byId(R.id.tv_activity_personal_info_sex);
        mPlaceLL = byId(R.id.ll_activity_personal_info_place);
        mPlaceTV = byId(R.id.tv_activity_personal_info_place);
        mIntroductionLL = byId(R.id.ll_activity_personal_info_introduction);
        mIntroductionTV = byId(R.id.tv_activity_personal_info_introduction);
    }

    @Override
    public void initData() {
        // Avatar is loaded straight from the stored value; a newly picked image replaces it on
        // screen only, until save succeeds.
        Glide.with(mActivity).load(AccountManager.sUserBean.getAvatar()).into(mAvatarIV);
        mBusinessNameTV.setText(AccountManager.sUserBean.getNickname());
        // Shows createTime and id joined with no separator.
        mIdTV.setText(AccountManager.sUserBean.getCreateTime() + AccountManager.sUserBean.getId());
        mPhoneTV.setText(AccountManager.sUserBean.getPhone());
        // mSex starts equal to the stored sex so an untouched profile counts as unchanged at save.
        mSex = AccountManager.sUserBean.getSex();
        if (AccountManager.sUserBean.getSex() == SEX_MALE) {
            mSexTV.setText(getString(R.string.male));
        } else {
            mSexTV.setText(getString(R.string.female));
        }
        // The stored location is used only when both province and city names are non-empty;
        // otherwise the Constant.LOCAL_* location is shown and selected. In that fallback
        // mSelectProvince differs from the stored name unless the constants happen to match it, so
        // save then treats the location as changed and sends it.
        if (!AccountManager.sUserBean.getProvinceName().equals("") && !AccountManager.sUserBean.getCityName().equals("")) {
            mPlaceTV.setText(AccountManager.sUserBean.getProvinceName() + AccountManager.sUserBean.getCityName());
            mSelectProvince = AccountManager.sUserBean.getProvinceName();
            mSelectCity = AccountManager.sUserBean.getCityName();
        } else {
            mPlaceTV.setText(Constant.LOCAL_PROVINCE + Constant.LOCAL_CITY);
            mSelectProvince = Constant.LOCAL_PROVINCE;
            mSelectCity = Constant.LOCAL_CITY;
        }
        mIntroductionTV.setText(AccountManager.sUserBean.getSignature());
        LogUtil.e(TAG, Constant.LOCAL_PROVINCE + Constant.LOCAL_CITY + Constant.LOCAL_AREA + "=============");
        // Runs asynchronously; until its response fills the option lists, tapping the place row
        // does nothing.
        getArea();
    }

    @Override
    public void initEvent() {
        // Each row and both top-bar controls share the onClick switch, which tells them apart by
        // view id.
        mOperateTV.setOnClickListener(this);
        mBackLL.setOnClickListener(this);
        mAvatarLL.setOnClickListener(this);
        mCodeLL.setOnClickListener(this);
        mSexLL.setOnClickListener(this);
        mPlaceLL.setOnClickListener(this);
        mBusinessNameLL.setOnClickListener(this);
        mIntroductionLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_top_bar_back:
                this.finish();
                break;
            case R.id.tv_layout_top_bar_operate:
                // && binds tighter than ||, so the nickname counts only when it differs and is
                // non-empty, the signature only when it is non-empty and differs, and avatar, sex,
                // province and city count on any difference. The clauses match the per-field tests
                // in updateUserInfo, so a request is sent only when at least one field will be in
                // it; otherwise a "no change" toast is shown.
                if (mUpdateAvatar || !AccountManager.sUserBean.getNickname().equals(mBusinessNameTV.getText().toString().trim()) && !TextUtils.isEmpty(mBusinessNameTV.getText().toString().trim())
                       || AccountManager.sUserBean.getSex() != mSex || !TextUtils.isEmpty(mIntroductionTV.getText().toString().trim()) && !AccountManager.sUserBean.getSignature().equals(mIntroductionTV.getText().toString().trim())
                        || !AccountManager.sUserBean.getProvinceName().equals(mSelectProvince) || !AccountManager.sUserBean.getCityName().equals(mSelectCity) ) {
                    // The progress dialog opened here is hidden in both the success and error
                    // callbacks of updateUserInfo.
                    DialogUtil.showProgress(mActivity, getString(R.string.in_operation));
                    updateUserInfo();
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_not_change_info));
                }
                break;
            case R.id.ll_activity_personal_info_code:
                TwoDimCodeActivity.open(mActivity, "");
                break;
            case R.id.ll_activity_personal_info_name:
                // The dialog is prefilled with the current on-screen value, not the stored one, so
                // repeated edits build on each other.
                showTextDialog(TYPE_INPUT_NAME, mBusinessNameTV.getText().toString().trim());
                break;
            case R.id.ll_activity_personal_info_introduction:
                showTextDialog(TYPE_INPUT_INTRODUCTION, mIntroductionTV.getText().toString().trim());
                break;
            case R.id.ll_activity_personal_info_place:
                KeyboardUtil.hideSoftInput(mActivity);
                // Guards the picker until getArea has filled the lists; with no data the tap is
                // ignored silently.
                if (mProvinceNameOption.size() > 0) {
                    showAddressSelectPickerView();
                }
                break;
            case R.id.ll_activity_personal_info_avatar:
                // Hides the soft keyboard before the popup covers the screen.
                KeyboardUtil.hideSoftInput(mActivity);
                showSelectAvatarPopWindow();
                break;
            case R.id.ll_activity_personal_info_sex:
                KeyboardUtil.hideSoftInput(mActivity);
                showSelectSexPopWindow();
                break;
            default:
                break;
        }
    }

    /**
     * Maps the stored user type to the "isShop" flag: "1" gives "0", and any other value,
     * including null or empty, gives "1"; for example userType "2" yields "1".
     */
    private String checkIsShop() {
        String userType = AccountManager.sUserBean.getUserType();
        if (TextUtils.isEmpty(userType)) {
            userType = "0";
        }
        String shop = "0";
        if (userType.equals("1")) {
            shop = "0";
        } else {
            shop = "1";
        }
        return shop;
    }

    /**
     * Builds the update request: userId and loginToken always, then only the fields that differ
     * from sUserBean (using the same tests as the save check in onClick), then isShop always. The
     * map goes through RequestManager.encryptParams and is sent asynchronously; sUserBean itself
     * is not changed here.
     */
    private void updateUserInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        if (mUpdateAvatar) {
            // The avatar is sent inline as a base64 string of the decoded 400 by 400 bitmap, not
            // as a file path.
            params.put("headPic", ImageUtil.bitmapToBase64String(mBitmap));
        }
        // An empty nickname is never sent, even if it differs from the stored one.
        if (!AccountManager.sUserBean.getNickname().equals(mBusinessNameTV.getText().toString().trim())
                && !TextUtils.isEmpty(mBusinessNameTV.getText().toString().trim())) {
            params.put("name", mBusinessNameTV.getText().toString().trim());
        }
        if (AccountManager.sUserBean.getSex() != mSex) {
            params.put("sex", mSex + "");
        }
        if (!TextUtils.isEmpty(mIntroductionTV.getText().toString().trim())
                && !AccountManager.sUserBean.getSignature().equals(mIntroductionTV.getText().toString().trim())) {
            params.put("signature", mIntroductionTV.getText().toString().trim());
        }
        // Province and city are sent together, by name, whenever either one changed, so the server
        // always receives a consistent pair.
        if (!AccountManager.sUserBean.getProvinceName().equals(mSelectProvince) || !AccountManager.sUserBean.getCityName().equals(mSelectCity)) {
            params.put("prov", mSelectProvince);
            params.put("city", mSelectCity);
        }
        params.put("isShop", checkIsShop());
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .updUserInfo(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtil.e(TAG, response);
                        DialogUtil.hideProgress();
                        try {
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("code");
                            String info = object.getString("info");
                            if (code == 0) {
                                // The event is posted before finishing so listeners elsewhere can
                                // reload the user data; this screen does not update sUserBean
                                // itself.
                                EventBus.getDefault().post(new UpdateUserInfoEvent());
                                ToastUtil.showShort(mActivity, info);
                                PersonalInfoActivity.this.finish();
                            } else {
                                ToastUtil.showShort(mActivity, info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                            LogUtil.e(TAG, e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        DialogUtil.hideProgress();
                        // Errors are split by connectivity: no network gives a network toast, and
                        // anything else is reported as a server error.
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, R.string.network_unconnected);
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * 获取省份地区数据
     */
    private void getArea() {
        // The county list needs no arguments, but the empty map still goes through encryptParams
        // like every other request.
        HashMap<String, String> params = new HashMap<>();
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getCounty(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, response);
                        try {
                            JSONObject object = new JSONObject(response);
                            String info = object.getString("info");
                            int code = object.getInt("code");
                            // Only code 0 fills the lists; they are appended to, not cleared, so
                            // each activity instance relies on initData calling this once.
                            if (code == 0) {
                                JSONObject data = object.getJSONObject("data");
                                JSONArray provArray = data.getJSONArray("provList");
                                mPCABean = new CountyBean();
                                List<CountyBean.Province> provinceList = new ArrayList<>();
                                // For each province the bean and its name go into the top-level
                                // lists at once, and the matching city and area lists are built
                                // and appended at the end of the same pass, so index i refers to
                                // the same province in all six lists.
                                for (int i = 0; i < provArray.length(); i++) {
                                    JSONObject provinceObject = provArray.getJSONObject(i);
                                    CountyBean.Province province = new CountyBean.Province();
                                    province.setId(provinceObject.getString("id"));
                                    province.setName(provinceObject.getString("name"));
                                    mProvinceOption.add(province);
                                    mProvinceNameOption.add(province.getName());
                                    provinceList.add(province);
                                    JSONArray cityArray = provinceObject.getJSONArray("cityList");
                                    ArrayList<CountyBean.City> cityList = new ArrayList<>();
                                    ArrayList<String> cityNameList = new ArrayList<>();
                                    ArrayList<ArrayList<CountyBean.Area>> areaList = new ArrayList<>();
                                    ArrayList<ArrayList<String>> areaNameList = new ArrayList<>();
                                    // A province with no cities gets one placeholder city and one
                                    // placeholder area with empty id and name, so its city column
                                    // is never empty; picking that placeholder sets mSelectCity to
                                    // an empty name.
                                    if (cityArray.length() == 0) {
                                        CountyBean.City city = new CountyBean.City();
                                        city.setId("");
                                        city.setName("");
                                        cityList.add(city);
                                        cityNameList.add(city.getName());
                                        ArrayList<CountyBean.Area> areaOption = new ArrayList<>();
                                        ArrayList<String> areaNameOption = new ArrayList<>();
                                        CountyBean.Area area = new CountyBean.Area();
                                        area.setId("");
                                        area.setName("");
                                        areaOption.add(area);
                                        areaNameOption.add(area.getName());
                                        areaList.add(areaOption);
                                        areaNameList.add(areaNameOption);
                                    }
                                    // Each city adds its name to cityNameList and an area list at
                                    // the same position, so mAreaOption.get(i).get(j) belongs to
                                    // mCityOption.get(i).get(j); area data is kept even though the
                                    // picker shows only two columns.
                                    for (int j = 0; j < cityArray.length(); j++) {
                                        JSONObject cityObject = cityArray.getJSONObject(j);
                                        CountyBean.City city = new CountyBean.City();
                                        city.setId(cityObject.getString("id"));
                                        city.setName(cityObject.getString("name"));
                                        cityList.add(city);
                                        cityNameList.add(city.getName());
                                        JSONArray areaArray = cityObject.getJSONArray("areaList");
                                        ArrayList<CountyBean.Area> areaOption = new ArrayList<>();
                                        ArrayList<String> areaNameOption = new ArrayList<>();
                                        for (int k = 0; k < areaArray.length(); k++) {
                                            JSONObject areaObject = areaArray.getJSONObject(k);
                                            CountyBean.Area area = new CountyBean.Area();
                                            area.setId(areaObject.getString("id"));
                                            area.setName(areaObject.getString("name"));
                                            areaOption.add(area);
                                            areaNameOption.add(area.getName());
                                        }
                                        areaList.add(areaOption);
                                        areaNameList.add(areaNameOption);
                                    }
                                    // Appended once per province, after its cities, so the second
                                    // level lines up with mProvinceOption by index.
                                    mCityOption.add(cityList);
                                    mCityNameOption.add(cityNameList);
                                    mAreaOption.add(areaList);
                                    mAreaNameOption.add(areaNameList);
                                }
                                // mPCABean receives the same Province objects that were added to
                                // mProvinceOption.
                                mPCABean.setProvinceList(provinceList);
                            } else {
                                ToastUtil.showShort(mActivity, info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.e(TAG, e.getMessage());
                            ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, e.getMessage());
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * 输入名称或简介
     */
    private void showTextDialog(final int type, String content) {
        // Acts as a toggle: if a dialog is already showing it is dismissed; otherwise a new dialog
        // and view are built on every call, capturing type for the confirm handler.
        if (mTextDialog != null && mTextDialog.isShowing()) {
            mTextDialog.dismiss();
        } else {
            AlertDialog.Builder builder= new AlertDialog.Builder(mActivity);
            View view = mInflater.inflate(R.layout.dialog_input_text, null);
            TextView titleTV = view.findViewById(R.id.tv_dialog_input_text_title);
            final EditText contentET = view.findViewById(R.id.et_dialog_input_text_content);
            ImageView clearIV = view.findViewById(R.id.iv_dialog_input_text_clear);
            TextView cancelTV = view.findViewById(R.id.tv_dialog_input_text_cancel);
            TextView confirmTV = view.findViewById(R.id.tv_dialog_input_text_confirm);
            contentET.setText(content);
            // setMaxEms limits the field's width to 12 ems; it does not limit how many characters
            // can be typed.
            contentET.setMaxEms(12);
            contentET.setSingleLine();
            // Only the two type codes set a title; any other type leaves the layout's default
            // title.
            if (type == TYPE_INPUT_NAME) {
                titleTV.setText(getString(R.string.bussiness_nickname));
            } else if (type == TYPE_INPUT_INTRODUCTION){
                titleTV.setText(getString(R.string.brief_introduction));
            }
            cancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTextDialog.dismiss();
                }
            });
            confirmTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A trimmed empty input shows a prompt and leaves the current text unchanged;
                    // the dialog is dismissed in both cases.
                    String content = contentET.getText().toString().trim();
                    if (content.equals("")) {
                        ToastUtil.showShort(mActivity, getString(R.string.input_content));
                    } else {
                        // Only the on-screen text changes here; the edit reaches the server only
                        // when save is pressed.
                        if (type == TYPE_INPUT_NAME) {
                            mBusinessNameTV.setText(content);
                        } else if (type == TYPE_INPUT_INTRODUCTION) {
                            mIntroductionTV.setText(content);
                        }
                    }
                    mTextDialog.dismiss();
                }
            });
            clearIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    contentET.setText("");
                }
            });
            // Touches on the dialog body hide the keyboard; returning false leaves the event
            // unconsumed.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager imm = (InputMethodManager) mApp.getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(contentET.getWindowToken(), 0);
                    return false;
                }
            });
            builder.setView(view);
            mTextDialog = builder.create();
            mTextDialog.show();
            // Window attributes are changed after show(), once the window exists: full width, no
            // decor padding, centered, minimum width equal to the screen width and a transparent
            // decor background, so only the inflated layout's own background is visible.
            Window dialogWindow = mTextDialog.getWindow();
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.horizontalMargin = 0f;
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);
            dialogWindow.getDecorView().setMinimumWidth(getResources().getDisplayMetrics().widthPixels);
            dialogWindow.getDecorView().setBackgroundColor(ContextCompat.getColor(mActivity, R.color.transparent));
        }
    }

    /**
     * 显示性别选择半透明布局
     */
    private void showSelectSexPopWindow() {
        // Same toggle as the text dialog: a second call while showing only dismisses it, and
        // otherwise a new full-screen popup is built.
        if (mSelectSexPopupWindow != null && mSelectSexPopupWindow.isShowing()) {
            mSelectSexPopupWindow.dismiss();
        } else {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.popwindow_two_item_select, null);
            TextView maleTV = view.findViewById(R.id.tv_popwindow_two_item_select_first);
            TextView femaleTV = view.findViewById(R.id.tv_popwindow_two_item_select_second);
            TextView cancelTV = view.findViewById(R.id.tv_popwindow_two_item_select_cancel);
            maleTV.setText(getString(R.string.male));
            femaleTV.setText(getString(R.string.female));
            maleTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking a row only updates mSex and the label; the change is sent only at
                    // save, and only if it differs from the stored sex.
                    mSex = SEX_MALE;
                    mSexTV.setText(getString(R.string.male));
                    mSelectSexPopupWindow.dismiss();
                }
            });
            femaleTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSex = SEX_FEMALE;
                    mSexTV.setText(getString(R.string.female));
                    mSelectSexPopupWindow.dismiss();
                }
            });
            cancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectSexPopupWindow.dismiss();
                }
            });
            // The popup fills the screen and is focusable, so the dimmed area around the option
            // rows belongs to the popup's own view.
            mSelectSexPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // Any touch on the popup's root view dismisses it, which lets a tap outside the rows
            // cancel; returning false leaves the event unconsumed.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mSelectSexPopupWindow != null && mSelectSexPopupWindow.isShowing()) {
                        mSelectSexPopupWindow.dismiss();
                    }
                    return false;
                }
            });
            mSelectSexPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     *   城市选择器
     */
    private void showAddressSelectPickerView() {
        // A new two-column picker is built on every call; option1 indexes provinces and option2
        // indexes cities within that province. For example option1 = 2, option2 = 0 shows
        // mProvinceNameOption.get(2) followed by mCityNameOption.get(2).get(0), and copies the
        // name and id from mProvinceOption.get(2) and mCityOption.get(2).get(0).
        OptionsPickerView pickerView = new OptionsPickerBuilder(mActivity, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int option3, View v) {
                // Province and city names are joined with no separator, the same format initData
                // uses, and the area is not chosen here.
                String addressStr = mProvinceNameOption.get(option1) + mCityNameOption.get(option1).get(option2);
                mPlaceTV.setText(addressStr);
                mSelectProvince = mProvinceOption.get(option1).getName();
                mSelectProvinceId = mProvinceOption.get(option1).getId();
                mSelectCity = mCityOption.get(option1).get(option2).getName();
                mSelectCityId = mCityOption.get(option1).get(option2).getId();
            }
        }).build();
        // Only two levels are given to the picker, so option3 is never used and mSelectArea stays
        // unset.
        pickerView.setPicker(mProvinceNameOption, mCityNameOption);
        pickerView.show();
    }

    /**
     * 获取地区ID
     */
    private void getCityId() {
        if (mProvinceNameOption.size() > 0) {
            if (!TextUtils.isEmpty(mSelectProvince)) {
                for (int i = 0; i < mPCABean.getProvinceList().size(); i++) {
                    List<CountyBean.Province> provinceList = mPCABean.getProvinceList();
                    for (int j = 0; j < provinceList.size(); j++) {
                        CountyBean.Province province = provinceList.get(j);
                        if (mSelectProvince.equals(province.getName())) {
                            mSelectProvinceId = "" + province.getId();
                            break;
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(mSelectCity)) {
                for (int i = 0; i < mCityOption.size(); i++) {
                    List<CountyBean.City> cityList = mCityOption.get(i);
                    for (int j = 0; j < cityList.size(); j++) {
                        CountyBean.City city = cityList.get(j);
                        if (mSelectCity.equals(city.getName())) {
                            mSelectCityId = "" + city.getId();
                            break;
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(mSelectArea)) {
                for (int i = 0; i < mAreaOption.size(); i++) {
                    ArrayList<ArrayList<CountyBean.Area>> areaOption = mAreaOption.get(i);
                    for (int j = 0; j < areaOption.size(); j++) {
                        ArrayList<CountyBean.Area> areaList = areaOption.get(j);
                        for (int k = 0; k < areaList.size(); k++) {
                            CountyBean.Area area = areaList.get(k);
                            if (mSelectArea.equals(area.getName())) {
                                mSelectAreaId = "" + area.getId();
                                break;
                            }
                        }
                    }
                }
            }
            LogUtil.e(TAG, mSelectProvinceId + mSelectProvince + "=============" + mSelectCityId + mSelectCity + "=====" + mSelectAreaId + mSelectArea);
        }
    }

    /**
     * 选择头像
     */
    private void showSelectAvatarPopWindow() {
        // Reuses the two-row popup layout: the first row opens the album and the second takes a
        // photo, with the same toggle and dismiss-on-touch behaviour as the sex popup.
        if (mSelectPicPopupWindow != null && mSelectPicPopupWindow.isShowing()) {
            mSelectPicPopupWindow.dismiss();
        } else {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.popwindow_two_item_select, null);
            TextView cameraTV = view.findViewById(R.id.tv_popwindow_two_item_select_second);
            TextView albumTV = view.findViewById(R.id.tv_popwindow_two_item_select_first);
            TextView cancelTV = view.findViewById(R.id.tv_popwindow_two_item_select_cancel);
            cameraTV.setText(getString(R.string.take_photo));
            albumTV.setText(getString(R.string.select_one_from_album));
            // The camera path uses PictureSelector with a single image, a 1:1 crop and no
            // compression, and returns through PictureConfig.CHOOSE_REQUEST, so camera and album
            // results reach the same branch of onActivityResult.
            cameraTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 单独拍照
                    PictureSelector.create(mActivity)
                            .openCamera(PictureMimeType.ofImage())
                            .maxSelectNum(1)// 最大图片选择数量 int
                            .minSelectNum(1)// 最小选择数量 int
                            .imageSpanCount(4)// 每行显示个数 int
                            .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
                            .previewImage(true)// 是否可预览图片 true or false
                            .previewVideo(true)// 是否可预览视频 true or false
                            .enablePreviewAudio(false) // 是否可播放音频 true or false
                            .isCamera(false)// 是否显示拍照按钮 true or false
                            .isZoomAnim(true)// 图片列表点击 缩放效果
                            .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间
                            .enableCrop(true)// 是否裁剪 true or false
                            .compress(false)// 是否压缩 true or false
                            .withAspectRatio(1, 1)
                            .hideBottomControls(true)
                            .isGif(true)
                            .freeStyleCropEnabled(false)// 裁剪框是否可拖拽 true or false
                            .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                            .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false true or false
                            .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false true or false
                            .previewEggs(true)//预览的时候是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中) true or false
                            .minimumCompressSize(100)// 小于100kb的图片不压缩
                            .synOrAsy(true)//同步true或异步false 压缩图片
                            .recordVideoSecond(10)//录制视频秒数 int
                            .rotateEnabled(true)
                            .scaleEnabled(true)
                            .isDragFrame(true)
                            .forResult(PictureConfig.CHOOSE_REQUEST);
                    mSelectPicPopupWindow.dismiss();
                }
            });
            albumTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectPicPopupWindow.dismiss();
                    // The gallery uses the same single-image, 1:1 crop settings as the camera
                    // path, so both give a cropped square through getCutPath.
                    PictureSelector.create(mActivity)
                            .openGallery(PictureMimeType.ofImage())
                            .maxSelectNum(1)// 最大图片选择数量 int
                            .minSelectNum(1)// 最小选择数量 int
                            .imageSpanCount(4)// 每行显示个数 int
                            .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
                            .previewImage(true)// 是否可预览图片 true or false
                            .previewVideo(true)// 是否可预览视频 true or false
                            .enablePreviewAudio(false) // 是否可播放音频 true or false
                            .isCamera(false)// 是否显示拍照按钮 true or false
                            .isZoomAnim(true)// 图片列表点击 缩放效果
                            .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间
                            .enableCrop(true)// 是否裁剪 true or false
                            .compress(false)// 是否压缩 true or false
                            .withAspectRatio(1, 1)
                            .hideBottomControls(true)
                            .isGif(true)
                            .freeStyleCropEnabled(false)// 裁剪框是否可拖拽 true or false
                            .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                            .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false true or false
                            .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false true or false
                            .previewEggs(true)//预览的时候是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中) true or false
                            .minimumCompressSize(100)// 小于100kb的图片不压缩
                            .synOrAsy(true)//同步true或异步false 压缩图片
                            .recordVideoSecond(10)//录制视频秒数 int
                            .rotateEnabled(true)
                            .scaleEnabled(true)
                            .isDragFrame(true)
                            .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult requestCode
                }
            });
            cancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectPicPopupWindow.dismiss();
                }
            });
            // Built after the row listeners are set; they read mSelectPicPopupWindow only when
            // clicked, by which time it has been assigned.
            mSelectPicPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mSelectPicPopupWindow != null && mSelectPicPopupWindow.isShowing()) {
                        mSelectPicPopupWindow.dismiss();
                    }
                    return false;
                }
            });
            mSelectPicPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * 打开拍摄界面
     */
    private void openShot() {
        // 检测拍摄权限
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE_SHOT);
            } else if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE_SHOT);
            } else if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE_SHOT);
            } else {
                CameraActivity.open(mActivity, JCameraView.BUTTON_STATE_ONLY_CAPTURE, CameraActivity.SHOT_DURATION_TIME_15, REQUEST_CODE_SHOT);
            }
        } else {
            CameraActivity.open(mActivity, JCameraView.BUTTON_STATE_ONLY_CAPTURE, CameraActivity.SHOT_DURATION_TIME_15, REQUEST_CODE_SHOT);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_SHOT:
                // grantResults follows the order of the permissions array requested: index 0
                // storage, 1 audio, 2 camera. The first denied permission chooses the toast, and
                // only when all three are granted is openShot called again.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_open_read_write_permission));
                } else if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_open_record_audio_permission));
                } else if (grantResults[2] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_open_camera_permission));
                } else {
                    openShot();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SHOT:
                if (resultCode == PERMISSION_REQUEST_CODE_SHOT) {
                    Glide.with(mActivity).load(data.getStringExtra("picture_path")).into(mAvatarIV);
                    mAvatarPath = data.getStringExtra("picture_path");
                    mBitmap = ImageUtil.decodeSampledBitmapByPath(mAvatarPath, 400, 400);
                    mUpdateAvatar = true;
                }
                break;
            case PictureConfig.CHOOSE_REQUEST:
                // 图片选择结果回调
                List<LocalMedia> localMedia = PictureSelector.obtainMultipleResult(data);
                ArrayList<String> selectList = new ArrayList<>();
                for (LocalMedia media : localMedia) {
                    LogUtil.e(TAG, "压缩---->" + media.getCompressPath());
                    LogUtil.e(TAG, "原图---->" + media.getPath());
                    LogUtil.e(TAG, "裁剪---->" + media.getCutPath());
                    selectList.add(media.getPath());
                    // The cropped file is shown at once as a local preview; it is stored as
                    // mAvatarPath, decoded to a 400 by 400 target bitmap, and flagged with
                    // mUpdateAvatar so the next save uploads it.
                    Glide.with(mActivity).load(media.getCutPath()).into(mAvatarIV);
                    mAvatarPath = media.getCutPath();
                    mBitmap = ImageUtil.decodeSampledBitmapByPath(mAvatarPath, 400, 400);
                    mUpdateAvatar = true;
                }
                break;
            default:
                break;
        }
    }
}
