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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.PictureSelectorActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.valsavik.businessfastcircle.global.constant.MessageContant;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.ui.MainActivity;
import com.valsavik.businessfastcircle.ui.ScanActivity;
import com.valsavik.businessfastcircle.ui.account.LoginActivity;
import com.valsavik.businessfastcircle.ui.message.CBaseMessageActivity;
import com.valsavik.businessfastcircle.ui.message.CP2PMessageActivity;
import com.valsavik.businessfastcircle.ui.message.CTeamMessageActivity;
import com.valsavik.businessfastcircle.ui.message.ComplaintActivity;
import com.valsavik.businessfastcircle.ui.message.ComplaintReasonActivity;
import com.valsavik.businessfastcircle.ui.message.GlobalMsgSearchActivity;
import com.valsavik.businessfastcircle.ui.message.GlobalSearchDetailActivity;
import com.valsavik.businessfastcircle.ui.message.GroupQRCodeActivity;
import com.valsavik.businessfastcircle.ui.message.JoinGroupChatActivity;
import com.valsavik.businessfastcircle.ui.message.JoinTeamApplyActivity;
import com.valsavik.businessfastcircle.ui.message.P2PMsgSetActivity;
import com.valsavik.businessfastcircle.ui.message.SetChatBackgroundActivity;
import com.valsavik.businessfastcircle.ui.message.TeamManagerSetActivity;
import com.valsavik.businessfastcircle.ui.message.TeamMemberManagerActivity;
import com.valsavik.businessfastcircle.ui.message.TeamMsgSetActivity;
import com.valsavik.businessfastcircle.ui.message.TeamNoticeActivity;
import com.valsavik.businessfastcircle.ui.message.UpdateTeamNameActivity;
import com.valsavik.businessfastcircle.ui.message.UpdateTeamNicknameActivity;
import com.valsavik.businessfastcircle.ui.message.notice.NoticeDetailActivity;
import com.netease.nim.uikit.common.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Chat settings, teams, complaints, notices and message search run from their screens against
 * stubs/server and the IM stand-in. Some start where a user starts them (the chat's settings button, the
 * scan screen, the conversation list's search); the others start each screen with the Intent its opener sends.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSetTest extends AppTest {
    private static final String ME = "101";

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
    public void setAndRemoveChatBackground() throws Exception {
        CP2PMessageActivity chat = open(CP2PMessageActivity.class, new Intent().putExtra(CBaseMessageActivity.EXTRA_ACCOUNT, "103"));
        SetChatBackgroundActivity set = open(SetChatBackgroundActivity.class, new Intent()
                .putExtra("session_id", "103").putExtra("session_type", SessionTypeEnum.P2P));
        click(set, R.id.ll_activity_set_chat_background_album);
        pickPicture(set);
        waitFor(() -> set.isFinishing());
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(setting("103").getString("bgPic").contains("/img/"));
        assertNotNull(((ImageView) chat.findViewById(R.id.message_activity_background)).getDrawable());

        SetChatBackgroundActivity remove = open(SetChatBackgroundActivity.class, new Intent()
                .putExtra("session_id", "103").putExtra("session_type", SessionTypeEnum.P2P));
        click(remove, R.id.ll_activity_set_chat_background_cancel_set);
        waitFor(() -> remove.isFinishing());
        assertEquals("", setting("103").getString("bgPic"));
        assertNull(((ImageView) chat.findViewById(R.id.message_activity_background)).getDrawable());
    }

    @Test
    public void complainAboutUser() throws Exception {
        int before = sServer.store().complaints.size();
        ComplaintReasonActivity reasons = open(ComplaintReasonActivity.class, new Intent()
                .putExtra("complaint_id", "103").putExtra("complaint_type", "user"));
        RecyclerView list = reasons.findViewById(R.id.rv_activity_complaint_reason);
        row(list, 1).performClick();
        ComplaintActivity complain = open(ComplaintActivity.class, shadowOf(reasons).getNextStartedActivity());

        row(complain.findViewById(R.id.rv_activity_complain_picture_list), 0).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.tv_popwindow_two_item_select_first).performClick();
        pickPicture(complain);
        type(complain, R.id.et_activity_complain_remark, "冒充商家骗取货款");
        click(complain, R.id.tv_activity_complain_push);

        waitFor(() -> sServer.store().complaints.size() == before + 1);
        waitFor(() -> complain.findViewById(R.id.ll_activity_complain_result).getVisibility() == View.VISIBLE);
        assertEquals("投诉成功", text(complain, R.id.tv_activity_complain_status));
        JSONObject c = sServer.store().complaints.get(before);
        assertEquals("103", c.getString("toUserId"));
        assertEquals("存在欺诈骗钱行为", c.getString("reason"));
        assertEquals("冒充商家骗取货款", c.getString("reasonDetail"));
        assertTrue(c.getString("pic").contains("/img/"));
    }

    @Test
    public void complaintWithoutPictureIsRefused() throws Exception {
        int before = sServer.store().complaints.size();
        ComplaintActivity complain = open(ComplaintActivity.class, new Intent()
                .putExtra(ComplaintActivity.EXTRA_COMPLAINT_USER_ID, "103")
                .putExtra(ComplaintActivity.EXTRA_COMPLAINT_REASON, "其他").putExtra("complaint_type", "user"));
        type(complain, R.id.et_activity_complain_remark, "没有图片");
        click(complain, R.id.tv_activity_complain_push);
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        assertEquals(before, sServer.store().complaints.size());
    }

    @Test
    public void approveJoinApplication() throws Exception {
        Team team = createTeam("102");
        // member 102 invited 103 with a reason (what TeamMsgSetActivity's "+" sends)
        JSONObject invite = new JSONObject();
        invite.put("id", "9" + team.getId());
        invite.put("userId", "102");
        invite.put("groupId", team.getId());
        invite.put("friendIds", "103");
        invite.put("reason", "老客户");
        invite.put("status", 0);
        invite.put("createtime", "2024-01-01 10:00:00");
        sServer.store().invites.add(0, invite);

        JoinTeamApplyActivity apply = open(JoinTeamApplyActivity.class, new Intent().putExtra("team_id", team.getId()));
        RecyclerView list = apply.findViewById(R.id.rv_activity_join_team_apply);
        waitFor(() -> list.getChildCount() == 1);
        row(list, 0).findViewById(R.id.tv_item_join_team_apply_allow).performClick();

        waitFor(() -> invite.getIntValue("status") == 1);
        waitFor(() -> member(team.getId(), "103") != null);
        waitFor(() -> "已同意".equals(((TextView) row(list, 0).findViewById(R.id.tv_item_join_team_apply_result)).getText().toString()));
    }

    @Test
    public void confirmInviteFromItsChatBubble() throws Exception {
        Team team = createTeam("102");
        JSONObject invite = JSONObject.parseObject("{\"id\": \"8" + team.getId() + "\", \"userId\": \"102\", \"groupId\": \""
                + team.getId() + "\", \"friendIds\": \"103\", \"reason\": \"老客户\", \"status\": 0}");
        sServer.store().invites.add(0, invite);
        // the invite message of 102 in the team chat (as TeamMsgSetActivity's "+" sends it): the owner's 去确认 on its bubble
        // opens the confirmation with it
        com.valsavik.businessfastcircle.ui.message.extension.CMsgInviteAttachment attachment =
                new com.valsavik.businessfastcircle.ui.message.extension.CMsgInviteAttachment();
        attachment.setInviteID(invite.getString("id"));
        attachment.setInviter("102");
        attachment.setBeInviters("103");
        attachment.setReason("老客户");
        attachment.setIsInvite("0");
        attachment.setGroupID(team.getId());
        com.netease.nimlib.sdk.msg.model.IMMessage message = MessageBuilder.createCustomMessage(team.getId(),
                SessionTypeEnum.Team, "邀请消息", attachment, new com.netease.nimlib.sdk.msg.model.CustomMessageConfig());
        NIMClient.getService(MsgService.class).sendMessage(message, false);

        com.valsavik.businessfastcircle.ui.message.TeamInviteConfirmActivity confirm = open(
                com.valsavik.businessfastcircle.ui.message.TeamInviteConfirmActivity.class, new Intent().putExtra("message", message));
        click(confirm, R.id.tv_activity_team_invite_confirm_confirm);
        waitFor(() -> confirm.isFinishing());
        assertEquals(1, invite.getIntValue("status"));
        assertNotNull(member(team.getId(), "103"));
    }

    @Test
    public void inviteBubbleCountsEachInvitedFriend() throws Exception {
        Team team = createTeam();
        // an invite of two friends in the team chat, as TeamMsgSetActivity's "+" sends it
        com.valsavik.businessfastcircle.ui.message.extension.CMsgInviteAttachment attachment =
                new com.valsavik.businessfastcircle.ui.message.extension.CMsgInviteAttachment();
        attachment.setInviteID("7" + team.getId());
        attachment.setInviter(ME);
        attachment.setBeInviters("102,103");
        attachment.setReason("老客户");
        attachment.setIsInvite("0");
        attachment.setGroupID(team.getId());
        NIMClient.getService(MsgService.class).sendMessage(MessageBuilder.createCustomMessage(team.getId(), SessionTypeEnum.Team,
                "邀请消息", attachment, new com.netease.nimlib.sdk.msg.model.CustomMessageConfig()), false);

        CTeamMessageActivity chat = open(CTeamMessageActivity.class, new Intent().putExtra(CBaseMessageActivity.EXTRA_ACCOUNT, team.getId()));
        row(chat.findViewById(R.id.messageListView), 0);
        assertEquals("我想邀请2位朋友加入群聊", text(chat, R.id.message_item_invite_label));
    }

    @Test
    public void removeMemberAndTransferOwner() throws Exception {
        Team team = createTeam("102", "103");
        TeamMemberManagerActivity manage = open(TeamMemberManagerActivity.class, new Intent()
                .putExtra("team_id", team.getId()).putExtra("type", "common"));
        RecyclerView list = manage.findViewById(R.id.rv_activity_team_member_manager);
        waitFor(() -> list.getChildCount() == 2);
        click(manage, R.id.tv_layout_msg_top_bar_operate);
        rowWithText(list, com.netease.nim.uikit.business.team.helper.TeamHelper.getDisplayNameWithoutMe(team.getId(), "103")).performClick();
        click(manage, R.id.tv_layout_msg_top_bar_operate);
        waitFor(() -> member(team.getId(), "103") == null);
        assertEquals("移除成员成功", ShadowToast.getTextOfLatestToast());

        TeamManagerSetActivity manager = open(TeamManagerSetActivity.class, new Intent()
                .putExtra("id", team.getId()).putExtra("state", "0"));
        manager.findViewById(R.id.cb_activity_team_manager_stick).performClick();
        waitFor(() -> team(team.getId()).getVerifyType() == com.netease.nimlib.sdk.team.constant.VerifyTypeEnum.Apply);
        click(manager, R.id.ll_activity_team_manager_transfer);
        TeamMemberManagerActivity owner = open(TeamMemberManagerActivity.class, shadowOf(manager).getNextStartedActivity());
        RecyclerView members = owner.findViewById(R.id.rv_activity_team_member_manager);
        waitFor(() -> members.getChildCount() == 1);
        row(members, 0).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.tv_popwindow_prompt_operate_two_operate_two).performClick();
        waitFor(() -> member(team.getId(), "102").getType() == TeamMemberType.Owner);
        assertEquals(TeamMemberType.Normal, member(team.getId(), ME).getType());
        // the former owner's team settings no longer hold the owner's tools
        assertEquals("102", team(team.getId()).getCreator());
        TeamMsgSetActivity set = open(TeamMsgSetActivity.class, new Intent().putExtra("team_id", team.getId()));
        waitFor(() -> set.findViewById(R.id.ll_activity_team_msg_set_manager).getVisibility() == View.GONE);
    }

    @Test
    public void memberPickedForRemovalIsTickedAndStaysOutOfSearch() throws Exception {
        Team team = createTeam("102", "103");
        TeamMemberManagerActivity manage = open(TeamMemberManagerActivity.class, new Intent()
                .putExtra("team_id", team.getId()).putExtra("type", "common"));
        RecyclerView list = manage.findViewById(R.id.rv_activity_team_member_manager);
        waitFor(() -> list.getChildCount() == 2);
        click(manage, R.id.tv_layout_msg_top_bar_operate);
        String name = com.netease.nim.uikit.business.team.helper.TeamHelper.getDisplayNameWithoutMe(team.getId(), "103");
        rowWithText(list, name).performClick();
        ImageView tick = rowWithText(list, name).findViewById(R.id.iv_item_select_member_selected);
        assertEquals(R.drawable.selected, shadowOf(tick.getDrawable()).getCreatedFromResId());
        click(manage, R.id.tv_layout_msg_top_bar_operate);
        waitFor(() -> member(team.getId(), "103") == null);

        type(manage, R.id.et_activity_team_member_manager_search, name);
        ((EditText) manage.findViewById(R.id.et_activity_team_member_manager_search))
                .onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void readingANoticeAfterLoadingMoreRefreshesTheList() throws Exception {
        for (int i = 0; i < 12; i++) {
            addNotice(1, 2, "注册成功", "注册成功", "");
        }
        // the newest is unread
        sServer.store().messages.get(0).put("status", 0);
        com.valsavik.businessfastcircle.ui.message.notice.NoticeSystemActivity notices = open(
                com.valsavik.businessfastcircle.ui.message.notice.NoticeSystemActivity.class, new Intent());
        RecyclerView list = notices.findViewById(R.id.rv_activity_notice_system_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) notices.findViewById(R.id.srl_activity_notice_system_list)).autoLoadMore();
        waitFor(() -> list.getAdapter().getItemCount() > 10);
        int shown = list.getAdapter().getItemCount();

        row(list, 0).performClick();
        // the notice read shows read, and no notice shows twice
        waitFor(() -> row(list, 0).findViewById(R.id.tv_item_notice_system_num).getVisibility() == View.GONE);
        assertTrue(list.getAdapter().getItemCount() <= shown);
    }

    @Test
    public void renameTeamAndSetMyNickname() throws Exception {
        Team team = createTeam("102");
        UpdateTeamNameActivity rename = open(UpdateTeamNameActivity.class, new Intent()
                .putExtra("team_id", team.getId()).putExtra("team_name", team.getName()));
        type(rename, R.id.et_activity_update_team_name, "春季订货群");
        click(rename, R.id.tv_layout_msg_top_bar_operate);
        waitFor(() -> rename.isFinishing());
        assertEquals("春季订货群", sServer.store().find(sServer.store().groups, "id", team.getId()).getString("nickName"));
        waitFor(() -> "春季订货群".equals(team(team.getId()).getName()));

        UpdateTeamNicknameActivity nick = open(UpdateTeamNicknameActivity.class, new Intent()
                .putExtra("team_id", team.getId()).putExtra("team_name", ""));
        type(nick, R.id.et_activity_update_team_name, "王经理");
        click(nick, R.id.tv_layout_msg_top_bar_operate);
        waitFor(() -> nick.isFinishing());
        assertEquals("王经理", member(team.getId(), ME).getTeamNick());
    }

    @Test
    public void emptyTeamNameIsRefused() throws Exception {
        Team team = createTeam("102");
        UpdateTeamNameActivity rename = open(UpdateTeamNameActivity.class, new Intent()
                .putExtra("team_id", team.getId()).putExtra("team_name", team.getName()));
        type(rename, R.id.et_activity_update_team_name, "");
        click(rename, R.id.tv_layout_msg_top_bar_operate);
        assertEquals("群名称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(rename.isFinishing());
        assertEquals(team.getName(), team(team.getId()).getName());
    }

    @Test
    public void editTeamNotice() throws Exception {
        Team team = createTeam("102");
        TeamNoticeActivity notice = open(TeamNoticeActivity.class, new Intent()
                .putExtra("team_id", team.getId()).putExtra("team_notice", ""));
        waitFor(() -> notice.findViewById(R.id.tv_layout_msg_top_bar_operate).getVisibility() == View.VISIBLE);
        click(notice, R.id.tv_layout_msg_top_bar_operate);
        type(notice, R.id.et_activity_team_notice, "周五下午盘点，暂停发货");
        click(notice, R.id.tv_layout_msg_top_bar_operate);
        waitFor(() -> notice.isFinishing());
        assertTrue(team(team.getId()).getAnnouncement().contains("周五下午盘点，暂停发货"));
    }

    @Test
    public void showTeamQrCode() throws Exception {
        Team team = createTeam("102");
        GroupQRCodeActivity qr = open(GroupQRCodeActivity.class, new Intent()
                .putExtra("team_id", team.getId()).putExtra("team_name", team.getName()));
        waitFor(() -> sServer.store().find(sServer.store().groups, "id", team.getId()) != null);
        assertEquals(team.getName(), text(qr, R.id.tv_activity_group_qr_code_group_name));
        // scanned, it opens joining this team (ScanActivity's "team:")
        ImageView code = qr.findViewById(R.id.iv_activity_group_qr_code);
        waitFor(() -> ("team:" + team.getId()).equals(QrCodes.text(code.getDrawable())));
    }

    @Test
    public void readNoticeDetail() throws Exception {
        NoticeDetailActivity detail = open(NoticeDetailActivity.class, new Intent()
                .putExtra("msg_id", "").putExtra("msg_main_id", "1"));
        android.webkit.WebView web = detail.findViewById(R.id.vw_activity_notice_detail);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("春季商品展"));
    }

    @Test
    public void noticeRowShowsTheNewestNoticeAndUnreadCount() throws Exception {
        for (JSONObject read : sServer.store().filter(sServer.store().messages, "userId", ME)) {
            read.put("status", 1);
        }
        addNotice(0, 6, "新订单", "您有一笔新订单：NO1", "NO1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = main.findViewById(R.id.tc_activity_main);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        RecyclerView list = main.findViewById(R.id.rv_fragment_recent_contacts);

        waitFor(() -> findText(row(list, 0), "您有一笔新订单：NO1") != null);
        assertEquals("2019年5月6日", ((TextView) row(list, 0).findViewById(R.id.iv_item_recent_contact_time)).getText().toString());
        assertEquals("1", ((TextView) row(list, 0).findViewById(R.id.df_item_msg_avatar_left_num)).getText().toString());
    }

    @Test
    public void aCommentOnMyArticleIsNoticed() throws Exception {
        login("13800000103");
        com.valsavik.businessfastcircle.ui.business.ArticleDetailActivity article = open(
                com.valsavik.businessfastcircle.ui.business.ArticleDetailActivity.class, new Intent().putExtra("article_id", "601"));
        click(article, R.id.ll_activity_article_detail_evaluate);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.et_activity_article_detail_evaluate)).setText("什么时候到货？");
        dialog.findViewById(R.id.rv_activity_article_detail_evaluate_send).performClick();
        waitFor(() -> "什么时候到货？".equals(sServer.store().articleComments.get(0).getString("content")));

        login("13800000101");
        com.valsavik.businessfastcircle.ui.message.notice.NoticeSystemActivity notices = open(
                com.valsavik.businessfastcircle.ui.message.notice.NoticeSystemActivity.class, new Intent());
        RecyclerView list = notices.findViewById(R.id.rv_activity_notice_system_list);
        waitFor(() -> list.getChildCount() > 0);
        View notice = row(list, 0);
        assertEquals("评论通知", ((TextView) notice.findViewById(R.id.tv_item_notice_system_title)).getText().toString());
        assertEquals("李四评论了你的资讯《草莓的挑选技巧》",
                ((TextView) notice.findViewById(R.id.tv_item_notice_system_content)).getText().toString());
        notice.performClick();
        NoticeDetailActivity detail = open(NoticeDetailActivity.class, shadowOf(notices).getNextStartedActivity());
        android.webkit.WebView web = detail.findViewById(R.id.vw_activity_notice_detail);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("什么时候到货？"));
    }

    @Test
    public void stickMuteAndBlacklistInP2PChatSettings() throws Exception {
        JSONObject friend = friend(ME, "103");
        friend.put("laheiflag", "0");
        CP2PMessageActivity chat = open(CP2PMessageActivity.class, new Intent().putExtra(CBaseMessageActivity.EXTRA_ACCOUNT, "103"));
        click(chat, R.id.iv_layout_msg_top_bar_operate);
        P2PMsgSetActivity set = open(P2PMsgSetActivity.class, shadowOf(chat).getNextStartedActivity());
        check(set, R.id.cb_activity_p2p_msg_set_stick);
        check(set, R.id.cb_activity_p2p_msg_disturb);
        check(set, R.id.cb_activity_p2p_msg_set_add_blacklist);

        waitFor(() -> "1".equals(friend.getString("laheiflag")));
        assertTrue(CommonUtil.isTagSet(NIMClient.getService(MsgService.class).queryRecentContact("103", SessionTypeEnum.P2P), 1L));
        assertFalse(NIMClient.getService(FriendService.class).isNeedMessageNotify("103"));

        // the IM has the back end's blacklist: the box stays ticked, and 103's messages no longer arrive
        P2PMsgSetActivity again = open(P2PMsgSetActivity.class, new Intent().putExtra(P2PMsgSetActivity.EXTRA_ACCOUNT, "103"));
        assertTrue(((CheckBox) again.findViewById(R.id.cb_activity_p2p_msg_set_add_blacklist)).isChecked());
        login("13800000103");
        IMMessage hello = MessageBuilder.createTextMessage(ME, SessionTypeEnum.P2P, "拉黑以后的消息");
        NIMClient.getService(MsgService.class).sendMessage(hello, false);
        waitFor(() -> hello.getStatus() == MsgStatusEnum.fail);
        friend.put("laheiflag", "0");
    }

    @Test
    public void untickBlacklistInP2PChatSettingsUnblocks() throws Exception {
        JSONObject friend = friend(ME, "103");
        friend.put("laheiflag", "0");
        P2PMsgSetActivity set = open(P2PMsgSetActivity.class, new Intent().putExtra(P2PMsgSetActivity.EXTRA_ACCOUNT, "103"));
        check(set, R.id.cb_activity_p2p_msg_set_add_blacklist);
        waitFor(() -> NIMClient.getService(FriendService.class).isInBlackList("103"));
        check(set, R.id.cb_activity_p2p_msg_set_add_blacklist);

        waitFor(() -> "0".equals(friend.getString("laheiflag")));
        waitFor(() -> !NIMClient.getService(FriendService.class).isInBlackList("103"));
        assertFalse(((CheckBox) set.findViewById(R.id.cb_activity_p2p_msg_set_add_blacklist)).isChecked());
    }

    @Test
    public void teamChatSettingsNicknamesMuteAndDismiss() throws Exception {
        Team team = createTeam("102", "103");
        MessageContant.mNeedShowGroupNickname = -1;
        CTeamMessageActivity chat = open(CTeamMessageActivity.class, new Intent().putExtra(CBaseMessageActivity.EXTRA_ACCOUNT, team.getId()));
        click(chat, R.id.iv_layout_msg_top_bar_operate);
        TeamMsgSetActivity set = open(TeamMsgSetActivity.class, shadowOf(chat).getNextStartedActivity());
        // nicknames show until turned off
        waitFor(() -> MessageContant.mNeedShowGroupNickname == 1);
        check(set, R.id.cb_activity_team_msg_show_nickname);
        check(set, R.id.cb_activity_team_msg_disturb);
        waitFor(() -> setting(team.getId()).getIntValue("isNickName") == 0);
        waitFor(() -> team(team.getId()).getMessageNotifyType() == TeamMessageNotifyTypeEnum.Mute);

        IMMessage last = MessageBuilder.createTextMessage(team.getId(), SessionTypeEnum.Team, "散会");
        NIMClient.getService(MsgService.class).sendMessage(last, false);
        waitFor(() -> last.getStatus() == MsgStatusEnum.success);
        click(set, R.id.tv_activity_team_msg_set_delete_exit);
        waitFor(() -> set.isFinishing());
        assertFalse(team(team.getId()).isMyTeam());

        // a former member's conversation list still shows the dismissed team
        login("13800000103");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = main.findViewById(R.id.tc_activity_main);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        RecyclerView list = main.findViewById(R.id.rv_fragment_recent_contacts);
        assertNotNull(rowWithText(list, team.getName()));
    }

    @Test
    public void quittingATeamClosesItsChat() throws Exception {
        login("13800000102");
        Team team = createTeam(ME, "103");
        login("13800000101");
        CTeamMessageActivity chat = open(CTeamMessageActivity.class, new Intent().putExtra(CBaseMessageActivity.EXTRA_ACCOUNT, team.getId()));
        click(chat, R.id.iv_layout_msg_top_bar_operate);
        TeamMsgSetActivity set = open(TeamMsgSetActivity.class, shadowOf(chat).getNextStartedActivity());
        click(set, R.id.tv_activity_team_msg_set_delete_exit);
        waitFor(() -> set.isFinishing());
        assertEquals(null, member(team.getId(), ME));
        assertTrue(chat.isFinishing());
    }

    @Test
    public void joinTeamByItsQrCode() throws Exception {
        Team team = createTeam("102");
        // the owner lets anyone join (TeamManagerSetActivity's switch)
        NIMClient.getService(TeamService.class).updateTeam(team.getId(), TeamFieldEnum.VerifyType, com.netease.nimlib.sdk.team.constant.VerifyTypeEnum.Free);
        login("13800000103");
        ScanActivity scan = open(ScanActivity.class, new Intent());
        type(scan, R.id.et_activity_scan_content, "team:" + team.getId());
        click(scan, R.id.tv_layout_msg_top_bar_operate);
        JoinGroupChatActivity join = open(JoinGroupChatActivity.class, shadowOf(scan).getNextStartedActivity());
        waitFor(() -> team.getName().equals(text(join, R.id.tv_activity_join_group_chat_name)));
        click(join, R.id.tv_activity_join_group_chat_confirm);

        waitFor(() -> join.isFinishing());
        assertNotNull(member(team.getId(), "103"));
        assertEquals(CTeamMessageActivity.class.getName(), shadowOf(join).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchChatHistoryAcrossSessions() throws Exception {
        MsgService messages = NIMClient.getService(MsgService.class);
        messages.sendMessage(MessageBuilder.createTextMessage("103", SessionTypeEnum.P2P, "盘点清单一"), false);
        messages.sendMessage(MessageBuilder.createTextMessage("103", SessionTypeEnum.P2P, "盘点清单二"), false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = main.findViewById(R.id.tc_activity_main);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.iv_fragment_recent_contacts_search).performClick();
        GlobalMsgSearchActivity search = open(GlobalMsgSearchActivity.class, shadowOf(main).getNextStartedActivity());
        type(search, R.id.et_activity_global_msg_search, "盘点清单");

        ListView results = search.findViewById(R.id.lv_activity_global_msg_search_result);
        // the 聊天记录 label, then the session's row
        assertEquals(2, results.getAdapter().getCount());
        results.performItemClick(null, 1, 1);
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(GlobalSearchDetailActivity.class.getName(), next.getComponent().getClassName());
        GlobalSearchDetailActivity detail = open(GlobalSearchDetailActivity.class, next);
        ListView found = detail.findViewById(R.id.lv_activity_global_search);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 2);
    }

    // ---------------------------------------------------------------- helpers

    /** Taps a switch (it has no click listener of its own, so performClick answers false). */
    private static void check(Activity activity, int id) {
        reachable(activity.findViewById(id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void login(String phone) throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.et_activity_login_phone, phone);
        type(login, R.id.et_activity_login_pwd, "123456");
        click(login, R.id.tv_activity_login_login);
        waitFor(() -> login.isFinishing());
    }

    private static JSONObject friend(String userId, String friendId) {
        for (JSONObject f : sServer.store().filter(sServer.store().friends, "userId", userId)) {
            if (friendId.equals(f.getString("friendId"))) {
                return f;
            }
        }
        throw new AssertionError("no friend " + friendId);
    }

    /** A team of the signed-in user with the given members, made in the IM stand-in. */
    private static Team createTeam(String... members) throws Exception {
        final Team[] made = new Team[1];
        Map<TeamFieldEnum, Serializable> fields = new HashMap<>();
        fields.put(TeamFieldEnum.Name, "测试群" + System.nanoTime() % 1000);
        NIMClient.getService(TeamService.class).createTeam(fields, Arrays.asList(members))
                .setCallback(new RequestCallback<Team>() {
                    @Override
                    public void onSuccess(Team team) {
                        made[0] = team;
                    }

                    @Override
                    public void onFailed(int code) {
                    }

                    @Override
                    public void onException(Throwable exception) {
                    }
                });
        waitFor(() -> made[0] != null);
        return made[0];
    }

    private static Team team(String id) {
        return NIMClient.getService(TeamService.class).queryTeamBlock(id);
    }

    private static TeamMember member(String teamId, String account) {
        for (TeamMember m : NIMClient.getService(TeamService.class).queryMemberListBlock(teamId)) {
            if (account.equals(m.getAccount())) {
                return m;
            }
        }
        return null;
    }

    private static JSONObject setting(String chatId) {
        for (JSONObject s : sServer.store().filter(sServer.store().chatSettings, "userId", ME)) {
            if (chatId.equals(s.getString("chatId"))) {
                return s;
            }
        }
        throw new AssertionError("no chat setting for " + chatId);
    }

    /** Picks a new photo in the picture picker that the screen just started and hands it back. */
    private static void pickPicture(Activity screen) throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        File photo = new File(dcim, "evidence.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, pick).setup().get();
        GridView grid = find(picker.getWindow().getDecorView(), GridView.class);
        grid.getAdapter().getView(0, null, grid).performClick();
        View done = findText(picker.getWindow().getDecorView(), "完成");
        if (done != null && !picker.isFinishing()) {
            done.performClick();
        }
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    private static View rowWithText(RecyclerView list, String text) {
        row(list, 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View findText(View root, String prefix) {
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(prefix)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void addNotice(int status, int type, String title, String content, String mainId)
            throws Exception {
        JSONObject notice = new JSONObject();
        notice.put("id", sServer.store().newId());
        notice.put("userId", ME);
        notice.put("createTime", "2019-05-06 10:00:00");
        notice.put("status", status);
        notice.put("type", type);
        notice.put("title", title);
        notice.put("content", content);
        notice.put("mainId", mainId);
        sServer.store().messages.add(0, notice);
    }
}
