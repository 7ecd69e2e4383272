/*
 * Shows the logged-in user's post feed, where row 0 is a header with the user's background, avatar
 * and message count, and every later row is one post with pictures or a video, likes, comments and
 * a share card. Pages come from the server through getDynamic: mPage and mDataStatus tell its
 * callbacks whether to replace the list or append to it. Liking, commenting, replying and deleting
 * first change the beans held in mDynamicList, then call showDynamicRecycleView to redraw.
 * mCurrentOperate is set before the camera or picture picker opens, and onActivityResult reads it
 * to send the result to publishing or to a background change. initData uses views that initView
 * looks up and registers with EventBus, which onDestroy undoes.
 */
package com.valsavik.businessfastcircle.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cjt2325.cameralibrary.JCameraView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.makeramen.roundedimageview.RoundedImageView;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseFragment;
import com.valsavik.businessfastcircle.bean.DynamicBean;
import com.valsavik.businessfastcircle.bean.DynamicCommentBean;
import com.valsavik.businessfastcircle.bean.DynamicItemBean;
import com.valsavik.businessfastcircle.bean.EAlbumBean;
import com.valsavik.businessfastcircle.bean.UserBean;
import com.valsavik.businessfastcircle.event.DeleteDynamicEvent;
import com.valsavik.businessfastcircle.event.UpdateDynamicBgEvent;
import com.valsavik.businessfastcircle.event.UpdateDynamicEvent;
import com.valsavik.businessfastcircle.global.constant.BFriendCircleConstant;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.account.LoginActivity;
import com.valsavik.businessfastcircle.ui.business.ArticleDetailActivity;
import com.valsavik.businessfastcircle.ui.business.BusinessHomepageActivity;
import com.valsavik.businessfastcircle.ui.business.EAlbumPreviewActivity3;
import com.valsavik.businessfastcircle.ui.business.ProductDetailActivity1;
import com.valsavik.businessfastcircle.ui.business.ShopHomepageActivity;
import com.valsavik.businessfastcircle.ui.friendcircle.BFriendCircleMsgActivity;
import com.valsavik.businessfastcircle.ui.friendcircle.CameraActivity;
import com.valsavik.businessfastcircle.ui.friendcircle.PublishDynamicActivity;
import com.valsavik.businessfastcircle.ui.friendcircle.VideoPreviewActivity;
import com.valsavik.businessfastcircle.util.ButtonUtil;
import com.valsavik.businessfastcircle.util.CommonUtil;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.ImageUtil;
import com.valsavik.businessfastcircle.util.KeyboardUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.SPUtil;
import com.valsavik.businessfastcircle.util.StatusBarUtil;
import com.valsavik.businessfastcircle.util.StyleUtil;
import com.valsavik.businessfastcircle.util.SuperStatusUtil;
import com.valsavik.businessfastcircle.util.TimeUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.widget.CustomAlertDialog;
import com.valsavik.businessfastcircle.widget.ZoomActivity;
import com.netease.nim.uikit.impl.NimUIKitImpl;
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
 * B朋友圈界面
 */
