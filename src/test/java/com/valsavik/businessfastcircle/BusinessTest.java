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
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valsavik.businessfastcircle.event.UpdateFriendStateEvent;
import com.valsavik.businessfastcircle.event.UpdateGroupStateEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.ui.ContactsFragment;
import com.valsavik.businessfastcircle.ui.MainActivity;
import com.valsavik.businessfastcircle.ui.ScanActivity;
import com.valsavik.businessfastcircle.ui.business.BusinessHomepageActivity;
import com.valsavik.businessfastcircle.ui.mine.BlackListActivity;
import com.valsavik.businessfastcircle.ui.mine.SetActivityActivity;
import com.valsavik.businessfastcircle.ui.contacts.GroupDetailActivity;
import com.valsavik.businessfastcircle.ui.contacts.GroupFriendActivity;
import com.valsavik.businessfastcircle.ui.contacts.NewBusinessActivity;
import com.valsavik.businessfastcircle.ui.message.AddBusinessFriendActivity;
import com.valsavik.businessfastcircle.ui.message.ContactsPhoneActivity1;
import com.valsavik.businessfastcircle.ui.message.FriendCheckAddActivity;
import com.valsavik.businessfastcircle.ui.message.SearchAddActivity;
import com.valsavik.businessfastcircle.ui.message.SearchContentActivity;
import com.valsavik.businessfastcircle.ui.message.SelectChatTeamActivity;
import com.valsavik.businessfastcircle.ui.message.SelectMemberActivity;
import com.valsavik.businessfastcircle.ui.search.SearchResultActivity;
import com.valsavik.businessfastcircle.ui.account.LoginActivity;
import com.valsavik.businessfastcircle.ui.business.SetBusinessRemarkActivity;
import com.valsavik.businessfastcircle.ui.message.group.GroupAddActivity;
import com.valsavik.businessfastcircle.ui.message.group.GroupSetActivity;
import com.zhy.view.flowlayout.TagFlowLayout;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;



