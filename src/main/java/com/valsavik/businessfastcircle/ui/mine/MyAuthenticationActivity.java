/*
 * Shows a form for applying to be a business (company name, place, real name, position, sex, an
 * invite field and three photos), then submits a new application, edits a returned one, or sends
 * the user on to payment. initData seeds the place from the user's account, then fires three
 * independent requests. getApplyStatus fills and locks the form from the stored application,
 * getService loads the protocol text and yearly price, and getArea builds the nested
 * province-city-area lists the place picker reads. Text watchers, the picker, the sex popup and
 * photo results all write shared *Check and path fields and call checkInput to recolour the submit
 * button. Submitting turns the photos into Base64 on a worker thread and posts the request from
 * the UI thread, and a returning ChoosePayActivity triggers getApplyStatus again.
 */
package com.valsavik.businessfastcircle.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.CountyBean;
import com.valsavik.businessfastcircle.global.Constant;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.util.CommonUtil;
import com.valsavik.businessfastcircle.util.CustomDialogUtil;
import com.valsavik.businessfastcircle.util.ImageUtil;
import com.valsavik.businessfastcircle.util.KeyboardUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseActivity, which supplies mActivity, mInflater, byId and the initView, initData and
 * initEvent hooks overridden below. All form state lives in fields of this one activity. Callbacks
 * read and write them on the UI thread, except the Base64 fields, which a worker thread writes
 * first.
 */
public class MyAuthenticationActivity extends BaseActivity {

    /**
     * Log tag passed to every LogUtil.e call in this class.
     */
    private static final String TAG = "MyAuthenticationActivity";
    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private EditText mBusinessNameET;
    private TextView mPlaceTV;
    private LinearLayout mPlaceLL;
    private ImageView mPlaceIV;
    private EditText mNameET;
    private EditText mPositionET;
    private TextView mSexTV;
    private LinearLayout mSexLL;
    private ImageView mSexIV;
    private ImageView mFontIdentifyIV;
    private ImageView mBehindIdentifyIV;
    private ImageView mUploadBusinessLicenseIV;
    private TextView mServiceTV;
    private TextView mOpenNowTV;
    private TextView mShowServiceTV;
    /**
     * Place string sent as address: the province name followed directly by the city name, with no
     * separator. The picker and initData both build it this way, and getApplyStatus replaces it
     * with the stored address when an application exists.
     */
    private String mAddress;
    private OptionsPickerView mDeliveryPlacePicker;
    /**
     * Holds the province list built by getArea; getCityId reads it when turning a selected
     * province name back into an id.
     */
    private CountyBean mPCABean;
    /**
     * These lists are parallel by index: element i is a province, mCityOption.get(i) holds its
     * cities, and mAreaOption.get(i).get(j) holds the areas of city j. getArea fills all six
     * together so the indexes stay aligned.
     */
    private ArrayList<CountyBean.Province> mProvinceOption = new ArrayList<>();
    private ArrayList<ArrayList<CountyBean.City>> mCityOption = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<CountyBean.Area>>> mAreaOption = new ArrayList<>();
    /**
     * Name-only mirrors of the object lists above, in the nested shape the options picker expects.
     * The picker returns indexes, which are used to read the matching objects, so both sets must
     * be filled in the same order.
     */
    private ArrayList<String> mProvinceNameOption = new ArrayList<>();
    private ArrayList<ArrayList<String>> mCityNameOption = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> mAreaNameOption = new ArrayList<>();

    /*当前选中的省份ID*/
    private String mSelectProvinceId = "";
    /*当前选中的城市ID*/
    private String mSelectCityId = "";
    /*当前选中的区县ID*/
    private String mSelectAreaId = "";
    /*性别*/
    private int mSex = 0;
    /**
     * mSex stays 0 until a choice is made, and checkInput and both submit paths treat 0 as
     * missing. The sex popup sets it to SEX_MALE (1) or SEX_FEMALE (2). getApplyStatus copies the
     * stored value and shows female for any value other than 1.
     */
    private int SEX_MALE = 1;
    private int SEX_FEMALE = 2;
    /**
     * A new popup is created on every open. The field lets the item, cancel and touch handlers
     * dismiss it, and lets a second tap on the sex row close an open one.
     */
    private PopupWindow mSelectSexPopupWindow;
    private TextView mStatusTV;
    private LinearLayout mNotApplyLL;

    /**
     * Request codes for the three photo pickers, routed back through onActivityResult. They must
     * stay distinct from REQUEST_CODE_APPLY and REQUEST_CODE_PAY_AGAIN, which share the same
     * switch.
     */
    public static final int REQUEST_CODE_FONT = 1;
    public static final int REQUEST_CODE_BEHIND = 2;
    public static final int REQUEST_CODE_LICENSE = 3;
    /**
     * Image sources used for upload: a local path after the user picks a photo, or the server URL
     * that getApplyStatus copies in. Glide loads either form in applyAuthen and updateApplyAuthen.
     */
    private String mFontIdentifyPath;
    private String mBehindIdentifyPath;
    private String mLicensePath;
    /**
     * Filled by getService only when the response has a protocol object. mServiceProtocal starts
     * empty, so the protocol link passes an empty string to WebViewActivity until that request
     * succeeds.
     */
    private String mServiceTitle;
    private String mServiceProtocal = "";
    /**
     * Yearly fee from getService; it is shown formatted and passed to ChoosePayActivity. As a
     * double field it stays 0.0 if that request never succeeds.
     */
    private double mPrice;
    /**
     * Province and city names sent as prov and city and joined into mAddress. initData seeds them
     * from the account or from the Constant defaults, and the place picker replaces them.
     */
    private String mSelectProvince;
    private String mSelectCity;
    private String mSelectArea;
    /**
     * Invite field. Its text is sent as inviteUserId, only when non-empty for a new application.
     * It has no TextWatcher and is not part of checkInput.
     */
    private EditText mInventPeopleET;
    /**
     * Base64 encodings of the three photos. The submit thread writes them, and the runOnUiThread
     * block it posts afterwards reads them to build the request.
     */
    private String mFirstBase64;
    private String mSecondBase64;
    private String mThirdBase64;
    private TextView mApplyTipTV;
    private TextView mRealNameTV;
    private TextView mPositionTV;
    private TextView mChooseSexTV;
    private TextView mPhoneTV;
    private TextView mInventPeopleTV;
    private TextView mIdentifyTV;
    private TextView mLicenseTV;
    private TextView mBussinessNameTV;
    private TextView mChoosePlaceTV;
    /*报名后的ID*/
    private String mApplyId;
    /*1 已支付
     * 0  未支付*/
    private int mPay;
    /*0 待审核
     * 1 审核通过
     * 2 打回
     * 3 拒绝*/
    private int mStatus;
    /**
     * Passed to ChoosePayActivity. It is 2 for a first application or when no record is stored,
     * and 3 once getApplyStatus sees result 3. It also selects REQUEST_CODE_APPLY or
     * REQUEST_CODE_PAY_AGAIN for that launch.
     */
    private int mType = 2;
    /**
     * The *Check fields mirror the current form for checkInput only. The text watchers, the place
     * picker and getApplyStatus write them, and an empty string means the part is missing.
     */
    private String mPlaceCheck;
    private String mBussinessNameCheck;
    private String mPhoneCheck;
    private String mRealNameCheck;
    private String mPositionCheck;
    /**
     * Snapshot of the stored application taken by getApplyStatus. updateApplyAuthen compares the
     * current input against these and sends only fields that differ. mSexStr holds the stored sex
     * code as an int.
     */
    private String mBussinessNameStr;
    private String mPlaceStr;
    private String mRealNameStr;
    private String mPositionStr;
    private String mPhoneStr;
    private int mSexStr;
    /**
     * Server URLs of the stored photos. checkInput and the status-button checks accept either a
     * URL here or a path in the matching *Path field.
     */
    private String mFontIdentifyUrl;
    private String mBehindIdentifyUrl;
    private String mLicenseUrl;
    private TextView mPriceTipTV;
    private TextView mPriceTV;
    /**
     * Full-screen notice shown for result 2. Its button re-enables the rows and EditTexts that
     * getApplyStatus locked for a paid application.
     */
    private PopupWindow mFailPopupWindow;

