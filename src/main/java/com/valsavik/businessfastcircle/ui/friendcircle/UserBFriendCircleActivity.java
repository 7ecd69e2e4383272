/*
 * Shows one user's friend-circle feed: a header row with that user's background, avatar, name and
 * level, then their posts grouped under year and day labels, loaded page by page from the server
 * with pull-to-refresh and load-more. mDynamicList is the shared model: index 0 holds the
 * TYPE_USER header and each later index a TYPE_DYNAMIC post, so every loop over posts starts at 1,
 * and one lazily built adapter renders that list. getDynamic fills the list and sets each post's
 * label flags by comparing it with the post before it; deleteDynamicDvent repairs those flags when
 * a post is removed. On the viewer's own feed, the publish buttons open a picker dialog or a
 * camera screen and pass the result to the publish screen, and tapping the header background lets
 * the viewer crop and upload a new one. EventBus subscriptions, registered in initData and
 * released in onDestroy, keep the list in step with deletes, comment or like changes and
 * background changes made elsewhere.
 */
package com.valsavik.businessfastcircle.ui.friendcircle;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cjt2325.cameralibrary.JCameraView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.makeramen.roundedimageview.RoundedImageView;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.DynamicBean;
import com.valsavik.businessfastcircle.bean.DynamicBrowserItemBean;
import com.valsavik.businessfastcircle.bean.DynamicCommentBean;
import com.valsavik.businessfastcircle.bean.DynamicItemBean;
import com.valsavik.businessfastcircle.bean.UserBean;
import com.valsavik.businessfastcircle.event.DeleteDynamicEvent;
import com.valsavik.businessfastcircle.event.UpdateDynamicBgEvent;
import com.valsavik.businessfastcircle.event.UpdateDynamicEvent;
import com.valsavik.businessfastcircle.event.UpdateUserInfoEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.business.BusinessHomepageActivity;
import com.valsavik.businessfastcircle.util.CommonUtil;
import com.valsavik.businessfastcircle.util.CustomDialogUtil;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.ImageUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.SPUtil;
import com.valsavik.businessfastcircle.util.StatusBarUtil;
import com.valsavik.businessfastcircle.util.StyleUtil;
import com.valsavik.businessfastcircle.util.SuperStatusUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.widget.CustomAlertDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户朋友圈页
 */
public class UserBFriendCircleActivity extends BaseActivity {

    private static final String TAG = "UserBFriendCircleActivi";

    /**
     * Request codes for CameraActivity, so the result handler can tell a capture for a new post
     * from a capture for the background.
     */
    private static final int REQUEST_CODE_PUBLISH_DYNAMIC_SHOT = 100;
    private static final int REQUEST_CODE_CHANGE_BG_SHOT = 101;
    /**
     * Permission request codes, one per camera purpose. Both lead back into openShot once storage,
     * audio and camera are all granted, and openShot then reads mCurrentOperate again to choose
     * the camera mode and request code.
     */
    private static final int PERMISSION_REQUEST_CODE_PUBLISH_DYNAMIC_SHOT = 1001;
    private static final int PERMISSION_REQUEST_CODE_CHANGE_BG_SHOT = 1002;
    /**
     * Values for mCurrentOperate. Gallery picks for a post and picks for the background both
     * return under PictureConfig.CHOOSE_REQUEST. Only this value, set just before each launch,
     * routes that result to the right branch.
     */
    public static final int OPERATE_PUBLISH_DYNAMIC = 0;
    public static final int OPERATE_CHANGE_BG = 1;

    /**
     * Full-screen background menu. onActivityResult dismisses it after a background result, so it
     * must have been created by the time such a result arrives.
     */
    private PopupWindow mSelectBgPopupWindow;
    /**
     * Paths handed to the publish screen. Every gallery or camera result for a post clears it
     * before filling it, so entries from an earlier pick never carry over.
     */
    private ArrayList<String> mSelectPictureList = new ArrayList<>();
    /**
     * Bottom dialog for publishing. A new instance is built each time it opens, and
     * onActivityResult dismisses it after each publish result.
     */
    private CustomAlertDialog mSelectDialog;
    private int mCurrentOperate = OPERATE_PUBLISH_DYNAMIC;    //0是发布动态 1是设置朋友圈背景

    /**
     * Tells the network callbacks which SmartRefreshLayout animation to end, and whether a failed
     * request must roll mPage back.
     */
    private static final int STATUS_REFRESH = 1;
    private static final int STATUS_LOAD = 2;

    private int mDataStatus = STATUS_REFRESH;

    private RelativeLayout mTopBarRL;
    private RoundedImageView mAvatarRIV;
    private ImageView mBackIV;
    private ImageView mPublishIV;
    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView mDynamicRV;
    private RelativeLayout mFloatTopBarRL;
    private ImageView mFloatBackIV;
    private ImageView mFloatPublishIV;

    private RecyclerCommonAdapter<DynamicItemBean> mDynamicAdapter;

    /**
     * Page number sent as curPage, starting at 1. Refresh resets it to 1. Load-more increments it
     * before the request, and a failed load-more decrements it again so the same page is asked for
     * next time. E.g. with pages 1 and 2 loaded, load-more sends 3; an error brings mPage back to
     * 2.
     */
    private int mPage = 1;

    /**
     * Rows of the feed: index 0 is the header and posts follow in the order the server returns
     * them. The adapter binds this same list object, so it is cleared and appended in place, never
     * replaced.
     */
    private List<DynamicItemBean> mDynamicList = new ArrayList<>();