/**
 * Business centre and contact jobs run from their screens against stubs/server.
 * A screen reached through another is started with the Intent its opener sent. Jobs that change a
 * friendship work on a fresh user added to the server's store, so the seed's friends stay as they are.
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
    public void setRemarkNameAndPhone() throws Exception {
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
    public void emptyRemarkIsRefused() throws Exception {
        String before = friend().getString("remark");
        SetBusinessRemarkActivity remark = open(SetBusinessRemarkActivity.class, new Intent()
                .putExtra("account", FRIEND));
        click(remark, R.id.tv_layout_msg_top_bar_operate);

        assertEquals("备注名和电话不能都为空", ShadowToast.getTextOfLatestToast());
        assertFalse(remark.isFinishing());
        assertEquals(before, friend().getString("remark"));
    }

    @Test
    public void putFriendIntoNewGroup() throws Exception {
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
    public void savedGroupComesBackChosenAndCanBeTakenBack() throws Exception {
        String before = friend().getString("groupId");
        GroupSetActivity set = open(GroupSetActivity.class, new Intent().putExtra("friend_id", FRIEND));
        TagFlowLayout tags = set.findViewById(R.id.tfl_activity_group_set_tag);
        waitFor(() -> tag(tags, "供货商") != null);
        tag(tags, "供货商").performClick();
        // leaving asks; "save" keeps the choice for the next visit
        click(set, R.id.ll_layout_msg_top_bar_back);
        View prompt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        prompt.findViewById(R.id.tv_popwindow_prompt_operate_two_operate_two).performClick();
        assertTrue(set.isFinishing());

        GroupSetActivity again = open(GroupSetActivity.class, new Intent().putExtra("friend_id", FRIEND));
        TagFlowLayout saved = again.findViewById(R.id.tfl_activity_group_set_tag);
        waitFor(() -> tag(saved, "供货商") != null);
        assertTrue(((Checkable) tag(saved, "供货商")).isChecked());
        // tapped again, it is no longer chosen
        tag(saved, "供货商").performClick();
        click(again, R.id.tv_layout_msg_top_bar_operate);
        assertEquals("请选择分组", ShadowToast.getTextOfLatestToast());
        assertEquals(before, friend().getString("groupId"));
    }

    @Test
    public void emptyGroupNameIsRefused() throws Exception {
        int groups = sServer.store().userGroups.size();
        GroupAddActivity add = Robolectric.setupActivity(GroupAddActivity.class);
        click(add, R.id.tv_layout_msg_top_bar_operate);

        assertEquals("请输入分组名称", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(groups, sServer.store().userGroups.size());
    }

    @Test
    public void businessTabListsOwnCardThenFriends() throws Exception {
        MainActivity main = openMain();
        RecyclerView list = main.findViewById(R.id.rv_fragment_business_center);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        assertEquals("鲜果坊", text(row(list, 0), R.id.tv_item_business_center_name));
        assertEquals("家居优品", text(row(list, 1), R.id.tv_item_business_center_name));
        // a friend's row opens the friend's profile
        row(list, 1).performClick();
        assertEquals("102", started(main, BusinessHomepageActivity.class).getStringExtra("shop_id"));
    }

    @Test
    public void addressBookShowsContactsOverTheTabs() throws Exception {
        MainActivity main = openMain();
        click(main, R.id.iv_fragment_business_center_address_book);
        RecyclerView list = main.findViewById(R.id.rv_fragment_contacts);
        assertNotNull(list);
        waitFor(() -> texts(list).contains("家居优品"));
        String shown = texts(list);
        assertTrue(shown, shown.startsWith("新的商友|群聊|供货商|经销商|零售客户|企业内部人员|其他朋友|"));
        assertTrue(shown, shown.contains("李四"));

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, contacts(main));
    }

    @Test
    public void searchBusinesses() throws Exception {
        MainActivity main = openMain();
        click(main, R.id.iv_fragment_business_center_search);
        SearchResultActivity search = open(SearchResultActivity.class, started(main, SearchResultActivity.class));
        type(search, R.id.et_activity_search_result_search, "家居");
        click(search, R.id.tv_activity_search_result_search);
        RecyclerView list = search.findViewById(R.id.rv_activity_search_business);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals("家居优品", text(row(list, 0), R.id.tv_item_business_center_name));
    }

    @Test
    public void businessProfileShowsTheServersData() throws Exception {
        BusinessHomepageActivity home = profile("102");
        waitFor(() -> "家居优品".equals(text(home, R.id.tv_activity_business_homepage_name)));
        assertEquals("13800000102", text(home, R.id.tv_activity_business_homepage_phone));
        assertEquals("好家居，好生活。", text(home, R.id.tv_activity_business_homepage_sign));
    }

    @Test
    public void starThenBlacklistAFriend() throws Exception {
        String id = newFriend("星标商友");
        BusinessHomepageActivity home = profile(id);
        waitFor(() -> "星标商友".equals(text(home, R.id.tv_activity_business_homepage_name)));

        click(home, R.id.iv_layout_top_bar_operate);
        click(popup(), R.id.tv_popwindow_business_home_operate_collect);
        waitFor(() -> "1".equals(friend(ME, id).getString("starflag")));

        waitFor(() -> home.findViewById(R.id.iv_layout_top_bar_operate).isShown());
        click(home, R.id.iv_layout_top_bar_operate);
        click(popup(), R.id.tv_popwindow_business_home_operate_black);
        click(popup(), R.id.tv_popwindow_prompt_operate_two_operate_two);
        waitFor(() -> "1".equals(friend(ME, id).getString("laheiflag")));
    }

    @Test
    public void deleteAFriend() throws Exception {
        String id = newFriend("将删商友");
        BusinessHomepageActivity home = profile(id);
        waitFor(() -> "将删商友".equals(text(home, R.id.tv_activity_business_homepage_name)));
        click(home, R.id.iv_layout_top_bar_operate);
        click(popup(), R.id.tv_popwindow_business_home_operate_delete);
        click(popup(), R.id.tv_popwindow_prompt_operate_two_operate_two);

        waitFor(() -> home.isFinishing());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, sServer.store().filter(sServer.store().friends, "friendId", id).size());
        assertEquals(0, sServer.store().filter(sServer.store().friends, "userId", id).size());
    }

    @Test
    public void scanAUsersCardOpensTheProfile() throws Exception {
        MainActivity main = openMain();
        click(main, R.id.iv_fragment_business_center_operate);
        click(popup(), R.id.tv_popwindow_msg_menu_scan);
        ScanActivity scan = open(ScanActivity.class, started(main, ScanActivity.class));
        type(scan, R.id.et_activity_scan_content, "user:102");
        click(scan, R.id.tv_layout_msg_top_bar_operate);
        assertEquals("102", started(scan, BusinessHomepageActivity.class).getStringExtra("shop_id"));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void unknownCodeIsRefused() throws Exception {
        ScanActivity scan = Robolectric.setupActivity(ScanActivity.class);
        type(scan, R.id.et_activity_scan_content, "http://example.com");
        click(scan, R.id.tv_layout_msg_top_bar_operate);
        assertEquals("无法识别的二维码", ShadowToast.getTextOfLatestToast());
        assertFalse(scan.isFinishing());
    }

    @Test
    public void blacklistListsBlockedFriends() throws Exception {
        String id = newFriend("黑名单商友");
        friend(ME, id).put("laheiflag", "1");
        SetActivityActivity set = Robolectric.setupActivity(SetActivityActivity.class);
        click(set, R.id.ll_activity_set_my_common_word);
        BlackListActivity black = open(BlackListActivity.class, started(set, BlackListActivity.class));
        RecyclerView list = black.findViewById(R.id.rv_activity_black_list);
        waitFor(() -> texts(list).contains("黑名单商友"));
    }

    @Test
    public void recommendACardToAFriend() throws Exception {
        BusinessHomepageActivity home = profile("102");
        waitFor(() -> "家居优品".equals(text(home, R.id.tv_activity_business_homepage_name)));
        click(home, R.id.iv_layout_top_bar_operate);
        click(popup(), R.id.tv_popwindow_business_home_operate_invite);
        SelectMemberActivity select = open(SelectMemberActivity.class, started(home, SelectMemberActivity.class));
        RecyclerView list = select.findViewById(R.id.rv_activity_select_member);
        waitFor(() -> child(list, "李四") != null);
        assertEquals(null, child(list, "家居优品"));
        child(list, "李四").performClick();
        waitFor(() -> sentCards("103") > 0);
    }

    @Test
    public void searchContacts() throws Exception {
        MainActivity main = openMain();
        click(main, R.id.iv_fragment_business_center_address_book);
        click(main, R.id.tv_fragment_contacts_search);
        SearchContentActivity search = open(SearchContentActivity.class, started(main, SearchContentActivity.class));
        type(search, R.id.et_activity_search_content_search, "家居");
        click(search, R.id.tv_activity_search_content_operate);
        RecyclerView list = search.findViewById(R.id.rv_activity_search_content_list);
        waitFor(() -> texts(list).contains("家居优品"));
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(texts(list).contains("李四"));
    }

    @Test
    public void findBusinessesNearbyAndByName() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        AddBusinessFriendActivity add = Robolectric.setupActivity(AddBusinessFriendActivity.class);
        RecyclerView nearby = add.findViewById(R.id.rv_activity_add_business_friend_list);
        // the stand-in's fix is in 杭州市, where both seed friends are
        waitFor(() -> texts(nearby).contains("家居优品"));

        click(add, R.id.tv_activity_add_business_friend_search);
        SearchAddActivity search = open(SearchAddActivity.class, started(add, SearchAddActivity.class));
        type(search, R.id.et_activity_search_add_content, "13800000103");
        click(search, R.id.tv_activity_search_add_search);
        RecyclerView found = search.findViewById(R.id.rv_activity_search_add_list);
        waitFor(() -> texts(found).contains("李四"));
    }

    @Test
    public void cancelledLocationDialogKeepsTheScreen() throws Exception {
        AddBusinessFriendActivity add = Robolectric.setupActivity(AddBusinessFriendActivity.class);
        // a permission dialog the user cancels answers with no results
        add.onRequestPermissionsResult(shadowOf(add).getLastRequestedPermission().requestCode,
                new String[0], new int[0]);
        assertFalse(add.isFinishing());
    }

    @Test
    public void sendAFriendRequest() throws Exception {
        String id = newUser("新商友");
        FriendCheckAddActivity check = open(FriendCheckAddActivity.class, new Intent()
                .putExtra("type", "apply").putExtra("user_id", id));
        TagFlowLayout tags = check.findViewById(R.id.tfl_activity_friend_check_add_tag);
        waitFor(() -> tag(tags, "经销商") != null);
        type(check, R.id.et_activity_friend_check_add_name, "我是鲜果坊");
        type(check, R.id.et_activity_friend_check_add_remark, "小新");
        tag(tags, "经销商").performClick();
        click(check, R.id.tv_layout_msg_top_bar_operate);

        waitFor(() -> check.isFinishing());
        JSONObject apply = sServer.store().find(sServer.store().applies, "toUserId", id);
        assertEquals(ME, apply.getString("fromUserId"));
        assertEquals("我是鲜果坊", apply.getString("declared"));
        assertEquals("小新", apply.getString("remark"));
        assertEquals("0", apply.getString("status"));
    }

    @Test
    public void requestWithoutGroupIsRefused() throws Exception {
        String id = newUser("未选分组");
        FriendCheckAddActivity check = open(FriendCheckAddActivity.class, new Intent()
                .putExtra("type", "apply").putExtra("user_id", id));
        TagFlowLayout tags = check.findViewById(R.id.tfl_activity_friend_check_add_tag);
        waitFor(() -> tag(tags, "经销商") != null);
        click(check, R.id.tv_layout_msg_top_bar_operate);
        assertEquals("请选择分组", ShadowToast.getTextOfLatestToast());
        assertEquals(null, sServer.store().find(sServer.store().applies, "toUserId", id));
    }

    @Test
    public void groupTakenBackIsNotSent() throws Exception {
        String id = newUser("改选分组");
        FriendCheckAddActivity check = open(FriendCheckAddActivity.class, new Intent()
                .putExtra("type", "apply").putExtra("user_id", id));
        TagFlowLayout tags = check.findViewById(R.id.tfl_activity_friend_check_add_tag);
        waitFor(() -> tag(tags, "经销商") != null);
        // chosen, then tapped again
        tag(tags, "经销商").performClick();
        tag(tags, "经销商").performClick();
        click(check, R.id.tv_layout_msg_top_bar_operate);
        assertEquals("请选择分组", ShadowToast.getTextOfLatestToast());
        // chosen, then the add tag tapped instead
        ShadowToast.reset();
        tag(tags, "经销商").performClick();
        tags.getChildAt(tags.getChildCount() - 1).performClick();
        click(check, R.id.tv_layout_msg_top_bar_operate);
        assertEquals("请选择分组", ShadowToast.getTextOfLatestToast());
        assertEquals(null, sServer.store().find(sServer.store().applies, "toUserId", id));
    }

    @Test
    public void agreeToANewFriendRequest() throws Exception {
        String id = newUser("求加商友");
        JSONObject apply = applyFrom(id);
        FriendCheckAddActivity check = openRequest("求加商友");
        assertEquals("求加商友", text(check, R.id.et_activity_friend_check_add_name));
        type(check, R.id.et_activity_friend_check_add_name, "老求");
        tag(check.findViewById(R.id.tfl_activity_friend_check_add_tag), "零售客户").performClick();
        click(check, R.id.tv_activity_friend_check_add_agree);

        waitFor(() -> check.isFinishing());
        assertEquals("1", apply.getString("status"));
        assertEquals("老求", friend(ME, id).getString("remark"));
        assertEquals("零售客户", sServer.store().find(sServer.store().userGroups, "id",
                friend(ME, id).getString("groupId")).getString("content"));
        assertNotNull(friend(id, ME));
    }

    @Test
    public void agreeWithoutRemarkIsRefused() throws Exception {
        JSONObject apply = applyFrom(newUser("无备注"));
        FriendCheckAddActivity check = openRequest("无备注");
        type(check, R.id.et_activity_friend_check_add_name, "");
        tag(check.findViewById(R.id.tfl_activity_friend_check_add_tag), "零售客户").performClick();
        click(check, R.id.tv_activity_friend_check_add_agree);
        assertEquals("请输入备注名", ShadowToast.getTextOfLatestToast());
        assertEquals("0", apply.getString("status"));
    }

    /** A request from the user to me, waiting in the server's store. */
    private JSONObject applyFrom(String id) {
        JSONObject apply = new JSONObject();
        for (String[] kv : new String[][]{{"id", sServer.store().newId()}, {"fromUserId", id}, {"toUserId", ME},
                {"declared", "你好，我是" + id}, {"remark", ""}, {"groupId", ""}, {"groupType", ""}, {"status", "0"},
                {"createTime", "2019-03-03 10:00:00"}}) {
            apply.put(kv[0], kv[1]);
        }
        sServer.store().applies.add(0, apply);
        return apply;
    }

    /** 新的商友: the request of the named user opened, its groups loaded. */
    private FriendCheckAddActivity openRequest(String name) throws Exception {
        NewBusinessActivity news = Robolectric.setupActivity(NewBusinessActivity.class);
        RecyclerView list = news.findViewById(R.id.rv_activity_new_business_list);
        waitFor(() -> child(list, name) != null);
        child(list, name).findViewById(R.id.tv_item_new_business_user_add).performClick();
        FriendCheckAddActivity check = open(FriendCheckAddActivity.class, started(news, FriendCheckAddActivity.class));
        TagFlowLayout tags = check.findViewById(R.id.tfl_activity_friend_check_add_tag);
        waitFor(() -> tag(tags, "零售客户") != null);
        return check;
    }

    @Test
    public void phoneContactsShowWhoUsesTheApp() throws Exception {
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        AddBusinessFriendActivity add = Robolectric.setupActivity(AddBusinessFriendActivity.class);
        click(add, R.id.ll_activity_add_business_friend_contacts);
        ContactsPhoneActivity1 phone = open(ContactsPhoneActivity1.class, started(add, ContactsPhoneActivity1.class));
        RecyclerView list = phone.findViewById(R.id.rv_activity_select_member);
        waitFor(() -> child(list, "老李") != null && child(list, "小王") != null);
        // 103 (李四 in the app) is a friend already; the other number is nobody's in the app
        assertEquals("商务快圈：李四", text(child(list, "老李"), R.id.tv_item_select_member_app_name));
        assertEquals("已添加", text(child(list, "老李"), R.id.tv_item_select_member_add));
        assertEquals("商务快圈：", text(child(list, "小王"), R.id.tv_item_select_member_app_name));
    }

    @Test
    public void addAFriendToASystemGroup() throws Exception {
        String id = newFriend("进组商友");
        MainActivity main = openMain();
        click(main, R.id.iv_fragment_business_center_address_book);
        RecyclerView contacts = main.findViewById(R.id.rv_fragment_contacts);
        // the 供货商 row opens the group once the groups have come
        waitFor(() -> {
            row(contacts, 2).performClick();
            return shadowOf(main).peekNextStartedActivity() != null;
        });
        Intent opened = started(main, GroupDetailActivity.class);
        GroupDetailActivity detail = open(GroupDetailActivity.class, opened);
        RecyclerView members = detail.findViewById(R.id.rv_activity_group_detail_list);
        waitFor(() -> members.getAdapter() != null && members.getAdapter().getItemCount() > 0);
        View addTile = null;
        for (int i = 0; i < members.getAdapter().getItemCount(); i++) {
            View tile = row(members, i).findViewById(R.id.iv_item_team_member_add_member);
            if (tile.getVisibility() == View.VISIBLE) {
                addTile = tile;
            }
        }
        addTile.performClick();
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        SelectMemberActivity select = open(SelectMemberActivity.class, pick);
        RecyclerView list = select.findViewById(R.id.rv_activity_select_member);
        waitFor(() -> child(list, "进组商友") != null);
        child(list, "进组商友").performClick();
        click(select, R.id.tv_layout_msg_top_bar_operate);
        assertTrue(select.isFinishing());
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        click(detail, R.id.tv_layout_msg_top_bar_operate);

        String groupId = opened.getStringExtra("group_id");
        waitFor(() -> groupId.equals(friend(ME, id).getString("groupId")));
        assertEquals("供货商", sServer.store().find(sServer.store().userGroups, "id", groupId).getString("content"));
    }

    @Test
    public void takeAFriendOutOfAGroup() throws Exception {
        String id = newFriend("出组商友");
        String groupId = sServer.store().newId();
        sServer.store().userGroups.add(JSONObject.parseObject("{\"id\":\"" + groupId + "\",\"userId\":\"" + ME
                + "\",\"content\":\"老客户\",\"type\":1}"));
        friend(ME, id).put("groupId", groupId);
        GroupDetailActivity detail = open(GroupDetailActivity.class, new Intent()
                .putExtra("group_id", groupId).putExtra("group_type", 1).putExtra("group_name", "老客户"));
        RecyclerView members = detail.findViewById(R.id.rv_activity_group_detail_list);
        waitFor(() -> members.getAdapter() != null && members.getAdapter().getItemCount() > 0);
        View removeTile = row(members, members.getAdapter().getItemCount() - 1)
                .findViewById(R.id.iv_item_team_member_reduce_member);
        assertEquals(View.VISIBLE, removeTile.getVisibility());
        removeTile.performClick();
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        SelectMemberActivity select = open(SelectMemberActivity.class, pick);
        RecyclerView list = select.findViewById(R.id.rv_activity_select_member);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();
        click(select, R.id.tv_layout_msg_top_bar_operate);
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        click(detail, R.id.tv_layout_msg_top_bar_operate);
        waitFor(() -> "".equals(friend(ME, id).getString("groupId")));
    }

    @Test
    public void twoRemovalsBeforeSaveTakeBothOutOfTheGroup() throws Exception {
        String first = newFriend("先出组商友");
        String second = newFriend("后出组商友");
        String groupId = sServer.store().newId();
        sServer.store().userGroups.add(JSONObject.parseObject("{\"id\":\"" + groupId + "\",\"userId\":\"" + ME
                + "\",\"content\":\"回头客\",\"type\":1}"));
        friend(ME, first).put("groupId", groupId);
        friend(ME, second).put("groupId", groupId);
        GroupDetailActivity detail = open(GroupDetailActivity.class, new Intent()
                .putExtra("group_id", groupId).putExtra("group_type", 1).putExtra("group_name", "回头客"));
        RecyclerView members = detail.findViewById(R.id.rv_activity_group_detail_list);
        waitFor(() -> members.getAdapter() != null && members.getAdapter().getItemCount() == 4);
        // one member taken out, then the other, then one Save
        for (int left = 2; left > 0; left--) {
            row(members, members.getAdapter().getItemCount() - 1).findViewById(R.id.iv_item_team_member_reduce_member).performClick();
            Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
            SelectMemberActivity select = open(SelectMemberActivity.class, pick);
            RecyclerView list = select.findViewById(R.id.rv_activity_select_member);
            final int count = left;
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
            row(list, 0).performClick();
            click(select, R.id.tv_layout_msg_top_bar_operate);
            shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        }
        click(detail, R.id.tv_layout_msg_top_bar_operate);
        waitFor(() -> "".equals(friend(ME, first).getString("groupId")) && "".equals(friend(ME, second).getString("groupId")));
    }

    @Test
    public void friendsAreListedOnceWhenTwoReloadsOverlap() throws Exception {
        newFriend("只列一次");
        MainActivity main = openMain();
        click(main, R.id.iv_fragment_business_center_address_book);
        RecyclerView list = main.findViewById(R.id.rv_fragment_contacts);
        waitFor(() -> texts(list).contains("只列一次"));
        // a friend change and a group change come together, so two reloads are on their way at once
        EventBus.getDefault().post(new UpdateFriendStateEvent());
        EventBus.getDefault().post(new UpdateGroupStateEvent());
        allAnswered();
        assertEquals(1, texts(list).split("\\|只列一次\\|", -1).length - 1);
    }

    @Test
    public void leavingTheAddressBookBeforeItsLoadFailsKeepsTheApp() throws Throwable {
        MainActivity main = openMain();
        // the user opens the address book and goes back at once; its loads fail after that
        failAfter(() -> {
            reachable(main.findViewById(R.id.iv_fragment_business_center_address_book)).performClick();
            main.getSupportFragmentManager().executePendingTransactions();
            main.onBackPressed();
        });
        assertEquals(null, contacts(main));
    }

    @Test
    public void leavingAProfileBeforeItLoadsKeepsTheApp() throws Exception {
        // the user goes back as soon as the profile opens, before its answer comes
        ActivityController<BusinessHomepageActivity> screen = Robolectric.buildActivity(BusinessHomepageActivity.class,
                new Intent().putExtra("shop_id", "102")).create().start().postCreate(null).resume();
        screen.get().findViewById(R.id.ll_layout_top_bar_back).performClick();
        screen.pause().stop().destroy();
        allAnswered();
        assertTrue(screen.get().isDestroyed());
    }

    @Test
    public void deleteAnEmptyCustomGroup() throws Exception {
        JSONObject group = new JSONObject();
        group.put("id", sServer.store().newId());
        group.put("userId", ME);
        group.put("content", "空分组");
        group.put("type", 1);
        sServer.store().userGroups.add(group);
        GroupFriendActivity groups = Robolectric.setupActivity(GroupFriendActivity.class);
        RecyclerView list = groups.findViewById(R.id.rv_activity_group_friend_list);
        waitFor(() -> child(list, "空分组") != null);
        child(list, "空分组").findViewById(R.id.ll_item_group_friend_delete).performClick();
        waitFor(() -> groups.isFinishing());
        assertFalse(sServer.store().userGroups.contains(group));
    }

    @Test
    public void myGroupChatsAreListed() throws Exception {
        String name = "商友群" + System.nanoTime() % 1000;
        java.util.Map<com.netease.nimlib.sdk.team.constant.TeamFieldEnum, java.io.Serializable> fields = new java.util.HashMap<>();
        fields.put(com.netease.nimlib.sdk.team.constant.TeamFieldEnum.Name, name);
        NIMClient.getService(TeamService.class).createTeam(fields, java.util.Arrays.asList("102", "103"));
        shadowOf(Looper.getMainLooper()).idle();
        SelectChatTeamActivity teams = open(SelectChatTeamActivity.class, new Intent().putExtra("type", "contact"));
        RecyclerView list = teams.findViewById(R.id.rv_activity_chat_team_list);
        waitFor(() -> texts(list).contains(name));
        assertEquals(View.VISIBLE, teams.findViewById(R.id.iv_layout_msg_top_bar_operate).getVisibility());
        click(teams, R.id.iv_layout_msg_top_bar_operate);
        assertEquals(1, started(teams, SelectMemberActivity.class).getIntExtra("type", 0));
    }

    @Test
    public void createAGroupChatFromFriends() throws Exception {
        int before = NIMClient.getService(TeamService.class).queryTeamListBlock().size();
        MainActivity main = openMain();
        click(main, R.id.iv_fragment_business_center_operate);
        click(popup(), R.id.tv_popwindow_msg_menu_group_chat);
        SelectMemberActivity select = open(SelectMemberActivity.class, started(main, SelectMemberActivity.class));
        RecyclerView list = select.findViewById(R.id.rv_activity_select_member);
        waitFor(() -> child(list, "李四") != null && child(list, "家居优品") != null);
        child(list, "李四").performClick();
        child(list, "家居优品").performClick();
        click(select, R.id.tv_layout_msg_top_bar_operate);

        waitFor(() -> select.isFinishing());
        java.util.List<Team> teams = NIMClient.getService(TeamService.class).queryTeamListBlock();
        assertEquals(before + 1, teams.size());
        Team team = teams.get(teams.size() - 1);
        assertEquals(ME, sServer.store().find(sServer.store().groups, "id", team.getId()).getString("userId"));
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

    private static JSONObject friend(String userId, String friendId) {
        for (JSONObject f : sServer.store().filter(sServer.store().friends, "userId", userId)) {
            if (friendId.equals(f.getString("friendId"))) {
                return f;
            }
        }
        throw new AssertionError("no friendship " + userId + "->" + friendId);
    }

    /** A new user on the server (a copy of 103 with its own id, phone and name). */
    private static String newUser(String name) {
        JSONObject user = sServer.store().find(sServer.store().users, "id", "103").clone();
        String id = sServer.store().newId();
        user.put("id", id);
        user.put("phone", "139" + id);
        user.put("name", name);
        sServer.store().users.add(user);
        return id;
    }

    /** A new user who is already ME's friend (both ways, as an agreed request leaves them). */
    private static String newFriend(String name) {
        String id = newUser(name);
        for (String[] pair : new String[][]{{ME, id}, {id, ME}}) {
            JSONObject f = new JSONObject();
            f.put("id", sServer.store().newId());
            f.put("userId", pair[0]);
            f.put("friendId", pair[1]);
            for (String key : new String[]{"remark", "remarkPhone", "groupId", "groupType"}) {
                f.put(key, "");
            }
            f.put("starflag", "0");
            f.put("laheiflag", "0");
            f.put("createTime", "2019-03-02 10:00:00");
            sServer.store().friends.add(f);
        }
        return id;
    }

    /** The main screen on its 商家中心 tab, as ShopCartActivity's 去商家中心 opens it. */
    private static MainActivity openMain() {
        return open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("tab", 1));
    }

    private static Fragment contacts(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactsFragment) {
                return f;
            }
        }
        return null;
    }

    private static BusinessHomepageActivity profile(String id) {
        return open(BusinessHomepageActivity.class, new Intent().putExtra("shop_id", id));
    }

    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static Intent started(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Lays the list out tall enough for every row, then returns the row at the position. */
    private static View row(RecyclerView list, int position) {
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    /** Every non-empty text shown under the view, in order, each followed by "|". */
    private static String texts(View view) {
        if (view instanceof RecyclerView) {
            layout((RecyclerView) view);
        }
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().length() > 0 && !(view instanceof EditText)) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The row of the list that shows the text, or null. */
    private static View child(RecyclerView list, String text) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (("|" + texts(list.getChildAt(i))).contains("|" + text + "|")) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** How many business-card messages the IM stand-in holds in the chat with the account. */
    private static int sentCards(String account) {
        final int[] count = new int[1];
        NIMClient.getService(com.netease.nimlib.sdk.msg.MsgService.class)
                .queryMessageListEx(com.netease.nimlib.sdk.msg.MessageBuilder.createEmptyMessage(account,
                        com.netease.nimlib.sdk.msg.constant.SessionTypeEnum.P2P, Long.MAX_VALUE),
                        com.netease.nimlib.sdk.msg.model.QueryDirectionEnum.QUERY_OLD, 100, true)
                .setCallback(new com.netease.nimlib.sdk.RequestCallbackWrapper<java.util.List<com.netease.nimlib.sdk.msg.model.IMMessage>>() {
                    @Override
                    public void onResult(int code, java.util.List<com.netease.nimlib.sdk.msg.model.IMMessage> messages, Throwable e) {
                        if (messages != null) {
                            for (com.netease.nimlib.sdk.msg.model.IMMessage m : messages) {
                                if (m.getAttachment() instanceof com.valsavik.businessfastcircle.ui.message.extension.UserCardAttachment) {
                                    count[0]++;
                                }
                            }
                        }
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        return count[0];
    }

    /** The phone's address book: one friend of ME's (103) and a number nobody uses. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME});
            cursor.addRow(new Object[]{"13800000103", "老李"});
            cursor.addRow(new Object[]{"13700000000", "小王"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
