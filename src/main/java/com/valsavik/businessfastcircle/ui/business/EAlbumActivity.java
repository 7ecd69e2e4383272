/*
 * Shows one shop's album entries as a paged two-column grid, lets the user like, unlike, collect
 * and uncollect each entry, and shares the album page to WeChat. The shop id comes in through
 * open() and is read back in initData(), which loads page 1 through getData(). The previous and
 * next buttons and the page field all change mCurrentPage and then call getData(). getData()
 * refills mEAlbumList in place and calls showEAlbumRecycleView(), which builds the adapter once
 * and afterwards only refreshes it. The like and collect requests change the tapped bean directly
 * and then refresh the whole grid.
 */
package com.valsavik.businessfastcircle.ui.business;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import com.valsavik.businessfastcircle.bean.EAlbumBean;
import com.valsavik.businessfastcircle.event.UpdateCollectEvent;
import com.valsavik.businessfastcircle.event.UpdateUserInfoEvent;
import com.valsavik.businessfastcircle.global.LocalApplication;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.ImageUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.util.WechatUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 相册
public class EAlbumActivity extends BaseActivity {
    /**
     * Tag passed to every LogUtil call in this screen.
     */
    private static final String TAG = "EAlbumActivity";

    /**
     * Sent as pageCount in every album request, so each page asks the server for up to 60 entries.
     */
    private static final int ONE_PAGE_COUNT = 60;

    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private RecyclerView mEAlbumRV;
    private RecyclerCommonAdapter<EAlbumBean> mEAlbumAdapter;
    /**
     * The only backing list for the grid. It is cleared and refilled on each page load and never
     * replaced, so the adapter built over it keeps seeing the current page.
     */
    private List<EAlbumBean> mEAlbumList = new ArrayList<>(); // 相册列表
    /**
     * Created again each time the share panel opens, and kept so that the next share tap or the
     * cancel button can dismiss it.
     */
    private PopupWindow mSharePopupWindow; // 分享popwindow
    /**
     * Hidden in initView() with INVISIBLE rather than GONE, so it still takes up its space in the
     * operate bar.
     */
    private ImageView mLocationIV; // 图片操作layout中的定位控件
    private ImageView mPreviousIV; // 图片操作layout中上一页
    private ImageView mNextIV; // 图片操作layout中下一页
    private EditText mPageET; // 图片操作layout中页面
    private ImageView mShareIV; // 图片操作layout中分享
    /**
     * 1-based page number sent to the server; every navigation path keeps it between 1 and
     * mMaxPage.
     */
    private int mCurrentPage = 1;
    /**
     * Set from totalPage in each successful page load; it stays 1 until the first response
     * arrives, so next is refused before then.
     */
    private int mMaxPage = 1;
    /**
     * Null when the launching intent had no shop_id extra, because getStringExtra returns null for
     * a missing key.
     */
    private String mShopId;

    /**
     * Like icons for the like-count text, prepared once in initView() and reused for every grid
     * cell.
     */
    private Drawable mZanGray;
    private Drawable mZanBlue;

    /**
     * Shown only when a successful load returns an empty list.
     */
    private View mNoResultLayout;

