/*
 * Shows one friend-circle post handed over through the launching Intent and lets the signed-in
 * user like it, comment on it, reply to comments, delete their own comments and delete their own
 * post. initData reads the DynamicBean, and showData then fills the header, share card, video,
 * picture grid, liker grid and comment list from it. Taps open popups or a bottom dialog, and
 * these call the network methods. Each success callback edits mDynamicBean in place, redraws the
 * affected section and posts an EventBus event carrying the bean or its id. showLikeUserData
 * recomputes the bean's liked flag, and likeDynamic both sends and flips that flag, so the grid
 * must be drawn before any like request.
 */
package com.valsavik.businessfastcircle.ui.friendcircle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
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
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.DynamicBean;
import com.valsavik.businessfastcircle.bean.DynamicCommentBean;
import com.valsavik.businessfastcircle.bean.EAlbumBean;
import com.valsavik.businessfastcircle.bean.UserBean;
import com.valsavik.businessfastcircle.event.DeleteDynamicEvent;
import com.valsavik.businessfastcircle.event.UpdateDynamicEvent;
import com.valsavik.businessfastcircle.global.constant.BFriendCircleConstant;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.business.ArticleDetailActivity;
import com.valsavik.businessfastcircle.ui.business.EAlbumPreviewActivity3;
import com.valsavik.businessfastcircle.ui.business.ProductDetailActivity1;
import com.valsavik.businessfastcircle.ui.business.ShopHomepageActivity;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.KeyboardUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.widget.CustomAlertDialog;
import com.valsavik.businessfastcircle.widget.ZoomActivity;
import com.netease.nim.uikit.impl.NimUIKitImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describle 动态详情
 */

public class DynamicDetailActivity extends BaseActivity {

    /**
     * Log tag passed to every LogUtil call in this screen, including the request parameter and
     * response logs.
     */
    private static final String TAG = "DynamicDetailActivity";
    //标题栏
    private LinearLayout mBackLL;       //返回键
    private TextView mTitleTV;
    /**
     * Built once in initView and reused by every comment row to colour the replied-to user's name
     * blue.
     */
    private ForegroundColorSpan mBlue1FCS;

    private RoundedImageView mAvatarRIV;
    private TextView mNicknameTV;
    private TextView mPublishTimeTV;    //时间
    private TextView mDeleteTV;         //删除按钮
    private TextView mTextTV;           //正文
    private TextView mRemindUserTV;     //提醒的人
    private TextView mAddressTV;        //位置

    private LinearLayout mShareRootLL;
    private RoundedImageView mShareCoverRIV;
    private TextView mShareTitleTV;

    private FrameLayout mVideoFL;
    private RoundedImageView mVideoCoverRIV;

    private TableLayout mPictureTAL;

    private LinearLayout mLikeCommentLL;
    private LinearLayout mLikeRootLL;
    private TableLayout mLikeUserTAL;
    private ImageView mLikeIconIV;

    private LinearLayout mCommentRootLL;
    private RecyclerView mCommentRV;

    private ImageView mOperateIV;           //点赞评论操作按钮

    /**
     * Created on the first showCommentRecycleView call and bound to the bean's own comment list.
     * Later adds and removes on that list therefore show up after notifyDataSetChanged, with no
     * new adapter.
     */
    private RecyclerCommonAdapter<DynamicCommentBean> mCommentAdapter;       //评论适配器

    /**
     * Kept in a field so a second call to showSendCommentDialog can dismiss it, and so the
     * sendComment success path can close it.
     */
    private CustomAlertDialog mSendCommentDialog;

    /**
     * Checked on each call to showOperatePopupWindow: if it is already showing, the call dismisses
     * it instead of building a new one.
     */
    private PopupWindow mOperatePopupWindow;         //点赞评论操作弹窗
    /**
     * Works like mOperatePopupWindow: a call while it is visible only dismisses it.
     */
    private PopupWindow mCommentOperatePopupWindow;  //评论操作弹窗

