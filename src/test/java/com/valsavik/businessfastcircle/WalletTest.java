package com.valsavik.businessfastcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.SeekBar;

import com.alibaba.fastjson.JSONObject;
import com.luozm.captcha.Captcha;
import com.valsavik.businessfastcircle.bean.UserBean;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.account.LoginActivity;
import com.valsavik.businessfastcircle.ui.mine.ChangePayPwdActivity;
import com.valsavik.businessfastcircle.ui.mine.SetActivityActivity;
import com.valsavik.businessfastcircle.ui.mine.SetPayPwdActivity;
import com.valsavik.businessfastcircle.ui.mine.wallet.AddBankActivity;
import com.valsavik.businessfastcircle.ui.mine.wallet.ChargeActivity;
import com.valsavik.businessfastcircle.ui.mine.wallet.ChooseBankActivity;
import com.valsavik.businessfastcircle.ui.mine.wallet.MyIntegralActivity;
import com.valsavik.businessfastcircle.ui.mine.wallet.MyWalletActivity;
import com.valsavik.businessfastcircle.ui.mine.wallet.ToBankActivity;
import com.valsavik.businessfastcircle.ui.mine.wallet.WithdrawActivity;
import com.valsavik.businessfastcircle.ui.mine.wallet.WithdrawDetailActivity;
import com.valsavik.businessfastcircle.ui.mine.wallet.WithdrawRecordActivity;
import com.valsavik.businessfastcircle.util.CommonUtil;
import com.valsavik.businessfastcircle.util.SPUtil;
import com.valsavik.businessfastcircle.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wallet jobs run from their screens against stubs/server, each for a user of its own (a copy of seed
 * user 103 with its own phone), so that balances and records of one job don't meet another's.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest extends AppTest {
    private static int sPhone;

    private JSONObject mUser;

    @Before
    public void newUser() throws Exception {
        mUser = JSONObject.parseObject(store().find(store().users, "id", "103").toJSONString());
        mUser.put("id", store().newId());
        mUser.put("phone", "137" + String.format("%08d", ++sPhone));
        // 103's starting balance and its record as seeded (the order tests pay from and refund to 103's own)
        JSONObject start = JSONObject.parseObject(store().find(store().records, "id", "962").toJSONString());
        start.put("id", store().newId());
        start.put("userId", mUser.getString("id"));
        store().records.add(start);
        mUser.put("balance", start.getDoubleValue("value"));
        store().users.add(mUser);
    }

    @Test
    public void walletShowsBalanceWithIncomeAndExpense() throws Exception {
        signIn();
        MyWalletActivity wallet = Robolectric.setupActivity(MyWalletActivity.class);
        waitFor(() -> "1000.00".equals(text(wallet, R.id.tv_activity_my_wallet_balance)));
        assertEquals("收入 ¥1000.00", text(wallet, R.id.tv_activity_my_wallet_balance_type));
        assertEquals("共1笔", text(wallet, R.id.tv_activity_my_wallet_all_record));
        View row = row(wallet.findViewById(R.id.rv_activity_my_wallet_record), 0);
        assertEquals("充值", text(row, R.id.tv_item_wallet_earning_type));
        assertEquals("+1000.0", text(row, R.id.tv_item_wallet_earning_price));

        click(wallet, R.id.ll_activity_my_wallet_balance_type);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        row(popup.findViewById(R.id.rv_popwindow_recycler_top), 1).performClick();
        waitFor(() -> "支出 ¥0.00".equals(text(wallet, R.id.tv_activity_my_wallet_balance_type)));
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.layout_content_empty).getVisibility());
    }

    @Test
    public void alipayTopUpStaysUnpaid() throws Exception {
        signIn();
        ChargeActivity charge = Robolectric.setupActivity(ChargeActivity.class);
        type(charge, R.id.et_activity_charge_price, "100");
        click(charge, R.id.tv_activity_charge_confirm);

        waitForToast("支付失败");
        assertFalse(charge.isFinishing());
        JSONObject topUp = onlyTopUp();
        assertEquals("0", topUp.getString("payType"));
        assertFalse(topUp.getBooleanValue("paid"));
        assertEquals(1000.0, mUser.getDoubleValue("balance"), 0);
    }

    @Test
    public void wechatTopUpIsCancelled() throws Exception {
        signIn();
        ChargeActivity charge = Robolectric.setupActivity(ChargeActivity.class);
        row(charge.findViewById(R.id.rv_activity_charge_method), 1).performClick();
        type(charge, R.id.et_activity_charge_price, "50.5");
        click(charge, R.id.tv_activity_charge_confirm);

        waitFor(() -> store().filter(store().topUps, "userId", mUser.getString("id")).size() == 1);
        // WeChat's answer reaches the app's pay entry screen as on a device
        Intent answer = waitForStarted(WXPayEntryActivity.class);
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        waitForToast("取消了支付");
        assertFalse(charge.isFinishing());
        assertEquals("1", onlyTopUp().getString("payType"));
        assertFalse(onlyTopUp().getBooleanValue("paid"));
        assertEquals(1000.0, mUser.getDoubleValue("balance"), 0);
    }

    @Test
    public void amountIsRequired() throws Exception {
        signIn();
        ChargeActivity charge = Robolectric.setupActivity(ChargeActivity.class);
        click(charge, R.id.tv_activity_charge_confirm);
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        assertTrue(store().filter(store().topUps, "userId", mUser.getString("id")).isEmpty());
    }

    @Test
    public void pointsWithTheirRecords() throws Exception {
        signIn();
        // the day's check-in (a Mine job) earns the points
        Map<String, String> params = new HashMap<>();
        params.put("userId", mUser.getString("id"));
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .userSignIn(RequestManager.encryptParams(params)).execute();
        MyIntegralActivity points = Robolectric.setupActivity(MyIntegralActivity.class);
        waitFor(() -> "5".equals(text(points, R.id.tv_activity_my_wallet_integral)));
        View row = row(points.findViewById(R.id.rv_activity_my_wallet_integral_record), 0);
        assertEquals("签到", text(row, R.id.tv_item_wallet_earning_type));
        assertEquals("+5.0", text(row, R.id.tv_item_wallet_earning_price));

        click(points, R.id.ll_activity_my_wallet_balance_type);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        row(popup.findViewById(R.id.rv_popwindow_recycler_top), 1).performClick();
        waitFor(() -> points.findViewById(R.id.layout_content_empty).getVisibility() == View.VISIBLE);
        assertEquals(5, mUser.getIntValue("point"));
    }

    @Test
    public void withdrawToBankCard() throws Exception {
        bankCard();
        signIn();
        WithdrawActivity withdraw = Robolectric.setupActivity(WithdrawActivity.class);
        waitFor(() -> "1000.00".equals(text(withdraw, R.id.tv_activity_withdraw_money)));
        click(withdraw, R.id.tv_activity_withdraw_to_bank);
        ToBankActivity toBank = Robolectric.buildActivity(ToBankActivity.class,
                shadowOf(withdraw).getNextStartedActivity()).setup().get();
        waitFor(() -> "服务费 0.6%".equals(text(toBank, R.id.tv_activity_to_bank_service_charge)));

        click(toBank, R.id.ll_activity_to_bank_choose_card);
        Intent chooseIntent = shadowOf(toBank).getNextStartedActivityForResult().intent;
        ChooseBankActivity choose = Robolectric.buildActivity(ChooseBankActivity.class, chooseIntent).setup().get();
        RecyclerView cards = choose.findViewById(R.id.rv_activity_choose_bank);
        waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 1);
        row(cards, 0).findViewById(R.id.ll_item_choose_bank_item).performClick();
        assertTrue(choose.isFinishing());
        shadowOf(toBank).receiveResult(chooseIntent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        assertEquals("工商银行", text(toBank, R.id.tv_activity_to_bank_name));
        assertEquals("**** **** **** 3446", text(toBank, R.id.tv_activity_to_bank_account));

        type(toBank, R.id.et_activity_to_bank_service_withdraw_price, "200");
        assertEquals("¥198.80", text(toBank, R.id.tv_activity_to_bank_real_money));
        click(toBank, R.id.tv_activity_to_bank_withdraw);
        waitFor(() -> toBank.isFinishing());
        assertEquals(WithdrawRecordActivity.class.getName(),
                shadowOf(toBank).getNextStartedActivity().getComponent().getClassName());
        JSONObject cash = onlyCashRecord();
        assertEquals("银行卡", cash.getString("type"));
        assertEquals("审核中", cash.getString("status"));
        assertEquals("工商银行", cash.getString("bank"));
        assertEquals("6222020200112233446", cash.getString("account"));
        assertEquals(200.0, cash.getDoubleValue("amount"), 0);
        assertEquals(800.0, mUser.getDoubleValue("balance"), 0);
    }

    @Test
    public void withdrawBelowTheLeastIsRefused() throws Exception {
        bankCard();
        signIn();
        ToBankActivity toBank = Robolectric.buildActivity(ToBankActivity.class, toBankIntent(ToBankActivity.TYPE_BANK_CARD))
                .setup().get();
        type(toBank, R.id.et_activity_to_bank_service_withdraw_price, "50");
        click(toBank, R.id.tv_activity_to_bank_withdraw);
        assertEquals("提现金额不能少于100元", ShadowToast.getTextOfLatestToast());
        assertTrue(store().filter(store().cashRecords, "userId", mUser.getString("id")).isEmpty());
        assertEquals(1000.0, mUser.getDoubleValue("balance"), 0);
    }

    @Test
    public void withdrawToAlipay() throws Exception {
        signIn();
        ToBankActivity toBank = alipayFilledIn(null);
        slideCaptcha(toBank, R.id.tv_activity_to_bank_withdraw);
        waitFor(() -> toBank.isFinishing());
        JSONObject cash = onlyCashRecord();
        assertEquals("支付宝", cash.getString("type"));
        assertEquals("alipay@example.com", cash.getString("account"));
        assertEquals("王五", cash.getString("realName"));
        assertEquals(150.0, cash.getDoubleValue("amount"), 0);
        assertEquals(850.0, mUser.getDoubleValue("balance"), 0);
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        signIn();
        ToBankActivity toBank = alipayFilledIn("000000");
        slideCaptcha(toBank, R.id.tv_activity_to_bank_withdraw);
        waitForToast("验证码错误");
        assertFalse(toBank.isFinishing());
        assertTrue(store().filter(store().cashRecords, "userId", mUser.getString("id")).isEmpty());
        assertEquals(1000.0, mUser.getDoubleValue("balance"), 0);
    }

    @Test
    public void aCodeAskedForAgainReplacesTheFirst() throws Exception {
        signIn();
        ToBankActivity toBank = alipayFilledIn(null);
        JSONObject first = store().lastCode(mUser.getString("phone"));
        // a minute later the button asks for a new code; the first one stays typed in
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        slideCaptcha(toBank, R.id.tv_activity_to_alipay_get_code);
        waitFor(() -> store().lastCode(mUser.getString("phone")) != first);
        slideCaptcha(toBank, R.id.tv_activity_to_bank_withdraw);
        waitForToast("验证码错误");
        assertTrue(store().filter(store().cashRecords, "userId", mUser.getString("id")).isEmpty());
    }

    @Test
    public void addAndDeleteBankCard() throws Exception {
        signIn();
        ChooseBankActivity choose = chooseBankScreen();
        waitFor(() -> choose.findViewById(R.id.layout_content_empty).getVisibility() == View.VISIBLE);
        AddBankActivity add = addBankScreen(choose);
        fillCard(add, "6222020200112233446");
        click(add, R.id.tv_activity_add_bank);
        waitFor(() -> add.isFinishing());

        RecyclerView cards = choose.findViewById(R.id.rv_activity_choose_bank);
        waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 1);
        View row = row(cards, 0);
        assertEquals("工商银行", text(row, R.id.tv_item_choose_bank_name));
        assertEquals("**** **** **** 3446", text(row, R.id.tv_item_choose_bank_card_account));
        JSONObject card = store().find(store().bankCards, "userId", mUser.getString("id"));
        assertEquals("6222020200112233446", card.getString("bankNo"));
        assertEquals("杭州西湖支行", card.getString("accountBank"));
        assertEquals("33010619900101123X", card.getString("idCard"));

        row.findViewById(R.id.ll_item_choose_bank_list_delete).performClick();
        waitFor(() -> cards.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, choose.findViewById(R.id.layout_content_empty).getVisibility());
        assertNull(store().find(store().bankCards, "userId", mUser.getString("id")));
    }

    @Test
    public void wrongCardNumberIsRefused() throws Exception {
        signIn();
        AddBankActivity add = addBankScreen(chooseBankScreen());
        fillCard(add, "6222020200112233445");
        click(add, R.id.tv_activity_add_bank);
        assertEquals("请输入正确的银行卡号", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertNull(store().find(store().bankCards, "userId", mUser.getString("id")));
    }

    @Test
    public void withdrawalRecordsAndOneRecord() throws Exception {
        JSONObject cash = new JSONObject();
        cash.put("id", store().newId());
        cash.put("userId", mUser.getString("id"));
        cash.put("type", "银行卡");
        cash.put("status", "提现成功");
        cash.put("creativeTime", "2019-05-01 10:00:00");
        cash.put("amount", 200.0);
        cash.put("actualAmount", 198.8);
        cash.put("account", "6222020200112233446");
        cash.put("bank", "工商银行");
        cash.put("remark", "");
        store().cashRecords.add(cash);
        signIn();
        WithdrawRecordActivity records = Robolectric.setupActivity(WithdrawRecordActivity.class);
        RecyclerView list = records.findViewById(R.id.rv_activity_withdraw_record);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        View row = row(list, 0);
        assertEquals("银行卡", text(row, R.id.tv_item_withdraw_record_type));
        assertEquals("2019-05-01 10:00:00", text(row, R.id.tv_item_withdraw_record_time));
        assertEquals("200.0", text(row, R.id.tv_item_withdraw_record_cost));

        row.performClick();
        WithdrawDetailActivity detail = Robolectric.buildActivity(WithdrawDetailActivity.class,
                shadowOf(records).getNextStartedActivity()).setup().get();
        assertEquals("银行：工商银行", text(detail, R.id.tv_activity_withdraw_detail_bank_name));
        assertEquals("卡号：**** **** **** 3446", text(detail, R.id.tv_activity_withdraw_detail_bank_account));
        assertEquals("实际到账：¥198.8", text(detail, R.id.tv_activity_withdraw_detail_bank_account_real));
        assertEquals(View.GONE, detail.findViewById(R.id.tv_activity_withdraw_detail_remark).getVisibility());
    }

    @Test
    public void setPayPassword() throws Exception {
        signIn();
        // settings open this screen while the user has no pay password
        ChangePayPwdActivity set = Robolectric.setupActivity(ChangePayPwdActivity.class);
        assertEquals("请设置6位数字支付密码", text(set, R.id.tv_activity_set_pay_pwd_title));
        type(set, R.id.gpv_activity_set_pay_pwd, "123456");
        waitForToast("支付密码设置成功");
        assertTrue(set.isFinishing());
        assertEquals("123456", mUser.getString("payPwd"));
        assertEquals("******", AccountManager.sUserBean.getPayPwd());
    }

    @Test
    public void changePayPasswordAfterTheOldOne() throws Exception {
        mUser.put("payPwd", "123456");
        signIn();
        // settings open this screen once the user has a pay password
        SetPayPwdActivity check = Robolectric.setupActivity(SetPayPwdActivity.class);
        type(check, R.id.gpv_activity_set_pay_pwd, "111111");
        waitForToast("支付密码错误");
        assertFalse(check.isFinishing());
        type(check, R.id.gpv_activity_set_pay_pwd, "123456");
        waitFor(() -> check.isFinishing());

        ChangePayPwdActivity change = Robolectric.buildActivity(ChangePayPwdActivity.class,
                shadowOf(check).getNextStartedActivity()).setup().get();
        type(change, R.id.gpv_activity_set_pay_pwd, "654321");
        waitForToast("支付密码设置成功");
        assertEquals("654321", mUser.getString("payPwd"));
    }

    @Test
    public void aNewPayPasswordIsNotKeptOnThePhone() throws Exception {
        signIn();
        ChangePayPwdActivity set = Robolectric.setupActivity(ChangePayPwdActivity.class);
        type(set, R.id.gpv_activity_set_pay_pwd, "258025");
        waitForToast("支付密码设置成功");
        assertFalse(new String(Base64.decode((String) SPUtil.get("user", ""), Base64.DEFAULT),
                StandardCharsets.ISO_8859_1).contains("258025"));
        // the app started again from the saved user: settings still know a pay password is set
        AccountManager.sUserBean = (UserBean) CommonUtil.base64ToObject((String) SPUtil.get("user", ""));
        SetActivityActivity settings = Robolectric.setupActivity(SetActivityActivity.class);
        click(settings, R.id.ll_activity_set_update_pay_pwd);
        assertEquals(SetPayPwdActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- helpers ----

    private static stubserver.Store store() {
        return sServer.store();
    }

    /** A bank card of the user's, as the add-card screen leaves it on the server. */
    private void bankCard() {
        JSONObject card = new JSONObject();
        card.put("id", store().newId());
        card.put("userId", mUser.getString("id"));
        card.put("realName", "王五");
        card.put("bankNo", "6222020200112233446");
        card.put("accountBank", "杭州西湖支行");
        card.put("bank", "工商银行");
        card.put("phone", mUser.getString("phone"));
        card.put("idCard", "33010619900101123X");
        store().bankCards.add(card);
    }

    private JSONObject onlyCashRecord() {
        List<JSONObject> cash = store().filter(store().cashRecords, "userId", mUser.getString("id"));
        assertEquals(1, cash.size());
        return cash.get(0);
    }

    /** The Intent WithdrawActivity sends (ToBankActivity.open). */
    private Intent toBankIntent(int type) {
        return new Intent(RuntimeEnvironment.getApplication(), ToBankActivity.class)
                .putExtra("withdraw_type", type).putExtra("withdraw_price", mUser.getDoubleValue("balance"));
    }

    /** The Alipay withdrawal form filled in for 150 with an SMS code asked for (the code sent, or a wrong one given). */
    private ToBankActivity alipayFilledIn(String code) throws Exception {
        ToBankActivity toBank = Robolectric.buildActivity(ToBankActivity.class, toBankIntent(ToBankActivity.TYPE_ALIPAY))
                .setup().get();
        waitFor(() -> "服务费 0.1%".equals(text(toBank, R.id.tv_activity_to_bank_service_charge)));
        type(toBank, R.id.et_activity_to_alipay_phone, mUser.getString("phone"));
        slideCaptcha(toBank, R.id.tv_activity_to_alipay_get_code);
        waitFor(() -> store().lastCode(mUser.getString("phone")) != null && !toBank.findViewById(
                R.id.tv_activity_to_alipay_get_code).isClickable());
        String sent = store().lastCode(mUser.getString("phone")).getString("code");
        type(toBank, R.id.et_activity_to_alipay_code, code == null ? sent : code.equals(sent) ? "111111" : code);
        type(toBank, R.id.et_activity_to_alipay_name, "王五");
        type(toBank, R.id.et_activity_to_alipay_account, "alipay@example.com");
        type(toBank, R.id.et_activity_to_bank_service_withdraw_price, "150");
        return toBank;
    }

    /** The card list as ToBankActivity opens it (ChooseBankActivity.open, no card chosen yet). */
    private static ChooseBankActivity chooseBankScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseBankActivity.class)
                .putExtra("bankcard", (android.os.Parcelable) null);
        return Robolectric.buildActivity(ChooseBankActivity.class, intent).setup().get();
    }

    private static AddBankActivity addBankScreen(ChooseBankActivity choose) {
        click(choose, R.id.iv_layout_top_bar_operate);
        return Robolectric.buildActivity(AddBankActivity.class, shadowOf(choose).getNextStartedActivity()).setup().get();
    }

    private void fillCard(AddBankActivity add, String cardNo) {
        type(add, R.id.et_activity_add_bank_people_name, "王五");
        type(add, R.id.et_activity_add_bank_card_num, cardNo);
        type(add, R.id.et_activity_add_bank_open_bank, "杭州西湖支行");
        type(add, R.id.et_activity_add_bank_name, "工商银行");
        type(add, R.id.et_activity_add_bank_phone, mUser.getString("phone"));
        type(add, R.id.et_activity_add_bank_identify, "33010619900101123X");
    }

    private JSONObject onlyTopUp() {
        List<JSONObject> topUps = store().filter(store().topUps, "userId", mUser.getString("id"));
        assertEquals(1, topUps.size());
        return topUps.get(0);
    }

    /**
     * Signs the user in on the login screen; the balance and the pay password mark then come as the Mine tab
     * fills them in from getUserInfoById.
     */
    private void signIn() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.et_activity_login_phone, mUser.getString("phone"));
        type(login, R.id.et_activity_login_pwd, "123456");
        click(login, R.id.tv_activity_login_login);
        waitFor(() -> login.isFinishing());
        assertEquals(mUser.getString("id"), AccountManager.sUserBean.getId());
        AccountManager.sUserBean.setBalance(mUser.getDoubleValue("balance"));
        AccountManager.sUserBean.setPayPwd(mUser.getString("payPwd").isEmpty() ? "" : "******");
    }

    /** Taps a button that opens the slide captcha and slides it to the end. */
    private static void slideCaptcha(Activity activity, int id) {
        click(activity, id);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Captcha captcha = popup.findViewById(R.id.cc_popwindow_verification_slide_captcha);
        ((SeekBar) captcha.getChildAt(0)).setProgress(100);
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The next screen started from anywhere in the app (activities, the application, the SDK stand-ins). */
    private static Intent waitForStarted(Class<?> screen) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next[0] != null && screen.getName().equals(next[0].getComponent().getClassName());
        });
        return next[0];
    }

    private static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
