/*
 * Shows one shop article with its title, shop name, time, HTML body, like and collect counters, a
 * paged comment list and an optional video. initData reads the article id from the launching
 * intent and starts two independent requests. getData fills the header, counters and share fields,
 * and when a videoId is present it chains getVideoUrl. getEvaluate loads comments page by page
 * into dynamicCommentList, driven by mPage and mDataStatus, which the SmartRefreshLayout listeners
 * set. onClick routes taps to the like and collect toggles, the comment dialog, the share popup or
 * video play and pause; the VOD player is built on the first play tap and stopped in onDestroy.
 */
package com.valsavik.businessfastcircle.ui.business;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.DynamicCommentBean;
import com.valsavik.businessfastcircle.bean.ShareEnum;
import com.valsavik.businessfastcircle.bean.UserBean;
import com.valsavik.businessfastcircle.event.UpdateCollectEvent;
import com.valsavik.businessfastcircle.event.UpdateUserInfoEvent;
import com.valsavik.businessfastcircle.global.LocalApplication;
import com.valsavik.businessfastcircle.global.constant.BFriendCircleConstant;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.MainActivity;
import com.valsavik.businessfastcircle.ui.friendcircle.PublishDynamicActivity;
import com.valsavik.businessfastcircle.ui.friendcircle.ShortPlayerObserver;
import com.valsavik.businessfastcircle.ui.message.CP2PMessageActivity;
import com.valsavik.businessfastcircle.ui.message.SelectMemberActivity;
import com.valsavik.businessfastcircle.ui.message.extension.ShareContentAttachment;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.ImageUtil;
import com.valsavik.businessfastcircle.util.KeyboardUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.StyleUtil;
import com.valsavik.businessfastcircle.util.SuperStatusUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.util.WechatUtil;
import com.valsavik.businessfastcircle.util.WeiBoUtil;
import com.valsavik.businessfastcircle.widget.CustomAlertDialog;
import com.valsavik.businessfastcircle.widget.ListenerNestedScrollView;
import com.valsavik.businessfastcircle.widget.MenuContainer;
import com.netease.neliveplayer.playerkit.sdk.PlayerManager;
import com.netease.neliveplayer.playerkit.sdk.VodPlayer;
import com.netease.neliveplayer.playerkit.sdk.model.AutoRetryConfig;
import com.netease.neliveplayer.playerkit.sdk.model.MediaInfo;
import com.netease.neliveplayer.playerkit.sdk.model.SDKOptions;
import com.netease.neliveplayer.playerkit.sdk.model.VideoBufferStrategy;
import com.netease.neliveplayer.playerkit.sdk.model.VideoOptions;
import com.netease.neliveplayer.playerkit.sdk.model.VideoScaleMode;
import com.netease.neliveplayer.playerkit.sdk.view.AdvanceTextureView;
import com.netease.neliveplayer.sdk.model.NEAutoRetryConfig;
import com.netease.nim.uikit.impl.customization.DefaultP2PSessionCustomization;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 文章详情
 */
public class ArticleDetailActivity extends BaseActivity {
    /**
     * View references resolved once in initView and then used by the click, scroll and response
     * handlers for the lifetime of the activity.
     */
    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private ImageView mShareIV;
    private ImageView mMessageIV;
    private ListenerNestedScrollView mScrollView;
    private TextView mNameTV;
    private ImageView mOriginIV;
    private TextView mAuthorTV;
    private TextView mPublishTimeTV;
    private WebView mInfoWV;
    private LinearLayout mShowWVLL;
    private LinearLayout mZanLL;
    private ImageView mZanIV;
    private TextView mZanTV;
    private LinearLayout mCollectLL;
    private ImageView mCollectIV;
    private TextView mCollectTV;
    private TextView mEvaluateNumTV;
    /**
     * Declared as a TextView. It holds the comment draft shown in the bottom bar: a TextWatcher
     * copies edits from the dialog's EditText into it, the inline send button reads it, and it is
     * cleared after a successful post.
     */
    private TextView mCommentET;
    private TextView mSendTV;
    private LinearLayout mMessageLayoutLL;
    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView mProductRV;
    /**
     * Video frame with its own back and share buttons. getData shows it and hides mTopBarLayout
     * when the article has a videoId, and does the reverse when it has none.
     */
    private FrameLayout mVideoFL;
    private ImageView mCoverIV;
    private ImageView mVideoStatusIV;
    private View mTopBarLayout;
    private LinearLayout mBackVideolLL;
    private ImageView mShareVideoIV;
    /**
     * Kept between calls so showSendCommentDialog can toggle it and sendComment can dismiss it
     * after a successful post; a fresh dialog is built every time it is opened.
     */
    private CustomAlertDialog mSendCommentDialog;
    /**
     * Kept so a second tap on a share button, the cancel text or a touch on the popup's root view
     * can dismiss it; a new popup is built on each open.
     */
    private PopupWindow mSharePopupWindow;

    /**
     * A single span instance created in initView and applied to the time suffix of every comment
     * row in showCommentRecycleView.
     */
    private ForegroundColorSpan mGrayFCS; // 灰色
    /**
     * Both start empty and are set only when getData succeeds, so a share started before the
     * detail arrives sends an empty image and title. Both are also passed to the in-app share
     * targets.
     */
    private String mShareImage = ""; // 分享的图片链接
    private String mShareTitle = ""; // 分享的标题
    /**
     * Article id read from the "article_id" extra that open() writes; every request here sends it
     * as msgId.
     */
    private String mId;
    /**
     * Local like and collect counters. getData seeds them from zanNum and collectNum, and each
     * successful like, unlike, collect or uncollect then moves them by one without reading the
     * server again.
     */
    private int mZanNum;
    private int mCollectNum;
    /**
     * Server flags taken from ifzan and ifCollected. onClick and the set*Style methods act only on
     * 0 (not yet) and 1 (already), so any other value makes the button do nothing on tap and
     * leaves its style unchanged.
     */
    private int mAlreadyZan;
    private int mAlreadyCollect;
    /**
     * Shop id from the detail. It is null until getData succeeds, and while it is null or empty
     * the message button only shows a toast.
     */
    private String mShopId;
    /**
     * Sent as customerId in the external share links. It stays empty unless createtime splits into
     * a date and a time in getData.
     */
    private String mShareId = "";
    /**
     * Request code passed to SelectMemberActivity and matched again in onActivityResult.
     */
    private final int REQUEST_CODE_SHARE_SELECT_MEMBER = 1001;