    /**
     * The post being shown. Every render method reads it, and every success callback mutates it;
     * that includes the liked flag, the liker list and the comment list.
     */
    private DynamicBean mDynamicBean;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_dynamic_detail;
    }

    @Override
    public void initView() {
        mBackLL = byId(R.id.ll_layout_top_bar_back);
        mTitleTV = byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.detail));

        mAvatarRIV = byId(R.id.riv_activity_dynamic_detail_avatar);
        mNicknameTV = byId(R.id.tv_activity_dynamic_detail_nickname);
        mTextTV = byId(R.id.tv_activity_dynamic_detail_text_content);
        mRemindUserTV = byId(R.id.tv_activity_dynamic_detail_remind_user);

        mShareRootLL = byId(R.id.ll_activity_dynamic_detail_share_root);
        mShareCoverRIV = byId(R.id.riv_activity_dynamic_detail_share_cover);
        mShareTitleTV = byId(R.id.tv_activity_dynamic_detail_share_title);

        mLikeCommentLL = byId(R.id.ll_activity_dynamic_detail_like_comment);
        mLikeRootLL = byId(R.id.ll_activity_dynamic_detail_like_root);
        mPictureTAL = byId(R.id.tal_activity_dynamic_detail_picture);
        mAddressTV = byId(R.id.tl_activity_dynamic_detail_address);

        mPublishTimeTV = byId(R.id.tv_activity_dynamic_detail_publish_time);
        mDeleteTV = byId(R.id.tv_activity_dynamic_detail_publish_delete);

        mLikeIconIV = byId(R.id.iv_activity_dynamic_detail_like_icon);
        mVideoFL = byId(R.id.fl_activity_dynamic_detail_video);
        mVideoCoverRIV = byId(R.id.riv_activity_dynamic_detail_video_cover);
        mLikeUserTAL = byId(R.id.tal_activity_dynamic_detail_like_user);

        mOperateIV = byId(R.id.iv_bfriend_circle_operate);

        mCommentRootLL = byId(R.id.ll_activity_dynamic_detail_comment_root);
        mCommentRV = byId(R.id.rv_activity_dynamic_detail_comment);

        mBlue1FCS = new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.colorBlue1));
    }

    @Override
    public void initData() {
        // The key must match the one open() writes. showData dereferences the bean directly, so
        // starting this screen without the extra is not supported.
        mDynamicBean = getIntent().getParcelableExtra("dynamic");

        showData();
    }

    @Override
    public void initEvent() {
        // These views all share the onClick switch below. The video frame and each picture and
        // comment row get their own listeners when they are rendered.
        mBackLL.setOnClickListener(this);
        mShareRootLL.setOnClickListener(this);

        mDeleteTV.setOnClickListener(this);
        mOperateIV.setOnClickListener(this);
        mAddressTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id. An id not listed here is ignored.
        switch (v.getId()) {
            case R.id.ll_layout_top_bar_back:
                finish();
                break;

            case R.id.ll_activity_dynamic_detail_share_root:
                // The share type picks which detail screen opens, and each receives the shared
                // object's id. A type that matches no case does nothing.
                switch (mDynamicBean.getShareType()) {
                    case BFriendCircleConstant.PUBLISH_TYPE_EALBUM: //相册
                        EAlbumBean eAlbumBean = new EAlbumBean();
                        eAlbumBean.setId(mDynamicBean.getShareObjectId());
                        EAlbumPreviewActivity3.open(mActivity, eAlbumBean, 1, "");
                        break;

                    case BFriendCircleConstant.PUBLISH_TYPE_SHOP: //店铺
                        ShopHomepageActivity.open(mActivity, mDynamicBean.getShareObjectId());
                        break;

                    case BFriendCircleConstant.PUBLISH_TYPE_PRODUCE_DETAIL: //商品
                        ProductDetailActivity1.open(mActivity, mDynamicBean.getShareObjectId());
                        break;

                    case BFriendCircleConstant.PUBLISH_TYPE_ARTICLE_DETAIL: //文章
                        ArticleDetailActivity.open(mActivity, mDynamicBean.getShareObjectId());
                        break;
                }
                break;

            case R.id.tv_activity_dynamic_detail_publish_delete:
                deleteDynamic();
                break;

            case R.id.iv_bfriend_circle_operate:
                showOperatePopupWindow(mDynamicBean, mOperateIV);
                break;

            case R.id.tl_activity_dynamic_detail_address:
                // An empty latitude is treated as no coordinates and only shows a toast. Otherwise
                // both coordinate strings are parsed as doubles and passed to the map longitude
                // first, then latitude, with the address as the label.
                if (TextUtils.isEmpty(mDynamicBean.getLatitude())) {
                    ToastUtil.showShort(mActivity, getString(R.string.no_latlng_info));
                } else {
                    NimUIKitImpl.getLocationProvider().openMap(mActivity,
                            Double.parseDouble(mDynamicBean.getLongitude()),
                            Double.parseDouble(mDynamicBean.getLatitude()), mDynamicBean.getAddress());
                }
                break;
        }
    }


    /**
     * 数据展示
     */
    private void showData() {
        // Fills the static parts first, then the video, picture, liker and comment sections. The
        // liker grid is drawn before the comments because it also resets the liked flag that the
        // operate popup reads.
        Glide.with(mActivity).load(mDynamicBean.getAvatar()).into(mAvatarRIV);
        mNicknameTV.setText(mDynamicBean.getPublisherName());
        mTextTV.setText(mDynamicBean.getTextContent());
        showRemindUserData();

        // There is no else branch, so when the share type is empty the card keeps whatever
        // visibility it already has.
        if (!TextUtils.isEmpty(mDynamicBean.getShareType())) {
            mShareRootLL.setVisibility(View.VISIBLE);
            Glide.with(mActivity).load(mDynamicBean.getShareImage()).into(mShareCoverRIV);
            mShareTitleTV.setText(mDynamicBean.getShareTitle());

        }

        // The address row is hidden entirely when the post has no address, so the map tap in
        // onClick cannot fire for such posts.
        if (!TextUtils.isEmpty(mDynamicBean.getAddress())) {
            mAddressTV.setVisibility(View.VISIBLE);
            mAddressTV.setText(mDynamicBean.getAddress());
        } else {
            mAddressTV.setVisibility(View.GONE);
        }

        mPublishTimeTV.setText(mDynamicBean.getShowTime());

        // Only the publisher gets the delete button. The ids are compared as strings against the
        // signed-in account.
        if (mDynamicBean.getPublisherId().equals(AccountManager.sUserBean.getId())) {
            mDeleteTV.setVisibility(View.VISIBLE);
        } else {
            mDeleteTV.setVisibility(View.GONE);
        }

        shoVideoData();

        showPictureData();

        showLikeUserData();

        showCommentRecycleView();
    }

    /**
     * 提醒用户展示
     */
    private void showRemindUserData() {
        // The publisher sees every reminded user. Anyone else sees the line only when they are
        // among the reminded users, and then it shows the "me" string instead of names. An empty
        // list hides the line.
        if (mDynamicBean.getRemindUserList().size() > 0) {
            if (!AccountManager.sUserBean.getId().equals(mDynamicBean.getPublisherId())) {

                // Linear scan that stops at the first id equal to the signed-in user's id.
                boolean isRemindMe = false;
                for (int i = 0; i < mDynamicBean.getRemindUserList().size(); i++) {
                    UserBean userBean = mDynamicBean.getRemindUserList().get(i);
                    if (userBean.getId().equals(AccountManager.sUserBean.getId())) {
                        isRemindMe = true;
                        break;
                    }
                }

                if (isRemindMe) {
                    mRemindUserTV.setVisibility(View.VISIBLE);
                    mRemindUserTV.setText(getString(R.string.format_remind_1, getString(R.string.me)));
                } else {
                    mRemindUserTV.setVisibility(View.GONE);
                }

            } else {
                // Joins the nicknames with "、" and puts no separator after the last one. For
                // example, users A, B and C give "A、B、C", which then fills the format_remind
                // string.
                String remindUser = "";
                for (int i = 0; i < mDynamicBean.getRemindUserList().size(); i++) {
                    UserBean userBean = mDynamicBean.getRemindUserList().get(i);
                    if (i == mDynamicBean.getRemindUserList().size() - 1) {
                        remindUser = remindUser + userBean.getNickname();
                    } else {
                        remindUser = remindUser + userBean.getNickname() + "、";
                    }
                }

                mRemindUserTV.setVisibility(View.VISIBLE);
                mRemindUserTV.setText(getString(R.string.format_remind, remindUser));
            }
        } else {
            mRemindUserTV.setVisibility(View.GONE);
        }
    }

    /**
     * 【展示视频数据】
     */
    private void shoVideoData() {
        // The video URL itself is handed to Glide as the cover image source. Tapping the frame
        // opens the preview screen with that URL and false as its flag.
        if (!TextUtils.isEmpty(mDynamicBean.getVideoUrl())) {
            mVideoFL.setVisibility(View.VISIBLE);
            Glide.with(mActivity).load(mDynamicBean.getVideoUrl()).into(mVideoCoverRIV);
            mVideoFL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoPreviewActivity.open(mActivity, mDynamicBean.getVideoUrl(), false);
                }
            });
        } else {
            mVideoFL.setVisibility(View.GONE);
        }
    }

    /**
     * 【展示图片数据】
     */
    private void showPictureData() {
        // Clearing the table first keeps a second call from stacking duplicate rows.
        mPictureTAL.removeAllViews();

        TableRow itemTR = null;

        final List<String> pictureList = mDynamicBean.getPictureList();

        // Available width is the screen width minus 2×15dp, 2×8dp, 39dp and 10dp. On a 1080px
        // screen at density 3 this gives 1080 − 90 − 48 − 117 − 30 = 795px, so each cell is 795 /
        // 3 = 265px square.
        int width = (int) (DisplayUtil.getScreenWidth(mActivity) - DisplayUtil.dpToPx(mActivity, 15) * 2 - DisplayUtil.dpToPx(mActivity, 8) * 2 - DisplayUtil.dpToPx(mActivity, 39) - DisplayUtil.dpToPx(mActivity, 10));

        int w = width / 3; //嵌套的LinearLayout的宽度

        int column = 3; //列数
        // Four pictures are laid out 2×2. Every other count uses three columns, so 5 pictures make
        // rows of 3 and 2, with the cell width still a third of the available width.
        if (pictureList.size() == 4) {
            column = 2;
        }

        for (int i = 0; i < pictureList.size(); i++) {

            // A row starts whenever the index is a multiple of the column count. Index 0 always
            // starts one, so itemTR is never null by the time it is used below.
            if (i % column == 0) {
                itemTR = new TableRow(mActivity);
                mPictureTAL.addView(itemTR);
            }

            View itemView = mInflater.inflate(R.layout.item_picture, null);

            //设置item的宽度、间距
            TableRow.LayoutParams params = new TableRow.LayoutParams(w, w);

            // Every cell gets an 8dp top margin and an 8dp right margin, whichever branch is
            // taken.
            if ((i + 1) % column == 0) {
                params.setMargins(0, (int) DisplayUtil.dpToPx(mActivity, 8), (int) DisplayUtil.dpToPx(mActivity, 8), 0);
            } else {
                params.setMargins(0, (int) DisplayUtil.dpToPx(mActivity, 8), (int) DisplayUtil.dpToPx(mActivity, 8), 0);
            }

            itemView.setLayoutParams(params);
            final RoundedImageView pictureRIV = itemView.findViewById(R.id.riv_item_picture);
            Glide.with(mActivity).load(pictureList.get(i)).into(pictureRIV);
            // The loop index is copied into a final local so each click listener keeps its own
            // picture index.
            final int position = i;
            pictureRIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast requires getPictureList to return an ArrayList. The zoom screen
                    // receives the whole list and the tapped index, so it can page through all the
                    // pictures.
                    ZoomActivity.open(mActivity, pictureRIV, (ArrayList<String>) pictureList, position);
                }
            });

            itemTR.addView(itemView);
        }
    }


    /**
     * 展示点赞的用户
     */
    private void showLikeUserData() {

        // The outer container is hidden only when there are no likes and no comments. Otherwise
        // each of the two sub-sections shows or hides on its own list being empty. The same block
        // is repeated in showCommentRecycleView so either redraw keeps it in step.
        if (mDynamicBean.getLikedUserList().size() == 0 && mDynamicBean.getCommentList().size() == 0) {
            mLikeCommentLL.setVisibility(View.GONE);
        } else {
            mLikeCommentLL.setVisibility(View.VISIBLE);

            if (mDynamicBean.getLikedUserList().size() == 0) {
                mLikeRootLL.setVisibility(View.GONE);
            } else {
                mLikeRootLL.setVisibility(View.VISIBLE);
            }

            if (mDynamicBean.getCommentList().size() == 0) {
                mCommentRootLL.setVisibility(View.GONE);
            } else {
                mCommentRootLL.setVisibility(View.VISIBLE);
            }
        }

        // Clearing the table first keeps a redraw after a like or unlike from stacking duplicate
        // avatars.
        mLikeUserTAL.removeAllViews();

        TableRow itemTR = null;

        final List<UserBean> likeUserList = mDynamicBean.getLikedUserList();

        // Like the picture grid, but 5×8dp is subtracted and the result is divided by 7. At 1080px
        // and density 3 this gives 1080 − 90 − 120 − 117 − 30 = 723px, so cells are 723 / 7 =
        // 103px.
        int width = (int) (DisplayUtil.getScreenWidth(mActivity) - DisplayUtil.dpToPx(mActivity, 15) * 2 - DisplayUtil.dpToPx(mActivity, 8) * 5 - DisplayUtil.dpToPx(mActivity, 39) - DisplayUtil.dpToPx(mActivity, 10));

        int w = width / 7; //嵌套的LinearLayout的宽度


        // The like icon's height is set to the avatar cell size so it lines up with the first row
        // of avatars.
        LinearLayout.LayoutParams likeIconLP = (LinearLayout.LayoutParams) mLikeIconIV.getLayoutParams();
        likeIconLP.height = w;
        mLikeIconIV.setLayoutParams(likeIconLP);

        // Each row holds six avatars, while each cell is a seventh of the computed width.
        int column = 6; //列数

        //记录当时用户是否点赞
        mDynamicBean.setLiked(DynamicBean.NOT_LiKE);

        // The flag is reset to NOT_LiKE before this scan, so after the loop it reflects the
        // current liker list exactly. It becomes LIKED only if the signed-in user's id appears in
        // the list.
        for (int i = 0; i < likeUserList.size(); i++) {

            if (AccountManager.sUserBean.getId().equals(likeUserList.get(i).getId())) {
                mDynamicBean.setLiked(DynamicBean.LIKED);
            }

            // A new row starts every six avatars. Index 0 always creates the first row before
            // itemTR is used.
            if (i % column == 0) {
                itemTR = new TableRow(mActivity);
                mLikeUserTAL.addView(itemTR);
            }

            View itemView = mInflater.inflate(R.layout.item_picture, null);

            //设置item的宽度、间距
            TableRow.LayoutParams params = new TableRow.LayoutParams(w, w);

            // The first six avatars (indices 0–5) get no top margin, and later rows get an 8dp gap
            // above them. Every cell gets an 8dp right margin, and the column test gives the same
            // result in both branches.
            if ((i + 1) % column == 0) {
                if (i < 6) {
                    params.setMargins(0, 0, (int) DisplayUtil.dpToPx(mActivity, 8), 0);
                } else {
                    params.setMargins(0, (int) DisplayUtil.dpToPx(mActivity, 8), (int) DisplayUtil.dpToPx(mActivity, 8), 0);
                }
            } else {
                if (i < 6) {
                    params.setMargins(0, 0, (int) DisplayUtil.dpToPx(mActivity, 8), 0);
                } else {
                    params.setMargins(0, (int) DisplayUtil.dpToPx(mActivity, 8), (int) DisplayUtil.dpToPx(mActivity, 8), 0);
                }
            }

            itemView.setLayoutParams(params);
            final RoundedImageView avatarRIV = itemView.findViewById(R.id.riv_item_picture);
            Glide.with(mActivity).load(likeUserList.get(i).getAvatar()).into(avatarRIV);
            avatarRIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // Each inflated avatar cell is appended to the row created at the last multiple of
            // six.
            itemTR.addView(itemView);
        }
    }

    /**
     * 评论数据展示
     */
    private void showCommentRecycleView() {

        // The visibility block from showLikeUserData is repeated here. Adding or deleting a
        // comment then updates the containers without redrawing the liker grid.
        if (mDynamicBean.getLikedUserList().size() == 0 && mDynamicBean.getCommentList().size() == 0) {
            mLikeCommentLL.setVisibility(View.GONE);
        } else {
            mLikeCommentLL.setVisibility(View.VISIBLE);

            if (mDynamicBean.getLikedUserList().size() == 0) {
                mLikeRootLL.setVisibility(View.GONE);
            } else {
                mLikeRootLL.setVisibility(View.VISIBLE);
            }

            if (mDynamicBean.getCommentList().size() == 0) {
                mCommentRootLL.setVisibility(View.GONE);
            } else {
                mCommentRootLL.setVisibility(View.VISIBLE);
            }
        }


        // Uses the same formula as the liker grid, so comment avatars come out the same size as
        // liker avatars (103px in the 1080px example).
        int width = (int) (DisplayUtil.getScreenWidth(mActivity) - DisplayUtil.dpToPx(mActivity, 15) * 2 - DisplayUtil.dpToPx(mActivity, 8) * 5 - DisplayUtil.dpToPx(mActivity, 39) - DisplayUtil.dpToPx(mActivity, 10));
        final int pictureWidth = width / 7; //嵌套的LinearLayout的宽度

        // Only the first call builds the adapter and sets the layout manager. Later calls just
        // notify, because the adapter already holds the list that sendComment and
        // deleteDynamicComment mutate.
        if (mCommentAdapter == null) {
            LogUtil.e(TAG, mDynamicBean.getCommentList().size() + "");
            mCommentAdapter = new RecyclerCommonAdapter<DynamicCommentBean>(mActivity, R.layout.item_dynamic_detail_comment, mDynamicBean.getCommentList()) {
                @Override
                protected void convert(ViewHolder holder, final DynamicCommentBean dynamicCommentBean, final int position) {
                    RoundedImageView avatarRIV = holder.getView(R.id.riv_item_dynamic_detail_comment_avatar);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) avatarRIV.getLayoutParams();
                    lp.width = pictureWidth;
                    lp.height = pictureWidth;
                    avatarRIV.setLayoutParams(lp);

                    Glide.with(mActivity).load(dynamicCommentBean.getFromUserAvatar()).into((RoundedImageView) holder.getView(R.id.riv_item_dynamic_detail_comment_avatar));
                    holder.setText(R.id.tv_item_dynamic_detail_comment_from_user, dynamicCommentBean.getFromUserName());
                    holder.setText(R.id.tv_item_dynamic_detail_comment_time, dynamicCommentBean.getCreateTime());

                    // A comment with no target user shows its text as is. A reply is formatted
                    // with format_dynamic_reply_2, and the target's name is coloured.
                    if (TextUtils.isEmpty(dynamicCommentBean.getToUserId())) {
                        holder.setText(R.id.tv_item_dynamic_detail_comment_content, dynamicCommentBean.getContent());
                    } else {

                        String commentString = getString(R.string.format_dynamic_reply_2, dynamicCommentBean.getToUserName(), dynamicCommentBean.getContent());

                        SpannableString commentSS = new SpannableString(commentString);
                        // The span begins at index 2 and covers as many characters as the
                        // replied-to name. For a name "Ann" it covers [2, 5). This relies on the
                        // format string putting the name right after a two-character prefix.
                        int endIndex = 2 + dynamicCommentBean.getToUserName().length();
                        commentSS.setSpan(mBlue1FCS, 2, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        holder.setText(R.id.tv_item_dynamic_detail_comment_content, commentSS);
                    }


                    // Tapping another user's comment opens a reply dialog aimed at that comment.
                    // Tapping your own comment opens the delete popup with the position this row
                    // was bound at.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!AccountManager.sUserBean.getId().equals(dynamicCommentBean.getFromUserId())) {
                                showSendCommentDialog(mDynamicBean, BFriendCircleConstant.TYPE_COMMENT_SECOND, dynamicCommentBean);
                            } else {
                                showCommentOperatePopupWindow(position);
                            }
                        }
                    });
                }
            };

            mCommentRV.setLayoutManager(new LinearLayoutManager(mActivity));
            mCommentRV.setAdapter(mCommentAdapter);
        } else {
            mCommentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 点赞评论操作弹窗
     */

    private void showOperatePopupWindow(final DynamicBean dynamicBean, View view) {


        // A second tap while the popup is showing closes it. Otherwise a fresh popup is built each
        // time, so the like label always reflects the current flag.
        if (mOperatePopupWindow != null && mOperatePopupWindow.isShowing()) {
            mOperatePopupWindow.dismiss();
        } else {
            View popView = mInflater.inflate(R.layout.popwindow_dynamic_operate, null);
            LinearLayout likeLL = popView.findViewById(R.id.ll_popwindow_dynamic_operate_like);
            TextView likeTV = popView.findViewById(R.id.tv_popwindow_dynamic_operate_like);
            LinearLayout commentLL = popView.findViewById(R.id.ll_popwindow_dynamic_operate_comment);

            // The label reads "like" when the user has not liked the post and "cancel" when they
            // have. The flag was set by the last showLikeUserData call.
            switch (dynamicBean.getLiked()) {
                case DynamicBean.NOT_LiKE:
                    likeTV.setText(getString(R.string.like));
                    break;

                case DynamicBean.LIKED:
                    likeTV.setText(getString(R.string.cancel));
                    break;
            }

            // Each action dismisses the popup after starting its work. The like request runs on
            // its own and reports back through its callback.
            likeLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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

            // Wraps its width to the content and is fixed at 34dp tall.
            mOperatePopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, (int) DisplayUtil.dpToPx(mActivity, 34));

            mOperatePopupWindow.setFocusable(true);
            // Setting a background drawable together with outside-touchable lets the popup close
            // on a touch outside it. Being focusable lets it take the back key.
            mOperatePopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mOperatePopupWindow.setOutsideTouchable(true);

            int location[] = new int[2];
            view.getLocationInWindow(location);

            // Measuring with 0 specs, which means UNSPECIFIED, gives the content's natural size
            // before it is shown, for the placement math below.
            popView.measure(0, 0);


            LogUtil.e(TAG, location[0] + "," + location[1] + "," + popView.getMeasuredHeight() + "," + view.getHeight());
            // Places the popup to the left of the operate button with a 6dp gap, centred on it
            // vertically. With the button at (900, 500), 60px tall, a 300×102px popup and density
            // 3, this gives x = 900 − 300 − 18 = 582 and y = 500 − (102 − 60) / 2 = 479.
            mOperatePopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, (int) (location[0] - popView.getMeasuredWidth() - DisplayUtil.dpToPx(mActivity, 6)), location[1] - (popView.getMeasuredHeight() - view.getHeight()) / 2);
        }
    }

    /**
     * 发送评论弹窗
     * commentType:0评论动态, 1回复评论
     */
    private void showSendCommentDialog(final DynamicBean dynamicBean, final int commentType, final DynamicCommentBean dynamicCommentBean) {

        // Calling again while the dialog is open just closes it. For a reply, dynamicCommentBean
        // must be non-null, because its sender name fills the hint and its ids are sent with the
        // request.
        if (mSendCommentDialog != null && mSendCommentDialog.isShowing()) {
            mSendCommentDialog.dismiss();
        } else {
            View view = mInflater.inflate(R.layout.dialog_send_comment, null);
            final EditText commentET = view.findViewById(R.id.et_dialog_send_comment_comment);
            TextView sendTV = view.findViewById(R.id.tv_dialog_send_comment_send);

            if (commentType == BFriendCircleConstant.TYPE_COMMENT_SECOND) {
                commentET.setHint(getString(R.string.format_dynamic_reply_3, dynamicCommentBean.getFromUserName()));
            }

            sendTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Input is trimmed, so text made only of spaces counts as empty. That triggers
                    // a toast, and the dialog stays open.
                    String content = commentET.getText().toString().trim();

                    if (TextUtils.isEmpty(content)) {
                        ToastUtil.showShort(mActivity, getString(R.string.prompt_input_content));
                    } else {
                        switch (commentType) {
                            case BFriendCircleConstant.TYPE_COMMENT_FIRST:
                                sendComment(content, dynamicBean, BFriendCircleConstant.TYPE_COMMENT_FIRST, null);
                                break;

                            case BFriendCircleConstant.TYPE_COMMENT_SECOND:
                                sendComment(content, dynamicBean, BFriendCircleConstant.TYPE_COMMENT_SECOND, dynamicCommentBean);
                                break;
                        }
                    }
                }
            });

            // The content view is set on the window after show(). Clearing FLAG_ALT_FOCUSABLE_IM
            // lets the EditText in that custom view bring up the soft keyboard.
            mSendCommentDialog = new CustomAlertDialog(mActivity);
            mSendCommentDialog.show();
            mSendCommentDialog.getWindow().setContentView(view);
            mSendCommentDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

            // Removes the decor padding, makes the window full width and pins it to the bottom, so
            // the input bar spans the screen on a transparent background.
            Window dialogWindow = mSendCommentDialog.getWindow();
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.horizontalMargin = 0f;
            lp.gravity = Gravity.BOTTOM;
            dialogWindow.setAttributes(lp);

            dialogWindow.getDecorView().setMinimumWidth(getResources().getDisplayMetrics().widthPixels);
            dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);

            // The keyboard request is posted 100 ms later, after show() has attached the dialog
            // window, rather than made straight away.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtil.showSoftInput(commentET);
                }
            }, 100);
        }
    }

    /**
     * 显示评论操作弹窗
     */
    private void showCommentOperatePopupWindow(final int commentPosition) {

        // Covers the whole screen. Tapping delete removes the comment at the position captured
        // when the row was bound.
        if (mCommentOperatePopupWindow != null && mCommentOperatePopupWindow.isShowing()) {
            mCommentOperatePopupWindow.dismiss();
        } else {

            View view = mInflater.inflate(R.layout.popwindow_comment_operate_2, null);

            TextView deleteTV = view.findViewById(R.id.tv_popwindow_comment_operate_2_delete);
            deleteTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDynamicComment(commentPosition);
                    mCommentOperatePopupWindow.dismiss();
                }
            });

            mCommentOperatePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // Touches that reach the root view dismiss the popup. Returning false leaves the event
            // unconsumed.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mCommentOperatePopupWindow.dismiss();
                    return false;
                }
            });

            // Shown at (0, 0) with no gravity, which is enough because it is match-parent in both
            // directions.
            mCommentOperatePopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * 点赞/取消点赞动态
     */

    private void likeDynamic(final DynamicBean dynamicBean) {
        // The current liked flag is sent as "type", so the server learns whether this is a like or
        // an unlike. The parameters go through RequestManager.encryptParams before sending.
        Map<String, String> params = new HashMap<>();
        params.put("dynamicId", dynamicBean.getId());
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("type", dynamicBean.getLiked() + "");
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());

        //日志中不输出登录令牌
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("loginToken");
        LogUtil.e(TAG, logParams.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .likeDynamic(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        // Runs on each success callback whatever the code. Any code other than 0
                        // shows the server's info text.
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");

                            if (code == 0) {

                                // The value is discarded, but getString throws when "data" is
                                // missing. Such a response therefore ends in the data-exception
                                // toast, and the local state is not changed.
                                jsonObject.getString("data");

                                //修改动态数据
                                List<UserBean> likeUserList = dynamicBean.getLikedUserList();
                                // Flips the state the request just changed. A like adds a copy of
                                // the signed-in user's id, nickname and avatar to the end of the
                                // list. An unlike removes the first entry with that id, and the
                                // loop breaks right after removing so the for-each iterator is
                                // never advanced over the changed list.
                                switch (dynamicBean.getLiked()) {

                                    case DynamicBean.NOT_LiKE: //点赞
                                        dynamicBean.setLiked(DynamicBean.LIKED);
                                        UserBean userBean = new UserBean();
                                        userBean.setId(AccountManager.sUserBean.getId());
                                        userBean.setNickname(AccountManager.sUserBean.getNickname());
                                        userBean.setAvatar(AccountManager.sUserBean.getAvatar());
                                        likeUserList.add(userBean);
                                        break;

                                    case DynamicBean.LIKED: //取消点赞
                                        dynamicBean.setLiked(DynamicBean.NOT_LiKE);
                                        for (UserBean likeUserBean : likeUserList) {
                                            if (likeUserBean.getId().equals(AccountManager.sUserBean.getId())) {
                                                dynamicBean.getLikedUserList().remove(likeUserBean);
                                                break;
                                            }
                                        }
                                        break;
                                }

                                // Redraws the grid from the updated list, which also recomputes
                                // the liked flag from that list.
                                showLikeUserData();

                                //eventbus通知列表数据更新
                                UpdateDynamicEvent updateDynamicEvent = new UpdateDynamicEvent();
                                // The event carries the same mutated bean, so any subscriber sees
                                // the new liker list and flag.
                                updateDynamicEvent.setDynamicBean(dynamicBean);
                                EventBus.getDefault().post(updateDynamicEvent);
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
                    public void onError(Throwable throwable) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, throwable.getMessage());

                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * 评论动态
     */

    private void sendComment(String content, final DynamicBean dynamicBean, final int commentType, final DynamicCommentBean dynamicCommentBean) {
        // A top-level comment sends the post id, text and user. A reply also sends the parent
        // comment's id as fatherId and that comment's author as superUserId.
        Map<String, String> params = new HashMap<>();
        params.put("dynamicId", dynamicBean.getId());
        if (commentType == BFriendCircleConstant.TYPE_COMMENT_SECOND) {
            params.put("fatherId", dynamicCommentBean.getId());
            params.put("superUserId", dynamicCommentBean.getFromUserId());
        }
        params.put("content", content);
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());

        //日志中不输出登录令牌
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("loginToken");
        LogUtil.e(TAG, logParams.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .commentDynamic(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");

                            // Only a zero code adds the comment locally. Otherwise the dialog
                            // stays open with the text intact, and the server's info is shown.
                            if (code == 0) {

                                JSONObject dataJson = jsonObject.getJSONObject("data");

                                JSONObject commentJson = dataJson.getJSONObject("comment");

                                // The id, author id and text come from the response, and the name
                                // and avatar come from the signed-in account. A reply's target is
                                // copied from the comment being answered, which makes the adapter
                                // render it in the coloured reply format.
                                DynamicCommentBean item = new DynamicCommentBean();
                                item.setId(commentJson.getString("id"));
                                item.setFromUserId(commentJson.getString("userId"));
                                item.setFromUserName(AccountManager.sUserBean.getNickname());
                                item.setFromUserAvatar(AccountManager.sUserBean.getAvatar());

                                if (commentType == BFriendCircleConstant.TYPE_COMMENT_SECOND) {
                                    item.setToUserId(dynamicCommentBean.getFromUserId());
                                    item.setToUserName(dynamicCommentBean.getFromUserName());
                                }

                                item.setContent(commentJson.getString("content"));
                                // Appended to the end of the list the adapter is bound to.
                                // showCommentRecycleView then notifies the adapter and updates the
                                // section visibility, and only after that is the dialog closed.
                                dynamicBean.getCommentList().add(item);

                                showCommentRecycleView();
                                mSendCommentDialog.dismiss();

                                //eventbus通知列表数据更新
                                UpdateDynamicEvent updateDynamicEvent = new UpdateDynamicEvent();
                                updateDynamicEvent.setDynamicBean(dynamicBean);
                                EventBus.getDefault().post(updateDynamicEvent);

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
                    public void onError(Throwable throwable) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, throwable.getMessage());

                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * 删除动态
     */

    private void deleteDynamic() {
        // Sent straight from the delete tap. Only the post id and the signed-in user's id and
        // token are passed.
        Map<String, String> params = new HashMap<>();
        params.put("dynamicId", mDynamicBean.getId());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        params.put("userId", AccountManager.sUserBean.getId());

        //日志中不输出登录令牌
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("loginToken");
        LogUtil.e(TAG, logParams.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .deleteDynamic(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");

                            if (code == 0) {
                                // Discarded like in the other handlers, but a response without
                                // "data" still fails here before the delete event is posted.
                                jsonObject.getString("data");

                                //eventbus通知列表数据更新
                                DeleteDynamicEvent deleteDynamicEvent = new DeleteDynamicEvent();
                                // Subscribers get only the id of the removed post. This screen
                                // then finishes, because the post no longer exists.
                                deleteDynamicEvent.setDynamicId(mDynamicBean.getId());
                                EventBus.getDefault().post(deleteDynamicEvent);

                                finish();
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
                    public void onError(Throwable throwable) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, throwable.getMessage());

                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * 删除动态评论
     */

    private void deleteDynamicComment(final int commentPosition) {
        // The comment id is looked up by position when the request is built. The same position is
        // used again when the response arrives.
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("commentId", mDynamicBean.getCommentList().get(commentPosition).getId());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());

        //日志中不输出登录令牌
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("loginToken");
        LogUtil.e(TAG, logParams.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .deleteDynamicComment(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");

                            if (code == 0) {
                                jsonObject.getString("data");

                                // remove(int) drops the entry at that index. This matches the
                                // request only if the list has not changed between the tap and the
                                // response.
                                mDynamicBean.getCommentList().remove(commentPosition);

                                // Notifies the adapter and hides the comment section, or the whole
                                // block, once the last comment is gone.
                                showCommentRecycleView();

                                //eventbus通知列表数据更新
                                UpdateDynamicEvent updateDynamicEvent = new UpdateDynamicEvent();
                                updateDynamicEvent.setDynamicBean(mDynamicBean);
                                EventBus.getDefault().post(updateDynamicEvent);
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
                    public void onError(Throwable throwable) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, throwable.getMessage());

                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * 打开动态详情页
     */
    public static void open(Activity activity, DynamicBean dynamicBean) {
        // Puts the bean under the "dynamic" key that initData reads back with getParcelableExtra.
        Intent intent = new Intent(activity, DynamicDetailActivity.class);
        intent.putExtra("dynamic", dynamicBean);
        activity.startActivity(intent);
    }
}
