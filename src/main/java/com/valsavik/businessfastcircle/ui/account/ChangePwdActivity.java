/*
 * Lets the logged-in user set a new password after confirming an SMS verification code sent to the
 * phone stored in AccountManager.sUserBean. initView binds the views, initData builds the resend
 * countdown and shows a prompt with the masked phone number, and initEvent wires the clicks and
 * the show-password toggles. initData uses mBlueFCS and mCodePromptTV, so initView must run before
 * it. Tapping send opens a slide captcha popup, and only a passed captcha calls getCode, which
 * starts the countdown on success. Tapping reset validates the input, disables the button and
 * calls changePwd, which logs out on success and re-enables the button on any failure.
 */
package com.valsavik.businessfastcircle.ui.account;

import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.luozm.captcha.Captcha;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.manager.AccountManager;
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

public class ChangePwdActivity extends BaseActivity {

    private static final String TAG = "ChangePwdActivity";

    private ImageView mBackIV;

    private TextView mCodePromptTV;

    private EditText mCodeET;

    private TextView mSendCodeTV;

    private EditText mPwdET;

    private CheckBox mShowPwdCB;

    private EditText mConfirmPwdET;

    private CheckBox mShowConfirmPwdCB;

    private TextView mResetTV;

    /**
     * Counts down the wait before another code can be requested. It is started only after getCode
     * gets code 0 and is cancelled in onDestroy.
     */
    private CountDownTimer mTimer;

    /**
     * Colours the masked phone number in the prompt built by initData.
     */
    private ForegroundColorSpan mBlueFCS;

    /**
     * Holds the captcha popup so a second tap on send dismisses the open one instead of stacking
     * another.
     */
    private PopupWindow mInfoPopupWindow;

    @Override
    protected int getContentViewId () {
        return R.layout.activity_change_pwd;
    }

