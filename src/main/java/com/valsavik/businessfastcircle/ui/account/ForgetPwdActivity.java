/*
 * Drives a password-reset screen: the user enters a phone number, passes a slide captcha to
 * request a verification code, then submits that code with a new password. onClick validates the
 * input and either opens the captcha popup, whose success callback calls getCode, or calls
 * forgetCode. Both requests send an encrypted parameter map through RequestManager and read a JSON
 * reply with code and info fields. The send-code and reset views serve as busy flags: each is made
 * non-clickable before its request and clickable again on every failure path. A 60-second
 * CountDownTimer keeps the send-code view locked after a successful send and is cancelled in
 * onDestroy.
 */
package com.valsavik.businessfastcircle.ui.account;

import android.os.CountDownTimer;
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
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.util.CommonUtil;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 忘记密码-Activity
 */

public class ForgetPwdActivity extends BaseActivity {
    private static final String TAG = "ForgetPwdActivity";

    private LinearLayout mBackLL;
    private TextView mTitleTV;                         //标题
    private EditText mPhoneET;                         //手机号
    private EditText mCodeET;                          //验证码
    private TextView mSendCodeTV;                      //发送验证码
    private EditText mPwdET;                           //密码
    private CheckBox mShowPwdCB;                       //密码可见
    private EditText mConfirmPwdET;                    //确认密码
    private CheckBox mShowConfirmPwdCB;                //确认密码可见
    private TextView mResetTV;                         //重置密码

    /**
     * Holds the most recently built captcha popup; showVerificationPopupWindow checks it to decide
     * whether to dismiss or build a new one.
     */
    private PopupWindow mInfoPopupWindow;
    /**
     * Created in initData, started only in getCode's success branch, and cancelled in onDestroy.
     */
    private CountDownTimer mTimer;                     //倒计时

