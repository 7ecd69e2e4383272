/*
 * Shows keyword search results for circle posts as a pull-to-refresh, paged list, and lets the
 * user like, comment on, reply to and delete those posts from the list. A keyword change calls
 * autoRefresh, whose refresh listener resets to page 1 and calls searchDynamic; load-more bumps
 * the page number and calls the same method. The response is parsed into DynamicItemBean rows that
 * either replace or extend mDynamicList, and showDynamicRecycleView then redraws. Like, comment
 * and delete requests change the affected DynamicBean or post an EventBus event, and the two
 * subscriber methods at the end apply such events back onto mDynamicList. mPage, mDataStatus and
 * mDynamicList are shared between the listeners and the asynchronous callbacks, and the EventBus
 * registration made in initData is undone in onDestroy.
 */
package com.valsavik.businessfastcircle.ui.search;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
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
import com.bumptech.glide.request.RequestOptions;
import com.makeramen.roundedimageview.RoundedImageView;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.bean.DynamicBean;
import com.valsavik.businessfastcircle.bean.DynamicCommentBean;
import com.valsavik.businessfastcircle.bean.DynamicItemBean;
import com.valsavik.businessfastcircle.bean.UserBean;
import com.valsavik.businessfastcircle.event.DeleteDynamicEvent;
import com.valsavik.businessfastcircle.event.UpdateDynamicEvent;
import com.valsavik.businessfastcircle.global.constant.BFriendCircleConstant;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.friendcircle.DynamicDetailActivity;
import com.valsavik.businessfastcircle.ui.friendcircle.UserBFriendCircleActivity;
import com.valsavik.businessfastcircle.ui.friendcircle.VideoPreviewActivity;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.KeyboardUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.StyleUtil;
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
 * Search tab for circle posts: builds the result list from the search request and turns taps on
 * its rows into like, comment, reply, delete and navigation actions.
 */
public class SearchBFriendFragment extends BaseSearchFragment {

    private static final String TAG = "SearchBFriendFragment";

    /**
     * The two values of mDataStatus; they decide whether results replace or extend the list, which
     * indicator is finished, and whether the page number is rolled back on failure.
     */
    private static final int STATUS_REFRESH = 1;
    private static final int STATUS_LOAD = 2;

    private RecyclerView mDynamicRV;
    private RecyclerCommonAdapter<DynamicItemBean> mDynamicAdapter;
    private SmartRefreshLayout mSmartRefreshLayout;
    private View mEmptyView;

    /**
     * Set by the refresh or load-more listener just before searchDynamic runs, and read only
     * later, when the response callback arrives.
     */
    private int mDataStatus = STATUS_REFRESH;
    /**
     * One-based page number sent as curPage. Load-more raises it before the request and every
     * failure path lowers it again, so a failed load retries the same page: after page 2 has
     * loaded, load-more sends 3, and an error brings it back to 2.
     */
    private int mPage = 1;
    /**
     * Rows shown by the adapter; it is changed in place by clear, addAll and remove, and each
     * change is followed by a call to showDynamicRecycleView so the list redraws.
     */
    private List<DynamicItemBean> mDynamicList = new ArrayList<>();
    /**
     * Holds the most recently built operation popup, so a second tap while it is showing dismisses
     * it instead of opening another.
     */
    private PopupWindow mOperatePopupWindow;
    /**
     * Holds the most recently built comment dialog; sendComment dismisses it after the server
     * accepts a comment.
     */
    private CustomAlertDialog mSendCommentDialog;
    /**
     * Color spans for the from-user and to-user names in comment lines, created once in initData
     * and reused for every comment row.
     */
    private ForegroundColorSpan mFromUserFCS;
    private ForegroundColorSpan mToUserFCS;

    @Override
    protected void updateKeyword(String keyword) {
        // mKeyword is then sent as the content parameter; autoRefresh fires the refresh listener
        // set in initEvent, which starts a page-1 search, so initView and initEvent must already
        // have run.
        this.mKeyword = keyword;
        mSmartRefreshLayout.autoRefresh();
    }

    @Override
    public void initView() {
        mSmartRefreshLayout = byId(R.id.srl_fragment_search_bfriend);
        // Applies the shared refresh-header and footer style to the layout before any listener is
        // attached.
        StyleUtil.setSmartRefreshStyle(mActivity, mSmartRefreshLayout);
        mDynamicRV = byId(R.id.rv_fragment_search_bfriend);
        mEmptyView = byId(R.id.layout_no_data);
    }

