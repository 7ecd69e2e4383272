/*
 * Shows an e-album's pictures one at a time in a swipeable pager. Pictures are fetched in pages of
 * 60 and more pages are added at either end when the user pulls past the first or last loaded
 * picture. getData turns each page into picture beans plus one ImageTagLayout view per picture,
 * with product tags that open the product screen when tapped. It then builds the pager and a
 * snapping horizontal strip, or inserts the page in front, or appends it behind.
 * mEAlbumPictureList and mViewList are kept in the same order, and mCurrentItem indexes both. The
 * counter shows each picture's number across the whole album, a Handler advances the pager every
 * few seconds between touches, the album's music is looked up and looped, and a popup shares the
 * album to WeChat from a background thread.
 */
package com.valsavik.businessfastcircle.ui.business;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.adapter.vp.VpAdapter;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.EAlbumBean;
import com.valsavik.businessfastcircle.bean.EAlbumPictureBean;
import com.valsavik.businessfastcircle.bean.PictureTagBean;
import com.valsavik.businessfastcircle.global.LocalApplication;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started through open(), whose extras initData reads back. Screen state is set up in the
 * initView, initData and initEvent overrides, and every button click arrives in onClick.
 */
public class EAlbumPreviewActivity2 extends BaseActivity {

    private static final String TAG = "EAlbumPreviewActivity";
    /**
     * Sent as pageCount and also used to turn a picture's page and index into its number in the
     * album; for example page 3, index 4 gives (3 - 1) * 60 + 4 + 1 = 125.
     */
    private static final int ONE_PAGE_COUNT = 60;
    /**
     * 正在播放
     */
    public static final int STATUS_PLAY = 0;
    /**
     * 停止播放
     */
    public static final int STATUS_STOP = 1;
    public static final int SLIDE_NONE = 0;
    public static final int SLIDE_LEFT = 1;
    public static final int SLIDE_RIGHT = 2;
    /**
     * Tells getData how to merge the page it fetched: INIT builds the pager and strip from
     * nothing, PREVIEW inserts an earlier page in front, and NEXT appends a later page behind.
     */
    public static final int LOAD_STATUS_INIT = 0;
    public static final int LOAD_STATUS_PREVIEW = 1;
    public static final int LOAD_STATUS_NEXT = 2;
    private MediaPlayer mMediaPlayer;
    /**
     * Stays empty until getMusicUrl succeeds; playMusic hands it to the player as the data source.
     */
    private String mMusicUrl = "";

    /**
     * Flipped only by playMusic and stopMusic; the music button's click reads it to decide which
     * of the two to call.
     */
    private int mPlayStatus = STATUS_STOP;
    private VpAdapter mVpAdapter;
    private SmartRefreshHorizontal mSmartRefreshHorizontal;
    private ZoomViewPager mPreviewVP;
    private RecyclerView mPreviewRV;
    private ImageView mPreviousIV;
    private ImageView mNextIV;
    private TextView mUnitTV;
    private EditText mPageET;
    private TextView mTotalNumTV;
    private ImageView mLocationIV;
    private ImageView mShareIV;

