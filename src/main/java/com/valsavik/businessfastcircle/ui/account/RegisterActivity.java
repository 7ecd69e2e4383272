/*
 * Runs the sign-up screen: a phone number is checked and, after a slider captcha passes, an SMS
 * code is requested and the send button is locked for a 60-second countdown. Pressing register
 * checks every form field, then chains three calls: the register request, a login with the same
 * phone and password, and a login to the instant-messaging SDK with the returned id and token. The
 * login step writes the user into AccountManager.sUserBean and into SPUtil before the IM login
 * reads it back, and any IM failure clears both again. mRegisterTV is made unclickable on submit
 * and made clickable again on each failure branch of the chain.
 */
package com.valsavik.businessfastcircle.ui.account;

import android.content.Intent;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.luozm.captcha.Captcha;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.UserBean;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.MainActivity;
import com.valsavik.businessfastcircle.ui.message.avchatkit.AVChatKit;
import com.valsavik.businessfastcircle.ui.mine.WebViewActivity;
import com.valsavik.businessfastcircle.util.CommonUtil;
import com.valsavik.businessfastcircle.util.CustomDialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.SPUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * initData and initEvent use views that initView looks up, so initView has to run first;
 * BaseActivity decides the call order.
 */
public class RegisterActivity extends BaseActivity {
    private static final String TAG = "RegisterActivity";

    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private EditText mPhoneET;
    private EditText mCodeET;
    private TextView mSendCodeTV;
    private EditText mBusinessNameET;
    private EditText mPwdET;
    private CheckBox mShowPwdCB;
    private EditText mConfirmPwdET;
    private CheckBox mShowConfirmPwdCB;
    private TextView mRegisterTV;
    private TextView mUserHttpTV;
    private TextView mSerectTV;
    private ImageView mCheckHttpIV;
    /**
     * Tracks the agreement tick box drawn by mCheckHttpIV; register is refused while this is
     * false.
     */
    private boolean mSelect = false;

    /**
     * Popup holding the slider captcha; it is rebuilt on each open and reused by the dismiss
     * branch of showVerificationPopupWindow.
     */
    private PopupWindow mInfoPopupWindow; //弹出窗口
    /**
     * Created in initData, started only after the server accepts a code request, cancelled in
     * onDestroy.
     */
    private CountDownTimer mTimer;