    @Override
    public void initData() {
        // Registers mFragment with the default EventBus; onDestroy unregisters the same object,
        // keeping the registration paired with this fragment's lifetime.
        EventBus.getDefault().register(mFragment);
        // Both spans have the same color but are separate objects because a reply line sets both
        // on one SpannableString, and setting the same span object twice on one Spannable moves it
        // instead of adding a second range.
        mFromUserFCS = new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.colorBlue1));
        mToUserFCS = new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.colorBlue1));
    }

    @Override
    public void initEvent() {
        // Both listeners set mPage and mDataStatus before calling searchDynamic, since the
        // response callback reads them to decide how to merge the results.
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh always restarts from page 1, and its response clears the list before
                // adding the new page.
                mPage = 1;
                mDataStatus = STATUS_REFRESH;
                searchDynamic();
            }
        });
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is raised before the request; failure paths in searchDynamic lower it
                // again.
                mPage++;
                mDataStatus = STATUS_LOAD;
                searchDynamic();
            }
        });
    }

    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_search_bfriend;
    }

    /**
     * Shows the empty view when mDynamicList has no rows; the first call creates the adapter and
     * attaches it with a vertical layout manager, and every later call only calls
     * notifyDataSetChanged, which rebinds all visible rows.
     */
    private void showDynamicRecycleView() {
        if (mDynamicList.size() > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
        if (mDynamicAdapter == null) {
            RequestOptions options = new RequestOptions()
                    .error(R.drawable.bg_friend_circle);
            mDynamicAdapter = new RecyclerCommonAdapter<DynamicItemBean>(
                    mActivity, R.layout.item_bfriend_circle, mDynamicList) {
                @Override
                protected void convert(ViewHolder holder, DynamicItemBean dynamicItemBean, int position) {
                    View userRootView = holder.getView(R.id.fl_item_bfriend_circle_user_root);
                    View dynamicRootView = holder.getView(R.id.ll_item_bfriend_circle_dynamic_root);
                    LinearLayout msgRootLayout = holder.getView(R.id.ll_item_bfriend_circle_msg);
                    // The message area is hidden on every row this fragment binds.
                    msgRootLayout.setVisibility(View.GONE);
                    // Only TYPE_DYNAMIC rows are filled in; searchDynamic creates rows of that
                    // type only.
                    switch (dynamicItemBean.getType()) {
                        case DynamicItemBean.TYPE_DYNAMIC:
                            // The user header area is hidden and the post area shown for post
                            // rows.
                            userRootView.setVisibility(View.GONE);
                            dynamicRootView.setVisibility(View.VISIBLE);
                            // Declared final so the click listeners created below can capture this
                            // row's post.
                            final DynamicBean dynamicBean = dynamicItemBean.getDynamicBean();
                            LogUtil.e(TAG, "dynamicBean：" + dynamicBean);
                            Glide.with(mActivity).load(dynamicBean.getAvatar()).into((RoundedImageView) holder.getView(R.id.riv_item_bfriend_circle_avatar));
                            // Tapping the avatar opens the circle page of the post's publisher.
                            holder.setOnClickListener(R.id.riv_item_bfriend_circle_avatar, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UserBFriendCircleActivity.open(mActivity, dynamicBean.getPublisherId());
                                }
                            });
                            holder.setText(R.id.tv_item_bfriend_circle_nickname, dynamicBean.getPublisherName());
                            holder.setText(R.id.tv_item_bfriend_circle_text_content, dynamicBean.getTextContent());
                            // Kept as the anchor whose window position places the operation popup
                            // next to it.
                            final ImageView operateIV = holder.getView(R.id.iv_bfriend_circle_operate);
                            holder.setOnClickListener(R.id.iv_bfriend_circle_operate, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showOperatePopupWindow(dynamicBean, operateIV);
                                }
                            });
                            FrameLayout videoRootLayout = holder.getView(R.id.fl_item_bfriend_circle_video);
                            RoundedImageView videoCoverIV = holder.getView(R.id.riv_item_bfriend_circle_video_cover);
                            // The video block is shown only when the post has a non-empty video
                            // URL, and the cover is loaded by passing that URL itself to Glide.
                            if (!TextUtils.isEmpty(dynamicItemBean.getDynamicBean().getVideoUrl())) {
                                videoRootLayout.setVisibility(View.VISIBLE);
                                Glide.with(mActivity).load(dynamicItemBean.getDynamicBean().getVideoUrl()).into(videoCoverIV);
                            } else {
                                videoRootLayout.setVisibility(View.GONE);
                            }
                            // The listener is attached whether or not the block is visible; a GONE
                            // view receives no taps, so it only acts on posts with a video.
                            videoRootLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    VideoPreviewActivity.open(mActivity, dynamicItemBean.getDynamicBean().getVideoUrl(), false);
                                }
                            });
                            TableLayout pictureTL = holder.getView(R.id.tl_item_bfriend_circle_picture);
                            // The recycled row still holds the previous post's picture cells, so
                            // the table is emptied first; without this, pictures would pile up
                            // across rebinds.
                            pictureTL.removeAllViews();
                            final List<String> pictureList = dynamicBean.getPictureList();
                            // Width left for pictures: screen width minus two 15dp, two 8dp, one
                            // 39dp and one 10dp spacing. On a 1080px screen at 3 pixels per dp
                            // this is 1080 − 90 − 48 − 117 − 30 = 795px, giving 265px per column.
                            int itemWidth = (int) (DisplayUtil.getScreenWidth(mActivity) - DisplayUtil.dpToPx(mActivity, 15) * 2 - DisplayUtil.dpToPx(mActivity, 8) * 2 - DisplayUtil.dpToPx(mActivity, 39) - DisplayUtil.dpToPx(mActivity, 10));
                            int columnCount = 3;
                            // The cell size comes from three columns before the four-picture case
                            // switches to two, so four pictures form a 2×2 grid of one-third-width
                            // cells.
                            int columnWidth = itemWidth / columnCount;
                            if (pictureList.size() == 4) {
                                columnCount = 2;
                            }
                            TableRow tableRow = null;
                            // A new TableRow starts whenever the index is a multiple of
                            // columnCount: with three columns, seven pictures give rows of 3, 3
                            // and 1; with four pictures and two columns, rows of 2 and 2.
                            for (int j = 0; j < pictureList.size(); j++) {
                                if (j % columnCount == 0) {
                                    tableRow = new TableRow(mActivity);
                                    pictureTL.addView(tableRow);
                                }
                                // Inflated without a parent, so the TableRow.LayoutParams set next
                                // decide the cell's size.
                                View itemView = mInflater.inflate(R.layout.item_picture, null);
                                TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(columnWidth, columnWidth);
                                // Every cell, last in its row or not, ends up with an 8dp top
                                // margin and an 8dp right margin.
                                if ((j + 1) % columnCount == 0) {
                                    layoutParams.setMargins(0, (int) DisplayUtil.dpToPx(mActivity, 8), (int) DisplayUtil.dpToPx(mActivity, 8), 0);
                                } else {
                                    layoutParams.setMargins(0, (int) DisplayUtil.dpToPx(mActivity, 8), (int) DisplayUtil.dpToPx(mActivity, 8), 0);
                                }
                                itemView.setLayoutParams(layoutParams);
                                RoundedImageView pictureRIV = itemView.findViewById(R.id.riv_item_picture);
                                Glide.with(mActivity).load(pictureList.get(j)).into(pictureRIV);
                                // The loop index is copied to a final local so the click listener
                                // opens the zoom screen at the tapped picture, with its own copy
                                // of the picture list.
                                final int picturePosition = j;
                                pictureRIV.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ZoomActivity.open(mActivity, new ArrayList<>(pictureList), picturePosition);
                                    }
                                });
                                tableRow.addView(itemView);
                            }
                            // The address line is shown only when the post has a non-empty
                            // address.
                            if (!TextUtils.isEmpty(dynamicBean.getAddress())) {
                                holder.setVisible(R.id.tl_item_bfriend_circle_address, true);
                                holder.setText(R.id.tl_item_bfriend_circle_address, dynamicBean.getAddress());
                            } else {
                                holder.setVisible(R.id.tl_item_bfriend_circle_address, false);
                            }
                            holder.setOnClickListener(R.id.tl_item_bfriend_circle_address, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Only the latitude decides which branch runs; on the map
                                    // branch both strings are parsed with Double.parseDouble and
                                    // handed over longitude first, then latitude, with the address
                                    // as the label.
                                    if (TextUtils.isEmpty(dynamicBean.getLatitude())) {
                                        ToastUtil.showShort(mActivity, getString(R.string.no_latlng_info));
                                    } else {
                                        NimUIKitImpl.getLocationProvider().openMap(mActivity,
                                                Double.parseDouble(dynamicBean.getLongitude()), Double.parseDouble(dynamicBean.getLatitude()), dynamicBean.getAddress());
                                    }
                                }
                            });
                            // The raw publish time is turned into display text by
                            // TimeUtil.getTimeShow.
                            holder.setText(R.id.tv_item_bfriend_circle_publish_time, TimeUtil.getTimeShow(dynamicBean.getPublishTime()));
                            // The delete action is offered only on posts whose publisher id equals
                            // the logged-in user's id.
                            if (dynamicBean.getPublisherId().equals(AccountManager.sUserBean.getId())) {
                                holder.setVisible(R.id.tv_item_bfriend_circle_delete, true);
                            } else {
                                holder.setVisible(R.id.tv_item_bfriend_circle_delete, false);
                            }
                            holder.setOnClickListener(R.id.tv_item_bfriend_circle_delete, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Passes the adapter position captured when the row was bound;
                                    // deleteDynamic uses it as an index into mDynamicList.
                                    deleteDynamic(position);
                                }
                            });

                            // Builds the like line: a heart icon followed by the names of the
                            // users who liked the post, each name clickable.
                            final List<UserBean> likedUserList = dynamicBean.getLikedUserList();
                            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                            // Three spaces: the ImageSpan covers only index 0 up to length − 2,
                            // that is one character, and the two remaining spaces separate the
                            // icon from the first name.
                            SpannableString s1 = new SpannableString("   ");
                            ImageSpan imageSpan = new ImageSpan(mActivity, R.drawable.circle_like, ImageSpan.ALIGN_BASELINE);
                            s1.setSpan(imageSpan, 0, s1.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableStringBuilder.append(s1);
                            // The liked flag is recomputed on every bind: reset to NOT_LiKE, then
                            // set to LIKED if the logged-in user's id appears in the liked list.
                            // The popup label and the type sent by likeDynamic both read this
                            // flag.
                            dynamicBean.setLiked(DynamicBean.NOT_LiKE);
                            for (int k = 0; k < likedUserList.size(); k++) {
                                final UserBean userBean = likedUserList.get(k);
                                if (AccountManager.sUserBean.getId().equals(userBean.getId())) {
                                    dynamicBean.setLiked(DynamicBean.LIKED);
                                }
                                SpannableString spannableString = new SpannableString(userBean.getNickname());
                                // Each name gets its own ClickableSpan that shows the nickname in
                                // a toast; updateDrawState colors it blue and removes the default
                                // link underline.
                                ClickableSpan clickableSpan = new ClickableSpan() {
                                    @Override
                                    public void onClick(@NonNull View view) {
                                        ToastUtil.showShort(mActivity, "用户：" + userBean.getNickname());
                                    }

                                    @Override
                                    public void updateDrawState(@NonNull TextPaint ds) {
                                        super.updateDrawState(ds);
                                        ds.setColor(ContextCompat.getColor(mActivity, R.color.colorBlue1));
                                        ds.setUnderlineText(false);
                                    }
                                };
                                spannableString.setSpan(clickableSpan, 0, spannableString.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                                spannableStringBuilder.append(spannableString);
                                // Separators go between names but not after the last one, so three
                                // likers give "A、B、C".
                                if (k != likedUserList.size() - 1) {
                                    spannableStringBuilder.append("、");
                                }
                            }
                            TextView likeUserTV = holder.getView(R.id.tv_item_bfriend_circle_liked_user);
                            likeUserTV.setText(spannableStringBuilder);
                            // LinkMovementMethod is what routes taps on the text to the
                            // ClickableSpans; without it the names would not respond.
                            likeUserTV.setMovementMethod(LinkMovementMethod.getInstance());
                            // With no likers the line is hidden, although the icon has already
                            // been added to the text.
                            if (likedUserList.size() > 0) {
                                likeUserTV.setVisibility(View.VISIBLE);
                            } else {
                                likeUserTV.setVisibility(View.GONE);
                            }
                            RecyclerView commentRV = holder.getView(R.id.rv_item_bfriend_circle_comment);
                            // The nested comment list gets a fresh adapter on every bind of this
                            // row.
                            showCommentRecycleView(dynamicBean, commentRV, dynamicBean.getCommentList());
                            // The whole like-and-comment block is hidden only when the post has
                            // neither likers nor comments.
                            if (dynamicBean.getLikedUserList().size() == 0 && dynamicBean.getCommentList().size() == 0) {
                                holder.getView(R.id.ll_bfriend_circle_like_comment_root).setVisibility(View.GONE);
                            } else {
                                holder.getView(R.id.ll_bfriend_circle_like_comment_root).setVisibility(View.VISIBLE);
                            }
                            // Tapping anywhere else on the row opens the post's detail screen.
                            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    DynamicDetailActivity.open(mActivity, dynamicBean);
                                }
                            });
                            break;
                        default:
                            break;
                    }

                }
            };
            mDynamicRV.setLayoutManager(new LinearLayoutManager(mActivity));
            mDynamicRV.setAdapter(mDynamicAdapter);
        } else {
            mDynamicAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Fills a post's nested comment list, formatting each comment as either a reply line with two
     * highlighted names or a plain comment line with one, and making the comment text open a reply
     * dialog.
     */
    private void showCommentRecycleView(final DynamicBean dynamicBean, RecyclerView recyclerView, List<DynamicCommentBean> mCommentList) {
        recyclerView.setAdapter(new RecyclerCommonAdapter<DynamicCommentBean>(mActivity, R.layout.item_circle_comment, mCommentList) {
            @Override
            protected void convert(ViewHolder holder, final DynamicCommentBean dynamicCommentBean, int i) {
                TextView commentTV = (TextView) holder.getView(R.id.tv_item_circle_comment);
                SpannableString s;
                // A comment is drawn as a reply when it has a to-user id; searchDynamic sets that
                // id only when the server sent a non-empty superUserId.
                if (!TextUtils.isEmpty(dynamicCommentBean.getToUserId())) {
                    String format = getString(R.string.format_dynamic_reply, dynamicCommentBean.getFromUserName(), dynamicCommentBean.getToUserName(), dynamicCommentBean.getContent());
                    s = new SpannableString(format);
                    // The span offsets assume the formatted text starts with the from-user name
                    // and that the to-user name begins two characters after it. With from "Ann"
                    // and to "Bo", the spans cover 0–3 and 5–7.
                    s.setSpan(mFromUserFCS, 0, dynamicCommentBean.getFromUserName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    s.setSpan(mToUserFCS, dynamicCommentBean.getFromUserName().length() + 2, dynamicCommentBean.getFromUserName().length() + 2 + dynamicCommentBean.getToUserName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Each clickable span shows the tapped name in a toast and covers the same
                    // range as the matching color span.
                    ClickableSpan clickableSpan1 = new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View view) {
                            ToastUtil.showShort(mActivity, dynamicCommentBean.getFromUserName());
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(ContextCompat.getColor(mActivity, R.color.colorBlue1));
                            ds.setUnderlineText(false);
                        }
                    };
                    ClickableSpan clickableSpan2 = new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View view) {
                            ToastUtil.showShort(mActivity, dynamicCommentBean.getToUserName());
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(ContextCompat.getColor(mActivity, R.color.colorBlue1));
                            ds.setUnderlineText(false);
                        }
                    };
                    s.setSpan(clickableSpan1, 0, dynamicCommentBean.getFromUserName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    s.setSpan(clickableSpan2, dynamicCommentBean.getFromUserName().length() + 2, dynamicCommentBean.getFromUserName().length() + 2 + dynamicCommentBean.getToUserName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // A plain comment has one highlighted name, again at the start of the
                    // formatted text.
                    String format = getString(R.string.format_dynamic_comment, dynamicCommentBean.getFromUserName(), dynamicCommentBean.getContent());
                    s = new SpannableString(format);
                    s.setSpan(mFromUserFCS, 0, dynamicCommentBean.getFromUserName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View view) {
                            ToastUtil.showShort(mActivity, dynamicCommentBean.getFromUserName());
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(ContextCompat.getColor(mActivity, R.color.colorBlue1));
                            ds.setUnderlineText(false);
                        }
                    };
                    s.setSpan(clickableSpan, 0, dynamicCommentBean.getFromUserName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                commentTV.setText(s);
                // Needed so the ClickableSpans in the comment line receive taps.
                commentTV.setMovementMethod(LinkMovementMethod.getInstance());
                commentTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Comments written by the logged-in user do not open the reply dialog; any
                        // other comment opens a second-level reply aimed at its author.
                        if(!AccountManager.sUserBean.getId().equals(dynamicCommentBean.getFromUserId())) {
                            showSendCommentDialog(dynamicBean, BFriendCircleConstant.TYPE_COMMENT_SECOND, dynamicCommentBean);
                        }
                    }
                });
            }
        });
        // A vertical layout manager is set on the nested list on every bind.
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
    }

    /**
     * Toggles the like/comment popup next to a post's operation icon: if one is showing it is
     * dismissed, otherwise a new one is built and shown.
     */
    private void showOperatePopupWindow(final DynamicBean dynamicBean, View anchor) {
        if (mOperatePopupWindow != null && mOperatePopupWindow.isShowing()) {
            mOperatePopupWindow.dismiss();
        } else {
            View pop = mInflater.inflate(R.layout.popwindow_dynamic_operate, null);
            LinearLayout likeLayout = pop.findViewById(R.id.ll_popwindow_dynamic_operate_like);
            TextView likeTV = pop.findViewById(R.id.tv_popwindow_dynamic_operate_like);
            LinearLayout commentLayout = pop.findViewById(R.id.ll_popwindow_dynamic_operate_comment);

            // The label reflects the liked flag computed in convert: "like" when not liked,
            // "cancel" when already liked.
            switch (dynamicBean.getLiked()) {
                case DynamicBean.NOT_LiKE:
                    likeTV.setText(getString(R.string.like));
                    break;
                case DynamicBean.LIKED:
                    likeTV.setText(getString(R.string.cancel));
                    break;
            }
            likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // likeDynamic sends the current flag and flips it locally on success; the
                    // popup closes right after the request is queued.
                    likeDynamic(dynamicBean);
                    mOperatePopupWindow.dismiss();
                }
            });
            commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the dialog for a first-level comment, which has no parent comment,
                    // hence the null.
                    showSendCommentDialog(dynamicBean, BFriendCircleConstant.TYPE_COMMENT_FIRST, null);
                    mOperatePopupWindow.dismiss();
                }
            });

            // Width wraps the content and height is fixed at 34dp.
            mOperatePopupWindow = new PopupWindow(pop, ViewGroup.LayoutParams.WRAP_CONTENT, (int) DisplayUtil.dpToPx(mActivity, 34));
            //设置PopupWindow以内是否可以获得焦点
            mOperatePopupWindow.setFocusable(true);
            // A background drawable together with outside-touchable lets a touch outside the popup
            // dismiss it.
            mOperatePopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mOperatePopupWindow.setOutsideTouchable(true);

            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            // Measuring with unspecified sizes gives the popup's width and height before it is
            // shown, which the position below needs.
            pop.measure(0, 0);
            LogUtil.e(TAG, location[0] + "," + location[1] + "," + pop.getMeasuredHeight() + "," + anchor.getHeight());
            // Places the popup to the left of the anchor with a 6dp gap and centers it vertically
            // on the anchor. With the anchor at (900, 500), height 60, and a 400×102 popup at 3
            // pixels per dp: x = 900 − 400 − 18 = 482, y = 500 − (102 − 60) / 2 = 479.
            mOperatePopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, (int) (location[0] - pop.getMeasuredWidth() - DisplayUtil.dpToPx(mActivity, 6)), location[1] - (pop.getMeasuredHeight() - anchor.getHeight()) / 2);
        }
    }

    /**
     * Toggles the comment input dialog; commentType FIRST comes with a null dynamicCommentBean,
     * and SECOND with the comment being replied to.
     */
    private void showSendCommentDialog(final DynamicBean dynamicBean, final int commentType, final DynamicCommentBean dynamicCommentBean) {
        if (mSendCommentDialog != null && mSendCommentDialog.isShowing()) {
            mSendCommentDialog.dismiss();
        } else {
            View view = mInflater.inflate(R.layout.dialog_send_comment, null);
            final EditText commentET = view.findViewById(R.id.et_dialog_send_comment_comment);
            TextView sendTV = view.findViewById(R.id.tv_dialog_send_comment_send);
            sendTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The input is trimmed; blank input only shows a prompt and leaves the dialog
                    // open.
                    String comment = commentET.getText().toString().trim();
                    if (TextUtils.isEmpty(comment)) {
                        ToastUtil.showShort(mActivity, getString(R.string.prompt_input_content));
                    } else {
                        // Only the two known comment types send anything; any other value does
                        // nothing.
                        switch (commentType) {
                            case BFriendCircleConstant.TYPE_COMMENT_FIRST:
                                sendComment(comment, dynamicBean, BFriendCircleConstant.TYPE_COMMENT_FIRST, null);
                                break;
                            case BFriendCircleConstant.TYPE_COMMENT_SECOND:
                                sendComment(comment, dynamicBean, BFriendCircleConstant.TYPE_COMMENT_SECOND, dynamicCommentBean);
                                break;
                        }
                    }
                }
            });
            mSendCommentDialog = new CustomAlertDialog(mActivity);
            // The dialog is shown first and its window is then given the input layout and
            // settings, so everything below acts on a window that is already showing.
            mSendCommentDialog.show();
            mSendCommentDialog.getWindow().setContentView(view);
            // Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText in this dialog bring up the soft
            // keyboard.
            mSendCommentDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            Window dialogWindow = mSendCommentDialog.getWindow();
            // Zero padding, full width, bottom gravity, a screen-wide minimum width and a
            // transparent background make the dialog a bottom bar across the screen.
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.horizontalMargin = 0;
            lp.gravity = Gravity.BOTTOM;
            dialogWindow.setAttributes(lp);
            dialogWindow.getDecorView().setMinimumWidth(getResources().getDisplayMetrics().widthPixels);
            dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            // The keyboard request runs 100ms later, giving the newly shown window time to take
            // focus first.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtil.showSoftInput(commentET);
                }
            }, 100);
        }
    }

    /**
     * Requests one page of posts matching mKeyword for the logged-in user, with the parameters
     * passed through RequestManager.encryptParams; the callback finishes the matching indicator,
     * parses the page and merges it into mDynamicList according to mDataStatus.
     */
    private void searchDynamic() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("curPage", mPage + "");
        params.put("content", mKeyword);
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).
                searchDynamic(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String result) {
                // Hides any shared progress dialog whether or not one is showing for this request.
                DialogUtil.hideProgress();
                LogUtil.e(TAG, result);
                // The indicator is finished before parsing, so it stops even when the response
                // cannot be parsed.
                switch (mDataStatus) {
                    case STATUS_REFRESH:
                        mSmartRefreshLayout.finishRefresh();
                        break;
                    case STATUS_LOAD:
                        mSmartRefreshLayout.finishLoadMore();
                        break;
                }
                try {
                    // 解析得到的JSON对象
                    JSONObject jsonObject = new JSONObject(result);
                    // 得到状态码
                    String info = jsonObject.getString("info");
                    int code = jsonObject.getInt("code");
                    // Code 0 means success; any other code shows the server's info text and undoes
                    // the page increment of a load-more.
                    switch (code) {
                        case 0:
                            // 取出数据
                            List<DynamicItemBean> pageList = new ArrayList<>();
                            JSONObject data = jsonObject.getJSONObject("data");
                            JSONArray newList = data.getJSONArray("newList");
                            for (int i = 0; i < newList.length(); i++) {
                                JSONObject object = newList.getJSONObject(i);
                                DynamicBean dynamicBean = new DynamicBean();
                                dynamicBean.setId(object.getString("id"));
                                dynamicBean.setPublisherId(object.getString("userId"));
                                dynamicBean.setAvatar(object.getString("headPic"));
                                dynamicBean.setPublisherName(object.getString("name"));
                                dynamicBean.setTextContent(object.getString("content"));
                                dynamicBean.setVideoId(object.getString("video"));
                                dynamicBean.setVideoUrl(object.getString("videoUrl"));
                                dynamicBean.setAddress(object.getString("address"));
                                dynamicBean.setLatitude(object.getString("latitude"));
                                dynamicBean.setLongitude(object.getString("longitude"));
                                // pic is a comma-separated list of picture URLs; when it is empty,
                                // setPictureList is not called and the bean keeps whatever list it
                                // already had.
                                String picStr = object.getString("pic");
                                if (!TextUtils.isEmpty(picStr)) {
                                    String[] picArray = picStr.split(",");
                                    List<String> pictureList = new ArrayList<>(Arrays.asList(picArray));
                                    dynamicBean.setPictureList(pictureList);
                                }
                                dynamicBean.setShowTime(object.getString("declare"));
                                dynamicBean.setPublishTime(object.getString("createTime"));
                                List<UserBean> likeUserList = new ArrayList<>();
                                // Each entry in givelikes becomes a UserBean carrying only the id
                                // and the name.
                                JSONArray likedUserArray = object.getJSONArray("givelikes");
                                for (int j = 0; j < likedUserArray.length(); j++) {
                                    JSONObject likeUserObject = likedUserArray.getJSONObject(j);
                                    UserBean likeUserBean = new UserBean();
                                    likeUserBean.setId(likeUserObject.getString("userId"));
                                    likeUserBean.setNickname(likeUserObject.getString("name"));
                                    likeUserList.add(likeUserBean);
                                }
                                dynamicBean.setLikedUserList(likeUserList);

                                List<DynamicCommentBean> dynamicCommentList = new ArrayList<>();
                                JSONArray commentArray = object.getJSONArray("comments");
                                for (int k = 0; k < commentArray.length(); k++) {
                                    JSONObject commentObject = commentArray.getJSONObject(k);
                                    DynamicCommentBean dynamicCommentBean = new DynamicCommentBean();
                                    dynamicCommentBean.setId(commentObject.getString("id"));
                                    dynamicCommentBean.setFromUserId(commentObject.getString("userId"));
                                    dynamicCommentBean.setFromUserName(commentObject.getString("name"));
                                    // A non-empty superUserId marks a reply; to-user id and name
                                    // are filled in only then, which is what the comment renderer
                                    // checks.
                                    if (!TextUtils.isEmpty(commentObject.getString("superUserId"))) {
                                        dynamicCommentBean.setToUserId(commentObject.getString("superUserId"));
                                        dynamicCommentBean.setToUserName(commentObject.getString("superName"));
                                    }
                                    dynamicCommentBean.setContent(commentObject.getString("content"));
                                    dynamicCommentList.add(dynamicCommentBean);
                                }
                                dynamicBean.setCommentList(dynamicCommentList);
                                DynamicItemBean dynamicItemBean = new DynamicItemBean();
                                dynamicItemBean.setType(DynamicItemBean.TYPE_DYNAMIC);
                                dynamicItemBean.setDynamicBean(dynamicBean);
                                pageList.add(dynamicItemBean);
                            }
                            // A refresh clears the old rows before adding; a load-more appends.
                            // With 20 rows shown, refresh returning 10 leaves 10, while load-more
                            // returning 10 leaves 30.
                            if (mDataStatus == STATUS_REFRESH) {
                                mDynamicList.clear();
                            }
                            mDynamicList.addAll(pageList);
                            showDynamicRecycleView();
                            break;
                        default:
                            // A failed load-more gives the page number back so the next attempt
                            // asks for the same page.
                            if (mDataStatus == STATUS_LOAD) {
                                mPage--;
                            }
                            ToastUtil.showShort(mActivity, info);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, e.getMessage());
                    if (mDataStatus == STATUS_LOAD) {
                        mPage--;
                    }
                    ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                }
            }

            @Override
            public void onError(Throwable e) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, e.getMessage());
                switch (mDataStatus) {
                    case STATUS_REFRESH:
                        mSmartRefreshLayout.finishRefresh();
                        break;
                    case STATUS_LOAD:
                        mSmartRefreshLayout.finishLoadMore();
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
     * Sends the post's current liked flag as type; on success the flag is flipped, the logged-in
     * user is added to or removed from the liked list, the list redraws, and an UpdateDynamicEvent
     * carrying the same bean is posted.
     */
    private void likeDynamic(final DynamicBean dynamicBean) {
        Map<String, String> params = new HashMap<>();
        params.put("dynamicId", dynamicBean.getId());
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("type", dynamicBean.getLiked() + "");
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).
                likeDynamic(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String result) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, result);
                try {
                    // 解析得到的JSON对象
                    JSONObject jsonObject = new JSONObject(result);
                    // 得到状态码
                    String info = jsonObject.getString("info");
                    int code = jsonObject.getInt("code");
                    switch (code) {
                        case 0:
                            // 取出数据
                            String data = jsonObject.getString("data");
                            List<UserBean> likedUserList = dynamicBean.getLikedUserList();
                            switch (dynamicBean.getLiked()) {
                                case DynamicBean.NOT_LiKE:
                                    dynamicBean.setLiked(DynamicBean.LIKED);
                                    UserBean userBean = new UserBean();
                                    userBean.setId(AccountManager.sUserBean.getId());
                                    userBean.setNickname(AccountManager.sUserBean.getNickname());
                                    // The added entry uses the logged-in user's id and nickname,
                                    // so the like line shows the user's own name after redraw.
                                    likedUserList.add(userBean);
                                    break;
                                case DynamicBean.LIKED:
                                    dynamicBean.setLiked(DynamicBean.NOT_LiKE);
                                    // Only the first entry with the user's id is removed, and the
                                    // loop stops at once after removing it, since the for-each
                                    // iteration would fail if continued over the modified list.
                                    for (UserBean mUserBean : likedUserList) {
                                        if (mUserBean.getId().equals(AccountManager.sUserBean.getId())) {
                                            dynamicBean.getLikedUserList().remove(mUserBean);
                                            break;
                                        }
                                    }
                                    break;
                            }
                            // Redraws this list, then posts the updated bean so every subscriber
                            // holding a copy of the same post can pick up its new lists.
                            showDynamicRecycleView();
                            UpdateDynamicEvent updateDynamicEvent = new UpdateDynamicEvent();
                            updateDynamicEvent.setDynamicBean(dynamicBean);
                            EventBus.getDefault().post(updateDynamicEvent);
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
     * Posts a comment on a post; for a second-level reply it also sends the parent comment's id
     * and author, so dynamicCommentBean must be non-null when commentType is TYPE_COMMENT_SECOND.
     */
    private void sendComment(String content, final DynamicBean dynamicBean, final int commentType, final DynamicCommentBean dynamicCommentBean) {
        Map<String, String> params = new HashMap<>();
        params.put("dynamicId", dynamicBean.getId());
        if (commentType == BFriendCircleConstant.TYPE_COMMENT_SECOND) {
            params.put("fatherId", dynamicCommentBean.getId());
            params.put("superUserId", dynamicCommentBean.getFromUserId());
        }
        params.put("content", content);
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).
                commentDynamic(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String result) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, result);
                try {
                    // 解析得到的JSON对象
                    JSONObject jsonObject = new JSONObject(result);
                    // 得到状态码
                    String info = jsonObject.getString("info");
                    int code = jsonObject.getInt("code");
                    switch (code) {
                        case 0:
                            // 取出数据
                            JSONObject data = jsonObject.getJSONObject("data");
                            JSONObject commentObject = data.getJSONObject("comment");
                            DynamicCommentBean mComment = new DynamicCommentBean();
                            mComment.setId(commentObject.getString("id"));
                            mComment.setFromUserId(commentObject.getString("userId"));
                            // Only id, user id and content come from the response; the author name
                            // and avatar are taken from the logged-in account, and for replies the
                            // to-user is the author of the comment being answered.
                            mComment.setFromUserName(AccountManager.sUserBean.getNickname());
                            mComment.setFromUserAvatar(AccountManager.sUserBean.getAvatar());
                            if (commentType == BFriendCircleConstant.TYPE_COMMENT_SECOND) {
                                mComment.setToUserId(dynamicCommentBean.getFromUserId());
                                mComment.setToUserName(dynamicCommentBean.getFromUserName());
                            }
                            mComment.setContent(commentObject.getString("content"));
                            // The new comment is appended to the post's list before the redraw, so
                            // it shows at the end of that post's comments.
                            dynamicBean.getCommentList().add(mComment);
                            showDynamicRecycleView();
                            // The dialog closes only on success; on an error code or failure it
                            // stays open with the typed text.
                            mSendCommentDialog.dismiss();
                            UpdateDynamicEvent updateDynamicEvent = new UpdateDynamicEvent();
                            updateDynamicEvent.setDynamicBean(dynamicBean);
                            EventBus.getDefault().post(updateDynamicEvent);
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
     * Asks the server to delete the post at the given list position; the id is read before the
     * request and captured, so the callback reports that id even if the list changes meanwhile.
     */
    private void deleteDynamic(final int position) {
        Map<String, String> params = new HashMap<>();
        final String dynamicId = mDynamicList.get(position).getDynamicBean().getId();
        params.put("dynamicId", dynamicId);
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        params.put("userId", AccountManager.sUserBean.getId());
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).
                deleteDynamic(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String result) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, result);
                try {
                    // 解析得到的JSON对象
                    JSONObject jsonObject = new JSONObject(result);
                    // 得到状态码
                    String info = jsonObject.getString("info");
                    int code = jsonObject.getInt("code");
                    switch (code) {
                        case 0:
                            // 取出数据
                            String data = jsonObject.getString("data");
                            // This method never changes mDynamicList; the row disappears when
                            // deleteDynamicEvent handles the event posted here.
                            DeleteDynamicEvent deleteDynamicEvent = new DeleteDynamicEvent();
                            deleteDynamicEvent.setDynamicId(dynamicId);
                            EventBus.getDefault().post(deleteDynamicEvent);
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
     * Removes the first row whose post id matches the deleted id and redraws; if no row matches,
     * nothing changes and no redraw happens. MAIN thread mode keeps the list and view changes on
     * the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteDynamicEvent(DeleteDynamicEvent deleteDynamicEvent) {
        for (int i = 0; i < mDynamicList.size(); i++) {
            if (mDynamicList.get(i).getDynamicBean().getId().equals(deleteDynamicEvent.getDynamicId())) {
                mDynamicList.remove(i);
                showDynamicRecycleView();
                break;
            }
        }
    }

    /**
     * An event with a bean copies that bean's comment and liked lists into the first matching row
     * and redraws; an event without a bean triggers a full refresh from page 1 instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateDynamicEvent(UpdateDynamicEvent updateDynamicEvent) {
        if (updateDynamicEvent.getDynamicBean() != null) {
            for (int i = 0; i < mDynamicList.size(); i++) {
                if (updateDynamicEvent.getDynamicBean().getId().equals(mDynamicList.get(i).getDynamicBean().getId())) {
                    mDynamicList.get(i).getDynamicBean().setCommentList(updateDynamicEvent.getDynamicBean().getCommentList());
                    mDynamicList.get(i).getDynamicBean().setLikedUserList(updateDynamicEvent.getDynamicBean().getLikedUserList());
                    showDynamicRecycleView();
                    break;
                }
            }
        } else {
            mSmartRefreshLayout.autoRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initData, so events are no longer delivered to this
        // destroyed fragment.
        EventBus.getDefault().unregister(mFragment);
    }
}
