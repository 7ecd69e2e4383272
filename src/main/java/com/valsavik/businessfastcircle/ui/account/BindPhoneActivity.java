/*
 * Finishes a third-party sign-in by binding a phone number. The caller passes the third-party
 * type, id, avatar and name through open, and the user types a phone number and an SMS code.
 * Tapping send first shows a slide captcha popup; passing it calls getCode, and on success a
 * 60-second countdown runs on the send button. Confirming calls bindPhone, which stores the
 * returned user in AccountManager.sUserBean and in SPUtil under "user", then loginNetease signs
 * into NetEase IM. If that login succeeds, the login screen closes and MainActivity opens; if it
 * fails, the stored user is cleared again.
 */
package com.valsavik.businessfastcircle.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import com.valsavik.businessfastcircle.util.CommonUtil;
import com.valsavik.businessfastcircle.util.DialogUtil;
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
 * Description：绑定手机号界面
 */
public class BindPhoneActivity extends BaseActivity {
    private static final String TAG = "BindPhoneActivity";

    private LinearLayout mBackLL;
    private EditText mPhoneET;
    private EditText mCodeET;
    private TextView mSendCodeTV;
    private TextView mConfirmTV;

    /**
     * Is -1 when the "type" extra is missing, and bindPhone sends it to the server as text.
     */
    private int mType;
    /**
     * These three are null if not passed, and bindPhone puts them into the request as they are.
     */
    private String mThirdPartId;
    private String mThirdPartAvatar;
    private String mThirdPartName;

