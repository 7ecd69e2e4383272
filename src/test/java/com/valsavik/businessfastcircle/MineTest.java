package com.valsavik.businessfastcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import android.support.v4.app.Fragment;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.valsavik.businessfastcircle.ui.MainActivity;
import com.valsavik.businessfastcircle.ui.business.ShopHomepageActivity;
import com.valsavik.businessfastcircle.ui.message.SelectMemberActivity;
import com.valsavik.businessfastcircle.ui.mine.EditReceiveAddressActivity;
import com.valsavik.businessfastcircle.ui.mine.MyCouponActivity;
import com.valsavik.businessfastcircle.ui.mine.ReceiveAddressActivity;
import com.valsavik.businessfastcircle.ui.mine.SetActivityActivity;
import com.valsavik.businessfastcircle.ui.mine.collect.CollectMsgFragment;
import com.valsavik.businessfastcircle.ui.mine.collect.FavoritesDetailActivity;
import com.valsavik.businessfastcircle.ui.mine.collect.MyCollectActivity;
import com.valsavik.businessfastcircle.ui.search.SearchResultActivity;
import com.valsavik.businessfastcircle.util.SPUtil;
import org.robolectric.shadows.ShadowDialog;
import com.luck.picture.lib.PictureSelectorActivity;
import com.valsavik.businessfastcircle.bean.UserBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.valsavik.businessfastcircle.bean.CollectBean;
import com.valsavik.businessfastcircle.event.UpdateUserInfoEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.ui.account.LoginActivity;
import com.valsavik.businessfastcircle.ui.mine.ChoosePayActivity;
import com.valsavik.businessfastcircle.ui.mine.FeedbackActivity;
import com.valsavik.businessfastcircle.ui.mine.MyAuthenticationActivity;
import com.valsavik.businessfastcircle.ui.mine.PersonalInfoActivity;
import com.valsavik.businessfastcircle.ui.mine.PublishShopInfoActivity;
import com.valsavik.businessfastcircle.ui.mine.SignActivity;
import com.valsavik.businessfastcircle.ui.mine.TwoDimCodeActivity;
import com.valsavik.businessfastcircle.ui.mine.note.AddNoteActivity;
import com.valsavik.businessfastcircle.ui.mine.note.NoteActivity;
import com.valsavik.businessfastcircle.ui.mine.note.WatchNoteActivity;
import com.valsavik.businessfastcircle.wxapi.WXPayEntryActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;


