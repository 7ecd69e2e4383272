/*
 * Shows an album's items full screen, one per page, in a vertical pager fed by a paged server
 * request. getData fetches 150 items per call and either fills the list, prepends the earlier page
 * or appends the later one. mCurrentItem tracks the visible position and drives the "n/total"
 * counter and the title. Each item whose file name ends in .mp4 gets its own video player when it
 * is parsed; the pager listener starts that player when its page is selected and stops it when the
 * page is released, pausing the background music first. Music state is shared with other screens
 * through MusicConstant and MusicPlayManager, and each pause by screen-off, going to the
 * background or the user records a reason so only the matching event resumes playback.
 */
package com.valsavik.businessfastcircle.ui.business;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.EAlbumBean;
import com.valsavik.businessfastcircle.bean.EAlbumPictureBean;
import com.valsavik.businessfastcircle.bean.PictureTagBean;
import com.valsavik.businessfastcircle.bean.ShareEnum;
import com.valsavik.businessfastcircle.bean.UserBean;
import com.valsavik.businessfastcircle.event.UpdateAppStatusEvent;
import com.valsavik.businessfastcircle.global.LocalApplication;
import com.valsavik.businessfastcircle.global.constant.MusicConstant;
import com.valsavik.businessfastcircle.global.constant.BFriendCircleConstant;
import com.valsavik.businessfastcircle.inf.OnViewPagerListener;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.MusicPlayManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.MainActivity;
import com.valsavik.businessfastcircle.ui.account.LoginActivity;
import com.valsavik.businessfastcircle.ui.friendcircle.PublishDynamicActivity;
import com.valsavik.businessfastcircle.ui.friendcircle.ShortPlayerObserver;
import com.valsavik.businessfastcircle.ui.message.CP2PMessageActivity;
import com.valsavik.businessfastcircle.ui.message.SelectMemberActivity;
import com.valsavik.businessfastcircle.ui.message.extension.ShareContentAttachment;
import com.valsavik.businessfastcircle.util.CustomDialogUtil;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.ImageUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.StyleUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.util.WechatUtil;
import com.valsavik.businessfastcircle.util.WeiBoUtil;
import com.valsavik.businessfastcircle.widget.CustomLinearLayout;
import com.valsavik.businessfastcircle.widget.MenuContainer;
import com.valsavik.businessfastcircle.widget.ViewPagerLayoutManager;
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
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//获取初始化图片所在位置，从该位置开始预览
public class EAlbumPreviewActivity3 extends BaseActivity {
    /**
     * Request code for the member picker opened from the share popup; onActivityResult matches it
     * to send the album to each chosen user.
     */
    private static final int REQUEST_CODE_SHARE_SELECT_MEMBER = 1001;

    /**
     * Page size sent as pageCount, and also the multiplier that turns a page and an in-page index
     * into the overall item number: page 3, index 4 gives (3 - 1) * 150 + 4 + 1 = 305. Changing it
     * changes both the request and every counter text.
     */
    private static final int ONE_PAGE_COUNT = 150;

    /**
     * Tell getData how to merge a fetched page: INIT fills the empty list, PREVIEW prepends an
     * earlier page and shifts mCurrentItem, and NEXT appends a later page and advances one
     * position.
     */
    public static final int LOAD_STATUS_INIT = 0;
    public static final int LOAD_STATUS_PREVIEW = 1;
    public static final int LOAD_STATUS_NEXT = 2;
    private static final String TAG = "EAlbumPreviewActivity";

    /**
     * Album passed in by open(); on each successful load getData overwrites its title, cover,
     * music id and remark with the server's values.
     */
    private EAlbumBean mEAlbum;
    private String mShopId;
    /**
     * Built in getData from the date part of the album's creation time with its separators
     * removed, followed by the shop id; it is sent as the customer id in every share link.
     */
    private String mShareId;

    ImageView mPlayMusicIV;
    private MediaPlayer mMediaPlayer;

    /**
     * Kept so that a second tap on the share button can dismiss the popup that is already showing.
     */
    private PopupWindow mSharePopupWindow;

    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView mPreviewRV;
    private RecyclerCommonAdapter<EAlbumPictureBean> mEAlbumPictureAdapter;

    private ViewPagerLayoutManager mViewPagerLayoutManager;

    private ImageView mLocationIV;
    private ImageView mPreviousIV;
    private ImageView mNextIV;
    private TextView mUnitTV;
    private EditText mPageET;
    private TextView mTotalNumTV;
    private ImageView mShareIV;

    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private ImageView mShopIV;
    private ImageView mServiceIV;

    private View mEmptyView;

    /**
     * Play URL fetched by getMusicUrl; it is also copied into MusicConstant.mCurrentMusicUrl,
     * which getData checks before fetching again.
     */
    private String mMusicUrl = "";
    /**
     * This screen's view of the background music: PREPARE until playMusic or showMusicStatusStyle
     * first sets it, then PLAY or PAUSE. The music button, the screen-off handler and the
     * background handler all branch on it.
     */
    int mPlayStatus = STATUS_PREPARE;
    public static final int STATUS_PREPARE = -1;
    public static final int STATUS_PLAY = 0;
    public static final int STATUS_PAUSE = 1;

    public static final int SLIDE_NONE = 0;
    public static final int SLIDE_LEFT = 1;
    public static final int SLIDE_RIGHT = 2;

    /**
     * All loaded items in display order. Pages are only prepended or appended whole, so the items
     * stay sorted by page. Adapter positions and mCurrentItem index this list.
     */
    private List<EAlbumPictureBean> mEAlbumPictureList = new ArrayList<>();
    /**
     * Position of the item on screen. It is set from the requested picture id on the first load,
     * updated by onPageSelected, shifted when an earlier page is prepended, and reset to 0 when
     * auto-play wraps around.
     */
    int mCurrentItem = 0;
    private int WHAT_AUTO_PLAY = 1000;
    /**
     * startAutoPlay and stopAutoPlay do nothing while this is false, and the handler ignores its
     * message unless it is true.
     */
    private boolean mIsAutoPlay = false;
    /**
     * Delay in milliseconds before auto-play moves on; startAutoPlay and the wrap-around branch of
     * the handler both schedule with it.
     */
    private long mAutoPlayDuration = 4000;
    /**
     * Rotation animator for the music icon; playMusicAnimation replaces it on every start, and
     * stopMusicAnimation ends it.
     */
    private ObjectAnimator mRoattionAnimator;
    private CustomLinearLayout mRootLL;
    /**
     * Page requested by the first load, taken from the intent with 1 as the default; later loads
     * derive their page from the current item instead.
     */
    private int mCurrentPage = 1;
    /**
     * Total page count from the last response; load-more and the next button stop at it.
     */
    private int mMaxPage = 1;
    /**
     * Set when the user leaves for the shop page or a chat while music plays; onResume clears it
     * and resumes the paused music.
     */
    boolean mJumpToProductDetail = false;

    /**
     * Id of the item to show first. During the first load, the item with this id becomes
     * mCurrentItem; with no match, position 0 is kept.
     */
    private String mInitShowPictureID;

    @Override
    protected int getContentViewId() {
        return R.layout.activtiy_ealbum_preview_3;
    }

