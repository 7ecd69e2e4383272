/*
 * Shows one album's pictures and videos in a three-column grid. It starts from the list and
 * position handed in by the launching intent, then reloads pages of up to 150 entries from the
 * server on pull-to-refresh or load-more. initData reads the intent, builds the adapter over
 * mPictureList and scrolls to the current entry; getData's callbacks rewrite that same list and
 * notify the adapter, with mDataStatus telling them whether to replace or append. Tapping an entry
 * or the location icon opens EAlbumPreviewActivity3, and a share popup sends the album to WeChat,
 * QQ, Weibo, chosen app users or the in-app circle. Background music, tracked through the shared
 * MusicConstant.mStatus, is paused and resumed as the screen turns off and on or the app leaves
 * and returns, and it is stopped on leaving the screen.
 */
package com.valsavik.businessfastcircle.ui.business;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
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
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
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
import com.valsavik.businessfastcircle.manager.MusicPlayManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.MainActivity;
import com.valsavik.businessfastcircle.ui.friendcircle.PublishDynamicActivity;
import com.valsavik.businessfastcircle.ui.message.SelectMemberActivity;
import com.valsavik.businessfastcircle.ui.message.extension.ShareContentAttachment;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.ImageUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.StyleUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.util.WechatUtil;
import com.valsavik.businessfastcircle.util.WeiBoUtil;
import com.valsavik.businessfastcircle.widget.MenuContainer;
import com.valsavik.businessfastcircle.widget.TopSmoothScroller;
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

/**
 * Relies on initView running before initData, because initData writes to mTitleTV and mPageET and
 * hands mPictureListRV to the adapter. The layout comes from getContentViewId, and the click
 * handling for the views registered in initEvent lives in onClick.
 */
public class EPictureListActivity1 extends BaseActivity {
    private static final String TAG = "EPictureListActivity";
    /**
     * Request codes are told apart in onActivityResult. 1002 is the code SelectMemberActivity is
     * started with from the share menu, so its result ends in shareToAppFriend. A result under
     * 1001 only stores the returned picture.
     */
    private static final int REQUEST_CODE_PICRURE_PREVIEW = 1001;
    private static final int REQUEST_CODE_SHARE_SELECT_MEMBER = 1002;

    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView mPictureListRV;
    private ImageView mLocationIV;
    private ImageView mPreviousIV;
    private ImageView mNextIV;
    private TextView mUnitTV;
    private EditText mPageET;
    private ImageView mShareIV;
    private View mNoResultLayout;

    //状态，刷新为1；加载更多为2
    private static final int STATUS_REFRESH = 1;
    private static final int STATUS_LOAD = 2;
    /**
     * Set by the refresh and load-more listeners just before getData, and read again inside its
     * callbacks. A refresh clears mPictureList before adding and ends the refresh animation. A
     * load appends and ends the load-more animation, and on error it also rolls mPage back by one.
     */
    private int mDataStatus = STATUS_REFRESH;
    /**
     * Page number sent to the server. initData seeds it from back_page, a refresh resets it to 1
     * and load-more adds one. Each parsed bean is stamped with it, so tapping that item opens the
     * preview on the page the item came from.
     */
    private int mPage = 1;
    /**
     * Sent as pageCount, the page size asked of the server.
     */
    private static final int ONE_PAGE_COUNT = 150;

    private RecyclerCommonAdapter<EAlbumPictureBean> mPictureAdapter;
    /**
     * The adapter keeps this very list object, so later updates must change it in place with clear
     * and add rather than reassign the field. initData swaps in the intent's list before the
     * adapter exists, which is the only point where reassigning is still seen by the grid.
     */
    private List<EAlbumPictureBean> mPictureList = new ArrayList<>();

    /**
     * mCurrentPage and mMaxPage bound the next and previous cases in onClick. mMaxPage comes from
     * totalPage in each successful reply and stays 1 until then.
     */
    private int mCurrentPage = 1;
    private int mMaxPage = 1;

    private TopSmoothScroller mScroller;

    private String mMusicId = "";

    private int mBackPage = 1;//进入细览页，返回的页码
    private String mBackEAlbumPictureID;//进入细览页后，返回的EAlbumPicture的ID
    /**
     * Filled from the "ealbum_picture" extra when the preview request returns RESULT_OK with data.
     */
    private EAlbumPictureBean mLastPreviewPicture;

    private EAlbumBean mEAlbumBean;

    /**
     * Both come from the intent as currentNum and total_num and are shown as "current/total" in
     * mPageET. currentNum is 1-based and also picks the grid position scrolled to on first
     * display.
     */
    private int mCurrentNum;
    private int mTotalNum;

    private PopupWindow mSharePopupWindow;

    /**
     * Registered in initData through registerScreenStatusReceiver and unregistered in onDestroy,
     * so it lives exactly as long as the activity.
     */
    private BroadcastReceiver mScreenStatusReceiver = new ScreenBroadcastReceiver();
    private class ScreenBroadcastReceiver extends BroadcastReceiver {

