package com.valsavik.businessfastcircle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.PictureSelectorActivity;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.service.DynamicMsgSocketService;
import com.valsavik.businessfastcircle.ui.MainActivity;
import com.valsavik.businessfastcircle.ui.account.LoginActivity;
import com.valsavik.businessfastcircle.ui.business.ArticleDetailActivity;
import com.valsavik.businessfastcircle.ui.business.BusinessHomepageActivity;
import com.valsavik.businessfastcircle.ui.friendcircle.BFriendCircleMsgActivity;
import com.valsavik.businessfastcircle.ui.friendcircle.BrowserDynamicActivity;
import com.valsavik.businessfastcircle.ui.friendcircle.DynamicDetailActivity;
import com.valsavik.businessfastcircle.ui.friendcircle.PicturePreviewActivity;
import com.valsavik.businessfastcircle.ui.friendcircle.PublishDynamicActivity;
import com.valsavik.businessfastcircle.ui.friendcircle.SelectLocationActivity;
import com.valsavik.businessfastcircle.ui.friendcircle.UserBFriendCircleActivity;
import com.valsavik.businessfastcircle.ui.message.SelectMemberActivity;
import com.valsavik.businessfastcircle.ui.search.SearchActivity;
import com.valsavik.businessfastcircle.ui.search.SearchResultActivity;
import com.valsavik.businessfastcircle.widget.TabContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import retrofit2.Call;