    /**
     * Built in initData, started only after the server confirms a code was sent, and cancelled in
     * onDestroy.
     */
    private CountDownTimer mTimer;
    /**
     * showVerificationPopupWindow creates a new popup each time it opens one and keeps only the
     * latest here.
     */
    private PopupWindow mInfoPopupWindow;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        mPhoneET = (EditText) byId(R.id.et_activity_bind_phone_phone);
        mCodeET = (EditText) byId(R.id.et_activity_bind_phone_code);
        mSendCodeTV = (TextView) byId(R.id.tv_activity_bind_phone_send_code);
        mConfirmTV = (TextView) byId(R.id.tv_activity_bind_phone_bind);
    }

    @Override
    public void initData() {
        mType = getIntent().getIntExtra("type", -1);
        mThirdPartId = getIntent().getStringExtra("third_part_id");
        mThirdPartAvatar = getIntent().getStringExtra("third_part_avatar");
        mThirdPartName = getIntent().getStringExtra("third_part_name");

        // 初始化定时器，每秒执行一次
        mTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Disabling the button again on every tick keeps it unclickable for the whole
                // countdown, even if an error path re-enabled it.
                mSendCodeTV.setClickable(false);
                mSendCodeTV.setText(millisUntilFinished / 1000 + " S");
            }

            @Override
            public void onFinish() {
                // Apart from the error paths in getCode, only this point makes the send button
                // clickable again.
                mSendCodeTV.setClickable(true);
                mSendCodeTV.setText(getString(R.string.send_code_again));
            }
        };
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mSendCodeTV.setOnClickListener(this);
        mConfirmTV.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from writing to the views of a destroyed activity.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_top_bar_back:
                finish();
                break;
            case R.id.tv_activity_bind_phone_send_code:
                // The number is checked before the captcha appears, so getCode always gets a
                // non-empty string that passed CommonUtil.isPhone.
                String phone = mPhoneET.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_input_phone_num));
                } else if (!CommonUtil.isPhone(phone)) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_input_correct_phone));
                } else {
                    showVerificationPopupWindow(phone);
                }
                break;
            case R.id.tv_activity_bind_phone_bind:
                // Only phone format and a non-empty code are checked here; the server decides
                // whether the code is right.
                String codePhone = mPhoneET.getText().toString().trim();
                String code = mCodeET.getText().toString().trim();
                if (TextUtils.isEmpty(codePhone)) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_input_phone_num));
                } else if (!CommonUtil.isPhone(codePhone)) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_input_correct_phone));
                } else if (TextUtils.isEmpty(code)) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_input_verify_code));
                } else {
                    // bindPhone reads both fields again itself instead of taking these locals.
                    bindPhone();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the third-party identity, phone and code as one encrypted parameter map, and on
     * success builds the session that loginNetease depends on.
     */
    private void bindPhone() {
        Map<String, String> params = new HashMap<>();
        params.put("type", mType + "");
        params.put("thirdPartyId", mThirdPartId);
        params.put("thirdPartyIcon", mThirdPartAvatar);
        params.put("thirdPartyName", mThirdPartName);
        params.put("phone", mPhoneET.getText().toString().trim());
        params.put("verifyCode", mCodeET.getText().toString().trim());
        LogUtil.e(TAG, params.toString());

        RetrofitRequestInterface retrofitRequestInterface = RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class);

        // The parameters go through RequestManager.encryptParams before the call is queued, and
        // the result arrives in the RetrofitCallBack below.
        retrofitRequestInterface.bindPhone(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String result) {
                DialogUtil.hideProgress();

                LogUtil.e(TAG, result);
                try {
                    JSONObject object = new JSONObject(result);
                    String info = object.getString("info");
                    int code = object.getInt("code");
                    // A code of 0 means the phone was bound; any other value shows the server's
                    // info text and stores nothing.
                    if (code == 0) {
                        JSONObject data = object.getJSONObject("data");
                        JSONObject user = data.getJSONObject("user");
                        // A fresh UserBean replaces any earlier one. Every key read below is
                        // required: a missing one throws JSONException into the catch, and
                        // sUserBean then keeps only the fields set before it.
                        AccountManager.sUserBean = new UserBean();
                        AccountManager.sUserBean.setId(user.getString("id"));
                        AccountManager.sUserBean.setPhone(user.getString("phone"));
                        AccountManager.sUserBean.setNeteaseToken(user.getString("token"));
                        AccountManager.sUserBean.setNickname(user.getString("name"));
                        AccountManager.sUserBean.setAvatar(user.getString("headPic"));
                        AccountManager.sUserBean.setCircleFriendBg(user.getString("bgPic"));
                        AccountManager.sUserBean.setCode(user.getString("cardPic"));
                        AccountManager.sUserBean.setLoginToken(data.getString("loginToken"));
                        AccountManager.sUserBean.setUserType(user.getString("type"));
                        AccountManager.sUserBean.setCreateTime(user.getString("createTime"));
                        // The user is saved as Base64 of the bean under "user"; the failure paths
                        // in loginNetease remove this key again.
                        SPUtil.put("user", CommonUtil.objectToBase64(AccountManager.sUserBean));
                        // The IM login uses the id and NetEase token that were just stored.
                        loginNetease();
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
            public void onError(Throwable t) {
                DialogUtil.hideProgress();

                LogUtil.e(TAG, t.getMessage());
                // A failed call is reported as a network problem when there is no connection, and
                // as a server error otherwise.
                if (!NetworkUtil.isConnected()) { // 网络不可用
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * Logs into NetEase IM with the bound user's id and token. Success moves on to the main
     * screen; failure or an exception undoes the saved session, so no half-logged-in user stays
     * stored.
     */
    private void loginNetease() {
        //登录网易IM
        NIMClient.getService(AuthService.class).login(new LoginInfo(AccountManager.sUserBean.getId(), AccountManager.sUserBean.getNeteaseToken()))
                .setCallback(new RequestCallback<LoginInfo>() {

                    @Override
                    public void onSuccess(LoginInfo param) {
                        // 设置当前登录用户，方便后续获取。NimUIKit在账户相关回调中进行处理
                        NimUIKit.setAccount(param.getAccount());
                        LogUtil.e(TAG, "onSuccess" + param.getAccount());
                        // Online-status observers are registered only once the IM account is
                        // known.
                        mApp.registerOnlineStatusObservers(true);

                        // 取消被踢下线弹出的对话框
                        if (mApp.mKickoutLogoutDialog != null && mApp.mKickoutLogoutDialog.isShowing()) {
                            mApp.mKickoutLogoutDialog.dismiss();
                        }

                        // LoginActivity is finished as well, so going back from MainActivity does
                        // not return to the login flow.
                        mActivityUtil.finishActivity(LoginActivity.class);
                        startActivity(new Intent(mActivity, MainActivity.class));
                        finish();
                    }

                    @Override
                    public void onFailed(int code) {
                        LogUtil.e(TAG, "onFailed=" + code);
                        // Codes 302 and 404 get the account-or-password message and all others the
                        // generic failure; in both cases the numeric code is appended.
                        if (code == 302 || code == 404) {
                            ToastUtil.showShort(mActivity, getString(R.string.netease_account_or_pwd_error) + code);
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.netease_login_fail) + code);
                        }

                        // The bean and the "user" preference are cleared, so a later start does
                        // not restore a session whose IM login failed.
                        AccountManager.sUserBean = null;
                        SPUtil.remove("user");
                    }

                    @Override
                    public void onException(Throwable exception) {
                        LogUtil.e(TAG, exception.getMessage());
                        // Unlike onFailed, no code is appended here.
                        ToastUtil.showShort(mActivity, getString(R.string.netease_login_fail));
                        AccountManager.sUserBean = null;
                        SPUtil.remove("user");
                    }
                });
    }

    /**
     * Asks the server to send an SMS code to codePhone. It is only called from the captcha's
     * onAccess, which has already disabled the send button, so each failure path below must
     * re-enable it.
     */
    private void getCode(final String codePhone) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", codePhone);
        params.put("style", "1");
        // For 13812345678 this is 138 × 12 + 345678 = 1656 + 345678 = 347334, sent as
        // "347334nado". It relies on the number having passed CommonUtil.isPhone, because a
        // non-digit or a string shorter than six characters would throw here.
        params.put("checkNum", (Integer.parseInt(codePhone.substring(0, 3)) * Integer.parseInt(codePhone.substring(3, 5)) + Integer.parseInt(codePhone.substring(codePhone.length() - 6, codePhone.length()))) + "nado");
        LogUtil.e(TAG, params.toString());
        RetrofitRequestInterface retrofitRequestInterface = RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class);
        retrofitRequestInterface.getCode(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String result) {
                DialogUtil.hideProgress();

                LogUtil.e(TAG, result);
                try {
                    JSONObject object = new JSONObject(result);
                    String info = object.getString("info");
                    int code = object.getInt("code");
                    if (code == 0) {
                        ToastUtil.showShort(mActivity, getString(R.string.code_send_success));
                        // The countdown starts only after the server confirms the send.
                        mTimer.start();

                        // The value is read but not used. A missing "data" key still throws into
                        // the catch, which re-enables the button, but the running timer's next
                        // tick disables it again.
                        object.getString("data");
                    } else {
                        // The button is re-enabled here because no countdown was started.
                        mSendCodeTV.setClickable(true);
                        ToastUtil.showShort(mActivity, info);
                    }
                } catch (JSONException e) {
                    mSendCodeTV.setClickable(true);
                    e.printStackTrace();
                    LogUtil.e(TAG, e.getMessage());
                    ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                }
            }

            @Override
            public void onError(Throwable t) {
                // The button is re-enabled so the user can try again, since no countdown was
                // started.
                mSendCodeTV.setClickable(true);
                DialogUtil.hideProgress();

                LogUtil.e(TAG, t.getMessage());
                if (!NetworkUtil.isConnected()) { // 网络不可用
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }


    /**
     * Acts as a toggle: if the popup is already showing, a tap only closes it and no code is
     * requested. Otherwise it builds a new captcha popup whose success callback requests the code
     * for codePhone.
     */
    private void showVerificationPopupWindow(final String codePhone) {
        if (mInfoPopupWindow != null && mInfoPopupWindow.isShowing()) {
            mInfoPopupWindow.dismiss();
            return;
        } else {
            // The layout is inflated without a parent because the PopupWindow hosts it.
            View contentView = mInflater.inflate(R.layout.popwindow_verification_slide, null);
            Captcha captcha = (Captcha) contentView.findViewById(R.id.cc_popwindow_verification_slide_captcha);
            ImageView closeIV = (ImageView) contentView.findViewById(R.id.iv_popwindow_verification_slide_close);

            captcha.setCaptchaListener(new Captcha.CaptchaListener() {
                @Override
                public String onAccess(long time) {
                    mSendCodeTV.setClickable(false);
                    getCode(codePhone);
                    mInfoPopupWindow.dismiss();
                    return "验证通过";
                }

                @Override
                public String onFailed(int count) {
                    return "验证失败";
                }

                @Override
                public String onMaxFailed() {
                    return "验证超过次数";
                }
            });

            // The popup fills the screen, so it covers the form until it is closed or the captcha
            // passes.
            mInfoPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            closeIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mInfoPopupWindow.dismiss();
                }
            });
            // 显示PopupWindow
            mInfoPopupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
        }
    }


    /**
     * @param context           上下文
     * @param type              类型
     * @param thirdPartId       第三方ID
     * @param thirdPartAvatar   第三方头像
     * @param thirdPartNickname 第三方昵称
     */
    public static void open(Activity context, int type, String thirdPartId, String thirdPartAvatar, String thirdPartNickname) {
        // The extra keys must match the ones initData reads.
        Intent intent = new Intent(context, BindPhoneActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("third_part_id", thirdPartId);
        intent.putExtra("third_part_avatar", thirdPartAvatar);
        intent.putExtra("third_part_name", thirdPartNickname);
        context.startActivity(intent);
    }
}
