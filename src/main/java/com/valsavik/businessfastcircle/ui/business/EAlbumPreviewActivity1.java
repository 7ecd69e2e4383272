/*
 * Shows an e-album's pictures in a swipeable pager, fetching them from the server in pages of 150
 * and growing the loaded range: pull-refresh puts the previous page in front and load-more adds
 * the next page at the end. Each getData response becomes two parallel lists, picture beans and
 * ImageTagLayout views, whose indexes match pager positions. Product tags on a picture open a
 * product screen when tapped. Background music runs through MusicPlayManager and the static
 * MusicConstant state that other screens share. It pauses and resumes on button taps, screen
 * off/on, app background/foreground and trips to product details. A handler moves the pager
 * forward every four seconds between touches.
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
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.vp.VpAdapter;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.EAlbumBean;
import com.valsavik.businessfastcircle.bean.EAlbumPictureBean;
import com.valsavik.businessfastcircle.bean.PictureTagBean;
import com.valsavik.businessfastcircle.event.UpdateAppStatusEvent;
import com.valsavik.businessfastcircle.global.LocalApplication;
import com.valsavik.businessfastcircle.global.constant.MusicConstant;
import com.valsavik.businessfastcircle.manager.MusicPlayManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.util.CustomDialogUtil;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.ImageUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.StyleUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.util.WechatUtil;
import com.valsavik.businessfastcircle.widget.CustomLinearLayout;
import com.valsavik.businessfastcircle.widget.ImageTagLayout;
import com.valsavik.businessfastcircle.widget.ZoomViewPager;
import com.scwang.smartrefresh.horizontal.SmartRefreshHorizontal;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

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

/**
 * 电子相册预览
 */
public class EAlbumPreviewActivity1 extends BaseActivity {
    private final static String TAG = "EAlbumPreviewActivity";

    /**
     * Tells getData how to merge a response: INIT fills the empty lists and builds the adapter,
     * PREVIEW inserts the page at the front, and NEXT appends it at the end.
     */
    public static final int LOAD_STATUS_INIT = 0;
    public static final int LOAD_STATUS_PREVIEW = 1;
    public static final int LOAD_STATUS_NEXT = 2;

    public static final int SLIDE_NONE = 0;
    public static final int SLIDE_LEFT = 1;
    public static final int SLIDE_RIGHT = 2;

    /**
     * Page size sent to the server, also used by the numbering formulas.
     */
    private static final int ONE_PAGE_COUNT = 150;

    private CustomLinearLayout mRootLL;
    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private ImageView mPlayMusicIV;
    private SmartRefreshHorizontal mSmartRefreshHorizontal;
    private ZoomViewPager mPreviewVP;

    private ImageView mLocationIV, mPreviousIV, mNextIV;
    private TextView mUnitTV;
    private EditText mPageET;
    private TextView mTotalNumTV;
    private ImageView mShareIV;
    private View mEmptyView;

    // 音乐
    private MediaPlayer mMediaPlayer;
    /**
     * Play URL returned by getMusicUrl; it is copied into the shared
     * MusicConstant.mCurrentMusicUrl just before playback starts.
     */
    private String mMusicUrl = "";
    public static final int STATUS_PLAY = 0;
    public static final int STATUS_PAUSE = 1;
    public static final int STATUS_PREPARE = -1;
    /**
     * Local copy of the music state read by the button, screen and app-status handlers; while it
     * stays STATUS_PREPARE, a tap on the music button matches neither case of the click switch and
     * does nothing.
     */
    private int mPlayStatus = STATUS_PREPARE; // -1：初始化状态，0:正在播放，1:暂停播放
    /**
     * Rotates the music button while music plays; playMusicAnimation replaces it on every call.
     */
    private ObjectAnimator mRoattionAnimator;

    /**
     * Created anew each time the share popup opens, and kept so a second tap on share, or the
     * cancel button, can dismiss it.
     */
    private PopupWindow mSharePopupWindow;

    private EAlbumBean mEAlbum;
    /**
     * Pager pages, index-aligned with mEAlbumPictureList; getData always changes both lists
     * together, so position i in either list is also pager position i.
     */
    private List<View> mViewList = new ArrayList<>();
    private List<EAlbumPictureBean> mEAlbumPictureList = new ArrayList<>();
    /**
     * Id of the picture to select once the first page arrives; it is matched only against that
     * first response, not later pages.
     */
    private String mInitShowPictureID;

    private VpAdapter mVpAdapter;
    /**
     * Pager index of the shown picture, kept current by onPageSelected; the refresh and button
     * handlers read its bean's page to decide which page to request next.
     */
    private int mCurrentItem = 0;

    /*自动轮播的时间间隔*/
    private long mAutoPlayDuration = 4000;
    /**
     * Message code of the self-repeating auto-play message posted on handler.
     */
    private int WHAT_AUTO_PLAY = 1000;
    /**
     * Guards both starting and stopping of auto-play, so clearing it would also stop
     * removeMessages from running.
     */
    private boolean mIsAutoPlay = true;