        /**
         * The same action strings as Intent.ACTION_SCREEN_ON and ACTION_SCREEN_OFF, which the
         * filter in registerScreenStatusReceiver subscribes to.
         */
        String SCREEN_ON = "android.intent.action.SCREEN_ON";
        String SCREEN_OFF = "android.intent.action.SCREEN_OFF";

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e(TAG, "mScreenStatusReceiver：" + intent.getAction() + "," + MusicConstant.mStatus);
            // Resumes only when mStatus is SCREEN_OFF_PAUSE, which is the marker the screen-off
            // branch below writes. Music paused with BACKGROUND_PAUSE is left to
            // updateAppStatusEvent, and music stopped by the user is not restarted.
            if (SCREEN_ON.equals(intent.getAction())) {//开屏
                if (MusicConstant.mStatus == MusicConstant.SCREEN_OFF_PAUSE) {
                    MusicPlayManager.replayMusic(mApp);
                }
            } else if (SCREEN_OFF.equals(intent.getAction())) {//锁屏
                // Only music that is playing is paused. The marker is written first so the
                // matching screen-on branch can tell this pause apart from pauses made elsewhere.
                if (MusicConstant.mStatus == MusicConstant.PLAY) {
                    MusicConstant.mStatus = MusicConstant.SCREEN_OFF_PAUSE;
                        MusicPlayManager.pauseMusic(mApp);
                }
            }
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activtiy_epicture_list_1;
    }

    @Override
    public void initView() {
        mBackLL = byId(R.id.ll_layout_top_bar_back);
        mTitleTV = byId(R.id.tv_layout_top_bar_title);
        mSmartRefreshLayout = byId(R.id.srl_activity_epicture_list);
        StyleUtil.setSmartRefreshStyle(mActivity, mSmartRefreshLayout);
        mPictureListRV = byId(R.id.rv_activity_epicture_list);
        mLocationIV = byId(R.id.iv_layout_picture_operate_location);
        // The shared operate bar is adapted for the grid: the location icon is shown in blue, the
        // previous and next icons are hidden, and the unit label is set from prompt_zhang.
        mLocationIV.setImageResource(R.drawable.picture_operate_blue);
        mPreviousIV = byId(R.id.iv_layout_picture_operate_previous);
        mPreviousIV.setVisibility(View.GONE);
        mNextIV = byId(R.id.iv_layout_picture_operate_next);
        mNextIV.setVisibility(View.GONE);
        mUnitTV = byId(R.id.tv_layout_picture_operate_unit);
        mUnitTV.setText(getString(R.string.prompt_zhang));
        mPageET = byId(R.id.et_layout_picture_operate_page);
        mShareIV = byId(R.id.iv_layout_picture_operate_share);
        mNoResultLayout = byId(R.id.layout_content_empty);
    }

    @Override
    public void initData() {
        // Needed for updateAppStatusEvent to receive UpdateAppStatusEvent. onDestroy unregisters
        // it, keeping the pair balanced.
        EventBus.getDefault().register(mActivity);
        //注册屏幕唤醒时的广播
        registerScreenStatusReceiver();

        // Must be present: both open methods put an EAlbumBean under "ealbum", and the next line
        // reads getIssue from it for the title.
        mEAlbumBean = getIntent().getParcelableExtra("ealbum");

        mTitleTV.setText(mEAlbumBean.getIssue());
        mBackPage = getIntent().getIntExtra("back_page", 1);
        mBackEAlbumPictureID = getIntent().getStringExtra("ealbum_picture_id");
        // The request page and the page shown both start at back_page, which defaults to 1 when
        // absent, as with the short open overload.
        mPage = mCurrentPage = mBackPage;

        // The grid first shows this list without any request. The short open overload passes an
        // empty list, so that grid stays empty until the user pulls to refresh.
        mPictureList = getIntent().getParcelableArrayListExtra("picture_list");

        mCurrentNum = getIntent().getIntExtra("currentNum", 0);
        mTotalNum = getIntent().getIntExtra("total_num", 0);
        // Example: currentNum 7 and total_num 120 show "7/120". The short open passes currentNum 1
        // and no total_num, which defaults to 0, giving "1/0".
        mPageET.setText(mCurrentNum + "/" + mTotalNum);
        mScroller = new TopSmoothScroller(mActivity);

        // mPictureAdapter is still null here, so this call builds the adapter, attaches the grid
        // and scrolls to currentNum.
        showPictureRecycleView();
    }


    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mLocationIV.setOnClickListener(this);
        mShareIV.setOnClickListener(this);