/**
 * Moments jobs run from the 供求信息 tab and the screens it opens, against stubs/server. The
 * signed-in user is 李四 (103), a friend of 鲜果坊 (101), whose moment 301 he liked and commented on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class MomentsTest extends AppTest {
    private static final String ME = "103";
    private static final String FRIEND = "101";
    private static final String STRAWBERRY = "今日到货：新鲜草莓，欢迎选购！";

    interface Request {
        Call<String> of(RetrofitRequestInterface api, Map<String, String> data);
    }

    @Before
    public void signIn() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.et_activity_login_phone, "13800000103");
        type(login, R.id.et_activity_login_pwd, "123456");
        click(login, R.id.tv_activity_login_login);
        waitFor(() -> login.isFinishing());
        assertEquals(ME, AccountManager.sUserBean.getId());
        shadowOf(login).getNextStartedActivity();
        sServer.store().reminds.removeIf(r -> ME.equals(r.getString("userId")));
    }

    @Test
    public void feedShowsFriendsMoments() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView feed = feed(main);
        View post = post(feed, STRAWBERRY);
        assertEquals("鲜果坊", text(post, R.id.tv_item_bfriend_circle_nickname));
        assertEquals("李四：看起来不错", text(((RecyclerView) post.findViewById(R.id.rv_item_bfriend_circle_comment)).getChildAt(0),
                R.id.tv_item_circle_comment));
        assertTrue(text(post, R.id.tv_item_bfriend_circle_liked_user).contains("李四"));
        assertEquals(1, ((ViewGroup) post.findViewById(R.id.tl_item_bfriend_circle_picture)).getChildCount());
        // 家居优品 is no friend of 李四: its moment is not in the feed
        assertNull(post(feed, "新款实木餐桌上架。", false));
    }

    @Test
    public void publishPictureWithLocationAndRemind() throws Exception {
        grantPermissions();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView feed = feed(main);
        PublishDynamicActivity publish = publishPicked(main);
        type(publish, R.id.et_activity_publish_dynamic_text, "新到一批车厘子");

        click(publish, R.id.ll_activity_publish_dynamic_location);
        Intent where = shadowOf(publish).getNextStartedActivityForResult().intent;
        SelectLocationActivity location = open(SelectLocationActivity.class, where);
        RecyclerView places = location.findViewById(R.id.rv_activity_select_location_poi);
        waitFor(() -> places.getChildCount() > 0);
        String place = text(places.getChildAt(0), R.id.tv_item_poi_title);
        places.getChildAt(0).performClick();
        shadowOf(publish).receiveResult(where, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());
        assertEquals(place, text(publish, R.id.tv_activity_publish_dynamic_location));

        click(publish, R.id.ll_activity_publish_dynamic_remind);
        Intent who = shadowOf(publish).getNextStartedActivityForResult().intent;
        SelectMemberActivity members = open(SelectMemberActivity.class, who);
        RecyclerView friends = members.findViewById(R.id.rv_activity_select_member);
        waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getItemCount() > 0);
        friends.measure(0, 0);
        friends.layout(0, 0, 1080, 1920);
        rowWithText(friends, "鲜果坊").performClick();
        click(members, R.id.tv_layout_msg_top_bar_operate);
        shadowOf(publish).receiveResult(who, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());

        click(publish, R.id.tv_layout_top_bar_operate);
        waitFor(publish::isFinishing);
        JSONObject moment = sServer.store().moments.get(0);
        assertEquals("新到一批车厘子", moment.getString("content"));
        assertEquals(1, moment.getString("pic").split(",").length);
        assertEquals("杭州市▪" + place, moment.getString("address"));
        assertEquals("[\"" + FRIEND + "\"]", moment.getJSONArray("remindIds").toJSONString());
        assertEquals(2, sServer.store().reminds.get(0).getIntValue("type"));
        // the feed refreshes itself and shows the new moment with the reminded friend
        waitFor(() -> post(feed, "新到一批车厘子", false) != null);
        assertEquals("提到了：鲜果坊", text(post(feed, "新到一批车厘子"), R.id.tv_item_bfriend_circle_remind_user));
    }

    @Test
    public void publishVideoThenPlayIt() throws Exception {
        File clip = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "clip.mp4");
        clip.getParentFile().mkdirs();
        byte[] bytes = "clip of cherries".getBytes(StandardCharsets.UTF_8);
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(bytes);
        }
        clip.setLastModified(System.currentTimeMillis() + 60000); // listed before the photo pickPicture adds
        grantPermissions();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView feed = feed(main);
        PublishDynamicActivity publish = publishPicked(main);
        type(publish, R.id.et_activity_publish_dynamic_text, "车厘子开箱");
        click(publish, R.id.tv_layout_top_bar_operate);
        waitFor(publish::isFinishing);
        assertFalse(sServer.store().moments.get(0).getString("video").isEmpty());

        // a tap on the video in the feed plays what was uploaded
        waitFor(() -> post(feed, "车厘子开箱", false) != null);
        click(post(feed, "车厘子开箱"), R.id.fl_item_bfriend_circle_video);
        String played = shadowOf(main).getNextStartedActivity().getStringExtra("video_path");
        Response video = new OkHttpClient().newCall(new okhttp3.Request.Builder().url(played).build()).execute();
        assertEquals(200, video.code());
        assertEquals("video/mp4", video.header("Content-Type"));
        assertArrayEquals(bytes, video.body().bytes());
    }

    @Test
    public void nothingToPublishIsRefused() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        feed(main);
        int before = sServer.store().moments.size();
        PublishDynamicActivity publish = publishPicked(main);
        // the picture is taken out again in the preview
        RecyclerView pictures = publish.findViewById(R.id.rv_activity_publish_dynamic_picture);
        pictures.getChildAt(0).performClick();
        PicturePreviewActivity preview = open(PicturePreviewActivity.class, shadowOf(publish).getNextStartedActivity());
        click(preview, R.id.iv_layout_top_bar_operate);
        assertTrue(preview.isFinishing());

        click(publish, R.id.tv_layout_top_bar_operate);
        assertEquals("请输入文字或添加图片/视频", ShadowToast.getTextOfLatestToast());
        assertEquals(before, sServer.store().moments.size());
    }

    @Test
    public void shareArticleIntoMoments() throws Exception {
        ArticleDetailActivity article = open(ArticleDetailActivity.class, new Intent().putExtra("article_id", "601"));
        waitFor(() -> "草莓的挑选技巧".equals(text(article, R.id.tv_activity_article_detail_title)));
        View share = article.findViewById(R.id.iv_layout_top_bar_operate_video);
        if (share == null || !share.isShown()) {
            share = article.findViewById(R.id.iv_layout_top_bar_operate);
        }
        share.performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((View) findText(popup, "商友圈").getParent()).performClick();
        PublishDynamicActivity publish = open(PublishDynamicActivity.class, shadowOf(article).getNextStartedActivity());
        assertEquals("草莓的挑选技巧", text(publish, R.id.tv_activity_publish_dynamic_share_title));

        click(publish, R.id.tv_layout_top_bar_operate);
        waitFor(publish::isFinishing);
        JSONObject moment = sServer.store().moments.get(0);
        assertEquals("4", moment.getString("shareType"));
        assertEquals("601", moment.getString("shareId"));
        assertEquals("草莓的挑选技巧", moment.getString("shareTitle"));
        assertFalse(moment.getString("sharePic").isEmpty());

        View post = post(feed(Robolectric.setupActivity(MainActivity.class)), "");
        assertEquals("草莓的挑选技巧", text(post, R.id.tv_item_bfriend_circle_share_title));
    }

    @Test
    public void unlikeAndLikeAgain() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView feed = feed(main);
        operate(post(feed, STRAWBERRY), R.id.ll_popwindow_dynamic_operate_like, "取消");
        waitFor(() -> !likes("301").contains(ME));
        waitFor(() -> !post(feed, STRAWBERRY).findViewById(R.id.tv_item_bfriend_circle_liked_user).isShown());

        operate(post(feed, STRAWBERRY), R.id.ll_popwindow_dynamic_operate_like, "赞");
        waitFor(() -> likes("301").contains(ME));
        waitFor(() -> text(post(feed, STRAWBERRY), R.id.tv_item_bfriend_circle_liked_user).contains("李四"));
    }

    @Test
    public void commentAndReply() throws Exception {
        call(RetrofitRequestInterface::commentDynamic, "dynamicId", "301", "content", "欢迎光临", "userId", FRIEND);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView feed = feed(main);
        operate(post(feed, STRAWBERRY), R.id.ll_popwindow_dynamic_operate_comment, null);
        send("多少钱一斤");
        waitFor(() -> comment("301", "多少钱一斤") != null && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(ME, comment("301", "多少钱一斤").getString("userId"));

        // a tap on the shop's comment answers it
        tapComment(post(feed, STRAWBERRY), "鲜果坊：欢迎光临");
        EditText input = ShadowDialog.getLatestDialog().findViewById(R.id.et_dialog_send_comment_comment);
        assertEquals("回复鲜果坊", input.getHint().toString());
        send("明天去买");
        waitFor(() -> comment("301", "明天去买") != null);
        assertEquals(FRIEND, comment("301", "明天去买").getString("superUserId"));
        waitFor(() -> commentTexts(post(feed, STRAWBERRY)).contains("李四回复鲜果坊：明天去买"));
        assertEquals(0, sServer.store().reminds.get(0).getIntValue("type"));
        assertEquals(FRIEND, sServer.store().reminds.get(0).getString("userId"));
    }

    @Test
    public void emptyCommentIsRefused() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        int before = sServer.store().find(sServer.store().moments, "id", "301").getJSONArray("comments").size();
        operate(post(feed(main), STRAWBERRY), R.id.ll_popwindow_dynamic_operate_comment, null);
        send("  ");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertEquals(before, sServer.store().find(sServer.store().moments, "id", "301").getJSONArray("comments").size());
    }

    @Test
    public void deleteMyComment() throws Exception {
        call(RetrofitRequestInterface::commentDynamic, "dynamicId", "301", "content", "写错了", "userId", ME);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView feed = feed(main);
        tapComment(post(feed, STRAWBERRY), "李四：写错了");
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.tv_popwindow_comment_operate_delete).performClick();
        waitFor(() -> comment("301", "写错了") == null);
        waitFor(() -> !commentTexts(post(feed, STRAWBERRY)).contains("李四：写错了"));
    }

    @Test
    public void deleteMyMoment() throws Exception {
        call(RetrofitRequestInterface::publishDynamic, "userId", ME, "content", "旧货清仓");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView feed = feed(main);
        View mine = post(feed, "旧货清仓");
        assertTrue(mine.findViewById(R.id.tv_item_bfriend_circle_delete).isShown());
        assertFalse(post(feed, STRAWBERRY).findViewById(R.id.tv_item_bfriend_circle_delete).isShown());
        mine.findViewById(R.id.tv_item_bfriend_circle_delete).performClick();
        waitFor(() -> post(feed, "旧货清仓", false) == null);
        assertNull(sServer.store().find(sServer.store().moments, "content", "旧货清仓"));
    }

    @Test
    public void deleteMyMomentOnTheBrowsersLastPage() throws Exception {
        // two moments of 李四 with a picture; the older one, the last of his, is the browser's last page
        String picture = sServer.store().find(sServer.store().moments, "id", "301").getString("pic");
        for (String content : new String[]{"车厘子到货", "樱桃到货"}) {
            call(RetrofitRequestInterface::publishDynamic, "userId", ME, "content", content);
            sServer.store().moments.get(0).put("pic", picture);
        }
        sServer.store().moments.add(sServer.store().moments.remove(1));
        UserBFriendCircleActivity timeline = open(UserBFriendCircleActivity.class, new Intent().putExtra("user_id", ME));
        RecyclerView list = timeline.findViewById(R.id.rv_activity_user_bfriend_circle);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 2);
        rowWithText(list, "车厘子到货").performClick();
        BrowserDynamicActivity browser = open(BrowserDynamicActivity.class, shadowOf(timeline).getNextStartedActivity());
        assertEquals("车厘子到货", text(browser, R.id.tv_activity_browser_dynamic_text_content));

        // the page before it is shown instead
        click(browser, R.id.iv_layout_top_bar_operate);
        waitFor(() -> sServer.store().find(sServer.store().moments, "content", "车厘子到货") == null);
        waitFor(() -> !"车厘子到货".equals(text(browser, R.id.tv_activity_browser_dynamic_text_content)));
        assertFalse(browser.isFinishing());
    }

    @Test
    public void changeCoverPicture() throws Exception {
        String before = sServer.store().find(sServer.store().users, "id", ME).getString("bgPic");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView feed = feed(main);
        feed.getChildAt(0).findViewById(R.id.iv_fragment_bfriend_circle_bg).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.tv_popwindow_two_item_select_first).performClick();
        pickPicture(main);
        waitFor(() -> !before.equals(sServer.store().find(sServer.store().users, "id", ME).getString("bgPic")));
        String after = sServer.store().find(sServer.store().users, "id", ME).getString("bgPic");
        waitFor(() -> after.equals(AccountManager.sUserBean.getCircleFriendBg()));
    }

    @Test
    public void pushedNotificationsReadAndCleared() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView feed = feed(main);
        // MainActivity starts the socket service for the signed-in user
        Intent socket = shadowOf(main).getNextStartedService();
        assertTrue(socket.getStringExtra("url").endsWith("/" + ME));
        Robolectric.buildService(DynamicMsgSocketService.class, socket).create().startCommand(0, 0);
        waitFor(() -> ShadowLog.getLogsForTag("DynamicMsgSocketService").stream().anyMatch(l -> l.msg.startsWith("onOpen")));

        // the friend publishes a moment that reminds 李四: the push makes the feed refresh
        call(RetrofitRequestInterface::publishDynamic, "userId", FRIEND, "content", "周末草莓采摘", "userIds", ME);
        View bar = feed.getChildAt(0).findViewById(R.id.ll_item_bfriend_circle_msg);
        waitFor(() -> bar.isShown() && post(feed, "周末草莓采摘", false) != null);
        assertEquals("1条新消息", text(bar, R.id.tv_item_bfriend_circle_msg_num));

        bar.performClick();
        BFriendCircleMsgActivity msgs = open(BFriendCircleMsgActivity.class, shadowOf(main).getNextStartedActivity());
        RecyclerView list = msgs.findViewById(R.id.rv_activity_bfriend_circle_msg);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("鲜果坊", text(list.getChildAt(0), R.id.tv_item_dynamic_msg_nickname));
        assertEquals("提到了我", text(list.getChildAt(0), R.id.tv_item_dynamic_msg_operate));
        assertTrue(sServer.store().find(sServer.store().reminds, "userId", ME).getBooleanValue("read"));

        click(msgs, R.id.tv_activity_bfriend_circle_msg_clear_empty);
        waitFor(() -> list.getChildCount() == 0);
        assertNull(sServer.store().find(sServer.store().reminds, "userId", ME));
    }

    @Test
    public void openNotifiedMomentInDetailAndLikeIt() throws Exception {
        call(RetrofitRequestInterface::publishDynamic, "userId", ME, "content", "求购草莓十斤");
        String id = sServer.store().moments.get(0).getString("id");
        call(RetrofitRequestInterface::commentDynamic, "dynamicId", id, "content", "有货", "userId", FRIEND);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView feed = feed(main);
        feed.getChildAt(0).findViewById(R.id.ll_item_bfriend_circle_msg).performClick();
        BFriendCircleMsgActivity msgs = open(BFriendCircleMsgActivity.class, shadowOf(main).getNextStartedActivity());
        RecyclerView list = msgs.findViewById(R.id.rv_activity_bfriend_circle_msg);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("有货", text(list.getChildAt(0), R.id.tv_item_dynamic_msg_operate));
        list.getChildAt(0).performClick();

        DynamicDetailActivity detail = open(DynamicDetailActivity.class, shadowOf(msgs).getNextStartedActivity());
        assertEquals("求购草莓十斤", text(detail, R.id.tv_activity_dynamic_detail_text_content));
        RecyclerView comments = detail.findViewById(R.id.rv_activity_dynamic_detail_comment);
        assertEquals("有货", text(comments.getChildAt(0), R.id.tv_item_dynamic_detail_comment_content));
        click(detail, R.id.iv_bfriend_circle_operate);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_popwindow_dynamic_operate_like).performClick();
        waitFor(() -> likes(id).contains(ME));
        waitFor(() -> detail.findViewById(R.id.ll_activity_dynamic_detail_like_root).isShown());
    }

    @Test
    public void friendsTimelineAndItsPictures() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        post(feed(main), STRAWBERRY).findViewById(R.id.riv_item_bfriend_circle_avatar).performClick();
        BusinessHomepageActivity home = open(BusinessHomepageActivity.class, shadowOf(main).getNextStartedActivity());
        click(home, R.id.ll_activity_business_homepage_bfriend_circle);
        UserBFriendCircleActivity timeline = open(UserBFriendCircleActivity.class, shadowOf(home).getNextStartedActivity());
        RecyclerView list = timeline.findViewById(R.id.rv_activity_user_bfriend_circle);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1);
        assertEquals("鲜果坊", text(list.getChildAt(0), R.id.tv_item_user_bfriend_circle_username));
        View item = rowWithText(list, STRAWBERRY);
        item.performClick();

        BrowserDynamicActivity browser = open(BrowserDynamicActivity.class, shadowOf(timeline).getNextStartedActivity());
        assertEquals(STRAWBERRY, text(browser, R.id.tv_activity_browser_dynamic_text_content));
        assertTrue(sServer.store().marks.contains("seenD:" + ME + ":" + FRIEND));
    }

    @Test
    public void searchMomentsByKeyword() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        click(main, R.id.iv_fragment_album_search_all);
        SearchActivity categories = open(SearchActivity.class, shadowOf(main).getNextStartedActivity());
        ViewGroup rows = categories.findViewById(R.id.tal_activity_search_category_container);
        ((ViewGroup) rows.getChildAt(1)).getChildAt(4).performClick();
        Intent next = shadowOf(categories).getNextStartedActivity();
        assertEquals(SearchResultActivity.TYPE_BFRIEND, next.getIntExtra("search_type", 0));

        SearchResultActivity search = open(SearchResultActivity.class, next);
        type(search, R.id.et_activity_search_result_search, "草莓");
        click(search, R.id.tv_activity_search_result_search);
        RecyclerView found = search.findViewById(R.id.rv_fragment_search_bfriend);
        waitFor(() -> found.getChildCount() > 0);
        assertEquals(STRAWBERRY, text(rowWithText(found, STRAWBERRY), R.id.tv_item_bfriend_circle_text_content));
        assertEquals("鲜果坊", text(rowWithText(found, STRAWBERRY), R.id.tv_item_bfriend_circle_nickname));
    }

    // ---- helpers

    /** The 供求信息 tab's feed once its first page is shown. */
    private static RecyclerView feed(MainActivity main) throws Exception {
        TabContainer tabs = main.findViewById(R.id.tc_activity_main);
        tabs.getTabView(2).performClick();
        RecyclerView feed = main.findViewById(R.id.rv_fragment_bfriend_circle);
        waitFor(() -> feed.getAdapter() != null && feed.getChildCount() > 1);
        return feed;
    }

    private static View post(RecyclerView feed, String content) {
        return post(feed, content, true);
    }

    /** The feed row showing the moment with that text. */
    private static View post(RecyclerView feed, String content, boolean required) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 1; i < feed.getChildCount(); i++) {
            View row = feed.getChildAt(i);
            // a row is looked for by its text, shown or not (a shared article has none)
            if (content.equals(((TextView) row.findViewById(R.id.tv_item_bfriend_circle_text_content)).getText().toString())) {
                return row;
            }
        }
        if (required) {
            throw new AssertionError("no moment " + content);
        }
        return null;
    }

    /** Opens a row's like/comment popup and taps one of its items. */
    private static void operate(View post, int itemId, String expectedLikeText) {
        click(post, R.id.iv_bfriend_circle_operate);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        if (expectedLikeText != null) {
            assertEquals(expectedLikeText, text(popup, R.id.tv_popwindow_dynamic_operate_like));
        }
        click(popup, itemId);
    }

    private static void send(String comment) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_send_comment_comment)).setText(comment);
        dialog.findViewById(R.id.tv_dialog_send_comment_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the words of the comment row with that text (not the names in it). */
    private static void tapComment(View post, String shown) {
        RecyclerView comments = post.findViewById(R.id.rv_item_bfriend_circle_comment);
        for (int i = 0; i < comments.getChildCount(); i++) {
            TextView line = comments.getChildAt(i).findViewById(R.id.tv_item_circle_comment);
            if (shown.equals(line.getText().toString())) {
                ClickableSpan[] spans = ((Spanned) line.getText()).getSpans(0, line.length(), ClickableSpan.class);
                spans[spans.length - 1].onClick(line);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no comment " + shown);
    }

    private static String commentTexts(View post) {
        StringBuilder all = new StringBuilder();
        RecyclerView comments = post.findViewById(R.id.rv_item_bfriend_circle_comment);
        for (int i = 0; i < comments.getChildCount(); i++) {
            all.append(text(comments.getChildAt(i), R.id.tv_item_circle_comment)).append('\n');
        }
        return all.toString();
    }

    private static String likes(String momentId) {
        return sServer.store().find(sServer.store().moments, "id", momentId).getJSONArray("likes").toJSONString();
    }

    private static JSONObject comment(String momentId, String content) {
        for (Object c : sServer.store().find(sServer.store().moments, "id", momentId).getJSONArray("comments")) {
            if (content.equals(((JSONObject) c).getString("content"))) {
                return (JSONObject) c;
            }
        }
        return null;
    }

    /** Another user's own action, sent to the server as the app sends it. */
    private static void call(Request request, String... keyValues) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        String body = request.of(RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class),
                RequestManager.encryptParams(params)).execute().body();
        assertEquals(body, 0, JSON.parseObject(body).getIntValue("code"));
    }

    private static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** Picks a new photo in the picture picker that the screen just started and hands it back. */
    /** 发布 from the feed, 相册, the first of the device's pictures and videos picked: the publish screen. */
    private static PublishDynamicActivity publishPicked(MainActivity main) throws Exception {
        click(main, R.id.iv_fragment_bfriend_circle_publish);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_popwindow_album_select_album).performClick();
        pickPicture(main);
        return open(PublishDynamicActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private static void pickPicture(Activity screen) throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dcim, "cherry.png"))) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        if (pick.filterEquals(shadowOf(screen).peekNextStartedActivity())) {
            shadowOf(screen).getNextStartedActivity(); // also listed among the plain starts
        }
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, pick).setup().get();
        GridView grid = find(picker.getWindow().getDecorView(), GridView.class);
        grid.getAdapter().getView(0, null, grid).performClick();
        View done = findText(picker.getWindow().getDecorView(), "完成(1/9)");
        if (done != null && !picker.isFinishing()) {
            done.performClick();
        }
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View rowWithText(RecyclerView list, String shown) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), shown) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + shown);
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

    private static View findText(View root, String shown) {
        if (root instanceof TextView && shown.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), shown);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
