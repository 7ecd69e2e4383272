package com.valsavik.businessfastcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;

import com.alibaba.fastjson.JSONObject;
import com.luozm.captcha.Captcha;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.valsavik.businessfastcircle.bean.UserBean;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.ui.MainActivity;
import com.valsavik.businessfastcircle.ui.account.BindPhoneActivity;
import com.valsavik.businessfastcircle.ui.account.ChangePwdActivity;
import com.valsavik.businessfastcircle.ui.account.ForgetPwdActivity;
import com.valsavik.businessfastcircle.ui.account.LoginActivity;
import com.valsavik.businessfastcircle.ui.account.RegisterActivity;
import com.valsavik.businessfastcircle.ui.mine.WebViewActivity;
import com.valsavik.businessfastcircle.util.SPUtil;
import com.valsavik.businessfastcircle.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/**
 * Account jobs run from their screens against stubs/server and, for WeChat/Weibo sign-in, stubs/oauth (the start is in
 * AppStartTest; the settings screen the Mine tab opens is in MineTest).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {
    private static final String SEED_PHONE = "13800000101";
    private static final String SEED_PWD = "123456";

    @Before
    public void signedOut() {
        AccountManager.sUserBean = null;
        NIMClient.getService(AuthService.class).logout();
    }

    /** The seed user's password back as it was, for the next test on the same server. */
    @After
    public void restoreSeedPassword() {
        seedUser().put("pwd", SEED_PWD);
    }

    /** No WeChat or Weibo account on the device (so no WeChat installed) for the next test. */
    @After
    public void noDeviceAccounts() {
        System.clearProperty("bfc.wechat.account");
        System.clearProperty("bfc.weibo.account");
    }

    @Test
    public void registerWithPhoneCode() throws Exception {
        String phone = "13912345678";
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        type(register, R.id.et_activity_register_phone, phone);
        sendCode(register, R.id.tv_activity_register_send_code);
        type(register, R.id.et_activity_register_code, sServer.store().lastCode(phone).getString("code"));
        type(register, R.id.et_activity_register_business_name, "鲜花小铺");
        type(register, R.id.et_activity_register_pwd, "abc123");
        type(register, R.id.et_activity_register_confirm_pwd, "abc123");
        click(register, R.id.iv_register_check_http);
        click(register, R.id.tv_activity_register_register);

        waitFor(() -> register.isFinishing());
        assertStarted(register, MainActivity.class);
        JSONObject user = sServer.store().find(sServer.store().users, "phone", phone);
        assertEquals("鲜花小铺", user.getString("name"));
        assertEquals(user.getString("loginToken"), AccountManager.sUserBean.getLoginToken());
        assertEquals(user.getString("id"), imAccount());
        assertFalse(((String) SPUtil.get("user", "")).isEmpty());
    }

    @Test
    public void wrongRegistrationCodeIsRefused() throws Exception {
        String phone = "13912345679";
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        type(register, R.id.et_activity_register_phone, phone);
        sendCode(register, R.id.tv_activity_register_send_code);
        String wrong = "000000".equals(sServer.store().lastCode(phone).getString("code")) ? "111111" : "000000";
        type(register, R.id.et_activity_register_code, wrong);
        type(register, R.id.et_activity_register_business_name, "鲜花小铺");
        type(register, R.id.et_activity_register_pwd, "abc123");
        type(register, R.id.et_activity_register_confirm_pwd, "abc123");
        click(register, R.id.iv_register_check_http);
        click(register, R.id.tv_activity_register_register);

        waitForToast("验证码错误");
        assertNull(sServer.store().find(sServer.store().users, "phone", phone));
        assertNull(AccountManager.sUserBean);
    }

    @Test
    public void loginWithPassword() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.et_activity_login_phone, SEED_PHONE);
        type(login, R.id.et_activity_login_pwd, SEED_PWD);
        click(login, R.id.tv_activity_login_login);

        waitFor(() -> login.isFinishing());
        assertStarted(login, MainActivity.class);
        JSONObject user = seedUser();
        assertEquals(user.getString("loginToken"), AccountManager.sUserBean.getLoginToken());
        assertEquals("鲜果坊", AccountManager.sUserBean.getNickname());
        assertEquals("101", imAccount());
    }

    @Test
    public void signedInUserIsRestoredAtTheNextStart() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.et_activity_login_phone, SEED_PHONE);
        type(login, R.id.et_activity_login_pwd, SEED_PWD);
        click(login, R.id.tv_activity_login_login);
        waitFor(() -> login.isFinishing());

        // the process ends: memory and the IM session are gone, the saved user stays
        AccountManager.sUserBean = null;
        NIMClient.getService(AuthService.class).logout();
        RuntimeEnvironment.getApplication().onCreate();

        assertEquals("101", AccountManager.sUserBean.getId());
        assertEquals(seedUser().getString("loginToken"), AccountManager.sUserBean.getLoginToken());
        waitFor(() -> NIMClient.getStatus() == StatusCode.LOGINED);
        assertEquals("101", imAccount());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        String loginToken = seedUser().getString("loginToken");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.et_activity_login_phone, SEED_PHONE);
        click(login, R.id.tv_activity_login_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_activity_login_pwd, "654321");
        click(login, R.id.tv_activity_login_login);

        waitForToast("密码错误");
        assertFalse(login.isFinishing());
        assertNull(AccountManager.sUserBean);
        assertEquals(loginToken, seedUser().getString("loginToken"));
    }

    @Test
    public void wechatLoginBindsANewPhone() throws Exception {
        System.setProperty("bfc.wechat.account", "o_wx_ming");
        String phone = "13912340001";
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.iv_activity_login_wechat);
        // WeChat's answer reaches the app's entry screen as on a device
        Intent answer = shadowOf(login).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();

        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("o_wx_ming", next.getStringExtra("third_part_id"));
        assertEquals("阿明", next.getStringExtra("third_part_name"));
        assertTrue(next.getStringExtra("third_part_avatar").endsWith("/img/wx_ming.png"));
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, next).setup().get();
        type(bind, R.id.et_activity_bind_phone_phone, phone);
        sendCode(bind, R.id.tv_activity_bind_phone_send_code);
        type(bind, R.id.et_activity_bind_phone_code, sServer.store().lastCode(phone).getString("code"));
        click(bind, R.id.tv_activity_bind_phone_bind);

        waitFor(() -> bind.isFinishing());
        assertStarted(bind, MainActivity.class);
        assertTrue(login.isFinishing());
        JSONObject user = sServer.store().find(sServer.store().users, "phone", phone);
        assertEquals("阿明", user.getString("name"));
        assertEquals(next.getStringExtra("third_part_avatar"), user.getString("headPic"));
        assertEquals("o_wx_ming", user.getString("thirdParty1"));
        assertEquals(user.getString("id"), imAccount());
    }

    @Test
    public void weiboLoginBindsTheSeedPhoneThenSignsIn() throws Exception {
        System.setProperty("bfc.weibo.account", "6001");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.iv_activity_login_weibo);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals("鲜果坊的微博", next.getStringExtra("third_part_name"));
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, next).setup().get();
        type(bind, R.id.et_activity_bind_phone_phone, SEED_PHONE);
        sendCode(bind, R.id.tv_activity_bind_phone_send_code);
        type(bind, R.id.et_activity_bind_phone_code, sServer.store().lastCode(SEED_PHONE).getString("code"));
        click(bind, R.id.tv_activity_bind_phone_bind);
        waitFor(() -> bind.isFinishing());
        assertEquals("6001", seedUser().getString("thirdParty3"));
        assertEquals("鲜果坊", seedUser().getString("name"));

        // signed out, the linked Weibo account signs in at once
        signedOut();
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        click(again, R.id.iv_activity_login_weibo);
        waitFor(() -> again.isFinishing());
        assertStarted(again, MainActivity.class);
        assertEquals(seedUser().getString("loginToken"), AccountManager.sUserBean.getLoginToken());
        assertEquals("101", imAccount());
    }

    @Test
    public void resetForgottenPassword() throws Exception {
        ForgetPwdActivity forget = Robolectric.setupActivity(ForgetPwdActivity.class);
        type(forget, R.id.et_activity_forget_pwd_phone, SEED_PHONE);
        sendCode(forget, R.id.tv_activity_forget_pwd_send_code);
        type(forget, R.id.et_activity_forget_pwd_code, sServer.store().lastCode(SEED_PHONE).getString("code"));
        type(forget, R.id.et_activity_forget_pwd_new_pwd, "newpwd1");
        type(forget, R.id.et_activity_forget_pwd_confirm_pwd, "newpwd1");
        click(forget, R.id.tv_activity_forget_pwd_reset);

        waitFor(() -> forget.isFinishing());
        assertEquals("newpwd1", seedUser().getString("pwd"));
    }

    @Test
    public void wrongResetCodeIsRefused() throws Exception {
        ForgetPwdActivity forget = Robolectric.setupActivity(ForgetPwdActivity.class);
        type(forget, R.id.et_activity_forget_pwd_phone, SEED_PHONE);
        sendCode(forget, R.id.tv_activity_forget_pwd_send_code);
        String wrong = "000000".equals(sServer.store().lastCode(SEED_PHONE).getString("code")) ? "111111" : "000000";
        type(forget, R.id.et_activity_forget_pwd_code, wrong);
        type(forget, R.id.et_activity_forget_pwd_new_pwd, "newpwd1");
        type(forget, R.id.et_activity_forget_pwd_confirm_pwd, "newpwd1");
        click(forget, R.id.tv_activity_forget_pwd_reset);

        waitForToast("验证码错误");
        assertFalse(forget.isFinishing());
        assertEquals(SEED_PWD, seedUser().getString("pwd"));
    }

    @Test
    public void changeLoginPassword() throws Exception {
        signInSeedUser();
        ChangePwdActivity change = Robolectric.setupActivity(ChangePwdActivity.class);
        assertEquals("验证码将发送至：138****0101", text(change, R.id.tv_activity_change_pwd_forget_code_prompt));
        sendCode(change, R.id.tv_activity_change_pwd_send_code);
        type(change, R.id.et_activity_change_pwd_code, sServer.store().lastCode(SEED_PHONE).getString("code"));
        type(change, R.id.et_activity_change_pwd_new_pwd, "newpwd2");
        type(change, R.id.et_activity_change_pwd_confirm_pwd, "newpwd2");
        click(change, R.id.tv_activity_change_pwd_reset);

        waitFor(() -> AccountManager.sUserBean == null);
        assertStarted(change, LoginActivity.class);
        assertEquals("newpwd2", seedUser().getString("pwd"));
        assertEquals("", SPUtil.get("user", ""));
        assertEquals(StatusCode.UNLOGIN, NIMClient.getStatus());
    }

    @Test
    public void passwordsMustMatch() throws Exception {
        signInSeedUser();
        ChangePwdActivity change = Robolectric.setupActivity(ChangePwdActivity.class);
        type(change, R.id.et_activity_change_pwd_code, "123456");
        type(change, R.id.et_activity_change_pwd_new_pwd, "newpwd2");
        type(change, R.id.et_activity_change_pwd_confirm_pwd, "newpwd3");
        click(change, R.id.tv_activity_change_pwd_reset);

        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertEquals(SEED_PWD, seedUser().getString("pwd"));
    }

    @Test
    public void readUserAgreement() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("webview_type", WebViewActivity.TYPE_USER);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("用户协议", text(web, R.id.tv_layout_top_bar_title));

        WebView page = web.findViewById(R.id.wv_activity_webview_show_detail);
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("用户协议：请遵守法律法规，文明使用本平台。"));
    }

    /** The seed user signed in as LoginActivity leaves it: saved user, login token, IM account. */
    private void signInSeedUser() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.et_activity_login_phone, SEED_PHONE);
        type(login, R.id.et_activity_login_pwd, SEED_PWD);
        click(login, R.id.tv_activity_login_login);
        waitFor(() -> login.isFinishing());
        UserBean user = AccountManager.sUserBean;
        assertEquals(SEED_PHONE, user.getPhone());
    }

    /** Taps "send code", slides the captcha to its end and waits for the server to answer. */
    private void sendCode(Activity activity, int sendCodeId) throws Exception {
        click(activity, sendCodeId);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Captcha captcha = popup.findViewById(R.id.cc_popwindow_verification_slide_captcha);
        ((SeekBar) captcha.getChildAt(0)).setProgress(100);
        waitForToast("验证码发送成功");
    }

    private static JSONObject seedUser() {
        return sServer.store().find(sServer.store().users, "phone", SEED_PHONE);
    }

    private static String imAccount() {
        return NIMClient.getStatus() == StatusCode.LOGINED ? NimUIKit.getAccount() : null;
    }

    private static void assertStarted(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    private static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
