package com.valsavik.businessfastcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.valsavik.businessfastcircle.event.SendMessageEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.ui.account.LoginActivity;
import com.valsavik.businessfastcircle.ui.message.CBaseMessageActivity;
import com.valsavik.businessfastcircle.ui.message.CP2PMessageActivity;
import com.valsavik.businessfastcircle.ui.message.P2PRedPacketsSendActivity;
import com.valsavik.businessfastcircle.ui.message.RedPacketsRecordActivity;
import com.valsavik.businessfastcircle.ui.message.RedPacketsStateDetailActivity;
import com.valsavik.businessfastcircle.ui.message.TeamRedPacketsSendActivity;
import com.valsavik.businessfastcircle.ui.message.TransferInputMoneyActivity;
import com.valsavik.businessfastcircle.ui.message.TransferMoneyCompleteActivity;
import com.valsavik.businessfastcircle.ui.message.TransferReceiveResultActivity;
import com.valsavik.businessfastcircle.ui.message.extension.RedPacketsAttachment;
import com.valsavik.businessfastcircle.ui.message.extension.TransferAttachment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Red packets and transfers from their screens against stubs/server. Each test's sender
 * is a fresh copy of seed user 101 with a pay password and 100.00 in the balance. Most tests start each
 * screen with the Intent its "+" action sends and check the message it hands over in SendMessageEvent; the
 * tests that open a red packet or a transfer send from the chat's "+" panel, then sign in as the receiver (a
 * fresh copy of seed user 103) and tap the bubble.
 */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest extends AppTest {
    private static int sPhone;
    private JSONObject mSender;
    private final List<SendMessageEvent> mSent = new ArrayList<>();

    @Before
    public void signInSender() throws Exception {
        mSender = newUser("101", "1365");
        mSender.put("payPwd", "123456");
        mSender.put("balance", 100.0);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.et_activity_login_phone, mSender.getString("phone"));
        type(login, R.id.et_activity_login_pwd, "123456");
        click(login, R.id.tv_activity_login_login);
        waitFor(() -> login.isFinishing());
        assertEquals(mSender.getString("id"), AccountManager.sUserBean.getId());
        // the sign-in answer leaves the pay password out; the app's user-info reload (getUserInfoById) marks it set
        AccountManager.sUserBean.setPayPwd("******");
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onSendMessage(SendMessageEvent event) {
        mSent.add(event);
    }

    @Test
    public void sendRedPacketInP2PChat() throws Exception {
        P2PRedPacketsSendActivity send = open(P2PRedPacketsSendActivity.class, new Intent().putExtra("session_id", "103"));
        type(send, R.id.et_activity_p2p_read_packet_send_money, "8.8");
        type(send, R.id.et_activity_p2p_read_packet_send_explain, "节日快乐");
        assertEquals("8.80", text(send, R.id.tv_activity_p2p_read_packet_send_total_money));
        click(send, R.id.tv_activity_p2p_read_packet_send_confirm);
        typePassword("123456");

        waitFor(() -> send.isFinishing());
        assertEquals(91.2, mSender.getDoubleValue("balance"), 0.001);
        JSONObject red = sServer.store().reds.get(0);
        assertEquals("103", red.getString("toUserId"));
        assertEquals("节日快乐", red.getString("remark"));
        RedPacketsAttachment attachment = (RedPacketsAttachment) mSent.get(0).getIMMessage().getAttachment();
        assertEquals(red.getString("uuid"), attachment.getId());
        assertEquals("103", mSent.get(0).getIMMessage().getSessionId());
    }

    @Test
    public void wrongPayPasswordIsRefused() throws Exception {
        int reds = sServer.store().reds.size();
        P2PRedPacketsSendActivity send = open(P2PRedPacketsSendActivity.class, new Intent().putExtra("session_id", "103"));
        type(send, R.id.et_activity_p2p_read_packet_send_money, "5");
        click(send, R.id.tv_activity_p2p_read_packet_send_confirm);
        typePassword("000000");

        waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(send.isFinishing());
        assertEquals(100.0, mSender.getDoubleValue("balance"), 0.001);
        assertEquals(reds, sServer.store().reds.size());
    }

    @Test
    public void editsWhileSendingDoNotReachTheMessage() throws Exception {
        P2PRedPacketsSendActivity send = open(P2PRedPacketsSendActivity.class, new Intent().putExtra("session_id", "103"));
        type(send, R.id.et_activity_p2p_read_packet_send_money, "5");
        type(send, R.id.et_activity_p2p_read_packet_send_explain, "恭喜发财");
        click(send, R.id.tv_activity_p2p_read_packet_send_confirm);
        typePassword("123456");
        // the password popup has closed; the fields are changed before the answer comes in (typed straight
        // in: type() runs the main looper, which could hand the answer over first)
        ((EditText) send.findViewById(R.id.et_activity_p2p_read_packet_send_money)).setText("50");
        ((EditText) send.findViewById(R.id.et_activity_p2p_read_packet_send_explain)).setText("改了");

        waitFor(() -> send.isFinishing());
        assertEquals(95.0, mSender.getDoubleValue("balance"), 0.001);
        RedPacketsAttachment attachment = (RedPacketsAttachment) mSent.get(0).getIMMessage().getAttachment();
        assertEquals("5", attachment.getMoney());
        assertEquals("恭喜发财", attachment.getExplain());
    }

    @Test
    public void sendLuckyAndNormalRedPacketsInTeamChat() throws Exception {
        Team team = createTeam("102", "103");
        TeamRedPacketsSendActivity lucky = open(TeamRedPacketsSendActivity.class, new Intent().putExtra("session_id", team.getId()));
        assertEquals("本群共3人", text(lucky, R.id.tv_activity_team_rea_packet_send_member_num));
        type(lucky, R.id.et_activity_team_rea_packet_send_money, "10");
        type(lucky, R.id.et_activity_team_rea_packet_send_packets_num, "3");
        click(lucky, R.id.tv_activity_team_rea_packet_send_confirm);
        typePassword("123456");
        waitFor(() -> lucky.isFinishing());
        JSONObject luckyRed = sServer.store().reds.get(0);
        assertEquals(0, luckyRed.getIntValue("style"));
        assertEquals(10.0, sum(luckyRed), 0.001);
        assertEquals(90.0, mSender.getDoubleValue("balance"), 0.001);

        TeamRedPacketsSendActivity normal = open(TeamRedPacketsSendActivity.class, new Intent().putExtra("session_id", team.getId()));
        // the prompt's link turns the lucky packet into a normal one: the amount is then each packet's
        TextView toNormal = normal.findViewById(R.id.tv_activity_team_rea_packet_send_type_luck);
        android.text.Spanned link = (android.text.Spanned) toNormal.getText();
        link.getSpans(0, link.length(), android.text.style.ClickableSpan.class)[0].onClick(toNormal);
        assertEquals("单个金额", text(normal, R.id.tv_activity_team_rea_packet_send_money_title));
        type(normal, R.id.et_activity_team_rea_packet_send_packets_num, "2");
        type(normal, R.id.et_activity_team_rea_packet_send_money, "2.5");
        assertEquals("5.0", text(normal, R.id.tv_activity_team_rea_packet_send_total_money));
        click(normal, R.id.tv_activity_team_rea_packet_send_confirm);
        typePassword("123456");
        waitFor(() -> normal.isFinishing());
        JSONObject normalRed = sServer.store().reds.get(0);
        assertEquals(1, normalRed.getIntValue("style"));
        assertEquals(Arrays.asList(2.5, 2.5), normalRed.getJSONArray("shares").toJavaList(Double.class));
        assertEquals(85.0, mSender.getDoubleValue("balance"), 0.001);
        assertEquals(team.getId(), mSent.get(1).getIMMessage().getSessionId());
    }

    @Test
    public void normalPacketTotalIsExact() throws Exception {
        Team team = createTeam("102", "103");
        TeamRedPacketsSendActivity send = open(TeamRedPacketsSendActivity.class, new Intent().putExtra("session_id", team.getId()));
        TextView toNormal = send.findViewById(R.id.tv_activity_team_rea_packet_send_type_luck);
        android.text.Spanned link = (android.text.Spanned) toNormal.getText();
        link.getSpans(0, link.length(), android.text.style.ClickableSpan.class)[0].onClick(toNormal);
        type(send, R.id.et_activity_team_rea_packet_send_packets_num, "3");
        type(send, R.id.et_activity_team_rea_packet_send_money, "0.1");
        assertEquals("0.3", text(send, R.id.tv_activity_team_rea_packet_send_total_money));
    }

    @Test
    public void missingPacketCountIsRefused() throws Exception {
        Team team = createTeam("102");
        TeamRedPacketsSendActivity send = open(TeamRedPacketsSendActivity.class, new Intent().putExtra("session_id", team.getId()));
        type(send, R.id.et_activity_team_rea_packet_send_money, "10");
        click(send, R.id.tv_activity_team_rea_packet_send_confirm);
        assertEquals("请输入红包个数", ShadowToast.getTextOfLatestToast());
        assertEquals(100.0, mSender.getDoubleValue("balance"), 0.001);
    }

    @Test
    public void myRedPacketRecords() throws Exception {
        P2PRedPacketsSendActivity send = open(P2PRedPacketsSendActivity.class, new Intent().putExtra("session_id", "103"));
        type(send, R.id.et_activity_p2p_read_packet_send_money, "6");
        click(send, R.id.tv_activity_p2p_read_packet_send_confirm);
        typePassword("123456");
        waitFor(() -> send.isFinishing());

        RedPacketsRecordActivity records = open(RedPacketsRecordActivity.class, new Intent());
        ViewPager pages = records.findViewById(R.id.vp_activity_red_packets_record_page);
        pages.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> pageWith(pages, "6.00") != null);
        RecyclerView list = pageWith(pages, "6.00").findViewById(R.id.rv_fragment_red_packets_record);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void leaveRedPacketRecordsBeforeTheyArrive() throws Exception {
        ActivityController<RedPacketsRecordActivity> records;
        // the server answers only once the user has gone back
        synchronized (sServer.store()) {
            records = Robolectric.buildActivity(RedPacketsRecordActivity.class, new Intent()).setup();
            ViewPager pages = records.get().findViewById(R.id.vp_activity_red_packets_record_page);
            waitFor(() -> pages.getChildCount() == 2);
            click(records.get(), R.id.ll_activity_red_packets_record_back);
            records.pause().stop().destroy();
        }
        allAnswered();
        assertTrue(records.get().isDestroyed());
    }

    @Test
    public void leaveRedPacketDetailBeforeItArrives() throws Exception {
        P2PRedPacketsSendActivity send = open(P2PRedPacketsSendActivity.class, new Intent().putExtra("session_id", "103"));
        type(send, R.id.et_activity_p2p_read_packet_send_money, "3");
        click(send, R.id.tv_activity_p2p_read_packet_send_confirm);
        typePassword("123456");
        waitFor(() -> send.isFinishing());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RedPacketsStateDetailActivity.class)
                .putExtra("packets_id", sServer.store().reds.get(0).getString("uuid"));
        ActivityController<RedPacketsStateDetailActivity> detail;
        // the server answers only once the user has gone back
        synchronized (sServer.store()) {
            detail = Robolectric.buildActivity(RedPacketsStateDetailActivity.class, intent).setup();
            click(detail.get(), R.id.ll_activity_red_packets_back);
            detail.pause().stop().destroy();
        }
        allAnswered();
        assertTrue(detail.get().isDestroyed());
    }

    @Test
    public void transferMoneyInP2PChat() throws Exception {
        TransferInputMoneyActivity input = open(TransferInputMoneyActivity.class, new Intent().putExtra("session_id", "103"));
        type(input, R.id.et_activity_transfer_input_money_money, "20");
        click(input, R.id.tv_activity_transfer_input_money_confirm);
        typePassword("123456");

        waitFor(() -> input.isFinishing());
        assertEquals(80.0, mSender.getDoubleValue("balance"), 0.001);
        JSONObject transfer = sServer.store().reds.get(0);
        assertTrue(transfer.getBooleanValue("transfer"));
        assertEquals("103", transfer.getString("toUserId"));
        TransferAttachment attachment = (TransferAttachment) mSent.get(0).getIMMessage().getAttachment();
        assertEquals("20", attachment.getMoney());
        Intent next = shadowOf(input).getNextStartedActivity();
        assertEquals(TransferMoneyCompleteActivity.class.getName(), next.getComponent().getClassName());
        TransferMoneyCompleteActivity complete = open(TransferMoneyCompleteActivity.class, next);
        assertTrue(text(complete, R.id.tv_activity_transfer_complete_money).contains("20"));
    }

    @Test
    public void claimRedPacketAsTheReceiver() throws Exception {
        JSONObject receiver = newUser("103", "1366");
        receiver.put("balance", 0.0);
        CP2PMessageActivity chat = openChat(receiver.getString("id"));
        action(chat, "红包");
        P2PRedPacketsSendActivity send = open(P2PRedPacketsSendActivity.class, shadowOf(chat).getNextStartedActivity());
        type(send, R.id.et_activity_p2p_read_packet_send_money, "6.6");
        type(send, R.id.et_activity_p2p_read_packet_send_explain, "开工大吉");
        click(send, R.id.tv_activity_p2p_read_packet_send_confirm);
        typePassword("123456");
        waitFor(() -> send.isFinishing());
        JSONObject red = sServer.store().reds.get(0);
        
        signIn(receiver.getString("phone"));
        CP2PMessageActivity received = openChat(mSender.getString("id"));
        View bubble = lastBubble(received);
        assertEquals("开工大吉", ((TextView) bubble.findViewById(R.id.tv_nim_message_item_red_packets_receive_money)).getText().toString());
        bubble.performClick();
        waitFor(() -> popup().findViewById(R.id.tv_popwindow_open_red_packets_open) != null);
        popup().findViewById(R.id.tv_popwindow_open_red_packets_open).performClick();

        waitFor(() -> red.getJSONArray("claims").size() == 1);
        assertEquals(6.6, receiver.getDoubleValue("balance"), 0.001);
        waitFor(() -> {
            Intent next = shadowOf(received).getNextStartedActivity();
            return next != null && RedPacketsStateDetailActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // the chat tells who opened whose packet
        waitFor(() -> ("你领取了" + mSender.getString("name") + "的红包").equals(
                ((TextView) lastBubble(received).findViewById(R.id.tv_nim_message_item_tip)).getText().toString()));

        // back with the sender, the packet shows as taken
        signIn(mSender.getString("phone"));
        CP2PMessageActivity sent = openChat(receiver.getString("id"));
        // the packet's bubble (the receiver's opened notice came after it)
        RecyclerView messages = sent.findViewById(R.id.messageListView);
        layout(messages);
        View packet = null;
        for (int i = 0; i < messages.getChildCount(); i++) {
            View content = messages.getChildAt(i).findViewById(R.id.message_item_content);
            packet = content.findViewById(R.id.ll_nim_message_item_red_packets_send_root) != null ? content : packet;
        }
        packet.performClick();
        Intent[] state = new Intent[1];
        waitFor(() -> (state[0] = shadowOf(sent).getNextStartedActivity()) != null
                && RedPacketsStateDetailActivity.class.getName().equals(state[0].getComponent().getClassName()));
        RedPacketsStateDetailActivity detail = open(RedPacketsStateDetailActivity.class, state[0]);
        waitFor(() -> "红包金额6.6元，已被领取".equals(text(detail, R.id.tv_activity_red_packets_receive_not_remind)));
        // the claimer is listed once
        RecyclerView claims = detail.findViewById(R.id.rv_activity_red_packets_receive);
        layout(claims);
        assertEquals(1, claims.getChildCount());
        assertEquals(receiver.getString("name"), text(claims.getChildAt(0), R.id.tv_item_red_packet_record_nickname));
    }

    @Test
    public void takenRedPacketDetailShowsAgainAfterTheAppWasKilled() throws Exception {
        JSONObject receiver = newUser("103", "1366");
        CP2PMessageActivity chat = openChat(receiver.getString("id"));
        action(chat, "红包");
        P2PRedPacketsSendActivity send = open(P2PRedPacketsSendActivity.class, shadowOf(chat).getNextStartedActivity());
        type(send, R.id.et_activity_p2p_read_packet_send_money, "6.6");
        click(send, R.id.tv_activity_p2p_read_packet_send_confirm);
        typePassword("123456");
        waitFor(() -> send.isFinishing());
        JSONObject red = sServer.store().reds.get(0);
        red.getJSONArray("claims").add(new JSONObject().fluentPut("id", "c" + red.getString("uuid"))
                .fluentPut("userId", receiver.getString("id")).fluentPut("value", 6.6).fluentPut("createTime", red.getString("createTime")));

        lastBubble(chat).performClick();
        Intent[] state = new Intent[1];
        waitFor(() -> (state[0] = shadowOf(chat).getNextStartedActivity()) != null
                && RedPacketsStateDetailActivity.class.getName().equals(state[0].getComponent().getClassName()));
        // the app's process died; the system brings the screen back from its intent alone
        RedPacketsStateDetailActivity.mRedPacketsMsg = null;
        RedPacketsStateDetailActivity detail = open(RedPacketsStateDetailActivity.class, state[0]);
        waitFor(() -> "红包金额6.6元，已被领取".equals(text(detail, R.id.tv_activity_red_packets_receive_not_remind)));
        RecyclerView claims = detail.findViewById(R.id.rv_activity_red_packets_receive);
        layout(claims);
        assertEquals("6.6元", text(claims.getChildAt(0), R.id.tv_item_red_packet_record_money));
    }

    @Test
    public void receiveTransferAsTheReceiver() throws Exception {
        JSONObject receiver = newUser("103", "1366");
        receiver.put("balance", 0.0);
        CP2PMessageActivity chat = openChat(receiver.getString("id"));
        action(chat, "转账");
        TransferInputMoneyActivity input = open(TransferInputMoneyActivity.class, shadowOf(chat).getNextStartedActivity());
        type(input, R.id.et_activity_transfer_input_money_money, "12");
        click(input, R.id.tv_activity_transfer_input_money_confirm);
        typePassword("123456");
        waitFor(() -> input.isFinishing());
        JSONObject transfer = sServer.store().reds.get(0);
        
        signIn(receiver.getString("phone"));
        CP2PMessageActivity received = openChat(mSender.getString("id"));
        lastBubble(received).performClick();
        TransferReceiveResultActivity result = open(TransferReceiveResultActivity.class, shadowOf(received).getNextStartedActivity());
        waitFor(() -> result.findViewById(R.id.tv_activity_transfer_receive_result_confirm).getVisibility() == View.VISIBLE
                && "¥12.0".equals(text(result, R.id.tv_activity_transfer_receive_result_money)));
        click(result, R.id.tv_activity_transfer_receive_result_confirm);

        waitFor(() -> result.isFinishing());
        assertEquals(12.0, receiver.getDoubleValue("balance"), 0.001);
        assertEquals(receiver.getString("id"), transfer.getJSONArray("claims").getJSONObject(0).getString("userId"));
    }

    // ---------------------------------------------------------------- helpers

    private static void signIn(String phone) throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.et_activity_login_phone, phone);
        type(login, R.id.et_activity_login_pwd, "123456");
        click(login, R.id.tv_activity_login_login);
        waitFor(() -> login.isFinishing());
    }

    private static CP2PMessageActivity openChat(String account) {
        return open(CP2PMessageActivity.class, new Intent().putExtra(CBaseMessageActivity.EXTRA_ACCOUNT, account));
    }

    /** Opens the input panel's "+" and taps the action with that title. */
    private static void action(Activity chat, String title) {
        click(chat, R.id.iv_input_panel_more);
        RecyclerView actions = chat.findViewById(R.id.rv_input_panel_actions);
        layout(actions);
        for (int i = 0; i < actions.getChildCount(); i++) {
            TextView name = actions.getChildAt(i).findViewById(R.id.tv_item_input_panel_action_title);
            if (title.equals(name.getText().toString())) {
                click(actions.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no action " + title);
    }

    /** The content of the newest message bubble in the chat. */
    private static View lastBubble(Activity chat) {
        RecyclerView list = chat.findViewById(R.id.messageListView);
        layout(list);
        return list.getChildAt(list.getChildCount() - 1).findViewById(R.id.message_item_content);
    }

    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    /** A copy of a seed user with an id and phone of its own, so balances of one test don't meet another's. */
    private static JSONObject newUser(String seedId, String phonePrefix) {
        JSONObject user = JSONObject.parseObject(sServer.store().find(sServer.store().users, "id", seedId).toJSONString());
        user.put("id", sServer.store().newId());
        user.put("phone", phonePrefix + String.format("%07d", ++sPhone));
        sServer.store().users.add(user);
        return user;
    }

    private static double sum(JSONObject red) {
        double sum = 0;
        for (Object share : red.getJSONArray("shares")) {
            sum += ((Number) share).doubleValue();
        }
        return sum;
    }

    private static View pageWith(ViewPager pages, String total) {
        for (int i = 0; i < pages.getChildCount(); i++) {
            TextView money = pages.getChildAt(i).findViewById(R.id.tv_fragment_red_packets_total_money);
            if (money != null && total.equals(money.getText().toString())) {
                return pages.getChildAt(i);
            }
        }
        return null;
    }

    /** Types the pay password into the password popup the screen just showed. */
    private static void typePassword(String password) {
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.gpv_popwindow_transfer_pwd)).setText(password);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Team createTeam(String... members) throws Exception {
        final Team[] made = new Team[1];
        Map<TeamFieldEnum, Serializable> fields = new HashMap<>();
        fields.put(TeamFieldEnum.Name, "红包群");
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

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