    /**
     * Entry i here is the pager page for entry i of mEAlbumPictureList. getData always adds to
     * both lists at the same position, so one index (mCurrentItem) addresses a view and its
     * picture alike.
     */
    private List<View> mViewList = new ArrayList<>();
    private List<EAlbumPictureBean> mEAlbumPictureList = new ArrayList<>();
    private EAlbumBean mEAlbum;
    //当前位置
    private int mCurrentItem = 0;
    private ImageView mPlayMusicIV;
    private TextView mTitleTV;
    private LinearLayout mBackLL;
    private PopupWindow mSharePopupWindow;
    /**
     * The message code the handler treats as an auto-advance tick; only startAutoPlay queues it
     * and stopAutoPlay removes it.
     */
    private int WHAT_AUTO_PLAY = 1000;
    /**
     * Gates both the tick handler and start/stop; when it is false no tick is queued, removed or
     * acted on.
     */
    private boolean mIsAutoPlay = true;
    private CustomLinearLayout mRootLL;
    /**
     * Delay in milliseconds between auto-advance ticks, so 4000 moves the pager every four
     * seconds.
     */
    private long mAutoPlayDuration = 4000;
    /**
     * The page the caller asked for, used only by the first request; later requests work from the
     * current picture's own page.
     */
    private int mCurrentPage = 1;
    //翻页总页数
    private int mMaxPage = 1;
    //图片总数
    private int mTotalNum;
    //入参打开指定的图片ID
    private String mInitShowPictureID;
    /**
     * Adapter for the horizontal strip, created once in showPictureRecycleView over
     * mEAlbumPictureList and refreshed with notifyDataSetChanged whenever getData changes that
     * list.
     */
    private RecyclerCommonAdapter<EAlbumPictureBean> mEAlbumPictureAdapter;
    /**
     * Each tick moves the pager one picture forward with animation and then queues the next tick,
     * so the chain keeps running until stopAutoPlay removes the pending message.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == WHAT_AUTO_PLAY) {
                // Returning without reposting ends the tick chain for good until startAutoPlay is
                // called again.
                if (mPreviewVP == null || !mIsAutoPlay) {
                    return false;
                }
                // On the last loaded picture a tick moves nothing but still reposts, so auto-play
                // never triggers loading the next page.
                if (mPreviewVP.getCurrentItem() < mViewList.size() - 1) {
                    LogUtil.e(TAG, "handleMessage：currentItem" + mPreviewVP.getCurrentItem());
                    mPreviewVP.setCurrentItem(mPreviewVP.getCurrentItem() + 1, true);
                }
                handler.sendEmptyMessageDelayed(WHAT_AUTO_PLAY, mAutoPlayDuration);
            }
            return false;
        }
    });

    @Override
    protected int getContentViewId() {
        return R.layout.activtiy_ealbum_preview_2;
    }

    @Override
    public void initView() {
        mRootLL = byId(R.id.ll_activity_ealbum_preview_root);
        mBackLL = byId(R.id.ll_layout_top_bar_back);
        mTitleTV = byId(R.id.tv_layout_top_bar_title);
        // Generic album title shown until a picture is selected, which replaces it with that
        // picture's name.
        mTitleTV.setText(getString(R.string.e_album));
        mPlayMusicIV = byId(R.id.iv_ealbum_preview_play_music);
        mSmartRefreshHorizontal = byId(R.id.srl_horizontal_ealbum_preview);
        StyleUtil.setSmartRefreshStyle(mActivity, mSmartRefreshHorizontal);
        //上下拉的时候页面不滑动
        mSmartRefreshHorizontal.setEnableScrollContentWhenLoaded(false);
        mSmartRefreshHorizontal.setEnableScrollContentWhenRefreshed(false);
        //关闭自动加载更多
        mSmartRefreshHorizontal.setEnableAutoLoadMore(false);
        mPreviewVP = byId(R.id.zvp_ealbum_preview);
        mPreviewRV = byId(R.id.rv_ealbum_preview);
        mLocationIV = byId(R.id.iv_layout_picture_operate_location);
        mPreviousIV = byId(R.id.iv_layout_picture_operate_previous);
        mNextIV = byId(R.id.iv_layout_picture_operate_next);
        mUnitTV = byId(R.id.tv_layout_picture_operate_unit);
        mUnitTV.setText(getString(R.string.prompt_zhang));
        mPageET = byId(R.id.et_layout_picture_operate_page);
        mTotalNumTV = byId(R.id.tv_layout_picture_operate_total);
        // The separate total is hidden because the page field already shows the count as
        // "n/total".
        mTotalNumTV.setVisibility(View.GONE);
        mShareIV = byId(R.id.iv_layout_picture_operate_share);
        mShareIV.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        // The album must be present: getData and showPictureData read its id and music id without
        // a null check.
        mEAlbum = getIntent().getParcelableExtra("ealbum");
        // Falls back to page 1 when the caller passes no page.
        mCurrentPage = getIntent().getIntExtra("current_page", 1);
        // May be null or empty, in which case the first picture of the fetched page is shown.
        mInitShowPictureID = getIntent().getStringExtra("show_ealbum_picture_id");
        LogUtil.e(TAG, "mCurrentPage：mInitShowPictureID" + mCurrentPage + "," + mInitShowPictureID);
        // The initial load; its success path builds the pager and the strip, so nothing is shown
        // before it returns.
        getData(mCurrentPage, LOAD_STATUS_INIT, SLIDE_NONE);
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
        // Pulling from the start edge lands here, and so does the previous button on the first
        // loaded picture, through autoRefresh.
        mSmartRefreshHorizontal.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                LogUtil.e(TAG, "onRefresh");
                // Loads the page before the current picture's page, not mCurrentPage, since
                // several pages may already be loaded. With no picture loaded only the toast shows.
                if (mEAlbumPictureList.size() > 0 && mEAlbumPictureList.get(mCurrentItem).getPage() > 1) {
                    // Auto-play pauses while the request runs; getData restarts it for PREVIEW on
                    // both success and error.
                    stopAutoPlay();
                    getData(mEAlbumPictureList.get(mCurrentItem).getPage() - 1, LOAD_STATUS_PREVIEW, SLIDE_NONE);
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.already_first_zhang));
                    mSmartRefreshHorizontal.finishRefresh();
                }
            }
        });
        // Mirror of the refresh listener: it asks for the page after the current picture's page,
        // up to mMaxPage. With no pictures or on the last page it only shows a toast and closes
        // the spinner.
        mSmartRefreshHorizontal.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                LogUtil.e(TAG, "onLoadMore");
                if (mEAlbumPictureList.size() > 0 && mEAlbumPictureList.get(mCurrentItem).getPage() < mMaxPage) {
                    stopAutoPlay();
                    getData(mEAlbumPictureList.get(mCurrentItem).getPage() + 1, LOAD_STATUS_NEXT, SLIDE_NONE);
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.already_last_zhang));
                    mSmartRefreshHorizontal.finishLoadMore();
                }
            }
        });
        // Every touch on the root layout is reported here: finger down pauses auto-play and finger
        // up restarts it. Because startAutoPlay first removes any pending tick, the four-second
        // countdown always begins again from zero after a touch.
        mRootLL.setOnDispatchTouchEventListener(new CustomLinearLayout.OnDispatchTouchEventListener() {
            @Override
            public void dispatchTouchEvent(MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        stopAutoPlay();
                        break;
                    case MotionEvent.ACTION_UP:
                        startAutoPlay();
                        break;
                    default:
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
            public void afterTextChanged(Editable s) {
            }
        });
        // Keeps mCurrentItem in step with the pager and refreshes the counter and title for every
        // selected page.
        mPreviewVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                LogUtil.e(TAG, "onPageSelected：i" + position);
                mCurrentItem = position;
                // get(position) relies on mViewList and mEAlbumPictureList having the same length,
                // which getData keeps by adding to both together.
                EAlbumPictureBean eAlbumPictureBean = mEAlbumPictureList.get(mCurrentItem);
                // With page 2, index 0 and 150 pictures in all this shows "61/150".
                mPageET.setText((eAlbumPictureBean.getPage() - 1) * ONE_PAGE_COUNT + eAlbumPictureBean.getIndex() + 1 + "/" + mTotalNum);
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
                finish();
                break;
            case R.id.iv_ealbum_preview_play_music:
                // The icon is changed first, then stopMusic or playMusic flips mPlayStatus to the
                // other value.
                switch (mPlayStatus) {
                    case STATUS_PLAY:
                        mPlayMusicIV.setImageResource(R.drawable.stop_music);
                        stopMusic();
                        break;
                    case STATUS_STOP:
                        mPlayMusicIV.setImageResource(R.drawable.play_music);
                        playMusic();
                        break;
                    default:
                        break;
                }
                break;
            // Closes EPictureListActivity1 if it is open, reopens it positioned at the current
            // picture, and then closes this preview. Nothing happens before any picture has
            // loaded.
            case R.id.iv_layout_picture_operate_location: {
                //1、关闭回源Activity
                //2、跳转回源页面到指定item
                if (mEAlbumPictureList.size() > 0) {
                    mActivityUtil.finishActivity(EPictureListActivity1.class);
                    ArrayList<EAlbumPictureBean> localEAlbumPictureList = new ArrayList<>();
                    // The loop stops at the first entry whose page is greater than the current
                    // picture's page, leaving out later pages. For example, with pages 2, 3 and 4
                    // loaded and the current picture on page 3, only the entries of pages 2 and 3
                    // are passed.
                    for (EAlbumPictureBean ealbumPictureBean : mEAlbumPictureList) {
                        if (ealbumPictureBean.getPage() > mEAlbumPictureList.get(mCurrentItem).getPage()) {
                            break;
                        }
                        localEAlbumPictureList.add(ealbumPictureBean);
                    }
                    EAlbumPictureBean eAlbumPictureBean = mEAlbumPictureList.get(mCurrentItem);
                    // Passes the album, the cut list, the current page, the picture id, the
                    // picture's number in the album (same formula as the counter) and the total
                    // count.
                    EPictureListActivity1.open(mActivity, mEAlbum, localEAlbumPictureList, eAlbumPictureBean.getPage(), eAlbumPictureBean.getId(), (eAlbumPictureBean.getPage() - 1) * ONE_PAGE_COUNT + eAlbumPictureBean.getIndex() + 1, mTotalNum);
                    // Finishing here keeps this preview from staying below the reopened list.
                    finish();
                }
                break;
            }
            // Inside the loaded range the pager just moves back one picture. On the first loaded
            // picture, if earlier pages exist, autoRefresh runs the refresh listener to load the
            // page before; otherwise a toast appears.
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
            // Inside the loaded range the pager moves one picture forward. On the last loaded
            // picture, if later pages exist, autoLoadMore runs the load-more listener; otherwise a
            // toast appears.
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
            default:
                break;
        }
    }

    /**
     * Builds the pager on the first load. Returning POSITION_NONE makes ViewPager recreate every
     * page on notifyDataSetChanged, which is needed because a PREVIEW load inserts views in front
     * and shifts every position.
     */
    private void showPictureData() {
        mVpAdapter = new VpAdapter(mViewList) {
            @Override
            public int getItemPosition(@NonNull Object object) {
                return POSITION_NONE;
            }
        };
        mPreviewVP.setAdapter(mVpAdapter);
        LogUtil.e(TAG, "setCurrentItem：mCurrentItem:" + mCurrentItem);
        // At this point mCurrentItem is the index of the requested picture found in getData, or 0.
        mPreviewVP.setCurrentItem(mCurrentItem);
        // ViewPager fires onPageSelected only when the selected index changes, so for index 0 the
        // title and counter are filled here; other indexes get them from the listener.
        if (mCurrentItem == 0 && mEAlbumPictureList.size() > mCurrentItem) {
            mTitleTV.setText(mEAlbumPictureList.get(mCurrentItem).getPictureName());
            EAlbumPictureBean eAlbumPictureBean = mEAlbumPictureList.get(mCurrentItem);
            mPageET.setText((eAlbumPictureBean.getPage() - 1) * ONE_PAGE_COUNT + eAlbumPictureBean.getIndex() + 1 + "/" + mTotalNum);
        }
        //音乐信息
        if (!TextUtils.isEmpty(mEAlbum.getMusicId())) {
            getMusicUrl(mEAlbum.getMusicId());
        } else {
            mPlayMusicIV.setVisibility(View.GONE);
        }
    }