    @Override
    public void initView() {
        mBackLL = byId(R.id.ll_layout_top_bar_back);
        mTitleTV = byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.register));
        mPhoneET = byId(R.id.et_activity_register_phone);
        mCodeET = byId(R.id.et_activity_register_code);
        mSendCodeTV = byId(R.id.tv_activity_register_send_code);
        mBusinessNameET = byId(R.id.et_activity_register_business_name);
        mPwdET = byId(R.id.et_activity_register_pwd);
        mShowPwdCB = byId(R.id.cb_activity_register_show_pwd);
        mConfirmPwdET = byId(R.id.et_activity_register_confirm_pwd);
        mShowConfirmPwdCB = byId(R.id.cb_activity_register_show_confirm_pwd);
        mRegisterTV = byId(R.id.tv_activity_register_register);
        mUserHttpTV = byId(R.id.tv_activity_registe_user_http);
        // setFlags replaces the whole paint flag set, which drops anti-aliasing, so it is switched
        // back on in the next line.
        mUserHttpTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mUserHttpTV.getPaint().setAntiAlias(true);
        mSerectTV = byId(R.id.tv_activity_register_serect_http);
        mSerectTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mSerectTV.getPaint().setAntiAlias(true);
        mCheckHttpIV = byId(R.id.iv_register_check_http);
    }

    @Override
    public void initData() {
        // Only Chinese characters are accepted, at most 12 of them; with the length check in
        // onClick this limits the business name to 4 through 12 characters.
        mBusinessNameET.setFilters(new InputFilter[]{mChineseFilter, new InputFilter.LengthFilter(12)});
        //60 秒倒计时
        mTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Set on every tick so the button stays locked for the whole countdown.
                mSendCodeTV.setClickable(false);
                mSendCodeTV.setText(millisUntilFinished / 1000 + " S");
            }

            @Override
            public void onFinish() {
                // Only the end of the countdown unlocks the button after a successful send.
                mSendCodeTV.setClickable(true);
                mSendCodeTV.setText(getString(R.string.send_code_again));
            }
        };
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mSendCodeTV.setOnClickListener(this);
        mRegisterTV.setOnClickListener(this);
        // Checked shows the password as plain text, unchecked masks it again.
        mShowPwdCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPwdET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mPwdET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Changing the transformation moves the caret, so it is put back at the end of the
                // text.
                mPwdET.setSelection(mPwdET.getText().toString().length());
            }
        });
        // Same show or hide toggle as above, for the confirmation field.
        mShowConfirmPwdCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mConfirmPwdET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mConfirmPwdET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                mConfirmPwdET.setSelection(mConfirmPwdET.getText().toString().length());
            }
        });
        mUserHttpTV.setOnClickListener(this);
        mSerectTV.setOnClickListener(this);
        mCheckHttpIV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_top_bar_back:
                finish();
                break;
            case R.id.tv_activity_register_send_code:
                // A blank or malformed number stops here with a toast; a valid one opens the
                // captcha, and the code request is sent only after the captcha passes.
                String codePhone = mPhoneET.getText().toString().trim();
                if (TextUtils.isEmpty(codePhone)) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_input_phone_num));
                    return;
                } else if (!CommonUtil.isPhone(codePhone)) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_input_correct_phone));
                    return;
                }
                showVerificationPopupWindow(codePhone);
                break;
            case R.id.tv_activity_register_register:
                // Every value is trimmed, so input made only of spaces counts as empty. The checks
                // run in order and the first one that fails shows its toast and returns.
                String registerPhone = mPhoneET.getText().toString().trim();
                String code = mCodeET.getText().toString().trim();
                String businessName = mBusinessNameET.getText().toString().trim();
                String pwd = mPwdET.getText().toString().trim();
                String confirmPwd = mConfirmPwdET.getText().toString().trim();
                if (TextUtils.isEmpty(registerPhone)) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_input_phone_num));
                    return;
                } else if (!CommonUtil.isPhone(registerPhone)) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_input_correct_phone));
                    return;
                } else if (TextUtils.isEmpty(code)) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_input_verify_code));
                    return;
                } else if (TextUtils.isEmpty(businessName)) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_input_business_name));
                    return;
                } else if (businessName.length() < 4) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_business_name_least_four_chinese));
                    return;
                } else if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_input_pwd));
                    return;
                } else if (!CommonUtil.isPassword(pwd)){
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_input_pwd_num_between_six_and_sixteen));
                    return;
                } else if (TextUtils.isEmpty(confirmPwd)) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_input_confirm_pwd));
                    return;
                } else if (!pwd.equals(confirmPwd)) {
                    ToastUtil.showShort(mActivity, getString(R.string.pwd_input_not_same));
                    return;
                } else if (!mSelect){
                    ToastUtil.showShort(mActivity, getString(R.string.please_choose_http));
                    return;
                }
                // Locked to stop a second submit while the request is in flight; it is unlocked in
                // the failure branches of register, login and loginNetease.
                mRegisterTV.setClickable(false);
                register();
                break;
            case R.id.tv_activity_registe_user_http:
                // Both agreement links open WebViewActivity, told apart by a type constant, with
                // an empty third argument.
                WebViewActivity.open(mActivity,WebViewActivity.TYPE_USER,"");
                break;
            case R.id.tv_activity_register_serect_http:
                WebViewActivity.open(mActivity,WebViewActivity.TYPE_SERECT,"");
                break;

            case R.id.iv_register_check_http:
                // The icon is chosen from the old value and the flag is flipped afterwards, so the
                // icon always matches the new state.
                if (mSelect) {
                    mCheckHttpIV.setImageDrawable(ContextCompat.getDrawable(mActivity,R.drawable.icon_register_not_select));
                } else {
                    mCheckHttpIV.setImageDrawable(ContextCompat.getDrawable(mActivity,R.drawable.icon_register_select));
                }
                mSelect = !mSelect;
                break;
        }
    }

    /** 发送验证码
     */
    private void getCode(String phone) {
        // Request parameters for the code; "style" is sent as the fixed value "1".
        Map<String,String> map = new HashMap<>();
        map.put("phone",phone);
        map.put("style","1");
        // The check value is the first three digits times digits four and five, plus the last six
        // digits, with the literal suffix "nado". For 13812345678: 138 × 12 = 1656, plus 345678,
        // gives "347334nado". The phone must be digits only and at least six characters long, or
        // parseInt or substring throws; callers reach this only after CommonUtil.isPhone accepted
        // it.
        map.put("checkNum",
                Integer.parseInt(phone.substring(0,3)) * Integer.parseInt(phone.substring(3,5)) + Integer.parseInt(phone.substring(phone.length() - 6, phone.length()))  + "nado");
        LogUtil.e(TAG,map.toString());
        // The map goes through RequestManager.encryptParams before sending; the reply arrives in
        // the RetrofitCallBack below.
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).getCode(RequestManager.encryptParams(map)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String result) {
                CustomDialogUtil.hideProgress();
                LogUtil.e(TAG,result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String info = jsonObject.getString("info");
                    // Code 0 means the SMS was sent. Starting the timer keeps the button locked,
                    // which onAccess already did, until onFinish. Any other code unlocks the
                    // button and shows the server's info text.
                    if (jsonObject.getInt("code") == 0) {
                        ToastUtil.showShort(mActivity,getString(R.string.code_send_success));
                        mTimer.start();
                        jsonObject.getString("data");
                    } else {
                        mSendCodeTV.setClickable(true);
                        ToastUtil.showShort(mActivity,info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, e.getMessage());
                    mSendCodeTV.setClickable(true);
                    ToastUtil.showShort(mActivity,getString(R.string.data_exception));
                }
            }

            @Override
            public void onError(Throwable msg) {
                // The button is unlocked first. The toast then tells a missing connection apart
                // from a server failure.
                mSendCodeTV.setClickable(true);
                CustomDialogUtil.hideProgress();
                LogUtil.e(TAG, msg.getMessage());
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity,getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity,getString(R.string.server_error));
                }
            }
        });
    }

    /** 注册
     */
    private void register() {
        // The fields are read again here rather than passed in; the button is locked, but the
        // fields can still be edited.
        Map<String,String> map = new HashMap<>();
        map.put("phone",mPhoneET.getText().toString().trim());
        map.put("verifyCode",mCodeET.getText().toString().trim());
        map.put("pwd",mPwdET.getText().toString().trim());
        map.put("name",mBusinessNameET.getText().toString().trim());
        // 日志中不输出密码
        Map<String,String> logMap = new HashMap<>(map);
        logMap.remove("pwd");
        LogUtil.e(TAG,logMap.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).register(RequestManager.encryptParams(map)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String result) {
                CustomDialogUtil.hideProgress();
                LogUtil.e(TAG,result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String info = jsonObject.getString("info");
                    // On success the button stays locked, a login progress dialog is shown, and
                    // login() continues the chain.
                    if (jsonObject.getInt("code") == 0) {
                        ToastUtil.showShort(mActivity,getString(R.string.register_success));
                        jsonObject.getString("data");
                        CustomDialogUtil.showProgress(mActivity,getString(R.string.prompt_in_login));
                        login();
                    } else {
                        // A rejected registration unlocks the button and shows the server's
                        // reason.
                        mRegisterTV.setClickable(true);
                        ToastUtil.showShort(mActivity,info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, e.getMessage());
                    mRegisterTV.setClickable(true);
                    ToastUtil.showShort(mActivity,getString(R.string.data_exception));
                }
            }

            @Override
            public void onError(Throwable msg) {
                mRegisterTV.setClickable(true);
                CustomDialogUtil.hideProgress();
                LogUtil.e(TAG, msg.getMessage());
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity,getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity,getString(R.string.server_error));
                }
            }
        });
    }

    /** 登录
     */
    private void login() {
        // Logs in with the phone and password just registered, read again from the fields.
        Map<String,String> map = new HashMap<>();
        map.put("phone",mPhoneET.getText().toString().trim());
        map.put("pwd",mPwdET.getText().toString().trim());
        // 日志中不输出密码
        LogUtil.e(TAG,"phone=" + map.get("phone"));
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).login(RequestManager.encryptParams(map)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String result) {
                CustomDialogUtil.hideProgress();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String info = jsonObject.getString("info");
                    if (jsonObject.getInt("code") == 0) {
                        // The user is built from data.user, plus loginToken from data. Any missing
                        // key throws JSONException and lands in the catch below, which unlocks the
                        // button.
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject user = data.getJSONObject("user");
                        AccountManager.sUserBean = new UserBean();
                        AccountManager.sUserBean = new UserBean();
                        AccountManager.sUserBean.setPhone(user.getString("phone"));
                        AccountManager.sUserBean.setId(user.getString("id"));
                        AccountManager.sUserBean.setNeteaseToken(user.getString("token"));
                        AccountManager.sUserBean.setNickname(user.getString("name"));
                        AccountManager.sUserBean.setAvatar(user.getString("headPic"));
                        AccountManager.sUserBean.setCircleFriendBg(user.getString("bgPic"));
                        AccountManager.sUserBean.setLoginToken(data.getString("loginToken"));
                        AccountManager.sUserBean.setCreateTime(user.getString("createTime"));
                        AccountManager.sUserBean.setCode(user.getString("cardPic"));
                        AccountManager.sUserBean.setUserType(user.getString("type"));
                        // The user is stored as a base64 string under the "user" key; loginNetease
                        // deletes it again if the IM login fails.
                        SPUtil.put("user", CommonUtil.objectToBase64(AccountManager.sUserBean));
                        // The IM login has to run after sUserBean is filled, because it reads the
                        // id and token from it.
                        loginNetease();
                    } else {
                        mRegisterTV.setClickable(true);
                        ToastUtil.showShort(mActivity,info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, e.getMessage());
                    mRegisterTV.setClickable(true);
                    ToastUtil.showShort(mActivity,getString(R.string.data_exception));
                }
            }

            @Override
            public void onError(Throwable msg) {
                // Same network and server split as the other requests; the button is unlocked so
                // registration can be retried.
                mRegisterTV.setClickable(true);
                CustomDialogUtil.hideProgress();
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity,getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity,getString(R.string.server_error));
                }
            }
        });
    }

    //登录网易服务器
    private void loginNetease() {
        // Signs in to the IM SDK's AuthService, using the user id as the account and the token
        // field as the password.
        NIMClient.getService(AuthService.class).login(new LoginInfo(AccountManager.sUserBean.getId(), AccountManager.sUserBean.getNeteaseToken())).setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                // The account is passed to both the call kit and the UI kit, and the app starts
                // watching online status.
                AVChatKit.setAccount(param.getAccount());
                NimUIKit.setAccount(param.getAccount());
                LogUtil.e(TAG,"onSuccess" + param.getAccount());
                mApp.registerOnlineStatusObservers(true);
                // Closes the kick-out dialog if it is still open from an earlier session.
                if (mApp.mKickoutLogoutDialog != null && mApp.mKickoutLogoutDialog.isShowing()){
                    mApp.mKickoutLogoutDialog.dismiss();
                }
                // LoginActivity is finished so that going back from MainActivity does not return
                // to the login screens.
                mActivityUtil.finishActivity(LoginActivity.class);
                startActivity(new Intent(mActivity, MainActivity.class));
                finish();
            }

            @Override
            public void onFailed(int code) {
                LogUtil.e(TAG,"onFailed=" + code);
                mRegisterTV.setClickable(true);
                // Codes 302 and 404 get the account-or-password message, every other code the
                // generic one; the code is added to the end of the text in both cases.
                if (code == 302 || code == 404) {
                    ToastUtil.showShort(mActivity,getString(R.string.netease_account_or_pwd_error) + code);
                } else {
                    ToastUtil.showShort(mActivity,getString(R.string.netease_login_fail) + code);
                }
                // Clears the user from memory and from storage so a half-finished login is not
                // kept.
                AccountManager.sUserBean = null;
                SPUtil.remove("user");
            }

            @Override
            public void onException(Throwable exception) {
                LogUtil.e(TAG,exception.getMessage());
                mRegisterTV.setClickable(true);
                ToastUtil.showShort(mActivity,getString(R.string.netease_login_fail));
                // Same clean-up as onFailed, for when the SDK throws instead of returning a code.
                AccountManager.sUserBean = null;
                SPUtil.remove("user");
            }
        });
    }


    //只允许输入中文
    InputFilter mChineseFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (!CommonUtil.isChinese(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * 弹出验证码校验框
     */
    private void showVerificationPopupWindow(final String codePhone) {
        // A second call while the popup is showing only closes it; otherwise a fresh popup is
        // inflated and shown.
        if (mInfoPopupWindow != null && mInfoPopupWindow.isShowing()) {
            mInfoPopupWindow.dismiss();
        } else {
            View v = mInflater.inflate(R.layout.popwindow_verification_slide, null);
            Captcha captcha = (Captcha) v.findViewById(R.id.cc_popwindow_verification_slide_captcha);
            ImageView closeIV = (ImageView) v.findViewById(R.id.iv_popwindow_verification_slide_close);
            captcha.setCaptchaListener(new Captcha.CaptchaListener() {
                @Override
                public String onAccess(long time) {
                    mSendCodeTV.setClickable(false);
                    getCode(codePhone);
                    mInfoPopupWindow.dismiss();
                    return "验证通过";
                }

                @Override
                public String onFailed(int failedCount) {
                    return "验证失败";
                }

                @Override
                public String onMaxFailed() {
                    return "验证超过次数";
                }
            });
            // Full-screen popup; the close icon below is the other way to dismiss it, besides a
            // passed slide.
            mInfoPopupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            closeIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mInfoPopupWindow.dismiss();
                }
            });
            // The popup is anchored to its own inflated view and placed in the center with no
            // offset.
            mInfoPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching the views after the activity is
        // destroyed.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected int getContentViewId() {
        // BaseActivity uses this layout id as the content view; the view ids looked up in initView
        // come from it.
        return R.layout.activity_register;
    }
}