    /**
     * 初始化View
     */
    @Override
    public void initView() {
        // All views are looked up before initData() and initEvent() use them, so those two depend
        // on this method running first.
        mBackLL = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.e_album));
        mEAlbumRV = (RecyclerView) byId(R.id.rv_activity_ealbum);
        mLocationIV = (ImageView) byId(R.id.iv_layout_picture_operate_location);
        mLocationIV.setVisibility(View.INVISIBLE);
        mPreviousIV = (ImageView) byId(R.id.iv_layout_picture_operate_previous);
        mNextIV = (ImageView) byId(R.id.iv_layout_picture_operate_next);
        mPageET = (EditText) byId(R.id.et_layout_picture_operate_page);
        mShareIV = (ImageView) byId(R.id.iv_layout_picture_operate_share);
        mNoResultLayout = byId(R.id.layout_content_empty);

        // setCompoundDrawables draws nothing for a drawable without bounds, so each icon gets
        // bounds set to its minimum size before it is attached in the adapter.
        mZanGray = ContextCompat.getDrawable(mActivity, R.drawable.icon_zan_gray);
        mZanGray.setBounds(0, 0, mZanGray.getMinimumWidth(), mZanGray.getMinimumHeight());

        mZanBlue = ContextCompat.getDrawable(mActivity, R.drawable.icon_article_zan_blue);
        mZanBlue.setBounds(0, 0, mZanBlue.getMinimumWidth(), mZanBlue.getMinimumHeight());
    }

    /**
     * 初始化Data
     */
    @Override
    public void initData() {
        // Must be read before getData(), which sends this value as shopId.
        mShopId = getIntent().getStringExtra("shop_id");

        // This runs before initEvent() adds the TextWatcher, so writing the first page number here
        // does not start a second request.
        mPageET.setText("" + mCurrentPage);
        getData();
    }

    /**
     * 初始化Event
     */
    @Override
    public void initEvent() {
        // The activity is the single click listener; onClick() sorts the taps by view id.
        mBackLL.setOnClickListener(this);
        mPreviousIV.setOnClickListener(this);
        mNextIV.setOnClickListener(this);
        mShareIV.setOnClickListener(this);

        mPageET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field, which happens while the user deletes digits, leaves the page
                // unchanged and sends no request.
                if (!editable.toString().isEmpty()) {
                    int page;
                    try {
                        // Text that is not a number, such as a value too large for an int, is
                        // ignored in the same way.
                        page = Integer.parseInt(editable.toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // Floors the upper limit at 1 so that a totalPage of 0 from the server still
                    // allows page 1. For example, with mMaxPage 5, typing 9 becomes 5 and typing 0
                    // becomes 1.
                    int maxPage = Math.max(mMaxPage, 1);
                    if (page > maxPage) {
                        // Changing the text here runs this watcher again with the clamped value,
                        // and that second pass takes the in-range branch.
                        mPageET.setText("" + maxPage);
                        mCurrentPage = maxPage;
                    } else if (page < 1) {
                        mPageET.setText("1");
                        mCurrentPage = 1;
                    } else {
                        mCurrentPage = page;
                    }
                    getData();
                }
            }
        });
    }

    /**
     * 唯一的Click事件入口
     *
     * @param v 被点击的控件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_top_bar_back: { // 返回
                finish();
                break;
            }
            case R.id.iv_layout_picture_operate_previous: { // 上一页
                // Page 1 is the lower edge; a tap there only shows a toast and sends no request.
                if (mCurrentPage > 1) {
                    mCurrentPage--;
                    getData();
                    mPageET.setText("" + mCurrentPage);
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.already_first_page));
                }
                break;
            }
            case R.id.iv_layout_picture_operate_next: { // 下一页
                // mMaxPage comes from the last totalPage, so next is refused while it is still the
                // starting value of 1.
                if (mCurrentPage < mMaxPage) {
                    mCurrentPage++;
                    getData();
                    mPageET.setText("" + mCurrentPage);
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.already_last_page));
                }
                break;
            }
            case R.id.iv_layout_picture_operate_share: { // 进入分享
                // Opens the share panel if it is closed and closes it if it is open.
                showSharePopupWindow();
                break;
            }
        }
    }

    /**
     * 获取本商家的相册数据
     */
    private void getData() {
        // 网络请求
        Map<String, String> params = new HashMap<>();
        // Reads the id from the logged-in user held in AccountManager, so sUserBean must already
        // be set when this screen loads.
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("shopId", mShopId);
        params.put("page", "" + mCurrentPage);
        params.put("pageCount", "" + ONE_PAGE_COUNT);

        LogUtil.e(TAG, params.toString());

        // The parameters go through RequestManager.encryptParams before sending, and the Retrofit
        // call is asynchronous, so the list and page state change only inside the callback.
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).getAllEalbumByShopId(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String data) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String dataInfo = jsonObject.getString("info");
                    int dataCode = jsonObject.getInt("code");
                    // Any code other than 0 leaves the current list, page count and grid as they
                    // were, and shows the server's info text.
                    if (dataCode == 0) { // 成功获取到相册数据列表
                        // Each successful page load also posts UpdateUserInfoEvent to EventBus
                        // subscribers elsewhere in the app.
                        EventBus.getDefault().post(new UpdateUserInfoEvent());
                        // The list is emptied before parsing, so if a malformed item throws
                        // partway through, the list holds only the items read before that one.
                        mEAlbumList.clear();
                        JSONObject obj = jsonObject.getJSONObject("data");
                        // Updated on every load, so the page limits follow the server's latest
                        // count.
                        mMaxPage = obj.getInt("totalPage");
                        JSONArray array = obj.getJSONArray("ealbumList");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            EAlbumBean bean = new EAlbumBean();
                            bean.setId(object.getString("id"));
                            bean.setCover(object.getString("image"));
                            bean.setIssue(object.getString("title"));
                            // ifCollected and ifzan are stored as ints; the adapter and the click
                            // handlers treat only 0 and 1 as known states.
                            bean.setCollected(object.getInt("ifCollected"));
                            bean.setLiked(object.getInt("ifzan"));
                            bean.setLikeNum(object.getInt("zanNum"));
                            // music is optional in the response; without it the bean's music id is
                            // never set.
                            if (object.has("music")) {
                                bean.setMusicId(object.getString("music"));
                            }
                            mEAlbumList.add(bean);
                        }
                        showEAlbumRecycleView();

                        // The grid is refreshed first, so an empty page clears the old cells and
                        // then shows the empty view over them.
                        if (mEAlbumList.size() > 0) {
                            mNoResultLayout.setVisibility(View.GONE);
                        } else {
                            mNoResultLayout.setVisibility(View.VISIBLE);
                        }
                    } else { // 获取数据失败，提示
                        ToastUtil.showShort(mActivity, dataInfo);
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
                // Errors are split by connection state: no network gives the offline message, and
                // anything else is reported as a server error.
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * 点赞，直接将对应item更新
     *
     * @param bean 对应的item
     */
    private void like(final EAlbumBean bean) {
        // 网络请求
        Map<String, String> params = new HashMap<>();
        // The request sends only the user and the album id; the like count shown comes from the
        // local bean and not from the server's answer.
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("ealbumId", bean.getId());

        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).ealbumAddZan(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String data) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String dataInfo = jsonObject.getString("info");
                    int dataCode = jsonObject.getInt("code");
                    if (dataCode == 0) { // 点赞成功
                        // Marks the bean as liked and adds one to its count locally, then redraws
                        // the grid so the cell shows the blue icon and the new number.
                        bean.setLiked(1);
                        bean.setLikeNum(bean.getLikeNum() + 1);
                        showEAlbumRecycleView();
                    } else { // 点赞失败，提示用户错误原因
                        ToastUtil.showShort(mActivity, dataInfo);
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
     * 取消点赞，直接将对应item更新
     *
     * @param bean 对应的item
     */
    private void cancelLike(final EAlbumBean bean) {
        // 网络请求
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("ealbumId", bean.getId());

        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).ealbumCancelZan(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String data) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String dataInfo = jsonObject.getString("info");
                    int dataCode = jsonObject.getInt("code");
                    if (dataCode == 0) { // 取消点赞成功
                        // Reverses like(): sets the flag to 0, takes one from the local count and
                        // redraws.
                        bean.setLiked(0);
                        bean.setLikeNum(bean.getLikeNum() - 1);
                        showEAlbumRecycleView();
                    } else { // 取消点赞失败，提示用户错误原因
                        ToastUtil.showShort(mActivity, dataInfo);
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
     * 收藏，直接将对应item更新
     *
     * @param bean 对应的item
     */
    private void collect(final EAlbumBean bean) {
        // 网络请求
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("ealbumId", bean.getId());

        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).ealbumAddCollect(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String data) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String dataInfo = jsonObject.getString("info");
                    int dataCode = jsonObject.getInt("code");
                    if (dataCode == 0) { // 收藏成功
                        // After a successful collect the grid is redrawn, and two events tell
                        // other screens to refresh their user info and their collected items.
                        bean.setCollected(1);
                        showEAlbumRecycleView();
                        EventBus.getDefault().post(new UpdateUserInfoEvent());
                        EventBus.getDefault().post(new UpdateCollectEvent());
                    } else { // 收藏失败，提示用户错误原因
                        ToastUtil.showShort(mActivity, dataInfo);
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
     * 取消收藏，直接将对应item更新
     *
     * @param bean 对应的item
     */
    private void cancelCollect(final EAlbumBean bean) {
        // 网络请求
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("ealbumId", bean.getId());

        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).ealbumCancelCollect(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String data) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String dataInfo = jsonObject.getString("info");
                    int dataCode = jsonObject.getInt("code");
                    if (dataCode == 0) { // 取消收藏成功
                        // Mirrors collect(): clears the flag, redraws, and posts the same two
                        // refresh events.
                        bean.setCollected(0);
                        showEAlbumRecycleView();
                        EventBus.getDefault().post(new UpdateUserInfoEvent());
                        EventBus.getDefault().post(new UpdateCollectEvent());
                    } else { // 取消收藏失败，提示用户错误原因
                        ToastUtil.showShort(mActivity, dataInfo);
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
     * 展示相册页面
     */
    private void showEAlbumRecycleView() {
        // Two cells share the screen width less 10 dp of gaps. For a 1080 px screen where 10 dp is
        // 30 px, the width is (1080 - 30) / 2 = 525 px.
        final int coverWidth = (int) ((DisplayUtil.getScreenWidth(mActivity) - DisplayUtil.dpToPx(mActivity, 10)) / 2);
        // The height follows a fixed 365 by 480 cover ratio, so a 525 px width gives 525 * 480 /
        // 365 = 690.4, cast to 690 px.
        final int coverHeight = (int) (coverWidth * 480f / 365f);

        // The adapter is built on the first call only. The anonymous class captures coverWidth and
        // coverHeight from that call, so later calls refresh the data but reuse the first sizes.
        if (mEAlbumAdapter == null) {
            mEAlbumAdapter = new RecyclerCommonAdapter<EAlbumBean>(mActivity, R.layout.item_ealbum, mEAlbumList) {
                @Override
                protected void convert(ViewHolder holder, final EAlbumBean bean, int position) {
                    LinearLayout root = holder.getView(R.id.ll_item_album_root);
                    RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(coverWidth, RecyclerView.LayoutParams.WRAP_CONTENT);
                    // Odd positions make up the right column of the two-column grid. Position 1
                    // sits in the first row and position 3 in the second.
                    if ((position + 1) % 2 == 0) { // 索引值为奇数，是右边那一列
                        if (position < 2) { // 在第一行
                            // The right column gets a 5 dp left margin, which together with the
                            // left column's 5 dp right margin makes the 10 dp gap. The 10 dp value
                            // is cast to int before it is halved, so an odd pixel count rounds
                            // down.
                            params.setMargins((int) DisplayUtil.dpToPx(mActivity, 5), (int) DisplayUtil.dpToPx(mActivity, 10) / 2, 0, 0);
                        } else { // 不在第一行
                            params.setMargins((int) DisplayUtil.dpToPx(mActivity, 10) / 2, (int) DisplayUtil.dpToPx(mActivity, 10), 0, 0);
                        }
                    } else { // 左边的
                        if (position < 2) { // 在第一行
                            // Left cells take a 5 dp right margin. First-row cells get a smaller
                            // top margin than later rows, which use the full 10 dp.
                            params.setMargins(0, (int) DisplayUtil.dpToPx(mActivity, 5), (int) DisplayUtil.dpToPx(mActivity, 10) / 2, 0);
                        } else { // 不在第一行
                            params.setMargins(0, (int) DisplayUtil.dpToPx(mActivity, 10), (int) DisplayUtil.dpToPx(mActivity, 10) / 2, 0);
                        }
                    }
                    // The root gets new fixed-width params on every bind, so a recycled view never
                    // keeps the margins of its previous position.
                    root.setLayoutParams(params);

                    FrameLayout coverFL = holder.getView(R.id.fl_item_album_cover);
                    // The cover frame's existing LinearLayout params are resized in place to the
                    // computed cover size.
                    LinearLayout.LayoutParams coverParams = (LinearLayout.LayoutParams) coverFL.getLayoutParams();
                    coverParams.width = coverWidth;
                    coverParams.height = coverHeight;
                    coverFL.setLayoutParams(coverParams);
                    Glide.with((Activity)mActivity).load(bean.getCover()).into((ImageView) holder.getView(R.id.iv_item_ealbum_cover));
                    TextView likeNumTV = holder.getView(R.id.tv_item_ealbum_like_num);
                    // Only the values 0 and 1 restyle the like text. Any other value leaves the
                    // icon and colour from whatever item this recycled view showed before.
                    switch (bean.getLiked()) {
                        case 0: {
                            likeNumTV.setCompoundDrawables(mZanGray, null, null, null);
                            likeNumTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark3));
                            break;
                        }
                        case 1: {
                            likeNumTV.setCompoundDrawables(mZanBlue, null, null, null);
                            likeNumTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue11));
                            break;
                        }
                    }
                    // Same rule for the collect icon: 0 shows gray, 1 shows orange, and any other
                    // value changes nothing.
                    switch (bean.getCollected()) {
                        case 0: {
                            holder.setImageResource(R.id.iv_item_ealbum_like, R.drawable.like_gray);
                            break;
                        }
                        case 1: {
                            holder.setImageResource(R.id.iv_item_ealbum_like, R.drawable.like_orange);
                            break;
                        }
                    }
                    holder.setText(R.id.tv_item_ealbum_like_issue, bean.getIssue());
                    // Counts of 1000 or more use the thousands formats. 3000 is exact and passes
                    // the integer 3; 1500 passes the float 1.5. Counts below 1000 are shown as
                    // plain numbers.
                    if (bean.getLikeNum() >= 1000) {
                        if (bean.getLikeNum() % 1000 == 0) {
                            holder.setText(R.id.tv_item_ealbum_like_num, getString(R.string.format_like_k_int, bean.getLikeNum() / 1000));
                        } else {
                            holder.setText(R.id.tv_item_ealbum_like_num, getString(R.string.format_like_k_dec, bean.getLikeNum() / 1000f));
                        }
                    } else {
                        holder.setText(R.id.tv_item_ealbum_like_num, "" + bean.getLikeNum());
                    }

                    // 添加点击事件
                    holder.getView(R.id.iv_item_ealbum_like).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tap sends the request opposite to the current flag; the flag
                            // itself changes only after the server reports success.
                            switch (bean.getCollected()) {
                                case 0: {
                                    collect(bean);
                                    break;
                                }
                                case 1: {
                                    cancelCollect(bean);
                                    break;
                                }
                            }
                        }
                    });

                    // Tapping the like count toggles the like state the same way, through like()
                    // or cancelLike().
                    holder.getView(R.id.tv_item_ealbum_like_num).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (bean.getLiked()) {
                                case 0: {
                                    like(bean);
                                    break;
                                }
                                case 1: {
                                    cancelLike(bean);
                                    break;
                                }
                            }
                        }
                    });

                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping anywhere else on the cell opens the preview screen for this
                            // bean.
                            EAlbumPreviewActivity3.open(mActivity,bean,1,"");
                        }
                    });
                }
            };

            mEAlbumRV.setLayoutManager(new GridLayoutManager(mActivity, 2));
            mEAlbumRV.setAdapter(mEAlbumAdapter);
        } else {
            mEAlbumAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 展示分享的popwindow
     */
    private void showSharePopupWindow() {
        // Tapping share while the panel is showing closes it. Otherwise a new panel is inflated
        // and shown, replacing the previous reference.
        if (mSharePopupWindow != null && mSharePopupWindow.isShowing()) {
            mSharePopupWindow.dismiss();
        } else {
            View view = mInflater.inflate(R.layout.popwindow_share, null);
            TextView circle = view.findViewById(R.id.tv_popwindow_share_wechat_circle);
            TextView friend = view.findViewById(R.id.tv_popwindow_share_wechat_friend);
            TextView cancel = view.findViewById(R.id.tv_popwindow_share_cancel);
            circle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops here with a toast when WechatUtil reports that WeChat is not
                    // installed, before any image work starts.
                    if (!WechatUtil.isWechatInstalled(LocalApplication.mIWXApi)) {
                        ToastUtil.showShort(mActivity, getString(R.string.prompt_please_install_wechat));
                        return;
                    }
                    // The share thumbnail comes from the first album entry on the current page. It
                    // is read on the UI thread before the worker starts, and with no entries the
                    // app logo is used.
                    final String cover = mEAlbumList.size() > 0 ? mEAlbumList.get(0).getCover() : null;
                    // A worker thread is needed because Glide's submit().get() blocks until the
                    // image is ready, and Glide does not allow that call on the main thread.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            Bitmap bitmap = null;
                            byte[] bytes = null;
                            if (cover != null) {
                                try {
                                    // If loading fails, the exception is printed and bitmap stays
                                    // null, so the share still goes out without a thumbnail.
                                    bitmap = Glide.with(mActivity)
                                            .asBitmap()
                                            .load(cover)
                                            .submit()
                                            .get();
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    bitmap = Glide.with(mActivity)
                                            .asBitmap()
                                            .load(R.mipmap.logo)
                                            .submit()
                                            .get();
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (bitmap != null) {
                                // ImageUtil receives the bitmap, the size argument 32 * 1024
                                // (32768), and the PNG format; if no bitmap was loaded, bytes
                                // stays null.
                                bytes = ImageUtil.getStaticSizeBitmapByteByBitmap(bitmap, 32 * 1024, Bitmap.CompressFormat.PNG);
                            }
                            // The link carries the user id and this screen's shop id as query
                            // parameters. The last argument, 0, is the only difference from the
                            // friend button, which passes 1.
                            WechatUtil.wechatShare("http://share.example/h5Album/albumList.html?userid=" + AccountManager.sUserBean.getId() + "&shopId=" + EAlbumActivity.this.mShopId, getString(R.string.e_album), "", bytes, 0);
                        }
                    };
                    thread.start();
                }
            });
            friend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!WechatUtil.isWechatInstalled(LocalApplication.mIWXApi)) {
                        ToastUtil.showShort(mActivity, getString(R.string.prompt_please_install_wechat));
                        return;
                    }
                    // Same flow as the circle button; only the last argument to wechatShare
                    // differs.
                    final String cover = mEAlbumList.size() > 0 ? mEAlbumList.get(0).getCover() : null;
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            Bitmap bitmap = null;
                            byte[] bytes = null;
                            if (cover != null) {
                                try {
                                    bitmap = Glide.with(mActivity)
                                            .asBitmap()
                                            .load(cover)
                                            .submit()
                                            .get();
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    bitmap = Glide.with(mActivity)
                                            .asBitmap()
                                            .load(R.mipmap.logo)
                                            .submit()
                                            .get();
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (bitmap != null) {
                                bytes = ImageUtil.getStaticSizeBitmapByteByBitmap(bitmap, 32 * 1024, Bitmap.CompressFormat.PNG);
                            }
                            // Passes 1 as the last argument, where the circle button passes 0.
                            WechatUtil.wechatShare("http://share.example/h5Album/albumList.html?userid=" + AccountManager.sUserBean.getId() + "&shopId=" + EAlbumActivity.this.mShopId, getString(R.string.e_album), "", bytes, 1);
                        }
                    };
                    thread.start();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() { // 取消
                @Override
                public void onClick(View view) {
                    // Reads the field when the button is tapped, so it closes the panel created
                    // just below.
                    mSharePopupWindow.dismiss();
                }
            });
            // The panel fills the whole screen and is placed at 0,0 with no gravity.
            mSharePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mSharePopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    @Override
    protected int getContentViewId() {
        // Layout for this screen, which must contain every id looked up in initView().
        return R.layout.activity_ealbum;
    }

    /**
     * 打开该Activity
     *
     * @param activity
     */
    public static void open(Activity activity, String shopId) {
        // Puts the shop id under shop_id, the key that initData() reads back. A null shopId is
        // passed through unchanged.
        Intent intent = new Intent(activity, EAlbumActivity.class);
        intent.putExtra("shop_id", shopId);
        activity.startActivity(intent);
    }
}
