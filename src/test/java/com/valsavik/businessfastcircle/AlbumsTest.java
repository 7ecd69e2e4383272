package com.valsavik.businessfastcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.valsavik.businessfastcircle.bean.EAlbumBean;
import com.valsavik.businessfastcircle.global.constant.MusicConstant;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.service.MusicPlayService;
import com.valsavik.businessfastcircle.ui.MainActivity;
import com.valsavik.businessfastcircle.ui.VRActivity;
import com.valsavik.businessfastcircle.ui.account.LoginActivity;
import com.valsavik.businessfastcircle.ui.business.ArticleDetailActivity;
import com.valsavik.businessfastcircle.ui.business.EAlbumActivity1;
import com.valsavik.businessfastcircle.ui.business.EAlbumPreviewActivity2;
import com.valsavik.businessfastcircle.ui.business.EAlbumPreviewActivity3;
import com.valsavik.businessfastcircle.ui.business.EAlbumPreviewActivity4;
import com.valsavik.businessfastcircle.ui.business.EPictureListActivity1;
import com.valsavik.businessfastcircle.ui.business.InfoPlatformActivity;
import com.valsavik.businessfastcircle.ui.business.ProductDetailActivity1;
import com.valsavik.businessfastcircle.ui.business.ShopHomepageActivity;
import com.valsavik.businessfastcircle.ui.business.VRListActivity;
import com.valsavik.businessfastcircle.ui.search.SearchActivity;
import com.valsavik.businessfastcircle.ui.search.SearchResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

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
        // no album music left from an earlier test
        MusicConstant.mCurrentMusicUrl = "";
        MusicConstant.mMusicIsPause = false;
    }

    @Test
    public void readArticleLikeCollectCommentAndPlayVideo() throws Exception {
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
    public void emptyCommentIsRefused() throws Exception {
        int before = sServer.store().articleComments.size();
        ArticleDetailActivity article = open(ArticleDetailActivity.class, new Intent().putExtra("article_id", "601"));
        click(article, R.id.ll_activity_article_detail_evaluate);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rv_activity_article_detail_evaluate_send).performClick();

        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertEquals(before, sServer.store().articleComments.size());
    }

    @Test
    public void likeAndCollectVRThenOpenIt() throws Exception {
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
        // the page is there (Robolectric's WebView doesn't fetch it) and shows the panorama's picture; no other
        Response page = get(shadowOf(web).getLastLoadedUrl());
        assertEquals(200, page.code());
        assertTrue(page.body().string().contains("<img src=\"" + sServer.getBaseUrl() + "img/v801.png\""));
        assertEquals(404, get(sServer.getBaseUrl() + "vr/899.html").code());
    }

    @Test
    public void likeAndCollectEAlbum() throws Exception {
        EAlbumActivity1 albums = open(EAlbumActivity1.class, new Intent().putExtra("shop_id", SHOP));
        RecyclerView grid = albums.findViewById(R.id.rv_activity_ealbum);
        waitFor(() -> grid.getChildCount() == 1);
        assertEquals("春季新品", text(grid.getChildAt(0), R.id.tv_item_ealbum_like_issue));

        grid.getChildAt(0).findViewById(R.id.tv_item_ealbum_like_num).performClick();
        waitFor(() -> "1".equals(text(grid.getChildAt(0), R.id.tv_item_ealbum_like_num)));
        assertTrue(sServer.store().marks.contains("zanE:" + ME + ":701"));

        grid.getChildAt(0).findViewById(R.id.iv_item_ealbum_like).performClick();
        waitFor(() -> sServer.store().marks.contains("collect3:" + ME + ":701"));
    }

    @Test
    public void viewEAlbumSwipeMusicAndPictureGrid() throws Exception {
        EAlbumPreviewActivity3 preview = open(EAlbumPreviewActivity3.class, tapAlbum(1, 0));
        waitFor(() -> "红颜草莓".equals(text(preview, R.id.tv_layout_top_bar_title)));
        assertEquals("1/3", text(preview, R.id.et_layout_picture_operate_page));

        // the album's music: its address comes from the server, the music service plays it
        String musicUrl = sServer.getBaseUrl() + "media/m701";
        waitFor(() -> musicUrl.equals(MusicConstant.mCurrentMusicUrl));
        Intent play = shadowOf(RuntimeEnvironment.application).getNextStartedService();
        assertEquals(MusicPlayService.COMMAND_PLAY, play.getStringExtra("command"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(musicUrl), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);
        Robolectric.buildService(MusicPlayService.class, play).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player[0].isPlaying());

        // a tagged product of the picture opens the product's page
        RecyclerView pages = preview.findViewById(R.id.rv_ealbum_preview);
        waitFor(() -> pages.getChildAt(0).findViewById(R.id.tv_layout_image_tag) != null);
        TextView tag = pages.getChildAt(0).findViewById(R.id.tv_layout_image_tag);
        assertEquals("红颜草莓", tag.getText().toString());
        ((View) tag.getParent()).performClick();
        Intent product = shadowOf(preview).getNextStartedActivity();
        assertEquals(ProductDetailActivity1.class.getName(), product.getComponent().getClassName());
        assertEquals("201", product.getStringExtra("product_id"));

        // swipe to the next picture
        click(preview, R.id.iv_layout_picture_operate_next);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> "砂糖橘".equals(text(preview, R.id.tv_layout_top_bar_title)));
        assertEquals("2/3", text(preview, R.id.et_layout_picture_operate_page));

        // the picture grid, and back to the preview at the picture picked there
        click(preview, R.id.iv_layout_picture_operate_location);
        EPictureListActivity1 pictures = open(EPictureListActivity1.class, shadowOf(preview).getNextStartedActivity());
        RecyclerView cells = pictures.findViewById(R.id.rv_activity_epicture_list);
        assertEquals(3, cells.getChildCount());
        assertEquals("红颜草莓", text(cells.getChildAt(0), R.id.tv_item_epicture_name));
        cells.getChildAt(0).performClick();
        Intent back = shadowOf(pictures).getNextStartedActivity();
        assertEquals(EAlbumPreviewActivity3.class.getName(), back.getComponent().getClassName());
        assertEquals("7011", back.getStringExtra("show_ealbum_picture_id"));
    }

    @Test
    public void theSecondAlbumPreviewShowsEachPictureWithItsTagAndStepsOn() throws Exception {
        EAlbumBean album = tapAlbum(1, 0).getParcelableExtra("ealbum");
        // this preview plays the album's music itself
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sServer.getBaseUrl() + "media/m701"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        EAlbumActivity1 albums = open(EAlbumActivity1.class, new Intent().putExtra("shop_id", SHOP));
        EAlbumPreviewActivity2.open(albums, album, 1, null);
        EAlbumPreviewActivity2 preview = open(EAlbumPreviewActivity2.class, shadowOf(albums).getNextStartedActivity());
        waitFor(() -> "红颜草莓".equals(text(preview, R.id.tv_layout_top_bar_title)));

        // a page for each of the album's three pictures; the first one's tag opens its product
        ViewPager pages = preview.findViewById(R.id.zvp_ealbum_preview);
        assertEquals(3, pages.getAdapter().getCount());
        waitFor(() -> pages.findViewById(R.id.tv_layout_image_tag) != null);
        assertEquals("红颜草莓", text(pages, R.id.tv_layout_image_tag));
        click((View) pages.findViewById(R.id.tv_layout_image_tag).getParent());
        assertEquals("201", shadowOf(preview).getNextStartedActivity().getStringExtra("product_id"));

        click(preview, R.id.iv_layout_picture_operate_next);
        waitFor(() -> "砂糖橘".equals(text(preview, R.id.tv_layout_top_bar_title)));
        assertEquals(1, pages.getCurrentItem());
    }

    @Test
    public void thePictureListOpenedByAlbumIdShowsItsNameAndPullsItsPictures() throws Exception {
        EAlbumActivity1 albums = open(EAlbumActivity1.class, new Intent().putExtra("shop_id", SHOP));
        EPictureListActivity1.open(albums, "701", "春季新品", "m701");
        EPictureListActivity1 pictures = open(EPictureListActivity1.class, shadowOf(albums).getNextStartedActivity());
        assertEquals("春季新品", text(pictures, R.id.tv_layout_top_bar_title));

        SmartRefreshLayout pull = pictures.findViewById(R.id.srl_activity_epicture_list);
        assertTrue(pull.autoRefresh());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecyclerView cells = pictures.findViewById(R.id.rv_activity_epicture_list);
        waitFor(() -> cells.getChildCount() == 3);
        assertEquals("红颜草莓", text(cells.getChildAt(0), R.id.tv_item_epicture_name));
    }

    @Test
    public void aTagOfAnotherDirectionIsLeftOut() throws Exception {
        // the picture's first tag has a direction that is neither across (0) nor down (1)
        JSONArray tags = sServer.store().find(sServer.store().albumPictures, "id", "7011")
                .getJSONArray("ealbumPictureDetailList");
        JSONObject odd = tags.getJSONObject(0).clone();
        odd.put("direction", 2);
        tags.add(0, odd);
        try {
            EAlbumPreviewActivity3 preview = open(EAlbumPreviewActivity3.class, tapAlbum(1, 0));
            waitFor(() -> "红颜草莓".equals(text(preview, R.id.tv_layout_top_bar_title)));

            // the picture shows with its other tag only
            RecyclerView pages = preview.findViewById(R.id.rv_ealbum_preview);
            waitFor(() -> pages.getChildAt(0) != null
                    && ((ViewGroup) pages.getChildAt(0).findViewById(R.id.itl_item_ealbum_preview)).getChildCount() > 1);
            ViewGroup tagLayout = pages.getChildAt(0).findViewById(R.id.itl_item_ealbum_preview);
            assertEquals(2, tagLayout.getChildCount()); // the picture and one tag
        } finally {
            tags.remove(odd);
        }
    }

    @Test
    public void pullOnAnEmptyAlbum() throws Exception {
        JSONObject empty = new JSONObject();
        empty.put("id", sServer.store().newId());
        empty.put("shopId", SHOP);
        empty.put("title", "夏季预告");
        empty.put("image", "");
        empty.put("music", "");
        empty.put("createtime", "2019-03-05 10:00:00");
        sServer.store().albums.add(empty);
        try {
            EAlbumPreviewActivity3 preview = open(EAlbumPreviewActivity3.class, tapAlbum(2, 1));
            waitFor(() -> preview.findViewById(R.id.layout_no_data).getVisibility() == View.VISIBLE);

            // pulling down, then up, only tells there is no picture before or after, and the pull ends
            SmartRefreshLayout pull = preview.findViewById(R.id.srl_ealbum_preview);
            assertTrue(pull.autoRefresh());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals("已经是第一张了", ShadowToast.getTextOfLatestToast());
            assertTrue(pull.autoLoadMore());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals("已经是最后一张了", ShadowToast.getTextOfLatestToast());
        } finally {
            sServer.store().albums.remove(empty);
        }
    }

    @Test
    public void musicPausedByTheUserStaysPausedAfterTheShopPage() throws Exception {
        ActivityController<EAlbumPreviewActivity3> screen =
                Robolectric.buildActivity(EAlbumPreviewActivity3.class, tapAlbum(1, 0)).setup();
        EAlbumPreviewActivity3 preview = screen.get();
        waitFor(() -> (sServer.getBaseUrl() + "media/m701").equals(MusicConstant.mCurrentMusicUrl));

        click(preview, R.id.iv_ealbum_preview_play_music);
        assertTrue(MusicConstant.mMusicIsPause);
        click(preview, R.id.iv_layout_top_bar_operate_first);
        assertEquals(ShopHomepageActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        // back from the shop's page: the music stays as the user left it
        screen.pause().stop().restart().start().resume();
        assertTrue(MusicConstant.mMusicIsPause);
    }

    @Test
    public void albumTabRecommendFollowAndSearch() throws Exception {
        sServer.store().marks.add("follow:" + ME + ":102"); // this user follows the second shop
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView albums = main.findViewById(R.id.recycler_album);
        waitFor(() -> albums.getChildCount() == 2);
        assertEquals("春季新品", text(albums.getChildAt(0), R.id.album_name));

        click(main, R.id.rb_follow);
        waitFor(() -> albums.getChildCount() == 1);
        assertEquals("客厅搭配", text(albums.getChildAt(0), R.id.album_name));

        click(main, R.id.iv_search);
        SearchResultActivity search = open(SearchResultActivity.class, shadowOf(main).getNextStartedActivity());
        type(search, R.id.et_activity_search_result_search, "客厅");
        click(search, R.id.tv_activity_search_result_search);
        RecyclerView found = search.findViewById(R.id.recycler_album);
        waitFor(() -> found.getChildCount() == 1);
        assertEquals("客厅搭配", text(found.getChildAt(0), R.id.album_name));
    }

    @Test
    public void openAlbumFollowOwnerLikeAndViewWithMusic() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView albums = main.findViewById(R.id.recycler_album);
        waitFor(() -> albums.getChildCount() == 2);
        albums.getChildAt(0).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        EAlbumPreviewActivity4 preview = open(EAlbumPreviewActivity4.class, shadowOf(main).getNextStartedActivity());
        waitFor(() -> "红颜草莓".equals(text(preview, R.id.tv_layout_top_bar_title)));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.add_follow).getVisibility());

        Thread.sleep(600); // a second tap within 0.5 s of the album's is taken as a double tap
        click(preview, R.id.add_follow);
        waitFor(() -> preview.findViewById(R.id.add_follow).getVisibility() == View.GONE);
        assertTrue(sServer.store().marks.contains("follow:" + ME + ":" + SHOP));

        click(preview, R.id.like_num);
        waitFor(() -> "1".equals(text(preview, R.id.like_num)));
        assertTrue(sServer.store().marks.contains("zanE:" + ME + ":701"));

        // the album's music plays over its pictures and pauses for its video
        waitFor(() -> (sServer.getBaseUrl() + "media/m701").equals(MusicConstant.mCurrentMusicUrl));
        assertFalse(MusicConstant.mMusicIsPause);
        for (String title : new String[]{"砂糖橘", "果园实拍"}) {
            click(preview, R.id.iv_layout_picture_operate_next);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            waitFor(() -> title.equals(text(preview, R.id.tv_layout_top_bar_title)));
        }
        assertTrue(MusicConstant.mMusicIsPause);
        RecyclerView pages = preview.findViewById(R.id.rv_ealbum_preview);
        assertEquals(View.VISIBLE, pages.getChildAt(0).findViewById(R.id.fl_item_ealbum_preview_video_root).getVisibility());
    }

    @Test
    public void searchArticlesShopsEAlbumsAndVR() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        click(main, R.id.iv_fragment_album_search_all);
        SearchActivity categories = open(SearchActivity.class, shadowOf(main).getNextStartedActivity());
        View articles = categories.findViewById(R.id.tal_activity_search_category_container);
        ((android.view.ViewGroup) ((android.view.ViewGroup) articles).getChildAt(0)).getChildAt(2).performClick();
        Intent next = shadowOf(categories).getNextStartedActivity();
        assertEquals(SearchResultActivity.TYPE_ARTICLE, next.getIntExtra("search_type", 0));

        assertEquals("草莓的挑选技巧", search(next, "草莓", R.id.rv_activity_search_article, R.id.tv_item_article_title));
        assertEquals("鲜果坊", search(type(SearchResultActivity.TYPE_SHOP), "鲜果", R.id.rv_activity_search_shop,
                R.id.tv_item_search_shop_businessname));
        assertEquals("客厅搭配", search(type(SearchResultActivity.TYPE_EALBUM), "客厅", R.id.rv_activity_search_ealbum,
                R.id.tv_item_ealbum_like_issue));
        assertEquals("展厅全景", search(type(SearchResultActivity.TYPE_VR), "展厅", R.id.rv_activity_search_vr,
                R.id.tv_item_vr_list_like_issue));
    }

    @Test
    public void loadMoreBringsTheNextPage() throws Exception {
        SearchResultActivity search = searchElevenArticles("选果指南");
        RecyclerView list = search.findViewById(R.id.rv_activity_search_article);
        SmartRefreshLayout more = search.findViewById(R.id.srl_activity_search_article);
        more.autoLoadMore();
        waitFor(() -> list.getAdapter().getItemCount() == 11);
    }

    @Test
    public void loadMoreAfterAFailedOneBringsTheMissedPage() throws Exception {
        SearchResultActivity search = searchElevenArticles("挑果心得");
        RecyclerView list = search.findViewById(R.id.rv_activity_search_article);
        // the first load-more reaches no server; the next one asks for the same page again
        SmartRefreshLayout more = search.findViewById(R.id.srl_activity_search_article);
        RequestManager.setBaseUrl("http://127.0.0.1:1/");
        try {
            assertTrue(more.autoLoadMore());
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            RequestManager.setBaseUrl(sServer.getBaseUrl());
        }
        assertTrue(more.autoLoadMore());
        waitFor(() -> list.getAdapter().getItemCount() == 11);
    }

    @Test
    public void eAlbumFoundBySearchOpensWithItsLikes() throws Exception {
        sServer.store().marks.add("zanE:" + SHOP + ":702"); // liked by another user, not by this one
        try {
            SearchResultActivity search = open(SearchResultActivity.class, type(SearchResultActivity.TYPE_EALBUM));
            type(search, R.id.et_activity_search_result_search, "客厅");
            click(search, R.id.tv_activity_search_result_search);
            RecyclerView found = search.findViewById(R.id.rv_activity_search_ealbum);
            waitFor(() -> found.getChildCount() == 1);
            click(found.getChildAt(0));

            Intent next = shadowOf(search).getNextStartedActivity();
            assertEquals(EAlbumPreviewActivity3.class.getName(), next.getComponent().getClassName());
            EAlbumBean album = next.getParcelableExtra("ealbum");
            assertEquals(Integer.valueOf(1), album.getLikeNum());
            assertEquals(0, album.getLiked());
        } finally {
            sServer.store().marks.remove("zanE:" + SHOP + ":702");
        }
    }

    @Test
    public void emptyKeywordIsRefused() throws Exception {
        SearchResultActivity search = open(SearchResultActivity.class, type(SearchResultActivity.TYPE_ARTICLE));
        click(search, R.id.tv_activity_search_result_search);
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
    }

    /** Types the keyword on the search screen, searches, and gives the first result's text (seed data comes first). */
    private static String search(Intent intent, String keyword, int listId, int textId) throws Exception {
        SearchResultActivity search = open(SearchResultActivity.class, intent);
        type(search, R.id.et_activity_search_result_search, keyword);
        click(search, R.id.tv_activity_search_result_search);
        RecyclerView list = search.findViewById(listId);
        waitFor(() -> list.getChildCount() > 0);
        return text(list.getChildAt(0), textId);
    }

    /** Stores eleven articles named after the keyword, searches for it, and waits for the first page of ten. */
    private static SearchResultActivity searchElevenArticles(String keyword) throws Exception {
        for (int i = 1; i <= 11; i++) {
            JSONObject article = new JSONObject();
            article.put("id", sServer.store().newId());
            article.put("shopId", "");
            article.put("title", keyword + i);
            article.put("image", "");
            article.put("createtime", "2019-04-01 10:00:00");
            sServer.store().articles.add(article);
        }
        SearchResultActivity search = open(SearchResultActivity.class, type(SearchResultActivity.TYPE_ARTICLE));
        type(search, R.id.et_activity_search_result_search, keyword);
        click(search, R.id.tv_activity_search_result_search);
        RecyclerView list = search.findViewById(R.id.rv_activity_search_article);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        return search;
    }

    private static Response get(String url) throws IOException {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
    }

    private static Intent type(int searchType) {
        return new Intent().putExtra("search_type", searchType);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps one of the shop's albums once the grid shows that many: the Intent that starts its preview. */
    private static Intent tapAlbum(int count, int index) throws Exception {
        EAlbumActivity1 albums = open(EAlbumActivity1.class, new Intent().putExtra("shop_id", SHOP));
        RecyclerView grid = albums.findViewById(R.id.rv_activity_ealbum);
        waitFor(() -> grid.getChildCount() == count);
        grid.getChildAt(index).performClick();
        return shadowOf(albums).getNextStartedActivity();
    }
}