    @Override
    public void initView() {
        mRootLL = byId(R.id.ll_activity_ealbum_preview_root);

        mBackLL = byId(R.id.ll_layout_top_bar_back);
        mTitleTV = byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.e_album));
        // The title gets 60dp and 120dp side margins so that long names stay clear of the back
        // control and the two top-bar icons set below.
        RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) mTitleTV.getLayoutParams();
        titleLayoutParams.setMargins((int) DisplayUtil.dpToPx(mActivity, 60), 0, (int) DisplayUtil.dpToPx(mActivity, 120), 0);
        mTitleTV.setLayoutParams(titleLayoutParams);

        mPlayMusicIV = byId(R.id.iv_ealbum_preview_play_music);

        mSmartRefreshLayout = byId(R.id.srl_ealbum_preview);
        StyleUtil.setSmartRefreshStyle1(mActivity, mSmartRefreshLayout);
        // Loads start only from a pull or from the previous and next buttons calling autoRefresh
        // or autoLoadMore. Auto load-more is off, and content does not scroll after a load,
        // because getData positions the pager itself.
        mSmartRefreshLayout.setEnableScrollContentWhenLoaded(false);
        mSmartRefreshLayout.setEnableScrollContentWhenRefreshed(false);
        mSmartRefreshLayout.setEnableAutoLoadMore(false);

        mPreviewRV = byId(R.id.rv_ealbum_preview);

        mViewPagerLayoutManager = new ViewPagerLayoutManager(
                mActivity, OrientationHelper.VERTICAL);

        mLocationIV = byId(R.id.iv_layout_picture_operate_location);
        mPreviousIV = byId(R.id.iv_layout_picture_operate_previous);
        mNextIV = byId(R.id.iv_layout_picture_operate_next);

        mUnitTV = byId(R.id.tv_layout_picture_operate_unit);
        mUnitTV.setText(getString(R.string.prompt_zhang));
        mPageET = byId(R.id.et_layout_picture_operate_page);

        mTotalNumTV = byId(R.id.tv_layout_picture_operate_total);
        // The separate total is hidden; the position text in mPageET carries the total as
        // "n/total" instead.
        mTotalNumTV.setVisibility(View.GONE);

        mShareIV = byId(R.id.iv_layout_picture_operate_share);
        mShareIV.setVisibility(View.VISIBLE);

        mEmptyView = byId(R.id.layout_no_data);

        mShopIV = byId(R.id.iv_layout_top_bar_operate_first);
        mShopIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_shoper));
        mServiceIV = byId(R.id.iv_layout_top_bar_operate);
        mServiceIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.custom_service));

    }

    @Override
    public void initData() {
        // The player SDK is initialised before getData, which builds a player for each video item
        // it parses.
        PlayerManager.init(mActivity, new SDKOptions());
        // EventBus delivers foreground and background changes to updateAppStatusEvent. This
        // registration and the screen receiver registered next are both undone in onDestroy.
        EventBus.getDefault().register(mActivity);
        registerScreenStatusReceiver();
        mEAlbum = getIntent().getParcelableExtra("ealbum");
        mCurrentPage = getIntent().getIntExtra("current_page", 1);
        mInitShowPictureID = getIntent().getStringExtra("show_ealbum_picture_id");
        LogUtil.e(TAG, "mCurrentPage：mInitShowPictureID" + mCurrentPage + "," + mInitShowPictureID);
        // getData closes the progress dialog opened here when the page has no items, when the
        // response code is non-zero, when the JSON fails to parse, or when the request fails.
        CustomDialogUtil.showProgress(mActivity, getString(R.string.loading_image));
        getData(mCurrentPage, LOAD_STATUS_INIT, SLIDE_NONE);
    }

    @Override
    public void initEvent() {
        // Every click goes to onClick, which switches on the view id.
        mBackLL.setOnClickListener(this);
        mPlayMusicIV.setOnClickListener(this);
        mLocationIV.setOnClickListener(this);
        mLocationIV.setOnClickListener(this);
        mPreviousIV.setOnClickListener(this);
        mNextIV.setOnClickListener(this);
        mShareIV.setOnClickListener(this);
        mShopIV.setOnClickListener(this);
        mServiceIV.setOnClickListener(this);

        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                LogUtil.e(TAG, "onRefresh");
                // Reads the current item's page. A refresh loads the page before it. At the first
                // page, or with no item loaded, only a toast is shown and the indicator is closed.
                if (mEAlbumPictureList.size() > 0 && mEAlbumPictureList.get(mCurrentItem).getPage() > 1) {
                    // Auto-play is stopped before a load because the list and its positions are
                    // about to change.
                    stopAutoPlay();
                    getData(mEAlbumPictureList.get(mCurrentItem).getPage() - 1, LOAD_STATUS_PREVIEW, SLIDE_NONE);
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.already_first_zhang));
                    mSmartRefreshLayout.finishRefresh();
                }
            }
        });
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                LogUtil.e(TAG, "onLoadMore");
                // A load-more asks for the page after the current item's page. At the last page,
                // or with no item loaded, only a toast is shown and the indicator is closed.
                if (mEAlbumPictureList.size() > 0 && mEAlbumPictureList.get(mCurrentItem).getPage() < mMaxPage) {
                    stopAutoPlay();
                    getData(mEAlbumPictureList.get(mCurrentItem).getPage() + 1, LOAD_STATUS_NEXT, SLIDE_NONE);
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.already_last_zhang));
                    mSmartRefreshLayout.finishLoadMore();
                }
            }
        });

        //按下时停止自动播放，抬起时若当前为图片则重新开始
        mRootLL.setOnDispatchTouchEventListener(event -> {
            // The listener sees touches that pass through the root layout. A press pauses
            // auto-play and sets mTouched, which lets onInitComplete start auto-play later. On
            // release, auto-play restarts only when the current item is a picture; video pages
            // leave it stopped.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mTouched = true;
                    stopAutoPlay();
                    break;
                case MotionEvent.ACTION_UP:
                    if (mEAlbumPictureList.size() > 0) {
                        if (mEAlbumPictureList.get(mCurrentItem).getType() == EAlbumPictureBean.TYPE_PICTURE) {
                            startAutoPlay();
                        }
                    }
                    break;
                default:
                    break;
            }
        });
    }

    //类型2为视频
    private boolean itemIsVideo(int position) {
        // Returns false for an empty list, so onPause, the music button and the event handlers can
        // call it before the first load finishes.
        return mEAlbumPictureList.size() > 0 && mEAlbumPictureList.get(position).getType() == EAlbumPictureBean.TYPE_VIDEO;
    }

    /**
     * Screen-on and screen-off broadcasts go to mScreenStatusReceiver. It pauses music when the
     * screen turns off and resumes it when the screen turns on only if the screen turning off was
     * the cause.
     */
    private void registerScreenStatusReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenStatusReceiver, filter);
    }

    //handler代码块
    private Handler mAutoPlayHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == WHAT_AUTO_PLAY && mPreviewRV != null && mIsAutoPlay) {
                // A smooth scroll moves to the next item. The new page's onPageSelected then calls
                // startAutoPlay for a picture, which keeps the chain going. At the last item the
                // pager jumps back to position 0 without animation, and the counter, title and
                // next step are set directly here.
                if (mCurrentItem < mEAlbumPictureList.size() - 1) {
                    mPreviewRV.smoothScrollToPosition(mCurrentItem + 1);
                } else {
                    //recyclerView回滚到第一项
                    releaseCurrentVideo();
                    mPreviewRV.scrollToPosition(0);

                    // The wrapped item's number comes from its own page: if the list starts at
                    // page 2, item 0 shows (2 - 1) * 150 + 0 + 1 = 151 rather than 1.
                    mCurrentItem = 0;
                    EAlbumPictureBean picture = mEAlbumPictureList.get(mCurrentItem);
                    mPageET.setText((picture.getPage() - 1) * ONE_PAGE_COUNT + picture.getIndex() + 1 + "/" + mTotalNum);
                    mTitleTV.setText(mEAlbumPictureList.get(mCurrentItem).getPictureName());

                    // When the first item is a video, music is paused with reason HANDLE_PAUSE and
                    // no further auto-play step is scheduled.
                    if (itemIsVideo(mCurrentItem)) {
                        handlePause();
                    } else {
                        mAutoPlayHandler.sendEmptyMessageDelayed(WHAT_AUTO_PLAY, mAutoPlayDuration);
                    }

                }
            }
            // Returning false lets the Handler's own handleMessage run as well; the plain Handler
            // used here does nothing in it.
            return false;
        }
    });

    //用户触摸过屏幕后为true
    private boolean mTouched = false;

    /**
     * Any pending step is removed first, so repeated calls do not queue two advances; then one
     * step is scheduled after mAutoPlayDuration.
     */
    private void startAutoPlay() {
        stopAutoPlay();
        if (mIsAutoPlay) {
            mAutoPlayHandler.sendEmptyMessageDelayed(WHAT_AUTO_PLAY, mAutoPlayDuration);
        }
    }

    private void stopAutoPlay() {
        if (mIsAutoPlay) {
            mAutoPlayHandler.removeMessages(WHAT_AUTO_PLAY);
        }
    }

    /**
     * playMusic starts the track through MusicPlayManager, pauseMusic pauses it and replayMusic
     * resumes it. Each keeps mPlayStatus and the spinning icon in step. None of them changes the
     * icon image, which callers set before the call.
     */
    private void playMusic() {
        mPlayStatus = STATUS_PLAY;
        playMusicAnimation();
        MusicPlayManager.playMusic(mApp);
    }

    final void pauseMusic() {
        mPlayStatus = STATUS_PAUSE;
        MusicPlayManager.pauseMusic(mApp);
        stopMusicAnimation();
    }

    private void replayMusic() {
        mPlayStatus = STATUS_PLAY;
        MusicPlayManager.replayMusic(mApp);
        playMusicAnimation();
    }

    /**
     * The rotation restarts from 0 each time: any running animator is stopped first, then the icon
     * turns a full 360 degrees every 3000 ms at constant speed, repeating without end.
     */
    private void playMusicAnimation() {
        stopMusicAnimation();
        mRoattionAnimator = ObjectAnimator.ofFloat(mPlayMusicIV, "rotation", 0f, 360.0f);
        mRoattionAnimator.setDuration(3000);
        mRoattionAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mRoattionAnimator.setRepeatMode(ObjectAnimator.RESTART);
        mRoattionAnimator.setInterpolator(new LinearInterpolator());
        mRoattionAnimator.start();
    }

    /**
     * end() moves the icon to the final rotation of 360 degrees, which looks the same as 0, before
     * cancel(), so a paused icon does not stay tilted partway.
     */
    private void stopMusicAnimation() {
        if (mRoattionAnimator != null) {
            mRoattionAnimator.end();
            mRoattionAnimator.cancel();
        }
    }

    /**
     * Syncs the icon and mPlayStatus with the shared MusicConstant.mMusicIsPause flag without
     * changing playback; the event handlers use it when an event neither pauses nor resumes music.
     * Albums without a music id hide the button.
     */
    private void showMusicStatusStyle() {
        if (!TextUtils.isEmpty(mEAlbum.getMusicId())) {
            mPlayMusicIV.setVisibility(View.VISIBLE);
            if (MusicConstant.mMusicIsPause) {
                mPlayStatus = STATUS_PAUSE;
                mPlayMusicIV.setImageResource(R.drawable.stop_music);
                stopMusicAnimation();
            } else {
                mPlayStatus = STATUS_PLAY;
                mPlayMusicIV.setImageResource(R.drawable.play_music);
                playMusicAnimation();
            }
        } else {
            mPlayMusicIV.setVisibility(View.GONE);
        }
    }

    /**
     * The first call builds the adapter, the pager listener and the layout manager, then scrolls
     * to mCurrentItem. Later calls only notify the adapter of list changes. loadStatus reaches the
     * adapter only at construction.
     */
    private void showPictureRecycleView(int loadStatus) {
        if (mEAlbumPictureAdapter == null) {
            mEAlbumPictureAdapter = new EAlbumPreviewActivity3Adapter(this, mActivity, R.layout.item_ealbum_preview, mEAlbumPictureList, loadStatus) {
                @Override
                protected void onBindData(int position, RecyclerViewHolder holder, EAlbumPictureBean item) {
                    // A video item passes its video URL to Glide for the same image view that
                    // shows pictures.
                    Glide.with(mActivity)
                            .load(item.getType() == EAlbumPictureBean.TYPE_VIDEO ? item.getVideoUrl() : item.getPictureUrl())
                            .into(holder.getImageView(R.id.iv_item_ealbum_preview_image));
                    // Each bound item starts with the video frame hidden; only init completion or
                    // page selection reveals it and starts the player, so binding alone starts no
                    // playback.
                    switch (item.getType()) {
                        case EAlbumPictureBean.TYPE_PICTURE:
                            holder.getImageView(R.id.iv_item_ealbum_preview_play_video).setVisibility(View.GONE);
                            ((FrameLayout) holder.getView(R.id.fl_item_ealbum_preview_video_root)).setVisibility(View.GONE);
                            break;

                        case EAlbumPictureBean.TYPE_VIDEO:
                            //视频在页面选中后才开始播放
                            holder.getImageView(R.id.iv_item_ealbum_preview_play_video).setVisibility(View.VISIBLE);
                            ((FrameLayout) holder.getView(R.id.fl_item_ealbum_preview_video_root)).setVisibility(View.GONE);
                            break;

                        default:
                            break;
                    }

                }

                @Override
                protected int getItemViewType(int position, EAlbumPictureBean item) {
                    // The item type, picture or video, is also the view type, so RecyclerView
                    // keeps recycled views of the two kinds apart.
                    return item.getType();
                }
            };

            mViewPagerLayoutManager.setOnViewPagerListener(new OnViewPagerListener() {

                @Override
                public void onInitComplete() {
                    LogUtil.e(TAG, "onInitComplete：" + mCurrentItem);
                    EAlbumPictureBean picture = mEAlbumPictureList.get(mCurrentItem);
                    View view = mPreviewRV.getLayoutManager().findViewByPosition(mCurrentItem);
                    FrameLayout videoRootFL = view.findViewById(R.id.fl_item_ealbum_preview_video_root);
                    ImageView playVideoIV = view.findViewById(R.id.iv_item_ealbum_preview_play_video);
                    AdvanceTextureView advanceTextureView = view.findViewById(R.id.asv_item_ealbum_preview);
                    switch (picture.getType()) {
                        case EAlbumPictureBean.TYPE_PICTURE:
                            videoRootFL.setVisibility(View.GONE);
                            //用户触摸过后才开始自动播放
                            if (mTouched) {
                                startAutoPlay();
                            }
                            break;
                        case EAlbumPictureBean.TYPE_VIDEO:
                            //先暂停音乐，再播放视频
                            handlePause();
                            stopAutoPlay();
                            playVideoIV.setVisibility(View.GONE);
                            videoRootFL.setVisibility(View.VISIBLE);
                            // The player renders into this item's texture view only while the page
                            // is current; onPageRelease and releaseCurrentVideo detach it by
                            // passing null.
                            picture.mVodPlayer.setupRenderView(advanceTextureView, VideoScaleMode.FIT);
                            picture.mVodPlayer.start();
                            break;

                        default:
                            break;
                    }
                }

                @Override
                public void onPageRelease(boolean isFoward, int position) {
                    LogUtil.e(TAG, "onPageRelease：" + position + "," + mCurrentItem);
                    // Acts only when the released position is still the current one. For a video
                    // item it detaches the surface, shows the play icon again and stops the
                    // player, so playback needs start() again the next time the page is selected.
                    if (position == mCurrentItem) {
                        EAlbumPictureBean picture = mEAlbumPictureList.get(mCurrentItem);
                        View view = mPreviewRV.getLayoutManager().findViewByPosition(position);
                        FrameLayout videoRootFL = view.findViewById(R.id.fl_item_ealbum_preview_video_root);
                        ImageView playVideoIV = view.findViewById(R.id.iv_item_ealbum_preview_play_video);
                        if (picture.getType() == EAlbumPictureBean.TYPE_VIDEO) {
                            picture.mVodPlayer.setupRenderView(null, VideoScaleMode.FIT);
                            videoRootFL.setVisibility(View.GONE);
                            playVideoIV.setVisibility(View.VISIBLE);
                            picture.mVodPlayer.stop();
                        }

                    }

                }

                @Override
                public void onPageSelected(int position, boolean isBottom) {
                    LogUtil.e(TAG, "onPageSelected：" + position);
                    // Reselecting the current position is ignored. Otherwise mCurrentItem moves,
                    // the counter and title update, and the item type decides the next step: a
                    // picture restarts the auto-play timer, and a video pauses music and starts
                    // its player on this page's texture view.
                    if (position != mCurrentItem) {
                        mCurrentItem = position;
                        EAlbumPictureBean picture = mEAlbumPictureList.get(mCurrentItem);

                        // For example, item index 10 of page 2 shows (2 - 1) * 150 + 10 + 1 = 161,
                        // followed by "/" and the album total.
                        mPageET.setText(((picture.getPage() - 1) * ONE_PAGE_COUNT + picture.getIndex() + 1) + "/" + mTotalNum);
                        mTitleTV.setText(mEAlbumPictureList.get(mCurrentItem).getPictureName());

                        View view = mPreviewRV.getLayoutManager().findViewByPosition(position);
                        FrameLayout videoRootFL = view.findViewById(R.id.fl_item_ealbum_preview_video_root);
                        AdvanceTextureView advanceTextureView = view.findViewById(R.id.asv_item_ealbum_preview);
                        ImageView playVideoIV = view.findViewById(R.id.iv_item_ealbum_preview_play_video);
                        switch (picture.getType()) {
                            case EAlbumPictureBean.TYPE_PICTURE:
                                startAutoPlay();
                                break;
                            case EAlbumPictureBean.TYPE_VIDEO:
                                //先暂停音乐，再播放视频
                                handlePause();
                                stopAutoPlay();
                                videoRootFL.setVisibility(View.VISIBLE);
                                playVideoIV.setVisibility(View.GONE);
                                picture.mVodPlayer.setupRenderView(advanceTextureView, VideoScaleMode.FIT);
                                picture.mVodPlayer.start();
                                break;

                            default:
                                break;
                        }
                    }


                }
            });
            mPreviewRV.setLayoutManager(mViewPagerLayoutManager);
            mPreviewRV.setAdapter(mEAlbumPictureAdapter);

            // Opens the pager at the item chosen by the first load rather than at position 0.
            mPreviewRV.scrollToPosition(mCurrentItem);
        } else {
            mEAlbumPictureAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stops the current item's video and restores its play icon; a picture item is left untouched.
     * Views come from the RecyclerView's first attached child rather than from the position.
     * getData calls it before changing the list, and the handler calls it before jumping back to
     * the start.
     */
    private void releaseCurrentVideo() {
        EAlbumPictureBean picture = mEAlbumPictureList.get(mCurrentItem);
        View view = mPreviewRV.getChildAt(0);
        FrameLayout videoRootFL = view.findViewById(R.id.fl_item_ealbum_preview_video_root);
        AdvanceTextureView advanceTextureView = view.findViewById(R.id.asv_item_ealbum_preview);
        ImageView playVideoIV = view.findViewById(R.id.iv_item_ealbum_preview_play_video);
        if (picture.getType() == EAlbumPictureBean.TYPE_VIDEO) {
            picture.mVodPlayer.setupRenderView(null, VideoScaleMode.FIT);
            videoRootFL.setVisibility(View.GONE);
            playVideoIV.setVisibility(View.VISIBLE);
            picture.mVodPlayer.stop();
        }
    }

    //暂停当前视频
    final void pauseCurrentVideo() {
        EAlbumPictureBean picture = mEAlbumPictureList.get(mCurrentItem);
        View view = mPreviewRV.getChildAt(0);
        FrameLayout videoRootFL = view.findViewById(R.id.fl_item_ealbum_preview_video_root);
        AdvanceTextureView advanceTextureView = view.findViewById(R.id.asv_item_ealbum_preview);
        ImageView playVideoIV = view.findViewById(R.id.iv_item_ealbum_preview_play_video);
        if (picture.getType() == EAlbumPictureBean.TYPE_VIDEO) {
            switch (picture.mVodPlayer.getCurrentState().getState()) {
                case PLAYING:
                    picture.mVodPlayer.pause();
                    break;
                case PAUSED:
                    break;
                default:
                    picture.mVodPlayer.stop();
                    break;
            }
            playVideoIV.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Music keeps running only while the picture list screen is still in the activity stack;
        // otherwise it stops before this screen finishes. onBackPressed applies the same rule.
        switch (v.getId()) {
            case R.id.ll_layout_top_bar_back:
                if (!mActivityUtil.hasActivity(EPictureListActivity1.class)) {
                    MusicPlayManager.stopMusic(mActivity);
                }
                finish();
                break;
            case R.id.iv_ealbum_preview_play_music:
                // The music button does nothing while a video is current, so music cannot be
                // started over a video. PREPARE, the state before music has first been started or
                // synced, is also ignored.
                if (!itemIsVideo(mCurrentItem)) {
                    switch (mPlayStatus) {
                        case STATUS_PLAY:
                            handlePause();
                            break;
                        case STATUS_PAUSE:
                            mPlayMusicIV.setImageResource(R.drawable.play_music);
                            replayMusic();
                            break;
                        case STATUS_PREPARE:
                            break;
                        default:
                            break;
                    }
                }
                break;
            case R.id.iv_layout_picture_operate_location:
                // Jumps to the picture list at the current item. Any open list screen is closed
                // first, then every loaded item up to and including the current item's page is
                // passed on. The loop stops at the first item of a later page, which relies on the
                // list being ordered by page. The overall number and the total go along, and this
                // screen finishes.
                if (mEAlbumPictureList.size() > 0) {
                    mActivityUtil.finishActivity(EPictureListActivity1.class);
                    ArrayList<EAlbumPictureBean> pictureArrayList = new ArrayList<>();
                    for (EAlbumPictureBean eAlbumPicture : mEAlbumPictureList) {
                        if (eAlbumPicture.getPage() <= mEAlbumPictureList.get(mCurrentItem).getPage()) {
                            pictureArrayList.add(eAlbumPicture);
                        } else {
                            break;
                        }
                    }
                    EAlbumPictureBean picture = mEAlbumPictureList.get(mCurrentItem);
                    EPictureListActivity1.open(mActivity, mEAlbum, pictureArrayList, mEAlbumPictureList.get(mCurrentItem).getPage(), mEAlbumPictureList.get(mCurrentItem).getId(), (picture.getPage() - 1) * ONE_PAGE_COUNT + picture.getIndex() + 1, mTotalNum);
                    finish();
                }

                break;

            case R.id.iv_layout_picture_operate_previous:
                if (mEAlbumPictureList.size() > 0) {
                    // At position 0 of a page after the first, the button pulls the refresh
                    // indicator, whose listener loads the earlier page; on page 1 it only shows a
                    // toast.
                    if (mCurrentItem > 0) {
                        mPreviewRV.smoothScrollToPosition(mCurrentItem - 1);
                    } else {
                        if (mCurrentItem == 0 && mEAlbumPictureList.get(mCurrentItem).getPage() > 1) {
                            mSmartRefreshLayout.autoRefresh();
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.already_first_zhang));
                        }
                    }
                }
                break;

            case R.id.iv_layout_picture_operate_next:
                if (mEAlbumPictureList.size() > 0) {
                    // Mirrors the previous button: at the last loaded item with pages left,
                    // autoLoadMore fires the load-more listener for the following page.
                    if (mCurrentItem < mEAlbumPictureList.size() - 1) {
                        mPreviewRV.smoothScrollToPosition(mCurrentItem + 1);
                    } else {
                        if (mCurrentItem == mEAlbumPictureList.size() - 1 && mEAlbumPictureList.get(mCurrentItem).getPage() < mMaxPage) {
                            mSmartRefreshLayout.autoLoadMore();
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.already_last_zhang));
                        }
                    }
                }

                break;

            case R.id.iv_layout_picture_operate_share:
                showSharePopupWindow();
                break;

            case R.id.iv_layout_top_bar_operate_first://查看店铺
                // Viewing the shop needs a signed-in user. If music is playing, it is paused first
                // and mJumpToProductDetail is set so onResume starts it again on return.
                if (AccountManager.sUserBean == null) {
                    startActivity(new Intent(mActivity, LoginActivity.class));
                } else {
                    if (mPlayStatus == STATUS_PLAY) {
                        mPlayMusicIV.setImageResource(R.drawable.stop_music);
                        pauseMusic();
                        mJumpToProductDetail = true;
                    }
                    //启动店铺主页
                    ShopHomepageActivity.open(mActivity, mShopId);
                }
                break;

            case R.id.iv_layout_top_bar_operate://聊天
                if (AccountManager.sUserBean == null) {
                    startActivity(new Intent(mActivity, LoginActivity.class));
                } else {
                    // The chat opens a peer-to-peer session with the shop id as the account.
                    // Without a shop id, which only a successful getData sets, a toast is shown
                    // instead.
                    if (!TextUtils.isEmpty(mShopId)) {
                        if (mPlayStatus == STATUS_PLAY) {
                            mPlayMusicIV.setImageResource(R.drawable.stop_music);
                            pauseMusic();
                            mJumpToProductDetail = true;
                        }
                        CP2PMessageActivity.start(mActivity, mShopId, new DefaultP2PSessionCustomization(), null);
                    } else {
                        ToastUtil.showShort(mActivity, getString(R.string.prompt_no_shop_info));
                    }
                }
                break;
            default:
                break;
        }
    }

    private void showSharePopupWindow() {
        // A tap on the share button while the popup is showing closes it instead of opening
        // another.
        if (mSharePopupWindow != null && mSharePopupWindow.isShowing()) {
            mSharePopupWindow.dismiss();
            return;
        } else {
            View layoutView = mInflater.inflate(R.layout.popwindow_share_1, null);
            MenuContainer shareMC = layoutView.findViewById(R.id.mc_popwindow_share);
            TextView cancelTV = layoutView.findViewById(R.id.tv_popwindow_share_cancel);

            // Seven targets in five columns give one full row and a second row of two. The click
            // listener maps the item index back through shareList, so the order here is the order
            // of the menu.
            List<ShareEnum> shareList = new ArrayList<ShareEnum>();
            shareList.add(ShareEnum.WECHAT_FRIEND);
            shareList.add(ShareEnum.WECHAT_CIRCLE);
            shareList.add(ShareEnum.QQ_FRIEND);
            shareList.add(ShareEnum.QQ_ZONE);
            shareList.add(ShareEnum.MICRO_BLOG);
            shareList.add(ShareEnum.FRIEND);
            shareList.add(ShareEnum.BFRIEND_CIRCLE);

            final int[] iconArray = new int[shareList.size()];
            final String[] titleArray = new String[shareList.size()];

            for (int i = 0; i < shareList.size(); i++) {
                iconArray[i] = shareList.get(i).getIcon();
                titleArray[i] = shareList.get(i).getTitle();
            }

            shareMC.setTitleArray(titleArray);
            shareMC.setIconArray(iconArray);

            shareMC.setColumnNum(5);
            shareMC.setIconHeight((int) DisplayUtil.dpToPx(mActivity, 45));
            shareMC.setIconWidth((int) DisplayUtil.dpToPx(mActivity, 45));
            shareMC.setTextPaddingTop((int) DisplayUtil.dpToPx(mActivity, 10));
            shareMC.setIconScaleType(ImageView.ScaleType.CENTER_INSIDE);
            shareMC.setTextSize(12);

            shareMC.setItemClickListener(new MenuContainer.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Every share target needs a signed-in user; without one, the login screen
                    // opens.
                    if (AccountManager.sUserBean == null) {
                        intent(LoginActivity.class);
                    } else {
                        ShareEnum shareEnum = shareList.get(position);
                        if (shareEnum == ShareEnum.WECHAT_FRIEND) {
                            if (!WechatUtil.isWechatInstalled(LocalApplication.mIWXApi)) {
                                ToastUtil.showShort(mActivity, getString(R.string.prompt_please_install_wechat));
                                return;
                            }
                            CustomDialogUtil.showProgress(mActivity, getString(R.string.in_loading));
                            // The cover is fetched with Glide's blocking submit().get(), so this
                            // runs on a worker thread. If the load fails or is interrupted,
                            // imageData stays null and the share call is still made with it.
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    String eAlbumIssue = mEAlbum.getIssue();
                                    if (TextUtils.isEmpty(eAlbumIssue)) {
                                        eAlbumIssue = getString(R.string.e_album);
                                    }

                                    String eAlbumRemark = mEAlbum.getRemark();
                                    Bitmap bitmap = null;
                                    byte[] imageData = null;
                                    try {
                                        bitmap = Glide.with(mActivity)
                                                .asBitmap()
                                                .load(mEAlbum.getCover())
                                                .submit()
                                                .get();
                                        if (bitmap != null) {
                                            imageData = ImageUtil.bitmap2BytesHighPre(bitmap, 32);
                                        }
                                    } catch (ExecutionException e) {
                                        e.printStackTrace();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // The link carries the album id, the music id and mShareId.
                                    // The final argument is 0 here and 1 in the WECHAT_CIRCLE
                                    // branch; that is the only difference between the two
                                    // branches.
                                    WechatUtil.wechatShare("https://www.album-share.example/h5Album/album.html?albumId=" + mEAlbum.getId() + "&videoId=" + mEAlbum.getMusicId() + "&customerId=" + mShareId, eAlbumIssue, eAlbumRemark, imageData, 0);
                                    CustomDialogUtil.hideProgress();
                                }
                            }.start();
                        } else if (shareEnum == ShareEnum.WECHAT_CIRCLE) {
                            if (!WechatUtil.isWechatInstalled(LocalApplication.mIWXApi)) {
                                ToastUtil.showShort(mActivity, getString(R.string.prompt_please_install_wechat));
                                return;
                            }
                            CustomDialogUtil.showProgress(mActivity, getString(R.string.in_loading));
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    String eAlbumIssue = mEAlbum.getIssue();
                                    if (TextUtils.isEmpty(eAlbumIssue)) {
                                        eAlbumIssue = getString(R.string.e_album);
                                    }
                                    String eAlbumRemark = mEAlbum.getRemark();
                                    Bitmap bitmap = null;
                                    byte[] imageData = null;
                                    try {
                                        bitmap = Glide.with(mActivity)
                                                .asBitmap()
                                                .load(mEAlbum.getCover())
                                                .submit()
                                                .get();
                                        if (bitmap != null) {
                                            imageData = ImageUtil.bitmap2BytesHighPre(bitmap, 32);
                                        }
                                    } catch (ExecutionException e) {
                                        e.printStackTrace();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    WechatUtil.wechatShare("https://www.album-share.example/h5Album/album.html?albumId=" + mEAlbum.getId() + "&videoId=" + mEAlbum.getMusicId() + "&customerId=" + mShareId, eAlbumIssue, eAlbumRemark, imageData, 1);
                                    CustomDialogUtil.hideProgress();
                                }
                            }.start();
                        } else if (shareEnum == ShareEnum.QQ_FRIEND) {
                            // The QQ share goes through the SDK with a bundle of title, summary,
                            // link and cover URL; the listener only shows a toast for success,
                            // failure or cancel.
                            if (!LocalApplication.mTencent.isQQInstalled(mActivity)) {
                                ToastUtil.showShort(mActivity, getString(R.string.prompt_please_install_qq));
                            } else {
                                String eAlbumIssue = mEAlbum.getIssue();
                                if (TextUtils.isEmpty(eAlbumIssue)) {
                                    eAlbumIssue = getString(R.string.e_album);
                                }
                                String eAlbumRemark = mEAlbum.getRemark();

                                final Bundle params = new Bundle();
                                params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                                params.putString(QQShare.SHARE_TO_QQ_TITLE, eAlbumIssue);
                                params.putString(QQShare.SHARE_TO_QQ_SUMMARY, eAlbumRemark);
                                params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "https://www.album-share.example/h5Album/album.html?albumId=" + mEAlbum.getId() + "&videoId=" + mEAlbum.getMusicId() + "&customerId=" + mShareId);
                                params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, mEAlbum.getCover());
                                LocalApplication.mTencent.shareToQQ(mActivity, params, new IUiListener() {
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
                        } else if (shareEnum == ShareEnum.QQ_ZONE) {
                            // Identical to the QQ_FRIEND branch except for the extra int added
                            // below.
                            if (!LocalApplication.mTencent.isQQInstalled(mActivity)) {
                                ToastUtil.showShort(mActivity, getString(R.string.prompt_please_install_qq));
                            } else {
                                String eAlbumIssue = mEAlbum.getIssue();
                                if (TextUtils.isEmpty(eAlbumIssue)) {
                                    eAlbumIssue = getString(R.string.e_album);
                                }
                                String eAlbumRemark = mEAlbum.getRemark();

                                final Bundle params = new Bundle();
                                params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                                params.putString(QQShare.SHARE_TO_QQ_TITLE, eAlbumIssue);
                                params.putString(QQShare.SHARE_TO_QQ_SUMMARY, eAlbumRemark);
                                params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "https://www.album-share.example/h5Album/album.html?albumId=" + mEAlbum.getId() + "&videoId=" + mEAlbum.getMusicId() + "&customerId=" + mShareId);
                                params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, mEAlbum.getCover());
                                params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);//分享后自动打开
                                LocalApplication.mTencent.shareToQQ(mActivity, params, new IUiListener() {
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
                        } else if (shareEnum == ShareEnum.MICRO_BLOG) {
                            // Weibo takes a Bitmap rather than bytes, so the cover is fetched on a
                            // worker thread and scaled by ImageUtil.bitmapHighPre. The message is
                            // then posted through MainActivity's shared share handler. No progress
                            // dialog is shown for this target.
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    String eAlbumIssue = mEAlbum.getIssue();
                                    if (TextUtils.isEmpty(eAlbumIssue)) {
                                        eAlbumIssue = getString(R.string.e_album);
                                    }
                                    String eAlbumRemark = mEAlbum.getRemark();
                                    Bitmap bitmap = null;
                                    try {
                                        bitmap = Glide.with(mActivity)
                                                .asBitmap()
                                                .load(mEAlbum.getCover())
                                                .submit()
                                                .get();
                                        if (bitmap != null) {
                                            bitmap = ImageUtil.bitmapHighPre(bitmap, 32);
                                        }
                                    } catch (ExecutionException e) {
                                        e.printStackTrace();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    String targetUrl = "https://www.album-share.example/h5Album/album.html?albumId=" + mEAlbum.getId() + "&videoId=" + mEAlbum.getMusicId() + "&customerId=" + mShareId;
                                    WeiboMultiMessage multiMessage = new WeiboMultiMessage();
                                    multiMessage.mediaObject = WeiBoUtil.getWebpageObj(targetUrl, eAlbumIssue, eAlbumRemark, bitmap);
                                    MainActivity.mShareHandler.shareMessage(multiMessage, false);
                                }
                            }.start();
                        } else if (shareEnum == ShareEnum.FRIEND) {
                            // Sharing to in-app friends opens the member picker for a result; the
                            // chosen users arrive in onActivityResult.
                            SelectMemberActivity.open(mActivity, SelectMemberActivity.TYPE_SELECT_SHARE_USER, REQUEST_CODE_SHARE_SELECT_MEMBER);
                        } else if (shareEnum == ShareEnum.BFRIEND_CIRCLE) {
                            // Publishing to the in-app circle hands the album id, cover and issue
                            // title to the publish screen.
                            PublishDynamicActivity.open(mActivity, BFriendCircleConstant.PUBLISH_TYPE_EALBUM, mEAlbum.getId(), mEAlbum.getCover(), mEAlbum.getIssue());
                        }
                    }
                }
            });
            shareMC.show();

            // Both the cancel button and any touch on the popup background close the popup, which
            // fills the whole window. The touch listener returns false, so the touch is not
            // consumed.
            cancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSharePopupWindow.dismiss();
                }
            });

            layoutView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mSharePopupWindow.dismiss();
                    return false;
                }
            });
            mSharePopupWindow = new PopupWindow(layoutView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mSharePopupWindow.showAtLocation(layoutView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful member pick is handled; the extra holds the chosen users as an
        // ArrayList of UserBean.
        switch (requestCode) {
            case REQUEST_CODE_SHARE_SELECT_MEMBER:
                if (resultCode == RESULT_OK) {
                    ArrayList<UserBean> additionMemberList = (ArrayList<UserBean>) data.getSerializableExtra("select_user_list");
                    shareToAppFriend(additionMemberList);
                }
                break;
        }
    }

    /**
     * Sends one custom peer-to-peer message per selected user, carrying the album id, cover and
     * title, so two users mean two sends and up to two toasts. A failure toast appends the error
     * code or the exception message.
     */
    private void shareToAppFriend(ArrayList<UserBean> userBeanList) {
        for (UserBean userBean : userBeanList) {
            ShareContentAttachment attachment = new ShareContentAttachment();
            attachment.setShareType(BFriendCircleConstant.PUBLISH_TYPE_EALBUM);
            attachment.setObjectId(mEAlbum.getId());
            attachment.setShareImage(mEAlbum.getCover());
            attachment.setShareTitle(mEAlbum.getIssue());
            IMMessage message = MessageBuilder.createCustomMessage(userBean.getId(), SessionTypeEnum.P2P, "转发分享消息", attachment, new CustomMessageConfig());
            NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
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
     * Album-wide item count from totalSize, used after the "/" in every counter text.
     */
    private int mTotalNum;

    /**
     * Requests one page of up to 150 items and merges it according to loadStatus. The callbacks
     * read loadStatus and page through the captured parameters, and all UI changes happen there.
     */
    private void getData(int page, final int loadStatus, final int slideStatus) {
        Map<String, String> params = new HashMap<>();
        params.put("ealbumId", mEAlbum.getId());
        params.put("page", page + "");
        params.put("pageCount", ONE_PAGE_COUNT + "");
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getAllEalbumPictureByEalbumId(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String jsonStrResult) {
                        LogUtil.e(TAG, jsonStrResult);
                        // The pull indicators are closed before the body is parsed, so they also
                        // close when the response carries an error code or bad JSON.
                        switch (loadStatus) {
                            case LOAD_STATUS_PREVIEW:
                                mSmartRefreshLayout.finishRefresh();
                                break;

                            case LOAD_STATUS_NEXT:
                                mSmartRefreshLayout.finishLoadMore();
                                break;
                            default:
                                break;
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(jsonStrResult);
                            // info is read before the code because it is the toast text for a
                            // non-zero code.
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            switch (code) {
                                case 0:
                                    JSONObject dataJson = jsonObject.getJSONObject("data");
                                    JSONObject ealbumJson = dataJson.getJSONObject("ealbum");
                                    mEAlbum.setIssue(ealbumJson.getString("title"));
                                    mEAlbum.setCover(ealbumJson.getString("image"));
                                    // title, image, shopId and createtime are required, and a
                                    // missing one throws JSONException and ends in the
                                    // data-exception toast; music and remark are optional.
                                    mShopId = ealbumJson.getString("shopId");
                                    //兼容老的没有音乐字段的相册
                                    if (ealbumJson.has("music")) {
                                        mEAlbum.setMusicId(ealbumJson.getString("music"));
                                    }
                                    if (ealbumJson.has("remark")) {
                                        mEAlbum.setRemark(ealbumJson.getString("remark"));
                                    } else {
                                        mEAlbum.setRemark("");
                                    }
                                    // createtime is split at the space. Only a value with exactly
                                    // one space yields a share id, built from the three '-'
                                    // separated date fields joined without separators and then the
                                    // shop id. Otherwise mShareId keeps its previous value.
                                    String[] splitTime = ealbumJson.getString("createtime").split(" ");
                                    if (splitTime.length == 2) {
                                        String[] splitTimePart = splitTime[0].split("-");
                                        mShareId = splitTimePart[0] + splitTimePart[1] + splitTimePart[2] + mShopId;
                                    }
                                    List<EAlbumPictureBean> eAlbumPictureList = new ArrayList<>();
                                    // totalPage caps load-more and the next button; totalSize
                                    // feeds the counter and the hidden total text.
                                    mMaxPage = dataJson.getInt("totalPage");
                                    mTotalNum = dataJson.getInt("totalSize");
                                    mTotalNumTV.setText(getString(R.string.format_total_zhang, dataJson.getInt("totalSize")));
                                    JSONArray ealbumPictureJsonArray = dataJson.getJSONArray("ealbumPictureList");

                                    if (ealbumPictureJsonArray.length() == 0) {
                                        CustomDialogUtil.hideProgress();
                                    }

                                    for (int i = 0; i < ealbumPictureJsonArray.length(); i++) {
                                        JSONObject ealbumPictureJson = ealbumPictureJsonArray.getJSONObject(i);
                                        EAlbumPictureBean picture = new EAlbumPictureBean();
                                        picture.setId(ealbumPictureJson.getString("id"));
                                        // Only the first load looks for the requested id. A match
                                        // sets mCurrentItem to the item's index within this page,
                                        // which equals its list position because the list is empty
                                        // before an INIT merge.
                                        if (loadStatus == LOAD_STATUS_INIT && !TextUtils.isEmpty(mInitShowPictureID) && mInitShowPictureID.equals(picture.getId())) {
                                            mCurrentItem = i;
                                        }
                                        picture.setPictureName(ealbumPictureJson.getString("title"));
                                        // Each item stores its page and its index within that
                                        // page; the counter formula and the page-boundary checks
                                        // in refresh, load-more and the buttons all read them
                                        // back.
                                        picture.setPage(page);
                                        picture.setIndex(i);
                                        String imageName = ealbumPictureJson.getString("image");

                                        List<PictureTagBean> pictureTagList = new ArrayList<>();
                                        if (ealbumPictureJson.has("ealbumPictureDetailList")) {
                                            JSONArray pictureTagArray = ealbumPictureJson.getJSONArray("ealbumPictureDetailList");
                                            for (int j = 0; j < pictureTagArray.length(); j++) {
                                                JSONObject tagJson = pictureTagArray.getJSONObject(j);
                                                PictureTagBean pictureTag = new PictureTagBean();
                                                // Tags are kept by item type. A video tag needs
                                                // linkedProductId and linkedProductName, and
                                                // locationName is the label when present. A picture
                                                // tag needs a non-empty "x,y" location and a
                                                // linkedProductId; the two parts are parsed as
                                                // floats, so "0.25,0.6" gives x 0.25 and y 0.6.
                                                if (!TextUtils.isEmpty(imageName) && imageName.endsWith(".mp4")) {
                                                    if (tagJson.has("linkedProductId") && tagJson.has("linkedProductName")) {
                                                        pictureTag.setObjectId(tagJson.getString("linkedProductId"));
                                                        pictureTag.setObjectName(tagJson.optString("locationName", tagJson.getString("linkedProductName")));
                                                        pictureTag.setDirection(tagJson.getInt("direction"));
                                                        pictureTagList.add(pictureTag);
                                                    }
                                                } else {
                                                    if (tagJson.has("location") && !TextUtils.isEmpty(tagJson.getString("location")) && tagJson.has("linkedProductId")) {
                                                        pictureTag.setObjectId(tagJson.getString("linkedProductId"));
                                                        pictureTag.setObjectName(tagJson.getString("locationName"));
                                                        String[] location = tagJson.getString("location").split(",");
                                                        pictureTag.setX(Float.parseFloat(location[0]));
                                                        pictureTag.setY(Float.parseFloat(location[1]));
                                                        pictureTag.setDirection(tagJson.getInt("direction"));
                                                        pictureTagList.add(pictureTag);
                                                    }
                                                }
                                            }
                                        }
                                        picture.setPictureTagList(pictureTagList);
                                        //以.mp4结尾的为视频，其余为图片
                                        if (!TextUtils.isEmpty(imageName) && imageName.endsWith(".mp4")) {
                                            picture.setType(EAlbumPictureBean.TYPE_VIDEO);
                                            picture.setVideoUrl(imageName);
                                            // Each video gets its own player as soon as it is
                                            // parsed rather than when shown: a buffer of 50 * 1024
                                            // * 1024 = 52,428,800 bytes, software decoding, the
                                            // anti-jitter buffer strategy, a loopCount of -1 and
                                            // accurate seeking. onDestroy stops these players.
                                            VideoOptions options = new VideoOptions();
                                            options.bufferSize = 50 * 1024 * 1024;
                                            options.hardwareDecode = false;
                                            options.bufferStrategy = VideoBufferStrategy.ANTI_JITTER;
                                            options.loopCount = -1;
                                            options.isAccurateSeek = true;

                                            VodPlayer player = PlayerManager.buildVodPlayer(mActivity, picture.getVideoUrl(), options);
                                            // Retry is set up with a count of 0 and a default
                                            // delay of 3000 ms; the retry listener only shows a
                                            // toast with the retry type and count.
                                            AutoRetryConfig config = new AutoRetryConfig();
                                            config.count = 0;
                                            config.delayDefault = 3 * 1000;
                                            config.retryListener = new NEAutoRetryConfig.OnRetryListener() {
                                                @Override
                                                public void onRetry(int type, int retryCount) {
                                                    ToastUtil.showShort(mActivity, "开始重试，错误类型：" + type + "，附加信息：" + retryCount);
                                                }
                                            };
                                            player.setAutoRetryConfig(config);
                                            // The observer's overrides are empty except
                                            // onPrepared, which defers to ShortPlayerObserver.
                                            player.registerPlayerObserver(new ShortPlayerObserver(0) {

                                                @Override
                                                public void onFirstVideoRendered() {
                                                }

                                                @Override
                                                public void onPrepared(MediaInfo info) {
                                                    super.onPrepared(info);
                                                }

                                                @Override
                                                public void onError(int what, int extra) {
                                                }
                                            }, true);

                                            picture.mVodPlayer = player;

                                        } else {
                                            picture.setType(EAlbumPictureBean.TYPE_PICTURE);
                                            picture.setPictureUrl(imageName);
                                        }
                                        eAlbumPictureList.add(picture);
                                    }


                                    switch (loadStatus) {
                                        case LOAD_STATUS_INIT:
                                            // The list is empty before an INIT merge, so positions
                                            // equal the indices parsed above and mCurrentItem
                                            // stays valid. The title and counter are set only when
                                            // mCurrentItem is inside the list, which also covers
                                            // an empty album.
                                            mEAlbumPictureList.addAll(eAlbumPictureList);
                                            showPictureRecycleView(loadStatus);
                                            if (mEAlbumPictureList.size() > mCurrentItem) {
                                                mTitleTV.setText(mEAlbumPictureList.get(mCurrentItem).getPictureName());
                                                EAlbumPictureBean picture = mEAlbumPictureList.get(mCurrentItem);
                                                mPageET.setText(((picture.getPage() - 1) * ONE_PAGE_COUNT + picture.getIndex() + 1) + "/" + mTotalNum);
                                            }
                                            //处理音乐
                                            if (!TextUtils.isEmpty(mEAlbum.getMusicId()) && mEAlbumPictureList.size() > 0) {
                                                // A music URL already recorded in MusicConstant
                                                // means it was fetched earlier, so only the icon is
                                                // synced; otherwise the URL is fetched and playback
                                                // starts in getMusicUrl. Albums without music, or
                                                // with no items, hide the button.
                                                if (TextUtils.isEmpty(MusicConstant.mCurrentMusicUrl)) {
                                                    getMusicUrl(mEAlbum.getMusicId());
                                                } else {
                                                    showMusicStatusStyle();
                                                }
                                            } else {
                                                mPlayMusicIV.setVisibility(View.GONE);
                                            }
                                            break;

                                        case LOAD_STATUS_PREVIEW:
                                            // The old item's video is stopped before positions
                                            // shift. After N items are prepended, the old item
                                            // sits at mCurrentItem + N, and the pager lands one
                                            // before it, on the last item of the earlier page:
                                            // with mCurrentItem 0 and N 150 it shows position 149.
                                            if (eAlbumPictureList.size() > 0) {
                                                releaseCurrentVideo();
                                            }
                                            mEAlbumPictureList.addAll(0, eAlbumPictureList);
                                            mEAlbumPictureAdapter.notifyDataSetChanged();
                                            if (eAlbumPictureList.size() > 0) {
                                                mPreviewRV.scrollToPosition(mCurrentItem + eAlbumPictureList.size() - 1);
                                                mCurrentItem = mCurrentItem + eAlbumPictureList.size() - 1;
                                            } else {
                                                mPreviewRV.scrollToPosition(mCurrentItem + eAlbumPictureList.size());
                                                mCurrentItem = mCurrentItem + eAlbumPictureList.size();
                                            }
                                            EAlbumPictureBean picture = mEAlbumPictureList.get(mCurrentItem);
                                            mPageET.setText((picture.getPage() - 1) * ONE_PAGE_COUNT + picture.getIndex() + 1 + "/" + mTotalNum);
                                            mTitleTV.setText(mEAlbumPictureList.get(mCurrentItem).getPictureName());
                                            startAutoPlay();
                                            showMusicStatusStyle();
                                            break;

                                        case LOAD_STATUS_NEXT:
                                            // Items are appended, so existing positions stay put
                                            // and the pager moves one step to mCurrentItem + 1,
                                            // which is the first item of the new page when the
                                            // last item was current. With nothing returned, it
                                            // stays where it was.
                                            if (eAlbumPictureList.size() > 0) {
                                                releaseCurrentVideo();
                                            }
                                            mEAlbumPictureList.addAll(eAlbumPictureList);
                                            if (eAlbumPictureList.size() > 0) {
                                                mPreviewRV.scrollToPosition(mCurrentItem + 1);
                                                mCurrentItem = mCurrentItem + 1;
                                            } else {
                                                mPreviewRV.scrollToPosition(mCurrentItem);
                                            }
                                            EAlbumPictureBean picture2 = mEAlbumPictureList.get(mCurrentItem);
                                            mPageET.setText((picture2.getPage() - 1) * ONE_PAGE_COUNT + picture2.getIndex() + 1 + "/" + mTotalNum);
                                            mTitleTV.setText(mEAlbumPictureList.get(mCurrentItem).getPictureName());
                                            startAutoPlay();
                                            showMusicStatusStyle();
                                            break;

                                        default:
                                            break;
                                    }


                                    // The empty view shows only when no item is loaded at all, not
                                    // when a later page comes back empty.
                                    if (mEAlbumPictureList.size() == 0) {
                                        mEmptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        mEmptyView.setVisibility(View.GONE);
                                    }
                                    break;
                                default:
                                    // A non-zero code ends the load with the server's info text as
                                    // a toast.
                                    CustomDialogUtil.hideProgress();
                                    ToastUtil.showShort(mActivity, info);
                                    break;
                            }

                        } catch (JSONException e) {
                            CustomDialogUtil.hideProgress();
                            e.printStackTrace();
                            LogUtil.e(TAG, e.getMessage());
                            ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // On a failed request, the dialog and the matching pull indicator are
                        // closed, and the toast says whether the device is offline or the server
                        // failed.
                        CustomDialogUtil.hideProgress();
                        if (loadStatus == LOAD_STATUS_PREVIEW) {
                            mSmartRefreshLayout.finishRefresh();
                        } else if (loadStatus == LOAD_STATUS_NEXT) {
                            mSmartRefreshLayout.finishLoadMore();
                        }
                        LogUtil.e(TAG, t.getMessage());
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * Fetches the play URL for the album's music id and starts playback; the parameters go through
     * the same RequestManager.encryptParams step as in getData.
     */
    private void getMusicUrl(String musicId) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "2");
        params.put("videoId", musicId);
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getPlayInfo(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String jsonStrResult) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, jsonStrResult);
                        try {
                            JSONObject jsonObject = new JSONObject(jsonStrResult);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            switch (code) {
                                case 0:
                                    JSONObject dataJson = jsonObject.getJSONObject("data");
                                    mMusicUrl = dataJson.getString("playUrl");
                                    mPlayMusicIV.setVisibility(View.VISIBLE);
                                    // A screen the user has already left starts no music.
                                    if (isFinishing()) {
                                        break;
                                    }

                                    // Storing the URL globally lets the next getData skip this
                                    // request and only sync the icon. If a video is current, the
                                    // music is paused with reason HANDLE_PAUSE instead of started.
                                    MusicConstant.mCurrentMusicUrl = mMusicUrl;
                                    if (!itemIsVideo(mCurrentItem)) {
                                        playMusic();
                                    } else {
                                        handlePause();
                                    }
                                    break;
                                default:
                                    ToastUtil.showShort(mActivity, info);
                                    break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.e(TAG, e.getMessage());
                            ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        LogUtil.e(TAG, t.getMessage());
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.e(TAG, "onPause");
        // Only a current video is paused here; music is left to the app-status event and the
        // screen receiver.
        if (itemIsVideo(mCurrentItem)) {
            pauseCurrentVideo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.e(TAG, "onResume");
        // The flag is set only when leaving for the shop page, a chat or a tagged product, where
        // music was paused on the way out. Music resumes only if it is paused now and the current
        // item is a picture.
        if (mJumpToProductDetail) {
            mJumpToProductDetail = false;
            if (!itemIsVideo(mCurrentItem) && mPlayStatus == STATUS_PAUSE) {
                mPlayMusicIV.setImageResource(R.drawable.play_music);
                replayMusic();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as the back button in onClick: music stops unless the list screen is still in
        // the stack.
        if (!mActivityUtil.hasActivity(EPictureListActivity1.class)) {
            MusicPlayManager.stopMusic(mActivity);
        }

        super.onBackPressed();
    }

    /**
     * Pauses music at the user's request or for a video, and records HANDLE_PAUSE in
     * MusicConstant.mStatus. The screen-on and foreground handlers resume only for
     * SCREEN_OFF_PAUSE or BACKGROUND_PAUSE, so a pause made here lasts through those events.
     */
    private void handlePause() {
        mPlayMusicIV.setImageResource(R.drawable.stop_music);
        MusicConstant.mStatus = MusicConstant.HANDLE_PAUSE;
        pauseMusic();
    }

    ///////////////////////////////////////屏幕和程序状态监听事件///////////////////////////////////////////
    private BroadcastReceiver mScreenStatusReceiver = new BroadcastReceiver() {
        // These strings equal Intent.ACTION_SCREEN_ON and Intent.ACTION_SCREEN_OFF, the two
        // actions in the receiver's filter.
        String SCREEN_ON = "android.intent.action.SCREEN_ON";
        String SCREEN_OFF = "android.intent.action.SCREEN_OFF";

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e(TAG, "mScreenStatusReceiver：" + intent.getAction() + "," + MusicConstant.mStatus + "," + STATUS_PLAY);
            // Screen-off pauses playing music and records SCREEN_OFF_PAUSE, and screen-on resumes
            // only for that reason. Any other case only syncs the icon with the shared flag, so
            // music the user paused stays paused when the screen turns off and on.
            String action = intent.getAction();
            if (SCREEN_ON.equals(action)) {
                //状态2表示因熄屏而暂停
                if (MusicConstant.mStatus == MusicConstant.SCREEN_OFF_PAUSE) {
                    mPlayMusicIV.setImageResource(R.drawable.play_music);
                    replayMusic();
                } else {
                    showMusicStatusStyle();
                }
            } else if (SCREEN_OFF.equals(action)) {
                if (mPlayStatus == STATUS_PLAY) {
                    MusicConstant.mStatus = MusicConstant.SCREEN_OFF_PAUSE;
                    mPlayMusicIV.setImageResource(R.drawable.stop_music);
                    pauseMusic();
                } else {
                    showMusicStatusStyle();
                }
            }
        }
    };

    //监听程序在前台还是在后台
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateAppStatusEvent(UpdateAppStatusEvent updateAppStatusEvent) {
        // Works like the screen receiver, with BACKGROUND_PAUSE as the reason. Going to the
        // background also pauses a current video and shows its play icon; nothing here restarts
        // the video on return.
        switch (updateAppStatusEvent.getStatus()) {
            case UpdateAppStatusEvent.STATUS_FOREGROUND://程序在前台
                //状态3表示因程序进入后台而暂停
                if (MusicConstant.mStatus == MusicConstant.BACKGROUND_PAUSE) {
                    mPlayMusicIV.setImageResource(R.drawable.play_music);
                    replayMusic();
                    LogUtil.e(TAG, "updateAppStatusEvent：" + updateAppStatusEvent.getStatus() + "," + mPlayStatus);
                } else {
                    showMusicStatusStyle();
                }
                break;

            case UpdateAppStatusEvent.STATUS_BACKGROUND://程序在后台
                if (mPlayStatus == STATUS_PLAY) {
                    MusicConstant.mStatus = MusicConstant.BACKGROUND_PAUSE;
                    mPlayMusicIV.setImageResource(R.drawable.stop_music);
                    pauseMusic();
                    LogUtil.e(TAG, "updateAppStatusEvent：" + updateAppStatusEvent.getStatus() + "," + mPlayStatus);
                } else {
                    showMusicStatusStyle();
                }

                if (itemIsVideo(mCurrentItem)) {
                    EAlbumPictureBean picture = mEAlbumPictureList.get(mCurrentItem);
                    View view = mPreviewRV.getChildAt(0);
                    ImageView playVideoIV = view.findViewById(R.id.iv_item_ealbum_preview_play_video);
                    playVideoIV.setVisibility(View.VISIBLE);
                    picture.mVodPlayer.pause();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Auto-play stops, the receiver and EventBus registrations are undone, and the video
        // players built in getData are stopped. Removing every handler message comes last, so no
        // queued auto-play step runs on the destroyed screen.
        stopAutoPlay();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        unregisterReceiver(mScreenStatusReceiver);
        EventBus.getDefault().unregister(mActivity);
        // Every item's player is stopped here.
        for (EAlbumPictureBean picture : mEAlbumPictureList) {
            VodPlayer player = picture.getVodPlayer();
            if (player != null) {
                player.stop();
            }
        }

        mAutoPlayHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Starts this screen for an album, the page to load first and the item to show first; the
     * extra keys must match those read in initData. A null or empty showItemId leaves the first
     * item of that page in view.
     */
    public static void open(Activity activity, EAlbumBean eAlbum, int page, String showItemId) {
        Intent intent = new Intent(activity, EAlbumPreviewActivity3.class);
        intent.putExtra("ealbum", eAlbum);
        intent.putExtra("current_page", page);
        intent.putExtra("show_ealbum_picture_id", showItemId);
        activity.startActivity(intent);
    }
}