    /**
     * Creates one player on first use and reuses it afterwards. Each call sets looping and the
     * data source and starts an asynchronous prepare, and playback begins in onPrepared.
     * setDataSource is only allowed on an idle player, which is why stopMusic resets it between
     * calls.
     */
    private void playMusic() {
        mPlayStatus = STATUS_PLAY;
        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // prepareAsync returns before the player is ready, so starting has to wait
                        // for this callback.
                        mMediaPlayer.start();
                    }
                });
                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        LogUtil.e(TAG, "onError：" + what);
                        return false;
                    }
                });
            }
            //设置一直播放(循环)
            mMediaPlayer.setLooping(true);
            mMediaPlayer.setDataSource(mMusicUrl);
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * reset returns the player to its idle state so a later playMusic can set the source again;
     * the player itself is kept until onDestroy releases it.
     */
    private void stopMusic() {
        mPlayStatus = STATUS_STOP;
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
        }
    }

    /**
     * Tapping share while the popup is open only closes it. Otherwise a fresh full-screen popup is
     * built each time with two share options and a cancel button.
     */
    private void showSharePopupWindow() {
        if (null != mSharePopupWindow && mSharePopupWindow.isShowing()) {
            mSharePopupWindow.dismiss();
            return;
        }
        View popupView = mInflater.inflate(R.layout.popwindow_share, null);
        TextView wechatCircleTV = popupView.findViewById(R.id.tv_popwindow_share_wechat_circle);
        TextView wechatFriendTV = popupView.findViewById(R.id.tv_popwindow_share_wechat_friend);
        TextView cancelTV = popupView.findViewById(R.id.tv_popwindow_share_cancel);
        // Share to a friend: the link carries both the album id and its music id, and the last
        // argument is 0.
        wechatFriendTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!WechatUtil.isWechatInstalled(LocalApplication.mIWXApi)) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_please_install_wechat));
                    return;
                }
                // The cover is fetched with a blocking Glide call, which must not run on the main
                // thread, so the whole share is built on a new thread.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // An empty issue falls back to the generic album title; the remark is used
                        // as the description as it stands.
                        String title = mEAlbum.getIssue();
                        if (TextUtils.isEmpty(title)) {
                            title = getString(R.string.e_album);
                        }
                        String desc = mEAlbum.getRemark();
                        byte[] thumb = null;
                        Bitmap bitmap = null;
                        try {
                            // submit().get() waits until the bitmap has loaded. If it fails or is
                            // interrupted, bitmap stays null and the share goes out without a
                            // thumbnail.
                            bitmap = Glide.with((Activity) mActivity).asBitmap().load(mEAlbum.getCover()).submit().get();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (bitmap != null) {
                            thumb = ImageUtil.bitmap2BytesHighPre(bitmap, 32);
                        }
                        //分享给好友
                        WechatUtil.wechatShare("http://album.example/h5Album/album.html?albumId=" + mEAlbum.getId() + "&videoId=" + mEAlbum.getMusicId(), title, desc, thumb, 0);
                    }
                }.start();

            }
        });
        // Share to moments: same steps as the friend option, but the link has only the album id
        // and the last argument is 1.
        wechatCircleTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!WechatUtil.isWechatInstalled(LocalApplication.mIWXApi)) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_please_install_wechat));
                    return;
                }
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        String title = mEAlbum.getIssue();
                        if (TextUtils.isEmpty(title)) {
                            title = getString(R.string.e_album);
                        }
                        String desc = mEAlbum.getRemark();
                        byte[] thumb = null;
                        Bitmap bitmap = null;
                        try {
                            bitmap = Glide.with((Activity) mActivity).asBitmap().load(mEAlbum.getCover()).submit().get();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (bitmap != null) {
                            thumb = ImageUtil.bitmap2BytesHighPre(bitmap, 32);
                        }
                        //分享到朋友圈
                        WechatUtil.wechatShare("http://album.example/h5Album/album.html?albumId=" + mEAlbum.getId(), title, desc, thumb, 1);
                    }
                }.start();

            }
        });
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSharePopupWindow.dismiss();
            }
        });
        // The popup covers the whole screen from 0,0. Only cancel or a second tap on share
        // dismisses it; the two share options leave it open.
        mSharePopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mSharePopupWindow.showAtLocation(popupView, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Requests one page of ONE_PAGE_COUNT pictures for the album. On success it parses them into
     * beans and views and merges them according to loadStatus. slideStatus is carried along
     * without being read.
     */
    private void getData(final int page, final int loadStatus, final int slideStatus) {
        Map<String, String> params = new HashMap<>();
        params.put("ealbumId", mEAlbum.getId());
        params.put("page", "" + page);
        params.put("pageCount", ONE_PAGE_COUNT + "");
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).getAllEalbumPictureByEalbumId(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String response) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, response);
                // The matching spinner is closed before parsing, so it ends even when the response
                // code is an error or the JSON is malformed.
                switch (loadStatus) {
                    case LOAD_STATUS_INIT:
                        break;
                    case LOAD_STATUS_PREVIEW:
                        mSmartRefreshHorizontal.finishRefresh();
                        break;
                    case LOAD_STATUS_NEXT:
                        mSmartRefreshHorizontal.finishLoadMore();
                        break;
                    default:
                        break;
                }
                try {
                    JSONObject data = new JSONObject(response);
                    String info = data.getString("info");
                    // Code 0 means success; any other code only shows the server's info text.
                    if (data.getInt("code") == 0) {
                        List<EAlbumPictureBean> list = new ArrayList<>();
                        List<View> viewLists = new ArrayList<>();
                        JSONObject jsonObject = data.getJSONObject("data");
                        // Total page and picture counts are taken fresh from every page response;
                        // load-more and the counter rely on them.
                        mMaxPage = jsonObject.getInt("totalPage");
                        mTotalNum = jsonObject.getInt("totalSize");
                        mTotalNumTV.setText(getString(R.string.format_total_zhang, jsonObject.getInt("totalSize")));
                        JSONArray jsonArray = jsonObject.getJSONArray("ealbumPictureList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectData = jsonArray.getJSONObject(i);
                            EAlbumPictureBean eAlbumPictureBean = new EAlbumPictureBean();
                            eAlbumPictureBean.setId(jsonObjectData.getString("id"));
                            //如果mInitShowPictureID不为空，且与当前ID相同
                            if (loadStatus == LOAD_STATUS_INIT && !TextUtils.isEmpty(mInitShowPictureID) && mInitShowPictureID.equals(eAlbumPictureBean.getId())) {
                                //此时的i为当前Item
                                mCurrentItem = i;
                            }
                            eAlbumPictureBean.setPictureName(jsonObjectData.getString("title"));
                            eAlbumPictureBean.setPictureUrl(jsonObjectData.getString("image"));
                            // Storing the page and index lets the counter compute the album-wide
                            // number without knowing where the picture sits in the merged list.
                            eAlbumPictureBean.setPage(page);
                            eAlbumPictureBean.setIndex(i);
                            //电子相册图片中的产品信息列表
                            List<PictureTagBean> pictureTagList = new ArrayList<>();
                            if (jsonObjectData.has("ealbumPictureDetailList")) {
                                JSONArray ejsonArray = jsonObjectData.getJSONArray("ealbumPictureDetailList");
                                for (int j = 0; j < ejsonArray.length(); j++) {
                                    JSONObject dataJSONObject = ejsonArray.getJSONObject(j);
                                    PictureTagBean pictureTagBean = new PictureTagBean();
                                    //location不为空、产品ID与产品名称存在时，内容标签则正常展示
                                    if (dataJSONObject.has("location") && !TextUtils.isEmpty(dataJSONObject.getString("location")) && dataJSONObject.has("linkedProductId") && dataJSONObject.has("linkedProductName")) {
                                        pictureTagBean.setObjectId(dataJSONObject.getString("linkedProductId"));
                                        // The location name is preferred for the label, and the
                                        // product name is used when it is absent.
                                        pictureTagBean.setObjectName(dataJSONObject.optString("locationName", dataJSONObject.getString("linkedProductName")));
                                        String[] position = dataJSONObject.getString("location").split(",");
                                        pictureTagBean.setX(Float.parseFloat(position[0]));
                                        pictureTagBean.setY(Float.parseFloat(position[1]));
                                        pictureTagList.add(pictureTagBean);
                                    }
                                }
                            }
                            eAlbumPictureBean.setPictureTagList(pictureTagList);
                            list.add(eAlbumPictureBean);
                            // One pager page per picture. The bitmap is fetched only to scale the
                            // tags to fractions of its size; they are added once the image is laid
                            // out.
                            final ImageTagLayout imageTagLayout = new ImageTagLayout(mApp);
                            if (pictureTagList.size() > 0) {
                                Glide.with(mApp).asBitmap().load(eAlbumPictureBean.getPictureUrl()).into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        final List<ImageTagLayout.TagBean> tagList = new ArrayList<>();
                                        for (PictureTagBean pictureTagBean : pictureTagList) {
                                            // Pixel positions become fractions of the bitmap size;
                                            // for example x 300 on a 600-pixel-wide bitmap gives
                                            // 0.5.
                                            tagList.add(new ImageTagLayout.TagBean(0, pictureTagBean.getX() / resource.getWidth(), pictureTagBean.getY() / resource.getHeight(), pictureTagBean));
                                        }
                                        imageTagLayout.setOnLayoutReadyListener(new ImageTagLayout.OnLayoutReadyListener() {
                                            @Override
                                            public void onLayoutReady() {
                                                imageTagLayout.addTags(tagList);
                                            }
                                        });
                                    }
                                });
                            }
                            imageTagLayout.setImage(eAlbumPictureBean.getPictureUrl());
                            imageTagLayout.setOnTagClickListener(new ImageTagLayout.OnTagClickListener() {
                                @Override
                                public void onTagClick(View v, ImageTagLayout.TagBean tag) {
                                    // Tapping a tag opens the product detail screen for the
                                    // product id stored on the tag.
                                    ProductDetailActivity1.open(mActivity, ((PictureTagBean) tag.object).getObjectId());
                                }
                            });
                            viewLists.add(imageTagLayout);
                        }
                        switch (loadStatus) {
                            case LOAD_STATUS_INIT:
                                // First load: both lists start empty, so appending gives matching
                                // order. The pager and the strip are then built from them.
                                mEAlbumPictureList.addAll(list);
                                mViewList.addAll(viewLists);
                                showPictureData();
                                showPictureRecycleView();
                                break;
                            case LOAD_STATUS_PREVIEW:
                                // The earlier page goes in front of both lists, which shifts every
                                // existing picture right by list.size().
                                mEAlbumPictureList.addAll(0, list);
                                mViewList.addAll(0, viewLists);
                                mVpAdapter.notifyDataSetChanged();
                                mEAlbumPictureAdapter.notifyDataSetChanged();
                                if (list.size() > 0) {
                                    // The picture shown before now sits at mCurrentItem +
                                    // list.size(), so one less lands on the last picture of the
                                    // new page without animation. For example, current 0 with 60
                                    // new pictures gives 59, and onPageSelected then updates
                                    // mCurrentItem.
                                    mPreviewVP.setCurrentItem(mCurrentItem + list.size() - 1, false);
                                } else {
                                    // An empty page inserts nothing, so the same index still
                                    // points to the same picture.
                                    mPreviewVP.setCurrentItem(mCurrentItem + list.size(), false);
                                }
                                // Resumes the auto-play paused when the refresh began.
                                startAutoPlay();
                                break;
                            case LOAD_STATUS_NEXT:
                                // The later page is appended to both lists, so existing positions
                                // don't change.
                                mEAlbumPictureList.addAll(list);
                                mViewList.addAll(viewLists);
                                mVpAdapter.notifyDataSetChanged();
                                mEAlbumPictureAdapter.notifyDataSetChanged();
                                if (list.size() > 0) {
                                    // When the current picture was the last loaded one, one step
                                    // forward lands on the first picture of the new page; for
                                    // example, current 59 with 60 loaded gives 60.
                                    mPreviewVP.setCurrentItem(mCurrentItem + 1);
                                } else {
                                    mPreviewVP.setCurrentItem(mCurrentItem);
                                }
                                startAutoPlay();
                                break;
                            default:
                                break;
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
            public void onError(Throwable e) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, e.getMessage());
                switch (loadStatus) {
                    case LOAD_STATUS_PREVIEW:
                        mSmartRefreshHorizontal.finishRefresh();
                        startAutoPlay();
                        break;
                    case LOAD_STATUS_NEXT:
                        mSmartRefreshHorizontal.finishLoadMore();
                        startAutoPlay();
                        break;
                    default:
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
     * Looks up the playable address for the album's music id. On success it shows the music button
     * and starts looping playback.
     */
    private void getMusicUrl(String musicId) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "2");
        params.put("videoId", musicId);
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).getPlayInfo(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject data = new JSONObject(response);
                    String info = data.getString("info");
                    if (data.getInt("code") == 0) {
                        JSONObject jsonObject = data.getJSONObject("data");
                        mMusicUrl = jsonObject.getString("playUrl");
                        mPlayMusicIV.setVisibility(View.VISIBLE);
                        // Music starts on its own as soon as the URL is known, which also sets the
                        // play state, unless the user has already left the screen.
                        if (!isFinishing()) {
                            playMusic();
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
     * Removing any pending tick first keeps at most one tick chain alive, then one tick is queued
     * after mAutoPlayDuration. Apart from touch release, it is only called after PREVIEW or NEXT
     * loads, so the first tick waits for one of these.
     */
    private void startAutoPlay() {
        stopAutoPlay();
        if (mIsAutoPlay) {
            handler.sendEmptyMessageDelayed(WHAT_AUTO_PLAY, mAutoPlayDuration);
        }
    }

    /**
     * Removes the pending tick, which stops the chain because the handler only reposts while
     * handling a tick.
     */
    private void stopAutoPlay() {
        if (mIsAutoPlay) {
            handler.removeMessages(WHAT_AUTO_PLAY);
        }
    }

    /**
     * Sets up a horizontal strip of the same pictures that PagerSnapHelper moves one item at a
     * time. When it settles, it updates mCurrentItem, the counter and the title but does not move
     * the pager.
     */
    private void showPictureRecycleView() {
        if (mEAlbumPictureAdapter == null) {
            mEAlbumPictureAdapter = new RecyclerCommonAdapter<EAlbumPictureBean>(mActivity, R.layout.item_ealbum_preview, mEAlbumPictureList) {
                @Override
                protected void convert(ViewHolder holder, EAlbumPictureBean eAlbumPictureBean, int position) {
                    final ImageTagLayout imageTagLayout = holder.getView(R.id.itl_item_ealbum_preview);
                    // The bean is stored on the view so the image callback can tell whether the
                    // view still shows this picture.
                    imageTagLayout.setTag(R.id.itl_item_ealbum_preview, eAlbumPictureBean);
                    Glide.with(mApp).asBitmap().load(eAlbumPictureBean.getPictureUrl()).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // The holder may have been rebound to another picture since this load began.
                            if (imageTagLayout.getTag(R.id.itl_item_ealbum_preview) != eAlbumPictureBean) {
                                return;
                            }
                            // Tags are scaled by the loaded bitmap's size, the same way as on the
                            // pager, and added only after the layout reports it is ready.
                            if (eAlbumPictureBean.getPictureTagList().size() > 0) {
                                List<PictureTagBean> pictureTagList = eAlbumPictureBean.getPictureTagList();
                                final List<ImageTagLayout.TagBean> tagList = new ArrayList<>();
                                for (PictureTagBean pictureTagBean : pictureTagList) {
                                    float x = pictureTagBean.getX() / resource.getWidth();
                                    float y = pictureTagBean.getY() / resource.getHeight();
                                    tagList.add(new ImageTagLayout.TagBean(0, x, y, pictureTagBean));
                                }
                                imageTagLayout.setOnLayoutReadyListener(new ImageTagLayout.OnLayoutReadyListener() {
                                    @Override
                                    public void onLayoutReady() {
                                        imageTagLayout.addTags(tagList);
                                    }
                                });

                            }
                        }
                    });
                    imageTagLayout.setImage(eAlbumPictureBean.getPictureUrl());
                    imageTagLayout.setOnTagClickListener(new ImageTagLayout.OnTagClickListener() {
                        @Override
                        public void onTagClick(View v, ImageTagLayout.TagBean tag) {
                            // Tapping a tag in the strip opens the same product detail screen as
                            // on the pager.
                            ProductDetailActivity1.open(mActivity, ((PictureTagBean) tag.object).getObjectId());
                        }
                    });
                }
            };
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
            mPreviewRV.setLayoutManager(linearLayoutManager);
            final PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
            pagerSnapHelper.attachToRecyclerView(mPreviewRV);
            mPreviewRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    LogUtil.e(TAG, "onScrollStateChanged：" + newState);
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_IDLE://默认状态(滚动停止)
                            // When scrolling stops, the snapped item's position is the picture now
                            // in view.
                            View snapView = pagerSnapHelper.findSnapView(linearLayoutManager);
                            int positionIdle = linearLayoutManager.getPosition(snapView);
                            // With more than one child laid out the strip has not settled on a
                            // single picture, so mCurrentItem and the counter are left unchanged.
                            if (linearLayoutManager.getChildCount() == 1) {
                                LogUtil.e(TAG, "onScrollStateChanged：positionIdle" + positionIdle);
                                mCurrentItem = positionIdle;
                                EAlbumPictureBean eAlbumPictureBean = mEAlbumPictureList.get(mCurrentItem);
                                mPageET.setText((eAlbumPictureBean.getPage() - 1) * ONE_PAGE_COUNT + eAlbumPictureBean.getIndex() + 1 + "/" + mTotalNum);
                                mTitleTV.setText(mEAlbumPictureList.get(mCurrentItem).getPictureName());
                            }
                            break;
                        case RecyclerView.SCROLL_STATE_DRAGGING://正在被外部拖拽,一般为用户正在用手指滚动(滚动中)
                            break;
                        case RecyclerView.SCROLL_STATE_SETTLING://自动滚动到便于人观察的位置(不滚动，但界面还没停止，均匀运行时)
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
            // The adapter is set last, after the layout manager, snap helper and scroll listener
            // are in place.
            mPreviewRV.setAdapter(mEAlbumPictureAdapter);
        } else {
            // If the strip already exists, refreshing it with the current list is enough.
            mEAlbumPictureAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stopping the ticks keeps the handler from moving the pager after the screen is gone, and
     * releasing the player frees its resources; the field is cleared so the player is never
     * reused.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopAutoPlay();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * The extra keys must match the ones initData reads. ealbumPictureId may be null to open on
     * the first picture of currentPage.
     */
    public static void open(Activity activity, EAlbumBean eAlbumBean, int currentPage, String ealbumPictureId) {
        Intent intent = new Intent(activity, EAlbumPreviewActivity2.class);
        intent.putExtra("ealbum", eAlbumBean);
        intent.putExtra("current_page", currentPage);
        intent.putExtra("show_ealbum_picture_id", ealbumPictureId);
        activity.startActivity(intent);
    }
}