/**
 * Mine jobs, and those of the settings the Mine tab opens, run from their screens against
 * stubs/server, each for a user of its own (a copy of seed user 103, or of shop 101 where the job is
 * a business user's), so that one job's data don't meet another's.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTest extends AppTest {
    private static int sPhone;

    private JSONObject mUser;

    @Before
    public void newUser() {
        mUser = copyOf("103");
    }

    @Test
    public void signInToday() throws Exception {
        signIn();
        SignActivity sign = Robolectric.setupActivity(SignActivity.class);
        waitFor(() -> text(sign, R.id.tv_activity_sign_day).length() > 0);
        assertEquals("你已经连续签到0天", text(sign, R.id.tv_activity_sign_day));
        assertEquals("签到", text(sign, R.id.tv_activity_sign_sign));

        click(sign, R.id.tv_activity_sign_sign);
        waitFor(() -> "已签到".equals(text(sign, R.id.tv_activity_sign_sign)));
        assertEquals("你已经连续签到1天", text(sign, R.id.tv_activity_sign_day));
        assertEquals("您已累计签到共1天", text(sign, R.id.tv_activity_sign_day_all));
        View popup = latestPopup().getContentView();
        assertEquals("1", text(popup, R.id.tv_popwindow_sign_success_days));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, store().filter(store().signIns, "userId", id()).get(0).getString("date"));
        assertEquals(5, mUser.getIntValue("point"));

        // a refused 下个月 leaves the month shown, so 上个月 then shows the month before it
        click(sign, R.id.iv_activity_sign_next_month);
        assertEquals("不能再往后了", ShadowToast.getTextOfLatestToast());
        click(sign, R.id.iv_activity_sign_last_month);
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        assertEquals(new SimpleDateFormat("yyyy年M月").format(lastMonth.getTime()), text(sign, R.id.tv_activity_sign_current_month));
    }

    @Test
    public void editMyProfile() throws Exception {
        signIn();
        PersonalInfoActivity info = Robolectric.setupActivity(PersonalInfoActivity.class);
        assertEquals("李四", text(info, R.id.tv_activity_personal_info_name));
        assertEquals("浙江省杭州市", text(info, R.id.tv_activity_personal_info_place));

        click(info, R.id.ll_activity_personal_info_name);
        View dialog = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dialog_input_text_confirm).getRootView();
        ((EditText) dialog.findViewById(R.id.et_dialog_input_text_content)).setText("李四商行");
        dialog.findViewById(R.id.tv_dialog_input_text_confirm).performClick();
        click(info, R.id.ll_activity_personal_info_sex);
        latestPopup().getContentView().findViewById(R.id.tv_popwindow_two_item_select_first).performClick();
        assertEquals("男", text(info, R.id.tv_activity_personal_info_sex));
        click(info, R.id.tv_layout_top_bar_operate);

        waitFor(() -> info.isFinishing());
        assertEquals("李四商行", mUser.getString("name"));
        assertEquals(1, mUser.getIntValue("sex"));
        assertEquals("你好", mUser.getString("signature"));
    }

    @Test
    public void nothingChangedIsNotSent() throws Exception {
        signIn();
        PersonalInfoActivity info = Robolectric.setupActivity(PersonalInfoActivity.class);
        click(info, R.id.tv_layout_top_bar_operate);
        assertEquals("您没有修改任何信息", ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());
    }

    @Test
    public void showAndSaveMyQrCard() throws Exception {
        // the card registration hands out for this user's id
        mUser.put("cardPic", sServer.getBaseUrl() + "img/card" + id() + ".png");
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TwoDimCodeActivity.class);
        intent.putExtra("two_dim_code_od", "");
        TwoDimCodeActivity card = Robolectric.buildActivity(TwoDimCodeActivity.class, intent).setup().get();
        assertEquals("李四", text(card, R.id.tv_activity_two_dim_code_name));
        assertEquals("浙江省杭州市", text(card, R.id.tv_activity_two_dim_code_place));
        // a scanner reads what ScanActivity opens this user's homepage with
        ImageView code = card.findViewById(R.id.iv_activity_two_dim_code);
        waitFor(() -> ("user:" + id()).equals(QrCodes.text(code.getDrawable())));

        click(card, R.id.iv_layout_top_bar_operate);
        View menu = latestPopup().getContentView();
        menu.findViewById(R.id.tv_popwindow_qrcode_operate_share).performClick();
        menu.findViewById(R.id.tv_popwindow_qrcode_operate_save).performClick();
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void keepANote() throws Exception {
        signIn();
        NoteActivity notes = Robolectric.setupActivity(NoteActivity.class);
        waitFor(() -> notes.findViewById(R.id.layout_content_empty).getVisibility() == View.VISIBLE);
        click(notes, R.id.iv_layout_top_bar_operate);
        Intent addIntent = shadowOf(notes).getNextStartedActivity();
        AddNoteActivity add = Robolectric.buildActivity(AddNoteActivity.class, addIntent).setup().get();
        type(add, R.id.et_activity_add_note_title, "进货");
        type(add, R.id.et_activity_add_note_content, "周五去市场进一批苹果");
        click(add, R.id.tv_layout_top_bar_operate);

        waitFor(() -> add.isFinishing());
        List<JSONObject> saved = store().filter(store().notes, "userId", id());
        assertEquals(1, saved.size());
        assertEquals("周五去市场进一批苹果", saved.get(0).getString("content"));
        RecyclerView list = notes.findViewById(R.id.rv_activity_choose_bank);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        View row = row(list, 0);
        assertEquals("进货", text(row, R.id.tv_item_note_list_name));

        row.findViewById(R.id.ll_item_note_list).performClick();
        WatchNoteActivity watch = Robolectric.buildActivity(WatchNoteActivity.class,
                shadowOf(notes).getNextStartedActivity()).setup().get();
        assertEquals("周五去市场进一批苹果", text(watch, R.id.tv_activity_show_note_content));

        row.findViewById(R.id.ll_item_note_list_delete).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertTrue(store().filter(store().notes, "userId", id()).isEmpty());
    }

    @Test
    public void titleIsRequired() throws Exception {
        signIn();
        AddNoteActivity add = Robolectric.setupActivity(AddNoteActivity.class);
        type(add, R.id.et_activity_add_note_content, "周五去市场进一批苹果");
        click(add, R.id.tv_layout_top_bar_operate);
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        assertTrue(store().filter(store().notes, "userId", id()).isEmpty());
    }

    @Test
    public void sendFeedback() throws Exception {
        signIn();
        FeedbackActivity feedback = Robolectric.setupActivity(FeedbackActivity.class);
        click(feedback, R.id.rb_activity_feedback_help_type_two);
        type(feedback, R.id.et_activity_feedback_help_content, "订单页面打不开");
        type(feedback, R.id.et_activity_feedback_help_email_phone, "13912340000");
        click(feedback, R.id.tv_activity_feedback_help_submit);

        waitFor(() -> feedback.isFinishing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JSONObject saved = store().filter(store().feedbacks, "userId", id()).get(0);
        assertEquals("订单页面打不开", saved.getString("content"));
        assertEquals("使用问题", saved.getString("style"));
        assertEquals("13912340000", saved.getString("contactWay"));
    }

    @Test
    public void contactMustBePhoneOrEmail() throws Exception {
        signIn();
        FeedbackActivity feedback = Robolectric.setupActivity(FeedbackActivity.class);
        type(feedback, R.id.et_activity_feedback_help_content, "订单页面打不开");
        type(feedback, R.id.et_activity_feedback_help_email_phone, "abc");
        click(feedback, R.id.tv_activity_feedback_help_submit);
        assertEquals("请输入正确的邮箱或手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(store().filter(store().feedbacks, "userId", id()).isEmpty());
    }

    @Test
    public void shopIntroductionWithPictures() throws Exception {
        mUser = copyOf("101");
        signIn();
        PublishShopInfoActivity shopInfo = Robolectric.setupActivity(PublishShopInfoActivity.class);
        waitFor(() -> text(shopInfo, R.id.et_activity_publish_info).length() > 0);
        RecyclerView pictures = shopInfo.findViewById(R.id.rv_activity_publish_info_picture);
        assertEquals(3, pictures.getAdapter().getItemCount());
        type(shopInfo, R.id.et_activity_publish_info, "新鲜水果，每日到店。");
        click(shopInfo, R.id.tv_layout_top_bar_operate_bg);
        assertEquals("请选择宣传图片", ShadowToast.getTextOfLatestToast());

        row(pictures, 2).findViewById(R.id.iv_publish_picture_image).performClick();
        pickPicture(shopInfo);
        assertEquals(4, pictures.getAdapter().getItemCount());
        click(shopInfo, R.id.tv_layout_top_bar_operate_bg);

        waitFor(() -> shopInfo.isFinishing());
        assertEquals("新鲜水果，每日到店。", mUser.getString("introduction"));
        String[] promotion = mUser.getString("promotionPic").split(",");
        assertEquals(3, promotion.length);
        assertTrue(promotion[0].endsWith("/img/promo101a.png"));
        assertTrue(promotion[2].contains("/img/up"));
    }

    @Test
    public void applyForCertificationAndPayTheFee() throws Exception {
        mUser.put("balance", 100.0);
        signIn();
        MyAuthenticationActivity apply = Robolectric.setupActivity(MyAuthenticationActivity.class);
        waitFor(() -> "99.00元/年".equals(text(apply, R.id.et_activity_my_authentication_total_money)));
        type(apply, R.id.et_activity_my_authentication_company_name, "李四商行");
        type(apply, R.id.et_activity_my_authentication_name, "李四");
        type(apply, R.id.et_activity_my_authentication_position, "店长");
        click(apply, R.id.ll_activity_my_authentication_sex);
        latestPopup().getContentView().findViewById(R.id.tv_popwindow_two_item_select_first).performClick();
        for (int id : new int[]{R.id.iv_activity_my_authentication_identify_front,
                R.id.iv_activity_my_authentication_identify_behind, R.id.iv_activity_my_authentication_business_license}) {
            click(apply, id);
            pickPicture(apply);
        }
        click(apply, R.id.tv_activity_my_authentication_open_now);

        waitFor(() -> shadowOf(apply).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toPay = shadowOf(apply).getNextStartedActivityForResult();
        JSONObject saved = store().find(store().identificates, "userId", id());
        assertEquals("李四商行", saved.getString("mname"));
        assertEquals(1, saved.getIntValue("sex"));
        assertEquals(0, saved.getIntValue("isPay"));
        ChoosePayActivity pay = Robolectric.buildActivity(ChoosePayActivity.class, toPay.intent).setup().get();
        assertEquals("确认支付 ¥99.00", text(pay, R.id.tv_activity_authen_pay_confirm));

        // WeChat Pay ends unpaid: its answer reaches the app's pay entry screen as on a device
        RecyclerView methods = pay.findViewById(R.id.rv_activity_authen_pay_method);
        row(methods, 1).performClick();
        click(pay, R.id.tv_activity_authen_pay_confirm);
        Intent answer = waitForStarted(WXPayEntryActivity.class);
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        waitFor(() -> "已取消支付".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        assertEquals(0, saved.getIntValue("isPay"));

        row(methods, 2).performClick();
        click(pay, R.id.tv_activity_authen_pay_confirm);
        waitFor(() -> pay.isFinishing());
        assertEquals(1, saved.getIntValue("isPay"));
        assertEquals(1.0, mUser.getDoubleValue("balance"), 0);
        shadowOf(apply).receiveResult(toPay.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        waitFor(() -> "等待审核".equals(text(apply, R.id.tv_activity_my_authentication_status)));
        assertEquals("审核中", text(apply, R.id.tv_layout_top_bar_title));
    }

    @Test
    public void companyNameIsRequired() throws Exception {
        signIn();
        MyAuthenticationActivity apply = Robolectric.setupActivity(MyAuthenticationActivity.class);
        waitFor(() -> text(apply, R.id.et_activity_my_authentication_total_money).length() > 0);
        click(apply, R.id.tv_activity_my_authentication_open_now);
        assertEquals("请输入公司名称", ShadowToast.getTextOfLatestToast());
        assertNull(store().find(store().identificates, "userId", id()));
    }

    @Test
    public void myProfileSummaryOnTheMineTab() throws Exception {
        mUser = copyOf("101");
        mUser.put("balance", 12.5);
        mUser.put("point", 30);
        mark("collect0", "201");
        mark("collect0", "202");
        mark("collect1", "102");
        mark("collect3", "701");
        mark("collect4", "801");
        store().smsCollects.add(JSONObject.parseObject("{\"id\":\"" + store().newId() + "\",\"userId\":\"" + id()
                + "\",\"smsId\":\"sms2\",\"type\":1,\"content\":\"报价单\",\"createtime\":\"2019-05-01 10:00\"}"));
        mark("coupon", "903");
        signIn();
        MainActivity main = mineTab();
        assertEquals("¥12.5", text(main, R.id.tv_fragment_mine_balance));
        assertEquals("30", text(main, R.id.tv_fragment_mine_integral));
        assertEquals("1", text(main, R.id.tv_fragment_mine_coupons_num));
        assertEquals("2", text(main, R.id.tv_fragment_mine_collect_product_num));
        assertEquals("1", text(main, R.id.tv_fragment_mine_collect_shop_num));
        assertEquals("0", text(main, R.id.tv_fragment_mine_collect_article_num));
        // 其他收藏: the tabs after 图文 (消息, 画册, VR)
        assertEquals("3", text(main, R.id.tv_fragment_mine_collect_other_num));
        assertEquals("签到", text(main, R.id.tv_fragment_mine_sign));
        // a business user's level and shop tools
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_fragment_layout_level).getVisibility());
        assertEquals("3", text(main.findViewById(R.id.mine_fragment_layout_level), R.id.tv_layout_level_level));
        click(main, R.id.tv_fragment_mine_introduce);
        assertEquals(PublishShopInfoActivity.class.getName(), next(PublishShopInfoActivity.class).getComponent().getClassName());
    }

    @Test
    public void leavingWhileTheProfileReloadsIsNoCrash() throws Exception {
        signIn();
        MainActivity main = mineTab();
        allAnswered();
        // the profile is asked for again (as after an edit elsewhere), and the app is left before it comes
        EventBus.getDefault().post(new UpdateUserInfoEvent());
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        allAnswered();
        assertTrue(main.isDestroyed());
    }

    @Test
    public void browseCancelAndSearchMyCollections() throws Exception {
        mark("collect0", "201");
        mark("collect0", "202");
        mark("collect0", "203");
        signIn();
        MainActivity main = mineTab();
        assertEquals("3", text(main, R.id.tv_fragment_mine_collect_product_num));
        click(main, R.id.ll_fragment_mine_collect_product);
        MyCollectActivity collect = open(MyCollectActivity.class);
        RecyclerView products = collect.findViewById(R.id.rv_activity_collect_product);
        waitFor(() -> products.getAdapter() != null && products.getAdapter().getItemCount() == 3);
        View first = row(products, 0);
        assertEquals("蓝莓 125g×4盒", text(first, R.id.tv_item_search_product_name));

        first.performLongClick();
        latestPopup().getContentView().findViewById(R.id.tv_popwindow_prompt_operate_two_operate_two).performClick();
        waitFor(() -> products.getAdapter().getItemCount() == 2);
        assertFalse(store().marks.contains("collect0:" + id() + ":203"));
        waitFor(() -> "2".equals(text(main, R.id.tv_fragment_mine_collect_product_num)));

        click(collect, R.id.iv_layout_top_bar_operate);
        SearchResultActivity search = open(SearchResultActivity.class);
        searchFindsTheStrawberries(search);
    }

    @Test
    public void backFromTheFarTabsToProducts() throws Exception {
        mark("collect0", "201");
        signIn();
        click(mineTab(), R.id.ll_fragment_mine_collect_product);
        MyCollectActivity collect = open(MyCollectActivity.class);
        for (String tab : new String[]{"消息", "VR", "产品"}) {
            find(collect.getWindow().getDecorView(), TextView.class, tab).performClick();
        }
        RecyclerView products = collect.findViewById(R.id.rv_activity_collect_product);
        waitFor(() -> products.getAdapter() != null && products.getAdapter().getItemCount() == 1);
    }

    @Test
    public void leaveTheCollectedAlbumsBeforeTheirLoadFails() throws Throwable {
        signIn();
        failAfter(() -> {
            ActivityController<MyCollectActivity> collect = Robolectric.buildActivity(MyCollectActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), MyCollectActivity.class).putExtra("position", 4)).setup();
            click(collect.get(), R.id.ll_layout_top_bar_back);
            collect.pause().stop().destroy();
        });
    }

    @Test
    public void openForwardAndDeleteACollectedMessage() throws Exception {
        store().friends.add(JSONObject.parseObject("{\"id\":\"" + store().newId() + "\",\"userId\":\"" + id()
                + "\",\"friendId\":\"101\",\"remark\":\"\",\"starflag\":\"0\",\"laheiflag\":\"0\"}"));
        JSONObject kept = JSONObject.parseObject("{\"smsId\":\"sms1\",\"type\":1,\"content\":\"明天十点开会\","
                + "\"pic\":\"\",\"createtime\":\"2019-05-01 10:00\",\"fromUserName\":\"鲜果坊\"}");
        kept.put("id", store().newId());
        kept.put("userId", id());
        store().smsCollects.add(kept);
        signIn();
        MainActivity main = mineTab();
        click(main, R.id.ll_fragment_mine_collect_other);
        MyCollectActivity collect = open(MyCollectActivity.class);
        waitFor(() -> messages(collect) != null && messages(collect).getAdapter() != null
                && messages(collect).getAdapter().getItemCount() == 1);
        View row = row(messages(collect), 0);
        assertEquals("明天十点开会", text(row, R.id.item_favorites_text));
        assertEquals("鲜果坊  2019-05-01 10:00", text(row, R.id.tv_item_favorites_nickname_time));

        row.performClick();
        FavoritesDetailActivity detail = open(FavoritesDetailActivity.class);
        assertEquals("明天十点开会", text(detail, R.id.tv_activity_favorites_detail_text));
        assertEquals("来自鲜果坊 2019-05-01 10:00", text(detail, R.id.tv_activity_favorites_detail_from_time));

        // forward to a friend
        click(detail, R.id.iv_activity_favorites_detail_operate);
        latestPopup().getContentView().findViewById(R.id.tv_popwindow_favorites_operate_private).performClick();
        ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        SelectMemberActivity select = Robolectric.buildActivity(SelectMemberActivity.class, request.intent).setup().get();
        RecyclerView friends = select.findViewById(R.id.rv_activity_select_member);
        waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getItemCount() == 1);
        row(friends, 0).performClick();
        assertTrue(select.isFinishing());
        shadowOf(detail).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(sentTo("101", "明天十点开会"));

        // delete: the list it was opened from reloads without it
        click(detail, R.id.iv_activity_favorites_detail_operate);
        latestPopup().getContentView().findViewById(R.id.tv_popwindow_favorites_operate_delete).performClick();
        waitFor(() -> detail.isFinishing());
        assertTrue(store().filter(store().smsCollects, "userId", id()).isEmpty());
        waitFor(() -> messages(collect).getAdapter().getItemCount() == 0);
    }

    @Test
    public void myCouponsByShop() throws Exception {
        mark("coupon", "901");
        mark("coupon", "903");
        signIn();
        MainActivity main = mineTab();
        assertEquals("2", text(main, R.id.tv_fragment_mine_coupons_num));
        click(main, R.id.ll_fragment_mine_coupon);
        MyCouponActivity coupons = open(MyCouponActivity.class);
        RecyclerView shops = coupons.findViewById(R.id.rv_activity_my_coupon);
        waitFor(() -> shops.getAdapter() != null && shops.getAdapter().getItemCount() == 2);
        View home = row(shops, 0);
        assertEquals("家居优品", text(home, R.id.tv_item_business_coupon_name));
        assertEquals("10%", text(home, R.id.tv_item_coupon_price));
        assertEquals("餐桌立减10%", text(home, R.id.tv_item_coupon_describe));
        View fruit = row(shops, 1);
        assertEquals("鲜果坊", text(fruit, R.id.tv_item_business_coupon_name));
        assertEquals("5.0", text(fruit, R.id.tv_item_coupon_price));
        assertEquals("2019-01-01至2030-12-31", text(fruit, R.id.tv_item_coupon_date));

        fruit.findViewById(R.id.tv_item_coupon_operate).performClick();
        assertEquals("101", next(ShopHomepageActivity.class).getStringExtra("shop_id"));
    }

    @Test
    public void manageMyReceiveAddresses() throws Exception {
        signIn();
        MainActivity main = mineTab();
        click(main, R.id.tv_fragment_mine_receive_address);
        ReceiveAddressActivity list = open(ReceiveAddressActivity.class);
        RecyclerView rows = list.findViewById(R.id.rv_activity_receive_address);
        waitFor(() -> list.findViewById(R.id.layout_empty_address).getVisibility() == View.VISIBLE);

        // add two
        for (String name : new String[]{"张三", "王五"}) {
            click(list, R.id.iv_layout_top_bar_operate);
            EditReceiveAddressActivity add = open(EditReceiveAddressActivity.class);
            type(add, R.id.et_activity_edit_receive_address_receiver, name);
            type(add, R.id.et_activity_edit_receive_address_phone, "13912340000");
            pickFirstRegion(add);
            type(add, R.id.et_activity_edit_receive_address_detail, "文三路8号");
            click(add, R.id.tv_layout_top_bar_operate);
            waitFor(() -> add.isFinishing());
        }
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        List<JSONObject> saved = store().filter(store().addresses, "userId", id());
        assertEquals("浙江省杭州市西湖区文三路8号", text(row(rows, 0), R.id.tv_item_receive_address_address));
        assertEquals(1, saved.get(0).getIntValue("ifDefault"));

        // the second becomes the default
        row(rows, 1).findViewById(R.id.tv_item_receive_address_set_default).performClick();
        waitFor(() -> saved.get(1).getIntValue("ifDefault") == 1);
        assertEquals(0, saved.get(0).getIntValue("ifDefault"));

        // edit the first
        row(rows, 0).findViewById(R.id.tv_item_receive_address_edit).performClick();
        EditReceiveAddressActivity edit = open(EditReceiveAddressActivity.class);
        assertEquals("张三", text(edit, R.id.et_activity_edit_receive_address_receiver));
        type(edit, R.id.et_activity_edit_receive_address_detail, "文二路9号");
        click(edit, R.id.tv_layout_top_bar_operate);
        waitFor(() -> edit.isFinishing());
        assertEquals("文二路9号", saved.get(0).getString("address"));
        waitFor(() -> text(row(rows, 0), R.id.tv_item_receive_address_address).endsWith("文二路9号"));

        // delete it
        row(rows, 0).findViewById(R.id.tv_item_receive_address_delete).performClick();
        latestPopup().getContentView().findViewById(R.id.tv_popwindow_prompt_operate_two_operate_two).performClick();
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("王五", text(row(rows, 0), R.id.tv_item_receive_address_receiver));
        assertEquals(1, store().filter(store().addresses, "userId", id()).size());
    }

    @Test
    public void logOutFromSettings() throws Exception {
        signIn();
        MainActivity main = mineTab();
        assertTrue(SPUtil.contains("user"));
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus());
        click(main, R.id.iv_fragment_mine_set);
        SetActivityActivity settings = open(SetActivityActivity.class);
        click(settings, R.id.tv_activity_set_exit);
        latestPopup().getContentView().findViewById(R.id.tv_popwindow_prompt_operate_two_operate_two).performClick();

        assertEquals(LoginActivity.class.getName(), next(LoginActivity.class).getComponent().getClassName());
        assertNull(AccountManager.sUserBean);
        assertFalse(SPUtil.contains("user"));
        assertEquals(StatusCode.UNLOGIN, NIMClient.getStatus());
        assertTrue(settings.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void clearTheImageCache() throws Exception {
        Glide.tearDown(); // the app starts afresh: no Glide of an earlier test, with its memory cache and its folders
        File cache = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "glide");
        signIn();
        MainActivity main = mineTab();
        // the avatar the Mine tab showed is kept in Glide's disk cache, an entry file "<key>.0"
        waitFor(() -> cache.exists() && cache.list((dir, name) -> name.endsWith(".0")).length > 0);
        click(main, R.id.iv_fragment_mine_set);
        SetActivityActivity settings = open(SetActivityActivity.class);
        // the size of what the folder holds (the avatar's entry, under or over 1 KB)
        assertFalse("0B".equals(text(settings, R.id.tv_activity_set_catch)));

        click(settings, R.id.ll_activity_set_clear_catch);
        waitFor(() -> "0B".equals(text(settings, R.id.tv_activity_set_catch)));
        assertFalse(cache.exists());
    }

    // ---- helpers ----

    private static stubserver.Store store() {
        return sServer.store();
    }

    private String id() {
        return mUser.getString("id");
    }

    /** A new user like the seed user of that id, with its own id and phone. */
    private static JSONObject copyOf(String seedId) {
        JSONObject user = JSONObject.parseObject(store().find(store().users, "id", seedId).toJSONString());
        user.put("id", store().newId());
        user.put("phone", "136" + String.format("%08d", ++sPhone));
        store().users.add(user);
        return user;
    }

    /** The Mine tab of the main screen, once it shows the signed-in user's profile. */
    private MainActivity mineTab() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ViewGroup tabs = main.findViewById(R.id.tc_activity_main);
        tabs.getChildAt(3).performClick();
        waitFor(() -> mUser.getString("name").equals(text(main, R.id.tv_fragment_mine_name)));
        return main;
    }

    /** The next screen the app started, set up as Android would. */
    private static <T extends Activity> T open(Class<T> screen) throws Exception {
        return Robolectric.buildActivity(screen, next(screen)).setup().get();
    }

    /** The intent of the next screen of that class the app started (earlier other ones are skipped). */
    private static Intent next(Class<?> screen) throws Exception {
        return waitForStarted(screen);
    }

    /** Marks the seed item as kind (collect0..4, coupon) of the test's user, as the shop screens do. */
    private void mark(String kind, String itemId) {
        store().marks.add(kind + ":" + id() + ":" + itemId);
    }

    /** The list of CollectMsgFragment in the collections screen (its layout is shared with another tab). */
    private static RecyclerView messages(MyCollectActivity collect) {
        for (Fragment fragment : collect.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CollectMsgFragment && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.rv_fragment_collect_other);
            }
        }
        return null;
    }

    /** Whether the IM stand-in holds a text message of the signed-in user to that account. */
    private static boolean sentTo(String account, String content) {
        boolean[] found = new boolean[1];
        NIMClient.getService(MsgService.class)
                .queryMessageListEx(MessageBuilder.createEmptyMessage(account, SessionTypeEnum.P2P, Long.MAX_VALUE),
                        QueryDirectionEnum.QUERY_OLD, 100, true)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> messages, Throwable exception) {
                        for (IMMessage m : messages == null ? java.util.Collections.<IMMessage>emptyList() : messages) {
                            found[0] |= content.equals(m.getContent());
                        }
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        return found[0];
    }

    /** In the region picker of the address screen (once the regions have come), takes the first of each column. */
    private static void pickFirstRegion(Activity screen) throws Exception {
        waitFor(() -> {
            click(screen, R.id.tv_activity_edit_receive_address_area);
            View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            if (find(picker, ListView.class, null).getAdapter().getCount() > 0) {
                return true;
            }
            ShadowDialog.getLatestDialog().dismiss();
            return false;
        });
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "确定").performClick();
    }

    /**
     * Signs the user in on the login screen; the profile fields then come as the Mine tab fills
     * them in from getUserInfoById.
     */
    private void signIn() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.et_activity_login_phone, mUser.getString("phone"));
        type(login, R.id.et_activity_login_pwd, "123456");
        click(login, R.id.tv_activity_login_login);
        waitFor(() -> login.isFinishing());
        UserBean bean = AccountManager.sUserBean;
        assertEquals(id(), bean.getId());
        bean.setSex(mUser.getIntValue("sex"));
        bean.setUserType(mUser.getString("type"));
        bean.setBalance(mUser.getDoubleValue("balance"));
        bean.setSignature(mUser.getString("signature"));
        bean.setCode(mUser.getString("cardPic"));
        bean.setProvinceName(mUser.getString("prov"));
        bean.setCityName(mUser.getString("city"));
        bean.setAreaName(mUser.getString("area"));
        bean.setPayPwd("");
        // the screens started so far (MainActivity) are not the job's
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null
                | shadowOf(login).getNextStartedActivityForResult() != null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * In the picture picker the screen opened, picks the device's picture (one PNG in Pictures)
     * and hands the picker's answer back to the screen.
     */
    private static void pickPicture(Activity screen) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File png = new File(dir, "shop.png");
        if (!png.exists()) {
            dir.mkdirs();
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 40,
                    java.awt.image.BufferedImage.TYPE_INT_RGB);
            javax.imageio.ImageIO.write(image, "png", png);
        }
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, request.intent)
                .setup().get();
        GridView grid = find(picker.getWindow().getDecorView(), GridView.class, null);
        grid.getAdapter().getView(0, null, grid).performClick();
        if (!picker.isFinishing()) {
            find(picker.getWindow().getDecorView(), TextView.class, "完成").performClick();
        }
        shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of the class below root (whose text starts with the given one). */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().startsWith(text))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Searches the collected products for 草莓 and expects the one collected strawberry product. */
    private static void searchFindsTheStrawberries(SearchResultActivity search) throws Exception {
        type(search, R.id.et_activity_search_result_search, "草莓");
        click(search, R.id.tv_activity_search_result_search);
        RecyclerView found = search.findViewById(R.id.rv_activity_collect_product);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getItemCount() == 1);
        assertEquals("红颜草莓 500g", text(row(found, 0), R.id.tv_item_search_product_name));
    }

    @Test
    public void searchMyCollectionsAfterAPullWithNoKeyword() throws Exception {
        mark("collect0", "201");
        mark("collect0", "202");
        mark("collect0", "203");
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class);
        intent.putExtra("search_type", SearchResultActivity.TYPE_COLLECT_PRODUCT);
        SearchResultActivity search = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        // a pull before anything is typed: nothing to look for yet, the spinner ends
        ((SmartRefreshLayout) search.findViewById(R.id.srl_activity_collect_product)).autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        searchFindsTheStrawberries(search);
    }

    @Test
    public void aCollectedVideoPlaysAgainAfterTheScreenComesBack() throws Exception {
        signIn();
        CollectBean video = new CollectBean();
        video.setType(3);
        video.setContent(sServer.getBaseUrl() + "video/clip.mp4");
        video.setUserName("鲜果坊");
        video.setCreateTime("2019-05-01 10:00");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FavoritesDetailActivity.class);
        intent.putExtra(FavoritesDetailActivity.EXTRA_COLLECT, video);
        ActivityController<FavoritesDetailActivity> screen =
                Robolectric.buildActivity(FavoritesDetailActivity.class, intent).setup();
        FavoritesDetailActivity detail = screen.get();
        View play = detail.findViewById(R.id.iv_activity_favorite_detail_play);
        assertEquals(View.GONE, play.getVisibility());

        // another screen comes on top (the contact picker of a forward) and goes again
        screen.pause().resume();
        assertEquals(View.VISIBLE, play.getVisibility());
        click(detail, R.id.fl_activity_favorite_detail_video);
        assertEquals(View.GONE, play.getVisibility());
    }
}