    /**
     * Id of the feed's owner, from the user_id extra set by open(). It is sent as friendId and
     * compared with the logged-in id to decide whether publishing is offered.
     */
    private String mUserId;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_user_bfriend_circle;
    }

    @Override
    protected void beforeSetContentView() {
        super.beforeSetContentView();
        // Sets up the status bar through SuperStatusUtil before the layout is inflated. initView
        // then pushes both top bars down by the status bar height so their content sits below it.
        SuperStatusUtil.setStatusBar(mActivity,false,true);
    }

    @Override
    public void initView() {
        // The cast below needs this bar's parent to be a FrameLayout. The fixed bar is moved with
        // a top margin, while the floating bar below gets top padding, so the floating bar's own
        // background also covers the padded strip.
        mTopBarRL = (RelativeLayout) byId(R.id.rl_activity_user_bfriend_circle_topbar);
        //给标题栏设置状态栏Padding
        ViewGroup.LayoutParams lp = mTopBarRL.getLayoutParams();
        ((FrameLayout.LayoutParams) lp).setMargins(0,StatusBarUtil.getStatusBarHeight(mActivity),0,0);
        mTopBarRL.setLayoutParams(lp);

        mBackIV = (ImageView) byId(R.id.iv_activity_user_bfriend_circle_topbar_back);

        mPublishIV = (ImageView) byId(R.id.iv_activity_user_bfriend_topbar_publish);

        mFloatTopBarRL = (RelativeLayout) byId(R.id.rl_activity_user_bfriend_circle_float_topbar);
        // Padding rather than margin: the view keeps its position, and only its children move down
        // by the status bar height.
        mFloatTopBarRL.setPadding(0,StatusBarUtil.getStatusBarHeight(mActivity),0,0);

        mFloatBackIV = (ImageView) byId(R.id.iv_activity_user_bfriend_circle_float_topbar_back);

        mFloatPublishIV = (ImageView) byId(R.id.iv_activity_user_bfriend_float_topbar_publish);

        mSmartRefreshLayout = (SmartRefreshLayout) byId(R.id.srl_activity_user_bfriend_circle);
        // Gives this refresh layout the app-wide look through StyleUtil before any listener is
        // attached.
        StyleUtil.setSmartRefreshStyle(mActivity, mSmartRefreshLayout);

        mDynamicRV = (RecyclerView) byId(R.id.rv_activity_user_bfriend_circle);
    }

    @Override
    public void initData() {
        // Registers this activity for the three @Subscribe handlers further down. onDestroy
        // unregisters it, so each registration here is paired with one removal.
        EventBus.getDefault().register(mActivity);

        // Read once here and kept for every later request and check in this activity.
        mUserId = getIntent().getStringExtra("user_id");

        //初始化一个用户信息
        DynamicItemBean dynamicItemBean = new DynamicItemBean();
        // Placeholder header built from the logged-in account, so the list has its index-0 row
        // before any data arrives. The first successful response replaces it with the owner's
        // data, because mDataStatus starts as STATUS_REFRESH.
        dynamicItemBean.setType(DynamicItemBean.TYPE_USER);
        dynamicItemBean.setUserBean(AccountManager.sUserBean);
        mDynamicList.add(dynamicItemBean);

        // Publishing is offered only on the viewer's own feed. Because the logged-in id is
        // compared with mUserId, a missing user_id extra also hides both buttons.
        if(AccountManager.sUserBean.getId().equals(mUserId)){
            //是自己的朋友圈
            mPublishIV.setVisibility(View.VISIBLE);
            mFloatPublishIV.setVisibility(View.VISIBLE);
        }else{
            mPublishIV.setVisibility(View.GONE);
            mFloatPublishIV.setVisibility(View.GONE);
        }

        //获取该用户发布的动态
        CustomDialogUtil.showProgress(mActivity,getString(R.string.in_loading));
        // The first load runs with mPage at 1 and mDataStatus at STATUS_REFRESH, so its response
        // clears the placeholder and rebuilds the header. Both callbacks hide the progress dialog.
        getDynamic();
    }

    @Override
    public void initEvent() {
        // Each of the two top bars has its own back and publish button, and all four go to
        // onClick. The scroll listener keeps only one bar visible at a time.
        mBackIV.setOnClickListener(this);
        mPublishIV.setOnClickListener(this);

        mFloatBackIV.setOnClickListener(this);
        mFloatPublishIV.setOnClickListener(this);

        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh starts again at page 1. The success path then clears
                // mDynamicList and rebuilds the header before appending posts.
                mPage = 1;
                mDataStatus = STATUS_REFRESH;
                getDynamic();
            }
        });
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is advanced before the request, and the callbacks undo this on failure.
                // Posts from the new page are appended after the existing rows.
                mPage++;
                mDataStatus = STATUS_LOAD;
                getDynamic();
            }
        });

        mDynamicRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LogUtil.e(TAG,"onScrollStateChanged:"+newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Reads the avatar's position in the window to decide which top bar to show.
                // mAvatarRIV is the avatar view captured the last time the header row was bound.
                int[] location = new int[2];
                mAvatarRIV.getLocationInWindow(location);
                // Once the avatar's top edge has scrolled above the bottom of the status bar, the
                // floating bar replaces the fixed one and the status text color mode is switched.
                // Scrolling back reverses both. E.g. with a 72 px status bar, a y of 60 shows the
                // floating bar and a y of 80 shows the fixed one.
                if(location[1] < StatusBarUtil.getStatusBarHeight(mActivity)){
                    mTopBarRL.setVisibility(View.GONE);
                    mFloatTopBarRL.setVisibility(View.VISIBLE);
                    SuperStatusUtil.setStatusTextColor(true,mActivity);
                }else{
                    mTopBarRL.setVisibility(View.VISIBLE);
                    mFloatTopBarRL.setVisibility(View.GONE);
                    SuperStatusUtil.setStatusTextColor(false,mActivity);
                }

                LogUtil.e(TAG,"onScrolled："+dx+","+dy+","+location[1]);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The ids from the two bars map to the same actions: either back button finishes the
        // activity, and either publish button opens the same bottom dialog.
        switch (v.getId()) {
            case R.id.iv_activity_user_bfriend_circle_topbar_back:
                this.finish();
                break;

            case R.id.iv_activity_user_bfriend_topbar_publish:
                showSelectPopupWindow();
                break;

            case R.id.iv_activity_user_bfriend_circle_float_topbar_back:
                this.finish();
                break;

            case R.id.iv_activity_user_bfriend_float_topbar_publish:
                showSelectPopupWindow();
                break;
        }
    }

    /**
     * On the first call, builds the adapter and attaches it with a vertical LinearLayoutManager.
     * Every later call only notifies a full data change. Callers change mDynamicList first and
     * then call this to redraw.
     */
    private void showDynamicRecycleView(){
        if(mDynamicAdapter == null){
            // Shared by every header bind: the background falls back to the default friend-circle
            // drawable when its load fails.
            RequestOptions options1 = new RequestOptions().error(R.drawable.bg_friend_circle);
            mDynamicAdapter = new RecyclerCommonAdapter<DynamicItemBean>(mActivity,R.layout.item_user_bfriend_circle,mDynamicList) {
                @Override
                protected void convert(ViewHolder holder, DynamicItemBean dynamicItemBean, int position) {
                    // One item layout holds both the header and the post views. Each bind shows
                    // one root and hides the other, because a recycled holder may last have shown
                    // the other type.
                    View userRootView = holder.getView(R.id.fl_item_user_bfriend_circle_user_root);
                    View noDataView = holder.getView(R.id.layout_no_data);
                    View dynamicRootView = holder.getView(R.id.ll_item_user_bfriend_circle_user_root);
                    switch (dynamicItemBean.getType()){
                        //用户信息
                        case DynamicItemBean.TYPE_USER:
                            userRootView.setVisibility(View.VISIBLE);
                            dynamicRootView.setVisibility(View.GONE);
                            // Header row. Its user comes from the placeholder set in initData or
                            // from the user object of the last refresh response.
                            UserBean userBean = dynamicItemBean.getUserBean();
                            ImageView bgIV = (ImageView) holder.getView(R.id.iv_item_user_bfriend_circle_bg);
                            //加载朋友圈大图
                            Glide.with((Activity) mActivity).load(userBean.getCircleFriendBg()).apply(options1).into(bgIV);
                            // Kept in a field so the scroll listener can track where the header
                            // avatar is on screen.
                            mAvatarRIV = (RoundedImageView) holder.getView(R.id.riv_item_user_bfriend_circle_avatar);
                            //设置用户头像
                            Glide.with((Activity) mActivity).load(userBean.getAvatar()).into((RoundedImageView) holder.getView(R.id.riv_item_user_bfriend_circle_avatar));
                            //设置用户昵称
                            holder.setText(R.id.tv_item_user_bfriend_circle_username,userBean.getNickname());

                            // A tap on the background opens the menu only when the header user is
                            // the logged-in user. Other viewers' taps do nothing.
                            bgIV.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //修改背景图
                                    if(AccountManager.sUserBean.getId().equals(userBean.getId())){
                                        //是自己改得背景图
                                        showSelectBgPopWindow();
                                    }
                                }
                            });

                            // Any viewer can tap the avatar to open the feed owner's homepage by
                            // id.
                            mAvatarRIV.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //跳转商家主页或者水友主页
                                    BusinessHomepageActivity.open(mActivity,userBean.getId());
                                }
                            });

                            //图标布局
                            View levelLayout = holder.getView(R.id.layout_level);
                            // userType "1" hides the level badge and "2" shows the numeric level.
                            // Any other value leaves the badge as the recycled view last had it.
                            TextView levelTV = (TextView) levelLayout.findViewById(R.id.tv_layout_level_level);
                            //判断是否是商家
                            switch (userBean.getUserType()){
                                case "1":
                                    //普通用户
                                    levelLayout.setVisibility(View.GONE);
                                    break;

                                case "2":
                                    //水会员
                                    levelLayout.setVisibility(View.VISIBLE);
                                    levelTV.setText(""+userBean.getLevel());
                                    break;
                            }

                            // A size of 1 means only the header is present, so the empty-state
                            // view shows under it. It is re-evaluated each time the header row is
                            // bound.
                            if(mDynamicList.size() <= 1){
                                noDataView.setVisibility(View.VISIBLE);
                            }else{
                                noDataView.setVisibility(View.GONE);
                            }
                            break;

                        //朋友圈动态
                        case DynamicItemBean.TYPE_DYNAMIC:
                            userRootView.setVisibility(View.GONE);
                            dynamicRootView.setVisibility(View.VISIBLE);

                            // Post row. Publish times are read as a yyyy-MM-dd HH:mm:ss style
                            // string: the text before the first '-' is the year, and the date
                            // before the space yields the month and day.
                            DynamicBean dynamicBean = dynamicItemBean.getDynamicBean();
                            TextView yearTV = (TextView) holder.getView(R.id.tv_item_user_bfriend_circle_year);
                            TextView monthTV = (TextView) holder.getView(R.id.tv_item_user_bfriend_circle_month);
                            TextView dayTV = (TextView) holder.getView(R.id.tv_item_user_bfriend_circle_day);
                            // The year label appears only when this post's year differs from the
                            // post above it, as decided in getDynamic or repaired on delete.
                            if(dynamicBean.isNeedShowYear()){
                                yearTV.setVisibility(View.VISIBLE);
                                yearTV.setText(getString(R.string.format_year,dynamicBean.getPublishTime().split("-")[0]));
                            }else{
                                yearTV.setVisibility(View.GONE);
                            }

                            // Month and day share one flag, set when the calendar day differs from
                            // the post above. INVISIBLE rather than GONE keeps their space in the
                            // row, so later posts on the same day keep the same indent.
                            if(dynamicBean.isNeedShowMonth()){
                                monthTV.setVisibility(View.VISIBLE);
                                dayTV.setVisibility(View.VISIBLE);
                                // For a time shaped yyyy-MM-dd HH:mm:ss, split(" ")[0] gives the
                                // date, and pieces 2 and 1 of that date split on '-' give the day
                                // and the month.
                                dayTV.setText(dynamicBean.getPublishTime().split(" ")[0].split("-")[2]);
                                monthTV.setText(getString(R.string.format_month,dynamicBean.getPublishTime().split(" ")[0].split("-")[1]));
                            }else{
                                monthTV.setVisibility(View.INVISIBLE);
                                dayTV.setVisibility(View.INVISIBLE);
                            }

                            FrameLayout videoFL = (FrameLayout) holder.getView(R.id.fl_item_user_bfriend_circle_video);
                            RoundedImageView videoCoverRIV = (RoundedImageView) holder.getView(R.id.riv_item_user_bfriend_circle_video_cover);
                            // A non-empty video URL shows the video frame, and Glide loads that
                            // same URL into the cover view. An empty one hides the frame.
                            if(!TextUtils.isEmpty(dynamicItemBean.getDynamicBean().getVideoUrl())){
                                //有视频
                                videoFL.setVisibility(View.VISIBLE);
                                // 加载封面
                                Glide.with((Activity) mActivity).load(dynamicItemBean.getDynamicBean().getVideoUrl()).into(videoCoverRIV);
                            }else{
                                videoFL.setVisibility(View.GONE);
                            }

                            LinearLayout imgsLL = (LinearLayout) holder.getView(R.id.ll_item_user_bfriend_imgs);
                            ImageView imgOne = (ImageView) holder.getView(R.id.iv_item_user_bfriend_one);
                            ImageView imgTwo = (ImageView) holder.getView(R.id.iv_item_user_bfriend_img_two);
                            ImageView imgThree = (ImageView) holder.getView(R.id.iv_item_user_bfriend_img_three);
                            ImageView imgFour = (ImageView) holder.getView(R.id.iv_item_user_bfriend_img_four);
                            LinearLayout imgRightLL = (LinearLayout) holder.getView(R.id.ll_item_user_bfriend_img_right);
                            //渲染图片
                            if(dynamicBean.getPictureList().size() == 0){
                                //没有图片
                                imgsLL.setVisibility(View.GONE);

                            }else if(dynamicBean.getPictureList().size() == 1){
                                //一张图
                                imgsLL.setVisibility(View.VISIBLE);
                                // One picture: imgOne is resized to a 75x75 dp square. The right
                                // column and imgThree are hidden, so only one tile is drawn.
                                LinearLayout.LayoutParams imgOneLP = (LinearLayout.LayoutParams) imgOne.getLayoutParams();
                                imgOneLP.width = (int) DisplayUtil.dpToPx(mActivity,75);
                                imgOneLP.height = (int) DisplayUtil.dpToPx(mActivity,75);
                                imgOne.setLayoutParams(imgOneLP);

                                imgRightLL.setVisibility(View.GONE);
                                imgThree.setVisibility(View.GONE);

                                //加载图像
                                Glide.with((Activity) mActivity).load(dynamicBean.getPictureList().get(0)).into(imgOne);

                            }else if(dynamicBean.getPictureList().size() == 2){
                                //两张图
                                imgsLL.setVisibility(View.VISIBLE);
                                //调整布局
                                LinearLayout.LayoutParams imgOneLP = (LinearLayout.LayoutParams) imgOne.getLayoutParams();
                                // Two pictures: imgOne and imgTwo are each 37 dp wide and 75 dp
                                // tall. The right column stays visible, while imgThree and imgFour
                                // are hidden.
                                imgOneLP.width = (int) DisplayUtil.dpToPx(mActivity,37);
                                imgOneLP.height = (int) DisplayUtil.dpToPx(mActivity,75);
                                imgOne.setLayoutParams(imgOneLP);
                                LinearLayout.LayoutParams imgTwoLP = (LinearLayout.LayoutParams) imgTwo.getLayoutParams();
                                imgTwoLP.width = (int) DisplayUtil.dpToPx(mActivity,37);
                                imgTwoLP.height = (int) DisplayUtil.dpToPx(mActivity,75);
                                imgTwo.setLayoutParams(imgTwoLP);

                                imgRightLL.setVisibility(View.VISIBLE);
                                imgFour.setVisibility(View.GONE);
                                imgThree.setVisibility(View.GONE);

                                //加载图像
                                Glide.with((Activity) mActivity).load(dynamicBean.getPictureList().get(0)).into(imgOne);
                                Glide.with((Activity) mActivity).load(dynamicBean.getPictureList().get(1)).into(imgTwo);

                            }else if(dynamicBean.getPictureList().size() == 3){
                                //三张图
                                imgsLL.setVisibility(View.VISIBLE);
                                //调整布局
                                LinearLayout.LayoutParams imgOneLP = (LinearLayout.LayoutParams) imgOne.getLayoutParams();
                                // Three pictures: imgOne is a 33x68 dp tall tile, while imgTwo and
                                // imgFour are 33x33 dp tiles. imgThree stays hidden, so the third
                                // picture goes into imgFour.
                                imgOneLP.width = (int) DisplayUtil.dpToPx(mActivity,33);
                                imgOneLP.height = (int) DisplayUtil.dpToPx(mActivity,68);
                                imgOne.setLayoutParams(imgOneLP);
                                LinearLayout.LayoutParams imgTwoLP = (LinearLayout.LayoutParams) imgTwo.getLayoutParams();
                                imgTwoLP.width = (int) DisplayUtil.dpToPx(mActivity,33);
                                imgTwoLP.height = (int) DisplayUtil.dpToPx(mActivity,33);
                                imgTwo.setLayoutParams(imgTwoLP);
                                LinearLayout.LayoutParams imgFourLP = (LinearLayout.LayoutParams) imgFour.getLayoutParams();
                                imgFourLP.width = (int) DisplayUtil.dpToPx(mActivity,33);
                                imgFourLP.height = (int) DisplayUtil.dpToPx(mActivity,33);
                                imgFour.setLayoutParams(imgFourLP);

                                imgRightLL.setVisibility(View.VISIBLE);
                                imgFour.setVisibility(View.VISIBLE);
                                imgThree.setVisibility(View.GONE);

                                //加载图像
                                Glide.with((Activity) mActivity).load(dynamicBean.getPictureList().get(0)).into(imgOne);
                                Glide.with((Activity) mActivity).load(dynamicBean.getPictureList().get(1)).into(imgTwo);
                                Glide.with((Activity) mActivity).load(dynamicBean.getPictureList().get(2)).into(imgFour);

                            }else if(dynamicBean.getPictureList().size() >= 4){
                                //四张图
                                imgsLL.setVisibility(View.VISIBLE);
                                //调整布局
                                LinearLayout.LayoutParams imgOneLP = (LinearLayout.LayoutParams) imgOne.getLayoutParams();
                                // Four or more pictures use four 33x33 dp tiles. Pictures past the
                                // fourth are not drawn, but the count label below still reports
                                // them all. Here index 2 goes into imgThree and index 3 into
                                // imgFour, unlike the three-picture case, where index 2 fills
                                // imgFour.
                                imgOneLP.width = (int) DisplayUtil.dpToPx(mActivity,33);
                                imgOneLP.height = (int) DisplayUtil.dpToPx(mActivity,33);
                                imgOne.setLayoutParams(imgOneLP);
                                LinearLayout.LayoutParams imgTwoLP = (LinearLayout.LayoutParams) imgTwo.getLayoutParams();
                                imgTwoLP.width = (int) DisplayUtil.dpToPx(mActivity,33);
                                imgTwoLP.height = (int) DisplayUtil.dpToPx(mActivity,33);
                                imgTwo.setLayoutParams(imgTwoLP);
                                LinearLayout.LayoutParams imgFourLP = (LinearLayout.LayoutParams) imgFour.getLayoutParams();
                                imgFourLP.width = (int) DisplayUtil.dpToPx(mActivity,33);
                                imgFourLP.height = (int) DisplayUtil.dpToPx(mActivity,33);
                                imgFour.setLayoutParams(imgFourLP);
                                LinearLayout.LayoutParams imgThreeLP = (LinearLayout.LayoutParams) imgThree.getLayoutParams();
                                imgThreeLP.width = (int) DisplayUtil.dpToPx(mActivity,33);
                                imgThreeLP.height = (int) DisplayUtil.dpToPx(mActivity,33);
                                imgThree.setLayoutParams(imgThreeLP);

                                imgRightLL.setVisibility(View.VISIBLE);
                                imgFour.setVisibility(View.VISIBLE);
                                imgThree.setVisibility(View.VISIBLE);

                                //加载图像
                                Glide.with((Activity) mActivity).load(dynamicBean.getPictureList().get(0)).into(imgOne);
                                Glide.with((Activity) mActivity).load(dynamicBean.getPictureList().get(1)).into(imgTwo);
                                Glide.with((Activity) mActivity).load(dynamicBean.getPictureList().get(2)).into(imgThree);
                                Glide.with((Activity) mActivity).load(dynamicBean.getPictureList().get(3)).into(imgFour);
                            }

                            LinearLayout contentLL = (LinearLayout) holder.getView(R.id.ll_item_user_bfriend_content);
                            // With pictures, the text block takes the remaining width at weight 1
                            // and the full row height. Without them it wraps to its text height.
                            contentLL.setLayoutParams(dynamicBean.getPictureList().size() > 0 ?
                                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,1):
                                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,1));

                            //设置文本内容
                            if(TextUtils.isEmpty(dynamicBean.getTextContent())){
                                // The text view is hidden for empty text. setText still runs
                                // either way, so a recycled view never keeps an older post's text.
                                holder.setVisible(R.id.iv_item_user_bfriend_text_content,false);
                            }else{
                                holder.setVisible(R.id.iv_item_user_bfriend_text_content,true);
                            }
                            holder.setText(R.id.iv_item_user_bfriend_text_content,dynamicBean.getTextContent());

                            TextView imgNumTV = (TextView) holder.getView(R.id.iv_item_dynamic_user_list_img_num);
                            // Shows the total picture count, e.g. 6 for six pictures even though
                            // only four tiles are drawn. It is hidden when there are none.
                            imgNumTV.setText(getString(R.string.img_all_num,dynamicBean.getPictureList().size()));
                            if(dynamicBean.getPictureList().size() > 0){
                                imgNumTV.setVisibility(View.VISIBLE);
                            }else{
                                imgNumTV.setVisibility(View.GONE);
                            }

                            LinearLayout shareRootLL = (LinearLayout) holder.getView(R.id.ll_item_user_bfriend_share_root);
                            // A non-empty shareType marks a post that shares something: it shows a
                            // share card with image and title on a gray content background. Other
                            // posts reset the background to transparent, which recycled views
                            // need.
                            if(!TextUtils.isEmpty(dynamicBean.getShareType())) {
                                shareRootLL.setVisibility(View.VISIBLE);
                                contentLL.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorGray32));
                                Glide.with((Activity) mActivity).load(dynamicBean.getShareImage()).into((RoundedImageView) holder.getView(R.id.riv_item_user_bfriend_share_cover));
                                holder.setText(R.id.tv_item_user_bfriend_share_title, dynamicBean.getShareTitle());
                            }else{
                                shareRootLL.setVisibility(View.GONE);
                                contentLL.setBackgroundColor(ContextCompat.getColor(mActivity,R.color.colorTranspant));
                            }

                            // Tapping a post: one with no video and no pictures opens the detail
                            // screen. Any post with media opens the browser over the media of the
                            // whole feed.
                            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //跳转动态详情页
                                    if(TextUtils.isEmpty(dynamicItemBean.getDynamicBean().getVideoUrl()) && dynamicBean.getPictureList().size() <= 0){
                                        //纯文本动态
                                        DynamicDetailActivity.open(mActivity,dynamicBean);
                                    }else{
                                        //图片动态 跳转到图片浏览页
                                        jumpBrowserDynamic(dynamicItemBean);
                                    }
                                }
                            });
                            break;
                    }
                }
            };
            // The layout manager and adapter are attached only once. Later redraws reuse the
            // adapter, which still reads mDynamicList.
            mDynamicRV.setLayoutManager(new LinearLayoutManager(mActivity));
            mDynamicRV.setAdapter(mDynamicAdapter);
        }else {
            mDynamicAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Flattens every post's media into one browser list and finds where the tapped post starts. A
     * video post adds one TYPE_VIDEO entry, a post with pictures adds one TYPE_PICTURE entry per
     * picture, text-only posts add none, and each entry keeps a reference to its post.
     */
    private void jumpBrowserDynamic(DynamicItemBean dynamicItemBean) {
        List<DynamicBrowserItemBean> beanList = new ArrayList<>();
        int currentPosition = 0;
        // Starts at 1 to skip the header row.
        for(int j = 1; j < mDynamicList.size(); j++){
            DynamicBean dynamicBean = mDynamicList.get(j).getDynamicBean();
            // The position is recorded before this post's entries are added, so it is the index of
            // the tapped post's first entry. E.g. a post with 3 pictures, then a video post, then
            // the tapped post with 2 pictures gives 4 earlier entries, so the browser opens at
            // index 4.
            if(dynamicBean.getId().equals(dynamicItemBean.getDynamicBean().getId())){
                //点击项
                currentPosition = beanList.size();
            }
            if(!TextUtils.isEmpty(dynamicBean.getVideoUrl())){
                DynamicBrowserItemBean bean = new DynamicBrowserItemBean();
                bean.setType(DynamicBrowserItemBean.TYPE_VIDEO);
                bean.setVideoUrl(dynamicBean.getVideoUrl());
                bean.setDynamicBean(dynamicBean);
                beanList.add(bean);
            }else if(dynamicBean.getPictureList().size() > 0){
                //图片
                for(int k = 0; k < dynamicBean.getPictureList().size(); k++){
                    DynamicBrowserItemBean bean = new DynamicBrowserItemBean();
                    bean.setType(DynamicBrowserItemBean.TYPE_PICTURE);
                    bean.setPictureUrl(dynamicBean.getPictureList().get(k));
                    bean.setDynamicBean(dynamicBean);
                    beanList.add(bean);
                }
            }
        }

        // If no entries were added from the tapped post onward, the index equals the list size and
        // is pulled back to the last entry.
        if(currentPosition == beanList.size()){
            currentPosition = beanList.size() - 1;
        }

        // The flattened list, the start index and the feed owner's id all go to the browser
        // screen.
        BrowserDynamicActivity.open(mActivity,beanList,currentPosition,mUserId);
    }

    /**
     * Toggles the publish dialog: it dismisses the dialog if showing, and otherwise inflates a
     * fresh view and shows a new dialog.
     */
    public void showSelectPopupWindow() {

        if (mSelectDialog != null && mSelectDialog.isShowing()) {
            mSelectDialog.dismiss();
        } else {
            View popView = mInflater.inflate(R.layout.dialog_album_select,null);
            TextView shotTV = (TextView) popView.findViewById(R.id.tv_popwindow_album_select_shot);

            TextView albumTV = (TextView) popView.findViewById(R.id.tv_popwindow_album_select_album);

            TextView cancelTV = (TextView) popView.findViewById(R.id.tv_popwindow_album_select_cancel);

            // shotTV captures through openShot. albumTV opens the gallery for 1 to 9 items,
            // pictures or videos, and videos are split out when the result comes back.
            shotTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before launching, so openShot picks the post request code and camera
                    // mode, and the result is handled as a post.
                    mCurrentOperate = OPERATE_PUBLISH_DYNAMIC;
                    openShot();
                }
            });

            albumTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before the gallery opens because its result arrives under
                    // CHOOSE_REQUEST, the same code both background pickers use.
                    mCurrentOperate = OPERATE_PUBLISH_DYNAMIC;
                    PictureSelector.create(mActivity)
                            .openGallery(PictureMimeType.ofAll())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                            .maxSelectNum(9)// 最大图片选择数量 int
                            .minSelectNum(1)// 最小选择数量 int
                            .imageSpanCount(4)// 每行显示个数 int
                            .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE : PictureConfig.SINGLE
                            .previewImage(true)// 是否可预览图片 true or false
                            .previewVideo(true)// 是否可预览视频 true or false
                            .enablePreviewAudio(false) // 是否可播放音频 true or false
                            .isCamera(false)// 是否显示拍照按钮 true or false
                            .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                            .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 如设置 .glideOverride()无效 float
                            .enableCrop(false)// 是否裁剪 true or false
                            .compress(false)// 是否压缩 true or false
                            .hideBottomControls(true)// 是否显示uCrop工具栏，默认不显示 true or false
                            .isGif(true)// 是否显示gif图片 true or false
                            .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
                            .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                            .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false   true or false
                            .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false    true or false
                            .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中) true or false
                            .minimumCompressSize(100)// 小于100kb的图片不压缩
                            .synOrAsy(true)//同步true或异步false 压缩 默认同步
                            .rotateEnabled(true) // 裁剪是否可旋转图片 true or false
                            .scaleEnabled(true)// 裁剪是否可放大缩小图片 true or false
                            .videoMaxSecond(16)
                            .recordVideoSecond(10)//录制视频秒数 默认60s int
                            .isDragFrame(true)
                            .forResult(PictureConfig.CHOOSE_REQUEST);
                }
            });

            cancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mSelectDialog is assigned below, before the dialog is shown, so it is set by
                    // the time this button can be tapped.
                    mSelectDialog.dismiss();
                }
            });

            // A new dialog is made on every open, and the field then points at the newest
            // instance.
            mSelectDialog = new CustomAlertDialog(mActivity);
            mSelectDialog.show();
            // The dialog is shown first, and its window then receives the custom view. The calls
            // that follow strip the decor padding, widen the window to the screen, pin it to the
            // bottom edge and make the decor background transparent.
            mSelectDialog.getWindow().setContentView(popView);//设置弹出框加载的布局
            Window dialogWindow = mSelectDialog.getWindow();
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
            lp.horizontalMargin = 0f;
            lp.gravity = Gravity.BOTTOM; // 底部
            dialogWindow.setAttributes(lp);

            dialogWindow.getDecorView().setMinimumWidth(getResources().getDisplayMetrics().widthPixels);
            dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Picks the request code and camera mode from mCurrentOperate. It then opens CameraActivity
     * directly, or first asks for permissions on Android 6.0 (API 23) and later.
     */
    private void openShot() {
        //判断调用哪个权限
        int requestCode = 0;
        // Defaults used if mCurrentOperate is neither known value. Post capture uses
        // BUTTON_STATE_BOTH, while background capture is limited to BUTTON_STATE_ONLY_CAPTURE.
        int openCameraType = JCameraView.BUTTON_STATE_BOTH;
        int permissionRequestCode = 0;

        //0是发布动态 1是设置朋友圈背景
        switch (mCurrentOperate){
            case OPERATE_PUBLISH_DYNAMIC:
                permissionRequestCode = PERMISSION_REQUEST_CODE_PUBLISH_DYNAMIC_SHOT;
                requestCode = REQUEST_CODE_PUBLISH_DYNAMIC_SHOT;
                openCameraType = JCameraView.BUTTON_STATE_BOTH;
                break;

            case OPERATE_CHANGE_BG:
                permissionRequestCode = PERMISSION_REQUEST_CODE_CHANGE_BG_SHOT;
                requestCode = REQUEST_CODE_CHANGE_BG_SHOT;
                openCameraType = JCameraView.BUTTON_STATE_ONLY_CAPTURE;
                break;
        }

        // Runtime permissions apply from API 23; below that the camera opens at once. Whichever
        // permission is missing first, all three are requested together in the order storage,
        // audio, camera, and onRequestPermissionsResult relies on that order when it reads
        // grantResults by index.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //先判断有没有相机权限
            if (ContextCompat.checkSelfPermission(mActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //申请WRITE_EXTERNAL_STORAGE权限
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA},
                        permissionRequestCode);
            } else if (ContextCompat.checkSelfPermission(mActivity,
                    Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                //申请录音权限
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA},
                        permissionRequestCode);
            } else if (ContextCompat.checkSelfPermission(mActivity,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                //申请CAMERA权限
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA},
                        permissionRequestCode);
            } else {
                // The capture result comes back to onActivityResult under requestCode.
                CameraActivity.open(mActivity,openCameraType, CameraActivity.SHOT_DURATION_TIME_15,requestCode);
            }
        } else {
            CameraActivity.open(mActivity,openCameraType, CameraActivity.SHOT_DURATION_TIME_15,requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Three request codes arrive here: CHOOSE_REQUEST from any PictureSelector launch, and the
        // two CameraActivity codes set in openShot.
        switch (requestCode) {

            case PictureConfig.CHOOSE_REQUEST:
                // The picked items are read from data. mCurrentOperate then decides whether they
                // are media for a post or a new background.
                List<LocalMedia> resultList = PictureSelector.obtainMultipleResult(data);
                switch (mCurrentOperate){
                    case OPERATE_PUBLISH_DYNAMIC:
                        mSelectPictureList.clear();
                        for (LocalMedia media : resultList) {
                            LogUtil.e(TAG,"压缩---->" + media.getCompressPath());
                            LogUtil.e(TAG,"原图---->" + media.getPath());
                            LogUtil.e(TAG,"裁剪---->" + media.getCutPath());
                            LogUtil.e(TAG,"裁剪---->"+media.getPictureType());

                            // The first video in the selection goes straight to the publish screen
                            // on its own, and the method returns, so pictures picked with it are
                            // not passed on. E.g. picture, video, picture opens the publish screen
                            // with the video only. For picture-only selections every path is
                            // collected.
                            if(media.getPictureType().startsWith("video")){
                                //视频
                                PublishDynamicActivity.open(mActivity,media.getPath());
                                mSelectDialog.dismiss();
                                return;
                            }else{
                                mSelectPictureList.add(media.getPath());
                            }
                        }
                        // An empty result opens nothing, but the dialog is still dismissed.
                        if(mSelectPictureList.size() > 0){
                            //跳转到发布动态页进行发布
                            PublishDynamicActivity.open(mActivity,mSelectPictureList);
                        }
                        mSelectDialog.dismiss();
                        break;

                    case OPERATE_CHANGE_BG:
                        if(resultList.size() > 0){
                            // getCutPath is read because both background pickers enable cropping.
                            // Only the first item is used, matching their single-selection mode.
                            changFriendCircleBg(resultList.get(0).getCutPath());
                        }
                        mSelectBgPopupWindow.dismiss();
                        break;
                }
                break;

            case REQUEST_CODE_PUBLISH_DYNAMIC_SHOT:
                // CameraActivity signals picture or video through the result code. A picture path
                // becomes a one-item list; a video goes by its path alone, and the returned cover
                // path is not passed on.
                if (resultCode == CameraActivity.RESULT_CODE_PICTURE) {
                    //图片
                    mSelectPictureList.clear();
                    mSelectPictureList.add(data.getStringExtra("picture_path"));
                    //跳转到发布动态页进行发布
                    PublishDynamicActivity.open(mActivity,mSelectPictureList);
                }else if (resultCode == CameraActivity.RESULT_CODE_VIDEO) {
                    //视频
                    String videoCoverPath = data.getStringExtra("video_cover_path");
                    String videoPath = data.getStringExtra("video_path");
                    //跳转到发布动态页进行发布
                    PublishDynamicActivity.open(mActivity,videoPath);
                }
                // Runs after any result under this code, a cancel included, so the dialog always
                // closes once the camera returns.
                mSelectDialog.dismiss();
                break;

            case REQUEST_CODE_CHANGE_BG_SHOT:
                // Only a captured picture changes the background. Other result codes leave the
                // menu as it is.
                if(resultCode == CameraActivity.RESULT_CODE_PICTURE){
                    changFriendCircleBg(data.getStringExtra("picture_path"));
                    mSelectBgPopupWindow.dismiss();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both codes are handled the same way. grantResults follows the order storage, audio,
        // camera used in openShot: the first denied entry picks the toast, and a full grant calls
        // openShot again. A result with fewer than three entries, as happens when a request is
        // interrupted, counts as a storage denial.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_PUBLISH_DYNAMIC_SHOT:
                //读写权限
                if (grantResults.length < 3 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_open_read_write_permission));
                } else if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_open_record_audio_permission));
                } else if (grantResults[2] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_open_camera_permission));
                } else {
                    openShot();
                }
                break;

            case PERMISSION_REQUEST_CODE_CHANGE_BG_SHOT:
                //读写权限
                if (grantResults.length < 3 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_open_read_write_permission));
                } else if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_open_record_audio_permission));
                } else if (grantResults[2] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_open_camera_permission));
                } else {
                    openShot();
                }
                break;
        }
    }

    /**
     * 获取朋友圈动态
     */
    private void getDynamic() {
        // Request fields before encryption: the viewer's id and token, the feed owner as friendId,
        // and the page number as a string. E.g. curPage "2" on the first load-more.
        Map<String,String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("friendId",mUserId);
        params.put("curPage",""+mPage);
        params.put("loginToken",AccountManager.sUserBean.getLoginToken());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).getOtherDynamic(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG,result);

                        // The matching animation is ended first, both on success and when the
                        // server returns an error code.
                        switch (mDataStatus){
                            case STATUS_REFRESH:
                                mSmartRefreshLayout.finishRefresh();
                                break;

                            case STATUS_LOAD:
                                mSmartRefreshLayout.finishLoadMore();
                                break;
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            // Code 0 is success, and then an UpdateUserInfoEvent is posted for
                            // every page, load-more included. Any other code shows the server's
                            // info text and, for load-more, rolls mPage back.
                            if(code == 0){
                                //获取成功
                                EventBus.getDefault().post(new UpdateUserInfoEvent());
                                JSONObject dataObj = jsonObject.getJSONObject("data");
                                JSONArray dynamicArray = dataObj.getJSONArray("dynamicList");
                                JSONObject userObj = dataObj.getJSONObject("user");
                                // Refresh replaces the whole list. The header is rebuilt from the
                                // response's user object, which describes the feed owner rather
                                // than the viewer, so the placeholder from initData does not
                                // survive the first response.
                                if(mDataStatus == STATUS_REFRESH){
                                    //如果是刷新 需要添加用户首项
                                    mDynamicList.clear();
                                    DynamicItemBean headBean = new DynamicItemBean();
                                    headBean.setType(DynamicItemBean.TYPE_USER);
                                    UserBean headUserBean = new UserBean();
                                    headUserBean.setId(userObj.getString("id"));
                                    headUserBean.setNickname(userObj.getString("name"));
                                    headUserBean.setCircleFriendBg(userObj.getString("bgPic"));
                                    headUserBean.setAvatar(userObj.getString("headPic"));
                                    headUserBean.setLevel(userObj.getInt("typeLevel"));
                                    headUserBean.setUserType(userObj.getString("type"));
                                    headBean.setUserBean(headUserBean);
                                    mDynamicList.add(headBean);
                                }
                                // Each post is converted and appended in turn. Its label flags are
                                // computed against whatever row is last in mDynamicList at that
                                // moment, so the order of appending matters.
                                for(int i = 0; i < dynamicArray.length(); i++){
                                    JSONObject dynamicObj = dynamicArray.getJSONObject(i);
                                    DynamicBean dynamicBean = new DynamicBean();
                                    dynamicBean.setId(dynamicObj.getString("id"));
                                    dynamicBean.setAvatar(dynamicObj.getString("headPic"));
                                    dynamicBean.setPublisherName(dynamicObj.getString("name"));
                                    dynamicBean.setPublisherId(dynamicObj.getString("userId"));
                                    dynamicBean.setTextContent(dynamicObj.getString("content"));
                                    dynamicBean.setVideoId(dynamicObj.getString("video"));
                                    dynamicBean.setVideoUrl(dynamicObj.getString("videoUrl"));
                                    dynamicBean.setAddress(dynamicObj.getString("address"));
                                    dynamicBean.setLatitude(dynamicObj.getString("latitude"));
                                    dynamicBean.setLongitude(dynamicObj.getString("longitude"));
                                    // pic is a comma-separated list of picture URLs. An empty
                                    // string skips setPictureList, leaving the list as DynamicBean
                                    // provides it.
                                    String imgsStr = dynamicObj.getString("pic");
                                    //获取图片列表
                                    if(!TextUtils.isEmpty(imgsStr)){
                                        String[] imgs = imgsStr.split(",");
                                        ArrayList<String> imgList = new ArrayList<>(Arrays.asList(imgs));
                                        dynamicBean.setPictureList(imgList);
                                    }
                                    dynamicBean.setShowTime(dynamicObj.getString("declare"));
                                    dynamicBean.setPublishTime(dynamicObj.getString("createTime"));
                                    //点赞列表
                                    List<UserBean> likedUserBeanList = new ArrayList<>();
                                    // Each givelikes entry becomes a user with id, name and
                                    // avatar.
                                    JSONArray likedUserArray = dynamicObj.getJSONArray("givelikes");
                                    for(int j = 0; j < likedUserArray.length(); j++){
                                        JSONObject likedUserObj = likedUserArray.getJSONObject(j);
                                        UserBean likedUser = new UserBean();
                                        likedUser.setId(likedUserObj.getString("userId"));
                                        likedUser.setNickname(likedUserObj.getString("name"));
                                        likedUser.setAvatar(likedUserObj.getString("headPic"));
                                        likedUserBeanList.add(likedUser);
                                    }
                                    dynamicBean.setLikedUserList(likedUserBeanList);
                                    //评论列表
                                    List<DynamicCommentBean> commentBeanList = new ArrayList<>();
                                    JSONArray commentArray = dynamicObj.getJSONArray("comments");
                                    for(int j = 0; j < commentArray.length(); j++){
                                        JSONObject commentObj = commentArray.getJSONObject(j);
                                        DynamicCommentBean comment = new DynamicCommentBean();
                                        comment.setId(commentObj.getString("id"));
                                        comment.setFromUserId(commentObj.getString("userId"));
                                        comment.setFromUserName(commentObj.getString("name"));
                                        comment.setFromUserAvatar(commentObj.getString("headPic"));
                                        // A non-empty superUserId marks a reply to someone. Only
                                        // then are the target's id and name stored on the comment.
                                        if(!TextUtils.isEmpty(commentObj.getString("superUserId"))){
                                            //是有回复对象的
                                            comment.setToUserId(commentObj.getString("superUserId"));
                                            comment.setToUserName(commentObj.getString("superName"));
                                        }
                                        comment.setContent(commentObj.getString("content"));
                                        commentBeanList.add(comment);
                                    }
                                    dynamicBean.setCommentList(commentBeanList);
                                    dynamicBean.setPublishTime(dynamicObj.getString("createTime"));

                                    // First post of a page: if posts already exist (load-more), it
                                    // is compared with the last of them, so labels continue across
                                    // pages. If only the header is there (refresh or first load),
                                    // both labels are shown. Later posts always compare with the
                                    // post appended just before them. E.g. a page on day A, day A,
                                    // day B gives the second post no date label and the third a
                                    // new one.
                                    if(i == 0){
                                        //第一个动态
                                        if(mDynamicList.size() > 1){
                                            //有动态
                                            if(isSameYear(mDynamicList.get(mDynamicList.size()-1).getDynamicBean(),dynamicBean)){
                                                //如果是同一年
                                                dynamicBean.setNeedShowYear(false);
                                            }else{
                                                //不是同一年
                                                dynamicBean.setNeedShowYear(true);
                                            }

                                            if(isSameDay(mDynamicList.get(mDynamicList.size()-1).getDynamicBean(),dynamicBean)){
                                                dynamicBean.setNeedShowMonth(false);
                                            }else{
                                                dynamicBean.setNeedShowMonth(true);
                                            }
                                        }else{
                                            //第一次添加动态 年和月都得显示
                                            dynamicBean.setNeedShowYear(true);
                                            dynamicBean.setNeedShowMonth(true);
                                        }

                                    }else{
                                        //与列表中的上一条动态比较
                                        if(isSameYear(mDynamicList.get(mDynamicList.size()-1).getDynamicBean(),dynamicBean)){
                                            //如果是同一年
                                            dynamicBean.setNeedShowYear(false);
                                        }else{
                                            //不是同一年
                                            dynamicBean.setNeedShowYear(true);
                                        }

                                        if(isSameDay(mDynamicList.get(mDynamicList.size()-1).getDynamicBean(),dynamicBean)){
                                            dynamicBean.setNeedShowMonth(false);
                                        }else{
                                            dynamicBean.setNeedShowMonth(true);
                                        }
                                    }

                                    // Each dynamicReminds entry becomes a user with id and name
                                    // only.
                                    List<UserBean> remindUserBeanList = new ArrayList<>();
                                    JSONArray remindUserArray = dynamicObj.getJSONArray("dynamicReminds");
                                    for(int j = 0; j < remindUserArray.length(); j++){
                                        JSONObject remindUserObj = remindUserArray.getJSONObject(j);
                                        UserBean remindUser = new UserBean();
                                        remindUser.setId(remindUserObj.getString("userId"));
                                        remindUser.setNickname(remindUserObj.getString("name"));
                                        remindUserBeanList.add(remindUser);
                                    }
                                    dynamicBean.setRemindUserList(remindUserBeanList);
                                    // The share fields are stored as returned. The adapter treats
                                    // an empty shareType as no share.
                                    dynamicBean.setShareType(dynamicObj.getString("shareType"));
                                    dynamicBean.setShareObjectId(dynamicObj.getString("shareId"));
                                    dynamicBean.setShareImage(dynamicObj.getString("sharePic"));
                                    dynamicBean.setShareTitle(dynamicObj.getString("shareTitle"));

                                    DynamicItemBean dynamicItemBean = new DynamicItemBean();
                                    dynamicItemBean.setType(DynamicItemBean.TYPE_DYNAMIC);
                                    dynamicItemBean.setDynamicBean(dynamicBean);
                                    mDynamicList.add(dynamicItemBean);
                                }
                                // Redraws only after the whole page is parsed. A JSONException on
                                // any post skips this and shows the data_exception toast instead.
                                showDynamicRecycleView();
                            }else{
                                if(mDataStatus == STATUS_LOAD){
                                    mPage--;
                                }
                                ToastUtil.showShort(mActivity,info);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.e(TAG,e.getMessage());
                            ToastUtil.showShort(mActivity,getString(R.string.data_exception));
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG,throwable.getMessage());
                        // Network failure: like a server error code, it rolls mPage back for
                        // load-more and ends the matching animation. The toast then tells a lost
                        // connection from a server error by checking connectivity.
                        if(mDataStatus == STATUS_LOAD){
                            mPage--;
                        }
                        switch (mDataStatus){
                            case STATUS_REFRESH:
                                mSmartRefreshLayout.finishRefresh();
                                break;

                            case STATUS_LOAD:
                                mSmartRefreshLayout.finishLoadMore();
                                break;
                        }
                        if(!NetworkUtil.isConnected()){
                            ToastUtil.showShort(mActivity,getString(R.string.network_unconnected));
                        }else{
                            ToastUtil.showShort(mActivity,getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * Compares the text before the first '-' of both publish times, the year in a yyyy-MM-dd
     * HH:mm:ss style string. It is a plain string comparison, with no date parsing.
     */
    private boolean isSameYear(DynamicBean dynamicBean1, DynamicBean dynamicBean2) {
        String dynamic1Year = dynamicBean1.getPublishTime().split("-")[0];
        String dynamic2Year = dynamicBean2.getPublishTime().split("-")[0];
        if(dynamic2Year.equals(dynamic1Year)){
            //如果是同一年
            return true;
        }else{
            return false;
        }
    }

    /**
     * Compares the text before the first space, the whole yyyy-MM-dd part. The same month and day
     * in different years therefore count as different days.
     */
    private boolean isSameDay(DynamicBean dynamicBean1, DynamicBean dynamicBean2) {
        String dynamic1Day = dynamicBean1.getPublishTime().split(" ")[0];
        String dynamic2Day = dynamicBean2.getPublishTime().split(" ")[0];
        if(dynamic2Day.equals(dynamic1Day)){
            //如果是同一天
            return true;
        }else{
            return false;
        }
    }

    //删除动态事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteDynamicDvent(DeleteDynamicEvent event){
        // Looks up the deleted post by id from index 1, skipping the header. Only the first match
        // is handled, then the loop breaks.
        for(int i = 1; i < mDynamicList.size(); i++){
            if(mDynamicList.get(i).getDynamicBean().getId().equals(event.getDynamicId())){
                DynamicBean dynamicBean = mDynamicList.get(i).getDynamicBean();
                // Year and date labels are computed against the previous item. So when the removed
                // item carried a visible year or date label and is not the last one, the item after it
                // takes over the labels it shared with it. If they fall on the same day, its
                // month/day turns on. If they fall in the same year, its year turns on.
                if((dynamicBean.isNeedShowYear() || dynamicBean.isNeedShowMonth()) && i != mDynamicList.size() - 1){
                    //需要改变下一项的年份显示状态
                    DynamicBean nextDynamicBean = mDynamicList.get(i+1).getDynamicBean();
                    // E.g. P1 shows its date and P2 below it falls on the same day without a
                    // label: deleting P1 turns P2's month/day label on. If P2 were on a different
                    // day it would already show its own label.
                    if(dynamicBean.isNeedShowMonth() && isSameDay(dynamicBean,nextDynamicBean)){
                        nextDynamicBean.setNeedShowMonth(true);
                    }
                    if(dynamicBean.isNeedShowYear() && isSameYear(dynamicBean,nextDynamicBean)){
                        nextDynamicBean.setNeedShowYear(true);
                    }
                }
                // Removed only after the neighbour's flags are updated, since those checks read
                // both posts by index.
                mDynamicList.remove(i);
                showDynamicRecycleView();
                break;
            }
        }
    }

    /**
     * 添加朋友圈背景选择菜单
     */
    private void showSelectBgPopWindow() {
        // Toggles the background menu: it dismisses the menu if showing, and otherwise builds a
        // new full-screen, focusable PopupWindow.
        if (mSelectBgPopupWindow != null && mSelectBgPopupWindow.isShowing()) {
            mSelectBgPopupWindow.dismiss();
        } else {
            View contentView = LayoutInflater.from(mActivity).inflate(R.layout.popwindow_two_item_select, null);
            // cameraTV is bound to the "second" view id and labelled take photo. albumTV is bound
            // to the "first" id and labelled album.
            TextView cameraTV = (TextView) contentView.findViewById(R.id.tv_popwindow_two_item_select_second);
            TextView albumTV = (TextView) contentView.findViewById(R.id.tv_popwindow_two_item_select_first);
            TextView cancelTV = (TextView) contentView.findViewById(R.id.tv_popwindow_two_item_select_cancel);

            // The labels for both options are set here in code, not taken from the layout.
            cameraTV.setText(getString(R.string.take_photo));
            albumTV.setText(getString(R.string.select_one_from_album));

            cameraTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both options set OPERATE_CHANGE_BG before launching, so the CHOOSE_REQUEST
                    // result goes to the background branch, and both close the menu first. This
                    // one opens the picker library's camera for a single image.
                    mCurrentOperate = OPERATE_CHANGE_BG;
                    mSelectBgPopupWindow.dismiss();
                    // The crop aspect is the screen width against 290 dp, the same size
                    // changFriendCircleBg later decodes the image to.
                    PictureSelector.create(mActivity)
                            .openCamera(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                            .maxSelectNum(1)// 最大图片选择数量 int
                            .minSelectNum(1)// 最小选择数量 int
                            .imageSpanCount(4)// 每行显示个数 int
                            .selectionMode(PictureConfig.SINGLE)// 多选 or 单选 PictureConfig.MULTIPLE : PictureConfig.SINGLE
                            .previewImage(true)// 是否可预览图片 true or false
                            .previewVideo(true)// 是否可预览视频 true or false
                            .enablePreviewAudio(false) // 是否可播放音频 true or false
                            .isCamera(false)// 是否显示拍照按钮 true or false
                            .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                            .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 如设置 .glideOverride()无效 float
                            .enableCrop(true)// 是否裁剪 true or false
                            .compress(false)// 是否压缩 true or false
                            .withAspectRatio(DisplayUtil.getScreenWidth(mActivity), (int) DisplayUtil.dpToPx(mActivity,290))//裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                            .hideBottomControls(true)// 是否显示uCrop工具栏，默认不显示 true or false
                            .isGif(true)// 是否显示gif图片 true or false
                            .freeStyleCropEnabled(false)// 裁剪框是否可拖拽 true or false
                            .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                            .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false   true or false
                            .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false    true or false
                            .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中) true or false
                            .minimumCompressSize(100)// 小于100kb的图片不压缩
                            .synOrAsy(true)//同步true或异步false 压缩 默认同步
                            .rotateEnabled(true) // 裁剪是否可旋转图片 true or false
                            .scaleEnabled(true)// 裁剪是否可放大缩小图片 true or false
                            .recordVideoSecond(10)//录制视频秒数 默认60s int
                            .isDragFrame(true)// 单(多)图裁剪时 是否可以拖拽选中的图片进行交换  true or false
                            .forResult(PictureConfig.CHOOSE_REQUEST);
                }
            });

            // Same settings as the camera option above, but picking one image from the gallery
            // instead of taking one.
            albumTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurrentOperate = OPERATE_CHANGE_BG;
                    mSelectBgPopupWindow.dismiss();
                    PictureSelector.create(mActivity)
                            .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                            .maxSelectNum(1)// 最大图片选择数量 int
                            .minSelectNum(1)// 最小选择数量 int
                            .imageSpanCount(4)// 每行显示个数 int
                            .selectionMode(PictureConfig.SINGLE)// 多选 or 单选 PictureConfig.MULTIPLE : PictureConfig.SINGLE
                            .previewImage(true)// 是否可预览图片 true or false
                            .previewVideo(true)// 是否可预览视频 true or false
                            .enablePreviewAudio(false) // 是否可播放音频 true or false
                            .isCamera(false)// 是否显示拍照按钮 true or false
                            .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                            .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 如设置 .glideOverride()无效 float
                            .enableCrop(true)// 是否裁剪 true or false
                            .compress(false)// 是否压缩 true or false
                            .withAspectRatio(DisplayUtil.getScreenWidth(mActivity), (int) DisplayUtil.dpToPx(mActivity,290))//裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                            .hideBottomControls(true)// 是否显示uCrop工具栏，默认不显示 true or false
                            .isGif(true)// 是否显示gif图片 true or false
                            .freeStyleCropEnabled(false)// 裁剪框是否可拖拽 true or false
                            .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                            .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false   true or false
                            .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false    true or false
                            .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中) true or false
                            .minimumCompressSize(100)// 小于100kb的图片不压缩
                            .synOrAsy(true)//同步true或异步false 压缩 默认同步
                            .rotateEnabled(true) // 裁剪是否可旋转图片 true or false
                            .scaleEnabled(true)// 裁剪是否可放大缩小图片 true or false
                            .recordVideoSecond(10)//录制视频秒数 默认60s int
                            .isDragFrame(true)// 单(多)图裁剪时 是否可以拖拽选中的图片进行交换  true or false
                            .forResult(PictureConfig.CHOOSE_REQUEST);
                }
            });

            cancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectBgPopupWindow.dismiss();
                }
            });

            // Fills the screen and is focusable, so touches anywhere land in its content view
            // while it shows.
            mSelectBgPopupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

            // ViewGroup dispatch offers a touch to child views first, so this listener fires for
            // touches no button consumes and closes the menu. Returning false lets the event
            // continue.
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (null != mSelectBgPopupWindow && mSelectBgPopupWindow.isShowing()) {
                        mSelectBgPopupWindow.dismiss();
                    }
                    return false;
                }
            });

            mSelectBgPopupWindow.showAtLocation(contentView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * Derives the isShop flag sent with the background update from the logged-in user's type. "1"
     * maps to "0", and every other value maps to "1". An empty type is first replaced by "0", so
     * it also ends up as "1".
     */
    private String checkIsShop(){
        String userType = AccountManager.sUserBean.getUserType();
        if(TextUtils.isEmpty(userType)){
            userType = "0";
        }

        if(userType.equals("1")){
            //不是商家
            return "0";
        }else{
            //是商家
            return "1";
        }
    }

    /**
     * Uploads a new background image. Decoding and Base64 encoding run on a plain worker thread,
     * and the request is then built and enqueued back on the UI thread.
     */
    private void changFriendCircleBg(final String picturePath){

        new Thread() {
            @Override
            public void run() {
                super.run();
                //压缩图片
                final Bitmap bitmap = ImageUtil.decodeSampledBitmapByPath(picturePath, DisplayUtil.getScreenWidth(mActivity), (int) DisplayUtil.dpToPx(mActivity,290));
                final String base64 = ImageUtil.bitmapToBase64String(bitmap);

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The id and token come from the logged-in account, so the change always
                        // applies to the viewer's own profile.
                        Map<String,String> params = new HashMap<>();
                        params.put("userId",AccountManager.sUserBean.getId());
                        params.put("bgPic",base64);
                        params.put("loginToken",AccountManager.sUserBean.getLoginToken());
                        params.put("isShop",checkIsShop());

                        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).updUserInfo(RequestManager.encryptParams(params))
                                .enqueue(new RetrofitCallBack() {
                                    @Override
                                    public void onSuccess(String result) {
                                        DialogUtil.hideProgress();
                                        LogUtil.e(TAG,result);
                                        try {
                                            JSONObject jsonObject = new JSONObject(result);
                                            String info = jsonObject.getString("info");
                                            int code = jsonObject.getInt("code");
                                            // On success, the new URL from the response is stored
                                            // on the account, the account is cached through SPUtil
                                            // under "user", the header row is updated, and an
                                            // UpdateDynamicBgEvent is posted. This activity is
                                            // itself subscribed, and its handler redraws the list
                                            // because only the owner can start this upload.
                                            if(code == 0){
                                                //修改成功
                                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                                JSONObject userObject = dataObject.getJSONObject("user");
                                                AccountManager.sUserBean.setCircleFriendBg(userObject.getString("bgPic"));
                                                //缓存
                                                SPUtil.put("user", CommonUtil.objectToBase64(AccountManager.sUserBean));
                                                //修改本地朋友圈列表显示的背景
                                                mDynamicList.get(0).getUserBean().setCircleFriendBg(AccountManager.sUserBean.getCircleFriendBg());
                                                //其余页面或修改显示
                                                UpdateDynamicBgEvent event = new UpdateDynamicBgEvent();
                                                event.setUserId(AccountManager.sUserBean.getId());
                                                event.setDynamicBg(AccountManager.sUserBean.getCircleFriendBg());
                                                EventBus.getDefault().post(event);

                                            }else{
                                                ToastUtil.showShort(mActivity,info);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            LogUtil.e(TAG,e.getMessage());
                                            ToastUtil.showShort(mActivity,getString(R.string.data_exception));
                                        }

                                    }

                                    @Override
                                    public void onError(Throwable throwable) {
                                        DialogUtil.hideProgress();
                                        LogUtil.e(TAG,throwable.getMessage());
                                        if(!NetworkUtil.isConnected()){
                                            ToastUtil.showShort(mActivity,getString(R.string.network_unconnected));
                                        }else{
                                            ToastUtil.showShort(mActivity,getString(R.string.server_error));
                                        }
                                    }
                                });

                    }
                });
            }
        }.start();
    }

    //修改动态
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateDynamicEvent(UpdateDynamicEvent event){
        // A non-null bean refreshes only its comments and likes in the matching row. A null bean
        // triggers a pull-to-refresh, which runs onRefresh and reloads from page 1.
        if(event.getDynamicBean() != null){
            //更新该动态
            for(int i = 1; i < mDynamicList.size(); i++){
                // Matched by id from index 1. Only the first match is updated before the loop
                // breaks.
                if(event.getDynamicBean().getId().equals(mDynamicList.get(i).getDynamicBean().getId())){
                    mDynamicList.get(i).getDynamicBean().setCommentList(event.getDynamicBean().getCommentList());
                    mDynamicList.get(i).getDynamicBean().setLikedUserList(event.getDynamicBean().getLikedUserList());
                    showDynamicRecycleView();
                    break;
                }
            }
        }else{
            mSmartRefreshLayout.autoRefresh();
        }
    }

    //修改动态页顶部背景
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateDynamicBgEvent(UpdateDynamicBgEvent event){

        // Only the header row is touched, and only when the event's user owns this feed. Events
        // for other users are ignored.
        if(event.getUserId().equals(mDynamicList.get(0).getUserBean().getId())){
            mDynamicList.get(0).getUserBean().setCircleFriendBg(event.getDynamicBg());
            showDynamicRecycleView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData, so the bus stops delivering events to this
        // activity once it is destroyed.
        EventBus.getDefault().unregister(mActivity);
    }

    /**
     * Starts this screen for one user, passing the feed owner's id under the user_id key that
     * initData reads.
     */
    public static void open(Activity activity,String userId){
        Intent intent = new Intent(activity,UserBFriendCircleActivity.class);
        intent.putExtra("user_id",userId);
        activity.startActivity(intent);
    }
}
