package com.valsavik.businessfastcircle.ui.account;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.UserBean;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.valsavik.businessfastcircle.event.WechatLoginEvent;
import com.valsavik.businessfastcircle.global.LocalApplication;
import com.valsavik.businessfastcircle.global.constant.Constant;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.MainActivity;
import com.valsavik.businessfastcircle.util.CommonUtil;
import com.valsavik.businessfastcircle.util.CustomDialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.SPUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.util.WechatUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录界面：手机号+密码登录；微信、QQ、微博授权后取第三方用户信息，已绑定手机号的账号直接登录，
 * 未绑定的去绑定手机号（BindPhoneActivity）；并通往注册（RegisterActivity）和忘记密码（ForgetPwdActivity）。
 */
public class LoginActivity extends BaseActivity {
    private static final String TAG = "LoginActivity";

    /**
     * 第三方账号类型，原样传给 BindPhoneActivity（social/thirdPartyBind.do 的 type）
     */
    public static final int TYPE_WECHAT = 1;
    public static final int TYPE_QQ = 2;
    public static final int TYPE_WEIBO = 3;

    /**
     * social/thirdPartyLogin.do 的 code：该第三方账号未绑定手机号
     */
    private static final int CODE_NOT_BOUND = 2;

    private EditText mPhoneET;
    private EditText mPwdET;
    private TextView mLoginTV;
    private TextView mRegisterTV;
    private TextView mForgetPwdTV;
    private ImageView mWechatIV;
    private ImageView mQQIV;
    private ImageView mWeiboIV;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        mPhoneET = byId(R.id.et_activity_login_phone);
        mPwdET = byId(R.id.et_activity_login_pwd);
        mLoginTV = byId(R.id.tv_activity_login_login);
        mRegisterTV = byId(R.id.tv_activity_login_register);
        mForgetPwdTV = byId(R.id.tv_activity_login_forget_pwd);
        mWechatIV = byId(R.id.iv_activity_login_wechat);
        mQQIV = byId(R.id.iv_activity_login_qq);
        mWeiboIV = byId(R.id.iv_activity_login_weibo);
    }

    @Override
    public void initData() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void initEvent() {
        mLoginTV.setOnClickListener(this);
        mRegisterTV.setOnClickListener(this);
        mForgetPwdTV.setOnClickListener(this);
        mWechatIV.setOnClickListener(this);
        mQQIV.setOnClickListener(this);
        mWeiboIV.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_activity_login_login:
                String phone = mPhoneET.getText().toString().trim();
                String pwd = mPwdET.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_input_phone_num));
                    return;
                } else if (!CommonUtil.isPhone(phone)) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_input_correct_phone));
                    return;
                } else if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_input_pwd));
                    return;
                }
                mLoginTV.setClickable(false);
                CustomDialogUtil.showProgress(mActivity, getString(R.string.prompt_in_login));
                login(phone, pwd);
                break;
            case R.id.tv_activity_login_register:
                intent(RegisterActivity.class);
                break;
            case R.id.tv_activity_login_forget_pwd:
                intent(ForgetPwdActivity.class);
                break;
            case R.id.iv_activity_login_wechat:
                if (!WechatUtil.isWechatInstalled(LocalApplication.mIWXApi)) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_please_install_wechat));
                    return;
                }
                // 授权结果由 WXEntryActivity 以 WechatLoginEvent 送回
                WechatUtil.OPERATE_TYPE = 0;
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "login";
                LocalApplication.mIWXApi.sendReq(req);
                break;
            case R.id.iv_activity_login_qq:
                if (!LocalApplication.mTencent.isQQInstalled(mActivity)) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_please_install_qq));
                    return;
                }
                LocalApplication.mTencent.login(mActivity, "all", new IUiListener() {
                    @Override
                    public void onComplete(Object o) {
                        try {
                            String openId = new JSONObject(o.toString()).getString("openid");
                            thirdPartLogin(TYPE_QQ, openId, "", "");
                        } catch (JSONException e) {
                            ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                        }
                    }

                    @Override
                    public void onError(UiError uiError) {
                        ToastUtil.showShort(mActivity, getString(R.string.prompt_login_fail));
                    }

                    @Override
                    public void onCancel() {
                        ToastUtil.showShort(mActivity, getString(R.string.prompt_cancel_login));
                    }
                });
                break;
            case R.id.iv_activity_login_weibo:
                new SsoHandler(mActivity).authorize(new WbAuthListener() {
                    @Override
                    public void onSuccess(Oauth2AccessToken token) {
                        getWeiBoUserInfo(token);
                    }

                    @Override
                    public void cancel() {
                        ToastUtil.showShort(mActivity, getString(R.string.prompt_cancel_login));
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.showShort(mActivity, getString(R.string.prompt_login_fail));
                    }
                });
                break;
        }
    }

    /**
     * 微信授权结果：成功后用授权码换取 access_token
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wechatLoginEvent(WechatLoginEvent event) {
        BaseResp resp = event.getBaseResp();
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                getWechatAccessToken(((SendAuth.Resp) resp).code);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                ToastUtil.showShort(mActivity, getString(R.string.prompt_cancel_login));
                break;
            default:
                ToastUtil.showShort(mActivity, getString(R.string.prompt_third_part_login_fail));
                break;
        }
    }

    /**
     * 登录，应答的处理与 RegisterActivity.login 相同
     */
    private void login(String phone, String pwd) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("pwd", pwd);
        // 日志中不输出密码
        LogUtil.e(TAG, "phone=" + phone);
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).login(RequestManager.encryptParams(map)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String result) {
                CustomDialogUtil.hideProgress();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String info = jsonObject.getString("info");
                    if (jsonObject.getInt("code") == 0) {
                        saveUser(jsonObject.getJSONObject("data"));
                        loginNetease();
                    } else {
                        mLoginTV.setClickable(true);
                        ToastUtil.showShort(mActivity, info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mLoginTV.setClickable(true);
                    LogUtil.e(TAG, e.getMessage());
                    ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                }
            }

            @Override
            public void onError(Throwable msg) {
                mLoginTV.setClickable(true);
                CustomDialogUtil.hideProgress();
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * 保存登录应答中的用户（手机号登录与第三方登录相同）
     */
    private void saveUser(JSONObject data) throws JSONException {
        JSONObject user = data.getJSONObject("user");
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
        SPUtil.put("user", CommonUtil.objectToBase64(AccountManager.sUserBean));
    }

    /**
     * 微信：用授权码换取 access_token 和 openid
     */
    private void getWechatAccessToken(String code) {
        Map<String, String> map = new HashMap<>();
        map.put("appid", Constant.WECHAT_APP_ID);
        map.put("secret", Constant.WECHAT_SECRET);
        map.put("code", code);
        map.put("grant_type", "authorization_code");
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).getWechatLoginAccessToken(map).enqueue(new ThirdPartCallBack() {
            @Override
            void onAnswer(JSONObject answer) throws JSONException {
                getWechatUserInfo(answer.getString("access_token"), answer.getString("openid"));
            }
        });
    }

    /**
     * 微信：取用户的昵称和头像
     */
    private void getWechatUserInfo(String accessToken, String openId) {
        Map<String, String> map = new HashMap<>();
        map.put("access_token", accessToken);
        map.put("openid", openId);
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).getWechatUserInfo(map).enqueue(new ThirdPartCallBack() {
            @Override
            void onAnswer(JSONObject answer) throws JSONException {
                thirdPartLogin(TYPE_WECHAT, answer.getString("openid"), answer.getString("headimgurl"), answer.getString("nickname"));
            }
        });
    }

    /**
     * 微博：取用户的昵称和头像
     */
    private void getWeiBoUserInfo(Oauth2AccessToken token) {
        Map<String, String> map = new HashMap<>();
        map.put("access_token", token.getToken());
        map.put("uid", token.getUid());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).getWeiBoUserInfo(map).enqueue(new ThirdPartCallBack() {
            @Override
            void onAnswer(JSONObject answer) throws JSONException {
                thirdPartLogin(TYPE_WEIBO, answer.getString("idstr"), answer.getString("avatar_large"), answer.getString("screen_name"));
            }
        });
    }

    /**
     * 第三方账号登录：已绑定手机号的直接登录，未绑定的带着第三方的 ID、头像和昵称去绑定手机号
     */
    private void thirdPartLogin(final int type, final String thirdPartId, final String avatar, final String name) {
        Map<String, String> map = new HashMap<>();
        map.put("type", type + "");
        map.put("thirdPartyId", thirdPartId);
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).thirdPartLogin(RequestManager.encryptParams(map)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        saveUser(jsonObject.getJSONObject("data"));
                        loginNetease();
                    } else if (code == CODE_NOT_BOUND) {
                        BindPhoneActivity.open(mActivity, type, thirdPartId, avatar, name);
                    } else {
                        ToastUtil.showShort(mActivity, jsonObject.getString("info"));
                    }
                } catch (JSONException e) {
                    LogUtil.e(TAG, e.getMessage());
                    ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                }
            }

            @Override
            public void onError(Throwable msg) {
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * 微信、微博接口的应答：出错（微信应答中的 errcode，微博的错误状态码）时提示第三方登录失败
     */
    private abstract class ThirdPartCallBack extends RetrofitCallBack<String> {
        abstract void onAnswer(JSONObject answer) throws JSONException;

        @Override
        public void onSuccess(String result) {
            try {
                JSONObject answer = new JSONObject(result);
                if (answer.has("errcode")) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_third_part_login_fail));
                } else {
                    onAnswer(answer);
                }
            } catch (JSONException e) {
                LogUtil.e(TAG, e.getMessage());
                ToastUtil.showShort(mActivity, getString(R.string.data_exception));
            }
        }

        @Override
        public void onError(Throwable msg) {
            if (!NetworkUtil.isConnected()) {
                ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
            } else {
                ToastUtil.showShort(mActivity, getString(R.string.prompt_third_part_login_fail));
            }
        }
    }

    //登录网易服务器
    private void loginNetease() {
        NIMClient.getService(AuthService.class).login(new LoginInfo(AccountManager.sUserBean.getId(), AccountManager.sUserBean.getNeteaseToken())).setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                NimUIKit.setAccount(param.getAccount());
                LogUtil.e(TAG, "onSuccess" + param.getAccount());
                mApp.registerOnlineStatusObservers(true);
                if (mApp.mKickoutLogoutDialog != null && mApp.mKickoutLogoutDialog.isShowing()) {
                    mApp.mKickoutLogoutDialog.dismiss();
                }
                startActivity(new Intent(mActivity, MainActivity.class));
                finish();
            }

            @Override
            public void onFailed(int code) {
                LogUtil.e(TAG, "onFailed=" + code);
                mLoginTV.setClickable(true);
                if (code == 302 || code == 404) {
                    ToastUtil.showShort(mActivity, getString(R.string.netease_account_or_pwd_error) + code);
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.netease_login_fail) + code);
                }
                AccountManager.sUserBean = null;
                SPUtil.remove("user");
            }

            @Override
            public void onException(Throwable exception) {
                mLoginTV.setClickable(true);
                LogUtil.e(TAG, exception.getMessage());
                ToastUtil.showShort(mActivity, getString(R.string.netease_login_fail));
                AccountManager.sUserBean = null;
                SPUtil.remove("user");
            }
        });
    }
}
