package com.valsavik.businessfastcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.ui.VRActivity;
import com.valsavik.businessfastcircle.ui.account.LoginActivity;
import com.valsavik.businessfastcircle.ui.business.ArticleDetailActivity;
import com.valsavik.businessfastcircle.ui.business.InfoPlatformActivity;
import com.valsavik.businessfastcircle.ui.business.VRListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * Albums, VR, articles and search jobs run from their screens against stubs/server. Screens that
 * other areas open (a shop's VR list, e-albums, info platform) are started with the extras their
 * openers send.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest extends AppTest {
    private static final String ME = "103";
    private static final String SHOP = "101";

    @Before
    public void signIn() throws Exception {
        // no likes, collections or follows of this user left by an earlier test on the shared server
        sServer.store().marks.removeIf(mark -> mark.matches("(zan[AVE]|collect[234]|follow):" + ME + ":.*"));
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.et_activity_login_phone, "13800000103");
        type(login, R.id.et_activity_login_pwd, "123456");
        click(login, R.id.tv_activity_login_login);
        waitFor(() -> login.isFinishing());
        assertEquals(ME, AccountManager.sUserBean.getId());
        // the sign-in's own start of MainActivity
        shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void c20_readArticleLikeCollectCommentAndPlayVideo() throws Exception {
        InfoPlatformActivity info = open(InfoPlatformActivity.class, new Intent().putExtra("shop_id", SHOP));
        RecyclerView list = info.findViewById(R.id.rv_activity_info_platform);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("草莓的挑选技巧", text(list.getChildAt(0), R.id.tv_item_collect_article_title));

        list.getChildAt(0).performClick();
        ArticleDetailActivity article = open(ArticleDetailActivity.class, shadowOf(info).getNextStartedActivity());
        waitFor(() -> "鲜果坊".equals(text(article, R.id.tv_activity_article_detail_author)));
        assertEquals("草莓的挑选技巧", text(article, R.id.tv_activity_article_detail_title));

        click(article, R.id.ll_activity_article_detail_zan);
        waitFor(() -> "1".equals(text(article, R.id.tv_activity_article_detail_zan)));
        assertTrue(sServer.store().marks.contains("zanA:" + ME + ":601"));
        click(article, R.id.ll_activity_article_detail_collect);
        waitFor(() -> "1".equals(text(article, R.id.tv_activity_article_detail_collect)));
        assertTrue(sServer.store().marks.contains("collect2:" + ME + ":601"));

        click(article, R.id.ll_activity_article_detail_evaluate);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_activity_article_detail_evaluate)).setText("学到了");
        dialog.findViewById(R.id.rv_activity_article_detail_evaluate_send).performClick();
        RecyclerView comments = article.findViewById(R.id.rv_activity_article_detail_evaluate);
        waitFor(() -> comments.getChildCount() == 1);
        assertEquals("李四", text(comments.getChildAt(0), R.id.tv_item_article_detail_comment_user_name));
        JSONObject comment = sServer.store().articleComments.get(0);
        assertEquals("学到了", comment.getString("content"));
        assertEquals(ME, comment.getString("userId"));

        // the article has a video: a tap plays it, a second tap pauses it
        assertEquals(View.VISIBLE, article.findViewById(R.id.fl_article_detail_video).getVisibility());
        click(article, R.id.fl_article_detail_video);
        assertEquals(View.GONE, article.findViewById(R.id.iv_article_detail_video_cover).getVisibility());
        assertEquals(View.GONE, article.findViewById(R.id.iv_activity_article_detail_video_status).getVisibility());
        click(article, R.id.fl_article_detail_video);
        assertEquals(View.VISIBLE, article.findViewById(R.id.iv_activity_article_detail_video_status).getVisibility());
    }

    @Test
    public void c20_emptyCommentIsRefused() throws Exception {
        int before = sServer.store().articleComments.size();
        ArticleDetailActivity article = open(ArticleDetailActivity.class, new Intent().putExtra("article_id", "601"));
        click(article, R.id.ll_activity_article_detail_evaluate);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rv_activity_article_detail_evaluate_send).performClick();

        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertEquals(before, sServer.store().articleComments.size());
    }

    @Test
    public void c23_likeAndCollectVRThenOpenIt() throws Exception {
        VRListActivity list = open(VRListActivity.class, new Intent().putExtra("shop_id", SHOP));
        RecyclerView grid = list.findViewById(R.id.rv_activity_vr_list);
        waitFor(() -> grid.getChildCount() == 1);
        View item = grid.getChildAt(0);
        TextView likeNum = item.findViewById(R.id.tv_item_vr_list_like_num);
        assertEquals("门店全景", text(item, R.id.tv_item_vr_list_like_issue));
        assertEquals("0", likeNum.getText().toString());

        likeNum.performClick();
        waitFor(() -> "1".equals(text(grid.getChildAt(0), R.id.tv_item_vr_list_like_num)));
        assertTrue(sServer.store().marks.contains("zanV:" + ME + ":801"));

        grid.getChildAt(0).findViewById(R.id.iv_item_vr_list_like).performClick();
        waitFor(() -> sServer.store().marks.contains("collect4:" + ME + ":801"));

        grid.getChildAt(0).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        VRActivity vr = open(VRActivity.class, next);
        WebView web = vr.findViewById(R.id.wb_activity_vr);
        assertEquals(sServer.getBaseUrl() + "vr/801.html", shadowOf(web).getLastLoadedUrl());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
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