    /**
     * Request codes for ChoosePayActivity. Either one coming back with RESULT_OK reloads the
     * screen through getApplyStatus.
     */
    public static final int REQUEST_CODE_APPLY = 1001;//申请
    public static final int REQUEST_CODE_PAY_AGAIN = 1002;

    /**
     * Set to true only in onActivityResult when the user picks a new photo, and not cleared
     * anywhere in this class. updateApplyAuthen loads, encodes and sends just the images whose
     * flag is true, so a stored photo the user did not replace is not re-sent.
     */
    private boolean updateFontPic = false;
    private boolean updateBehindPic = false;
    private boolean updateLicensePic = false;

    /**
     * Supplies this screen's layout id through the BaseActivity override.
     */
    @Override
    protected int getContentViewId() {
        return R.layout.activity_my_authentication;
    }

    @Override
    public void initView() {
        // Only binds views and prepares drawables; no listeners are attached here, so taps reach
        // onClick only after initEvent has run.
        mBackLL = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_top_bar_title);
        // The title starts as the apply text; getApplyStatus may replace it with the pending or
        // approved title once the stored result is known.
        mTitleTV.setText(getString(R.string.apply_to_be_business));
        mApplyTipTV = (TextView) byId(R.id.tv_activity_my_authentication_tip);
        mBusinessNameET = (EditText) byId(R.id.et_activity_my_authentication_company_name);
        mPlaceTV = (TextView) byId(R.id.et_activity_my_authentication_place);
        mPlaceLL = (LinearLayout) byId(R.id.ll_activity_my_authentication_company_place);
        mPlaceIV = (ImageView) byId(R.id.iv_activity_my_authentication_place);
        mNameET = (EditText) byId(R.id.et_activity_my_authentication_name);
        mPositionET = (EditText) byId(R.id.et_activity_my_authentication_position);
        mSexTV = (TextView) byId(R.id.tv_activity_my_authentication_sex);
        mSexLL = (LinearLayout) byId(R.id.ll_activity_my_authentication_sex);
        mSexIV = (ImageView) byId(R.id.iv_activity_my_authentication_sex);
        mFontIdentifyIV = (ImageView) byId(R.id.iv_activity_my_authentication_identify_front);
        mBehindIdentifyIV = (ImageView) byId(R.id.iv_activity_my_authentication_identify_behind);
        mUploadBusinessLicenseIV = (ImageView) byId(R.id.iv_activity_my_authentication_business_license);
        mServiceTV = (TextView) byId(R.id.et_activity_my_authentication_service);
        mPriceTV = (TextView) byId(R.id.et_activity_my_authentication_total_money);
        mPriceTipTV = (TextView) byId(R.id.et_activity_my_authentication_money_tip);
        mOpenNowTV = (TextView) byId(R.id.tv_activity_my_authentication_open_now);
        mShowServiceTV = (TextView) byId(R.id.et_activity_my_authentication_watch_service);
        mStatusTV = (TextView) byId(R.id.tv_activity_my_authentication_status);
        mNotApplyLL = (LinearLayout) byId(R.id.activity_my_authentication_pay);
        mInventPeopleET = (EditText) byId(R.id.et_activity_my_authentication_business_invite_people);
        mBussinessNameTV = (TextView) byId(R.id.tv_activity_my_authentication_company_name);
        mChoosePlaceTV = (TextView) byId(R.id.tv_activity_my_authentication_place);
        mRealNameTV = (TextView) byId(R.id.tv_activity_my_authentication_name);
        mPositionTV = (TextView) byId(R.id.tv_activity_my_authentication_position);
        mChooseSexTV = (TextView) byId(R.id.tv_activity_my_authentication_choose_sex);
        mPhoneTV = (TextView) byId(R.id.tv_activity_my_authentication_business_phone);
        mInventPeopleTV = (TextView) byId(R.id.tv_activity_my_authentication_business_invite_people);
        mIdentifyTV = (TextView) byId(R.id.tv_activity_my_authentication_identify);
        mLicenseTV = (TextView) byId(R.id.tv_activity_my_authentication_license);
        // Both checkbox drawables get bounds from their minimum size because setCompoundDrawables
        // draws a drawable at its existing bounds, and a drawable without bounds would not appear
        // beside the service text.
        mSelected = ContextCompat.getDrawable(mActivity, R.drawable.circle_blue_39);
        mSelected.setBounds(0, 0, mSelected.getMinimumWidth(), mSelected.getMinimumHeight());
        mNotSelect = ContextCompat.getDrawable(mActivity, R.drawable.circle_gray_39);
        mNotSelect.setBounds(0, 0, mNotSelect.getMinimumWidth(), mNotSelect.getMinimumHeight());
    }

    @Override
    public void initData() {
        // Falls back to Constant.LOCAL_PROVINCE and Constant.LOCAL_CITY when either account name
        // is an empty string, replacing both rather than mixing sources. Example: an account with
        // a province but an empty city uses both defaults.
        if (AccountManager.sUserBean.getProvinceName().equals("") || AccountManager.sUserBean.getCityName().equals("")) {
            mSelectProvince = Constant.LOCAL_PROVINCE;
            mSelectCity = Constant.LOCAL_CITY;
        } else {
            mSelectProvince = AccountManager.sUserBean.getProvinceName();
            mSelectCity = AccountManager.sUserBean.getCityName();
        }
        // mAddress, the shown place and mPlaceCheck all start as the same concatenation, so
        // checkInput counts the place as filled before the user ever opens the picker.
        mAddress = mSelectProvince + mSelectCity;
        mPlaceTV.setText(mSelectProvince+ mSelectCity);
        mPlaceCheck = mAddress;
        // The three requests are enqueued together and may finish in any order. Only the place
        // picker needs getArea's lists, and onClick opens it only after those lists hold data.
        getApplyStatus();
        getService();
        getArea();
    }

    @Override
    public void initEvent() {
        // Every clickable view is routed to onClick below, which tells them apart by view id.
        mBackLL.setOnClickListener(this);
        mPlaceLL.setOnClickListener(this);
        mSexLL.setOnClickListener(this);
        mFontIdentifyIV.setOnClickListener(this);
        mBehindIdentifyIV.setOnClickListener(this);
        mUploadBusinessLicenseIV.setOnClickListener(this);
        mServiceTV.setOnClickListener(this);
        mShowServiceTV.setOnClickListener(this);
        mOpenNowTV.setOnClickListener(this);
        mStatusTV.setOnClickListener(this);
        // The three watchers differ only in the EditText they read and the *Check field they
        // write. Non-empty text reruns checkInput; emptied text goes straight to the incomplete
        // colour.
        mBusinessNameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            @RequiresApi(api = 16)
            public void afterTextChanged(Editable s) {
                // An emptied field clears its *Check field and turns the button back to the
                // incomplete colour, without calling checkInput. Non-empty text is copied into
                // the *Check field that checkInput reads.
                if (mBusinessNameET.getText().toString().equals("")) {
                    mBussinessNameCheck = "";
                    // Applies the same colorBlue8 that checkInput uses for an incomplete form,
                    // here as a drawable from the colour resource, so the full check does not have
                    // to run.
                    mOpenNowTV.setBackground(ContextCompat.getDrawable(mActivity, R.color.colorBlue8));
                } else {
                    mBussinessNameCheck = mBusinessNameET.getText().toString();
                    checkInput();
                }
            }
        });
        mNameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            @RequiresApi(api = 16)
            public void afterTextChanged(Editable s) {
                if (mNameET.getText().toString().equals("")) {
                    mRealNameCheck = "";
                    mOpenNowTV.setBackground(ContextCompat.getDrawable(mActivity, R.color.colorBlue8));
                } else {
                    mRealNameCheck = mNameET.getText().toString();
                    checkInput();
                }
            }
        });

        mPositionET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            @RequiresApi(api = 16)
            public void afterTextChanged(Editable s) {
                if (mPositionET.getText().toString().equals("")) {
                    mPositionCheck = "";
                    mOpenNowTV.setBackground(ContextCompat.getDrawable(mActivity, R.color.colorBlue8));
                } else {
                    mPositionCheck = mPositionET.getText().toString();
                    checkInput();
                }
            }
        });
    }

    /**
     * Colours the submit button colorBlue7 when every required part is present and colorBlue8
     * otherwise. It only recolours and does not block the click, which onClick validates on its
     * own. A photo counts if either its path or its URL is non-empty, and the service checkbox and
     * invite field are ignored. Example: all text filled, mSex 2, three URLs from getApplyStatus
     * and no new photos gives colorBlue7.
     */
    private void checkInput() {
        if (TextUtils.isEmpty(mBussinessNameCheck)
                || TextUtils.isEmpty(mPlaceCheck)
                || TextUtils.isEmpty(mRealNameCheck)
                || TextUtils.isEmpty(mPositionCheck)
                || mSex == 0
                || (TextUtils.isEmpty(mFontIdentifyPath) && TextUtils.isEmpty(mFontIdentifyUrl))
                || (TextUtils.isEmpty(mBehindIdentifyPath) && TextUtils.isEmpty(mBehindIdentifyUrl))
                || (TextUtils.isEmpty(mLicensePath) && TextUtils.isEmpty(mLicenseUrl))
                ) {
            mOpenNowTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue8));
        } else {
            mOpenNowTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue7));
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. The back row finishes, the place and sex rows open pickers, the
        // three images open the photo selector, the service text toggles agreement, and the two
        // bottom buttons validate and submit.
        switch (v.getId()) {
            case R.id.ll_layout_top_bar_back:
                finish();
                break;
            case R.id.ll_activity_my_authentication_company_place:
                // Hides the soft keyboard before the overlay opens, as the photo and sex cases
                // below do too.
                KeyboardUtil.hideSoftInput(mActivity);
                // mAreaNameOption stays empty until getArea succeeds, so a tap before the region
                // list arrives, or after it fails, does nothing.
                if (mAreaNameOption.size() > 0) {
                    showAddressSelectPickerView();
                }
                break;

            case R.id.ll_activity_my_authentication_sex:
                KeyboardUtil.hideSoftInput(mActivity);
                showSelectSexPopWindow();
                break;
            case R.id.iv_activity_my_authentication_identify_front:
                KeyboardUtil.hideSoftInput(mActivity);
                //选择图片
                choosePhoto(REQUEST_CODE_FONT);
                break;
            case R.id.iv_activity_my_authentication_identify_behind:
                KeyboardUtil.hideSoftInput(mActivity);
                //选择图片
                choosePhoto(REQUEST_CODE_BEHIND);
                break;
            case R.id.iv_activity_my_authentication_business_license:
                KeyboardUtil.hideSoftInput(mActivity);
                //选择图片
                choosePhoto(REQUEST_CODE_LICENSE);
                break;
            case R.id.et_activity_my_authentication_service:
                // mSelecte starts true, so the agreement begins accepted. Each tap flips it and
                // swaps the left drawable between mSelected and mNotSelect.
                mSelecte = !mSelecte;
                if (mSelecte) {
                    mServiceTV.setCompoundDrawables(mSelected, null, null, null);
                } else {
                    mServiceTV.setCompoundDrawables(mNotSelect, null, null, null);
                }
                break;
            case R.id.et_activity_my_authentication_watch_service:
                // Passes the protocol content from getService, or the initial empty string if that
                // request has not succeeded.
                WebViewActivity.open(mActivity, WebViewActivity.TYPE_SERVICE, mServiceProtocal);
                break;
            case R.id.tv_activity_my_authentication_open_now://开通入驻
                // New-application path. Fields are checked in a fixed order and a toast names the
                // first missing one, so only one problem is reported per tap. Unlike checkInput,
                // it requires the *Path fields, but getApplyStatus copies the server URLs into
                // them, so a stored record also passes. The invite text may be empty.
                String business_name = mBusinessNameET.getText().toString().trim();
                String real_name = mNameET.getText().toString().trim();
                String business_position = mPositionET.getText().toString().trim();
                String business_phone = mInventPeopleET.getText().toString().trim();
                if (TextUtils.isEmpty(mAddress)) {
                    ToastUtil.showShort(mActivity, getString(R.string.choose_place));
                } else if (TextUtils.isEmpty(business_name)) {
                    ToastUtil.showShort(mActivity, getString(R.string.input_bussiness_name));
                } else if (TextUtils.isEmpty(real_name)) {
                    ToastUtil.showShort(mActivity, getString(R.string.input_name));
                } else if (TextUtils.isEmpty(business_position)) {
                    ToastUtil.showShort(mActivity, getString(R.string.input_business_position));
                } else if (mSex == 0) {
                    ToastUtil.showShort(mActivity, getString(R.string.choose_sex));
                } else if (TextUtils.isEmpty(mFontIdentifyPath)) {
                    ToastUtil.showShort(mActivity, getString(R.string.input_league_identify));
                } else if (TextUtils.isEmpty(mBehindIdentifyPath)) {
                    ToastUtil.showShort(mActivity, getString(R.string.input_league_identify1));
                } else if (TextUtils.isEmpty(mLicensePath)) {
                    ToastUtil.showShort(mActivity, getString(R.string.input_business_license_photo));
                } else if (!mSelecte) {
                    ToastUtil.showShort(mActivity, getString(R.string.input_select_read_service));
                } else {
                    // The progress dialog shown here is hidden by the request callbacks or by
                    // onImageLoadFailed, whichever ends the submit.
                    CustomDialogUtil.showProgress(mActivity, getString(R.string.in_operation));
                    applyAuthen(business_name,real_name,business_position,business_phone);
                }
                break;
            case R.id.tv_activity_my_authentication_status:
                // Status-button path, used when a returned application is being edited. It checks
                // the shown place text instead of mAddress, accepts each photo from either its
                // path or its URL, and then calls updateApplyAuthen instead of applyAuthen.
                String business_name1 = mBusinessNameET.getText().toString().trim();
                String real_name1 = mNameET.getText().toString().trim();
                String business_position1 = mPositionET.getText().toString().trim();
                String business_phone1 = mInventPeopleET.getText().toString().trim();
                if (TextUtils.isEmpty(mPlaceTV.getText().toString().trim())) {
                    ToastUtil.showShort(mActivity, getString(R.string.choose_place));

                } else if (TextUtils.isEmpty(business_name1)) {
                    ToastUtil.showShort(mActivity, getString(R.string.input_bussiness_name));

                } else if (TextUtils.isEmpty(real_name1)) {
                    ToastUtil.showShort(mActivity, getString(R.string.input_name));

                } else if (TextUtils.isEmpty(business_position1)) {
                    ToastUtil.showShort(mActivity, getString(R.string.input_business_position));

                } else if (mSex == 0) {
                    ToastUtil.showShort(mActivity, getString(R.string.choose_sex));

                } else if (TextUtils.isEmpty(mFontIdentifyPath) && TextUtils.isEmpty(mFontIdentifyUrl)) {
                    ToastUtil.showShort(mActivity, getString(R.string.input_league_identify));

                } else if (TextUtils.isEmpty(mBehindIdentifyPath) && TextUtils.isEmpty(mBehindIdentifyUrl)) {
                    ToastUtil.showShort(mActivity, getString(R.string.input_league_identify1));

                } else if (TextUtils.isEmpty(mLicensePath) && TextUtils.isEmpty(mLicenseUrl)) {
                    ToastUtil.showShort(mActivity, getString(R.string.input_business_license_photo));

                } else if (!mSelecte) {
                    ToastUtil.showShort(mActivity, getString(R.string.input_select_read_service));

                } else {
                    CustomDialogUtil.showProgress(mActivity, getString(R.string.in_operation));
                    updateApplyAuthen(business_name1,real_name1,business_position1,business_phone1);
                }
                break;
        }
    }

    /**
     * Loads the user's stored application and sets the whole screen from it. No record gives an
     * editable empty form; otherwise the fields are filled and coloured, locked by isPay and given
     * buttons by result. It also runs after a successful edit and after ChoosePayActivity returns,
     * so it often runs on a form that is already filled.
     */
    private void getApplyStatus() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        // Logs only the parameter keys, not their values.
        LogUtil.e(TAG, params.keySet().toString());
        // Parameters pass through RequestManager.encryptParams before the call. In the response,
        // code 0 means success and info carries the server's message otherwise; the other requests
        // here follow the same pattern.
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).getMyIdentificate(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String result) {
                CustomDialogUtil.hideProgress();
                LogUtil.e(TAG, result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String info = jsonObject.getString("info");
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // org.json's getString returns the text null for a JSON null, which is how
                        // a missing application is detected. Calling getJSONObject on that value
                        // would throw instead.
                        if (data.getString("identificate").equals("null")) {
                            mStatusTV.setVisibility(View.GONE);
                            mNotApplyLL.setVisibility(View.VISIBLE);
                            mApplyTipTV.setText(getString(R.string.authentication_tip));
                            // A missing record resets mType to 2, so a later open-now tap goes to
                            // ChoosePayActivity under REQUEST_CODE_APPLY.
                            mType = 2;
                        } else {
                            JSONObject identificate = data.getJSONObject("identificate");
                            // The stored ids are copied so that a resubmit without touching the
                            // picker still has a provinceId and cityId to send.
                            mAddress = identificate.getString("address");
                            mSelectProvinceId = identificate.getString("provinceId");
                            mSelectCityId = identificate.getString("cityId");
                            mApplyTipTV.setText(getString(R.string.authentication_tip));
                            mApplyId = identificate.getString("id");
                            mPay = identificate.getInt("isPay");
                            mStatus = identificate.getInt("result");
                            // These setText calls fire the watchers registered in initEvent, which
                            // copy non-empty text into the *Check fields. The explicit assignments
                            // below set those fields whatever the text is.
                            mBusinessNameET.setText(identificate.getString("mname"));
                            mPlaceTV.setText(identificate.getString("address"));
                            mNameET.setText(identificate.getString("name"));
                            mPositionET.setText(identificate.getString("post"));
                            mInventPeopleET.setText(identificate.getString("inviteUserId"));

                            mBussinessNameStr = identificate.getString("mname");
                            mPlaceStr = identificate.getString("address");
                            mRealNameStr = identificate.getString("name");
                            mPositionStr = identificate.getString("post");
                            mPhoneStr = identificate.getString("inviteUserId");
                            // Snapshot of the stored sex code. updateApplyAuthen sends sex only
                            // when mSex no longer equals it.
                            mSexStr = identificate.getInt("sex");

                            mSex = identificate.getInt("sex");

                            mBussinessNameCheck = identificate.getString("mname");
                            mPlaceCheck = identificate.getString("address");
                            mRealNameCheck = identificate.getString("name");
                            mPositionCheck = identificate.getString("post");
                            mPhoneCheck = identificate.getString("inviteUserId");

                            // Any stored value other than SEX_MALE is shown as female, including
                            // 0.
                            if (identificate.getInt("sex") == SEX_MALE) {
                                mSexTV.setText(getString(R.string.male));
                            } else {
                                mSexTV.setText(getString(R.string.female));
                            }
                            mFontIdentifyUrl = identificate.getString("frontPic");
                            mBehindIdentifyUrl = identificate.getString("backPic");
                            mLicenseUrl = identificate.getString("businessPic");

                            Glide.with(mActivity).load(identificate.getString("frontPic")).into(mFontIdentifyIV);
                            Glide.with(mActivity).load(identificate.getString("backPic")).into(mBehindIdentifyIV);
                            Glide.with(mActivity).load(identificate.getString("businessPic")).into(mUploadBusinessLicenseIV);
                            // The URLs also go into the *Path fields, so the open-now checks pass
                            // and the upload code can load them. The update* flags stay false, so
                            // updateApplyAuthen does not resend these images unless a new photo is
                            // picked.
                            mFontIdentifyPath = identificate.getString("frontPic");
                            mBehindIdentifyPath = identificate.getString("backPic");
                            mLicensePath = identificate.getString("businessPic");
                            // Every label and field is first set to colorFontDark3; the pending
                            // branch below recolours them to colorFontDark6.
                            mBussinessNameTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark3));
                            mChoosePlaceTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark3));
                            mRealNameTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark3));
                            mPositionTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark3));
                            mChooseSexTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark3));
                            mPhoneTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark3));
                            mInventPeopleTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark3));
                            mIdentifyTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark3));
                            mLicenseTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark3));
                            mBusinessNameET.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark3));
                            mPlaceTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark3));
                            mNameET.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark3));
                            mPositionET.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark3));
                            mInventPeopleET.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark3));
                            mSexTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark3));
                            // Runs only after all *Check and URL fields are set, so the button
                            // colour matches the stored record.
                            checkInput();
                            // A paid application has its place row, sex row, photos and four
                            // EditTexts locked. Only the fail popup's button, shown for result 2,
                            // turns them back on. An unpaid one stays editable and shows the
                            // open-now area.
                            if (mPay == 1) {

                                mPlaceLL.setClickable(false);
                                mSexLL.setClickable(false);
                                mFontIdentifyIV.setClickable(false);
                                mBehindIdentifyIV.setClickable(false);
                                mUploadBusinessLicenseIV.setClickable(false);
                                mBusinessNameET.setFocusableInTouchMode(false);
                                mNameET.setFocusableInTouchMode(false);
                                mPositionET.setFocusableInTouchMode(false);
                                mInventPeopleET.setFocusableInTouchMode(false);

                                if (mStatus == 0) {//待审核
                                    //待审核状态处理
                                    mStatusTV.setText(getString(R.string.wait_apply));
                                    // Pending review: the status button shows the waiting text in
                                    // orange in place of the open-now area, and every field is
                                    // greyed with colorFontDark6.
                                    mStatusTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorOrange3));
                                    mStatusTV.setVisibility(View.VISIBLE);
                                    mNotApplyLL.setVisibility(View.GONE);
                                    mTitleTV.setText(getString(R.string.wait_applying));
                                    mBussinessNameTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark6));
                                    mChoosePlaceTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark6));
                                    mRealNameTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark6));
                                    mPositionTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark6));
                                    mChooseSexTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark6));
                                    mPhoneTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark6));
                                    mInventPeopleTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark6));
                                    mIdentifyTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark6));
                                    mLicenseTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark6));
                                    mBusinessNameET.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark6));
                                    mPlaceTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark6));
                                    mNameET.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark6));
                                    mPositionET.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark6));
                                    mInventPeopleET.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark6));
                                    mSexTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark6));
                                } else if (mStatus == 1) {
                                    //已通过审核
                                    mStatusTV.setVisibility(View.GONE);
                                    // With mStatusTV also hidden, an approved application leaves
                                    // neither bottom control visible, so nothing on screen can
                                    // submit again.
                                    mNotApplyLL.setVisibility(View.GONE);
                                    mApplyTipTV.setText(getString(R.string.authentication_success_tip));
                                    mTitleTV.setText(getString(R.string.apply_success));
                                } else if (mStatus == 2) {
                                    //打回->重新申请
                                    mStatusTV.setVisibility(View.VISIBLE);
                                    // Returned: the status button, whose click runs
                                    // updateApplyAuthen, replaces the open-now area, and the fail
                                    // popup lets the user unlock the fields.
                                    mNotApplyLL.setVisibility(View.GONE);
                                    mStatusTV.setText(getString(R.string.apply_again));
                                    mTitleTV.setText(getString(R.string.apply_to_be_business));
                                    showFailPopupWindow();
                                } else if (mStatus == 3) {
                                    //打回->重新支付
                                    mStatusTV.setVisibility(View.GONE);
                                    // Result 3 keeps the form locked and relabels the open-now
                                    // button. Its click goes through applyAuthen, which with mType
                                    // 3 opens ChoosePayActivity under REQUEST_CODE_PAY_AGAIN.
                                    mType = 3;
                                    mOpenNowTV.setText(getString(R.string.pay_again));
                                    mTitleTV.setText(getString(R.string.apply_to_be_business));
                                }
                            } else {//未支付
                                mStatusTV.setVisibility(View.GONE);
                                mNotApplyLL.setVisibility(View.VISIBLE);
                            }

                        }
                    } else {
                        // A non-zero code shows the server's info text and leaves the form as it
                        // was.
                        ToastUtil.showShort(mActivity, info);
                    }
                } catch (JSONException e) {
                    // A missing key or wrong type anywhere in the response ends here. Fields
                    // assigned before the failing key keep their new values.
                    e.printStackTrace();
                    LogUtil.e(TAG, e.getMessage());
                    ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                }
            }

            @Override
            public void onError(Throwable e) {
                CustomDialogUtil.hideProgress();
                // Both request failures and connection loss end here. The connectivity check only
                // picks the toast text, and nothing is retried.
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
     * Loads the service protocol and the yearly fee. It runs once from initData and affects only
     * the protocol link, the price and the discount tip, not the form checks.
     */
    private void getService() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        LogUtil.e(TAG, params.keySet().toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).getServiceProtocolAndFee(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String result) {
                CustomDialogUtil.hideProgress();
                LogUtil.e(TAG, result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String info = jsonObject.getString("info");
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");

                        // A JSON null protocol is skipped, leaving mServiceTitle and
                        // mServiceProtocal as they were.
                        if (!data.getString("serviceProtocol").equals("null")) {
                            JSONObject serviceProtocol = data.getJSONObject("serviceProtocol");
                            mServiceTitle = serviceProtocol.getString("title");
                            mServiceProtocal = serviceProtocol.getString("content");
                        }

                        // getDouble also accepts a numeric string; the value is shown through the
                        // format_price_each_year string.
                        mPrice = data.getDouble("value");
                        mPriceTV.setText(getString(R.string.format_price_each_year, mPrice));
                        // The tip is hidden when discountTime is an empty string, but its text is
                        // set in both cases.
                        if(data.getString("discountTime").equals("")){
                            mPriceTipTV.setVisibility(View.GONE);
                        }else{
                            mPriceTipTV.setVisibility(View.VISIBLE);
                        }
                        mPriceTipTV.setText(getString(R.string.format_discount_time, data.getString("discountTime")));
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
                CustomDialogUtil.hideProgress();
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
     * 提交申请
     * @param businessName
     * @param realName
     * @param businessPosition
     * @param businessPhone
     */
    private void applyAuthen(String businessName, String realName, String businessPosition, String businessPhone) {
        // Submits a new application. Glide's submit().get() blocks until the bitmap is decoded, so
        // the three loads and the Base64 encoding run on a new thread. The request itself is built
        // and enqueued inside runOnUiThread, and address, ids and sex are read from fields at that
        // moment.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //获取图片
                Bitmap bitmap1 = null;
                Bitmap bitmap2 = null;
                Bitmap bitmap3 = null;
                try {
                    // The images load in the order frontPic, backPic, businessPic. A failure in
                    // any of them throws out of the try, so the submit stops before any request is
                    // sent.
                    bitmap1 = Glide.with(mActivity).asBitmap().load(mFontIdentifyPath).submit().get();
                    LogUtil.e(TAG, mFontIdentifyPath + "," + bitmap1.getByteCount());
                    // This full-quality JPEG is written only so its length can be logged. The
                    // uploaded data comes from compressAccurateBitmap below.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    LogUtil.e(TAG, baos.toByteArray().length + "");

                    bitmap2 = Glide.with(mActivity).asBitmap().load(mBehindIdentifyPath).submit().get();
                    LogUtil.e(TAG, mBehindIdentifyPath + "," + bitmap2.getByteCount());
                    ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
                    bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, baos1);
                    LogUtil.e(TAG, baos1.toByteArray().length + "");

                    bitmap3 = Glide.with(mActivity).asBitmap().load(mLicensePath).submit().get();
                    LogUtil.e(TAG, mLicensePath + "," + bitmap3.getByteCount());
                    ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
                    bitmap3.compress(Bitmap.CompressFormat.JPEG, 100, baos2);
                    LogUtil.e(TAG, baos2.toByteArray().length + "");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    onImageLoadFailed();
                    return;
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    onImageLoadFailed();
                    return;
                }

                // Each bitmap goes through ImageUtil.compressAccurateBitmap with 50 and then to a
                // Base64 string. The strings are kept in fields so the UI-thread block can read
                // them.
                bitmap1 = ImageUtil.compressAccurateBitmap(bitmap1, 50);
                mFirstBase64 = ImageUtil.bitmapToBase64String(bitmap1);
                LogUtil.e(TAG, mFirstBase64 + "");

                bitmap2 = ImageUtil.compressAccurateBitmap(bitmap2, 50);
                mSecondBase64 = ImageUtil.bitmapToBase64String(bitmap2);
                LogUtil.e(TAG, mSecondBase64 + "");

                bitmap3 = ImageUtil.compressAccurateBitmap(bitmap3, 50);
                mThirdBase64 = ImageUtil.bitmapToBase64String(bitmap3);
                LogUtil.e(TAG, mThirdBase64 + "");

                // Returns to the UI thread; by the time this block runs, all three Base64 fields
                // have been set on the worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> params = new HashMap<>();
                        params.put("userId", AccountManager.sUserBean.getId());
                        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
                        params.put("address", mAddress);
                        // provinceId and cityId are sent together, and only when a province id is
                        // known. Picking a province with no cities selects its placeholder city,
                        // whose id is empty, so cityId is sent as an empty string.
                        if(!TextUtils.isEmpty(mSelectProvinceId)){
                            params.put("provinceId", mSelectProvinceId);
                            params.put("cityId", mSelectCityId);
                        }
                        params.put("prov", mSelectProvince);
                        params.put("city", mSelectCity);
                        params.put("name", realName);
                        params.put("mname", businessName);
                        params.put("sex", mSex + "");
                        params.put("post", businessPosition);
                        // An empty invite field leaves out inviteUserId entirely instead of
                        // sending an empty value.
                        if(!businessPhone.equals("")){
                            params.put("inviteUserId", businessPhone);
                        }
                        // The key list is logged before the three image keys are added.
                        LogUtil.e(TAG,params.keySet().toString());
                        params.put("frontPic", mFirstBase64);
                        params.put("backPic",mSecondBase64);
                        params.put("businessPic",mThirdBase64);
                        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).saveIdentificate(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
                            @Override
                            public void onSuccess(String result) {
                                LogUtil.e(TAG, result);
                                CustomDialogUtil.hideProgress();
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    int code = jsonObject.getInt("code");
                                    String info = jsonObject.getString("info");
                                    if (code == 0) {
                                        JSONObject data = jsonObject.getJSONObject("data");
                                        // Payment opens only when the response carries a non-empty
                                        // id. mType picks the request code, and with RESULT_OK
                                        // either code reloads the status in onActivityResult.
                                        if(!TextUtils.isEmpty(data.getString("id"))){
                                            if(mType == 2){
                                                ChoosePayActivity.open(mActivity, mPrice, mType, REQUEST_CODE_APPLY, data.getString("id"));
                                            }else{
                                                ChoosePayActivity.open(mActivity, mPrice, mType, REQUEST_CODE_PAY_AGAIN, data.getString("id"));
                                            }
                                        }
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
                                CustomDialogUtil.hideProgress();
                                LogUtil.e(TAG, e.getMessage());
                                // This path checks connectivity with CommonUtil.isNet instead of
                                // NetworkUtil.isConnected; either way it only chooses the toast
                                // text.
                                if (!CommonUtil.isNet(mActivity)) {
                                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                                } else {
                                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                                }
                            }
                        });
                    }
                });
            }
        }).start();

    }

    /**
     * 修改申请
     */
    private void updateApplyAuthen(String businessName, String realName, String businessPosition, String businessPhone) {
        // Edits the stored application identified by mApplyId with a sparse update. Only images
        // whose update* flag is set are loaded and encoded, and only text fields that differ from
        // the getApplyStatus snapshot are included. Example: changing just the position and
        // picking a new license photo sends userId, loginToken, id, post and businessPic.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //获取图片
                Bitmap bitmap1 = null;
                Bitmap bitmap2 = null;
                Bitmap bitmap3 = null;
                try {
                    // Each bitmap stays null while its flag is false. The compression steps after
                    // the try test the same flags, so a skipped image is never compressed or
                    // encoded.
                    if (updateFontPic) {
                        bitmap1 = Glide.with(mActivity).asBitmap().load(mFontIdentifyPath).submit().get();
                        LogUtil.e(TAG, mFontIdentifyPath + "," + bitmap1.getByteCount());
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        LogUtil.e(TAG, baos.toByteArray().length + "");
                    }
                    if (updateBehindPic) {
                        bitmap2 = Glide.with(mActivity).asBitmap().load(mBehindIdentifyPath).submit().get();
                        LogUtil.e(TAG, mBehindIdentifyPath + "," + bitmap2.getByteCount());
                        ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
                        bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, baos1);
                        LogUtil.e(TAG, baos1.toByteArray().length + "");
                    }

                    if (updateLicensePic) {
                        bitmap3 = Glide.with(mActivity).asBitmap().load(mLicensePath).submit().get();
                        LogUtil.e(TAG, mLicensePath + "," + bitmap3.getByteCount());
                        ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
                        bitmap3.compress(Bitmap.CompressFormat.JPEG, 100, baos2);
                        LogUtil.e(TAG, baos2.toByteArray().length + "");
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                    onImageLoadFailed();
                    return;
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    onImageLoadFailed();
                    return;
                }

                // Guarded by the same flags as the loads, so a null bitmap never reaches
                // compressAccurateBitmap.
                if (updateFontPic) {
                    bitmap1 = ImageUtil.compressAccurateBitmap(bitmap1, 50);
                    mFirstBase64 = ImageUtil.bitmapToBase64String(bitmap1);
                    LogUtil.e(TAG, mFirstBase64 + "");
                }

                if (updateBehindPic) {
                    bitmap2 = ImageUtil.compressAccurateBitmap(bitmap2, 50);
                    mSecondBase64 = ImageUtil.bitmapToBase64String(bitmap2);
                    LogUtil.e(TAG, mSecondBase64 + "");
                }

                if (updateLicensePic) {
                    bitmap3 = ImageUtil.compressAccurateBitmap(bitmap3, 50);
                    mThirdBase64 = ImageUtil.bitmapToBase64String(bitmap3);
                    LogUtil.e(TAG, mThirdBase64 + "");
                }


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> params = new HashMap<>();
                        params.put("userId", AccountManager.sUserBean.getId());//获取本地登录id
                        params.put("loginToken", AccountManager.sUserBean.getLoginToken());//获取本地登录token
                        // mApplyId comes from getApplyStatus; this path is reached from the status
                        // button, which shows only after a stored record was loaded.
                        params.put("id", mApplyId);//报名id

                        // Place is compared as shown text against mPlaceStr, the stored address.
                        // When they differ, address, prov and city are sent, plus the ids if a
                        // province id is known. Re-picking gives equal text only when the stored
                        // address has the same province-plus-city form.
                        if (!mPlaceTV.getText().toString().trim().equals(mPlaceStr)) {
                            params.put("address", mAddress);
                            params.put("prov", mSelectProvince);
                            params.put("city", mSelectCity);
                            if(!TextUtils.isEmpty(mSelectProvinceId)){
                                params.put("provinceId", mSelectProvinceId);
                                params.put("cityId", mSelectCityId);
                            }
                        }
                        // Each text field is sent only when the trimmed input differs from the
                        // snapshot, so an edit that changes nothing sends only userId, loginToken
                        // and id.
                        if (!businessName.equals(mBussinessNameStr)) {
                            params.put("mname", businessName);
                        }
                        if (!realName.equals(mRealNameStr)) {
                            params.put("name", realName);
                        }
                        // mSex and mSexStr are both ints, so != compares their values.
                        if (mSex != mSexStr) {
                            params.put("sex", mSex + "");
                        }
                        if (!businessPosition.equals(mPositionStr)) {
                            params.put("post", businessPosition);
                        }
                        // Unlike applyAuthen, clearing an invite field that held a stored value
                        // sends inviteUserId as an empty string.
                        if (!businessPhone.equals(mPhoneStr)) {
                            params.put("inviteUserId", businessPhone);
                        }
                        LogUtil.e(TAG, params.keySet().toString());

                        // The three image keys are added last, each only when its flag marks a
                        // newly picked photo.
                        if (updateFontPic) {
                            params.put("frontPic", mFirstBase64);
                        }
                        if (updateBehindPic) {
                            params.put("backPic", mSecondBase64);
                        }
                        if (updateLicensePic) {
                            params.put("businessPic", mThirdBase64);
                        }

                        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).editIdentificate(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {

                            @Override
                            public void onSuccess(String result) {
                                LogUtil.e(TAG, result);
                                CustomDialogUtil.hideProgress();
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    int code = jsonObject.getInt("code");
                                    String info = jsonObject.getString("info");
                                    if (code == 0) {
                                        // On success the screen reloads through getApplyStatus
                                        // instead of opening payment, so the new state shown comes
                                        // from the server.
                                        getApplyStatus();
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
                                CustomDialogUtil.hideProgress();
                                LogUtil.e(TAG, e.getMessage());
                                if (!CommonUtil.isNet(mActivity)) {
                                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                                } else {
                                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                                }
                            }
                        });
                    }
                });
            }
        }).start();

    }

    /**
     * Called from the submit worker threads, so the dialog and toast are posted to the UI thread.
     */
    private void onImageLoadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomDialogUtil.hideProgress();
                ToastUtil.showShort(mActivity, getString(R.string.data_exception));
            }
        });
    }

    /**
     * 获取所有区域
     */
    private void getArea() {
        // Requests the whole region tree with empty parameters and builds the parallel province,
        // city and area lists. The lists are appended to without being cleared. getArea is called
        // only from initData, so they fill once per activity.
        HashMap<String, String> params = new HashMap<>();
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getCounty(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String info = jsonObject.getString("info");
                            if (jsonObject.getInt("code") == 0) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                JSONArray provList = data.getJSONArray("provList");
                                // mPCABean is created before the loop, so a parse error partway
                                // through still leaves it set, alongside the provinces already
                                // added.
                                mPCABean = new CountyBean();
                                List<CountyBean.Province> provinceList = new ArrayList<>();
                                for (int i = 0; i < provList.length(); i++) {
                                    JSONObject provinceJSON = provList.getJSONObject(i);
                                    CountyBean.Province province = new CountyBean.Province();
                                    province.setId(provinceJSON.getString("id"));
                                    province.setName(provinceJSON.getString("name"));
                                    mProvinceOption.add(province);
                                    mProvinceNameOption.add(province.getName());
                                    provinceList.add(province);
                                    JSONArray cityList = provinceJSON.getJSONArray("cityList");
                                    ArrayList<CountyBean.City> cities = new ArrayList<>();
                                    ArrayList<String> cityNames = new ArrayList<>();
                                    ArrayList<ArrayList<CountyBean.Area>> areaListList = new ArrayList<>();//省-市-县
                                    ArrayList<ArrayList<String>> areaNameListList = new ArrayList<>();

                                    // A province with no cities gets one placeholder city with an
                                    // empty id and name, plus a single empty area. Its city column
                                    // is never empty, so the picker's city index always resolves.
                                    // Picking it gives the province name alone as the place.
                                    if (cityList.length() == 0) {
                                        //添加一个城市
                                        CountyBean.City city = new CountyBean.City();
                                        city.setId("");
                                        city.setName("");
                                        cities.add(city);
                                        cityNames.add(city.getName());
                                        //添加区县
                                        ArrayList<CountyBean.Area> areaList = new ArrayList<>();
                                        ArrayList<String> areaNameList = new ArrayList<>();

                                        CountyBean.Area area = new CountyBean.Area();
                                        area.setId("");
                                        area.setName("");
                                        areaList.add(area);
                                        areaNameList.add(area.getName());
                                        areaListList.add(areaList);
                                        areaNameListList.add(areaNameList);
                                    }

                                    for (int j = 0; j < cityList.length(); j++) {
                                        JSONObject cityJSON = cityList.getJSONObject(j);
                                        //添加城市
                                        CountyBean.City city = new CountyBean.City();

                                        city.setId(cityJSON.getString("id"));
                                        city.setName(cityJSON.getString("name"));
                                        cities.add(city);
                                        cityNames.add(city.getName());
                                        //添加区县
                                        JSONArray areaList = cityJSON.getJSONArray("areaList");
                                        ArrayList<CountyBean.Area> areas = new ArrayList<>();
                                        ArrayList<String> areaNames = new ArrayList<>();
                                        // A city with an empty areaList gets an empty area list.
                                        // The picker is given only provinces and cities, so this
                                        // does not affect selection.
                                        for (int k = 0; k < areaList.length(); k++) {
                                            JSONObject areaJSON = areaList.getJSONObject(k);
                                            CountyBean.Area area = new CountyBean.Area();
                                            area.setId(areaJSON.getString("id"));
                                            area.setName(areaJSON.getString("name"));
                                            areas.add(area);
                                            areaNames.add(area.getName());
                                        }
                                        areaListList.add(areas);
                                        areaNameListList.add(areaNames);
                                    }
                                    // These are added once per province after its cities are read,
                                    // keeping index i aligned across all six lists.
                                    mCityOption.add(cities);
                                    mCityNameOption.add(cityNames);
                                    mAreaOption.add(areaListList);
                                    mAreaNameOption.add(areaNameListList);

                                }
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
                        CustomDialogUtil.hideProgress();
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
     * Shows a full-screen notice for a returned application unless one is already showing. Its
     * button re-enables the clicks and touch focus that getApplyStatus disabled for a paid
     * application, then dismisses the notice.
     */
    private void showFailPopupWindow() {
        if (mFailPopupWindow != null && mFailPopupWindow.isShowing()) {
            mFailPopupWindow.isShowing();
        } else {
            View v = mInflater.inflate(R.layout.popwindow_apply_fail, null);
            TextView apply_again = (TextView) v.findViewById(R.id.tv_popwindow_apply_fail_submit_again);
            apply_again.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPlaceLL.setClickable(true);
                    mSexLL.setClickable(true);
                    mFontIdentifyIV.setClickable(true);
                    mBehindIdentifyIV.setClickable(true);
                    mUploadBusinessLicenseIV.setClickable(true);
                    mBusinessNameET.setFocusableInTouchMode(true);
                    mNameET.setFocusableInTouchMode(true);
                    mPositionET.setFocusableInTouchMode(true);
                    mInventPeopleET.setFocusableInTouchMode(true);
                    mFailPopupWindow.dismiss();
                }
            });
            // Created without the focusable flag and shown at the window origin, matching the
            // parent in both dimensions.
            mFailPopupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mFailPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
        }
    }


    /**
     * Checkbox drawables for the service agreement and its state. mSelecte starts true, and both
     * submit paths stop with a toast while it is false.
     */
    private Drawable mNotSelect;
    private Drawable mSelected;
    private boolean mSelecte = true;




    /**
     * 显示地址选择器
     */
    private void showAddressSelectPickerView() {
        // Builds a new two-column picker from the province and city name lists on every call;
        // areas are not shown. On selection it updates the place text, names, ids, mAddress and
        // mPlaceCheck in one step. Example: options1 2 and options2 0 read province 2, and city 0
        // of province 2, from both the name lists and the object lists.
        OptionsPickerView addressPickerView = new OptionsPickerBuilder(mActivity, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                StringBuilder tx = new StringBuilder();
                // Joined with no separator, giving the same string that mAddress gets just below.
                tx.append(mProvinceNameOption.get(options1));
                tx.append(mCityNameOption.get(options1).get(options2));
                String place = tx.toString();
                mPlaceTV.setText(place);
                mSelectProvince = mProvinceOption.get(options1).getName();
                mSelectCity = mCityOption.get(options1).get(options2).getName();
                mAddress = mSelectProvince + mSelectCity;
                mSelectProvinceId = mProvinceOption.get(options1).getId();
                mSelectCityId = mCityOption.get(options1).get(options2).getId();

                mPlaceCheck = place;
                // Rechecks the button with the new place, since the picker is one of the inputs
                // checkInput watches through mPlaceCheck.
                checkInput();
            }
        }).build();
        addressPickerView.setPicker(mProvinceNameOption, mCityNameOption);
        addressPickerView.show();
    }

    /**
     * 计算当前选择的省份ID,城市ID,区县ID
     */
    private void getCityId() {
        // Resolves province, city and area ids from the selected names by scanning the lists built
        // by getArea. It returns at once when no provinces are loaded. mPCABean is created before
        // any name is added, so the scan never reads it as null. An empty name is skipped and
        // keeps its previous id.
        if (mProvinceNameOption.size() <= 0) {
            return;
        }
        if(!TextUtils.isEmpty(mSelectProvince)){
            List<CountyBean.Province> provinceList = mPCABean.getProvinceList();
            for (int h = 0; h < mPCABean.getProvinceList().size(); h++) {
                for (int i = 0; i < provinceList.size(); i++) {
                    CountyBean.Province province = provinceList.get(i);
                    if (mSelectProvince.equals(province.getName())) {
                        mSelectProvinceId = province.getId() + "";
                        break;
                    }
                }
            }
        }
        if(!TextUtils.isEmpty(mSelectCity)){
            for (int i = 0; i < mCityOption.size(); i++) {
                ArrayList<CountyBean.City> cityList = mCityOption.get(i);
                for (int j = 0; j < cityList.size(); j++) {
                    CountyBean.City city = cityList.get(j);
                    if (mSelectCity.equals(city.getName())) {
                        mSelectCityId = city.getId() + "";
                        break;
                    }
                }
            }
        }
        if(!TextUtils.isEmpty(mSelectArea)){
            for (int i = 0; i < mAreaOption.size(); i++) {
                ArrayList<ArrayList<CountyBean.Area>> areaList1 = mAreaOption.get(i);
                for (int j = 0; j < areaList1.size(); j++) {
                    ArrayList<CountyBean.Area> areaList2 = areaList1.get(j);
                    for (int k = 0; k < areaList2.size(); k++) {
                        CountyBean.Area area = areaList2.get(k);
                        if (mSelectArea.equals(area.getName())) {
                            mSelectAreaId = area.getId() + "";
                            break;
                        }
                    }
                }

            }
        }
        LogUtil.e(TAG,mSelectProvinceId+mSelectProvince+"============="+mSelectCityId+mSelectCity+"====="+mSelectAreaId+mSelectArea);

    }



    /**
     * 显示性别选择PopupWindow
     */
    private void showSelectSexPopWindow() {
        // Toggles: a call while the popup shows dismisses it, otherwise a new popup is inflated
        // and shown full screen. Choosing male or female stores 1 or 2 in mSex, updates the label
        // and reruns checkInput; cancel only dismisses.
        if (mSelectSexPopupWindow != null && mSelectSexPopupWindow.isShowing()) {
            mSelectSexPopupWindow.dismiss();
        } else {
            View v = LayoutInflater.from(mActivity).inflate(R.layout.popwindow_two_item_select, null);
            TextView male = (TextView) v.findViewById(R.id.tv_popwindow_two_item_select_first);
            TextView female = (TextView) v.findViewById(R.id.tv_popwindow_two_item_select_second);
            TextView cancel = (TextView) v.findViewById(R.id.tv_popwindow_two_item_select_cancel);
            male.setText(getString(R.string.male));
            female.setText(getString(R.string.female));
            male.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSex = SEX_MALE;
                    mSexTV.setText(getString(R.string.male));
                    checkInput();
                    mSelectSexPopupWindow.dismiss();
                }
            });
            female.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSex = SEX_FEMALE;
                    mSexTV.setText(getString(R.string.female));
                    checkInput();
                    mSelectSexPopupWindow.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectSexPopupWindow.dismiss();
                }
            });
            // The true flag makes the popup focusable, so it takes touch and key input while open.
            mSelectSexPopupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // Touches that no item consumes reach this root listener, which closes the popup.
            // Returning false leaves the event unconsumed.
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (null != mSelectSexPopupWindow && mSelectSexPopupWindow.isShowing()) {
                        mSelectSexPopupWindow.dismiss();
                    }
                    return false;
                }
            });
            mSelectSexPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * Opens the picture selector for a single image with cropping and compression turned off, so
     * onActivityResult reads the original path. The requestCode passed in comes back to
     * onActivityResult and decides which of the three images the result fills.
     */
    private void choosePhoto(int requestCode) {
        //参数很多，根据需要添加
        PictureSelector.create(mActivity)
                .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .maxSelectNum(1)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.SINGLE)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片
                .previewVideo(true)// 是否可预览视频
                .enablePreviewAudio(false) // 是否可播放音频
                .isCamera(true)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
                .enableCrop(false)// 是否裁剪
                .compress(false)// 是否压缩//压缩结果图片会显示到原图字段
                .hideBottomControls(true)// 是否显示uCrop工具栏，默认不显示
                .isGif(true)// 是否显示gif图片
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .previewEggs(true)//预览图片时 是否增强左右滑动图片体验 铃铛图标显示
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .rotateEnabled(true)
                .scaleEnabled(true)
                .recordVideoSecond(10)

                .isDragFrame(true)
                .forResult(requestCode);//结果回调onActivityResult code
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled pick keeps the previous image, path and flag.
        // A photo result sets the path, shows the image, marks the matching update flag and
        // rechecks the button. The payment codes reload the status.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_FONT:
                    // 图片、视频、音频选择结果回调
                    List<LocalMedia> selectListCar = PictureSelector.obtainMultipleResult(data);
                    // 例如 LocalMedia 里面返回三种path
                    // 1.media.getPath(); 为原图path
                    // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true  注意：音视频除外
                    // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true  注意：音视频除外
                    // 如果裁剪并压缩了，已取压缩路径为准，因为是先裁剪后压缩的
                    ArrayList<String> list = new ArrayList<>();
                    // maxSelectNum(1) limits the selection to one item. Its original path is kept,
                    // not the cut or compressed path that is only logged.
                    for (LocalMedia media : selectListCar) {
                        LogUtil.e(TAG, "压缩---->" + media.getCompressPath());
                        LogUtil.e(TAG, "原图---->" + media.getPath());
                        LogUtil.e(TAG, "裁剪---->" + media.getCutPath());
                        list.add(media.getPath());
                        mFontIdentifyPath = media.getPath();
                        Glide.with(mActivity).load(media.getPath()).into(mFontIdentifyIV);
                        // Marks this image for upload in updateApplyAuthen; applyAuthen loads all
                        // three images whatever the flags are.
                        updateFontPic = true;
                        checkInput();
                    }
                    break;
                case REQUEST_CODE_BEHIND:
                    // 图片、视频、音频选择结果回调
                    List<LocalMedia> selectListJDZ = PictureSelector.obtainMultipleResult(data);
                    ArrayList<String> list1 = new ArrayList<>();
                    for (LocalMedia media : selectListJDZ) {
                        LogUtil.e(TAG, "压缩---->" + media.getCompressPath());
                        LogUtil.e(TAG, "原图---->" + media.getPath());
                        LogUtil.e(TAG, "裁剪---->" + media.getCutPath());
                        list1.add(media.getPath());
                        mBehindIdentifyPath = media.getPath();
                        Glide.with(mActivity).load(media.getPath()).into(mBehindIdentifyIV);
                        // Same handling as above for the backPic image: the new path replaces any
                        // server URL copied in by getApplyStatus.
                        updateBehindPic = true;
                        checkInput();
                    }
                    break;
                case REQUEST_CODE_LICENSE:
                    // 图片、视频、音频选择结果回调
                    List<LocalMedia> selectListJZZZ = PictureSelector.obtainMultipleResult(data);
                    ArrayList<String> list2 = new ArrayList<>();
                    for (LocalMedia media : selectListJZZZ) {
                        LogUtil.e(TAG, "压缩---->" + media.getCompressPath());
                        LogUtil.e(TAG, "原图---->" + media.getPath());
                        LogUtil.e(TAG, "裁剪---->" + media.getCutPath());
                        list2.add(media.getPath());
                        mLicensePath = media.getPath();
                        Glide.with(mActivity).load(media.getPath()).into(mUploadBusinessLicenseIV);
                        // Same handling for the businessPic image: its flag makes
                        // updateApplyAuthen resend it.
                        updateLicensePic = true;
                        checkInput();
                    }
                    break;
                // Both payment codes just reload the status, which redraws the locks and buttons
                // from the server's result.
                case REQUEST_CODE_APPLY:
                    getApplyStatus();
                    break;
                case REQUEST_CODE_PAY_AGAIN:
                    getApplyStatus();
                    break;
            }
        }
    }

    /**
     * Starts this activity from the given one with no extras; all state comes from the account and
     * the requests made in initData.
     */
    public static void open(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, MyAuthenticationActivity.class);
        activity.startActivity(intent);
    }

}
