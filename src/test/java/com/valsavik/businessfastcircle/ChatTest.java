package com.valsavik.businessfastcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.PictureSelectorActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.valsavik.businessfastcircle.global.constant.Constant;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.ui.MainActivity;
import com.valsavik.businessfastcircle.ui.account.LoginActivity;
import com.valsavik.businessfastcircle.ui.business.BusinessHomepageActivity;
import com.valsavik.businessfastcircle.ui.message.CBaseMessageActivity;
import com.valsavik.businessfastcircle.ui.message.CP2PMessageActivity;
import com.valsavik.businessfastcircle.ui.message.MsgZoomActivity;
import com.valsavik.businessfastcircle.ui.message.minimize.AVChatMinimizeManager;
import com.valsavik.businessfastcircle.ui.message.minimize.AVChatWindowService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Chat jobs through the chat screen and the IM stand-in: send a text and a picture, collect a message by
 * long-press (smsCollect to stubs/server) and save a received file, the conversation list shows the chat, a
 * picture full screen, a business homepage's chat button.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTest {
    private static final String ME = "101";
    private static final String FRIEND = "103";

    @Before
    public void signIn() throws Exception {
        login("13800000101");
        assertEquals(ME, AccountManager.sUserBean.getId());
    }

    private static void login(String phone) throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.et_activity_login_phone, phone);
        type(login, R.id.et_activity_login_pwd, "123456");
        click(login, R.id.tv_activity_login_login);
        waitFor(() -> login.isFinishing());
    }

    @Test
    public void sendTextToFriend() throws Exception {
        CP2PMessageActivity chat = openChat();
        type(chat, R.id.et_input_panel_message, "你好，在吗");
        click(chat, R.id.tv_input_panel_send);

        waitFor(() -> stored("你好，在吗") != null && stored("你好，在吗").getStatus() == MsgStatusEnum.success);
        assertEquals("", ((EditText) chat.findViewById(R.id.et_input_panel_message)).getText().toString());
        assertNotNull(bubble(chat, "你好，在吗"));
    }

    @Test
    public void collectMessageByLongPress() throws Exception {
        CP2PMessageActivity chat = openChat();
        type(chat, R.id.et_input_panel_message, "收藏这条");
        click(chat, R.id.tv_input_panel_send);
        waitFor(() -> bubble(chat, "收藏这条") != null);
        int before = sServer.store().smsCollects.size();

        assertTrue(bubble(chat, "收藏这条").performLongClick());
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView items = menu.getContentView().findViewById(R.id.rv_popwindow_msg_operate);
        layout(items);
        View collect = child(items, "收藏");
        assertNotNull(collect);
        collect.performClick();

        waitFor(() -> sServer.store().smsCollects.size() == before + 1);
        JSONObject saved = sServer.store().smsCollects.get(0);
        assertEquals("收藏这条", saved.getString("content"));
        assertEquals(ME, saved.getString("userId"));
    }

    @Test
    public void saveAReceivedFileByLongPress() throws Exception {
        login("13800000103");
        File doc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "price.pdf");
        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write("报价单".getBytes("UTF-8"));
        }
        IMMessage sent = MessageBuilder.createFileMessage(ME, SessionTypeEnum.P2P, doc, "报价单.pdf");
        NIMClient.getService(MsgService.class).sendMessage(sent, false);
        waitFor(() -> sent.getStatus() == MsgStatusEnum.success);
        login("13800000101");

        CP2PMessageActivity chat = openChat();
        View content = bubble(chat, "报价单.pdf");
        while (content.getId() != R.id.message_item_content) {
            content = (View) content.getParent();
        }
        assertTrue(content.performLongClick());
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView items = menu.getContentView().findViewById(R.id.rv_popwindow_msg_operate);
        layout(items);
        child(items, "保存").performClick();

        // the file is downloaded, then copied to the save folder; the chat's own copy stays
        File saved = new File(Constant.DOWNLOAD_SAVE_ROOT_PATH, "报价单.pdf");
        waitFor(() -> saved.isFile());
        assertEquals("已保存至手机!", ShadowToast.getTextOfLatestToast());
        assertEquals("报价单", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        IMMessage received = stored(FRIEND, MsgTypeEnum.file).get(0);
        assertTrue(new File(((FileAttachment) received.getAttachment()).getPath()).isFile());
    }

    @Test
    public void conversationListShowsTheChat() throws Exception {
        IMMessage message = MessageBuilder.createTextMessage(FRIEND, SessionTypeEnum.P2P, "列表里的消息");
        NIMClient.getService(MsgService.class).sendMessage(message, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = main.findViewById(R.id.tc_activity_main);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        RecyclerView list = main.findViewById(R.id.rv_fragment_recent_contacts);
        waitFor(() -> {
            layout(list);
            return child(list, "列表里的消息") != null;
        });
        // the first row is the system notice
        assertEquals("系统通知", ((TextView) list.getChildAt(0).findViewById(R.id.tv_item_recent_contact_nickname)).getText().toString());

        View row = (View) child(list, "列表里的消息").getParent();
        assertEquals(R.id.rl_item_recent_contact_content, row.getId());
        row.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CP2PMessageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(FRIEND, next.getStringExtra(CBaseMessageActivity.EXTRA_ACCOUNT));
    }

    @Test
    public void sendPictureFromTheAlbum() throws Exception {
        CP2PMessageActivity chat = openChat();
        int before = stored(FRIEND, MsgTypeEnum.image).size();
        action(chat, "相册");
        pickPicture(chat);

        waitFor(() -> stored(FRIEND, MsgTypeEnum.image).size() == before + 1);
        IMMessage picture = stored(FRIEND, MsgTypeEnum.image).get(before);
        assertEquals(MsgStatusEnum.success, picture.getStatus());
        assertEquals("chat.png", ((com.netease.nimlib.sdk.msg.attachment.ImageAttachment) picture.getAttachment()).getDisplayName());
    }

    @Test
    public void pictureFullScreen() throws Exception {
        // a picture in the chat with 102 (no other test sends pictures there)
        NIMClient.getService(MsgService.class).sendMessage(MessageBuilder.createImageMessage("102", SessionTypeEnum.P2P, photo(), "look.png"), false);
        Intent intent = new Intent().putExtra(CBaseMessageActivity.EXTRA_ACCOUNT, "102");
        CP2PMessageActivity chat = Robolectric.buildActivity(CP2PMessageActivity.class, intent).setup().get();
        RecyclerView list = chat.findViewById(R.id.messageListView);
        layout(list);
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.message_item_content).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(MsgZoomActivity.class.getName(), next.getComponent().getClassName());
        MsgZoomActivity zoom = Robolectric.buildActivity(MsgZoomActivity.class, next).setup().get();
        assertEquals("1 / 1", ((TextView) zoom.findViewById(R.id.tv_activity_msg_zoom)).getText().toString());
    }

    @Test
    public void chatButtonOfABusinessOpensTheChat() throws Exception {
        BusinessHomepageActivity home = Robolectric.buildActivity(BusinessHomepageActivity.class,
                new Intent().putExtra("shop_id", "102")).setup().get();
        waitFor(() -> "家居优品".equals(((TextView) home.findViewById(R.id.tv_activity_business_homepage_name)).getText().toString()));
        click(home, R.id.ll_activity_business_homepage_send_msg);

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CP2PMessageActivity.class.getName(), next.getComponent().getClassName());
        CP2PMessageActivity chat = Robolectric.buildActivity(CP2PMessageActivity.class, next).setup().get();
        assertEquals("家居优品", ((TextView) chat.findViewById(R.id.tv_layout_msg_top_bar_title)).getText().toString());
    }

    @Test
    public void minimizedCallTurnedToAudioShowsItsTime() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // the call started 65 s ago (on the elapsed-realtime clock the chronometer reads)
        long start = android.os.SystemClock.elapsedRealtime() - 65000;
        AVChatMinimizeManager.showAVChatMinimizeWindow(app, FRIEND, AVChatType.VIDEO.getValue(), 0);
        ServiceController<AVChatWindowService> service = Robolectric.buildService(AVChatWindowService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        AVChatMinimizeManager.updateAVChatMinimizeWindowType(app, AVChatType.AUDIO.getValue(), start);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);

        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        Chronometer time = windows.get(windows.size() - 1).findViewById(R.id.tv_layout_avchat_windowview_chat_time);
        assertEquals(start, time.getBase());
        service.destroy();
    }

    private static CP2PMessageActivity openChat() {
        Intent intent = new Intent().putExtra(CBaseMessageActivity.EXTRA_ACCOUNT, FRIEND);
        return Robolectric.buildActivity(CP2PMessageActivity.class, intent).setup().get();
    }

    /** Opens the input panel's "+" and taps the action with that title. */
    private static void action(Activity chat, String title) {
        click(chat, R.id.iv_input_panel_more);
        RecyclerView actions = chat.findViewById(R.id.rv_input_panel_actions);
        layout(actions);
        click((View) child(actions, title).getParent());
    }

    private static File photo() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        File photo = new File(dcim, "chat.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    /** Picks a new photo in the picture picker stand-in that the screen just started and hands it back. */
    private static void pickPicture(Activity screen) throws Exception {
        photo();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, pick).setup().get();
        GridView grid = find(picker.getWindow().getDecorView(), GridView.class);
        grid.getAdapter().getView(0, null, grid).performClick();
        child(picker.getWindow().getDecorView(), "完成(1/15)").performClick();
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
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

    /** The stored messages of a kind in the chat with account, oldest first. */
    private static List<IMMessage> stored(String account, MsgTypeEnum type) {
        final List<IMMessage> found = new ArrayList<>();
        NIMClient.getService(MsgService.class)
                .queryMessageListByType(type, MessageBuilder.createEmptyMessage(account, SessionTypeEnum.P2P, 0), 100)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> messages, Throwable exception) {
                        found.addAll(messages);
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        return found;
    }

    /** The stored copy of the text message sent to FRIEND, or null. */
    private static IMMessage stored(String text) {
        final List<IMMessage> found = new ArrayList<>();
        NIMClient.getService(MsgService.class)
                .queryMessageListEx(MessageBuilder.createEmptyMessage(FRIEND, SessionTypeEnum.P2P, Long.MAX_VALUE), QueryDirectionEnum.QUERY_OLD, 100, true)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> messages, Throwable exception) {
                        if (messages != null) {
                            for (IMMessage m : messages) {
                                if (text.equals(m.getContent())) {
                                    found.add(m);
                                }
                            }
                        }
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        return found.isEmpty() ? null : found.get(0);
    }

    /** The text bubble showing the text, or null. */
    private static View bubble(Activity chat, String text) {
        RecyclerView list = chat.findViewById(R.id.messageListView);
        layout(list);
        return child(list, text);
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    /** The descendant TextView whose text is exactly text, or null. */
    private static View child(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = child(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