    /**
     * mCurrentPage is only the page first requested; mMaxPage and mTotalNum are overwritten by
     * each successful response's totalPage and totalSize.
     */
    private int mCurrentPage = 1, mMaxPage = 1, mTotalNum;
    /**
     * Set only when a tag tap pauses playing music, so onResume can tell that pause apart from one
     * the user made with the button.
     */
    private boolean mJumpToProductDetail = false;

    @Override
    protected int getContentViewId() {
        return R.layout.activtiy_ealbum_preview;
    }

    @Override
    public void initView() {
        mRootLL = (CustomLinearLayout) byId(R.id.ll_activity_ealbum_preview_root);
        mBackLL = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.e_album));
        mPlayMusicIV = (ImageView) byId(R.id.iv_ealbum_preview_play_music);
        mSmartRefreshHorizontal = (SmartRefreshHorizontal) byId(R.id.srl_ealbum_preview);
        StyleUtil.setSmartRefreshStyle(mActivity, mSmartRefreshHorizontal);
        // The refresh layout does not scroll its content after a load; getData repositions the
        // pager itself once the new page is merged.
        mSmartRefreshHorizontal.setEnableScrollContentWhenLoaded(false);
        mSmartRefreshHorizontal.setEnableScrollContentWhenRefreshed(false);
        // Load-more then fires only on an explicit swipe past the last picture or through
        // autoLoadMore from the next button.
        mSmartRefreshHorizontal.setEnableAutoLoadMore(false);

        mPreviewVP = (ZoomViewPager) byId(R.id.zvp_ealbum_preview);

        mLocationIV = (ImageView) byId(R.id.iv_layout_picture_operate_location);
        mPreviousIV = (ImageView) byId(R.id.iv_layout_picture_operate_previous);
        mNextIV = (ImageView) byId(R.id.iv_layout_picture_operate_next);
        mUnitTV = (TextView) byId(R.id.tv_layout_picture_operate_unit);
        mUnitTV.setText(getString(R.string.prompt_zhang));
        mPageET = (EditText) byId(R.id.et_layout_picture_operate_page);
        mTotalNumTV = (TextView) byId(R.id.tv_layout_picture_operate_total);
        // The total is hidden here because the page box already shows it as number/total.
        mTotalNumTV.setVisibility(View.GONE);
        mShareIV = (ImageView) byId(R.id.iv_layout_picture_operate_share);
        mShareIV.setVisibility(View.VISIBLE);
        mEmptyView = byId(R.id.layout_no_data);
    }

    @Override
    public void initData() {
        // Both registrations are undone in onDestroy; the screen receiver also reads mPlayMusicIV,
        // which initView has set by now.
        EventBus.getDefault().register(mActivity);
        registerScreenStatusReceiver();

        // Keys match those written by open; getData and showPictureData dereference mEAlbum, so
        // the screen must be started with an album extra.
        mEAlbum = getIntent().getParcelableExtra("ealbum");
        mCurrentPage = getIntent().getIntExtra("current_page", 1);
        mInitShowPictureID = getIntent().getStringExtra("show_ealbum_picture_id");
        LogUtil.e(TAG, "mCurrentPage：" + "mInitShowPictureID" + mCurrentPage +","+ mInitShowPictureID);
        // The dialog stays up until the initially selected picture's layout is ready, or until
        // getData meets an empty page, a non-zero code or an error.
        CustomDialogUtil.showProgress(mActivity, getString(R.string.loading_image));
        getData(mCurrentPage, LOAD_STATUS_INIT, 0);
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mPlayMusicIV.setOnClickListener(this);
        mLocationIV.setOnClickListener(this);
        mLocationIV.setOnClickListener(this);
        mPreviousIV.setOnClickListener(this);
        mNextIV.setOnClickListener(this);
        mShareIV.setOnClickListener(this);

        mSmartRefreshHorizontal.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                LogUtil.e(TAG, "onRefresh");
                // An empty list has no current bean to read, so the header is closed at once
                // instead of spinning.
                if (mEAlbumPictureList.size() == 0) {
                    mSmartRefreshHorizontal.finishRefresh();
                    return;
                }
                // The page before the current picture's page is asked for, not mCurrentPage,
                // because the loaded list may already span several pages; a picture from page 3
                // asks for page 2.
                if (mEAlbumPictureList.get(mCurrentItem).getPage() > 1) {
                    stopAutoPlay();
                    // Auto-play is stopped while a page loads. The PREVIEW and NEXT branches
                    // restart it when the request succeeds or fails.
                    getData(mEAlbumPictureList.get(mCurrentItem).getPage() - 1, LOAD_STATUS_PREVIEW, 0);
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.already_first_zhang));
                    mSmartRefreshHorizontal.finishRefresh();
                }
            }
        });

        mSmartRefreshHorizontal.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                LogUtil.e(TAG, "onLoadMore");
                if (mEAlbumPictureList.size() == 0) {
                    mSmartRefreshHorizontal.finishLoadMore();
                    return;
                }
                // Mirror of onRefresh: a picture on page 4 of 6 asks for page 5; at mMaxPage the
                // footer is closed with a toast instead.
                if (mEAlbumPictureList.get(mCurrentItem).getPage() < mMaxPage) {
                    stopAutoPlay();
                    getData(mEAlbumPictureList.get(mCurrentItem).getPage() + 1, LOAD_STATUS_NEXT, 0);
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.already_last_zhang));
                    mSmartRefreshHorizontal.finishLoadMore();
                }
            }
        });

        // Every touch on the screen passes through this listener, so a finger down halts auto-play
        // and lifting it restarts the four-second countdown from zero.
        mRootLL.setOnDispatchTouchEventListener(new CustomLinearLayout.OnDispatchTouchEventListener() {
            @Override
            public void dispatchTouchEvent(MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        stopAutoPlay();
                        break;
                    case MotionEvent.ACTION_UP:
                        startAutoPlay();
                        break;
                }
            }
        });

        mPageET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        mPreviewVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                LogUtil.e(TAG, "onPageSelected：i" + position);
                // Kept in step with the pager so the buttons, refresh handlers and tag logic all
                // read the same picture.
                mCurrentItem = position;
                // Reading the bean by pager position works only because both lists stay aligned
                // with the pager pages.
                EAlbumPictureBean eAlbumPictureBean = mEAlbumPictureList.get(mCurrentItem);
                // This is the picture's position in the whole album: (page - 1) * 150 + index + 1.
                // Example: page 3, index 4 gives 2 * 150 + 5 = 305.
                mPageET.setText(((eAlbumPictureBean.getPage() - 1) * ONE_PAGE_COUNT + eAlbumPictureBean.getIndex() + 1) + "/" + mTotalNum);
                mTitleTV.setText(mEAlbumPictureList.get(mCurrentItem).getPictureName());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_top_bar_back:
                // Music is shared with the picture list screen, so it is stopped only when no such
                // screen remains to continue it.
                if (!mActivityUtil.hasActivity(EPictureListActivity1.class)) {
                    MusicPlayManager.stopMusic(mActivity);
                }
                finish();
                break;
            case R.id.iv_ealbum_preview_play_music:
                switch (mPlayStatus) {
                    // HANDLE_PAUSE marks a pause the user chose; the screen-on and foreground
                    // handlers resume only their own pause codes, so this pause survives both.
                    case STATUS_PLAY:
                        mPlayMusicIV.setImageResource(R.drawable.stop_music);
                        MusicConstant.mStatus = MusicConstant.HANDLE_PAUSE;
                        pauseMusic();
                        break;
                    // Icons show the state: play_music while playing, stop_music while paused.
                    case STATUS_PAUSE:
                        mPlayMusicIV.setImageResource(R.drawable.play_music);
                        replayMusic();
                        break;
                }
                break;
            case R.id.iv_layout_picture_operate_location:
                if (mEAlbumPictureList.size() > 0) {
                    // Any existing picture list screen is closed so the one opened below takes its
                    // place.
                    mActivityUtil.finishActivity(EPictureListActivity1.class);

                    // The loop copies the list prefix up to and including the current picture's
                    // page, relying on ascending page order; with pages 2, 3 and 4 loaded and the
                    // current picture on page 3, pages 2 and 3 are passed.
                    ArrayList<EAlbumPictureBean> eAlbumPictureList = new ArrayList<>();
                    for (EAlbumPictureBean eAlbumPictureBean : mEAlbumPictureList) {
                        if (eAlbumPictureBean.getPage() > mEAlbumPictureList.get(mPreviewVP.getCurrentItem()).getPage()) {
                            break;
                        } else {
                            eAlbumPictureList.add(eAlbumPictureBean);
                        }
                    }

                    EAlbumPictureBean eAlbumPictureBean = mEAlbumPictureList.get(mCurrentItem);

                    // Passes the current page, picture id, the picture's album-wide number (page
                    // 3, index 4 gives 305) and the total; this screen then finishes.
                    EPictureListActivity1.open(mActivity, mEAlbum, eAlbumPictureList, mEAlbumPictureList.get(mPreviewVP.getCurrentItem()).getPage(),
                            mEAlbumPictureList.get(mPreviewVP.getCurrentItem()).getId(), (eAlbumPictureBean.getPage() - 1) * ONE_PAGE_COUNT + (eAlbumPictureBean.getIndex() + 1), mTotalNum);
                    finish();
                }
                break;
            case R.id.iv_layout_picture_operate_previous:
                if (mEAlbumPictureList.size() > 0) {
                    if (mCurrentItem > 0) {
                        mPreviewVP.setCurrentItem(mCurrentItem - 1);
                    } else if (mCurrentItem == 0 && mEAlbumPictureList.get(mCurrentItem).getPage() > 1) {
                        mSmartRefreshHorizontal.autoRefresh();
                    } else {
                        ToastUtil.showShort(mActivity, getString(R.string.already_first_zhang));
                    }
                }
                break;
            case R.id.iv_layout_picture_operate_next:
                if (mEAlbumPictureList.size() > 0) {
                    if (mCurrentItem < mEAlbumPictureList.size() - 1) {
                        mPreviewVP.setCurrentItem(mCurrentItem + 1);
                    } else if (mCurrentItem == mEAlbumPictureList.size() - 1 && mEAlbumPictureList.get(mCurrentItem).getPage() < mMaxPage) {
                        mSmartRefreshHorizontal.autoLoadMore();
                    } else {
                        ToastUtil.showShort(mActivity, getString(R.string.already_last_zhang));
                    }
                }
                break;
            case R.id.iv_layout_picture_operate_share:
                showSharePopupWindow();
                break;
        }
    }

    /**
     * Screen on/off broadcasts reach only receivers registered at runtime, so registration happens
     * in code; onDestroy unregisters it.
     */
    private void registerScreenStatusReceiver() {
        IntentFilter mScreenStatusIntentFilter = new IntentFilter();
        mScreenStatusIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        mScreenStatusIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenStatusReceiver, mScreenStatusIntentFilter);
    }

    /**
     * 屏幕亮屏/熄屏广播接收者
     */
    private BroadcastReceiver mScreenStatusReceiver = new BroadcastReceiver() {
        // These strings equal Intent.ACTION_SCREEN_ON and ACTION_SCREEN_OFF, the two actions the
        // filter accepts.
        String SCREEN_ON = "android.intent.action.SCREEN_ON";
        String SCREEN_OFF = "android.intent.action.SCREEN_OFF";

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e(TAG, "mScreenStatusReceiver：" + intent.getAction() + "," + MusicConstant.mStatus + "," + 0);
            // Screen on resumes only music the screen-off branch paused, recognised by
            // SCREEN_OFF_PAUSE; any other state just resyncs the icon from shared state.
            if (SCREEN_ON.equals(intent.getAction())) {
                if (MusicConstant.mStatus == MusicConstant.SCREEN_OFF_PAUSE) {
                    mPlayMusicIV.setImageResource(R.drawable.play_music);
                    replayMusic();
                } else {
                    showMusicStatusStyle();
                }
            } else if (SCREEN_OFF.equals(intent.getAction())) {
                // Only playing music is paused and tagged, so a user pause is not undone later by
                // screen on.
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

    private void showPictureData() {
        // POSITION_NONE makes notifyDataSetChanged recreate every page; this is needed because
        // PREVIEW inserts views at the front and shifts every position.
        mVpAdapter = new VpAdapter(mViewList) {
            @Override
            public int getItemPosition(@NonNull Object object) {
                return POSITION_NONE;
            }
        };
        // A new adapter is built only on the first load; later loads change mViewList and call
        // notifyDataSetChanged on this adapter.
        mPreviewVP.setAdapter(mVpAdapter);

        // 设置当前图片页
        LogUtil.e(TAG, "setCurrentItem：" + "mCurrentItem:" + mCurrentItem);
        mPreviewVP.setCurrentItem(mCurrentItem);
        // When the pager stays at index 0, onPageSelected does not fire, so title and number are
        // set here; any other index gets them through onPageSelected.
        if (mCurrentItem == 0 && mEAlbumPictureList.size() > mCurrentItem) {
            mTitleTV.setText(mEAlbumPictureList.get(mCurrentItem).getPictureName());
            EAlbumPictureBean eAlbumPictureBean = mEAlbumPictureList.get(mCurrentItem);
            mPageET.setText(((eAlbumPictureBean.getPage() - 1) * ONE_PAGE_COUNT + eAlbumPictureBean.getIndex() + 1) + "/" + mTotalNum);
        }

        // With music and at least one picture: a URL already in shared state means playback began
        // elsewhere, so only the icon is synced; otherwise the URL is fetched and played. Without
        // music the button is hidden.
        if (!TextUtils.isEmpty(mEAlbum.getMusicId()) && mEAlbumPictureList.size() > 0) {
            if (!TextUtils.isEmpty(MusicConstant.mCurrentMusicUrl)) {
                showMusicStatusStyle();
            } else {
                getMusicUrl(mEAlbum.getMusicId());
            }
        } else {
            mPlayMusicIV.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the local state first, then starts the spinning icon and asks MusicPlayManager to play;
     * called only after getMusicUrl stores a new URL.
     */
    private void playMusic() {
        mPlayStatus = STATUS_PLAY;
        playMusicAnimation();
        MusicPlayManager.playMusic(mApp);
    }

    /**
     * Callers set the icon and, where needed, a MusicConstant pause code before calling; this only
     * updates state, the manager and the animation.
     */
    private void pauseMusic() {
        mPlayStatus = STATUS_PAUSE;
        MusicPlayManager.pauseMusic(mApp);
        stopMusicAnimation();
    }

    /**
     * Resume path used after every pause; unlike playMusic it calls replayMusic on the manager.
     */
    private void replayMusic() {
        mPlayStatus = STATUS_PLAY;
        MusicPlayManager.replayMusic(mApp);
        playMusicAnimation();
    }

    private void playMusicAnimation() {
        // Stopping the old animator first keeps only one rotation running on the button.
        stopMusicAnimation();
        mRoattionAnimator = ObjectAnimator.ofFloat(mPlayMusicIV, "rotation", 0f, 360f);
        // One full turn every three seconds, repeated without end at constant speed.
        mRoattionAnimator.setDuration(3000);
        mRoattionAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mRoattionAnimator.setRepeatMode(ObjectAnimator.RESTART);
        mRoattionAnimator.setInterpolator(new LinearInterpolator());
        mRoattionAnimator.start();
    }

    private void stopMusicAnimation() {
        if (mRoattionAnimator != null) {
            // end() sets rotation to its final 360 degrees, which looks upright, before cancel()
            // stops it.
            mRoattionAnimator.end();
            mRoattionAnimator.cancel();
        }
    }

    /**
     * Resyncs mPlayStatus, icon and animation from the shared MusicConstant.mMusicIsPause flag, so
     * the button matches playback changed by another screen or handler.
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
     * 显示分享弹窗
     */
    private void showSharePopupWindow() {
        // A second tap on share closes an open popup instead of stacking another.
        if (mSharePopupWindow != null && mSharePopupWindow.isShowing()) {
            mSharePopupWindow.dismiss();
        } else {
            View view = mInflater.inflate(R.layout.popwindow_share, null);

            TextView wechatCircle_TV = (TextView) view.findViewById(R.id.tv_popwindow_share_wechat_circle);
            TextView wechatFriend_TV = (TextView) view.findViewById(R.id.tv_popwindow_share_wechat_friend);
            TextView cancel_TV = (TextView) view.findViewById(R.id.tv_popwindow_share_cancel);

            // Both share buttons build the same title and description; they differ in link host,
            // thumbnail encoding and the final scene argument, 0 here and 1 for the circle button.
            wechatFriend_TV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!WechatUtil.isWechatInstalled(LocalApplication.mIWXApi)) {
                        ToastUtil.showShort(mActivity, getString(R.string.prompt_please_install_wechat));
                        return;
                    }
                    // Glide's submit().get() blocks until the cover is fetched, so the work runs
                    // on a new thread rather than the main thread.
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            String title = mEAlbum.getIssue();
                            // An empty issue falls back to the album name from resources.
                            if (TextUtils.isEmpty(title)) {
                                title = getString(R.string.e_album);
                            }

                            String content = mEAlbum.getRemark();
                            byte[] thumb = null;
                            Bitmap bitmap = null;
                            try {
                                bitmap = Glide.with(mActivity).asBitmap().load(mEAlbum.getCover()).submit().get();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // If the cover download fails, thumb stays null and the share call
                            // still goes ahead without a thumbnail.
                            if (bitmap != null) {
                                thumb = ImageUtil.getStaticSizeBitmapByteByBitmap(bitmap, 32, Bitmap.CompressFormat.PNG);
                            }
                            WechatUtil.wechatShare("https://www.album-share.example/h5Album/album.html?albumId=" + mEAlbum.getId() + "&videoId=" + mEAlbum.getMusicId(),
                                    title, content, thumb, 0);
                        }
                    }.start();
                }
            });

            wechatCircle_TV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!WechatUtil.isWechatInstalled(LocalApplication.mIWXApi)) {
                        ToastUtil.showShort(mActivity, getString(R.string.prompt_please_install_wechat));
                        return;
                    }
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            String title = mEAlbum.getIssue();
                            if (TextUtils.isEmpty(title)) {
                                title = getString(R.string.e_album);
                            }

                            String content = mEAlbum.getRemark();
                            byte[] thumb = null;
                            Bitmap bitmap = null;
                            try {
                                bitmap = Glide.with(mActivity).asBitmap().load(mEAlbum.getCover()).submit().get();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (bitmap != null) {
                                // Same flow as the friend share, but the thumbnail is encoded with
                                // bitmap2BytesHighPre.
                                thumb = ImageUtil.bitmap2BytesHighPre(bitmap, 32);
                            }
                            WechatUtil.wechatShare("http://album-mirror.example/h5Album/album.html?albumId=" + mEAlbum.getId() + "&videoId=" + mEAlbum.getMusicId(),
                                    title, content, thumb, 1);
                        }
                    }.start();
                }
            });

            cancel_TV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSharePopupWindow.dismiss();
                }
            });
            // Full-screen popup over the root; it closes only through cancel or a second tap on
            // share.
            mSharePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mSharePopupWindow.showAtLocation(mRootLL, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * Fetches one 1-based page of pictures and merges it by loadStatus; each bean records its page
     * and index so album-wide numbers and neighbouring pages can be worked out later.
     */
    private void getData(int page, int loadStatus, int operationCode) {
        Map<String, String> map = new HashMap<>();
        map.put("ealbumId", mEAlbum.getId());
        map.put("page", page + "");
        map.put("pageCount", ONE_PAGE_COUNT + "");
        LogUtil.e(TAG, map.toString());
        // RequestManager encrypts the parameter map before the call is queued.
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).getAllEalbumPictureByEalbumId(RequestManager.encryptParams(map)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(TAG, result);
                // The header or footer is closed before parsing, so it closes whatever the
                // response holds.
                switch (loadStatus) {
                    case LOAD_STATUS_PREVIEW:
                        mSmartRefreshHorizontal.finishRefresh();
                        break;
                    case LOAD_STATUS_NEXT:
                        mSmartRefreshHorizontal.finishLoadMore();
                        break;
                }
                try {
                    JSONObject resultObject = new JSONObject(result);
                    String info = resultObject.getString("info");
                    // Only code 0 counts as success; any other code hides the dialog and shows the
                    // server's info text.
                    if (resultObject.getInt("code") == 0) {
                        List<EAlbumPictureBean> eAlbumPictureList = new ArrayList<>();
                        final List<View> viewList = new ArrayList<>();
                        JSONObject jsonObject = resultObject.getJSONObject("data");
                        mMaxPage = jsonObject.getInt("totalPage");
                        mTotalNum = jsonObject.getInt("totalSize");
                        mTotalNumTV.setText(getString(R.string.format_total_zhang, jsonObject.getInt("totalSize")));

                        JSONArray picturesArray = jsonObject.getJSONArray("ealbumPictureList");
                        // With no pictures, no layout-ready callback fires, so the dialog is
                        // hidden here.
                        if (picturesArray.length() == 0) {
                            CustomDialogUtil.hideProgress();
                        }
                        for (int i = 0; i < picturesArray.length(); i++) {
                            JSONObject pictureObject = picturesArray.getJSONObject(i);
                            final EAlbumPictureBean eAlbumPictureBean = new EAlbumPictureBean();
                            eAlbumPictureBean.setId(pictureObject.getString("id"));
                            // Only the first load picks a start picture; if the id is absent from
                            // that page, mCurrentItem keeps its starting value of 0.
                            if (loadStatus == LOAD_STATUS_INIT) {
                                if (!TextUtils.isEmpty(mInitShowPictureID) && mInitShowPictureID.equals(eAlbumPictureBean.getId())) {
                                    mCurrentItem = i;
                                }
                            }
                            eAlbumPictureBean.setPictureName(pictureObject.getString("title"));
                            eAlbumPictureBean.setPictureUrl(pictureObject.getString("image"));
                            // Page and index are stored per picture because the merged list mixes
                            // pages and its indexes no longer match positions within a page.
                            eAlbumPictureBean.setPage(page);
                            eAlbumPictureBean.setIndex(i);

                            List<PictureTagBean> pictureTagList = new ArrayList<>();
                            if (pictureObject.has("ealbumPictureDetailList")) {
                                JSONArray tagArray = pictureObject.getJSONArray("ealbumPictureDetailList");
                                for (int j = 0; j < tagArray.length(); j++) {
                                    JSONObject tagObject = tagArray.getJSONObject(j);
                                    PictureTagBean pictureTag = new PictureTagBean();
                                    // A tag is kept only with a non-empty location and both linked
                                    // product keys; other entries are skipped.
                                    if (tagObject.has("location") && !TextUtils.isEmpty(tagObject.getString("location")) &&
                                            tagObject.has("linkedProductId") && tagObject.has("linkedProductName")) {
                                        pictureTag.setObjectId(tagObject.getString("linkedProductId"));
                                        // The label prefers locationName and falls back to
                                        // linkedProductName.
                                        pictureTag.setObjectName(tagObject.optString("locationName", tagObject.getString("linkedProductName")));
                                        // location holds x and y in pixels of the source image,
                                        // separated by a comma.
                                        String[] loacations = tagObject.getString("location").split(",");
                                        pictureTag.setX(Float.parseFloat(loacations[0]));
                                        pictureTag.setY(Float.parseFloat(loacations[1]));
                                        pictureTagList.add(pictureTag);
                                    }
                                }
                            }
                            eAlbumPictureBean.setPictureTagList(pictureTagList);
                            eAlbumPictureList.add(eAlbumPictureBean);
                            final int position = i;

                            final ImageTagLayout imageTagLayout = new ImageTagLayout(mApp);
                            // Tagged pictures load the bitmap through Glide to learn its pixel
                            // size, which the tag coordinates need.
                            if (eAlbumPictureBean.getPictureTagList().size() > 0) {
                                Glide.with(mApp).asBitmap().load(eAlbumPictureBean.getPictureUrl()).into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        if (eAlbumPictureBean.getPictureTagList().size() > 0) {
                                            List<PictureTagBean> pictureTagList = eAlbumPictureBean.getPictureTagList();
                                            List<ImageTagLayout.TagBean> tagList = new ArrayList<>();
                                            for (PictureTagBean pictureTagBean : pictureTagList) {
                                                // Pixel coordinates become fractions of the bitmap;
                                                // x 300 on a 600-wide image gives 0.5.
                                                float x = pictureTagBean.getX() / resource.getWidth();
                                                float y = pictureTagBean.getY() / resource.getHeight();
                                                tagList.add(new ImageTagLayout.TagBean(0, x, y, pictureTagBean));
                                            }
                                            // Tags are added only from the layout-ready callback.
                                            imageTagLayout.setOnLayoutReadyListener(new ImageTagLayout.OnLayoutReadyListener() {
                                                @Override
                                                public void onLayoutReady() {
                                                    LogUtil.e(TAG, "onLayoutReady：" + position);
                                                    imageTagLayout.addTags(tagList);

                                                    // The dialog hides when the picture opened first is
                                                    // ready; for a tagged picture that needs both the
                                                    // bitmap and the layout.
                                                    if (loadStatus == LOAD_STATUS_INIT && position == mCurrentItem) {
                                                        CustomDialogUtil.hideProgress();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                            // The view is added at index i, keeping viewList aligned with
                            // eAlbumPictureList.
                            viewList.add(imageTagLayout);
                            imageTagLayout.setImage(eAlbumPictureBean.getPictureUrl());
                            imageTagLayout.setOnTagClickListener(new ImageTagLayout.OnTagClickListener() {
                                @Override
                                public void onTagClick(View view, ImageTagLayout.TagBean tagBean) {
                                    // Playing music is paused before leaving for the product
                                    // screen; if it was already paused nothing is flagged and
                                    // onResume leaves it paused.
                                    if (mPlayStatus == STATUS_PLAY) {
                                        mPlayMusicIV.setImageResource(R.drawable.stop_music);
                                        pauseMusic();
                                        // Consumed in onResume to resume the music paused just above.
                                        mJumpToProductDetail = true;
                                    }
                                    ProductDetailActivity1.open(mActivity, ((PictureTagBean) tagBean.object).getObjectId());
                                }
                            });

                            // Untagged pictures need no bitmap size, so their ready listener is
                            // set directly and only hides the dialog.
                            if (eAlbumPictureBean.getPictureTagList().size() == 0) {
                                imageTagLayout.setOnLayoutReadyListener(new ImageTagLayout.OnLayoutReadyListener() {
                                    @Override
                                    public void onLayoutReady() {
                                        LogUtil.e(TAG, "onLayoutReady：" + position);
                                        if (loadStatus == LOAD_STATUS_INIT && position == mCurrentItem) {
                                            CustomDialogUtil.hideProgress();
                                        }
                                    }
                                });
                            }
                        }

                        switch (loadStatus) {
                            case LOAD_STATUS_INIT:
                                mEAlbumPictureList.addAll(eAlbumPictureList);
                                mViewList.addAll(viewList);
                                showPictureData();
                                break;
                            case LOAD_STATUS_PREVIEW:
                                // The new page goes in front of both lists, shifting every old
                                // position up by its size.
                                mEAlbumPictureList.addAll(0, eAlbumPictureList);
                                mViewList.addAll(0, viewList);

                                mVpAdapter.notifyDataSetChanged();
                                if (eAlbumPictureList.size() > 0) {
                                    // mCurrentItem still holds the old index: the old item 0 moved
                                    // to n, so n - 1 is the picture just before it. With 150
                                    // prepended while on index 0, index 149, the last of the
                                    // previous page, is shown, without animation.
                                    mPreviewVP.setCurrentItem(mCurrentItem + eAlbumPictureList.size() - 1, false);
                                } else {
                                    mPreviewVP.setCurrentItem(mCurrentItem + eAlbumPictureList.size(), false);
                                }
                                // Auto-play, stopped in onRefresh, restarts here and the music
                                // icon is resynced.
                                startAutoPlay();
                                showMusicStatusStyle();
                                break;
                            case LOAD_STATUS_NEXT:
                                mEAlbumPictureList.addAll(eAlbumPictureList);
                                mViewList.addAll(viewList);

                                mVpAdapter.notifyDataSetChanged();
                                if (eAlbumPictureList.size() > 0) {
                                    // When the last loaded picture was showing, mCurrentItem + 1
                                    // is the first new one: at 149 with 150 appended, the pager
                                    // moves to 150.
                                    mPreviewVP.setCurrentItem(mCurrentItem + 1);
                                } else {
                                    mPreviewVP.setCurrentItem(mCurrentItem);
                                }
                                startAutoPlay();
                                showMusicStatusStyle();
                                break;
                        }
                        // The empty view follows the whole merged list, not just this response.
                        if (mEAlbumPictureList.size() == 0) {
                            mEmptyView.setVisibility(View.VISIBLE);
                        } else {
                            mEmptyView.setVisibility(View.GONE);
                        }
                    } else {
                        CustomDialogUtil.hideProgress();
                        ToastUtil.showShort(mActivity, info);
                    }
                } catch (JSONException e) {
                    // Malformed JSON hides the dialog and shows a generic data error; the shared
                    // lists stay unchanged because merging happens only after parsing.
                    CustomDialogUtil.hideProgress();
                    e.printStackTrace();
                    LogUtil.e(TAG, e.getMessage());
                    ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors hide the dialog, close any open header or footer and restart auto-play;
                // the toast tells a lost connection from a server error.
                CustomDialogUtil.hideProgress();
                switch (loadStatus) {
                    case LOAD_STATUS_PREVIEW:
                        mSmartRefreshHorizontal.finishRefresh();
                        startAutoPlay();
                        break;
                    case LOAD_STATUS_NEXT:
                        mSmartRefreshHorizontal.finishLoadMore();
                        startAutoPlay();
                        break;
                }
                LogUtil.e(TAG, e.getMessage());
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * 获取播放音乐基本信息
     * @param videoId 音乐ID
     */
    private void getMusicUrl(String videoId) {
        // Asks the server for the track's play URL; on any failure only a toast appears and
        // mPlayStatus stays STATUS_PREPARE, so the music button does nothing.
        Map<String, String> map = new HashMap<>();
        map.put("type", "2");
        map.put("videoId", videoId);
        LogUtil.e(TAG, map.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).getPlayInfo(RequestManager.encryptParams(map)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String result) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, result);

                try {
                    JSONObject resultObject = new JSONObject(result);
                    String info = resultObject.getString("info");
                    if (resultObject.getInt("code") == 0) {
                        JSONObject jsonObject = resultObject.getJSONObject("data");
                        mMusicUrl = jsonObject.getString("playUrl");
                        mPlayMusicIV.setVisibility(View.VISIBLE);
                        // A screen the user has already left starts no music.
                        if (isFinishing()) {
                            return;
                        }
                        // Storing the URL in shared state lets later screens see music already set
                        // up and only sync their icon.
                        MusicConstant.mCurrentMusicUrl = mMusicUrl;
                        playMusic();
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
            public void onError(Throwable e) {
                LogUtil.e(TAG, e.getMessage());
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * Each message moves the pager one picture forward with animation, or wraps to 0 without it at
     * the end of the loaded list, then posts the next message; at 299 of 300 loaded the next tick
     * shows 0 and no page is fetched.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == WHAT_AUTO_PLAY) {
                if (mPreviewVP != null && mIsAutoPlay) {
                    /*收到消息以后，将banner的图片向下一位滑动*/
                    if (mPreviewVP.getCurrentItem() < mViewList.size() - 1) {
                        mPreviewVP.setCurrentItem(mPreviewVP.getCurrentItem() + 1, true);
                    } else {
                        mPreviewVP.setCurrentItem(0, false);
                    }
                    handler.sendEmptyMessageDelayed(WHAT_AUTO_PLAY, mAutoPlayDuration);
                }
            }
            // Returning false lets Handler's own handleMessage run as well.
            return false;
        }
    });

    /**
     * 开启轮播
     */
    private void startAutoPlay() {
        //先清除已有消息
        stopAutoPlay();
        // Only one message is ever queued, so repeated calls restart the 4000 ms delay instead of
        // stacking parallel chains.
        if (mIsAutoPlay) {
            handler.sendEmptyMessageDelayed(WHAT_AUTO_PLAY, mAutoPlayDuration);
        }
    }

    private void stopAutoPlay() {
        if (mIsAutoPlay) {
            handler.removeMessages(WHAT_AUTO_PLAY);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.e(TAG, "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.e(TAG, "onResume");
        // The flag is cleared first so only the return from that product screen resumes music.
        if (mJumpToProductDetail) {
            mJumpToProductDetail = false;
            if (mPlayStatus == STATUS_PAUSE) {
                mPlayMusicIV.setImageResource(R.drawable.play_music);
                replayMusic();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as the back button: music stops only when no picture list screen will continue
        // it.
        if (!mActivityUtil.hasActivity(EPictureListActivity1.class)) {
            MusicPlayManager.stopMusic(mActivity);
        }
        super.onBackPressed();
    }

    /**
     * EventBus delivers this on the main thread, so views are touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateAppStatusEvent(UpdateAppStatusEvent event) {
        switch (event.getStatus()) {
            case UpdateAppStatusEvent.STATUS_FOREGROUND:
                // Foreground resumes only music the background branch paused, tagged
                // BACKGROUND_PAUSE.
                if (MusicConstant.mStatus == MusicConstant.BACKGROUND_PAUSE) {

                    mPlayMusicIV.setImageResource(R.drawable.play_music);
                    replayMusic();
                    LogUtil.e(TAG, "updateAppStatusEvent：" + event.getStatus() + "," + mPlayStatus);
                } else {
                    showMusicStatusStyle();
                }
                break;
            case UpdateAppStatusEvent.STATUS_BACKGROUND:
                // Only playing music is paused and tagged; a user pause keeps HANDLE_PAUSE and
                // stays paused.
                if (mPlayStatus == STATUS_PLAY) {
                    MusicConstant.mStatus = MusicConstant.BACKGROUND_PAUSE;
                    mPlayMusicIV.setImageResource(R.drawable.stop_music);
                    pauseMusic();
                    LogUtil.e(TAG, "updateAppStatusEvent：" + event.getStatus() + "," + mPlayStatus);
                } else {
                    showMusicStatusStyle();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removing queued auto-play messages stops the handler from scrolling this destroyed
        // screen; the receiver and EventBus registrations made in initData are then undone.
        stopAutoPlay();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        unregisterReceiver(mScreenStatusReceiver);

        EventBus.getDefault().unregister(mActivity);
    }

    /**
     * Extras written here are read back in initData; currentPage is the first page fetched, and
     * showEAlbumPictureId picks the picture within it.
     */
    public static void open(Activity activity, EAlbumBean eAlbum, int currentPage, String showEAlbumPictureId) {
        Intent intent = new Intent(activity, EAlbumPreviewActivity1.class);
        intent.putExtra("ealbum", eAlbum);
        intent.putExtra("current_page", currentPage);
        intent.putExtra("show_ealbum_picture_id", showEAlbumPictureId);
        activity.startActivity(intent);
    }
}