    @Override
    public void initView () {
        mBackIV = (ImageView) byId(R.id.iv_activity_change_pwd_back);
        mCodePromptTV = (TextView) byId(R.id.tv_activity_change_pwd_forget_code_prompt);
        mCodeET = (EditText) byId(R.id.et_activity_change_pwd_code);
        mSendCodeTV = (TextView) byId(R.id.tv_activity_change_pwd_send_code);
        mPwdET = (EditText) byId(R.id.et_activity_change_pwd_new_pwd);
        mShowPwdCB = (CheckBox) byId(R.id.cb_activity_change_pwd_show_pwd);
        mConfirmPwdET = (EditText) byId(R.id.et_activity_change_pwd_confirm_pwd);
        mShowConfirmPwdCB = (CheckBox) byId(R.id.cb_activity_change_pwd_show_confirm_pwd);
        mResetTV = (TextView) byId(R.id.tv_activity_change_pwd_reset);

        mBlueFCS = new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.colorBlue));
    }

    @Override
    public void initData () {
        // Sixty seconds with a tick each second. The send view stays unclickable while the timer
        // runs and becomes clickable again only in onFinish.
        mTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                //设置不可点击
                mSendCodeTV.setClickable(false);
                // 显示倒计时秒数
                mSendCodeTV.setText(millisUntilFinished / 1000 + " S");
            }

            @Override
            public void onFinish() {
                //重新给Button设置文字
                mSendCodeTV.setClickable(true);
                mSendCodeTV.setText(getString(R.string.send_code_again));
            }
        };

        // Masks the phone as its first three and its last four characters, taken from offsets 7 to
        // 11. A stored phone shorter than 11 characters makes substring throw.
        SpannableString codePhone = new SpannableString(getString(R.string.prompt_code_alreday_send,
                            AccountManager.sUserBean.getPhone().substring(0, 3), AccountManager.sUserBean.getPhone().substring(7, 11)));
        // Fixed character offsets 8 to 19 of the formatted prompt. If the formatted text is
        // shorter than 19 characters, setSpan throws.
        codePhone.setSpan(mBlueFCS, 8, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mCodePromptTV.setVisibility(View.VISIBLE);
        mCodePromptTV.setText(codePhone);
    }

    @Override
    public void initEvent () {
        mBackIV.setOnClickListener(this);
        mSendCodeTV.setOnClickListener(this);
        mResetTV.setOnClickListener(this);
        mShowPwdCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //如果选中，显示密码
                if(isChecked){
                    mPwdET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    //否则隐藏密码
                    mPwdET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Moves the cursor back to the end of the text after the transformation change, so
                // typing continues after the existing characters.
                mPwdET.setSelection(mPwdET.getText().toString().length());
            }
        });
        mShowConfirmPwdCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked){
                    mConfirmPwdET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    mConfirmPwdET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

                // Same cursor reset as for the first password field.
                mConfirmPwdET.setSelection(mConfirmPwdET.getText().toString().length());
            }
        });
    }

    @Override
    protected void onDestroy () {
        // Cancelling stops onTick and onFinish from touching the send view after the activity is
        // gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick (View v) {
        switch (v.getId()) {
            case R.id.iv_activity_change_pwd_back:
                finish();
                break;
            case R.id.tv_activity_change_pwd_send_code:
                // Only opens the captcha. The code request itself starts from the captcha's
                // onAccess callback.
                showVerificationPopupWindow(AccountManager.sUserBean.getPhone());
                break;
            case R.id.tv_activity_change_pwd_reset:
                // All three inputs are trimmed, so leading and trailing spaces are neither counted
                // nor sent.
                String code = mCodeET.getText().toString().trim();
                String pwd = mPwdET.getText().toString().trim();
                String confirmPwd = mConfirmPwdET.getText().toString().trim();

                // Checks run in a fixed order and stop at the first failure with its own toast:
                // code present, password present, password accepted by CommonUtil.isPassword,
                // confirmation present, confirmation equal.
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_input_verify_code));
                    return;
                }

                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_input_pwd));
                    return;
                }

                if (!CommonUtil.isPassword(pwd)) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_input_pwd_num_between_six_and_sixteen));
                    return;
                }

                if (TextUtils.isEmpty(confirmPwd)) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_input_confirm_pwd));
                    return;
                }

                if (!pwd.equals(confirmPwd)) {
                    ToastUtil.showShort(mActivity, getString(R.string.pwd_input_not_same));
                    return;
                }
                // Disabled so repeated taps cannot send several reset requests. changePwd's
                // callbacks re-enable it on every failure path.
                mResetTV.setClickable(false);
                changePwd();
                break;
            default:
                break;
        }
    }

    /**
     * Requests an SMS code with style "3". The checkNum is the first three digits times digits
     * four and five, plus the last six digits, followed by "nado". For example, 12345678901 gives
     * 123 * 45 = 5535, plus 678901, giving "684436nado". A phone shorter than six characters, or
     * one with non-digits in those positions, makes substring or parseInt throw before any request
     * is sent.
     */
    private void getCode(String phone) {

        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("style", "3");
        params.put("checkNum", (Integer.parseInt(phone.substring(0, 3)) * Integer.parseInt(phone.substring(3, 5))) +
                Integer.parseInt(phone.substring(phone.length() - 6, phone.length())) + "nado");
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getCode(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess (String data) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String info = jsonObject.getString("info");
                    int code = jsonObject.getInt("code");
                    // Code 0 means the code was sent. Any other code shows the server's info text
                    // and lets the user try again.
                    if (code == 0) {
                        ToastUtil.showShort(mActivity, getString(R.string.code_send_success));
                        // The timer keeps the send view unclickable until it finishes.
                        mTimer.start();
                        // Throws JSONException when "data" is absent, which sends a successful
                        // response into the data-exception branch after the countdown has already
                        // started.
                        jsonObject.getString("data");
                    } else {
                        mSendCodeTV.setClickable(true);
                        ToastUtil.showShort(mActivity, info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mSendCodeTV.setClickable(true);
                    LogUtil.e(TAG, e.getMessage());
                    ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                }
            }

            @Override
            public void onError (Throwable e) {
                mSendCodeTV.setClickable(true);
                DialogUtil.hideProgress();
                LogUtil.e(TAG, e.getMessage());
                // Tells a missing connection apart from a server-side failure so the user sees the
                // right message.
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * Sends the stored phone, the trimmed code and the trimmed new password with style "2". It
     * reads the fields again instead of taking the values onClick already validated, so the two
     * stay identical only because both trim the same views.
     */
    private void changePwd() {
        Map<String, String> params = new HashMap<>();
        params.put("phone", AccountManager.sUserBean.getPhone());
        params.put("verifyCode", mCodeET.getText().toString().trim());
        params.put("pwd", mPwdET.getText().toString().trim());
        params.put("style", "2");
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .resetPwd(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess (String data) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, data);
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            // On code 0 the user is logged out through AccountManager.logout, so
                            // the next session has to use the new password.
                            if (code == 0) {
                                // 修改密码成功之后直接退出登录
                                jsonObject.getString("data");
                                AccountManager.logout(mActivity);
                            } else {
                                // Any non-zero code re-enables reset and shows the server's info
                                // text.
                                mResetTV.setClickable(true);
                                ToastUtil.showShort(mActivity, info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mResetTV.setClickable(true);
                            LogUtil.e(TAG, e.getMessage());
                            ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                        }
                    }

                    @Override
                    public void onError (Throwable e) {
                        // A network or server failure re-enables reset so the user can submit
                        // again.
                        mResetTV.setClickable(true);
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
     * Acts as a toggle. If the popup is showing it is dismissed, otherwise a new captcha popup is
     * inflated and shown full-screen.
     */
    private void showVerificationPopupWindow(final String codePhone) {

        if (mInfoPopupWindow != null && mInfoPopupWindow.isShowing()) {
            mInfoPopupWindow.dismiss();
        } else {

            View view = mInflater.inflate(R.layout.popwindow_verification_slide, null);
            Captcha captcha = (Captcha) view.findViewById(R.id.cc_popwindow_verification_slide_captcha);
            ImageView closeIV = (ImageView) view.findViewById(R.id.iv_popwindow_verification_slide_close);

            // The strings returned by these callbacks are handed back to the captcha view. Only
            // onAccess triggers any work here.
            captcha.setCaptchaListener(new Captcha.CaptchaListener() {
                @Override
                public String onAccess (long time) {
                    // Disabled before the request so the user cannot trigger a second code request
                    // while this one is in flight.
                    mSendCodeTV.setClickable(false);
                    getCode(codePhone);
                    // Dismisses the popup after starting the request. Outside the popup, the send
                    // view is the only way to reach another code request.
                    mInfoPopupWindow.dismiss();
                    return "验证通过";
                }

                @Override
                public String onFailed (int count) {
                    return "验证失败";
                }

                @Override
                public String onMaxFailed () {
                    return "验证超过次数";
                }
            });

            // The popup fills the whole window and is centred at offset 0, 0 by showAtLocation.
            mInfoPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // The close icon dismisses the popup without requesting a code, so the send view stays
            // clickable.
            closeIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    mInfoPopupWindow.dismiss();
                }
            });

            mInfoPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        }
    }
}
