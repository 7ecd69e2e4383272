package com.valsavik.businessfastcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.ui.account.LoginActivity;
import com.valsavik.businessfastcircle.ui.business.SetBusinessRemarkActivity;
import com.valsavik.businessfastcircle.ui.message.group.GroupAddActivity;
import com.valsavik.businessfastcircle.ui.message.group.GroupSetActivity;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Business centre and contact jobs run from their screens against stubs/server: C5 (remark) and C8
 * (contact group). The screens that open these two (BusinessHomepageActivity's menu) are started
 * here with the extras that menu passes.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessTest extends AppTest {
    private static final String ME = "101";
    private static final String FRIEND = "103";

    @Before
    public void signIn() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.et_activity_login_phone, "13800000101");
        type(login, R.id.et_activity_login_pwd, "123456");
        click(login, R.id.tv_activity_login_login);
        waitFor(() -> login.isFinishing());
        assertEquals(ME, AccountManager.sUserBean.getId());
    }

    @Test
    public void c5_setRemarkNameAndPhone() throws Exception {
        SetBusinessRemarkActivity remark = open(SetBusinessRemarkActivity.class, new Intent()
                .putExtra("account", FRIEND).putExtra("remarkName", "").putExtra("remarkPhone", ""));
        type(remark, R.id.et_activity_business_set_remark_name, "老李");
        type(remark, R.id.et_activity_business_set_remark_phone, "13911112222");
        click(remark, R.id.tv_layout_msg_top_bar_operate);

        waitFor(() -> remark.isFinishing());
        assertEquals("老李", friend().getString("remark"));
        assertEquals("13911112222", friend().getString("remarkPhone"));
    }

    @Test
    public void c5_emptyRemarkIsRefused() throws Exception {
        String before = friend().getString("remark");
        SetBusinessRemarkActivity remark = open(SetBusinessRemarkActivity.class, new Intent()
                .putExtra("account", FRIEND));
        click(remark, R.id.tv_layout_msg_top_bar_operate);

        assertEquals("备注名和电话不能都为空", ShadowToast.getTextOfLatestToast());
        assertFalse(remark.isFinishing());
        assertEquals(before, friend().getString("remark"));
    }

    @Test
    public void c8_putFriendIntoNewGroup() throws Exception {
        GroupSetActivity set = open(GroupSetActivity.class, new Intent().putExtra("friend_id", FRIEND));
        TagFlowLayout tags = set.findViewById(R.id.tfl_activity_group_set_tag);
        waitFor(() -> tags.getChildCount() == 5);
        assertNotNull(tag(tags, "供货商"));

        // the last tag, without a name, adds a group
        tags.getChildAt(tags.getChildCount() - 1).performClick();
        Intent next = shadowOf(set).getNextStartedActivity();
        assertEquals(GroupAddActivity.class.getName(), next.getComponent().getClassName());
        GroupAddActivity add = open(GroupAddActivity.class, next);
        type(add, R.id.et_activity_group_group_name, "老客户");
        click(add, R.id.tv_layout_msg_top_bar_operate);
        waitFor(() -> add.isFinishing());

        waitFor(() -> tag(tags, "老客户") != null);
        tag(tags, "老客户").performClick();
        click(set, R.id.tv_layout_msg_top_bar_operate);
        waitFor(() -> set.isFinishing());
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        JSONObject group = sServer.store().find(sServer.store().userGroups, "content", "老客户");
        assertEquals(ME, group.getString("userId"));
        assertEquals(group.getString("id"), friend().getString("groupId"));
    }

    @Test
    public void c8_emptyGroupNameIsRefused() throws Exception {
        int groups = sServer.store().userGroups.size();
        GroupAddActivity add = Robolectric.setupActivity(GroupAddActivity.class);
        click(add, R.id.tv_layout_msg_top_bar_operate);

        assertEquals("请输入分组名称", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(groups, sServer.store().userGroups.size());
    }

    private static JSONObject friend() {
        for (JSONObject f : sServer.store().friends) {
            if (ME.equals(f.getString("userId")) && FRIEND.equals(f.getString("friendId"))) {
                return f;
            }
        }
        throw new AssertionError("no friendship " + ME + "->" + FRIEND);
    }

    /** The tag whose label reads the text, or null. */
    private static View tag(ViewGroup tags, String text) {
        for (int i = 0; i < tags.getChildCount(); i++) {
            TextView label = tags.getChildAt(i).findViewById(R.id.tv_item_group);
            if (label != null && text.equals(label.getText().toString())) {
                return tags.getChildAt(i);
            }
        }
        return null;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