public class BFriendCircleFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "BFriendCircleFragment";
    /**
     * Shown in place of login_layout while no user is logged in. onResume swaps the two each time
     * the fragment resumes.
     */
    RelativeLayout noLoginLayout ;
    TextView tv_activity_login_login ;
    FrameLayout login_layout ;

    /**
     * The top bar shown while the header avatar is still below the status bar. The scroll listener
     * swaps it with mFloatTopBarRL.
     */
    private RelativeLayout mTopBarRL;
    /**
     * Assigned only when the header row is bound in convert, so it holds the most recently bound
     * header avatar. The scroll listener reads its window position to decide which top bar to
     * show.
     */
    private RoundedImageView mAvatarRIV;

    private ImageView mPublishIV;

    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView mDynamicRV;

    /**
     * The second top bar, shown once the header avatar has scrolled up past the status bar.
     * setUserVisibleHint also checks its visibility.
     */
    private RelativeLayout mFloatTopBarRL;
    private ImageView mFloatPublishIV;

    /**
     * One span instance of each kind is shared by every comment row. They color the name ranges
     * that showCommentRecycleView computes.
     */
    private ForegroundColorSpan mFromUserFCS;
    private ForegroundColorSpan mToUserFCS;

    /**
     * Values for mDataStatus. They tell getDynamic's callbacks which refresh-layout animation to
     * end and whether the list must be rebuilt or appended to.
     */
    private static final int STATUS_REFRESH = 1;
    private static final int STATUS_LOAD = 2;

    /**
     * Written by the refresh and load-more listeners just before getDynamic, and read only when
     * the response arrives. A second gesture before then changes how the first response is
     * handled.
     */
    private int mDataStatus = STATUS_REFRESH;
    /**
     * Sent as curPage. Load-more raises it before the request and lowers it again when the request
     * cannot start, fails or returns a non-zero code, so it tracks the last page that loaded. For
     * example, at page 2 a load-more sets 3, and an error puts it back to 2.
     */
    private int mPage = 1;// 从1开始

    /**
     * Created once by showDynamicRecycleView over mDynamicList itself, so later changes to the
     * list appear after notifyDataSetChanged.
     */
    private RecyclerCommonAdapter<DynamicItemBean> mDynamicAdapter;
    /**
     * Index 0 always holds the TYPE_USER header item, added in initData and again on every
     * successful refresh. Posts start at index 1, which is why the event handlers loop from 1 and
     * why adapter positions equal list indexes.
     */
    private List<DynamicItemBean> mDynamicList = new ArrayList<>();

    /**
     * Kept as fields so that a second tap on the same control dismisses the open popup instead of
     * stacking a new one.
     */
    private PopupWindow mOperatePopupWindow;
    private PopupWindow mCommentOperatePopupWindow;

    /**
     * The bottom comment-input dialog. sendComment closes it only after the server accepts the
     * comment.
     */
    private CustomAlertDialog mSendCommentDialog;

    /**
     * The bottom dialog with shot, album and cancel. The shot and album buttons leave it open, and
     * onActivityResult dismisses it once a result comes back.
     */
    private CustomAlertDialog mSelectDialog;
    /**
     * Values for mCurrentOperate, telling a shared picker or camera result which flow started it.
     */
    public static final int OPERATE_PUBLISH_DYNAMIC = 0;
    public static final int OPERATE_CHANGE_BG = 1;

    /**
     * Set by each button handler right before the camera or picker opens. openShot and the
     * CHOOSE_REQUEST branch of onActivityResult read it, because both flows share the same picker
     * request code.
     */
    private int mCurrentOperate = OPERATE_PUBLISH_DYNAMIC;

    /**
     * Separate activity and permission codes for each flow let onActivityResult and
     * onRequestPermissionsResult tell publishing apart from a background change.
     */
    private static final int REQUEST_CODE_PUBLISH_DYNAMIC_SHOT = 100;
    private static final int PERMISSION_REQUEST_CODE_PUBLISH_DYNAMIC_SHOT = 1001;

    /**
     * Reused for each publish. It is cleared before being filled and passed to
     * PublishDynamicActivity.
     */
    private ArrayList<String> mSelectPictureList = new ArrayList<>();

    private static final int REQUEST_CODE_CHANGE_BG_SHOT = 101;
    private static final int PERMISSION_REQUEST_CODE_CHANGE_BG_SHOT = 1002;
    /**
     * The full-screen background chooser. The CHOOSE_REQUEST branch dismisses it after a
     * background result.
     */
    private PopupWindow mSelectBgPopupWindow;

    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_bfriend_circle;
    }

    @Override
    public void initView() {
        mTopBarRL = byId(R.id.rl_fragment_bfriend_circle_topbar);
        // The cast requires the top bar's parent to be a FrameLayout. A top margin equal to the
        // status bar height puts the bar just below the status bar.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mTopBarRL.getLayoutParams();
        layoutParams.setMargins(0, StatusBarUtil.getStatusBarHeight(mActivity), 0, 0);
        mTopBarRL.setLayoutParams(layoutParams);
        mPublishIV = byId(R.id.iv_fragment_bfriend_circle_publish);

        mFloatTopBarRL = byId(R.id.rl_fragment_bfriend_circle_float_topbar);
        // The floating bar uses top padding rather than a margin, so its background reaches under
        // the status bar while its content sits below it.
        mFloatTopBarRL.setPadding(0, StatusBarUtil.getStatusBarHeight(mActivity), 0, 0);
        mFloatPublishIV = byId(R.id.iv_fragment_bfriend_circle_float_publish);

        mSmartRefreshLayout = byId(R.id.srl_fragment_bfriend_circle);
        StyleUtil.setSmartRefreshStyle(mActivity, mSmartRefreshLayout);

        mDynamicRV = byId(R.id.rv_fragment_bfriend_circle);
        // The logged-out and logged-in containers, plus the login button inside the logged-out
        // one.
        noLoginLayout = byId(R.id.no_login_layout);
        tv_activity_login_login = byId(R.id.tv_activity_login_login);
        login_layout = byId(R.id.login_layout);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only visibility changes here. Feed data is loaded in initData and by pull-to-refresh,
        // not on resume.
        if (AccountManager.sUserBean == null){
            noLoginLayout.setVisibility(View.VISIBLE);
            login_layout.setVisibility(View.GONE);
        }else{
            noLoginLayout.setVisibility(View.GONE);
            login_layout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void initData() {
        // Registers the three @Subscribe handlers at the end of this class. onDestroy unregisters
        // the same object.
        EventBus.getDefault().register(mFragment);

        // Both spans use the same color but are separate objects, one for the commenter's name and
        // one for the name replied to.
        mFromUserFCS = new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.colorBlue1));
        mToUserFCS = new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.colorBlue1));

        // Seeds the header row. sUserBean may still be null at this point, but the header branch
        // in convert reads AccountManager.sUserBean directly rather than this item's bean.
        DynamicItemBean dynamicItemBean = new DynamicItemBean();
        dynamicItemBean.setType(DynamicItemBean.TYPE_USER);
        dynamicItemBean.setUserBean(AccountManager.sUserBean);
        mDynamicList.add(dynamicItemBean);

        // A fetch starts only with a user id and a login token. Without them the list holds just
        // the header and no adapter exists until a later fetch calls showDynamicRecycleView.
        if (AccountManager.sUserBean != null && AccountManager.sUserBean.getId() != null && AccountManager.sUserBean.getLoginToken() != null) {
            getDynamic();
        }

        tv_activity_login_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops rapid repeat taps so LoginActivity is not started twice.
                if (ButtonUtil.isFastDoubleClick()){
                    return;
                }

                intent(LoginActivity.class);
            }
        });

    }

    @Override
    public void initEvent() {
        mPublishIV.setOnClickListener(this);
        mFloatPublishIV.setOnClickListener(this);
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh always restarts from page 1. When nobody is logged in, no request is
                // sent, so the spinner must be ended here or it would keep running.
                mPage = 1;
                mDataStatus = STATUS_REFRESH;

                if (AccountManager.sUserBean == null || AccountManager.sUserBean.getId() == null || AccountManager.sUserBean.getLoginToken() == null) {
                    mSmartRefreshLayout.finishRefresh();
                    return;
                }

                getDynamic();
            }
        });
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is raised before the request. If the user is not logged in, the raise
                // is undone and the load-more animation is ended here, because no callback will do
                // it.
                mPage++;
                mDataStatus = STATUS_LOAD;

                if (AccountManager.sUserBean == null || AccountManager.sUserBean.getId() == null || AccountManager.sUserBean.getLoginToken() == null) {
                    mPage--;
                    mSmartRefreshLayout.finishLoadMore();
                    return;
                }

                getDynamic();
            }
        });

        // Switches between the two top bars as the header avatar scrolls past the status bar.
        mDynamicRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Compares the avatar's top edge in window coordinates with the status bar height.
                // For example, with a 72 px status bar, an avatar top at y = 60 shows the floating
                // bar and passes true, while y = 200 shows the normal bar and passes false.
                int[] location = new int[2];
                mAvatarRIV.getLocationInWindow(location);
                if (location[1] < StatusBarUtil.getStatusBarHeight(mActivity)) {
                    mTopBarRL.setVisibility(View.GONE);
                    mFloatTopBarRL.setVisibility(View.VISIBLE);
                    SuperStatusUtil.setStatusTextColor(true, mActivity);
                } else {
                    mTopBarRL.setVisibility(View.VISIBLE);
                    mFloatTopBarRL.setVisibility(View.GONE);
                    SuperStatusUtil.setStatusTextColor(false, mActivity);
                }

                // Logs on every scroll callback, with the deltas and the avatar's y.
                LogUtil.e(TAG, "onScrolled：" + dx + "," + dy + "," + location[1]);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LogUtil.e(TAG, "onScrollStateChanged:" + newState);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The top-bar publish button sends a logged-out user to LoginActivity. The floating
        // publish button opens the selector with no login check.
        switch (v.getId()) {
            case R.id.iv_fragment_bfriend_circle_publish:
                if (AccountManager.sUserBean == null || AccountManager.sUserBean.getId() == null || AccountManager.sUserBean.getLoginToken() == null) {
                    intent(LoginActivity.class);
                    return;
                }

                showSelectPopupWindow();
                break;
            case R.id.iv_fragment_bfriend_circle_float_publish:
                showSelectPopupWindow();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the adapter and sets the layout manager the first time. Every later call only
     * notifies the existing adapter. All data changes in this class end by calling this method or
     * notifyDataSetChanged.
     */
    private void showDynamicRecycleView() {
        if (mDynamicAdapter == null) {
            // Used only for the header background, so a failed load shows bg_friend_circle.
            RequestOptions requestOptions = new RequestOptions()
                    .error(R.drawable.bg_friend_circle);

            mDynamicAdapter = new RecyclerCommonAdapter<DynamicItemBean>(mActivity, R.layout.item_bfriend_circle, mDynamicList) {
                @Override
                protected void convert(ViewHolder holder, DynamicItemBean dynamicItemBean, int position) {
                    View userRootLayout = holder.getView(R.id.ll_item_bfriend_circle_user_root);
                    View noDataLayout = holder.getView(R.id.layout_no_data);
                    View dynamicRootLayout = holder.getView(R.id.ll_item_bfriend_circle_dynamic_root);

                    switch (dynamicItemBean.getType()) {
                        // Fields are read from AccountManager.sUserBean, so a new background or
                        // message count set on that bean shows on the next redraw.
                        case DynamicItemBean.TYPE_USER:
                            userRootLayout.setVisibility(View.VISIBLE);
                            dynamicRootLayout.setVisibility(View.GONE);

                            ImageView bgIV = holder.getView(R.id.iv_fragment_bfriend_circle_bg);
                            Glide.with(mActivity)
                                    .load(AccountManager.sUserBean.getCircleFriendBg())
                                    .apply(requestOptions)
                                    .into(bgIV);

                            // Stored for the scroll listener, which needs the header avatar's live
                            // position.
                            mAvatarRIV = holder.getView(R.id.riv_fragment_bfriend_circle);
                            Glide.with(mActivity)
                                    .load(AccountManager.sUserBean.getAvatar())
                                    .into(mAvatarRIV);
                            holder.setText(R.id.tv_fragment_bfriend_circle_username, AccountManager.sUserBean.getNickname());
                            holder.setOnClickListener(R.id.tv_fragment_bfriend_circle_username, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    BusinessHomepageActivity.open(mActivity, AccountManager.sUserBean.getId());
                                }
                            });

                            mAvatarRIV.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    BusinessHomepageActivity.open(mActivity, AccountManager.sUserBean.getId());
                                }
                            });

                            // Tapping the header background opens the chooser for a new
                            // background.
                            bgIV.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showSelectBgPopWindow();
                                }
                            });

                            View levelLayout = holder.getView(R.id.layout_level);
                            TextView levelTV = levelLayout.findViewById(R.id.tv_layout_level_level);

                            // Type "1" hides the level badge and type "2" shows it with the level.
                            // Any other value leaves the visibility the recycled view already had.
                            switch (AccountManager.sUserBean.getUserType()) {
                                case "1":
                                    levelLayout.setVisibility(View.GONE);
                                    break;
                                case "2":
                                    levelLayout.setVisibility(View.VISIBLE);
                                    levelTV.setText("" + AccountManager.sUserBean.getLevel());
                                    break;
                                default:
                                    break;
                            }

                            // The no-data placeholder shows when the list holds only the header
                            // row.
                            if (mDynamicList.size() <= 1) {
                                noDataLayout.setVisibility(View.VISIBLE);
                            } else {
                                noDataLayout.setVisibility(View.GONE);
                            }

                            // The count and avatar come from strList in getDynamic. For example, a
                            // strList of three entries sets the count to 3 and the avatar to the
                            // first entry.
                            if (AccountManager.sUserBean.getNewDynamicMsgNum() > 0) {
                                holder.setVisible(R.id.ll_item_bfriend_circle_msg, true);
                                Glide.with(mActivity).load(AccountManager.sUserBean.getDynamicMsgAvatar())
                                        .into((RoundedImageView) holder.getView(R.id.riv_item_bfriend_circle_msg_avatar));
                                holder.setText(R.id.tv_item_bfriend_circle_msg_num, getString(R.string.format_num_dynamic_msg, AccountManager.sUserBean.getNewDynamicMsgNum()));
                            } else {
                                holder.setVisible(R.id.ll_item_bfriend_circle_msg, false);
                            }

                            // The listener is set even when the message strip is hidden. Opening
                            // the message screen does not reset the count here.
                            holder.setOnClickListener(R.id.ll_item_bfriend_circle_msg, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startActivity(new Intent(mActivity, BFriendCircleMsgActivity.class));
                                }
                            });
                            break;
                        // Binds one post. Each field below both sets the content and hides the
                        // view when there is nothing to show, because recycled rows keep older
                        // state.
                        case DynamicItemBean.TYPE_DYNAMIC:
                            userRootLayout.setVisibility(View.GONE);
                            dynamicRootLayout.setVisibility(View.VISIBLE);

                            View levelDynamicLayout = holder.getView(R.id.layout_level_dynamic);
                            TextView levelDynamicTV = levelDynamicLayout.findViewById(R.id.tv_layout_level_level);

                            DynamicBean dynamicBean = dynamicItemBean.getDynamicBean();
                            // Same badge rule as the header, using the publisher's type and level
                            // from the post.
                            switch (dynamicBean.getUserType()) {
                                case "1":
                                    levelDynamicLayout.setVisibility(View.GONE);
                                    break;
                                case "2":
                                    levelDynamicLayout.setVisibility(View.VISIBLE);
                                    levelDynamicTV.setText("" + dynamicBean.getUserLevel());
                                    break;
                                default:
                                    break;
                            }

                            // Logs each post bean as it is bound.
                            LogUtil.e(TAG, "dynamicBean：" + dynamicBean);
                            Glide.with(mActivity).load(dynamicBean.getAvatar())
                                    .into((RoundedImageView) holder.getView(R.id.riv_item_bfriend_circle_avatar));
                            holder.setOnClickListener(R.id.tv_item_bfriend_circle_nickname, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    BusinessHomepageActivity.open(mActivity, dynamicBean.getPublisherId());
                                }
                            });
                            holder.setOnClickListener(R.id.riv_item_bfriend_circle_avatar, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    BusinessHomepageActivity.open(mActivity, dynamicBean.getPublisherId());
                                }
                            });

                            holder.setText(R.id.tv_item_bfriend_circle_nickname, dynamicBean.getPublisherName());

                            // Hides the text view when the post has no text, so an empty line
                            // takes no space.
                            if(!TextUtils.isEmpty(dynamicBean.getTextContent())){
                                holder.setVisible(R.id.tv_item_bfriend_circle_text_content, true);
                            }else {
                                holder.setVisible(R.id.tv_item_bfriend_circle_text_content, false);
                            }
                            holder.setText(R.id.tv_item_bfriend_circle_text_content, dynamicBean.getTextContent());

                            // A viewer who is not the publisher sees the reminder line only when
                            // they are among the reminded users, and then only the "me" form. The
                            // publisher sees every reminded nickname joined with "、". For example,
                            // nicknames a, b and c become "a、b、c".
                            if (dynamicBean.getRemindUserList().size() > 0) {
                                if (!AccountManager.sUserBean.getId().equals(dynamicBean.getPublisherId())) {
                                    boolean isRemind = false;

                                    for (int i = 0; i < dynamicBean.getRemindUserList().size(); i++) {
                                        UserBean userBean = dynamicBean.getRemindUserList().get(i);
                                        if (userBean.getId().equals(AccountManager.sUserBean.getId())) {
                                            isRemind = true;
                                            break;
                                        }
                                    }

                                    if (isRemind) {
                                        holder.setVisible(R.id.tv_item_bfriend_circle_remind_user, true);
                                        holder.setText(R.id.tv_item_bfriend_circle_remind_user, getString(R.string.format_remind_1, getString(R.string.me)));
                                    } else {
                                        holder.setVisible(R.id.tv_item_bfriend_circle_remind_user, false);
                                    }
                                } else {
                                    String content = "";
                                    for (int i = 0; i < dynamicBean.getRemindUserList().size(); i++) {
                                        UserBean userBean = dynamicBean.getRemindUserList().get(i);

                                        if (i == dynamicBean.getRemindUserList().size() - 1) {
                                            content += userBean.getNickname();
                                        } else {
                                            content += userBean.getNickname() + "、";
                                        }
                                    }

                                    holder.setVisible(R.id.tv_item_bfriend_circle_remind_user, true);
                                    holder.setText(R.id.tv_item_bfriend_circle_remind_user, getString(R.string.format_remind, content));
                                }
                            } else {
                                holder.setVisible(R.id.tv_item_bfriend_circle_remind_user, false);
                            }

                            // The operate button is also the anchor that showOperatePopupWindow
                            // uses to place the like/comment popup.
                            ImageView optIV = holder.getView(R.id.iv_bfriend_circle_operate);
                            holder.setOnClickListener(R.id.iv_bfriend_circle_operate, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showOperatePopupWindow(dynamicBean, optIV);
                                }
                            });

                            FrameLayout videoLayout = holder.getView(R.id.fl_item_bfriend_circle_video);
                            RoundedImageView videoCoverRIV = holder.getView(R.id.riv_item_bfriend_circle_video_cover);
                            // The row's item is stored as the tag so the async bitmap callback can
                            // check that the row still shows the same item. A recycled row gets a
                            // new tag, and a late bitmap for the old item is then dropped.
                            videoLayout.setTag(dynamicItemBean);
                            if (!TextUtils.isEmpty(dynamicItemBean.getDynamicBean().getVideoUrl())) {
                                videoLayout.setVisibility(View.VISIBLE);

                                // Loads the video URL as a bitmap only to learn its width and
                                // height. The cover view is filled by the second load below, after
                                // the size is set.
                                Glide.with(mApp)
                                        .asBitmap()
                                        .load(dynamicItemBean.getDynamicBean().getVideoUrl())
                                        .into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                                if (videoLayout.getTag() != dynamicItemBean) {
                                                    return;
                                                }
                                                int bmpWidth = bitmap.getWidth();
                                                int bmpHeight = bitmap.getHeight();
                                                LogUtil.e(TAG, "onResourceReady：" + bmpWidth + "," + bmpHeight);

                                                int width;
                                                int height;

                                                // A wider-than-tall frame gets a long side of 180 dp
                                                // across. Otherwise the long side of 180 dp runs
                                                // vertically, and the other side is 0.5625 times the
                                                // long side. For example, at 3 px per dp, 180 dp is
                                                // 540 px and the short side is (int) 303.75 = 303
                                                // px.
                                                if (bmpWidth > bmpHeight) {
                                                    width = (int) DisplayUtil.dpToPx(mActivity, 180);
                                                    height = (int) (width * 0.5625f);
                                                } else {
                                                    height = (int) DisplayUtil.dpToPx(mActivity, 180);
                                                    width = (int) (height * 0.5625f);
                                                }

                                                // The cast requires the video frame's parent to be a
                                                // LinearLayout.
                                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
                                                layoutParams.width = width;
                                                layoutParams.height = height;
                                                videoLayout.setLayoutParams(layoutParams);

                                                Glide.with(mActivity)
                                                        .load(dynamicItemBean.getDynamicBean().getVideoUrl())
                                                        .into(videoCoverRIV);
                                            }
                                        });
                            } else {
                                videoLayout.setVisibility(View.GONE);
                            }
                            // The listener is set even when the video frame is hidden. It opens
                            // the preview with this item's video URL.
                            videoLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    VideoPreviewActivity.open(mActivity, dynamicItemBean.getDynamicBean().getVideoUrl(), false);
                                }
                            });

                            TableLayout picturesTL = holder.getView(R.id.tl_item_bfriend_circle_picture);
                            // A recycled row may still hold another post's picture rows, so the
                            // table is emptied before it is rebuilt.
                            picturesTL.removeAllViews();
                            List<String> pictureList = dynamicBean.getPictureList();
                            // Cell width is the screen width minus the fixed side spacing (15 dp
                            // twice, 8 dp twice, 39 dp and 10 dp), divided by 3. For example, on a
                            // 1080 px screen at 3 px per dp, the spacing is 90 + 48 + 117 + 30 =
                            // 285 px, giving (1080 − 285) / 3 = 265 px.
                            int width = (int) ((DisplayUtil.getScreenWidth(mActivity) - DisplayUtil.dpToPx(mActivity, 15) * 2 - DisplayUtil.dpToPx(mActivity, 8) * 2 - DisplayUtil.dpToPx(mActivity, 39) - DisplayUtil.dpToPx(mActivity, 10)) / 3);
                            int numInRow = 3;
                            // Exactly four pictures form a 2 × 2 grid. Every other count fills
                            // rows of three, so five pictures become a row of 3 and a row of 2.
                            if (pictureList.size() == 4) {
                                numInRow = 2;
                            }
                            TableRow tableRow = null;
                            for (int i = 0; i < pictureList.size(); i++) {
                                // A new row starts at each index that is a multiple of numInRow.
                                // Index 0 always starts one, so tableRow is set before its first
                                // use.
                                if (i % numInRow == 0) {
                                    tableRow = new TableRow(mActivity);
                                    picturesTL.addView(tableRow);
                                }

                                // Inflated with no parent, so the cell's size and margins come
                                // only from the TableRow params set next.
                                View pictureView = mInflater.inflate(R.layout.item_picture, null);
                                TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(width, width);
                                // Both branches give each cell an 8 dp top margin and an 8 dp
                                // right margin.
                                if ((i + 1) % numInRow == 0) {
                                    layoutParams.setMargins(0, (int) DisplayUtil.dpToPx(mActivity, 8), (int) DisplayUtil.dpToPx(mActivity, 8), 0);
                                } else {
                                    layoutParams.setMargins(0, (int) DisplayUtil.dpToPx(mActivity, 8), (int) DisplayUtil.dpToPx(mActivity, 8), 0);
                                }
                                pictureView.setLayoutParams(layoutParams);
                                RoundedImageView pictureRIV = pictureView.findViewById(R.id.riv_item_picture);

                                Glide.with(mActivity).load(pictureList.get(i)).into(pictureRIV);
                                // A copy of the loop index is captured so each picture opens the
                                // zoom viewer at its own position. The viewer receives a new
                                // ArrayList of the post's pictures.
                                int index = i;
                                pictureRIV.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ZoomActivity.open(mActivity, new ArrayList<>(pictureList), index);
                                    }
                                });
                                tableRow.addView(pictureView);
                            }

                            // The address line shows only when the post has an address.
                            if (!TextUtils.isEmpty(dynamicBean.getAddress())) {
                                holder.setVisible(R.id.tl_item_bfriend_circle_address, true);
                                holder.setText(R.id.tl_item_bfriend_circle_address, dynamicBean.getAddress());
                            } else {
                                holder.setVisible(R.id.tl_item_bfriend_circle_address, false);
                            }

                            holder.setOnClickListener(R.id.tl_item_bfriend_circle_address, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // An empty latitude shows a toast instead of opening the map.
                                    // Otherwise both strings go through Double.parseDouble, so a
                                    // non-numeric value throws NumberFormatException in this
                                    // handler.
                                    if (TextUtils.isEmpty(dynamicBean.getLatitude())) {
                                        ToastUtil.showShort(mActivity, getString(R.string.no_latlng_info));
                                        return;
                                    }

                                    NimUIKitImpl.getLocationProvider().openMap(mActivity,
                                            Double.parseDouble(dynamicBean.getLongitude()),
                                            Double.parseDouble(dynamicBean.getLatitude()),
                                            dynamicBean.getAddress());
                                }
                            });
                            // A non-empty shareType shows the share card with its image and title.
                            // A tap routes by type to the matching screen with shareObjectId, and
                            // an unknown type does nothing.
                            if (!TextUtils.isEmpty(dynamicBean.getShareType())) {
                                holder.setVisible(R.id.ll_item_bfriend_circle_share_root, true);
                                Glide.with(mActivity).load(dynamicBean.getShareImage())
                                        .into((RoundedImageView) holder.getView(R.id.riv_item_bfriend_circle_share_cover));
                                holder.setText(R.id.tv_item_bfriend_circle_share_title, dynamicBean.getShareTitle());
                                holder.setOnClickListener(R.id.ll_item_bfriend_circle_share_root, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        switch (dynamicBean.getShareType()) {
                                            case BFriendCircleConstant.PUBLISH_TYPE_EALBUM:// 招牌封面图
                                                // 查看招牌
                                                EAlbumBean eAlbumBean = new EAlbumBean();
                                                eAlbumBean.setId(dynamicBean.getShareObjectId());
                                                EAlbumPreviewActivity3.open(mActivity, eAlbumBean, 1, "");
                                                break;
                                            case BFriendCircleConstant.PUBLISH_TYPE_SHOP:// 商家
                                                ShopHomepageActivity.open(mActivity, dynamicBean.getShareObjectId());
                                                break;
                                            case BFriendCircleConstant.PUBLISH_TYPE_PRODUCE_DETAIL:// 商品图片
                                                ProductDetailActivity1.open(mActivity, dynamicBean.getShareObjectId());
                                                break;
                                            case BFriendCircleConstant.PUBLISH_TYPE_ARTICLE_DETAIL:// 资讯点击
                                                ArticleDetailActivity.open(mActivity, dynamicBean.getShareObjectId());
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                            } else {
                                holder.setVisible(R.id.ll_item_bfriend_circle_share_root, false);
                            }

                            // Formats the publish time with TimeUtil for display.
                            holder.setText(R.id.tv_item_bfriend_circle_publish_time, TimeUtil.getTimeShow(dynamicBean.getPublishTime()));

                            // The delete action shows only when the publisher is the logged-in
                            // user.
                            if (dynamicBean.getPublisherId().equals(AccountManager.sUserBean.getId())) {
                                holder.setVisible(R.id.tv_item_bfriend_circle_delete, true);
                            } else {
                                holder.setVisible(R.id.tv_item_bfriend_circle_delete, false);
                            }
                            holder.setOnClickListener(R.id.tv_item_bfriend_circle_delete, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // position is this row's adapter position at bind time.
                                    // Because row 0 is the header, it is also the post's index in
                                    // mDynamicList, which deleteDynamic relies on.
                                    deleteDynamic(position);
                                }
                            });

                            List<UserBean> likedUserList = dynamicBean.getLikedUserList();
                            SpannableStringBuilder likedUserBuilder = new SpannableStringBuilder();

                            // 添加前缀
                            SpannableString likeHeaderSS = new SpannableString("   ");
                            ImageSpan imageSpan = new ImageSpan(mActivity, R.drawable.circle_like, ImageSpan.ALIGN_BASELINE);
                            likeHeaderSS.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            likedUserBuilder.append(likeHeaderSS);

                            // The liked flag is rebuilt from the liked-user list on every bind: it
                            // is first cleared, then set if the current user is in the list.
                            // likeDynamic sends this flag, so it always matches the list last
                            // drawn.
                            dynamicBean.setLiked(DynamicBean.NOT_LiKE);
                            for (int i = 0; i < likedUserList.size(); i++) {
                                UserBean userBean = likedUserList.get(i);
                                if (AccountManager.sUserBean.getId().equals(userBean.getId())) {
                                    dynamicBean.setLiked(DynamicBean.LIKED);
                                }

                                SpannableString likedUserSS = new SpannableString(userBean.getNickname());
                                // Each nickname is its own clickable span that opens that user's
                                // homepage, drawn in the link color without an underline.
                                ClickableSpan likedUserCS = new ClickableSpan() {
                                    @Override
                                    public void onClick(View widget) {
                                        BusinessHomepageActivity.open(mActivity, userBean.getId());
                                    }

                                    @Override
                                    public void updateDrawState(TextPaint ds) {
                                        super.updateDrawState(ds);
                                        ds.setColor(ContextCompat.getColor(mActivity, R.color.colorBlue1));
                                        ds.setUnderlineText(false);//去掉下划线
                                    }
                                };
                                likedUserSS.setSpan(likedUserCS, 0, likedUserSS.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                likedUserBuilder.append(likedUserSS);

                                if (i != likedUserList.size() - 1) {
                                    likedUserBuilder.append("、");
                                }
                            }

                            TextView likedUserTV = holder.getView(R.id.tv_item_bfriend_circle_liked_user);
                            likedUserTV.setText(likedUserBuilder);
                            // ClickableSpans receive taps only when the TextView uses
                            // LinkMovementMethod.
                            likedUserTV.setMovementMethod(LinkMovementMethod.getInstance());

                            if (likedUserList.size() > 0) {
                                likedUserTV.setVisibility(View.VISIBLE);
                            } else {
                                likedUserTV.setVisibility(View.GONE);
                            }

                            RecyclerView commentRV = holder.getView(R.id.rv_item_bfriend_circle_comment);
                            // A new nested adapter is built on every bind, over the post's own
                            // comment list.
                            showCommentRecycleView(dynamicBean, commentRV, dynamicBean.getCommentList());

                            // Hides the whole like-and-comment area when the post has neither
                            // likes nor comments.
                            if (dynamicBean.getLikedUserList().size() == 0
                                    && dynamicBean.getCommentList().size() == 0) {
                                holder.getView(R.id.ll_bfriend_circle_like_comment_root).setVisibility(View.GONE);
                            } else {
                                holder.getView(R.id.ll_bfriend_circle_like_comment_root).setVisibility(View.VISIBLE);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
            // The layout manager is set once, together with the adapter.
            mDynamicRV.setLayoutManager(new LinearLayoutManager(mActivity));
            mDynamicRV.setAdapter(mDynamicAdapter);
        } else {
            mDynamicAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The position passed to the comment handlers is the comment's index in dynamicCommentList.
     * deleteDynamicComment uses it to find and later remove the same comment.
     */
    private void showCommentRecycleView(DynamicBean dynamicBean, RecyclerView commentRV, List<DynamicCommentBean> dynamicCommentList) {
        commentRV.setAdapter(new RecyclerCommonAdapter<DynamicCommentBean>(mActivity, R.layout.item_circle_comment, dynamicCommentList) {
            @Override
            protected void convert(ViewHolder holder, DynamicCommentBean dynamicCommentBean, int position) {
                TextView commentTV = holder.getView(R.id.tv_item_circle_comment);
                String content;
                SpannableString contentSS;
                // A non-empty toUserId marks a reply. The span offsets assume the formatted text
                // starts with the commenter's name, has two characters, then the target name, then
                // the content right after. For example, with commenter "ab" and target "cd", the
                // commenter covers 0–2, the target 4–6 and the content starts at 6.
                if (!TextUtils.isEmpty(dynamicCommentBean.getToUserId())) {
                    content = getString(R.string.format_dynamic_reply, dynamicCommentBean.getFromUserName(), dynamicCommentBean.getToUserName(), dynamicCommentBean.getContent());
                    contentSS = new SpannableString(content);
                    contentSS.setSpan(mFromUserFCS, 0, dynamicCommentBean.getFromUserName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    contentSS.setSpan(mToUserFCS, dynamicCommentBean.getFromUserName().length() + 2, dynamicCommentBean.getFromUserName().length() + 2 + dynamicCommentBean.getToUserName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    ClickableSpan fromUserCS = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            BusinessHomepageActivity.open(mActivity, dynamicCommentBean.getFromUserId());
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(ContextCompat.getColor(mActivity, R.color.colorBlue1));
                            ds.setUnderlineText(false);//去掉下划线
                        }
                    };

                    ClickableSpan toUserCS = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            BusinessHomepageActivity.open(mActivity, dynamicCommentBean.getToUserId());
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(ContextCompat.getColor(mActivity, R.color.colorBlue1));
                            ds.setUnderlineText(false);//去掉下划线
                        }
                    };

                    // Tapping the comment text opens the delete popup when the logged-in user
                    // wrote it. Any other comment opens the reply dialog aimed at its author.
                    ClickableSpan contentCS = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            if (AccountManager.sUserBean.getId().equals(dynamicCommentBean.getFromUserId())) {
                                showCommentOperatePopupWindow(commentTV, dynamicBean, position);
                            } else {
                                showSendCommentDialog(dynamicBean, BFriendCircleConstant.TYPE_COMMENT_SECOND, dynamicCommentBean);
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // The content is drawn in black without an underline, while both names
                            // use the link color.
                            ds.setColor(ContextCompat.getColor(mActivity, R.color.colorBlack));
                            ds.setUnderlineText(false);//去掉下划线
                        }
                    };

                    contentSS.setSpan(fromUserCS, 0, dynamicCommentBean.getFromUserName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    contentSS.setSpan(toUserCS, dynamicCommentBean.getFromUserName().length() + 2, dynamicCommentBean.getFromUserName().length() + 2 + dynamicCommentBean.getToUserName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    contentSS.setSpan(contentCS, dynamicCommentBean.getFromUserName().length() + 2 + dynamicCommentBean.getToUserName().length(), dynamicCommentBean.getFromUserName().length() + 2 + dynamicCommentBean.getToUserName().length() + dynamicCommentBean.getContent().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // A plain comment has only the commenter's name and the content, so the
                    // content span starts right where the name ends. For example, commenter "ab"
                    // and content "xyz" give a name span of 0–2 and a content span of 2–5.
                    content = getString(R.string.format_dynamic_comment, dynamicCommentBean.getFromUserName(), dynamicCommentBean.getContent());
                    contentSS = new SpannableString(content);
                    contentSS.setSpan(mFromUserFCS, 0, dynamicCommentBean.getFromUserName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    ClickableSpan fromUserCS = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            BusinessHomepageActivity.open(mActivity, dynamicCommentBean.getFromUserId());
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(ContextCompat.getColor(mActivity, R.color.colorBlue1));
                            ds.setUnderlineText(false);//去掉下划线
                        }
                    };

                    ClickableSpan contentCS = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            if (AccountManager.sUserBean.getId().equals(dynamicCommentBean.getFromUserId())) {
                                showCommentOperatePopupWindow(commentTV, dynamicBean, position);
                            } else {
                                showSendCommentDialog(dynamicBean, BFriendCircleConstant.TYPE_COMMENT_SECOND, dynamicCommentBean);
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(ContextCompat.getColor(mActivity, R.color.colorBlack));
                            ds.setUnderlineText(false);//去掉下划线
                        }
                    };

                    contentSS.setSpan(fromUserCS, 0, dynamicCommentBean.getFromUserName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    contentSS.setSpan(contentCS, dynamicCommentBean.getFromUserName().length(), dynamicCommentBean.getFromUserName().length() + dynamicCommentBean.getContent().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                commentTV.setText(contentSS);
                // Needed so the name and content spans receive taps.
                commentTV.setMovementMethod(LinkMovementMethod.getInstance());
            }
        });
        commentRV.setLayoutManager(new LinearLayoutManager(mActivity));
    }

    /**
     * A tap while the popup is showing only closes it. Otherwise a new popup is built each time,
     * so its like label always matches the post's current liked flag.
     */
    private void showOperatePopupWindow(DynamicBean dynamicBean, View operateView) {
        if (mOperatePopupWindow != null && mOperatePopupWindow.isShowing()) {
            mOperatePopupWindow.dismiss();
        } else {
            View contentView = mInflater.inflate(R.layout.popwindow_dynamic_operate, null);
            LinearLayout likeLL = contentView.findViewById(R.id.ll_popwindow_dynamic_operate_like);
            TextView likeTV = contentView.findViewById(R.id.tv_popwindow_dynamic_operate_like);
            LinearLayout commentLL = contentView.findViewById(R.id.ll_popwindow_dynamic_operate_comment);

            switch (dynamicBean.getLiked()) {
                case DynamicBean.NOT_LiKE:// 点赞
                    likeTV.setText(getString(R.string.like));
                    break;
                case DynamicBean.LIKED:// 已经赞了
                    likeTV.setText(getString(R.string.cancel));
                    break;
                default:
                    break;
            }

            likeLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The like request starts before the popup closes. The post redraws only after
                    // the server replies.
                    likeDynamic(dynamicBean);
                    mOperatePopupWindow.dismiss();
                }
            });
            commentLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSendCommentDialog(dynamicBean, BFriendCircleConstant.TYPE_COMMENT_FIRST, null);
                    mOperatePopupWindow.dismiss();
                }
            });

            // The popup is 34 dp high and sized to its content in width. The background drawable,
            // focus and outside touch let a tap elsewhere dismiss it.
            mOperatePopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, (int) DisplayUtil.dpToPx(mActivity, 34));
            mOperatePopupWindow.setFocusable(true);
            mOperatePopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mOperatePopupWindow.setOutsideTouchable(true);

            int xoff;
            int yoff;

            int[] location = new int[2];// 获取组件在屏幕的坐标，依此定位弹出窗口位置
            operateView.getLocationInWindow(location);
            // measure(0, 0) asks for the content's natural size before it is shown, which the
            // offsets below need.
            contentView.measure(0, 0);
            LogUtil.e(TAG, location[0] + "," + location[1] + "," + contentView.getMeasuredHeight() + "," + operateView.getHeight());
            // The popup sits 6 dp left of the button and is centered on it vertically. For
            // example, a button at (900, 500) that is 60 px high, with a 400 × 102 popup at 3 px
            // per dp, gives x = 900 − 400 − 18 = 482 and y = 500 − (102 − 60) / 2 = 479.
            xoff = (int) (location[0] - contentView.getMeasuredWidth() - DisplayUtil.dpToPx(mActivity, 6));
            yoff = location[1] - (contentView.getMeasuredHeight() - operateView.getHeight()) / 2;

            mOperatePopupWindow.showAtLocation(operateView, Gravity.NO_GRAVITY, xoff, yoff);
        }
    }

    /**
     * A tap while the popup is showing only closes it. Otherwise the delete popup is built and
     * placed next to the tapped comment text.
     */
    private void showCommentOperatePopupWindow(View commentView, DynamicBean dynamicBean, int position) {
        if (mCommentOperatePopupWindow != null && mCommentOperatePopupWindow.isShowing()) {
            mCommentOperatePopupWindow.dismiss();
        } else {
            View contentView = mInflater.inflate(R.layout.popwindow_comment_operate, null);
            TextView deleteTV = contentView.findViewById(R.id.tv_popwindow_comment_operate_delete);

            deleteTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDynamicComment(dynamicBean, position);
                    mCommentOperatePopupWindow.dismiss();
                }
            });

            mCommentOperatePopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mCommentOperatePopupWindow.setFocusable(true);
            mCommentOperatePopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mCommentOperatePopupWindow.setOutsideTouchable(true);

            int[] location = new int[2];// 获取组件在屏幕的坐标，依此定位弹出窗口位置
            commentView.getLocationInWindow(location);
            contentView.measure(0, 0);

            int screenHeight = DisplayUtil.getScreenHeight(mActivity);
            int screenWidth = DisplayUtil.getScreenWidth(mActivity);
            int contentHeight = contentView.getMeasuredHeight();
            int contentWidth = contentView.getMeasuredWidth();
            int viewHeight = commentView.getHeight();
            boolean isOtherAbove;// 其他布局在上边还是下边
            // The popup goes above the comment when the space below is smaller than the popup. For
            // example, with a 2000 px screen, a comment at y = 1900 that is 60 px high and a 100
            // px popup, 40 < 100, so it is placed at y = 1800.
            if (screenHeight - location[1] - viewHeight < contentHeight) {
                isOtherAbove = true;// 在上边
            } else {
                isOtherAbove = false;// 在下边
            }
            int[] other = new int[2];
            if (isOtherAbove) {
                other[1] = location[1] - contentHeight;
            } else {
                other[1] = location[1] + viewHeight;
            }

            // Horizontally the popup starts one popup-width to the right of the comment's left
            // edge.
            mCommentOperatePopupWindow.showAtLocation(commentView, Gravity.TOP | Gravity.START, location[0] + contentWidth, other[1]);
        }
    }

    /**
     * A tap while the dialog is showing only closes it. For a reply, the hint names the author of
     * the comment being answered.
     */
    private void showSendCommentDialog(DynamicBean dynamicBean, int type, DynamicCommentBean dynamicCommentBean) {
        if (mSendCommentDialog != null && mSendCommentDialog.isShowing()) {
            mSendCommentDialog.dismiss();
        } else {
            View contentView = mInflater.inflate(R.layout.dialog_send_comment, null);
            EditText commentET = contentView.findViewById(R.id.et_dialog_send_comment_comment);
            if (type == BFriendCircleConstant.TYPE_COMMENT_SECOND) {
                commentET.setHint(getString(R.string.format_dynamic_reply_3, dynamicCommentBean.getFromUserName()));
            }

            TextView sendTV = contentView.findViewById(R.id.tv_dialog_send_comment_send);
            sendTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trimmed text that ends up empty shows a toast and leaves the dialog open.
                    // Otherwise the request type follows the dialog type.
                    String content = commentET.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        ToastUtil.showShort(mActivity, getString(R.string.prompt_input_content));
                    } else {
                        switch (type) {
                            case BFriendCircleConstant.TYPE_COMMENT_FIRST:// 评论
                                sendComment(content, dynamicBean, BFriendCircleConstant.TYPE_COMMENT_FIRST, null);
                                break;
                            case BFriendCircleConstant.TYPE_COMMENT_SECOND:// 回复
                                sendComment(content, dynamicBean, BFriendCircleConstant.TYPE_COMMENT_SECOND, dynamicCommentBean);
                                break;
                            default:
                                break;
                        }
                    }
                }
            });

            mSendCommentDialog = new CustomAlertDialog(mActivity);
            // The content view is set on the window after show(). Clearing FLAG_ALT_FOCUSABLE_IM
            // lets the EditText in the window bring up the soft keyboard.
            mSendCommentDialog.show();
            mSendCommentDialog.getWindow().setContentView(contentView);
            mSendCommentDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            Window window = mSendCommentDialog.getWindow();
            window.getDecorView().setPadding(0, 0, 0, 0);
            // Makes the dialog a full-width sheet at the bottom of the screen, with no padding and
            // a transparent background.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.horizontalMargin = 0;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);

            window.getDecorView().setMinimumWidth(getResources().getDisplayMetrics().widthPixels);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);

            // The keyboard request is delayed 100 ms so the dialog window has a chance to attach
            // and give the EditText focus.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtil.showSoftInput(commentET);
                }
            }, 100);
        }
    }

    /**
     * 显示选择弹窗
     */
    public void showSelectPopupWindow() {
        // A tap while the dialog is showing only closes it. Otherwise it offers shot, album and
        // cancel for a new post.
        if (mSelectDialog != null && mSelectDialog.isShowing()) {
            mSelectDialog.dismiss();
        } else {
            View contentView = mInflater.inflate(R.layout.dialog_album_select, null);
            TextView shotTV = contentView.findViewById(R.id.tv_popwindow_album_select_shot);
            TextView albumTV = contentView.findViewById(R.id.tv_popwindow_album_select_album);
            TextView cancelTV = contentView.findViewById(R.id.tv_popwindow_album_select_cancel);

            shotTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurrentOperate = OPERATE_PUBLISH_DYNAMIC;
                    // Both choices set mCurrentOperate to publishing first. The shot path goes
                    // through openShot and its permission checks.
                    openShot();
                }
            });
            albumTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurrentOperate = OPERATE_PUBLISH_DYNAMIC;
                    // Opens the gallery for one to nine images or videos without cropping or
                    // compression. The result returns under CHOOSE_REQUEST.
                    PictureSelector.create(mFragment)
                            .openGallery(PictureMimeType.ofAll())
                            .maxSelectNum(9)//最大图片选择数量
                            .minSelectNum(1)// 最小选择数量
                            .imageSpanCount(4)// 每行显示个数
                            .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选PictureConfig.MULTIPLE or PictureConfig.SINGLE
                            .previewImage(true)// 是否可预览图片
                            .previewVideo(true)// 是否可预览视频
                            .enablePreviewAudio(false) // 是否可播放音频
                            .isCamera(false)// 是否显示拍照按钮
                            .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                            .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
                            .enableCrop(false)  //是否裁剪  true or false
                            .compress(false) // 是否压缩 true or false
                            .hideBottomControls(true)//是否显示uCrop工具栏，默认不显示
                            .isGif(true)// 是否显示gif图片 true or false
                            .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
                            .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                            .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                            .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                            .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                            .minimumCompressSize(100)// 小于100kb的图片不压缩
                            .synOrAsy(true)// 同步true或异步false 压缩 默认同步
                            .rotateEnabled(true) // 裁剪是否可旋转图片 true or false
                            .scaleEnabled(true)// 裁剪是否可放大缩小图片 true or false
                            .videoMaxSecond(16)// 显示多少秒以内的视频or音频也可适用 int
                            .recordVideoSecond(15)// 录视频的时间
                            .isDragFrame(true)
                            .forResult(PictureConfig.CHOOSE_REQUEST);
                }
            });
            cancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectDialog.dismiss();
                }
            });

            mSelectDialog = new CustomAlertDialog(mActivity);
            mSelectDialog.show();
            mSelectDialog.getWindow().setContentView(contentView);
            Window window = mSelectDialog.getWindow();
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.horizontalMargin = 0;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);

            window.getDecorView().setMinimumWidth(getResources().getDisplayMetrics().widthPixels);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_PUBLISH_DYNAMIC_SHOT:
                // The camera for publishing is only started from the selector dialog, so this
                // result closes that dialog.
                mSelectDialog.dismiss();
                // The branch is chosen by the result code from CameraActivity, not by the request
                // code. A picture result carries "picture_path" and opens the publisher with one
                // picture. A video result carries "video_path" and opens it with a video.
                if (resultCode == CameraActivity.RESULT_CODE_PICTURE) {
                    mSelectPictureList.clear();
                    // A single captured picture becomes the publish list.
                    mSelectPictureList.add(data.getStringExtra("picture_path"));
                    PublishDynamicActivity.open(mActivity, mSelectPictureList);
                } else if (resultCode == CameraActivity.RESULT_CODE_VIDEO) {
                    // Only the video path is passed to the publisher. The cover path is read but
                    // not used.
                    String videoCoverPath = data.getStringExtra("video_cover_path");
                    String videoPath = data.getStringExtra("video_path");

                    PublishDynamicActivity.open(mActivity, videoPath);
                }
                break;
            case REQUEST_CODE_CHANGE_BG_SHOT:
                // For a background shot, only a video result is handled, and it reads
                // "picture_path". Any other result leaves the background popup as it is.
                if (resultCode == CameraActivity.RESULT_CODE_VIDEO) {
                    String picturePath = data.getStringExtra("picture_path");
                    changFriendCircleBg(picturePath);
                    mSelectBgPopupWindow.dismiss();
                }
                break;
            case PictureConfig.CHOOSE_REQUEST:
                // 图片选择结果回调
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // 例如 LocalMedia 里面返回三种path
                // 1.media.getPath(); 为原图path
                // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
                // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
                // 如果裁剪并压缩了，以取压缩路径为准，因为是先裁剪后压缩的

                switch (mCurrentOperate) {
                    case OPERATE_PUBLISH_DYNAMIC:
                        mSelectPictureList.clear();
                        for (LocalMedia localMedia : selectList) {
                            LogUtil.e(TAG, "压缩---->" + localMedia.getCompressPath());
                            LogUtil.e(TAG, "原图---->" + localMedia.getPath());
                            LogUtil.e(TAG, "裁剪---->" + localMedia.getCutPath());
                            LogUtil.e(TAG, "裁剪---->" + localMedia.getPictureType());

                            // The first video found opens the publisher with that video and
                            // returns at once, so later items are ignored. For example, a
                            // selection of picture, video, picture adds the first picture, then
                            // publishes only the video.
                            if (localMedia.getPictureType().startsWith("video")) {//选择的是视频
                                mSelectDialog.dismiss();
                                PublishDynamicActivity.open(mActivity, localMedia.getPath());
                                return;
                            } else {
                                mSelectPictureList.add(localMedia.getPath());
                            }
                        }
                        // The selector closes in every case. The publisher opens only when at
                        // least one picture was collected.
                        mSelectDialog.dismiss();
                        if (mSelectPictureList.size() > 0) {
                            PublishDynamicActivity.open(mActivity, mSelectPictureList);
                        }
                        break;
                    case OPERATE_CHANGE_BG:
                        if (selectList.size() > 0) {
                            // The background picker crops, so the cut path is used. An empty
                            // selection still closes the background chooser.
                            changFriendCircleBg(selectList.get(0).getCutPath());
                        }
                        mSelectBgPopupWindow.dismiss();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Picks the activity code, permission code and camera mode from mCurrentOperate. When a
     * runtime permission is missing it requests all three, and onRequestPermissionsResult calls
     * back into this method once they are granted.
     */
    private void openShot() {
        int requestCode = 0;
        int permissionRequestCode = 0;
        // The defaults (code 0 and photo-plus-video mode) stay in effect only when mCurrentOperate
        // matches neither case.
        int openCameraType = JCameraView.BUTTON_STATE_BOTH;// 拍照和录像

        switch (mCurrentOperate) {
            case OPERATE_PUBLISH_DYNAMIC:
                requestCode = REQUEST_CODE_PUBLISH_DYNAMIC_SHOT;
                permissionRequestCode = PERMISSION_REQUEST_CODE_PUBLISH_DYNAMIC_SHOT;
                openCameraType = JCameraView.BUTTON_STATE_BOTH;// 拍照和录像
                break;
            case OPERATE_CHANGE_BG:
                requestCode = REQUEST_CODE_CHANGE_BG_SHOT;
                permissionRequestCode = PERMISSION_REQUEST_CODE_CHANGE_BG_SHOT;
                openCameraType = JCameraView.BUTTON_STATE_ONLY_CAPTURE;// 只拍照
                break;
            default:
                break;
        }

        // Runtime checks apply only from API 23. Storage, audio and camera are checked in that
        // order, and any miss requests the full set with the same array.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 23表示6.0
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}
                        , permissionRequestCode);
            } else {// 设置了应用需要的相应权限
                if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}
                            , permissionRequestCode);
                } else {
                    if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}
                                , permissionRequestCode);
                    } else {
                        // 15000 ms is passed on both branches. Before API 23 no runtime
                        // check is made.
                        CameraActivity.open(mFragment, openCameraType, CameraActivity.SHOT_DURATION_TIME_15, requestCode);
                    }
                }
            }
        } else {
            CameraActivity.open(mFragment, openCameraType, CameraActivity.SHOT_DURATION_TIME_15, requestCode);
        }
    }

    /**
     * Results follow the order of the request array: storage, audio, camera. The first one not
     * granted shows its own toast. Fewer than three results, as when a request is cancelled and
     * arrives empty, count as a storage refusal.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_PUBLISH_DYNAMIC_SHOT:
                if (grantResults.length < 3 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_open_read_write_permission));
                } else {
                    if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                        ToastUtil.showShort(mActivity, getString(R.string.prompt_open_record_audio_permission));
                    } else {
                        if (grantResults[2] != PackageManager.PERMISSION_GRANTED) {
                            ToastUtil.showShort(mActivity, getString(R.string.prompt_open_camera_permission));
                        } else {
                            // By the time this runs, mCurrentOperate still holds the flow that
                            // asked, so openShot chooses the same camera mode and request code
                            // again.
                            openShot();
                        }
                    }
                }
                break;
            case PERMISSION_REQUEST_CODE_CHANGE_BG_SHOT:
                if (grantResults.length < 3 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_open_read_write_permission));
                } else {
                    if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                        ToastUtil.showShort(mActivity, getString(R.string.prompt_open_record_audio_permission));
                    } else {
                        if (grantResults[2] != PackageManager.PERMISSION_GRANTED) {
                            ToastUtil.showShort(mActivity, getString(R.string.prompt_open_camera_permission));
                        } else {
                            openShot();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && mFloatTopBarRL != null) {
            if (mFloatTopBarRL.getVisibility() == View.VISIBLE) {
                SuperStatusUtil.setStatusTextColor(true, mActivity);
            } else {
                SuperStatusUtil.setStatusTextColor(false, mActivity);
            }
        }
    }

    /**
     * A tap while the chooser is showing only closes it. Otherwise a full-screen focusable popup
     * offers camera, album and cancel for a new background.
     */
    private void showSelectBgPopWindow() {
        if (mSelectBgPopupWindow != null && mSelectBgPopupWindow.isShowing()) {
            mSelectBgPopupWindow.dismiss();
        } else {
            View contentView = LayoutInflater.from(mActivity).inflate(R.layout.popwindow_two_item_select, null);
            TextView cameraTV = contentView.findViewById(R.id.tv_popwindow_two_item_select_second);
            TextView albumTV = contentView.findViewById(R.id.tv_popwindow_two_item_select_first);
            TextView cancelTV = contentView.findViewById(R.id.tv_popwindow_two_item_select_cancel);
            cameraTV.setText(getString(R.string.take_photo));
            albumTV.setText(getString(R.string.select_one_from_album));

            cameraTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both options set the background flow and close the chooser before the picker
                    // opens. The result returns under CHOOSE_REQUEST.
                    mCurrentOperate = OPERATE_CHANGE_BG;
                    mSelectBgPopupWindow.dismiss();

                    // Takes one photo through the picker's own camera and crops it to the screen
                    // width by 290 dp. For example, at 1080 px wide and 3 px per dp the crop ratio
                    // is 1080:870, the same size changFriendCircleBg later decodes to.
                    PictureSelector.create(mFragment)
                            .openCamera(PictureMimeType.ofImage())
                            .maxSelectNum(1)// 最大图片选择数量
                            .minSelectNum(1)// 最小选择数量
                            .imageSpanCount(4)// 每行显示个数
                            .selectionMode(PictureConfig.SINGLE)// 多选 or 单选PictureConfig.MULTIPLE or PictureConfig.SINGLE
                            .previewImage(true)// 是否可预览图片
                            .previewVideo(true)// 是否可预览视频
                            .enablePreviewAudio(false) // 是否可播放音频
                            .isCamera(false)// 是否显示拍照按钮
                            .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                            .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
                            .enableCrop(true)  //是否裁剪  true or false
                            .cropWH(DisplayUtil.getScreenWidth(mActivity), (int) DisplayUtil.dpToPx(mActivity, 290))
                            .compress(false) // 是否压缩 true or false
                            .withAspectRatio(DisplayUtil.getScreenWidth(mActivity), (int) DisplayUtil.dpToPx(mActivity, 290))// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                            .hideBottomControls(true)//是否显示uCrop工具栏，默认不显示
                            .isGif(true)// 是否显示gif图片 true or false
                            .freeStyleCropEnabled(false)// 裁剪框是否可拖拽 true or false
                            .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                            .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                            .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                            .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                            .minimumCompressSize(100)// 小于100kb的图片不压缩
                            .synOrAsy(true)// 同步true或异步false 压缩 默认同步
                            .rotateEnabled(true) // 裁剪是否可旋转图片 true or false
                            .scaleEnabled(true)// 裁剪是否可放大缩小图片 true or false
                            .recordVideoSecond(10)// 录视频的时间
                            .isDragFrame(true)
                            .forResult(PictureConfig.CHOOSE_REQUEST);
                }
            });

            albumTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurrentOperate = OPERATE_CHANGE_BG;
                    mSelectBgPopupWindow.dismiss();

                    // Same single-image crop as the camera option, but chosen from the gallery.
                    PictureSelector.create(mFragment)
                            .openGallery(PictureMimeType.ofImage())
                            .maxSelectNum(1)// 最大图片选择数量
                            .minSelectNum(1)// 最小选择数量
                            .imageSpanCount(4)// 每行显示个数
                            .selectionMode(PictureConfig.SINGLE)// 多选 or 单选PictureConfig.MULTIPLE or PictureConfig.SINGLE
                            .previewImage(true)// 是否可预览图片
                            .previewVideo(true)// 是否可预览视频
                            .enablePreviewAudio(false) // 是否可播放音频
                            .isCamera(false)// 是否显示拍照按钮
                            .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                            .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
                            .enableCrop(true)  //是否裁剪  true or false
                            .cropWH(DisplayUtil.getScreenWidth(mActivity), (int) DisplayUtil.dpToPx(mActivity, 290))
                            .compress(false) // 是否压缩 true or false
                            .withAspectRatio(DisplayUtil.getScreenWidth(mActivity), (int) DisplayUtil.dpToPx(mActivity, 290))// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                            .hideBottomControls(true)//是否显示uCrop工具栏，默认不显示
                            .isGif(true)// 是否显示gif图片 true or false
                            .freeStyleCropEnabled(false)// 裁剪框是否可拖拽 true or false
                            .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                            .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                            .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                            .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                            .minimumCompressSize(100)// 小于100kb的图片不压缩
                            .synOrAsy(true)// 同步true或异步false 压缩 默认同步
                            .rotateEnabled(true) // 裁剪是否可旋转图片 true or false
                            .scaleEnabled(true)// 裁剪是否可放大缩小图片 true or false
                            .recordVideoSecond(10)// 录视频的时间
                            .isDragFrame(true)
                            .forResult(PictureConfig.CHOOSE_REQUEST);
                }
            });
            cancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectBgPopupWindow.dismiss();
                }
            });

            mSelectBgPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // Touches that the option views do not consume reach this listener and close the
            // popup. Returning false leaves the event unconsumed.
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mSelectBgPopupWindow != null && mSelectBgPopupWindow.isShowing()) {
                        mSelectBgPopupWindow.dismiss();
                    }
                    return false;
                }
            });
            // The RecyclerView serves only as the window anchor, and the popup fills the screen
            // from the top-left corner.
            mSelectBgPopupWindow.showAtLocation(mDynamicRV, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    // 日志中隐藏登录令牌
    private static String paramsForLog(Map<String, String> params) {
        Map<String, String> logParams = new HashMap<>(params);
        if (logParams.containsKey("loginToken")) {
            logParams.put("loginToken", "***");
        }
        return logParams.toString();
    }

    /**
     * 获取B朋友圈
     */
    private void getDynamic() {
        // Requests page mPage for the logged-in user. Callers must have checked that sUserBean,
        // its id and its token are present. The parameter map is encrypted by RequestManager
        // before it is sent.
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("curPage", "" + mPage);
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        LogUtil.e(TAG, paramsForLog(params));

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getDynamicHomepage(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, result);

                        // The matching animation is ended before parsing, so it stops even when
                        // the body turns out to be invalid.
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
                            JSONObject jsonObject = new JSONObject(result);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            // Code 0 means success. A refresh clears the list and puts a fresh
                            // header at index 0 before posts are appended, while a load-more only
                            // appends.
                            if (code == 0) {
                                if (mDataStatus == STATUS_REFRESH) {
                                    mDynamicList.clear();
                                    DynamicItemBean dynamicItemBean = new DynamicItemBean();
                                    dynamicItemBean.setType(DynamicItemBean.TYPE_USER);
                                    dynamicItemBean.setUserBean(AccountManager.sUserBean);
                                    mDynamicList.add(dynamicItemBean);
                                }

                                JSONObject dataJSO = jsonObject.getJSONObject("data");

                                // strList's length becomes the new-message count, and its first
                                // entry becomes the avatar shown in the header strip.
                                JSONArray strListJSA = dataJSO.getJSONArray("strList");
                                AccountManager.sUserBean.setNewDynamicMsgNum(strListJSA.length());
                                if (strListJSA.length() > 0) {
                                    AccountManager.sUserBean.setDynamicMsgAvatar(strListJSA.getString(0));
                                }

                                // Every key is read with getString, getInt or getJSONArray, so a
                                // missing key throws JSONException. The page then ends with the
                                // data-exception toast and no redraw, while posts appended before
                                // the failure stay in mDynamicList.
                                JSONArray dynamicListJSA = dataJSO.getJSONArray("dynamicList");
                                for (int i = 0; i < dynamicListJSA.length(); i++) {
                                    JSONObject jsonObject1 = dynamicListJSA.getJSONObject(i);

                                    DynamicBean dynamicBean = new DynamicBean();
                                    dynamicBean.setId(jsonObject1.getString("id"));
                                    dynamicBean.setPublisherId(jsonObject1.getString("userId"));
                                    dynamicBean.setAvatar(jsonObject1.getString("headPic"));
                                    dynamicBean.setPublisherName(jsonObject1.getString("name"));
                                    dynamicBean.setTextContent(jsonObject1.getString("content"));
                                    dynamicBean.setVideoId(jsonObject1.getString("video"));
                                    dynamicBean.setVideoUrl(jsonObject1.getString("videoUrl"));
                                    dynamicBean.setAddress(jsonObject1.getString("address"));
                                    dynamicBean.setLatitude(jsonObject1.getString("latitude"));
                                    dynamicBean.setLongitude(jsonObject1.getString("longitude"));

                                    // pic holds picture URLs separated by commas. For example,
                                    // "u1,u2" becomes [u1, u2]. An empty value leaves the bean's
                                    // picture list as the bean left it.
                                    String picture = jsonObject1.getString("pic");
                                    if (!TextUtils.isEmpty(picture)) {
                                        String[] pictureArray = picture.split(",");
                                        ArrayList<String> pictureList = new ArrayList<>(Arrays.asList(pictureArray));
                                        dynamicBean.setPictureList(pictureList);
                                    }
                                    dynamicBean.setShowTime(jsonObject1.getString("declare"));
                                    dynamicBean.setPublishTime(jsonObject1.getString("createTime"));
                                    dynamicBean.setUserType(jsonObject1.getString("type"));
                                    dynamicBean.setUserLevel(jsonObject1.getInt("typeLevel"));

                                    List<UserBean> likedUserList = new ArrayList<>();
                                    JSONArray givelikesJSA = jsonObject1.getJSONArray("givelikes");
                                    for (int j = 0; j < givelikesJSA.length(); j++) {
                                        JSONObject jsonObject2 = givelikesJSA.getJSONObject(j);
                                        UserBean userBean = new UserBean();
                                        userBean.setId(jsonObject2.getString("userId"));
                                        userBean.setAvatar(jsonObject2.getString("headPic"));
                                        userBean.setNickname(jsonObject2.getString("name"));
                                        likedUserList.add(userBean);
                                    }
                                    dynamicBean.setLikedUserList(likedUserList);

                                    List<DynamicCommentBean> commentList = new ArrayList<>();
                                    JSONArray commentJSA = jsonObject1.getJSONArray("comments");
                                    for (int j = 0; j < commentJSA.length(); j++) {
                                        JSONObject jsonObject2 = commentJSA.getJSONObject(j);

                                        DynamicCommentBean dynamicCommentBean = new DynamicCommentBean();
                                        dynamicCommentBean.setId(jsonObject2.getString("id"));
                                        dynamicCommentBean.setFromUserId(jsonObject2.getString("userId"));
                                        dynamicCommentBean.setFromUserName(jsonObject2.getString("name"));
                                        // Only comments with a non-empty superUserId get a target
                                        // user, and showCommentRecycleView checks that same field
                                        // to choose the reply format.
                                        if (!TextUtils.isEmpty(jsonObject2.getString("superUserId"))) {
                                            dynamicCommentBean.setToUserId(jsonObject2.getString("superUserId"));
                                            dynamicCommentBean.setToUserName(jsonObject2.getString("superName"));
                                        }
                                        dynamicCommentBean.setContent(jsonObject2.getString("content"));
                                        commentList.add(dynamicCommentBean);
                                    }
                                    dynamicBean.setCommentList(commentList);

                                    List<UserBean> remindUserList = new ArrayList<>();
                                    JSONArray atListJSA = jsonObject1.getJSONArray("dynamicReminds");
                                    for (int j = 0; j < atListJSA.length(); j++) {
                                        JSONObject jsonObject2 = atListJSA.getJSONObject(j);

                                        UserBean userBean = new UserBean();
                                        userBean.setId(jsonObject2.getString("userId"));
                                        userBean.setNickname(jsonObject2.getString("name"));
                                        remindUserList.add(userBean);
                                    }
                                    dynamicBean.setRemindUserList(remindUserList);

                                    // A non-empty shareType is what makes the post's share card
                                    // appear in convert.
                                    dynamicBean.setShareType(jsonObject1.getString("shareType"));
                                    dynamicBean.setShareObjectId(jsonObject1.getString("shareId"));
                                    dynamicBean.setShareImage(jsonObject1.getString("sharePic"));
                                    dynamicBean.setShareTitle(jsonObject1.getString("shareTitle"));

                                    DynamicItemBean dynamicItemBean = new DynamicItemBean();
                                    dynamicItemBean.setType(DynamicItemBean.TYPE_DYNAMIC);
                                    dynamicItemBean.setDynamicBean(dynamicBean);

                                    mDynamicList.add(dynamicItemBean);
                                }

                                showDynamicRecycleView();
                            } else {
                                // A non-zero code on load-more gives the page number back. On
                                // refresh the existing list is left untouched.
                                if (mDataStatus == STATUS_LOAD) {
                                    mPage--;
                                }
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

                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }

                        // On a failure, load-more gives the page number back as well as ending its
                        // animation.
                        switch (mDataStatus) {
                            case STATUS_REFRESH:
                                mSmartRefreshLayout.finishRefresh();
                                break;
                            case STATUS_LOAD:
                                mPage--;
                                mSmartRefreshLayout.finishLoadMore();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * 点赞或取消点赞
     */
    private void likeDynamic(DynamicBean dynamicBean) {
        // Sends the post's current liked flag as the type. On success the flag is flipped locally
        // and the current user is added to or removed from the liked list, followed by a redraw
        // rather than a refetch.
        Map<String, String> params = new HashMap<>();
        params.put("dynamicId", dynamicBean.getId());
        params.put("userId", AccountManager.sUserBean.getId());
        // 0-点赞，1-取消点赞
        params.put("type", "" + dynamicBean.getLiked());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        LogUtil.e(TAG, paramsForLog(params));

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .likeDynamic(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, result);

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                String data = jsonObject.getString("data");
                                List<UserBean> likedUserList = dynamicBean.getLikedUserList();
                                switch (dynamicBean.getLiked()) {
                                    case DynamicBean.NOT_LiKE:// 点赞
                                        dynamicBean.setLiked(DynamicBean.LIKED);
                                        UserBean userBean = new UserBean();
                                        userBean.setId(AccountManager.sUserBean.getId());
                                        userBean.setNickname(AccountManager.sUserBean.getNickname());
                                        // The added liker has only an id and a nickname, which is
                                        // all the liked-user line uses.
                                        likedUserList.add(userBean);
                                        break;
                                    case DynamicBean.LIKED:// 取消点赞
                                        dynamicBean.setLiked(DynamicBean.NOT_LiKE);
                                        // The loop breaks right after the removal, so the iterator
                                        // never moves over the changed list.
                                        for (UserBean userBean1 : likedUserList) {
                                            if (userBean1.getId().equals(AccountManager.sUserBean.getId())) {
                                                dynamicBean.getLikedUserList().remove(userBean1);
                                                break;
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                showDynamicRecycleView();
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

                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * 发送评论
     *
     * @param type             0-评论，1-回复
     * @param dynamicCommentBean 评论bean
     */
    private void sendComment(String content, DynamicBean dynamicBean, int type, DynamicCommentBean dynamicCommentBean) {
        // A reply also sends fatherId, the comment answered, and superUserId, its author. On
        // success a local comment is built from the returned id and content plus the current
        // user's name and avatar, then appended to the post.
        Map<String, String> params = new HashMap<>();
        params.put("dynamicId", dynamicBean.getId());
        if (type == BFriendCircleConstant.TYPE_COMMENT_SECOND) {
            params.put("fatherId", dynamicCommentBean.getId());
            params.put("superUserId", dynamicCommentBean.getFromUserId());
        }
        params.put("content", content);
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        LogUtil.e(TAG, paramsForLog(params));

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .commentDynamic(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, result);

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                JSONObject dataJSO = jsonObject.getJSONObject("data");
                                JSONObject commentJSO = dataJSO.getJSONObject("comment");

                                DynamicCommentBean dynamicCommentBean1 = new DynamicCommentBean();
                                dynamicCommentBean1.setId(commentJSO.getString("id"));
                                dynamicCommentBean1.setFromUserId(commentJSO.getString("userId"));
                                dynamicCommentBean1.setFromUserName(AccountManager.sUserBean.getNickname());
                                dynamicCommentBean1.setFromUserAvatar(AccountManager.sUserBean.getAvatar());
                                if (type == BFriendCircleConstant.TYPE_COMMENT_SECOND) {// 回复才这两个数据
                                    dynamicCommentBean1.setToUserId(dynamicCommentBean.getFromUserId());
                                    dynamicCommentBean1.setToUserName(dynamicCommentBean.getFromUserName());
                                }
                                dynamicCommentBean1.setContent(commentJSO.getString("content"));

                                dynamicBean.getCommentList().add(dynamicCommentBean1);
                                showDynamicRecycleView();

                                // The dialog closes only on success. On any failure it stays open
                                // with the typed text.
                                mSendCommentDialog.dismiss();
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

                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * 删除朋友圈动态的评论
     */
    private void deleteDynamicComment(DynamicBean dynamicBean, int position) {
        // position indexes the post's comment list as bound by the comment adapter. The same index
        // is removed after the server confirms the delete.
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("commentId", dynamicBean.getCommentList().get(position).getId());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        LogUtil.e(TAG, paramsForLog(params));

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .deleteDynamicComment(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, result);

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                String data = jsonObject.getString("data");
                                dynamicBean.getCommentList().remove(position);
                                mDynamicAdapter.notifyDataSetChanged();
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

                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * Type "1" maps to "0". Every other value maps to "1", and so does an empty or null type,
     * which is first replaced by "0". For example, "2" gives "1", and null gives "1".
     */
    private String checkIsShop() {
        String userType = AccountManager.sUserBean.getUserType();
        if (TextUtils.isEmpty(userType)) {
            userType = "0";
        }

        if (userType.equals("1")) {
            return "0";
        } else {
            return "1";
        }
    }

    /**
     * Decoding and Base64 encoding run on a new thread. The request is then built and sent on the
     * UI thread. On success the returned bgPic URL goes into the global user, which is saved under
     * "user" and redrawn in the header.
     */
    private void changFriendCircleBg(String picturePath) {
        new Thread() {
            @Override
            public void run() {
                super.run();

                // 设置背景图片
                Bitmap bitmap = ImageUtil.decodeSampledBitmapByPath(picturePath, DisplayUtil.getScreenWidth(mActivity), (int) DisplayUtil.dpToPx(mActivity, 290));
                String base64 = ImageUtil.bitmapToBase64String(bitmap);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> params = new HashMap<>();
                        params.put("userId", AccountManager.sUserBean.getId());
                        params.put("bgPic", base64);
                        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
                        params.put("isShop", checkIsShop());
                        LogUtil.e(TAG, paramsForLog(params));

                        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                                .updUserInfo(RequestManager.encryptParams(params))
                                .enqueue(new RetrofitCallBack() {
                                    @Override
                                    public void onSuccess(String result) {
                                        DialogUtil.hideProgress();
                                        LogUtil.e(TAG, result);

                                        try {
                                            JSONObject jsonObject = new JSONObject(result);
                                            String info = jsonObject.getString("info");
                                            int code = jsonObject.getInt("code");
                                            if (code == 0) {
                                                JSONObject dataJSO = jsonObject.getJSONObject("data");
                                                JSONObject userJSO = dataJSO.getJSONObject("user");

                                                AccountManager.sUserBean.setCircleFriendBg(userJSO.getString("bgPic"));
                                                // Saves the updated user so the new background
                                                // outlives this session.
                                                SPUtil.put("user", CommonUtil.objectToBase64(AccountManager.sUserBean));
                                                showDynamicRecycleView();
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

                                        if (!NetworkUtil.isConnected()) {
                                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                                        } else {
                                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                                        }
                                    }
                                });
                    }
                });
            }
        }.start();
    }

    /**
     * 删除动态
     */
    private void deleteDynamic(int position) {
        // position indexes mDynamicList, header included. The request uses that post's id, and the
        // same index is removed on success.
        Map<String, String> params = new HashMap<>();
        params.put("dynamicId", mDynamicList.get(position).getDynamicBean().getId());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        params.put("userId", AccountManager.sUserBean.getId());
        LogUtil.e(TAG, paramsForLog(params));

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .deleteDynamic(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, result);

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                String data = jsonObject.getString("data");
                                mDynamicList.remove(position);
                                mDynamicAdapter.notifyDataSetChanged();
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

                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteDynamicEvent(DeleteDynamicEvent event) {
        // Starts at index 1 because the header item has no post bean. Only the first post with a
        // matching id is removed.
        for (int i = 1; i < mDynamicList.size(); i++) {
            if (mDynamicList.get(i).getDynamicBean().getId().equals(event.getDynamicId())) {
                mDynamicList.remove(i);
                showDynamicRecycleView();
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateDynamicEvent(UpdateDynamicEvent event) {
        if (event.getDynamicBean() != null) {
            for (int i = 1; i < mDynamicList.size(); i++) {
                if (event.getDynamicBean().getId().equals(mDynamicList.get(i).getDynamicBean().getId())) {
                    mDynamicList.get(i).getDynamicBean().setCommentList(event.getDynamicBean().getCommentList());
                    mDynamicList.get(i).getDynamicBean().setLikedUserList(event.getDynamicBean().getLikedUserList());
                    showDynamicRecycleView();
                    break;
                }
            }
        } else {
            mSmartRefreshLayout.autoRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateDynamicBgEvent(UpdateDynamicBgEvent event) {
        mSmartRefreshLayout.autoRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the object registered in initData, so events stop reaching this fragment
        // after it is destroyed.
        EventBus.getDefault().unregister(mFragment);
    }
}
