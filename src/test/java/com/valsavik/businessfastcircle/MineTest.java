package com.valsavik.businessfastcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.PictureSelectorActivity;
import com.valsavik.businessfastcircle.bean.UserBean;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.ui.account.LoginActivity;
import com.valsavik.businessfastcircle.ui.mine.FeedbackActivity;
import com.valsavik.businessfastcircle.ui.mine.PersonalInfoActivity;
import com.valsavik.businessfastcircle.ui.mine.SignActivity;
import com.valsavik.businessfastcircle.ui.mine.TwoDimCodeActivity;
import com.valsavik.businessfastcircle.ui.mine.note.AddNoteActivity;
import com.valsavik.businessfastcircle.ui.mine.note.NoteActivity;
import com.valsavik.businessfastcircle.ui.mine.note.WatchNoteActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Mine jobs F1-F12 run from their screens against stubs/server, each for a user of its own (a copy
 * of seed user 103, or of shop 101 where the job is a business user's), so that one job's data
 * don't meet another's.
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
    public void f2_signInToday() throws Exception {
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
    }

    @Test
    public void f3_editMyProfile() throws Exception {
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
    public void f3_nothingChangedIsNotSent() throws Exception {
        signIn();
        PersonalInfoActivity info = Robolectric.setupActivity(PersonalInfoActivity.class);
        click(info, R.id.tv_layout_top_bar_operate);
        assertEquals("您没有修改任何信息", ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());
    }

    @Test
    public void f4_showAndSaveMyQrCard() throws Exception {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TwoDimCodeActivity.class);
        intent.putExtra("two_dim_code_od", "");
        TwoDimCodeActivity card = Robolectric.buildActivity(TwoDimCodeActivity.class, intent).setup().get();
        assertEquals("李四", text(card, R.id.tv_activity_two_dim_code_name));
        assertEquals("浙江省杭州市", text(card, R.id.tv_activity_two_dim_code_place));

        click(card, R.id.iv_layout_top_bar_operate);
        View menu = latestPopup().getContentView();
        menu.findViewById(R.id.tv_popwindow_qrcode_operate_share).performClick();
        menu.findViewById(R.id.tv_popwindow_qrcode_operate_save).performClick();
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void f7_keepANote() throws Exception {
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
    public void f7_titleIsRequired() throws Exception {
        signIn();
        AddNoteActivity add = Robolectric.setupActivity(AddNoteActivity.class);
        type(add, R.id.et_activity_add_note_content, "周五去市场进一批苹果");
        click(add, R.id.tv_layout_top_bar_operate);
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        assertTrue(store().filter(store().notes, "userId", id()).isEmpty());
    }

    @Test
    public void f8_sendFeedback() throws Exception {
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
    public void f8_contactMustBePhoneOrEmail() throws Exception {
        signIn();
        FeedbackActivity feedback = Robolectric.setupActivity(FeedbackActivity.class);
        type(feedback, R.id.et_activity_feedback_help_content, "订单页面打不开");
        type(feedback, R.id.et_activity_feedback_help_email_phone, "abc");
        click(feedback, R.id.tv_activity_feedback_help_submit);
        assertEquals("请输入正确的邮箱或手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(store().filter(store().feedbacks, "userId", id()).isEmpty());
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

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