    @Override
    protected int getContentViewId() {
        return R.layout.activity_forget_pwd;
    }

    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.forget_pwd));
        mPhoneET = (EditText) byId(R.id.et_activity_forget_pwd_phone);
        mCodeET = (EditText) byId(R.id.et_activity_forget_pwd_code);
        mSendCodeTV = (TextView) byId(R.id.tv_activity_forget_pwd_send_code);
        mPwdET = (EditText) byId(R.id.et_activity_forget_pwd_new_pwd);
        mShowPwdCB = (CheckBox) byId(R.id.cb_activity_forget_pwd_show_pwd);
        mConfirmPwdET = (EditText) byId(R.id.et_activity_forget_pwd_confirm_pwd);
        mShowConfirmPwdCB = (CheckBox) byId(R.id.cb_activity_forget_pwd_show_confirm_pwd);
        mResetTV = (TextView) byId(R.id.tv_activity_forget_pwd_reset);
    }

    /**
     * Builds, but does not start, the countdown that keeps the send-code view locked for 60000 ms,
     * ticking each 1000 ms.
     */
    @Override
    public void initData() {
        /**
         * 倒计时60秒-每隔一秒onTick()方法执行一次
         * @param millisInFuture  倒计时总时间,单位为毫秒
         * @param countDownInterval 间隔时间,单位为毫秒
         * @param onTick() 每隔countDownInterval秒会回调一次方法onTick(long millisUntilFinished),该方法在每隔countDownInterval秒会回调一次，参数millisUntilFinished:表示剩余时间
         * @param onFinish 计时完成时触发
         */
        mTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick locks the view again, so it stays unclickable until onFinish.
                mSendCodeTV.setClickable(false);
                // Integer division drops the remainder: 42300 ms left shows "42 S".
                mSendCodeTV.setText((millisUntilFinished / 1000) + " S");
            }

            @Override
            public void onFinish() {
                // Unlocks the view so the user can ask for another code.
                mSendCodeTV.setClickable(true);
                mSendCodeTV.setText(getString(R.string.send_code_again));
            }
        };
    }

    @Override
    public void initEvent() {
        // The activity handles these three clicks itself in onClick.
        mBackLL.setOnClickListener(this);
        mSendCodeTV.setOnClickListener(this);
        mResetTV.setOnClickListener(this);
        //密码可见
        mShowPwdCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPwdET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mPwdET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Swapping the transformation method redraws the text; this puts the cursor back
                // at its end.
                mPwdET.setSelection(mPwdET.getText().toString().length());

            }
        });
        //密码确认可见
        mShowConfirmPwdCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mConfirmPwdET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mConfirmPwdET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // The same cursor repositioning for the confirmation field.
                mConfirmPwdET.setSelection(mConfirmPwdET.getText().toString().length());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_top_bar_back:
                finish();
                break;
            case R.id.tv_activity_forget_pwd_send_code:
                // The phone is trimmed and checked for emptiness and format before the captcha
                // opens, so getCode only receives a number that passed CommonUtil.isPhone.
                String phone = mPhoneET.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_input_phone_num));
                    return;
                }
                if (!CommonUtil.isPhone(phone)) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_input_correct_phone));
                    return;
                }
                // The code request itself waits until the captcha succeeds.
                showVerificationPopupWindow(phone);
                break;
            case R.id.tv_activity_forget_pwd_reset:
                String userPhone = mPhoneET.getText().toString().trim();
                String code = mCodeET.getText().toString().trim();
                String pwd = mPwdET.getText().toString().trim();
                String confirmPwd = mConfirmPwdET.getText().toString().trim();
                // Checks run in a fixed order and stop at the first failure with one toast: phone,
                // phone format, code, password, password format, confirmation, then match.
                if (TextUtils.isEmpty(userPhone)) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_input_phone_num));
                    return;
                }
                if (!(CommonUtil.isPhone(userPhone))) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_input_correct_phone));
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_input_verify_code));
                    return;
                }
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_input_pwd));
                    return;
                }
                if (!(CommonUtil.isPassword(pwd))) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_input_pwd_num_between_six_and_sixteen));
                    return;
                }

                if (TextUtils.isEmpty(confirmPwd)) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_input_confirm_pwd));
                    return;
                }
                // Both values were trimmed, so "abc123 " and "abc123" count as equal.
                if (!(pwd.equals(confirmPwd))) {
                    ToastUtil.showShort(mActivity, getString(R.string.pwd_input_not_same));
                    return;
                }
                // Locks the reset view so a second tap cannot send a duplicate request; the
                // failure paths in forgetCode unlock it.
                mResetTV.setClickable(false);
                // forgetCode reads the fields again instead of taking the locals checked here.
                forgetCode();
                break;
        }
    }

    /**
     * 发送验证码
     */
    private void getCode(String codePhone) {
        // Called only from the captcha success callback, after the send-code view was locked.
        Map<String, String> map = new HashMap<>();
        map.put("phone", codePhone);
        map.put("style", "2");
        // checkNum comes from the phone digits: the first three digits times the fourth and fifth,
        // plus the last six, followed by a fixed text suffix. For "13812345678": 138 × 12 + 345678
        // = 347334. A string shorter than six characters, or one with non-digits at these
        // positions, would throw, which is why validation runs first.
        String checkNum = Integer.parseInt(codePhone.substring(0, 3)) * Integer.parseInt(codePhone.substring(3, 5)) + Integer.parseInt(codePhone.substring(codePhone.length() - 6, codePhone.length())) + "nado";
        map.put("checkNum", checkNum);
        LogUtil.e(TAG, map.toString());
        // The parameters pass through RequestManager.encryptParams; enqueue runs the call
        // asynchronously and reports through RetrofitCallBack.
        Call<String> codeCall = RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).getCode(RequestManager.encryptParams(map));
        codeCall.enqueue(new RetrofitCallBack<String>() {
            @Override
            public void onSuccess(String reponseString) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, reponseString);
                try {
                    JSONObject jsonObject = new JSONObject(reponseString);
                    String info = jsonObject.getString("info");
                    int code = jsonObject.getInt("code");
                    // A code of 0 means the server accepted the request; any other value shows the
                    // server's info text and unlocks the view.
                    if (code == 0) {
                        ToastUtil.showShort(mActivity, getString(R.string.code_send_success));
                        // Starting the timer is what keeps the send-code view locked after
                        // success; onTick and onFinish manage it from here.
                        mTimer.start();
                        // The value is discarded, but a missing data key throws into the catch
                        // branch, which unlocks the view while the timer is already running.
                        jsonObject.getString("data");
                    } else {
                        mSendCodeTV.setClickable(true);
                        ToastUtil.showShort(mActivity, info);
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or that lacks info or code, ends here; the view is
                    // unlocked so the user can retry.
                    mSendCodeTV.setClickable(true);
                    e.printStackTrace();
                    LogUtil.e(TAG, e.getMessage());
                    ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                }
            }

            @Override
            public void onError(Throwable t) {
                mSendCodeTV.setClickable(true);
                DialogUtil.hideProgress();
                LogUtil.e(TAG, t.getMessage());
                // Connectivity is checked when the failure arrives, to choose between a no-network
                // toast and a server-error toast.
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * 重置密码
     */
    private void forgetCode() {
        // Sends the reset request with phone, verification code and new password; onClick has
        // already validated these fields and locked the reset view.
        Map<String, String> map = new HashMap<>();
        map.put("phone", mPhoneET.getText().toString().trim());
        map.put("verifyCode", mCodeET.getText().toString().trim());
        map.put("pwd", mPwdET.getText().toString().trim());
        map.put("style", "1");
        // Logs only the key names of the map.
        LogUtil.e(TAG, map.keySet().toString());
        Call<String> sendCode = RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).resetPwd(RequestManager.encryptParams(map));
        sendCode.enqueue(new RetrofitCallBack<String>() {
            @Override
            public void onSuccess(String reponseString) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, reponseString);
                try {
                    JSONObject jsonObject = new JSONObject(reponseString);
                    String info = jsonObject.getString("info");
                    int code = jsonObject.getInt("code");
                    // On acceptance the screen closes; the reset view stays locked because the
                    // activity is finishing.
                    if (code == 0) {
                        // If the data key is absent, the JSONException skips finish() and the
                        // catch branch unlocks the view instead.
                        jsonObject.getString("data");
                        finish();
                    } else {
                        mResetTV.setClickable(true);
                        ToastUtil.showShort(mActivity, info);
                    }
                } catch (JSONException e) {
                    mResetTV.setClickable(true);
                    e.printStackTrace();
                    LogUtil.e(TAG, e.getMessage());
                    ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                }
            }

            @Override
            public void onError(Throwable t) {
                // Each failure path unlocks the reset view so the user can submit again.
                mResetTV.setClickable(true);
                DialogUtil.hideProgress();
                LogUtil.e(TAG, t.getMessage());
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * 显示滑动验证码弹窗
     */
    private void showVerificationPopupWindow(final String codePhone) {
        // Works as a toggle: a showing popup is dismissed; otherwise a fresh popup and captcha are
        // built and replace the field.
        if (mInfoPopupWindow != null && mInfoPopupWindow.isShowing()) {
            mInfoPopupWindow.dismiss();
        } else {
            View view = mInflater.inflate(R.layout.popwindow_verification_slide, null);
            Captcha captchaView = (Captcha) view.findViewById(R.id.cc_popwindow_verification_slide_captcha);
            ImageView ivClose = (ImageView) view.findViewById(R.id.iv_popwindow_verification_slide_close);
            // The returned strings are the captcha's result messages; only onAccess has side
            // effects.
            captchaView.setCaptchaListener(new Captcha.CaptchaListener() {
                @Override
                public String onAccess(long time) {
                    // Locks the send-code view before the request, so taps cannot start a second
                    // request while it is pending.
                    mSendCodeTV.setClickable(false);
                    getCode(codePhone);
                    // The field is read when the callback fires, after the assignment below, so
                    // this closes the popup that holds this captcha.
                    mInfoPopupWindow.dismiss();
                    return "验证通过";
                }

                @Override
                public String onFailed(int failCount) {
                    // A failure only returns a message; the popup stays open for another attempt.
                    return "验证失败";
                }

                @Override
                public String onMaxFailed() {
                    return "验证超过次数";
                }
            });
            // Match-parent width and height make the popup cover the whole form.
            mInfoPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing by hand requests no code and leaves the send-code view clickable.
                    mInfoPopupWindow.dismiss();
                }
            });
            mInfoPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers destruction before initData ran; cancelling stops pending ticks
        // from touching the view after destruction.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }
}