        // Pull-to-refresh restarts at page 1 and, once the reply arrives, replaces the whole list.
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                mPage = 1;
                mDataStatus = STATUS_REFRESH;
                getData();
            }
        });
        // Load-more asks for the following page and appends it. onError undoes the increment, so a
        // retry asks for the same page again.
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                mPage++;
                mDataStatus = STATUS_LOAD;
                getData();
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
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Stops the music before finishing, as onBackPressed does, so both ways out end
            // playback.
            case R.id.ll_layout_top_bar_back:
                MusicPlayManager.stopMusic(mApp);
                finish();
                break;
            case R.id.iv_layout_picture_operate_location:
                // Opens the preview at the page and picture id given by the launching intent, not
                // at the item last tapped in the grid.
                EAlbumPreviewActivity3.open(mActivity, mEAlbumBean,mBackPage,mBackEAlbumPictureID);
                break;
            // Keeps mCurrentPage within 1 to mMaxPage and writes the bare page number into
            // mPageET. For example, with mMaxPage 3 and mCurrentPage 3, only the last-page toast
            // appears.
            case R.id.iv_layout_picture_operate_next:
                if (mCurrentPage < mMaxPage) {
                    mCurrentPage++;
                    getData();
                    mPageET.setText(mCurrentPage + "");
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.already_last_page));
                }
                break;
            case R.id.iv_layout_picture_operate_previous:
                if (mCurrentPage > 1) {
                    mCurrentPage--;
                    getData();
                    mPageET.setText(mCurrentPage + "");
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.already_first_page));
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
     * Subscribes ScreenBroadcastReceiver to screen on and off broadcasts, registered dynamically
     * from code. The matching unregisterReceiver call is in onDestroy.
     */
    private void registerScreenStatusReceiver() {
        IntentFilter screenStatusIF = new IntentFilter();
        screenStatusIF.addAction(Intent.ACTION_SCREEN_ON);
        screenStatusIF.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenStatusReceiver, screenStatusIF);
    }

    /**
     * Posts the album id, mPage and the page size through RequestManager.encryptParams and handles
     * the reply asynchronously. Callers set mPage and mDataStatus first. The callbacks read both
     * fields when the reply arrives, so they see the values current at that time.
     */
    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("ealbumId", mEAlbumBean.getId());
        map.put("page", mPage + "");
        map.put("pageCount", ONE_PAGE_COUNT + "");
        LogUtil.e(TAG, map.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getAllEalbumPictureByEalbumId(RequestManager.encryptParams(map))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        // Both outcomes hide the progress dialog and close the refresh or
                        // load-more animation before anything else. This way the spinner stops
                        // even when parsing throws below.
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, response);
                        switch (mDataStatus) {
                            case STATUS_REFRESH:
                                mSmartRefreshLayout.finishRefresh();
                                break;
                            case STATUS_LOAD:
                                mSmartRefreshLayout.finishLoadMore();
                                break;
                            default:
                                break;
                        }
                        try {
                            JSONObject json = new JSONObject(response);
                            String mInfo = json.getString("info");
                            int resultCode = json.getInt("code");

                            // Code 0 means success. Any other code shows the server's info text
                            // and leaves the list unchanged.
                            if (resultCode == 0) {
                                if (mDataStatus == STATUS_REFRESH) {
                                    // Only a refresh clears, and a load appends to what is there.
                                    // The clear happens after the reply arrives, so the old
                                    // entries stay visible while the request is pending.
                                    mPictureList.clear();
                                }
                                json = json.getJSONObject("data");

                                // totalPage sets the upper bound checked by the next case of
                                // onClick.
                                mMaxPage = json.getInt("totalPage");
                                JSONArray jsonArray = json.getJSONArray("ealbumPictureList");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject eAlbumPictureJson = jsonArray.getJSONObject(i);
                                    EAlbumPictureBean eAlbumPictureBean = new EAlbumPictureBean();
                                    eAlbumPictureBean.setId(eAlbumPictureJson.getString("id"));
                                    eAlbumPictureBean.setPictureName(eAlbumPictureJson.getString("title"));
                                    // Stamped per entry, so an item's click listener can open the
                                    // preview on the page that delivered it.
                                    eAlbumPictureBean.setPage(mPage);

                                    List<PictureTagBean> pictureTagBeanList = new ArrayList<>();
                                    // Tags are optional. A picture without ealbumPictureDetailList
                                    // gets an empty tag list, and any entry lacking a non-empty
                                    // location or either linked product key is skipped.
                                    if (eAlbumPictureJson.has("ealbumPictureDetailList")) {
                                        JSONArray pictureTagArray = eAlbumPictureJson.getJSONArray("ealbumPictureDetailList");
                                        for (int j = 0; j < pictureTagArray.length(); j++) {
                                            JSONObject pictureTagObject = pictureTagArray.getJSONObject(j);
                                            PictureTagBean pictureTagBean = new PictureTagBean();
                                            if (pictureTagObject.has("location") && !TextUtils.isEmpty(pictureTagObject.getString("location"))) {
                                                if (pictureTagObject.has("linkedProductId")
                                                        && pictureTagObject.has("linkedProductName")) {
                                                    //保存对象Id
                                                    pictureTagBean.setObjectId(pictureTagObject.getString("linkedProductId"));
                                                    //保存对象名字
                                                    pictureTagBean.setObjectName(pictureTagObject.optString("locationName", pictureTagObject.getString("linkedProductName")));

                                                    // location is read as "x,y": for example "0.25,0.6"
                                                    // gives x 0.25 and y 0.6. A missing direction key
                                                    // throws JSONException, which ends the whole parse
                                                    // in the catch below.
                                                    String[] position = (pictureTagObject.getString("location")).split(",");
                                                    //图片标记的X坐标
                                                    pictureTagBean.setX(Float.parseFloat(position[0]));
                                                    //图片标记的Y坐标
                                                    pictureTagBean.setY(Float.parseFloat(position[1]));
                                                    //标记细览方向
                                                    pictureTagBean.setDirection(pictureTagObject.getInt("direction"));

                                                    pictureTagBeanList.add(pictureTagBean);
                                                }
                                            }
                                        }
                                    }

                                    String image = eAlbumPictureJson.getString("image");
                                    // An address ending in .mp4 is kept in videoUrl as a video.
                                    // Anything else, including an empty string, becomes a picture
                                    // stored in pictureUrl.
                                    if (!TextUtils.isEmpty(image) && image.endsWith(".mp4")) {
                                        eAlbumPictureBean.setType(EAlbumPictureBean.TYPE_VIDEO);
                                        eAlbumPictureBean.setVideoUrl(image);
                                    } else {
                                        eAlbumPictureBean.setType(EAlbumPictureBean.TYPE_PICTURE);
                                        eAlbumPictureBean.setPictureUrl(eAlbumPictureJson.getString("image"));
                                    }

                                    eAlbumPictureBean.setPictureTagList(pictureTagBeanList);
                                    mPictureList.add(eAlbumPictureBean);
                                }
                                // The adapter already exists after initData, so this only notifies
                                // it that the shared list changed.
                                showPictureRecycleView();

                                // The empty-state view follows the list size after each successful
                                // load. For example, a refresh that returns zero entries shows it.
                                if(mPictureList.size() > 0){
                                    mNoResultLayout.setVisibility(View.GONE);
                                }else {
                                    mNoResultLayout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                ToastUtil.showShort(mActivity, mInfo);
                            }

                        } catch (JSONException e) {
                            // A missing or mistyped key anywhere aborts the rest of the parse,
                            // which skips the redraw and the empty-state update. Entries added
                            // before the failure remain in mPictureList, and a generic data error
                            // toast is shown.
                            e.printStackTrace();
                            LogUtil.e(TAG, e.getMessage());
                            ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        DialogUtil.hideProgress();
                        switch (mDataStatus) {
                            case STATUS_REFRESH:
                                mSmartRefreshLayout.finishRefresh();
                                break;
                            case STATUS_LOAD:
                                // Undoes load-more's increment so the next load-more asks for the
                                // same page. A failed refresh leaves mPage at 1 and the old list
                                // in place.
                                mPage--;
                                mSmartRefreshLayout.finishLoadMore();
                                break;
                            default:
                                break;
                        }
                        LogUtil.e(TAG, e.getMessage());
                        // The toast text is chosen by current connectivity: a network message when
                        // offline, a server error message otherwise.
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }

                    }
                });
    }

    /**
     * On the first call it creates the adapter over mPictureList, attaches a three-column grid and
     * scrolls to the current entry. Every later call only notifies the adapter, so the scroll
     * happens once per activity.
     */
    private void showPictureRecycleView() {
        // Screen width minus 2 × 10 dp and 2 × 5 dp, split over three columns. Example: a 1080 px
        // screen at density 3 gives 1080 − 60 − 30 = 990, so each item is 330 px wide.
        final int itemWidth = (int) ((DisplayUtil.getScreenWidth(mActivity) - DisplayUtil.dpToPx(mActivity, 10) * 2 - DisplayUtil.dpToPx(mActivity, 5) * 2) / 3);
        // Keeps a 230:307 width-to-height ratio. A 330 px width gives 330 × 307 / 230 = 440.47,
        // truncated to 440 px.
        final int itemHeight = (int) (itemWidth * 307 / 230f);

        if (mPictureAdapter == null) {
            mPictureAdapter = new RecyclerCommonAdapter<EAlbumPictureBean>(mActivity, R.layout.item_epicture,
                    mPictureList) {

                @Override
                protected void convert(ViewHolder holder, final EAlbumPictureBean eAlbumPictureBean, int position) {
                    LinearLayout mRootLayout = (LinearLayout) holder.getView(R.id.ll_item_epicture_root);
                    ImageView mPictureIV = (ImageView) holder.getView(R.id.iv_item_epicture_picture);

                    RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Whatever the column, each item gets 5 dp side margins and no bottom margin.
                    // The first row (positions 0 to 2) gets 5 dp on top, and every later row gets
                    // 30 dp. For example, position 4 gets 30 dp.
                    if ((position + 1) % 3 == 0) {
                        if (position < 3) {
                            layoutParams.setMargins((int) DisplayUtil.dpToPx(mActivity, 5),
                                    (int) DisplayUtil.dpToPx(mActivity, 5), (int) DisplayUtil.dpToPx(mActivity, 5), 0);
                        } else {
                            layoutParams.setMargins((int) DisplayUtil.dpToPx(mActivity, 5),
                                    (int) DisplayUtil.dpToPx(mActivity, 30), (int) DisplayUtil.dpToPx(mActivity, 5), 0);
                        }
                    } else {
                        if (position < 3) {
                            layoutParams.setMargins((int) DisplayUtil.dpToPx(mActivity, 5),
                                    (int) DisplayUtil.dpToPx(mActivity, 5), (int) DisplayUtil.dpToPx(mActivity, 5), 0);
                        } else {
                            layoutParams.setMargins((int) DisplayUtil.dpToPx(mActivity, 5),
                                    (int) DisplayUtil.dpToPx(mActivity, 30), (int) DisplayUtil.dpToPx(mActivity, 5), 0);
                        }
                    }
                    mRootLayout.setLayoutParams(layoutParams);

                    // The cast requires the picture view to sit in a LinearLayout within
                    // item_epicture. Its size is set on every bind because views are recycled
                    // between rows.
                    LinearLayout.LayoutParams pictureLayoutParams = (LinearLayout.LayoutParams) mPictureIV.getLayoutParams();
                    pictureLayoutParams.width = itemWidth;
                    pictureLayoutParams.height = itemHeight;
                    mPictureIV.setLayoutParams(pictureLayoutParams);

                    // Chooses the Glide source by the entry's type: pictureUrl for pictures and
                    // videoUrl for videos, both loaded into the same ImageView.
                    switch (eAlbumPictureBean.getType()) {
                        case EAlbumPictureBean.TYPE_PICTURE:
                            Glide.with((Activity) mActivity).load(eAlbumPictureBean.getPictureUrl()).into(mPictureIV);
                            break;
                        case EAlbumPictureBean.TYPE_VIDEO:
                            Glide.with((Activity) mActivity).load(eAlbumPictureBean.getVideoUrl()).into(mPictureIV);
                            break;
                        default:
                            break;
                    }

                    holder.setText(R.id.tv_item_epicture_name, eAlbumPictureBean.getPictureName());

                    // Set on every bind so a recycled view opens the entry it now shows, using the
                    // page stamped in getData or carried by the intent's list.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EAlbumPreviewActivity3.open(mActivity, mEAlbumBean,eAlbumPictureBean.getPage(),eAlbumPictureBean.getId());
                        }
                    });
                }
            };
            mPictureListRV.setLayoutManager(new GridLayoutManager(mActivity, 3));
            mPictureListRV.setAdapter(mPictureAdapter);

            //滚动到当前照片的位置
            mScroller.setTargetPosition(mCurrentNum - 1);
            // The target is the 1-based currentNum minus one: currentNum 7 scrolls to position 6,
            // and a missing currentNum, which defaults to 0, gives −1.
            mPictureListRV.getLayoutManager().startSmoothScroll(mScroller);
        } else {
            mPictureAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_PICRURE_PREVIEW:
                // The returned picture is kept only when the result is RESULT_OK and carries data.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    mLastPreviewPicture = data.getParcelableExtra("ealbum_picture");
                }
                break;
            case REQUEST_CODE_SHARE_SELECT_MEMBER:
                // Reads the select_user_list that SelectMemberActivity returns and forwards the
                // album to each user in it.
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<UserBean> memberList = (ArrayList<UserBean>) data.getSerializableExtra("select_user_list");
                    //转发分享
                    shareToAppFriend(memberList);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Sends one peer-to-peer custom message per selected user, each with an album-type share
     * attachment built from the album's id, cover and issue. The sends run independently, so three
     * users produce three toasts, each reporting its own success, failure code or exception
     * message.
     */
    private void shareToAppFriend(ArrayList<UserBean> memberList) {
        for (UserBean userBean : memberList) {

            ShareContentAttachment shareContentAttachment = new ShareContentAttachment();
            shareContentAttachment.setShareType(BFriendCircleConstant.PUBLISH_TYPE_EALBUM);
            shareContentAttachment.setObjectId(mEAlbumBean.getId());
            shareContentAttachment.setShareImage(mEAlbumBean.getCover());
            shareContentAttachment.setShareTitle(mEAlbumBean.getIssue());

            // The recipient session is userBean.getId() with SessionTypeEnum.P2P, and a default
            // CustomMessageConfig is used.
            IMMessage message = MessageBuilder.createCustomMessage(userBean.getId(),
                    SessionTypeEnum.P2P, "转发分享消息", shareContentAttachment, new CustomMessageConfig());

            NIMClient.getService(MsgService.class)
                    .sendMessage(message, false)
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
     * A two-button popup for WeChat friend and WeChat moments. It has the same toggle behaviour,
     * and the same mSharePopupWindow field, as showSharePopupWindow.
     */
    private void showSharePopupWindowOld() {
        if (mSharePopupWindow != null && mSharePopupWindow.isShowing()) {
            mSharePopupWindow.dismiss();
        } else {
            View contentView = mInflater.inflate(R.layout.popwindow_share, null);
            TextView weChatCircleTV = contentView.findViewById(R.id.tv_popwindow_share_wechat_circle);
            TextView weChatFriendTV = contentView.findViewById(R.id.tv_popwindow_share_wechat_friend);
            TextView cancelTV = contentView.findViewById(R.id.tv_popwindow_share_cancel);

            weChatFriendTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!WechatUtil.isWechatInstalled(LocalApplication.mIWXApi)) {
                        ToastUtil.showShort(mActivity, getString(R.string.prompt_please_install_wechat));
                        return;
                    }

                    // The cover is fetched with Glide's blocking submit().get(), which must not
                    // run on the main thread, hence the worker thread. A failed fetch leaves
                    // thumbBytes null, and the share is still sent.
                    new Thread() {
                        public void run() {
                            super.run();
                            String title = mEAlbumBean.getIssue();
                            if (TextUtils.isEmpty(title)) {
                                title = getString(R.string.e_album);
                            }
                            String description = mEAlbumBean.getRemark();
                            byte[] thumbBytes = null;
                            Bitmap bitmap = null;
                            try {
                                bitmap = Glide.with((Activity) mActivity).asBitmap().load(mEAlbumBean.getCover()).submit().get();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (bitmap != null) {
                                thumbBytes = ImageUtil.bitmap2BytesHighPre(bitmap, 32);
                            }
                            // The share address is built from the album id and music id. The last
                            // argument is 0 here and 1 in the moments branch, and WechatUtil
                            // chooses the WeChat target from it.
                            WechatUtil.wechatShare("https://www.album-share.example/h5Album/album.html?albumId=" + mEAlbumBean.getId()
                                    + "&videoId=" + mEAlbumBean.getMusicId(), title, description, thumbBytes, 0);
                        }
                    }.start();

                }
            });
            weChatCircleTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!WechatUtil.isWechatInstalled(LocalApplication.mIWXApi)) {
                        ToastUtil.showShort(mActivity, getString(R.string.prompt_please_install_wechat));
                        return;
                    }

                    new Thread() {
                        public void run() {
                            super.run();
                            String title = mEAlbumBean.getIssue();
                            if (TextUtils.isEmpty(title)) {
                                title = getString(R.string.e_album);
                            }
                            String description = mEAlbumBean.getRemark();
                            byte[] thumbBytes = null;
                            Bitmap bitmap = null;
                            try {
                                bitmap = Glide.with((Activity) mActivity).asBitmap().load(mEAlbumBean.getCover()).submit().get();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (bitmap != null) {
                                thumbBytes = ImageUtil.bitmap2BytesHighPre(bitmap, 32);
                            }
                            WechatUtil.wechatShare("https://www.album-share.example/h5Album/album.html?albumId=" + mEAlbumBean.getId()
                                    + "&videoId=" + mEAlbumBean.getMusicId(), title, description, thumbBytes, 1);
                        }
                    }.start();
                }
            });
            cancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSharePopupWindow.dismiss();
                }
            });

            // Fills the whole screen, anchored at the origin.
            mSharePopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mSharePopupWindow.showAtLocation(contentView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * Builds a full-screen menu of seven share targets and shows it. Each choice either hands the
     * album's title, remark, cover and share address to a third-party SDK, or opens an in-app
     * screen. The popup is rebuilt on each opening and stored in mSharePopupWindow, so cancel and
     * backdrop taps dismiss the current instance.
     */
    private void showSharePopupWindow() {
        // A second tap on the share icon while the popup is showing closes it. Otherwise a new
        // popup is built and replaces the field.
        if (mSharePopupWindow != null && mSharePopupWindow.isShowing()) {
            mSharePopupWindow.dismiss();
        } else {
            View contentView = mInflater.inflate(R.layout.popwindow_share_1, null);
            MenuContainer shareMenuContainer = contentView.findViewById(R.id.mc_popwindow_share);
            TextView cancelTV = contentView.findViewById(R.id.tv_popwindow_share_cancel);

            // The order of this list is both the menu order and the lookup in onItemClick:
            // position 0 is WeChat friend and position 6 is the in-app circle.
            final List<ShareEnum> shareList = new ArrayList<>();
            shareList.add(ShareEnum.WECHAT_FRIEND);
            shareList.add(ShareEnum.WECHAT_CIRCLE);
            shareList.add(ShareEnum.QQ_FRIEND);
            shareList.add(ShareEnum.QQ_ZONE);
            shareList.add(ShareEnum.MICRO_BLOG);
            shareList.add(ShareEnum.FRIEND);
            shareList.add(ShareEnum.BFRIEND_CIRCLE);

            // Parallel arrays filled from shareList, so title i and icon i describe the same
            // target at position i.
            int[] iconArray = new int[shareList.size()];
            String[] titleArray = new String[shareList.size()];
            for (int i = 0; i < shareList.size(); i++) {
                iconArray[i] = shareList.get(i).getIcon();
                titleArray[i] = shareList.get(i).getTitle();
            }

            shareMenuContainer.setTitleArray(titleArray);
            shareMenuContainer.setIconArray(iconArray);
            // Seven entries are laid out with five columns and 45 dp icons.
            shareMenuContainer.setColumnNum(5);
            shareMenuContainer.setIconHeight((int) DisplayUtil.dpToPx(mActivity, 45));
            shareMenuContainer.setIconWidth((int) DisplayUtil.dpToPx(mActivity, 45));
            shareMenuContainer.setTextPaddingTop((int) DisplayUtil.dpToPx(mActivity, 10));
            shareMenuContainer.setIconScaleType(ImageView.ScaleType.CENTER_INSIDE);
            shareMenuContainer.setTextSize(12);
            shareMenuContainer.setItemClickListener(new MenuContainer.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Maps the tapped position back to its ShareEnum through the same shareList
                    // that built the menu.
                    ShareEnum shareEnum = shareList.get(position);
                    if (shareEnum == ShareEnum.WECHAT_FRIEND) {//微信好友
                        if (!WechatUtil.isWechatInstalled(LocalApplication.mIWXApi)) {
                            ToastUtil.showShort(mActivity, getString(R.string.prompt_please_install_wechat));
                            return;
                        }

                        // A worker thread is used because Glide's get() blocks. The title falls
                        // back to the e_album string when the issue is empty, and a failed cover
                        // fetch leaves the thumbnail null.
                        new Thread() {
                            public void run() {
                                super.run();
                                String title = mEAlbumBean.getIssue();
                                if (TextUtils.isEmpty(title)) {
                                    title = getString(R.string.e_album);
                                }
                                String description = mEAlbumBean.getRemark();
                                byte[] thumbBytes = null;
                                Bitmap bitmap = null;
                                try {
                                    bitmap = Glide.with((Activity) mActivity).asBitmap().load(mEAlbumBean.getCover()).submit().get();
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if (bitmap != null) {
                                    thumbBytes = ImageUtil.bitmap2BytesHighPre(bitmap, 32);
                                }
                                WechatUtil.wechatShare("https://www.album-share.example/h5Album/album.html?albumId=" + mEAlbumBean.getId()
                                        + "&videoId=" + mEAlbumBean.getMusicId(), title, description, thumbBytes, 0);
                            }
                        }.start();
                    } else if (shareEnum == ShareEnum.WECHAT_CIRCLE) {//微信朋友圈
                        // Same flow as the friend branch above, except that the final argument is
                        // 1.
                        if (!WechatUtil.isWechatInstalled(LocalApplication.mIWXApi)) {
                            ToastUtil.showShort(mActivity, getString(R.string.prompt_please_install_wechat));
                            return;
                        }

                        new Thread() {
                            public void run() {
                                super.run();
                                String title = mEAlbumBean.getIssue();
                                if (TextUtils.isEmpty(title)) {
                                    title = getString(R.string.e_album);
                                }
                                String description = mEAlbumBean.getRemark();
                                byte[] thumbBytes = null;
                                Bitmap bitmap = null;
                                try {
                                    bitmap = Glide.with((Activity) mActivity).asBitmap().load(mEAlbumBean.getCover()).submit().get();
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if (bitmap != null) {
                                    thumbBytes = ImageUtil.bitmap2BytesHighPre(bitmap, 32);
                                }
                                WechatUtil.wechatShare("https://www.album-share.example/h5Album/album.html?albumId=" + mEAlbumBean.getId()
                                        + "&videoId=" + mEAlbumBean.getMusicId(), title, description, thumbBytes, 1);
                            }
                        }.start();
                    } else if (shareEnum == ShareEnum.QQ_FRIEND) {   //qq好友
                        // Runs on the main thread because no bitmap is fetched: the SDK receives
                        // the cover address as imageUrl. The title falls back to the e_album
                        // string when the issue is empty, and each SDK outcome shows its own
                        // toast.
                        if (!LocalApplication.mTencent.isQQInstalled(mActivity)) {
                            ToastUtil.showShort(mActivity, getString(R.string.prompt_please_install_qq));
                            return;
                        }
                        String title = mEAlbumBean.getIssue();
                        if (TextUtils.isEmpty(title)) {
                            title = getString(R.string.e_album);
                        }
                        String description = mEAlbumBean.getRemark();

                        String targetUrl = "https://www.album-share.example/h5Album/album.html?albumId=" + mEAlbumBean.getId()
                                + "&videoId=" + mEAlbumBean.getMusicId();

                        Bundle params = new Bundle();
                        params.putInt("req_type", 1);
                        params.putString("title", title);
                        params.putString("summary", description);
                        params.putString("targetUrl", targetUrl);
                        params.putString("imageUrl", mEAlbumBean.getCover());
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
                    } else if (shareEnum == ShareEnum.QQ_ZONE) {  //qq空间
                        if (!LocalApplication.mTencent.isQQInstalled(mActivity)) {
                            ToastUtil.showShort(mActivity, getString(R.string.prompt_please_install_qq));
                            return;
                        }
                        String title = mEAlbumBean.getIssue();
                        if (TextUtils.isEmpty(title)) {
                            title = getString(R.string.e_album);
                        }
                        String description = mEAlbumBean.getRemark();

                        String targetUrl = "https://www.album-share.example/h5Album/album.html?albumId=" + mEAlbumBean.getId()
                                + "&videoId=" + mEAlbumBean.getMusicId();

                        Bundle params = new Bundle();
                        params.putInt("req_type", 1);
                        params.putString("title", title);
                        params.putString("summary", description);
                        params.putString("targetUrl", targetUrl);
                        params.putString("imageUrl", mEAlbumBean.getCover());
                        // The same bundle as the QQ friend branch, plus cflag set to 1.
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
                    } else if (shareEnum == ShareEnum.MICRO_BLOG) {   //微博
                        // The cover is fetched on a worker thread and passed through
                        // bitmapHighPre. If the fetch fails, bitmap stays null and is passed on
                        // unchanged to build the webpage object.
                        new Thread() {
                            public void run() {
                                super.run();
                                String title = mEAlbumBean.getIssue();
                                if (TextUtils.isEmpty(title)) {
                                    title = getString(R.string.e_album);
                                }
                                String description = mEAlbumBean.getRemark();
                                Bitmap bitmap = null;
                                try {
                                    bitmap = Glide.with((Activity) mActivity).asBitmap().load(mEAlbumBean.getCover()).submit().get();
                                    if (bitmap != null) {
                                        bitmap = ImageUtil.bitmapHighPre(bitmap, 32);
                                    }
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                String targetUrl = "https://www.album-share.example/h5Album/album.html?albumId=" + mEAlbumBean.getId()
                                        + "&videoId=" + mEAlbumBean.getMusicId();

                                WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息
                                weiboMessage.mediaObject = WeiBoUtil.getWebpageObj(targetUrl,title,description,bitmap);// 设置分享的内容
                                // Hands the finished message to the static handler held by
                                // MainActivity.
                                MainActivity.mShareHandler.shareMessage(weiboMessage, false);// 发送微博消息
                            }
                        }.start();
                    } else if (shareEnum == ShareEnum.FRIEND) { //app好友
                        // The result arrives in onActivityResult under
                        // REQUEST_CODE_SHARE_SELECT_MEMBER, which forwards the album to every
                        // chosen user.
                        SelectMemberActivity.open(mActivity, SelectMemberActivity.TYPE_SELECT_SHARE_USER, REQUEST_CODE_SHARE_SELECT_MEMBER);
                    } else if (shareEnum == ShareEnum.BFRIEND_CIRCLE) { //bfriend朋友圈
                        // Opens the publish screen with the album's id, cover and issue, tagged
                        // with the album publish type.
                        PublishDynamicActivity.open(mActivity, BFriendCircleConstant.PUBLISH_TYPE_EALBUM, mEAlbumBean.getId(),
                                mEAlbumBean.getCover(), mEAlbumBean.getIssue());
                    }

                }
            });
            shareMenuContainer.show();

            cancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSharePopupWindow.dismiss();
                }
            });
            // Only touches that no child consumes reach this listener, so tapping the backdrop
            // closes the popup. Returning false leaves the event unconsumed.
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mSharePopupWindow.dismiss();
                    return false;
                }
            });

            // MATCH_PARENT in both directions makes the popup cover the screen, so its backdrop
            // can catch outside taps.
            mSharePopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mSharePopupWindow.showAtLocation(contentView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    @Override
    public void onBackPressed() {
        MusicPlayManager.stopMusic(mApp);
        super.onBackPressed();
    }

    /**
     * Delivered on the main thread and mirrors the screen receiver, using BACKGROUND_PAUSE as its
     * marker. Going to the background pauses only music that is playing and marks it; coming back
     * resumes only music carrying that marker.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateAppStatusEvent(UpdateAppStatusEvent event) {
        switch (event.getStatus()) {
            case UpdateAppStatusEvent.STATUS_FOREGROUND:
                //解锁
                if (MusicConstant.mStatus == MusicConstant.BACKGROUND_PAUSE) {
                    MusicPlayManager.replayMusic(mApp);
                }
                break;
            case UpdateAppStatusEvent.STATUS_BACKGROUND:
                //上锁
                if (MusicConstant.mStatus == MusicConstant.PLAY) {
                    MusicConstant.mStatus = MusicConstant.BACKGROUND_PAUSE;
                    MusicPlayManager.pauseMusic(mApp);
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // Undoes both registrations made in initData. unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, so the two calls must
        // stay paired.
        super.onDestroy();
        EventBus.getDefault().unregister(mActivity);
        unregisterReceiver(mScreenStatusReceiver);
    }

    /**
     * Stores the album id, name and music id under the keys "ealubem_id", "ealubem_name" and
     * "music_id", and also as the album bean initData reads, with an empty picture list and the
     * first picture as current; a pull-to-refresh then loads the pictures.
     */
    public static void open(Activity activity, String ealbumId, String ealbumName,String musicId) {
        Intent intent = new Intent(activity, EPictureListActivity1.class);
        intent.putExtra("ealubem_id", ealbumId);
        intent.putExtra("ealubem_name", ealbumName);
        intent.putExtra("music_id",musicId);
        EAlbumBean bean = new EAlbumBean();
        bean.setId(ealbumId);
        bean.setIssue(ealbumName);
        bean.setMusicId(musicId);
        intent.putExtra("ealbum", bean);
        // With an empty list and currentNum 1, initData shows "1/0" because total_num is absent,
        // and back_page defaults to 1. The grid stays empty until a refresh.
        intent.putParcelableArrayListExtra("picture_list", new ArrayList<EAlbumPictureBean>());
        intent.putExtra("currentNum", 1);
        activity.startActivity(intent);
    }

    /**
     * Carries everything initData reads: the album bean, the list shown without a request, the
     * page and picture id to return to, the 1-based current position and the total count.
     */
    public static void open(Activity activity, EAlbumBean bean, ArrayList<EAlbumPictureBean> pictureList, int backPage, String backEAlbumPictureID,int currentNum,int totalNum) {
        Intent intent = new Intent(activity, EPictureListActivity1.class);
        intent.putExtra("ealbum", bean);
        intent.putParcelableArrayListExtra("picture_list", pictureList);
        intent.putExtra("back_page", backPage);
        intent.putExtra("ealbum_picture_id", backEAlbumPictureID);
        intent.putExtra("currentNum",currentNum);
        intent.putExtra("total_num",totalNum);
        activity.startActivity(intent);
    }


}
