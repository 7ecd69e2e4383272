/*
 * Shows an electronic album as a full-screen, vertically paged list of pictures and videos,
 * fetched from the server 150 items per page. getData parses each page into EAlbumPictureBean
 * items, and builds a VodPlayer for each video item. It merges them into mEAlbumPictureList:
 * earlier pages go at the front, later pages at the end, and the single adapter reads that same
 * list. mCurrentItem indexes the flat list, and the pager callbacks, the auto-play handler, the
 * page counter and the music and video handling all read it. Background music is shared through
 * MusicPlayManager and MusicConstant. It is paused for videos, screen-off, backgrounding and trips
 * to the shop or chat, and each pause records its reason so only the matching event resumes it.
 * The screen also handles like, follow and a share sheet whose targets range from external apps to
 * in-app friends and the app's own circle.
 */
package com.valsavik.businessfastcircle.ui.business;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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

import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.RecyclerBaseHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.EAlbumBean;
import com.valsavik.businessfastcircle.bean.EAlbumPictureBean;
import com.valsavik.businessfastcircle.bean.PictureTagBean;
import com.valsavik.businessfastcircle.bean.Result;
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
import com.valsavik.businessfastcircle.util.ButtonUtil;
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
import com.netease.neliveplayer.playerkit.sdk.LivePlayer;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EAlbumPreviewActivity4 extends BaseActivity {

    private static final String TAG = "EAlbumPreviewActivity";
    /**
     * Page size used to turn an item's page and in-page index into its position in the whole
     * album: (page - 1) * 150 + index + 1. For example, page 3 and index 4 give 305. getData
     * sends the same value as "pageCount".
     */
    private static final int ONE_PAGE_COUNT = 150;

    /**
     * Starts the preview with the album bean, the server page to fetch first and the id of the
     * picture to show first. initData reads these back under the same three keys and uses page 1
     * when the page extra is absent. The picture id is matched only against items of that first
     * response, because getData checks it only for LOAD_STATUS_INIT.
     */
    public static void open(Activity activity, EAlbumBean eAlbum, int currentPage, String initShowPictureID) {
        Intent intent = new Intent(activity, EAlbumPreviewActivity4.class);
        intent.putExtra("ealbum", eAlbum);
        intent.putExtra("current_page", currentPage);
        intent.putExtra("show_ealbum_picture_id", initShowPictureID);
        activity.startActivity(intent);
    }

    private LinearLayout mBackLL;
    private TextView mTitleTV;
    ImageView mPlayMusicIV;
    /**
     * Play URL returned by getMusicUrl. It is copied into MusicConstant.mCurrentMusicUrl, and a
     * later first load that finds that shared URL non-empty skips the request and only syncs the
     * button.
     */
    private String mMusicUrl = "";
    private MediaPlayer mMediaPlayer;
    /**
     * Local music state: STATUS_PREPARE, STATUS_PLAY or STATUS_PAUSE. It starts at STATUS_PREPARE,
     * which the music button's switch ignores, so tapping does nothing until playMusic,
     * pauseMusic, replayMusic or showMusicStatusStyle has set a real state.
     */
    int mPlayStatus = STATUS_PREPARE;
    /**
     * Album taken from the intent. getData overwrites its title, cover, remark and, when the
     * server sends one, its music id, so the share code reads the server's values once the first
     * page has loaded.
     */
    private EAlbumBean mEAlbum;
    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView mPreviewRV;
    private ViewPagerLayoutManager mViewPagerLayoutManager;
    /**
     * Every item loaded so far, across pages, in page order: previous pages are inserted at index
     * 0 and next pages appended. The adapter is built on this same list object, so later loads
     * only need a notify. Each item carries its page and in-page index, which give its position in
     * the whole album.
     */
    private List<EAlbumPictureBean> mEAlbumPictureList = new ArrayList<>();
    private RecyclerCommonAdapter<EAlbumPictureBean> mEAlbumPictureAdapter;
    /**
     * Index of the item on screen within mEAlbumPictureList, not its position in the album.
     * Prepending a page shifts it, and most handlers call mEAlbumPictureList.get(mCurrentItem)
     * directly, so it must stay within the list's bounds.
     */
    int mCurrentItem = 0;
    /**
     * Message code for the auto-advance tick posted to mAutoPlayHandler.
     */
    private int WHAT_AUTO_PLAY = 1000;
    /**
     * Slideshow switch checked by startAutoPlay, stopAutoPlay and the handler. While it is false,
     * no tick is posted, removed or acted on.
     */
    private boolean mIsAutoPlay = false;
    /**
     * Delay between automatic advances: 4 × 1000 = 4000 ms.
     */
    private long mAutoPlayDuration = 4 * 1000;
    private ImageView mLocationIV;
    private ImageView mNextIV;
    private ImageView mPreviousIV;
    private EditText mPageET;
    private ImageView mShareIV;
    private View mEmptyView;
    /**
     * Page requested on the first load. Later loads take the page from the current item, so this
     * value is not updated afterwards.
     */
    private int mCurrentPage = 1;
    private String mInitShowPictureID;
    /**
     * Total item count from the server's totalSize, shown after the slash in the page counter.
     */
    private int mTotalNum;
    private TextView mTotalNumTV;
    /**
     * Last page number from the server's totalPage. Load-more and the next button stop asking for
     * pages beyond it, and it stays 1 until the first response arrives.
     */
    private int mMaxPage = 1;
    private ImageView mShopIV;
    private ImageView mServiceIV;

    /**
     * Shop id from the album response. It opens the shop homepage and the chat, and forms the tail
     * of mShareId.
     */
    private String mShopId;
    /**
     * Set when music is paused because the shop or chat screen is being opened. onResume clears it
     * and resumes the music, but only for a picture item.
     */
    boolean mJumpToProductDetail = false;
    private PopupWindow mSharePopupWindow;
    /**
     * Id appended to every share link. For a createtime of the form "yyyy-mm-dd hh:mm:ss" and
     * shopId "7", it becomes the eight date digits followed by "7". It stays null if createtime
     * does not split into exactly two space-separated parts.
     */
    private String mShareId;
    private TextView mUnitTV;
    ImageView userIcon;
    ImageView addFollow;
    TextView likeNum;
    /**
     * Mirror of the album's liked flag. It flips only after the server confirms a like or unlike,
     * so the next tap chooses between like and cancelLike from confirmed state.
     */
    Boolean isLike;

    @Override
    protected int getContentViewId() {
        return R.layout.activtiy_ealbum_preview_4;
    }

    @Override
    public void initView() {
        // Root layout whose dispatch listener, set in initEvent, sees every touch on the screen
        // before any child does.
        mRootLL = (CustomLinearLayout) byId(R.id.ll_activity_ealbum_preview_root);
        mBackLL = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_top_bar_title);
        RelativeLayout firstEnter = (RelativeLayout) byId(R.id.first_enter);
        mTitleTV.setText(getString(R.string.e_album));
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) mTitleTV.getLayoutParams();
        // Left margin of 60 dp and right margin of 120 dp, converted to pixels for this device,
        // bound the title's horizontal space in the top bar.
        titleParams.setMargins((int) DisplayUtil.dpToPx(mActivity, 60), 0, (int) DisplayUtil.dpToPx(mActivity, 120), 0);
        mTitleTV.setLayoutParams(titleParams);
        mPlayMusicIV = (ImageView) byId(R.id.iv_ealbum_preview_play_music);
        mSmartRefreshLayout = (SmartRefreshLayout) byId(R.id.srl_ealbum_preview);
        StyleUtil.setSmartRefreshStyle1(mActivity, mSmartRefreshLayout);
        mSmartRefreshLayout.setEnableScrollContentWhenLoaded(false);//加载完成后，不滚动内容
        mSmartRefreshLayout.setEnableScrollContentWhenRefreshed(false);
        // With automatic load-more off, the next page is fetched only on an explicit pull or an
        // autoLoadMore call from the next button, not merely by reaching the list end.
        mSmartRefreshLayout.setEnableAutoLoadMore(false);
        mPreviewRV = (RecyclerView) byId(R.id.rv_ealbum_preview);
        // Pager-style layout manager showing one item per screen. Its page callbacks are attached
        // in showPictureRecycleView on the first load.
        mViewPagerLayoutManager = new ViewPagerLayoutManager(mActivity, OrientationHelper.VERTICAL);
        mLocationIV = (ImageView) byId(R.id.iv_layout_picture_operate_location);
        mPreviousIV = (ImageView) byId(R.id.iv_layout_picture_operate_previous);
        mNextIV = (ImageView) byId(R.id.iv_layout_picture_operate_next);
        mUnitTV = (TextView) byId(R.id.tv_layout_picture_operate_unit);
        mUnitTV.setText(getString(R.string.prompt_zhang));
        mPageET = (EditText) byId(R.id.et_layout_picture_operate_page);
        mTotalNumTV = (TextView) byId(R.id.tv_layout_picture_operate_total);
        // The separate total label is hidden; the total is shown instead inside the page counter
        // as "position/total".
        mTotalNumTV.setVisibility(View.GONE);
        mShareIV = (ImageView) byId(R.id.iv_layout_picture_operate_share);
        mShareIV.setVisibility(View.VISIBLE);
        mEmptyView = byId(R.id.layout_no_data);
        mShopIV = (ImageView) byId(R.id.iv_layout_top_bar_operate_first);
        mShopIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_shoper));
        mServiceIV = (ImageView) byId(R.id.iv_layout_top_bar_operate);
        mServiceIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.custom_service));
        //用户信息
        userIcon = (ImageView) byId(R.id.user_icon);
        addFollow = (ImageView) byId(R.id.add_follow);
        likeNum = (TextView) byId(R.id.like_num);
        // One-time guide overlay, driven by a persistent flag that defaults to true.
        if (SPUtils.getInstance().getBoolean("isFirstOpen", true)) {
            //第一次启动
            firstEnter.setVisibility(View.VISIBLE);
            // The flag is cleared as soon as the overlay is shown, so it appears on this screen's
            // first opening only, even if the user never taps it.
            SPUtils.getInstance().put("isFirstOpen", false);
        } else {
            firstEnter.setVisibility(View.GONE);
        }
        firstEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstEnter.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void initData() {
        // The player SDK is initialised here, before getData's response builds a VodPlayer for
        // each video item.
        PlayerManager.init(mActivity, new SDKOptions());
        // Registration lets updateAppStatusEvent receive foreground and background events;
        // onDestroy unregisters it.
        EventBus.getDefault().register(mActivity);
        // 注册关闭或打开屏幕的广播
        registerScreenStatusReceiver();
        mEAlbum = getIntent().getParcelableExtra("ealbum");
        mCurrentPage = getIntent().getIntExtra("current_page", 1);
        mInitShowPictureID = getIntent().getStringExtra("show_ealbum_picture_id");
        LogUtil.e(TAG, "mCurrentPage：mInitShowPictureID" + mCurrentPage + "," + mInitShowPictureID);
        CustomDialogUtil.showProgress(mActivity, getString(R.string.loading_image));
        // First load of the starting page. LOAD_STATUS_INIT lets the response pick the initial
        // item by picture id and set up the adapter.
        getData(mCurrentPage, LOAD_STATUS_INIT, SLIDE_NONE);

        //添加用户信息
        RequestOptions requestOptions = new RequestOptions().circleCrop();
        Glide.with(mActivity).load(mEAlbum.getUserIcon()).apply(requestOptions).into(userIcon);
        likeNum.setText("" + mEAlbum.getLikeNum());
        // Any non-zero liked value counts as liked.
        isLike = mEAlbum.getLiked() != 0;
        if (isLike) {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_like_true);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            likeNum.setCompoundDrawables(null, drawable, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_like_false);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            likeNum.setCompoundDrawables(null, drawable, null, null);
        }
        // The follow button is shown only when the album's follow flag is 0.
        if (mEAlbum.getIsFollow() == 0) {
            addFollow.setVisibility(View.VISIBLE);
        } else {
            addFollow.setVisibility(View.GONE);
        }
        likeNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled until the request's callback re-enables it, which blocks
                // a second request while the first is in flight.
                likeNum.setClickable(false);
                // Without a logged-in user, no request is sent, so the button is re-enabled at
                // once.
                if (AccountManager.sUserBean == null) {//没登录
                    intent(LoginActivity.class);
                    likeNum.setClickable(true);
                    return;
                }
                //判断是否点赞
                if (isLike) {
                    //取消赞
                    cancelLike(mEAlbum);
                } else {
                    //赞
                    like(mEAlbum);
                }
            }
        });

        //添加关注
        addFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that isFastDoubleClick reports as too close to the previous one are
                // dropped.
                if (ButtonUtil.isFastDoubleClick()) {
                    return;
                }
                if (AccountManager.sUserBean == null) {
                    intent(LoginActivity.class);
                    return;
                }
                HashMap<String, String> params = new HashMap<String, String>();
                // The user id and login token are sent only when present and non-empty.
                if (AccountManager.sUserBean != null && AccountManager.sUserBean.getId() != null && !TextUtils.isEmpty(AccountManager.sUserBean.getId())) {
                    params.put("userId", AccountManager.sUserBean.getId());
                }
                if (AccountManager.sUserBean != null && AccountManager.sUserBean.getLoginToken() != null && !TextUtils.isEmpty(AccountManager.sUserBean.getLoginToken())) {
                    params.put("loginToken", AccountManager.sUserBean.getLoginToken());
                }
                // The user to follow is the album's owner.
                params.put("attentionUser", mEAlbum.getUserId());
                RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                        .followUser(RequestManager.encryptParams(params))
                        .enqueue(new Callback<Result>() {
                            @Override
                            public void onResponse(Call<Result> call, Response<Result> response) {
                                try {
                                    CustomDialogUtil.hideProgress();
                                    addFollow.setVisibility(View.GONE);
                                    showToast("关注成功!");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                                }
                            }

                            @Override
                            public void onFailure(Call<Result> call, Throwable t) {
                                CustomDialogUtil.hideProgress();
                                if (!NetworkUtil.isConnected()) {
                                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                                } else {
                                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                                }
                            }
                        });
            }
        });
        //头像点击
        userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ButtonUtil.isFastDoubleClick()) {
                    return;
                }
                if (AccountManager.sUserBean == null) {
                    intent(LoginActivity.class);
                    return;
                }
                // Opens the album owner's homepage, for logged-in users only.
                BusinessHomepageActivity.open(mActivity, mEAlbum.getUserId());
            }
        });
    }

    /**
     * Requests a like for the album and expects a logged-in user, which the caller checks. Only
     * code 0 changes state: the bean's liked flag becomes 1, its count rises by one, the counter
     * and icon switch, and isLike turns true so the next tap unlikes. Any other code shows the
     * server's info text, and a malformed body shows a data error. Both callbacks re-enable
     * likeNum.
     */
    private void like(EAlbumBean eAlbum) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("ealbumId", eAlbum.getId());
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .ealbumAddZan(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String s) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                //点赞
                                eAlbum.setLiked(1);
                                eAlbum.setLikeNum(eAlbum.getLikeNum() + 1);
                                likeNum.setText("" + mEAlbum.getLikeNum());
                                Drawable drawable = getResources().getDrawable(R.drawable.icon_like_true);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                likeNum.setCompoundDrawables(null, drawable, null, null);
                                isLike = true;
                            } else {
                                ToastUtil.showShort(mActivity, info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.e(TAG, e.getMessage());
                            ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                        }
                        likeNum.setClickable(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, e.getMessage());
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                        likeNum.setClickable(true);
                    }
                });
    }

    /**
     * Mirror of like for removing a like. On code 0 the liked flag becomes 0, the count drops by
     * one, and the icon and isLike switch back. It has the same error toasts and re-enables the
     * button in both callbacks.
     */
    private void cancelLike(EAlbumBean eAlbum) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("ealbumId", eAlbum.getId());
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .ealbumCancelZan(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String s) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                //取消点赞
                                eAlbum.setLiked(0);
                                eAlbum.setLikeNum(eAlbum.getLikeNum() - 1);
                                likeNum.setText(eAlbum.getLikeNum() + "");
                                Drawable drawable = getResources().getDrawable(R.drawable.icon_like_false);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                likeNum.setCompoundDrawables(null, drawable, null, null);
                                isLike = false;
                            } else {
                                ToastUtil.showShort(mActivity, info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.e(TAG, e.getMessage());
                            ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                        }
                        likeNum.setClickable(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, e.getMessage());
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                        likeNum.setClickable(true);
                    }
                });
    }

    /**
     * Load kinds passed to getData. INIT fills the empty list on open, PREVIEW prepends the page
     * before the current item's page, and NEXT appends the page after it. Each kind decides which
     * refresh indicator is finished and how results merge into mEAlbumPictureList.
     */
    public static final int LOAD_STATUS_INIT = 0;
    public static final int LOAD_STATUS_PREVIEW = 1;
    public static final int LOAD_STATUS_NEXT = 2;
    /**
     * Request code for choosing in-app friends; the chosen users come back through
     * onActivityResult.
     */
    private static final int REQUEST_CODE_SHARE_SELECT_MEMBER = 1001;

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mPlayMusicIV.setOnClickListener(this);
        mLocationIV.setOnClickListener(this);
        mLocationIV.setOnClickListener(this);
        mPreviousIV.setOnClickListener(this);
        mNextIV.setOnClickListener(this);
        mShareIV.setOnClickListener(this);
        mShopIV.setOnClickListener(this);
        mServiceIV.setOnClickListener(this);
        // Pull-down loads the page before the current item's page, not before mCurrentPage. For
        // example, an item on page 3 requests page 2. On page 1, or with an empty list, the
        // indicator closes at once with a "first item" toast.
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                LogUtil.e(TAG, "onRefresh");
                if (mEAlbumPictureList.size() > 0 && mEAlbumPictureList.get(mCurrentItem).getPage() > 1) {
                    stopAutoPlay();
                    getData(mEAlbumPictureList.get(mCurrentItem).getPage() - 1, LOAD_STATUS_PREVIEW, SLIDE_NONE);
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.already_first_zhang));
                    mSmartRefreshLayout.finishRefresh();
                }
            }
        });
        // Pull-up loads the page after the current item's page while that page is below mMaxPage.
        // Otherwise the indicator closes with a "last item" toast.
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                LogUtil.e(TAG, "onLoadMore");
                if (mEAlbumPictureList.size() > 0 && mEAlbumPictureList.get(mCurrentItem).getPage() < mMaxPage) {
                    stopAutoPlay();
                    getData(mEAlbumPictureList.get(mCurrentItem).getPage() + 1, LOAD_STATUS_NEXT, SLIDE_NONE);
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.already_last_zhang));
                    mSmartRefreshLayout.finishLoadMore();
                }
            }
        });
        final EAlbumPreviewActivity4 activity = EAlbumPreviewActivity4.this;
        // Touch-down pauses the slideshow and marks that the user has touched the screen. Touch-up
        // restarts the countdown only when the current item is a picture, so a video is not
        // advanced past.
        mRootLL.setOnDispatchTouchEventListener((MotionEvent event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Once set, mTouched stays true. onInitComplete starts auto-play for a first
                    // picture only after such a touch.
                    activity.mTouched = true;
                    activity.stopAutoPlay();
                    break;
                case MotionEvent.ACTION_UP:
                    if (activity.mEAlbumPictureList.size() > 0) {
                        if (activity.mEAlbumPictureList.get(activity.mCurrentItem).getType() == EAlbumPictureBean.TYPE_PICTURE) {
                            activity.startAutoPlay();
                        }
                    }
                    break;
                default:
                    break;
            }
        });
    }

    private CustomLinearLayout mRootLL;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_top_bar_back:
                //只有后面没有扫码结果列表，才停止音乐
                if (!mActivityUtil.hasActivity(EPictureListActivity1.class)) {
                    MusicPlayManager.stopMusic(mActivity);
                }
                finish();
                break;
            case R.id.iv_layout_top_bar_operate_first://店铺
                if (AccountManager.sUserBean == null) {
                    startActivity(new Intent(mActivity, LoginActivity.class));
                    return;
                }
                // If music is playing it is paused, and mJumpToProductDetail is set so that
                // onResume plays it again on return from the shop.
                if (mPlayStatus == STATUS_PLAY) {
                    mPlayMusicIV.setImageResource(R.drawable.stop_music);
                    pauseMusic();
                    mJumpToProductDetail = true;
                }
                ShopHomepageActivity.open(mActivity, mShopId);
                break;
            case R.id.iv_layout_top_bar_operate://客服
                if (AccountManager.sUserBean == null) {
                    startActivity(new Intent(mActivity, LoginActivity.class));
                    return;
                }
                // Chat needs the shop id from the album response. Music handling matches the shop
                // button.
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
                break;
            case R.id.iv_layout_picture_operate_share:
                if (AccountManager.sUserBean == null) {//没登录
                    intent(LoginActivity.class);
                    return;
                }
                showSharePopupWindow();
                break;
            case R.id.iv_layout_picture_operate_location:
                // Replaces any open picture list with a new one that holds every loaded item up to
                // the end of the current item's page, then closes this screen.
                if (mEAlbumPictureList.size() > 0) {
                    mActivityUtil.finishActivity(EPictureListActivity1.class);
                    ArrayList<EAlbumPictureBean> pictureList = new ArrayList<>();
                    for (EAlbumPictureBean eAlbumPicture : mEAlbumPictureList) {
                        // The list is in page order, so the first item past the current page ends
                        // the copy.
                        if (eAlbumPicture.getPage() > mEAlbumPictureList.get(mCurrentItem).getPage()) {
                            break;
                        }
                        pictureList.add(eAlbumPicture);
                    }
                    EAlbumPictureBean eAlbumPicture = mEAlbumPictureList.get(mCurrentItem);
                    // The position passed is the item's album position. For example, page 2 and
                    // index 9 give (2 - 1) × 150 + 9 + 1 = 160.
                    EPictureListActivity1.open(mActivity, mEAlbum, pictureList, mEAlbumPictureList.get(mCurrentItem).getPage(), mEAlbumPictureList.get(mCurrentItem).getId(), (eAlbumPicture.getPage() - 1) * ONE_PAGE_COUNT + eAlbumPicture.getIndex() + 1, mTotalNum);
                    finish();
                }
                break;
            case R.id.iv_layout_picture_operate_previous:
                if (mEAlbumPictureList.size() > 0) {
                    // Scrolls one item up. At the first loaded item with earlier pages remaining,
                    // autoRefresh runs onRefresh to fetch the previous page; otherwise a toast
                    // says this is the first item.
                    if (mCurrentItem > 0) {
                        mPreviewRV.smoothScrollToPosition(mCurrentItem - 1);
                    } else if (mCurrentItem == 0 && mEAlbumPictureList.get(mCurrentItem).getPage() > 1) {
                        mSmartRefreshLayout.autoRefresh();
                    } else {
                        ToastUtil.showShort(mActivity, getString(R.string.already_first_zhang));
                    }
                }
                break;
            case R.id.iv_layout_picture_operate_next:
                if (mEAlbumPictureList.size() > 0) {
                    // Scrolls one item down. At the last loaded item with pages left, autoLoadMore
                    // runs onLoadMore to fetch the next page; otherwise a toast says this is the
                    // last item.
                    if (mCurrentItem < mEAlbumPictureList.size() - 1) {
                        mPreviewRV.smoothScrollToPosition(mCurrentItem + 1);
                    } else if (mCurrentItem == mEAlbumPictureList.size() - 1 && mEAlbumPictureList.get(mCurrentItem).getPage() < mMaxPage) {
                        mSmartRefreshLayout.autoLoadMore();
                    } else {
                        ToastUtil.showShort(mActivity, getString(R.string.already_last_zhang));
                    }
                }
                break;
            case R.id.iv_ealbum_preview_play_music:
                //如果当前是图片，则可以操作音乐
                if (!itemIsVideo(mCurrentItem)) {
                    switch (mPlayStatus) {
                        case STATUS_PLAY:
                            handlePause();
                            break;
                        case STATUS_PAUSE:
                            mPlayMusicIV.setImageResource(R.drawable.play_music);
                            replayMusic();
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Pause chosen by the user or forced by a video. Recording HANDLE_PAUSE means the screen-on
     * and foreground handlers, which resume only after their own pause reasons, leave the music
     * paused.
     */
    private void handlePause() {
        mPlayMusicIV.setImageResource(R.drawable.stop_music);
        MusicConstant.mStatus = MusicConstant.HANDLE_PAUSE;
        pauseMusic();
    }

    /**
     * Returns false for an empty list. Otherwise the index must be valid, because get is called
     * without a bounds check.
     */
    private boolean itemIsVideo(int index) {
        if (mEAlbumPictureList.size() > 0 && mEAlbumPictureList.get(index).getType() == EAlbumPictureBean.TYPE_VIDEO) {
            return true;
        }
        return false;
    }

    /**
     * Pauses music when the screen turns off and resumes it when the screen turns on, but only if
     * the pause was caused by screen-off. Any other state just resyncs the button with
     * showMusicStatusStyle.
     */
    private BroadcastReceiver mScreenStatusReceiver = new BroadcastReceiver() {
        String SCREEN_ON = "android.intent.action.SCREEN_ON";
        String SCREEN_OFF = "android.intent.action.SCREEN_OFF";

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e(TAG, "mScreenStatusReceiver：" + intent.getAction() + "," + MusicConstant.mStatus + ",0");
            if (SCREEN_ON.equals(intent.getAction())) {
                // A manual or video-caused pause (HANDLE_PAUSE) does not match, so turning the
                // screen on leaves the music paused.
                if (MusicConstant.mStatus == MusicConstant.SCREEN_OFF_PAUSE) {
                    mPlayMusicIV.setImageResource(R.drawable.play_music);
                    replayMusic();
                } else {
                    showMusicStatusStyle();
                }
            } else if (SCREEN_OFF.equals(intent.getAction())) {
                if (mPlayStatus == STATUS_PLAY) {
                    // The reason is recorded before pausing, so the next screen-on can tell this
                    // pause apart from a manual one.
                    MusicConstant.mStatus = MusicConstant.SCREEN_OFF_PAUSE;
                    mPlayMusicIV.setImageResource(R.drawable.stop_music);
                    pauseMusic();
                } else {
                    showMusicStatusStyle();
                }
            }
        }
    };

    /**
     * 注册关闭或打开屏幕的广播
     */
    private void registerScreenStatusReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenStatusReceiver, filter);
    }

    /**
     * Removes any pending tick before posting a new one, so at most one tick is queued and every
     * call restarts the full 4000 ms countdown.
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
     * Handles a tick by advancing one item. From the last loaded item it jumps back to item 0,
     * which loops only through the loaded pages and does not fetch more.
     */
    private Handler mAutoPlayHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == WHAT_AUTO_PLAY && mPreviewRV != null && mIsAutoPlay) {
                if (mCurrentItem < mEAlbumPictureList.size() - 1) {
                    mPreviewRV.smoothScrollToPosition(mCurrentItem + 1);
                } else {
                    // The last item's video, if any, is stopped and detached before the jump.
                    releaseCurrentVideo();
                    mPreviewRV.scrollToPosition(0);
                    // After the immediate jump to 0, the handler updates mCurrentItem, the counter
                    // and the title itself.
                    mCurrentItem = 0;
                    EAlbumPictureBean eAlbumPicture = mEAlbumPictureList.get(mCurrentItem);
                    // The counter shows album position over total. For example, a first item on
                    // page 2 at index 0 with 400 items shows "151/400".
                    mPageET.setText((eAlbumPicture.getPage() - 1) * ONE_PAGE_COUNT + eAlbumPicture.getIndex() + 1 + "/" + mTotalNum);
                    mTitleTV.setText(mEAlbumPictureList.get(mCurrentItem).getPictureName());
                    // If item 0 is a video, music is paused and no further tick is posted, so the
                    // slideshow stops there.
                    if (itemIsVideo(mCurrentItem)) {//若是视频，停止音乐
                        handlePause();
                    } else {
                        mAutoPlayHandler.sendEmptyMessageDelayed(WHAT_AUTO_PLAY, mAutoPlayDuration);
                    }
                }
            }
            // Returning false lets the Handler's own handleMessage also run, which by default does
            // nothing.
            return false;
        }
    });


    /**
     * Starts playback through the shared MusicPlayManager from the URL fetched by getMusicUrl.
     * Status is set to PLAY first and the button starts spinning.
     */
    private void playMusic() {
        mPlayStatus = STATUS_PLAY;
        playMusicAnimation();
        MusicPlayManager.playMusic(mApp);
    }

    /**
     * Sets PAUSE, pauses the shared player and stops the spin. Callers set the button image and,
     * where needed, the pause reason in MusicConstant.
     */
    final void pauseMusic() {
        mPlayStatus = STATUS_PAUSE;
        MusicPlayManager.pauseMusic(mApp);
        stopMusicAnimation();
    }

    /**
     * Resumes the shared player after a pause. Unlike playMusic, it does not start from a newly
     * fetched URL.
     */
    private void replayMusic() {
        mPlayStatus = STATUS_PLAY;
        MusicPlayManager.replayMusic(mApp);
        playMusicAnimation();
    }

    private ObjectAnimator mRoattionAnimator;

    /**
     * Spins the music button one full turn every 3000 ms, at constant speed, forever. Any previous
     * animator is stopped first, so only one runs at a time.
     */
    private void playMusicAnimation() {
        stopMusicAnimation();
        mRoattionAnimator = ObjectAnimator.ofFloat(mPlayMusicIV, "rotation", 0f, 360f);
        mRoattionAnimator.setDuration(3000);
        mRoattionAnimator.setRepeatCount(ObjectAnimator.INFINITE);//-1表示设置动画无限循环
        mRoattionAnimator.setRepeatMode(ObjectAnimator.RESTART); //循环模式，RESTART是从头开始播放，REVERSE是从末尾开始倒播
        mRoattionAnimator.setInterpolator(new LinearInterpolator());//设置匀速旋转
        mRoattionAnimator.start();
    }

    private void stopMusicAnimation() {
        // Nothing has been started before the first playMusicAnimation. end() snaps the rotation
        // to 360°, which looks the same as 0°, and cancel() then stops it.
        if (mRoattionAnimator != null) {
            mRoattionAnimator.end();
            mRoattionAnimator.cancel();
        }
    }

    /**
     * Syncs the button with the shared pause flag. The button is shown only when the album has a
     * music id, with the pause or play icon and the matching local status and spin.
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
     * On the first call, builds the adapter over mEAlbumPictureList, attaches the pager callbacks,
     * sets layout manager and adapter, and scrolls to mCurrentItem. Later calls only notify,
     * because the adapter already reads the same list.
     */
    private void showPictureRecycleView(int loadStatus) {
        if (mEAlbumPictureAdapter == null) {
            mEAlbumPictureAdapter = new RecyclerCommonAdapter<EAlbumPictureBean>(mActivity, R.layout.item_ealbum_preview, mEAlbumPictureList, loadStatus) {
                @Override
                protected void convert(RecyclerBaseHolder holder, EAlbumPictureBean item) {
                    FrameLayout flVideoRoot = holder.getViewById(R.id.fl_item_ealbum_preview_video_root);
                    ImageView pvPhoto = holder.getViewById(R.id.pv_item_ealbum_preview_photo_view);
                    ImageView ivPlayVideo = holder.getViewById(R.id.iv_item_ealbum_preview_play_video);

                    switch (item.getType()) {
                        case EAlbumPictureBean.TYPE_PICTURE:
                            flVideoRoot.setVisibility(View.GONE);
                            Glide.with(mActivity).load(item.getPictureUrl()).into(pvPhoto);
                            break;
                        case EAlbumPictureBean.TYPE_VIDEO:
                            ivPlayVideo.setVisibility(View.VISIBLE);
                            ivPlayVideo.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.tag_pic));
                            pvPhoto.setImageDrawable(null);
                            Glide.with(mActivity).load(item.getVideoUrl()).into(pvPhoto);
                            break;
                    }

                    // Tapping the video frame toggles its player: a playing video pauses, showing
                    // the play badge and the still again, and a paused video resumes. Any other
                    // player state is ignored.
                    holder.setOnClickListener(R.id.fl_item_ealbum_preview_video_root, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (item.getVodPlayer().getCurrentState().getState()) {
                                case PLAYING:
                                    item.getVodPlayer().pause();
                                    ivPlayVideo.setVisibility(View.VISIBLE);
                                    ivPlayVideo.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.immediately_player));

                                    pvPhoto.setImageDrawable(null);
                                    Glide.with(mActivity).load(item.getVideoUrl()).into(pvPhoto);
                                    break;
                                case PAUSED:
                                    LogUtil.e(TAG, "STATUS_PAUSE_item.getVodPlayer().getCurrentState()：" + item.getVodPlayer().getCurrentState().getState());
                                    item.getVodPlayer().start();
                                    break;
                            }
                        }
                    });
                }

                @Override
                protected EAlbumPictureBean getDataBean(int position, EAlbumPictureBean item) {
                    return item;
                }
            };
            mViewPagerLayoutManager.setOnViewPagerListener(new OnViewPagerListener() {
                @Override
                public void onInitComplete() {
                    LogUtil.e(TAG, "onInitComplete：" + mCurrentItem);
                    EAlbumPictureBean eAlbumPicture = mEAlbumPictureList.get(mCurrentItem);
                    View view = mPreviewRV.getLayoutManager().findViewByPosition(mCurrentItem);
                    FrameLayout flVideoRoot = view.findViewById(R.id.fl_item_ealbum_preview_video_root);
                    ImageView ivPlayVideo = view.findViewById(R.id.iv_item_ealbum_preview_play_video);
                    AdvanceTextureView mAsv = view.findViewById(R.id.asv_item_ealbum_preview);
                    switch (eAlbumPicture.getType()) {
                        case EAlbumPictureBean.TYPE_PICTURE:
                            flVideoRoot.setVisibility(View.GONE);
                            if (mTouched) {
                                startAutoPlay();
                            }
                            break;
                        case EAlbumPictureBean.TYPE_VIDEO:
                            //暂停音乐
                            handlePause();
                            stopAutoPlay();
                            ivPlayVideo.setVisibility(View.GONE);
                            flVideoRoot.setVisibility(View.VISIBLE);
                            // The render view is attached before start, so the player has a
                            // surface to draw on.
                            eAlbumPicture.getVodPlayer().setupRenderView(mAsv, VideoScaleMode.FIT);
                            eAlbumPicture.getVodPlayer().start();
                            break;
                    }
                }

                @Override
                public void onPageRelease(boolean isNext, int position) {
                    LogUtil.e(TAG, "onPageRelease：" + position + "," + mCurrentItem);
                    if (position == mCurrentItem) {
                        EAlbumPictureBean eAlbumPicture = mEAlbumPictureList.get(mCurrentItem);
                        View view = mPreviewRV.getLayoutManager().findViewByPosition(position);
                        FrameLayout flVideoRoot = view.findViewById(R.id.fl_item_ealbum_preview_video_root);
                        ImageView ivPlayVideo = view.findViewById(R.id.iv_item_ealbum_preview_play_video);
                        switch (eAlbumPicture.getType()) {
                            case EAlbumPictureBean.TYPE_PICTURE:
                                break;
                            case EAlbumPictureBean.TYPE_VIDEO:
                                eAlbumPicture.getVodPlayer().setupRenderView(null, VideoScaleMode.FIT);
                                flVideoRoot.setVisibility(View.GONE);
                                ivPlayVideo.setVisibility(View.VISIBLE);
                                eAlbumPicture.getVodPlayer().stop();
                                break;
                        }
                    }
                }

                @Override
                public void onPageSelected(int position, boolean isBottom) {
                    LogUtil.e(TAG, "onPageSelected：" + position);
                    // Reselecting the same position changes nothing, so a settle without movement
                    // does not restart a video.
                    if (position != mCurrentItem) {
                        mCurrentItem = position;
                        EAlbumPictureBean eAlbumPicture = mEAlbumPictureList.get(mCurrentItem);
                        // For example, page 1 and index 0 with 320 items show "1/320".
                        mPageET.setText((eAlbumPicture.getPage() - 1) * ONE_PAGE_COUNT + eAlbumPicture.getIndex() + 1 + "/" + mTotalNum);
                        mTitleTV.setText(mEAlbumPictureList.get(mCurrentItem).getPictureName());
                        View view = mPreviewRV.getLayoutManager().findViewByPosition(position);
                        FrameLayout flVideoRoot = view.findViewById(R.id.fl_item_ealbum_preview_video_root);
                        AdvanceTextureView mAsv = view.findViewById(R.id.asv_item_ealbum_preview);
                        ImageView ivPlayVideo = view.findViewById(R.id.iv_item_ealbum_preview_play_video);
                        switch (eAlbumPicture.getType()) {
                            case EAlbumPictureBean.TYPE_PICTURE:
                                startAutoPlay();
                                break;
                            case EAlbumPictureBean.TYPE_VIDEO:
                                handlePause();
                                stopAutoPlay();
                                flVideoRoot.setVisibility(View.VISIBLE);
                                ivPlayVideo.setVisibility(View.GONE);
                                eAlbumPicture.getVodPlayer().setupRenderView(mAsv, VideoScaleMode.FIT);
                                eAlbumPicture.getVodPlayer().start();
                                break;
                        }
                    }
                }
            });
            // The layout manager is set before the adapter, then the list scrolls to mCurrentItem,
            // which for the first load is the item whose id matched the intent's picture id, or 0
            // otherwise.
            mPreviewRV.setLayoutManager(mViewPagerLayoutManager);
            mPreviewRV.setAdapter(mEAlbumPictureAdapter);
            mPreviewRV.scrollToPosition(mCurrentItem);
        } else {
            mEAlbumPictureAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stops and detaches the current item's video, if it is one. The first attached child of the
     * RecyclerView is taken as the current item's view, and it must exist.
     */
    private void releaseCurrentVideo() {
        EAlbumPictureBean eAlbumPicture = mEAlbumPictureList.get(mCurrentItem);
        View view = mPreviewRV.getChildAt(0);
        FrameLayout flVideoRoot = view.findViewById(R.id.fl_item_ealbum_preview_video_root);
        AdvanceTextureView mAsv = view.findViewById(R.id.asv_item_ealbum_preview);
        ImageView ivPlayVideo = view.findViewById(R.id.iv_item_ealbum_preview_play_video);
        switch (eAlbumPicture.getType()) {
            case EAlbumPictureBean.TYPE_PICTURE:
                break;
            case EAlbumPictureBean.TYPE_VIDEO:
                eAlbumPicture.getVodPlayer().setupRenderView(null, VideoScaleMode.FIT);
                flVideoRoot.setVisibility(View.GONE);
                ivPlayVideo.setVisibility(View.VISIBLE);
                eAlbumPicture.getVodPlayer().stop();
                break;
        }
    }

    /**
     * Called from onPause. A playing video is paused, a paused one is left as is, and a player in
     * any other state is stopped. The play badge is shown in every video case.
     */
    final void pauseCurrentVideo() {
        EAlbumPictureBean eAlbumPicture = mEAlbumPictureList.get(mCurrentItem);
        View view = mPreviewRV.getChildAt(0);
        FrameLayout flVideoRoot = view.findViewById(R.id.fl_item_ealbum_preview_video_root);
        AdvanceTextureView mAsv = view.findViewById(R.id.asv_item_ealbum_preview);
        ImageView ivPlayVideo = view.findViewById(R.id.iv_item_ealbum_preview_play_video);
        switch (eAlbumPicture.getType()) {
            case EAlbumPictureBean.TYPE_PICTURE:
                break;
            case EAlbumPictureBean.TYPE_VIDEO:
                LivePlayer.STATE state = eAlbumPicture.getVodPlayer().getCurrentState().getState();
                switch (state) {
                    case PLAYING:
                        eAlbumPicture.getVodPlayer().pause();
                        break;
                    case PAUSED:
                        break;
                    default:
                        eAlbumPicture.getVodPlayer().stop();
                        break;
                }
                ivPlayVideo.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Toggles the share sheet. A tap while it is showing dismisses it; otherwise a new full-screen
     * popup is built each time.
     */
    private void showSharePopupWindow() {
        if (mSharePopupWindow != null && mSharePopupWindow.isShowing()) {
            mSharePopupWindow.dismiss();
        } else {
            View view = mInflater.inflate(R.layout.popwindow_share_1, null);
            MenuContainer menuContainer = view.findViewById(R.id.mc_popwindow_share);
            TextView cancelTV = view.findViewById(R.id.tv_popwindow_share_cancel);
            List<ShareEnum> shareEnumList = new ArrayList<>();
            shareEnumList.add(ShareEnum.WECHAT_FRIEND);
            shareEnumList.add(ShareEnum.WECHAT_CIRCLE);
            shareEnumList.add(ShareEnum.QQ_FRIEND);
            shareEnumList.add(ShareEnum.QQ_ZONE);
            shareEnumList.add(ShareEnum.MICRO_BLOG);
            shareEnumList.add(ShareEnum.FRIEND);
            shareEnumList.add(ShareEnum.BFRIEND_CIRCLE);
            // Icon and title arrays are filled in list order, so a clicked position indexes
            // straight back into shareEnumList.
            int[] iconResId = new int[shareEnumList.size()];
            String[] titles = new String[shareEnumList.size()];
            for (int i = 0; i < shareEnumList.size(); i++) {
                iconResId[i] = shareEnumList.get(i).getIcon();
                titles[i] = shareEnumList.get(i).getTitle();
            }
            menuContainer.setTitleArray(titles);
            menuContainer.setIconArray(iconResId);
            // With 5 columns, the 7 targets fill two rows: 5 then 2.
            menuContainer.setColumnNum(5);
            menuContainer.setIconHeight((int) DisplayUtil.dpToPx(mActivity, 45));
            menuContainer.setIconWidth((int) DisplayUtil.dpToPx(mActivity, 45));
            menuContainer.setTextPaddingTop((int) DisplayUtil.dpToPx(mActivity, 10));
            //CENTER_INSIDE 设置图像为居中显示在ImageView上，但是是根据需要缩小，这意味着如果图像大小小于视图，它是按原样显示。如果图像的尺寸大于视图的，则它被缩小到适合视图大小
            menuContainer.setIconScaleType(ImageView.ScaleType.CENTER_INSIDE);
            menuContainer.setTextSize(12);
            menuContainer.setItemClickListener(new MenuContainer.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    if (AccountManager.sUserBean == null) {//没登录
                        intent(LoginActivity.class);
                        return;
                    }
                    ShareEnum item = shareEnumList.get(position);
                    if (item == ShareEnum.WECHAT_FRIEND) {
                        if (!WechatUtil.isWechatInstalled(LocalApplication.mIWXApi)) {
                            ToastUtil.showShort(mActivity, getString(R.string.prompt_please_install_wechat));
                        } else {
                            CustomDialogUtil.showProgress(mActivity, getString(R.string.in_loading));
                            // Loading the cover with submit().get() blocks until it finishes, so
                            // it runs on a new thread. If the load fails, thumbData stays null and
                            // the share is still sent without a thumbnail.
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    Bitmap bitmap = null;
                                    String title = mEAlbum.getIssue();
                                    if (TextUtils.isEmpty(title)) {
                                        title = getString(R.string.e_album);
                                    }
                                    String description = mEAlbum.getRemark();
                                    byte[] thumbData = null;
                                    try {//会阻塞线程
                                        bitmap = Glide.with(mActivity)
                                                .asBitmap().load(mEAlbum.getCover())
                                                .submit().get();
                                        if (bitmap != null) {
                                            thumbData = ImageUtil.bitmap2BytesHighPre(bitmap, 32);
                                        }
                                    } catch (ExecutionException e) {
                                        e.printStackTrace();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    //微信好友
                                    WechatUtil.wechatShare("https://www.album-share.example/h5Album/album.html?albumId=" + mEAlbum.getId() + "&videoId=" + mEAlbum.getMusicId() + "&customerId=" + mShareId, title, description, thumbData, 0);
                                    CustomDialogUtil.hideProgress();
                                }
                            }.start();
                        }
                    } else if (item == ShareEnum.WECHAT_CIRCLE) {
                        if (!WechatUtil.isWechatInstalled(LocalApplication.mIWXApi)) {
                            ToastUtil.showShort(mActivity, getString(R.string.prompt_please_install_wechat));
                        } else {
                            CustomDialogUtil.showProgress(mActivity, getString(R.string.in_loading));
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    Bitmap bitmap = null;
                                    String title = mEAlbum.getIssue();
                                    if (TextUtils.isEmpty(title)) {
                                        title = getString(R.string.e_album);
                                    }
                                    String description = mEAlbum.getRemark();
                                    byte[] thumbData = null;
                                    try {
                                        bitmap = Glide.with(mActivity)
                                                .asBitmap().load(mEAlbum.getCover())
                                                .submit().get();
                                        if (bitmap != null) {
                                            thumbData = ImageUtil.bitmap2BytesHighPre(bitmap, 32);
                                        }
                                    } catch (ExecutionException e) {
                                        e.printStackTrace();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    //微信朋友圈
                                    WechatUtil.wechatShare("https://www.album-share.example/h5Album/album.html?albumId=" + mEAlbum.getId() + "&videoId=" + mEAlbum.getMusicId() + "&customerId=" + mShareId, title, description, thumbData, 1);
                                    CustomDialogUtil.hideProgress();
                                }
                            }.start();
                        }
                    } else if (item == ShareEnum.QQ_FRIEND) {
                        if (!LocalApplication.mTencent.isQQInstalled(mActivity)) {
                            ToastUtil.showShort(mActivity, getString(R.string.prompt_please_install_qq));
                        } else {
                            String title = mEAlbum.getIssue();
                            if (TextUtils.isEmpty(title)) {
                                title = getString(R.string.e_album);
                            }
                            String summary = mEAlbum.getRemark();
                            // QQ share gets the title (or the default album name), remark, link
                            // and cover URL. No image is downloaded here; the SDK receives the
                            // cover's URL.
                            String targetUrl = "https://www.album-share.example/h5Album/album.html?albumId=" + mEAlbum.getId() + "&videoId=" + mEAlbum.getMusicId() + "&customerId=" + mShareId;
                            Bundle params = new Bundle();
                            params.putInt("req_type", 1);
                            params.putString("title", title);
                            params.putString("summary", summary);
                            params.putString("targetUrl", targetUrl);
                            params.putString("imageUrl", mEAlbum.getCover());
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
                    } else if (item == ShareEnum.QQ_ZONE) {
                        if (!LocalApplication.mTencent.isQQInstalled(mActivity)) {
                            ToastUtil.showShort(mActivity, getString(R.string.prompt_please_install_qq));
                        } else {
                            String title = mEAlbum.getIssue();
                            if (TextUtils.isEmpty(title)) {
                                title = getString(R.string.e_album);
                            }
                            String summary = mEAlbum.getRemark();
                            String targetUrl = "https://www.album-share.example/h5Album/album.html?albumId=" + mEAlbum.getId() + "&videoId=" + mEAlbum.getMusicId() + "&customerId=" + mShareId;
                            Bundle params = new Bundle();
                            params.putInt("req_type", 1);
                            params.putString("title", title);
                            params.putString("summary", summary);
                            params.putString("targetUrl", targetUrl);
                            params.putString("imageUrl", mEAlbum.getCover());
                            // The bundle matches the QQ_FRIEND branch except for the extra cflag
                            // value of 1.
                            params.putInt("cflag", 1);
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
                    } else if (item == ShareEnum.MICRO_BLOG) {
                        //微博
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                Bitmap shareBitmap = null;
                                String title = mEAlbum.getIssue();
                                if (TextUtils.isEmpty(title)) {
                                    title = getString(R.string.e_album);
                                }
                                String description = mEAlbum.getRemark();
                                try {
                                    shareBitmap = Glide.with(mActivity)
                                            .asBitmap().load(mEAlbum.getCover())
                                            .submit().get();
                                    if (shareBitmap != null) {
                                        shareBitmap = ImageUtil.bitmapHighPre(shareBitmap, 32);
                                    }
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                String targetUrl = "https://www.album-share.example/h5Album/album.html?albumId=" + mEAlbum.getId() + "&videoId=" + mEAlbum.getMusicId() + "&customerId=" + mShareId;
                                // 初始化微博的分享消息
                                WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                                weiboMessage.mediaObject = WeiBoUtil.getWebpageObj(targetUrl, title, description, shareBitmap);
                                MainActivity.mShareHandler.shareMessage(weiboMessage, false);
                            }
                        }.start();
                    } else if (item == ShareEnum.FRIEND) {
                        // Opens member selection; the chosen users arrive in onActivityResult
                        // under REQUEST_CODE_SHARE_SELECT_MEMBER.
                        SelectMemberActivity.open(EAlbumPreviewActivity4.this.mActivity, SelectMemberActivity.TYPE_SELECT_SHARE_USER, REQUEST_CODE_SHARE_SELECT_MEMBER);
                    } else if (item == ShareEnum.BFRIEND_CIRCLE) {
                        // Opens the publish screen with the album's id, cover and title.
                        PublishDynamicActivity.open(mActivity, BFriendCircleConstant.PUBLISH_TYPE_EALBUM, mEAlbum.getId(), mEAlbum.getCover(), mEAlbum.getIssue());
                    }
                }
            });
            menuContainer.show();
            cancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSharePopupWindow.dismiss();
                }
            });
            // A touch anywhere on the popup's root dismisses it. Returning false lets the touch
            // continue to the view under it.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mSharePopupWindow.dismiss();
                    return false;
                }
            });
            // The popup fills the screen and is placed at the top-left corner.
            mSharePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mSharePopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SHARE_SELECT_MEMBER:
                if (resultCode == RESULT_OK) {
                    // The selected users come back as a serializable list under
                    // "select_user_list", and only when the result is OK.
                    ArrayList<UserBean> userList = (ArrayList<UserBean>) data.getSerializableExtra("select_user_list");
                    shareToAppFriend(userList);
                }
                break;
        }
    }

    /**
     * Sends one custom point-to-point message per selected user, carrying the album's id, cover
     * and title as a share attachment. Each send reports its own toast, so sharing to three users
     * shows three toasts, and an empty list sends nothing.
     */
    private void shareToAppFriend(ArrayList<UserBean> userList) {
        for (UserBean user : userList) {
            ShareContentAttachment attachment = new ShareContentAttachment();
            attachment.setShareType(BFriendCircleConstant.PUBLISH_TYPE_EALBUM);
            attachment.setObjectId(mEAlbum.getId());
            attachment.setShareImage(mEAlbum.getCover());
            attachment.setShareTitle(mEAlbum.getIssue());
            IMMessage message = MessageBuilder.createCustomMessage(user.getId(), SessionTypeEnum.P2P, "转发分享消息", attachment, new CustomMessageConfig());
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
     * Fetches one page of the album and merges it into mEAlbumPictureList as loadStatus says.
     * Every item is tagged with jumpPage and its index in the response, and a VodPlayer is built
     * for each video. The response also refreshes the album's title, cover, music, remark, shop
     * and share id, plus mMaxPage and mTotalNum.
     */
    private void getData(int jumpPage, int loadStatus, int slideStatus) {
        Map<String, String> params = new HashMap<>();
        params.put("ealbumId", mEAlbum.getId());
        params.put("page", jumpPage + "");
        params.put("pageCount", ONE_PAGE_COUNT + "");
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getAllEalbumPictureByEalbumId(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String s) {
                        LogUtil.e(TAG, s);
                        // The matching refresh indicator is closed before parsing, so it closes
                        // even when the body turns out to be malformed.
                        switch (loadStatus) {
                            case LOAD_STATUS_INIT:
                                break;
                            case LOAD_STATUS_PREVIEW:
                                mSmartRefreshLayout.finishRefresh();
                                break;
                            case LOAD_STATUS_NEXT:
                                mSmartRefreshLayout.finishLoadMore();
                                break;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                //电子相册信息
                                JSONObject ealbum = data.getJSONObject("ealbum");
                                mEAlbum.setIssue(ealbum.getString("title"));
                                mEAlbum.setCover(ealbum.getString("image"));
                                mShopId = ealbum.getString("shopId");
                                // A missing music key keeps the music id the album already had.
                                if (ealbum.has("music")) {
                                    mEAlbum.setMusicId(ealbum.getString("music"));
                                }
                                if (ealbum.has("remark")) {
                                    mEAlbum.setRemark(ealbum.getString("remark"));
                                } else {
                                    mEAlbum.setRemark("");
                                }
                                // The share id is built only from a createtime of the form "date
                                // time" whose date has three dash-separated parts; any other shape
                                // keeps the previous mShareId.
                                String date = ealbum.getString("createtime");
                                String[] dateSplit = date.split(" ");
                                if (dateSplit.length == 2) {
                                    String[] splits = dateSplit[0].split("-");
                                    mShareId = splits[0] + splits[1] + splits[2] + mShopId;
                                }
                                List<EAlbumPictureBean> eAlbumPictureList = new ArrayList<>();
                                mMaxPage = data.getInt("totalPage");
                                mTotalNum = data.getInt("totalSize");
                                mTotalNumTV.setText(getString(R.string.format_total_zhang, data.getInt("totalSize")));
                                JSONArray picturePageList = data.getJSONArray("ealbumPictureList");
                                // An empty page closes the loading dialog here, since no items
                                // will be shown.
                                if (picturePageList.length() == 0) {
                                    CustomDialogUtil.hideProgress();
                                }
                                for (int i = 0; i < picturePageList.length(); i++) {
                                    JSONObject picture = picturePageList.getJSONObject(i);
                                    EAlbumPictureBean eAlbumPicture = new EAlbumPictureBean();
                                    eAlbumPicture.setId(picture.getString("id"));
                                    // On the first load, the item whose id equals the requested
                                    // picture id becomes the current item. With no match,
                                    // mCurrentItem stays 0.
                                    if (loadStatus == LOAD_STATUS_INIT && !TextUtils.isEmpty(mInitShowPictureID) && mInitShowPictureID.equals(eAlbumPicture.getId())) {
                                        mCurrentItem = i;
                                    }
                                    eAlbumPicture.setPictureName(picture.getString("title"));
                                    // Page and in-page index are what every position calculation
                                    // uses, for example (page - 1) × 150 + index + 1 for the
                                    // counter.
                                    eAlbumPicture.setPage(jumpPage);
                                    eAlbumPicture.setIndex(i);
                                    String pictureUrl = picture.getString("image");
                                    List<PictureTagBean> pictureTagList = new ArrayList<>();
                                    if (picture.has("ealbumPictureDetailList")) {
                                        JSONArray ealbumPictureDetailList = picture.getJSONArray("ealbumPictureDetailList");
                                        for (int j = 0; j < ealbumPictureDetailList.length(); j++) {
                                            JSONObject ealbumPictureDetail = ealbumPictureDetailList.getJSONObject(j);
                                            PictureTagBean pictureTag = new PictureTagBean();
                                            // Video tags need a linked product id and name but
                                            // carry no coordinates. Picture tags need a non-empty
                                            // "x,y" location, parsed into two floats. In both
                                            // cases the displayed name is taken from locationName
                                            // (a video tag without one shows linkedProductName).
                                            if (!TextUtils.isEmpty(pictureUrl) && pictureUrl.endsWith(".mp4")) {
                                                if (ealbumPictureDetail.has("linkedProductId") && ealbumPictureDetail.has("linkedProductName")) {
                                                    pictureTag.setObjectId(ealbumPictureDetail.getString("linkedProductId"));
                                                    pictureTag.setObjectName(ealbumPictureDetail.optString("locationName", ealbumPictureDetail.getString("linkedProductName")));
                                                    pictureTag.setDirection(ealbumPictureDetail.getInt("direction"));
                                                    pictureTagList.add(pictureTag);
                                                }
                                            } else {
                                                if (ealbumPictureDetail.has("location") && !TextUtils.isEmpty(ealbumPictureDetail.getString("location")) && ealbumPictureDetail.has("linkedProductId")) {
                                                    pictureTag.setObjectId(ealbumPictureDetail.getString("linkedProductId"));
                                                    pictureTag.setObjectName(ealbumPictureDetail.getString("locationName"));
                                                    String[] splitXY = ealbumPictureDetail.getString("location").split(",");
                                                    pictureTag.setX(Float.parseFloat(splitXY[0]));
                                                    pictureTag.setY(Float.parseFloat(splitXY[1]));
                                                    pictureTag.setDirection(ealbumPictureDetail.getInt("direction"));
                                                    pictureTagList.add(pictureTag);
                                                }
                                            }
                                        }
                                    }
                                    eAlbumPicture.setPictureTagList(pictureTagList);
                                    // A URL ending in ".mp4" marks a video; any other URL,
                                    // including an empty one, is treated as a picture.
                                    if (!TextUtils.isEmpty(pictureUrl) && pictureUrl.endsWith(".mp4")) {
                                        eAlbumPicture.setType(EAlbumPictureBean.TYPE_VIDEO);
                                        eAlbumPicture.setVideoUrl(pictureUrl);
                                        VideoOptions options = new VideoOptions();

                                        //设置Buffer参数
                                        options.bufferSize = (50 << 20);
                                        options.hardwareDecode = false;
                                        options.bufferStrategy = VideoBufferStrategy.ANTI_JITTER;
                                        //循环次数
                                        options.loopCount = -1;
                                        options.isAccurateSeek = true;
                                        // Each video item gets its own player as soon as its page
                                        // is parsed, not when it is shown. The player is stored on
                                        // the bean and reached later through getVodPlayer.
                                        VodPlayer mVodPlayer = PlayerManager.buildVodPlayer(mActivity, eAlbumPicture.getVideoUrl(), options);
                                        // 设置重试参数
                                        AutoRetryConfig autoRetryConfig = new AutoRetryConfig();
                                        autoRetryConfig.count = 0;  // 重试次数，0表示不重试
                                        autoRetryConfig.delayDefault = 3000; // 每次重试间隔
                                        autoRetryConfig.retryListener = new NEAutoRetryConfig.OnRetryListener() {
                                            @Override
                                            public void onRetry(int errorType, int extra) {
                                                // 通知用户
                                                ToastUtil.showShort(mActivity, "开始重试，错误类型：" + errorType + "，附加信息：" + extra);
                                            }
                                        };
                                        mVodPlayer.setAutoRetryConfig(autoRetryConfig);
                                        mVodPlayer.registerPlayerObserver(new ShortPlayerObserver(0) {
                                            @Override
                                            public void onPrepared(MediaInfo mediaInfo) {
                                                super.onPrepared(mediaInfo);
                                            }

                                            @Override
                                            public void onFirstVideoRendered() {

                                            }

                                            @Override
                                            public void onError(int code, int extra) {

                                            }
                                        }, true);
                                        eAlbumPicture.mVodPlayer = mVodPlayer;
                                    } else {
                                        eAlbumPicture.setType(EAlbumPictureBean.TYPE_PICTURE);
                                        eAlbumPicture.setPictureUrl(pictureUrl);
                                    }
                                    eAlbumPictureList.add(eAlbumPicture);
                                }
                                switch (loadStatus) {
                                    case LOAD_STATUS_INIT: {
                                        // The first page fills the empty list, and the adapter is
                                        // created with mCurrentItem already set by the id match.
                                        mEAlbumPictureList.addAll(eAlbumPictureList);
                                        showPictureRecycleView(loadStatus);
                                        // The title and counter are set only when mCurrentItem is
                                        // within the list; for an empty page they stay unset.
                                        if (mEAlbumPictureList.size() > mCurrentItem) {
                                            mTitleTV.setText(mEAlbumPictureList.get(mCurrentItem).getPictureName());
                                            //底部工具栏显示该图在相册中的序号
                                            EAlbumPictureBean eAlbumPicture = mEAlbumPictureList.get(mCurrentItem);
                                            mPageET.setText((eAlbumPicture.getPage() - 1) * ONE_PAGE_COUNT + eAlbumPicture.getIndex() + 1 + "/" + mTotalNum);
                                        }
                                        //若电子相册有音乐，则显示音乐标志并获取播放地址
                                        if (!TextUtils.isEmpty(mEAlbum.getMusicId()) && mEAlbumPictureList.size() > 0) {
                                            if (TextUtils.isEmpty(MusicConstant.mCurrentMusicUrl)) {
                                                getMusicUrl(mEAlbum.getMusicId());
                                            } else {
                                                showMusicStatusStyle();
                                            }
                                        } else {
                                            mPlayMusicIV.setVisibility(View.GONE);
                                        }
                                        break;
                                    }
                                    case LOAD_STATUS_PREVIEW: {
                                        // The current video is released before the list changes,
                                        // while getChildAt(0) still shows the current item.
                                        if (eAlbumPictureList.size() > 0) {
                                            releaseCurrentVideo();
                                        }
                                        mEAlbumPictureList.addAll(0, eAlbumPictureList);
                                        mEAlbumPictureAdapter.notifyDataSetChanged();
                                        if (eAlbumPictureList.size() > 0) {
                                            // Prepending n items moves the old current item to
                                            // mCurrentItem + n. Subtracting 1 lands on the last
                                            // item of the new page. For example, with mCurrentItem
                                            // 0 and 150 new items, the list scrolls to 149, the
                                            // item just before the old first one.
                                            mPreviewRV.scrollToPosition(mCurrentItem + eAlbumPictureList.size() - 1);
                                            mCurrentItem += eAlbumPictureList.size() - 1;
                                        } else {
                                            // With nothing prepended, the position is unchanged.
                                            mPreviewRV.scrollToPosition(mCurrentItem + eAlbumPictureList.size());
                                            mCurrentItem += eAlbumPictureList.size();
                                        }
                                        EAlbumPictureBean eAlbumPicture = mEAlbumPictureList.get(mCurrentItem);
                                        mPageET.setText((eAlbumPicture.getPage() - 1) * ONE_PAGE_COUNT + eAlbumPicture.getIndex() + 1 + "/" + mTotalNum);
                                        mTitleTV.setText(mEAlbumPictureList.get(mCurrentItem).getPictureName());
                                        startAutoPlay();
                                        showMusicStatusStyle();
                                        break;
                                    }
                                    case LOAD_STATUS_NEXT: {
                                        if (eAlbumPictureList.size() > 0) {
                                            releaseCurrentVideo();
                                        }
                                        mEAlbumPictureList.addAll(eAlbumPictureList);
                                        if (eAlbumPictureList.size() > 0) {
                                            // The next item is shown, which is the first item of
                                            // the new page when the load started at the last
                                            // loaded item. For example, 150 loaded items with
                                            // current 149 move to 150, page p + 1 at index 0.
                                            mPreviewRV.scrollToPosition(mCurrentItem + 1);
                                            mCurrentItem += 1;
                                        } else {
                                            mPreviewRV.scrollToPosition(mCurrentItem);
                                        }
                                        EAlbumPictureBean eAlbumPicture = mEAlbumPictureList.get(mCurrentItem);
                                        mPageET.setText((eAlbumPicture.getPage() - 1) * ONE_PAGE_COUNT + eAlbumPicture.getIndex() + 1 + "/" + mTotalNum);
                                        mTitleTV.setText(mEAlbumPictureList.get(mCurrentItem).getPictureName());
                                        startAutoPlay();
                                        showMusicStatusStyle();
                                        break;
                                    }
                                }
                                // The no-data view depends on the whole list, not on this page, so
                                // an empty extra page leaves earlier items visible.
                                if (mEAlbumPictureList.size() == 0) {
                                    mEmptyView.setVisibility(View.VISIBLE);
                                } else {
                                    mEmptyView.setVisibility(View.GONE);
                                }
                            } else {
                                // A non-zero code closes the dialog and shows the server's info
                                // text, leaving the list as it was.
                                CustomDialogUtil.hideProgress();
                                ToastUtil.showShort(mActivity, info);
                            }
                        } catch (JSONException e) {
                            CustomDialogUtil.hideProgress();
                            e.printStackTrace();
                            LogUtil.e(TAG, e.getMessage());
                            ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network failure closes the dialog and the indicator for this load kind,
                        // then tells a lost connection apart from a server error.
                        CustomDialogUtil.hideProgress();
                        if (loadStatus == LOAD_STATUS_PREVIEW) {
                            mSmartRefreshLayout.finishRefresh();
                        } else if (loadStatus == LOAD_STATUS_NEXT) {
                            mSmartRefreshLayout.finishLoadMore();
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
     * Requests the play URL for the album's music, with type "2" and the music id sent as videoId.
     * On code 0 it stores the URL, shows the button and starts the music. If the current item is a
     * video, the music is instead marked as paused by the user, so it does not play over the
     * video.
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
                    public void onSuccess(String s) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                mMusicUrl = data.getString("playUrl");
                                mPlayMusicIV.setVisibility(View.VISIBLE);
                                // A screen the user has already left starts no music.
                                if (isFinishing()) {
                                    return;
                                }
                                // The URL is shared only after the finishing check, so a screen
                                // that has been left does not publish it.
                                MusicConstant.mCurrentMusicUrl = mMusicUrl;
                                if (!itemIsVideo(mCurrentItem)) {
                                    playMusic();
                                } else {
                                    handlePause();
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


    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.e(TAG, "onPause");
        if (itemIsVideo(mCurrentItem)) {
            pauseCurrentVideo();
        }
    }

    /**
     * True after the user's first touch-down on the screen, and never reset afterwards.
     */
    private boolean mTouched = false;

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.e(TAG, "onResume");
        if (mJumpToProductDetail) {
            mJumpToProductDetail = false;
            if (!itemIsVideo(mCurrentItem)) {
                if (mPlayStatus == STATUS_PAUSE) {
                    mPlayMusicIV.setImageResource(R.drawable.play_music);
                    replayMusic();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        //只有后面没有扫码结果列表，才停止音乐
        if (!mActivityUtil.hasActivity(EPictureListActivity1.class)) {
            MusicPlayManager.stopMusic(mActivity);
        }
        super.onBackPressed();
    }

    /**
     * Slide directions accepted by getData; this class calls it only with SLIDE_NONE.
     */
    public static final int SLIDE_NONE = 0; //0不移动
    public static final int SLIDE_LEFT = 1; //1左
    public static final int SLIDE_RIGHT = 2; //2右

    /**
     * Runs on the main thread. Coming to the foreground resumes music only if it was paused by
     * going to the background. Going to the background pauses playing music, records that reason,
     * shows the play badge and pauses the current item's player.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateAppStatusEvent(UpdateAppStatusEvent event) {
        switch (event.getStatus()) {
            case UpdateAppStatusEvent.STATUS_FOREGROUND:
                if (MusicConstant.mStatus == MusicConstant.BACKGROUND_PAUSE) {
                    mPlayMusicIV.setImageResource(R.drawable.play_music);
                    replayMusic();
                    LogUtil.e(TAG, "updateAppStatusEvent：" + event.getStatus() + "," + mPlayStatus);
                } else {
                    showMusicStatusStyle();
                }
                break;
            case UpdateAppStatusEvent.STATUS_BACKGROUND:
                if (mPlayStatus == STATUS_PLAY) {
                    MusicConstant.mStatus = MusicConstant.BACKGROUND_PAUSE;
                    mPlayMusicIV.setImageResource(R.drawable.stop_music);
                    pauseMusic();
                    LogUtil.e(TAG, "updateAppStatusEvent：" + event.getStatus() + "," + mPlayStatus);
                } else {
                    showMusicStatusStyle();
                }
                if (mEAlbumPictureList.size() > 0) {
                    EAlbumPictureBean eAlbumPicture = mEAlbumPictureList.get(mCurrentItem);
                    // The first attached child is taken as the current item's view, and its play
                    // badge is shown even for a picture.
                    View view = mPreviewRV.getChildAt(0);
                    ImageView ivPlayVideo = view.findViewById(R.id.iv_item_ealbum_preview_play_video);
                    ivPlayVideo.setVisibility(View.VISIBLE);
                    //图片没有播放器
                    if (eAlbumPicture.getVodPlayer() != null) {
                        eAlbumPicture.getVodPlayer().pause();
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopAutoPlay removes ticks only while auto-play is on; the
        // removeCallbacksAndMessages(null) at the end clears every pending message regardless.
        stopAutoPlay();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Undoes the receiver and event-bus registrations made in initData.
        unregisterReceiver(mScreenStatusReceiver);
        EventBus.getDefault().unregister(mActivity);
        // Every item's VodPlayer is stopped here.
        for (EAlbumPictureBean eAlbumPicture : mEAlbumPictureList) {
            VodPlayer vodPlayer = eAlbumPicture.getVodPlayer();
            if (vodPlayer != null) {
                vodPlayer.stop();
            }
        }
        mAutoPlayHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Values of mPlayStatus. PREPARE means no music state has been set yet, and the music button
     * ignores it.
     */
    public static final int STATUS_PREPARE = -1;
    public static final int STATUS_PLAY = 0;
    public static final int STATUS_PAUSE = 1;

}