    /**
     * Created on the first successful comment load; later loads only call notifyDataSetChanged on
     * it.
     */
    private RecyclerCommonAdapter<DynamicCommentBean> mProductAdapter;
    /**
     * Video id from the detail; an empty value means the article has no video.
     */
    private String mVideoId;

    private AdvanceTextureView mAdvanceTextureView;
    private int mStartHeight;
    private int mStartWidth;

    private static final int STATUS_REFRESH = 1; // 刷新
    private static final int STATUS_LOAD = 2; // 加载更多
    /**
     * mDataStatus records which gesture started the pending getEvaluate, so its callbacks know
     * whether to finish the refresh or the load-more animation and whether to clear the list.
     * mPage is the 1-based page that was requested, and a refresh resets it to 1.
     */
    private int mDataStatus = STATUS_REFRESH; // 刷新：1 加载更多：2
    private int mPage = 1;

    /**
     * Comment rows for the adapter. The list is only cleared and appended to, never reassigned, so
     * the list object given to the adapter at creation is the same one that every later page
     * modifies.
     */
    private ArrayList<DynamicCommentBean> dynamicCommentList = new ArrayList<>();

    /**
     * Built lazily by initPlayer on the first play tap, then reused for pause and resume; stopped
     * and released in onDestroy.
     */
    private VodPlayer mVodPlayer;
    /**
     * Play URL delivered by getVideoUrl. Until it arrives, and while no player exists, taps on the
     * video frame are ignored.
     */
    private String mVideoUrl;
    /**
     * Flipped on every accepted tap of the video frame; true means the latest tap asked for
     * playback.
     */
    private boolean mStartVideo = false;
    private int mScreenHeight = 0;
    private int mKeyboardOldHeight = -1;
    private int mKeyboardNowHeight = -1;
    private static final String TAG = "ArticleDetailActivity";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_article_detail;
    }

    @Override
    protected void beforeSetContentView() {
        super.beforeSetContentView();
        SuperStatusUtil.setStatusBar(mActivity, false, true);

        //保持屏幕常亮（即点亮屏幕时，不会熄灭）
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void initView() {
        mTopBarLayout = byId(R.id.layout_back_top_bar);
        mBackLL = byId(R.id.ll_layout_top_bar_back);
        mTitleTV = byId(R.id.tv_layout_top_bar_title);
        // The bar title starts hidden. The scroll listener in initEvent shows it only after the
        // article's own title block has scrolled under the bar.
        mTitleTV.setVisibility(View.INVISIBLE);
        mShareIV = byId(R.id.iv_layout_top_bar_operate);
        // The shared top bar's operate slot is reused here as the share button.
        mShareIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.share));
        mShareIV.setVisibility(View.VISIBLE);
        mMessageIV = byId(R.id.iv_layout_top_bar_operate_message);
        // The second operate slot shows a customer-service icon and opens a chat with the shop.
        // Its visibility is left to the layout.
        mMessageIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.custom_service));

        mScrollView = byId(R.id.sv_activity_article_detail);
        mNameTV = byId(R.id.tv_activity_article_detail_title);
        mOriginIV = byId(R.id.iv_activity_article_detail_original);
        mAuthorTV = byId(R.id.tv_activity_article_detail_author);
        mPublishTimeTV = byId(R.id.tv_activity_article_detail_time);
        mInfoWV = byId(R.id.wv_activity_article_detail_info);
        mShowWVLL = byId(R.id.ll_activity_article_detail_info);
        mZanLL = byId(R.id.ll_activity_article_detail_zan);
        mZanIV = byId(R.id.iv_activity_article_detail_zan);
        mZanTV = byId(R.id.tv_activity_article_detail_zan);
        mCollectLL = byId(R.id.ll_activity_article_detail_collect);
        mCollectIV = byId(R.id.iv_activity_article_detail_collect);
        mCollectTV = byId(R.id.tv_activity_article_detail_collect);
        mEvaluateNumTV = byId(R.id.tv_activity_article_detail_evaluate_num);
        mCommentET = byId(R.id.et_activity_article_detail_evaluate);
        mSendTV = byId(R.id.rv_activity_article_detail_evaluate_send);
        mMessageLayoutLL = byId(R.id.ll_activity_article_detail_evaluate);
        mSmartRefreshLayout = byId(R.id.srl_activity_article_detail);
        // Applies the app's shared refresh header and footer style before initEvent attaches the
        // listeners.
        StyleUtil.setSmartRefreshStyle(mActivity, mSmartRefreshLayout);
        mProductRV = byId(R.id.rv_activity_article_detail_evaluate);
        mVideoFL = byId(R.id.fl_article_detail_video);
        mCoverIV = byId(R.id.iv_article_detail_video_cover);
        mVideoStatusIV = byId(R.id.iv_activity_article_detail_video_status);
        mBackVideolLL = byId(R.id.ll_layout_top_bar_back_video);
        mShareVideoIV = byId(R.id.iv_layout_top_bar_operate_video);
        mShareVideoIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.share_white));
        mShareVideoIV.setVisibility(View.VISIBLE);

        mGrayFCS = new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.colorFontGray22));
        // Texture view the VOD player renders into once its first frame is ready; see initPlayer.
        mAdvanceTextureView = (AdvanceTextureView) byId(R.id.adv_activity_article_detail_video_preview);
    }

    @Override
    public void initData() {
        // The id must be read before either request, because both requests send it as msgId. A
        // launch without the extra leaves it null.
        mId = getIntent().getStringExtra("article_id");
        // getData and getEvaluate run at the same time and their responses can arrive in either
        // order. They write separate views and fields, so neither depends on the other finishing
        // first.
        getData();
        getEvaluate();
    }

    @Override
    public void initEvent() {
        // The views registered here share the activity's onClick, which dispatches on view id. The
        // top-bar and video-bar back and share buttons map to the same actions.
        mBackLL.setOnClickListener(this);
        mShareIV.setOnClickListener(this);
        mBackVideolLL.setOnClickListener(this);
        mZanLL.setOnClickListener(this);
        mCollectLL.setOnClickListener(this);
        mMessageLayoutLL.setOnClickListener(this);
        mVideoFL.setOnClickListener(this);
        mShareVideoIV.setOnClickListener(this);
        mSendTV.setOnClickListener(this);
        mMessageIV.setOnClickListener(this);

        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh restarts paging at page 1. In this mode getEvaluate's success
                // handler clears the list before it appends.
                mPage = 1;
                mDataStatus = STATUS_REFRESH;
                getEvaluate();
            }
        });
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more advances the page before sending the request. If the request fails,
                // onError steps mPage back, so the same page is asked for next time.
                mPage++;
                mDataStatus = STATUS_LOAD;
                getEvaluate();
            }
        });

        mScrollView.setOnScrollChangerListener(new ListenerNestedScrollView.OnScrollChangerListener() {
            @Override
            public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Compares the bottom edge of the publish-time line with the bottom edge of the
                // top bar, both in screen coordinates. For example, a bar at y 0 with height 150
                // and a time line at y 100 with height 40 gives 140 < 150, so the title is shown.
                // Scrolling back until the line's bottom reaches 150 or more hides it again.
                int[] tobBarIn = new int[2]; // 标题栏位置
                mTopBarLayout.getLocationOnScreen(tobBarIn);
                int[] titleIn = new int[2]; // 原文标题位置
                mPublishTimeTV.getLocationOnScreen(titleIn);
                if (titleIn[1] + mPublishTimeTV.getHeight() < tobBarIn[1] + mTopBarLayout.getHeight()) {
                    mTitleTV.setVisibility(View.VISIBLE);
                } else {
                    mTitleTV.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_top_bar_back_video:
                finish();
                break;
            case R.id.iv_layout_top_bar_operate_video:
                showSharePopupWindow();
                break;
            case R.id.fl_article_detail_video:
                // Ignores taps until getVideoUrl has delivered a URL, because with no player and
                // no URL there is nothing to start.
                if (mVodPlayer == null && TextUtils.isEmpty(mVideoUrl)) {
                    break;
                }
                // The flag alternates on every accepted tap, so odd taps play and even taps pause.
                // The first play builds the player through initPlayer; later plays resume the
                // existing player.
                mStartVideo = !mStartVideo;
                if (mStartVideo) {
                    if (mVodPlayer!=null) {
                        mVodPlayer.start();
                    } else {
                        initPlayer();
                    }
                    // The cover and the play icon are hidden while playing. Pausing brings back
                    // only the play icon, so the cover stays hidden after the first play.
                    mCoverIV.setVisibility(View.GONE);
                    mVideoStatusIV.setVisibility(View.GONE);
                } else {
                    mVodPlayer.pause();
                    mVideoStatusIV.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ll_layout_top_bar_back:
                finish();
                break;
            case R.id.iv_layout_top_bar_operate_message:
                // Chat needs the shop id from getData. Until that id arrives, tapping the message
                // button only shows a toast.
                if (!TextUtils.isEmpty(mShopId)) {
                    CP2PMessageActivity.start(mActivity, mShopId, new DefaultP2PSessionCustomization(), null);
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_no_shop_info));
                }
                break;
            case R.id.ll_activity_article_detail_zan:
                // Dispatches on the current server flag: 0 sends a like and 1 cancels it. The flag
                // and the counter change only when the server answers with code 0.
                switch (mAlreadyZan) {
                    case 0:
                        like();
                        break;
                    case 1:
                        cancelLike();
                        break;
                }
                break;
            case R.id.iv_layout_top_bar_operate:
                showSharePopupWindow();
                break;
            case R.id.ll_activity_article_detail_collect:
                // Same pattern for collecting: 0 collects and 1 uncollects. The state changes only
                // after the server confirms with code 0.
                switch (mAlreadyCollect) {
                    case 0:
                        collect();
                        break;
                    case 1:
                        cancelCollect();
                        break;
                }
                break;
            case R.id.ll_activity_article_detail_evaluate:
                // Tapping the bottom comment bar toggles the dialog that holds the full input
                // field.
                showSendCommentDialog();
                break;
            case R.id.rv_activity_article_detail_evaluate_send:
                // The inline send button validates the trimmed draft in mCommentET. Blank or
                // whitespace-only text gives a toast and sends no request; the return leaves
                // onClick directly, which has the same effect as break here.
                String content = mCommentET.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_input_content));
                    return;
                }
                sendComment(content);
                break;
        }
    }

    /**
     * 显示发送评论的对话框
     */
    private void showSendCommentDialog() {
        // A call while the dialog is showing closes it. Otherwise a new dialog and a new view are
        // created, so nothing from a previously dismissed dialog is reused.
        if (mSendCommentDialog != null && mSendCommentDialog.isShowing()) {
            mSendCommentDialog.dismiss();
        } else {
            View view = mInflater.inflate(R.layout.dialog_send_article_message, null);
            final EditText commentET = view.findViewById(R.id.et_activity_article_detail_evaluate);
            TextView sendTV = view.findViewById(R.id.rv_activity_article_detail_evaluate_send);
            // Seeds the dialog with the current draft so text typed earlier is not lost.
            commentET.setText(mCommentET.getText().toString().trim());
            commentET.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void afterTextChanged(Editable s) {
                    // Copies every edit back to mCommentET. After the dialog closes, the bottom
                    // bar still shows the draft, and the inline send button would send the same
                    // text.
                    mCommentET.setText(s);
                }
            });
            sendTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the dialog's own EditText rather than mCommentET; because of the
                    // watcher above, both hold the same text once trimmed.
                    String content = commentET.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        ToastUtil.showShort(mActivity, getString(R.string.prompt_input_content));
                        return;
                    }
                    sendComment(content);
                }
            });

            // The content view and the window attributes are applied after show(), on the window
            // the dialog already owns.
            mSendCommentDialog = new CustomAlertDialog(mActivity);
            mSendCommentDialog.show();
            mSendCommentDialog.getWindow().setContentView(view);
            // Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText in this dialog work with the soft
            // keyboard.
            mSendCommentDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            Window window = mSendCommentDialog.getWindow();
            window.getDecorView().setPadding(0, 0, 0, 0); //消除边距
            // Full width, no horizontal margin and bottom gravity make the dialog sit as a strip
            // along the bottom edge. The minimum width and the transparent background keep the
            // default dialog frame from narrowing or tinting it.
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.horizontalMargin = 0f;
            attributes.gravity = Gravity.BOTTOM;
            window.setAttributes(attributes);
            window.getDecorView().setMinimumWidth(getResources().getDisplayMetrics().widthPixels);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);

            // The keyboard request is posted 100 ms after the dialog is shown, once its view has
            // been attached to the window.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtil.showSoftInput(commentET);
                }
            }, 100);
        }
    }

    /**
     * 显示分享界面
     */
    private void showSharePopupWindow() {
        // Works as a toggle: a tap while the popup is showing closes it, and otherwise a new popup
        // is inflated and shown.
        if (mSharePopupWindow != null && mSharePopupWindow.isShowing()) {
            mSharePopupWindow.dismiss();
        } else {
            View view = mInflater.inflate(R.layout.popwindow_share_1, null);
            MenuContainer menuContainer = view.findViewById(R.id.mc_popwindow_share);
            TextView cancelTV = view.findViewById(R.id.tv_popwindow_share_cancel);

            // The list order sets both the grid order and the index passed to onItemClick, so
            // adding or reordering entries changes both together.
            final List<ShareEnum> shareList = new ArrayList<>();
            shareList.add(ShareEnum.WECHAT_FRIEND);
            shareList.add(ShareEnum.WECHAT_CIRCLE);
            shareList.add(ShareEnum.QQ_FRIEND);
            shareList.add(ShareEnum.QQ_ZONE);
            shareList.add(ShareEnum.MICRO_BLOG);
            shareList.add(ShareEnum.FRIEND);
            shareList.add(ShareEnum.BFRIEND_CIRCLE);

            // Parallel icon and title arrays are built from the enum entries in list order.
            int[] icon = new int[shareList.size()];
            String[] text = new String[shareList.size()];
            for (int i = 0; i < shareList.size(); i++) {
                icon[i] = shareList.get(i).getIcon();
                text[i] = shareList.get(i).getTitle();
            }
            menuContainer.setTitleArray(text);
            menuContainer.setIconArray(icon);
            // At five per row, the seven entries take two rows.
            menuContainer.setColumnNum(5);
            // Icon size and text gap are given in dp and converted to pixels for the current
            // screen density.
            menuContainer.setIconHeight((int)DisplayUtil.dpToPx(mActivity, 45));
            menuContainer.setIconWidth((int)DisplayUtil.dpToPx(mActivity, 45));
            menuContainer.setTextPaddingTop((int)DisplayUtil.dpToPx(mActivity, 10));
            menuContainer.setIconScaleType(ImageView.ScaleType.CENTER_INSIDE);
            menuContainer.setTextSize(12);
            menuContainer.setItemClickListener(new MenuContainer.OnItemClickListener() {
                @Override
                public void onItemClick(int i) {
                    // i indexes shareList, so se is the entry that was tapped.
                    final ShareEnum se = shareList.get(i);
                    if (se == ShareEnum.WECHAT_FRIEND) { // 微信好友
                        // WeChat sharing stops at a toast when WechatUtil reports that WeChat is
                        // not installed.
                        if (!WechatUtil.isWechatInstalled(LocalApplication.mIWXApi)) {
                            ToastUtil.showShort(mActivity, getString(R.string.prompt_please_install_wechat));
                        } else {
                            // A worker thread is needed because Glide's submit().get() blocks
                            // until the image is downloaded and decoded, and Glide does not allow
                            // that wait on the main thread.
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    String title = mShareTitle;

                                    byte[] thumb = null;
                                    try {
                                        Bitmap bm = Glide.with((Activity) mActivity)
                                                .asBitmap()
                                                .load(mShareImage)
                                                .submit().get();
                                        // If the download fails, the exception is only printed and
                                        // thumb stays null, so the share still goes out without a
                                        // thumbnail. ImageUtil receives 32768 (32 × 1024) and PNG
                                        // to produce the thumbnail bytes.
                                        if (bm != null) {
                                            thumb = ImageUtil.getStaticSizeBitmapByteByBitmap(bm, 32768, Bitmap.CompressFormat.PNG);
                                        }
                                    } catch (ExecutionException e) {
                                        e.printStackTrace();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    // The web link carries the current user's id, the article id
                                    // and mShareId as query parameters; the QQ, Qzone and Weibo
                                    // branches build the same link.
                                    String url = "https://www.shop-circle.example/h5Shop/newsDetail.html?userId=" + AccountManager.sUserBean.getId()
                                            + "&msgId=" + mId + "&customerId=" + mShareId;
                                    // The description is empty. The final 0 is the only argument
                                    // that differs from the Moments branch below, which passes 1.
                                    WechatUtil.wechatShare(url, title, "", thumb, 0);
                                }
                            }.start();
                        }
                    } else if (se == ShareEnum.WECHAT_CIRCLE) { // 微信朋友圈
                        if (!WechatUtil.isWechatInstalled(LocalApplication.mIWXApi)) {
                            ToastUtil.showShort(mActivity, getString(R.string.prompt_please_install_wechat));
                        } else {
                            // Same as the WeChat friend branch except for the last argument of
                            // wechatShare.
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    String title = mShareTitle;

                                    byte[] thumb = null;
                                    try {
                                        Bitmap bm = Glide.with((Activity) mActivity)
                                                .asBitmap()
                                                .load(mShareImage)
                                                .submit().get();
                                        if (bm != null) {
                                            thumb = ImageUtil.getStaticSizeBitmapByteByBitmap(bm, 32768, Bitmap.CompressFormat.PNG);
                                        }
                                    } catch (ExecutionException e) {
                                        e.printStackTrace();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    String url = "https://www.shop-circle.example/h5Shop/newsDetail.html?userId=" + AccountManager.sUserBean.getId()
                                            + "&msgId=" + mId + "&customerId=" + mShareId;
                                    WechatUtil.wechatShare(url, title, "", thumb, 1);
                                }
                            }.start();
                        }
                    } else if (se == ShareEnum.QQ_FRIEND) { // QQ好友
                        // QQ sharing runs on the calling thread, because the image is passed as a
                        // URL in the bundle instead of being downloaded here.
                        if (!LocalApplication.mTencent.isQQInstalled(mActivity)) {
                            ToastUtil.showShort(mActivity, getString(R.string.prompt_please_install_qq));
                        } else {
                            String title = mShareTitle;
                            String desc = "";
                            String u = "https://www.shop-circle.example/h5Shop/newsDetail.html?userId=" + AccountManager.sUserBean.getId()
                                    + "&msgId=" + mId + "&customerId=" + mShareId;
                            String image = mShareImage;
                            Bundle bundle = new Bundle();
                            bundle.putInt("req_type", 1); // 设置分享的内容是图文消息
                            bundle.putString("title", title); // 分享的标题
                            bundle.putString("summary",  desc);// 摘要
                            bundle.putString("targetUrl", u); // 内容地址
                            bundle.putString("imageUrl", image); // 网络图片地址
                            // The listener only turns the three outcomes into toasts and changes
                            // no state.
                            LocalApplication.mTencent.shareToQQ(mActivity, bundle, new IUiListener() {
                                @Override
                                public void onComplete(Object o) {
                                    ToastUtil.showShort(mActivity, getString(R.string.prompt_share_success));
                                }

                                @Override
                                public void onError(UiError uiError) {
                                    ToastUtil.showShort(mActivity, getString(R.string.prompt_share_fail));
                                }

                                @Override
                                public void onCancel() {
                                    ToastUtil.showShort(mActivity, getString(R.string.prompt_cancel_share));
                                }
                            });
                        }
                    } else if (se == ShareEnum.QQ_ZONE) { // QQ空间
                        // Uses the same bundle as the QQ friend branch plus a cflag of 1; that
                        // extra key is the only difference between the two branches.
                        if (!LocalApplication.mTencent.isQQInstalled(mActivity)) {
                            ToastUtil.showShort(mActivity, getString(R.string.prompt_please_install_qq));
                        } else {
                            String title = mShareTitle;
                            String desc = "";
                            String u = "https://www.shop-circle.example/h5Shop/newsDetail.html?userId=" + AccountManager.sUserBean.getId()
                                    + "&msgId=" + mId + "&customerId=" + mShareId;
                            String image = mShareImage;
                            Bundle bundle = new Bundle();
                            bundle.putInt("req_type", 1); // 设置分享的内容是图文消息
                            bundle.putString("title", title); // 分享的标题
                            bundle.putString("summary",  desc);// 摘要
                            bundle.putString("targetUrl", u); // 内容地址
                            bundle.putString("imageUrl", image); // 网络图片地址
                            bundle.putInt("cflag", 1);
                            LocalApplication.mTencent.shareToQQ(mActivity, bundle, new IUiListener() {
                                @Override
                                public void onComplete(Object o) {
                                    ToastUtil.showShort(mActivity, getString(R.string.prompt_share_success));
                                }

                                @Override
                                public void onError(UiError uiError) {
                                    ToastUtil.showShort(mActivity, getString(R.string.prompt_share_fail));
                                }

                                @Override
                                public void onCancel() {
                                    ToastUtil.showShort(mActivity, getString(R.string.prompt_cancel_share));
                                }
                            });
                        }
                    } else if (se == ShareEnum.MICRO_BLOG) { // 微博
                        // Weibo has no install check here. The thumbnail is downloaded on a worker
                        // thread for the same blocking reason as in the WeChat branches, and
                        // ImageUtil.bitmapHighPre is applied with 32 before the page object is
                        // built.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                String title = mShareTitle;

                                Bitmap thumb = null;
                                try {
                                    thumb = Glide.with((Activity) mActivity)
                                            .asBitmap()
                                            .load(mShareImage)
                                            .submit().get();
                                    if (thumb != null) {
                                        thumb = ImageUtil.bitmapHighPre(thumb, 32);
                                    }
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                String url = "https://www.shop-circle.example/h5Shop/newsDetail.html?userId=" + AccountManager.sUserBean.getId()
                                        + "&msgId=" + mId + "&customerId=" + mShareId;

                                WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
                                weiboMultiMessage.mediaObject = WeiBoUtil.getWebpageObj(url, title, "", thumb);

                                // The message goes to the static share handler on MainActivity, so
                                // that handler must already exist when this runs.
                                MainActivity.mShareHandler.shareMessage(weiboMultiMessage, false);
                            }
                        }.start();
                    } else if (se == ShareEnum.BFRIEND_CIRCLE) { // 朋友圈
                        // Passes the article type constant, the id, the image and the title to the
                        // in-app publishing screen.
                        PublishDynamicActivity.open(mActivity, BFriendCircleConstant.PUBLISH_TYPE_ARTICLE_DETAIL, mId, mShareImage, mShareTitle);
                    } else if (se == ShareEnum.FRIEND) { // 好友
                        // Opens the member picker for a result. The chosen users come back through
                        // onActivityResult, and shareToAppFriend sends each of them an in-app
                        // message.
                        SelectMemberActivity.open(mActivity, SelectMemberActivity.TYPE_SELECT_SHARE_USER, REQUEST_CODE_SHARE_SELECT_MEMBER);
                    }
                }
            });
            menuContainer.show();
            cancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cancel text only dismisses the popup; no share starts.
                    mSharePopupWindow.dismiss();
                }
            });
            // A touch on the popup's full-window root view dismisses it. Returning false leaves
            // the event unconsumed.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mSharePopupWindow.dismiss();
                    return false;
                }
            });
            // The popup is sized to the full window and shown at the top-left corner.
            mSharePopupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            mSharePopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for the member-picker request with RESULT_OK are handled. The selected
        // users arrive as a serializable list under "select_user_list".
        if (requestCode == REQUEST_CODE_SHARE_SELECT_MEMBER) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<UserBean> memberList = (ArrayList<UserBean>) data.getSerializableExtra("select_user_list");
                shareToAppFriend(memberList);
            }
        }
    }

    /**
     * 转发给App好友
     */
    private void shareToAppFriend(ArrayList<UserBean> userList) {
        // One custom P2P message is built and sent per selected user, so three users give three
        // sends and three result toasts. An empty list sends nothing.
        for (UserBean user : userList) {
            // The attachment carries the article type, id, image and title, the same fields the
            // in-app publishing share uses.
            ShareContentAttachment attachment = new ShareContentAttachment();
            attachment.setShareType(BFriendCircleConstant.PUBLISH_TYPE_ARTICLE_DETAIL);
            attachment.setObjectId(mId);
            attachment.setShareImage(mShareImage);
            attachment.setShareTitle(mShareTitle);
            IMMessage imMessage = MessageBuilder.createCustomMessage(user.getId(), SessionTypeEnum.P2P, "转发分享消息", attachment, new CustomMessageConfig());

            // The false second argument marks each message as a new send rather than a resend.
            NIMClient.getService(MsgService.class)
                    .sendMessage(imMessage, false)
                    .setCallback(new RequestCallback<Void>() {
                        @Override
                        public void onSuccess(Void param) {
                            ToastUtil.showShort(mActivity, getString(R.string.forwarding_success));
                        }

                        @Override
                        public void onFailed(int code) {
                            ToastUtil.showShort(mActivity, getString(R.string.forward_fail) + code);
                        }

                        @Override
                        public void onException(Throwable exception) {
                            ToastUtil.showShort(mActivity, getString(R.string.forward_fail) + exception.getMessage());
                        }
                    });
        }
    }

    /**
     * 获取详情数据
     */
    private void getData() {
        // Requests the article detail for the current user, and the response includes that user's
        // like and collect flags. RequestManager encrypts the params before they are sent.
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("msgId", mId);
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).getShopmessageDetail(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onSuccess(String data) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // info is read before code so that any non-zero code can show the server's
                    // message. A missing key throws JSONException and ends in the generic
                    // data-exception toast.
                    String info = jsonObject.getString("info");
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        jsonObject = jsonObject.getJSONObject("data");
                        JSONObject shopMessageDetail = jsonObject.getJSONObject("shopMessageDetail");
                        // A missing videoId key makes the whole parse fail; an empty value selects
                        // the plain layout.
                        mVideoId = shopMessageDetail.getString("videoId");
                        if (TextUtils.isEmpty(mVideoId)) {
                            mVideoFL.setVisibility(View.GONE);
                            mTopBarLayout.setVisibility(View.VISIBLE);
                        } else {
                            mVideoFL.setVisibility(View.VISIBLE);
                            mTopBarLayout.setVisibility(View.GONE);
                            getVideoUrl(mVideoId);
                        }
                        // The same title fills both the one-line, ellipsized bar title and the
                        // full title block in the body.
                        mTitleTV.setText(shopMessageDetail.getString("title"));
                        mTitleTV.setMaxLines(1);
                        mTitleTV.setEllipsize(TextUtils.TruncateAt.END);
                        mNameTV.setText(shopMessageDetail.getString("title"));
                        mShopId = shopMessageDetail.getString("shopId");
                        mAuthorTV.setText(shopMessageDetail.getString("shopName"));
                        mPublishTimeTV.setText(shopMessageDetail.getString("intervals"));
                        // The body HTML is rendered by showNewsDetail, which appends a new WebView
                        // to mShowWVLL.
                        showNewsDetail(shopMessageDetail.getString("content"));

                        // zanNum and collectNum are first read as strings: an empty value counts
                        // as 0, and anything else is read as an int. The labels below show the raw
                        // strings, so an empty value leaves the label blank while the counter is
                        // 0, and a first like then displays 1.
                        if (shopMessageDetail.getString("zanNum").equals("")) {
                            mZanNum = 0;
                        } else {
                            mZanNum = Integer.valueOf(shopMessageDetail.getInt("zanNum"));
                        }
                        if (shopMessageDetail.getString("collectNum").equals("")) {
                            mCollectNum = 0;
                        } else {
                            mCollectNum = Integer.valueOf(shopMessageDetail.getInt("collectNum"));
                        }
                        mZanTV.setText(shopMessageDetail.getString("zanNum"));
                        mCollectTV.setText(shopMessageDetail.getString("collectNum"));
                        // The flags are set before the style calls so the buttons reflect them
                        // straight away.
                        mAlreadyZan = shopMessageDetail.getInt("ifzan");
                        mAlreadyCollect = shopMessageDetail.getInt("ifCollected");
                        setZanStyle();
                        setCollectStyle();
                        // The share fields are filled last; image and title feed the share
                        // channels.
                        mShareImage = shopMessageDetail.getString("image");
                        mShareTitle = shopMessageDetail.getString("title");
                        // mShareId is the date part of createtime plus the shop id. A value shaped
                        // like yyyy-MM-dd HH:mm:ss splits into two parts on the space, the date
                        // splits on "-", and the three pieces are joined, giving yyyyMMdd followed
                        // by mShopId. Any other shape leaves mShareId unchanged.
                        String[] timeStr = shopMessageDetail.getString("createtime").split(" ");
                        if (timeStr.length == 2) {
                            String[] dateStr = timeStr[0].split("-");
                            mShareId = dateStr[0] + dateStr[1] + dateStr[2] + mShopId;
                        }
                    } else {
                        ToastUtil.showShort(mActivity, info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, e.getMessage());
                    ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                }
            }

            @Override
            public void onError(Throwable error) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, error.getMessage());
                // The failure toast tells a lost connection apart from any other error.
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * 获取评论
     */
    private void getEvaluate() {
        // Fetches one page of ten comments for the current mPage.
        Map<String, String> params = new HashMap<>();
        params.put("msgId", mId);
        params.put("page", "" + mPage);
        params.put("pageCount", "10");
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).getShopmessageCommentList(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String data) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, data);
                // The refresh or load-more animation is finished first, so it stops even when the
                // body fails to parse or the code is non-zero.
                switch (mDataStatus) {
                    case STATUS_REFRESH:
                        mSmartRefreshLayout.finishRefresh();
                        break;
                    case STATUS_LOAD:
                        mSmartRefreshLayout.finishLoadMore();
                        break;
                }
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String info = jsonObject.getString("info");
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // A refresh replaces the list, and a load-more appends to it.
                        if (mDataStatus == STATUS_REFRESH) {
                            dynamicCommentList.clear();
                        }
                        jsonObject = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = jsonObject.getJSONArray("shopMessageCommentList");
                        // Each JSON item becomes one DynamicCommentBean; the comment time is read
                        // from the key creativeTime.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            DynamicCommentBean dynamicCommentBean = new DynamicCommentBean();
                            dynamicCommentBean.setId(item.getString("id"));
                            dynamicCommentBean.setContent(item.getString("content"));
                            dynamicCommentBean.setAvatar(item.getString("headPic"));
                            dynamicCommentBean.setFromUserName(item.getString("name"));
                            dynamicCommentBean.setCreateTime(item.getString("creativeTime"));
                            dynamicCommentList.add(dynamicCommentBean);
                        }
                        // The label counts the comments loaded so far, not a server total. After a
                        // full first page and a second page of 3, it shows 13.
                        mEvaluateNumTV.setText(getString(R.string.format_evaluat_num, dynamicCommentList.size()));
                        showCommentRecycleView();
                    } else {
                        ToastUtil.showShort(mActivity, info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, e.getMessage());
                    ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                }
            }

            @Override
            public void onError(Throwable error) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, error.getMessage());
                switch (mDataStatus) {
                    case STATUS_REFRESH:
                        mSmartRefreshLayout.finishRefresh();
                        break;
                    case STATUS_LOAD:
                        mSmartRefreshLayout.finishLoadMore();
                        // A failed load-more steps mPage back, so after page 2 fails the next pull
                        // asks for page 2 again. A failed refresh keeps the old list.
                        mPage--;
                        break;
                }
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * 获取视频url
     */
    private void getVideoUrl(String videoId) {
        // Resolves the video id to a play URL; "type" is sent as the fixed string 1.
        Map<String, String> params = new HashMap<>();
        params.put("type", "1");
        params.put("videoId", videoId);
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).getPlayInfo(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String data) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String info = jsonObject.getString("info");
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        jsonObject = jsonObject.getJSONObject("data");
                        mVideoUrl = jsonObject.getString("playUrl");

                        // Glide is pointed at the play URL to fill the cover image view. Storing
                        // mVideoUrl first is what lets onClick accept taps on the video frame.
                        Glide.with((Activity) mActivity).load(mVideoUrl).into(mCoverIV);
                    } else {
                        ToastUtil.showShort(mActivity, info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, e.getMessage());
                    ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                }
            }

            @Override
            public void onError(Throwable error) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, error.getMessage());
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * 评论
     */
    private void sendComment(String content) {
        // Posts the trimmed comment for the current user; both the inline send button and the
        // dialog's send button call it.
        Map<String, String> params = new HashMap<>();
        params.put("msgId", mId);
        params.put("content", content);
        params.put("userId", AccountManager.sUserBean.getId());
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).makeComment(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String data) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String info = jsonObject.getString("info");
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // The "data" key must also be present; without it the post ends in the
                        // data-exception toast even when code is 0.
                        jsonObject = jsonObject.getJSONObject("data");
                        KeyboardUtil.hideSoftInput(mActivity);
                        mCommentET.setText("");
                        // autoRefresh triggers the refresh listener, which resets mPage to 1 and
                        // reloads the comments so the new one appears.
                        mSmartRefreshLayout.autoRefresh();
                        // The dialog is closed only if it is open, because the inline button can
                        // post without it.
                        if (mSendCommentDialog != null && mSendCommentDialog.isShowing()) {
                            mSendCommentDialog.dismiss();
                        }
                        ToastUtil.showShort(mActivity, getString(R.string.publish_success));
                    } else {
                        ToastUtil.showShort(mActivity, info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, e.getMessage());
                    ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                }
            }

            @Override
            public void onError(Throwable error) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, error.getMessage());
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * 点赞
     */
    private void like() {
        // Adds a like. Only on code 0 does it set mAlreadyZan to 1, add one to the local counter
        // and restyle, so a failed request leaves the button as it was.
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("msgId", mId);
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).shopMessageAddZan(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onSuccess(String data) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String info = jsonObject.getString("info");
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        mAlreadyZan = 1;
                        mZanNum += 1;
                        mZanTV.setText("" + mZanNum);
                        setZanStyle();
                    } else {
                        ToastUtil.showShort(mActivity, info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, e.getMessage());
                    ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                }
            }

            @Override
            public void onError(Throwable error) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, error.getMessage());
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * 取消点赞
     */
    private void cancelLike() {
        // Counterpart of like. On code 0 the flag goes to 0 and the counter drops by one, so 5
        // becomes 4.
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("msgId", mId);
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).shopMessageCancelZan(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onSuccess(String data) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String info = jsonObject.getString("info");
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        mAlreadyZan = 0;
                        mZanNum -= 1;
                        mZanTV.setText("" + mZanNum);
                        setZanStyle();
                    } else {
                        ToastUtil.showShort(mActivity, info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, e.getMessage());
                    ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                }
            }

            @Override
            public void onError(Throwable error) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, error.getMessage());
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * 收藏
     */
    private void collect() {
        // On code 0 it also posts UpdateUserInfoEvent and UpdateCollectEvent, so EventBus
        // subscribers elsewhere can refresh user info and collection lists.
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("msgId", mId);
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).shopMessageAddCollect(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onSuccess(String data) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String info = jsonObject.getString("info");
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        mAlreadyCollect = 1;
                        mCollectNum += 1;
                        mCollectTV.setText("" + mCollectNum);
                        setCollectStyle();
                        // 更新用户信息
                        EventBus.getDefault().post(new UpdateUserInfoEvent());
                        // 更新收藏
                        EventBus.getDefault().post(new UpdateCollectEvent());
                    } else {
                        ToastUtil.showShort(mActivity, info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, e.getMessage());
                    ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                }
            }

            @Override
            public void onError(Throwable error) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, error.getMessage());
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * 取消收藏
     */
    private void cancelCollect() {
        // Mirror of collect. On code 0 the flag goes to 0, the counter drops by one, and the same
        // two EventBus events are posted.
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("msgId", mId);
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).shopMessageCancelCollect(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onSuccess(String data) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String info = jsonObject.getString("info");
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        mAlreadyCollect = 0;
                        mCollectNum -= 1;
                        mCollectTV.setText("" + mCollectNum);
                        setCollectStyle();
                        // 更新收藏
                        EventBus.getDefault().post(new UpdateCollectEvent());
                        // 更新用户信息
                        EventBus.getDefault().post(new UpdateUserInfoEvent());
                    } else {
                        ToastUtil.showShort(mActivity, info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, e.getMessage());
                    ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                }
            }

            @Override
            public void onError(Throwable error) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, error.getMessage());
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * 设置赞样式
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void setZanStyle() {
        // Picks background, icon and text colour from mAlreadyZan; values other than 0 or 1 change
        // nothing. setBackground needs API 16, hence the annotation.
        switch (mAlreadyZan) {
            case 0: // 0：未赞
                mZanLL.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.shape_stroke_gray_corner_35));
                mZanIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.icon_zan_gray));
                mZanTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontGray18));
                break;
            case 1: // 1：已赞
                mZanLL.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.shape_stroke_blue_corner_35));
                mZanIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.icon_article_zan_blue));
                mZanTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue11));
                break;
        }
    }

    /**
     * 设置收藏样式
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void setCollectStyle() {
        // Same scheme for collecting, with orange instead of blue for the collected state; values
        // other than 0 or 1 change nothing.
        switch (mAlreadyCollect) {
            case 0: // 0：未收藏
                mCollectLL.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.shape_stroke_gray_corner_35));
                mCollectIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.icon_collect_gray_article));
                mCollectTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontGray18));
                break;
            case 1: // 1：已收藏
                mCollectLL.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.shape_stroke_orange_corner_35));
                mCollectIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.icon_collect_article_orange));
                mCollectTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorOrange));
                break;
        }
    }

    private void showCommentRecycleView() {
        // The first call creates the adapter on dynamicCommentList and attaches a vertical
        // LinearLayoutManager; later calls only tell the adapter that the data changed.
        if (mProductAdapter == null) {
            mProductAdapter = new RecyclerCommonAdapter<DynamicCommentBean>(mActivity, R.layout.item_article_detail_comment, dynamicCommentList) {
                @Override
                protected void convert(ViewHolder holder, DynamicCommentBean comment, int position) {
                    // The avatar is loaded by URL with Glide into the row's image view.
                    Glide.with((Activity) mActivity).load(comment.getAvatar()).into((ImageView) holder.getView(R.id.iv_item_article_detail_comment_avatar));
                    holder.setText(R.id.tv_item_article_detail_comment_user_name, comment.getFromUserName());

                    TextView contentTV = holder.getView(R.id.tv_item_article_detail_comment);
                    // Each row shows the comment, four spaces, then the time, and the time part
                    // gets the gray span and a 30 px size. For content "Nice" and time "3h",
                    // content becomes "Nice    " (8 chars), showContent is 10 chars, and both
                    // spans cover 8 to 10.
                    String content = comment.getContent() + "    ";
                    String showContent = content + comment.getCreateTime();
                    SpannableString ss = new SpannableString(showContent);
                    ss.setSpan(mGrayFCS, content.length(), showContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new AbsoluteSizeSpan(30), content.length(), showContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    contentTV.setText(ss);
                }
            };
            mProductRV.setLayoutManager(new LinearLayoutManager(mActivity));
            mProductRV.setAdapter(mProductAdapter);
        } else {
            mProductAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示文章详情富文本
     */
    private void showNewsDetail(String str) {
        // Builds the page from the web.html asset template instead of loading the raw HTML
        // directly. A new WebView is created and appended to mShowWVLL on every call.
        WebView webView = new WebView(mActivity);
        // Jsoup parses the raw content and serializes it again before it is inserted into the
        // template.
        String content = Jsoup.parse(str).html();

        StringBuilder stringBuffer = new StringBuilder();
        try {
            // Reads the whole asset into memory in 1024-byte chunks, then decodes it as UTF-8.
            InputStream inputStream = mActivity.getAssets().open("web.html");
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            while (true)
            {
                int i = inputStream.read(buffer);
                if (i == -1)
                    break;
                byteStream.write(buffer, 0, i);
            }
            inputStream.close();
            stringBuffer.append(byteStream.toString("utf-8"));
            Document document = Jsoup.parse(stringBuffer.toString());
            // The template must contain an element with class text-content; the article HTML
            // replaces that element's children.
            Element textContent = document.getElementsByClass("text-content").first();
            textContent.html(content);
            // Tables and images anywhere in the assembled document are stretched to the view's
            // width, and height:auto keeps each image's aspect ratio.
            Elements tableList = document.getElementsByTag("table");
            if (tableList.size() != 0) {
                for (Element e : tableList) {
                    e.attr("width", "100%");
                }
            }
            Elements imageList = document.getElementsByTag("img");
            if(imageList.size() != 0) {
                for (Element e : imageList) {
                    e.attr("style", "width:100%;height:auto");
                }
            }
            // With a null base URL, WebView uses about:blank as the base, so relative links and
            // image paths have no real origin to resolve against.
            webView.loadDataWithBaseURL(null, document.toString(), "text/html", "utf-8", null);
        } catch (IOException ioException) {
            // If the asset cannot be read, the error is printed and an empty WebView is still
            // added.
            ioException.printStackTrace();
        }

        mShowWVLL.addView(webView);
    }

    /**
     * Alternative renderer: it prepends a style block that forces images to full width, disables
     * caching, enables built-in zoom, and keeps link taps inside the same WebView through the
     * WebViewClient.
     */
    private void showNewsDetail111(String str) {
        WebView webView = new WebView(mActivity);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setBuiltInZoomControls(true);

        String newstr = new StringBuilder("</Div><head><style>img{ width:100% !important;}</style></head>").append(str).toString();
        webView.loadDataWithBaseURL("about:blank",newstr, "text/html", "utf-8", "about:blank");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in the view itself and returning true keeps navigation inside
                // this WebView rather than passing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        mShowWVLL.addView(webView);
    }

    /**
     * Reached from onClick only once a play URL exists. It initialises the player SDK, builds a
     * VOD player for mVideoUrl, wires retry and render callbacks, then starts playback.
     */
    private void initPlayer() {
        SDKOptions sdkOptions = new SDKOptions();

        PlayerManager.init(mActivity, sdkOptions);

        VideoOptions videoOptions = new VideoOptions();
        // Buffer of 50 × 1024 × 1024 = 52,428,800 bytes, with software decoding and the
        // anti-jitter buffer strategy; the loop count and accurate seek are set as given.
        videoOptions.bufferSize = 50 * 1024 * 1024;
        videoOptions.hardwareDecode = false;
        videoOptions.bufferStrategy = VideoBufferStrategy.ANTI_JITTER;
        videoOptions.loopCount =-1;
        videoOptions.isAccurateSeek = true;

        VodPlayer player = PlayerManager.buildVodPlayer(mActivity, mVideoUrl, videoOptions);
        // Stored in the field before setup so the observer's onFirstVideoRendered can reach it.
        mVodPlayer = player;

        // Retry config with count 0 and a default delay of 3000; onRetryListener reports each
        // retry.
        AutoRetryConfig config = new AutoRetryConfig();
        config.count = 0;
        config.delayDefault = 3000;
        // onRetryListener is an instance field initialised when the activity is constructed, so it
        // is already non-null here.
        config.retryListener = onRetryListener;
        player.setAutoRetryConfig(config);

        player.registerPlayerObserver(new ShortPlayerObserver(0) {
            @Override
            public void onPrepared(MediaInfo mediaInfo) {
                super.onPrepared(mediaInfo);
            }

            @Override
            public void onFirstVideoRendered() {
                // The render surface is attached only after the first frame is rendered, with FIT
                // scaling.
                mVodPlayer.setupRenderView(mAdvanceTextureView, VideoScaleMode.FIT);
            }

            @Override
            public void onError(int what, int extra) {

            }

        }, true);
        // start() comes after the observer is registered, so its callbacks are in place before
        // playback begins.
        mVodPlayer.start();
    }


    /**
     * 设置重试监听接口,播放器播放状态出错后，会回调这里
     */
    private NEAutoRetryConfig.OnRetryListener onRetryListener = new NEAutoRetryConfig.OnRetryListener() {
        // Only shows a toast with the error type and extra value the player passes; it does not
        // change player or UI state.
        @Override
        public void onRetry(int whatError, int extra) {
            ToastUtil.showShort(mActivity, "开始重试，错误类型：" + whatError + "，附加信息：" + extra);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback when the activity is destroyed and drops the reference; nothing happens
        // if the video was never played.
        if (mVodPlayer != null) {
            mVodPlayer.stop();
            mVodPlayer = null;
        }
    }

    /**
     * 打开
     */
    public static void open(Activity activity, String id) {
        // Launch helper. "article_id" is the key initData reads, so starting the screen through
        // this method makes sure the id is present.
        Intent intent = new Intent(activity, ArticleDetailActivity.class);
        intent.putExtra("article_id", id);
        activity.startActivity(intent);
    }
}
