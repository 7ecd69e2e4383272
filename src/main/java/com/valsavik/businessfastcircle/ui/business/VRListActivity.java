/*
 * Shows one shop's VR entries as a paged two-column grid of cards and lets the user collect or
 * like each entry. The shop id arrives as an intent extra. getData fetches one page at a time into
 * mVRList, and the shared mPage and mDataStatus fields decide whether a response replaces or
 * extends that list. showVRRecycleView builds the adapter once over mVRList and afterwards only
 * notifies it. The four toggle methods each send one request, change the tapped bean in place only
 * after the server confirms, and redraw the whole grid. The network callbacks use views and
 * drawables that initView assigns.
 */
package com.valsavik.businessfastcircle.ui.business;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.VRBean;
import com.valsavik.businessfastcircle.event.UpdateCollectEvent;
import com.valsavik.businessfastcircle.event.UpdateUserInfoEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.VRActivity;
import com.valsavik.businessfastcircle.util.CustomDialogUtil;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.StyleUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen with a refreshable grid; initView, initData and initEvent are the BaseActivity hooks this
 * class fills in.
 */
public class VRListActivity extends BaseActivity {
    private static final String TAG = "VRListActivity";

    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView mVRRV;
    private View mEmptyView;

    /**
     * Filled from the "shop_id" extra that open() writes; getStringExtra gives null when the
     * screen is started without it.
     */
    private String mShopId;
    /**
     * Created on the first successful load and backed by mVRList itself, so later list changes
     * only need a notify.
     */
    private RecyclerCommonAdapter<VRBean> mVRAdapter;
    /**
     * Set by the refresh listener before each getData call; it picks the indicator to stop and
     * whether a successful page clears or extends mVRList. It starts as refresh so the first load
     * replaces the empty list.
     */
    private int mDataStatus = STATUS_REFRESH;
    private static final int STATUS_REFRESH = 1;
    private static final int STATUS_LOAD = 2;
    /**
     * One-based page sent to the server; load-more raises it before the request and failures lower
     * it again, so it tracks the last page that loaded.
     */
    private int mPage = 1;
    /**
     * Page size sent as pageCount with every list request.
     */
    public static final int ONE_PAGE_COUNT = 10;
    /**
     * Shared by the adapter and every callback: refresh clears it, load-more appends, and the
     * toggles change its items in place.
     */
    private List<VRBean> mVRList = new ArrayList<>();

    /**
     * Built once in initView with explicit bounds, because setCompoundDrawables draws nothing for
     * a drawable whose bounds are empty.
     */
    Drawable mZanGray;
    Drawable mZanBlue;

    /**
     * The extra key must match the one initData reads.
     */
    public static void open(Activity activity, String shopId) {
        Intent intent = new Intent(activity, VRListActivity.class);
        intent.putExtra("shop_id", shopId);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_vr_list;
    }

    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_top_bar_back);

        mTitleTV = (TextView) byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.vr_title));

        mSmartRefreshLayout = (SmartRefreshLayout) byId(R.id.srl_activity_vr_list);
        StyleUtil.setSmartRefreshStyle(mActivity, mSmartRefreshLayout);

        mVRRV = (RecyclerView) byId(R.id.rv_activity_vr_list);

        mEmptyView = byId(R.id.layout_content_empty);

        mZanGray = ContextCompat.getDrawable(mActivity, R.drawable.icon_zan_gray);
        // Bounds at the drawable's minimum size let the like count show the icon at its natural
        // size.
        mZanGray.setBounds(0, 0, mZanGray.getMinimumWidth(), mZanGray.getMinimumHeight());
        mZanBlue = ContextCompat.getDrawable(mActivity, R.drawable.icon_article_zan_blue);
        mZanBlue.setBounds(0, 0, mZanBlue.getMinimumWidth(), mZanBlue.getMinimumHeight());
    }

    @Override
    public void initData() {
        // Null when open() was not used; it is then stored as a null value in the request map.
        mShopId = getIntent().getStringExtra("shop_id");

        // The progress dialog covers only the first load; pull-to-refresh and load-more use the
        // layout's own indicators.
        CustomDialogUtil.showProgress(mActivity, getString(R.string.in_loading));
        getData();
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);

        mSmartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // The page is advanced before the request; a failed page undoes this so the next
                // load-more asks for the same page again.
                ++mPage;
                mDataStatus = STATUS_LOAD;
                getData();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Refresh restarts at page one and marks the response to replace the list, not
                // extend it.
                mPage = 1;
                mDataStatus = STATUS_REFRESH;
                getData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the top bar back area is registered with this listener.
        if (v.getId() == R.id.ll_layout_top_bar_back) {
            finish();
        }
    }

    /**
     * Sends one page request for the current mPage and merges the reply into mVRList according to
     * mDataStatus. For example, after two successful pages mPage is 2 and the list holds up to 20
     * entries; a pull-to-refresh sets mPage to 1, and the next successful reply clears the list
     * and fills it with the first page again.
     */
    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("shopId", mShopId);
        params.put("page", "" + mPage);
        params.put("pageCount", "" + ONE_PAGE_COUNT);
        // The user id lets the server fill the per-user ifCollected and ifzan flags;
        // AccountManager.sUserBean must be non-null when this runs.
        params.put("userId", AccountManager.sUserBean.getId());

        LogUtil.e(TAG, params.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getVRList(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        CustomDialogUtil.hideProgress();

                        LogUtil.e(TAG, result);

                        // The indicator is stopped before parsing, so a reply that fails to parse
                        // still ends the spinner.
                        switch (mDataStatus) {
                            case STATUS_REFRESH:
                                mSmartRefreshLayout.finishRefresh();
                                break;
                            case STATUS_LOAD:
                                mSmartRefreshLayout.finishLoadMore();
                                break;
                        }
                        try {
                            JSONObject response = new JSONObject(result);
                            // info is read before code is checked, so a reply that lacks it goes
                            // to the catch block even when code is 0, and the list is left as it
                            // was.
                            String info = response.getString("info");
                            switch (response.getInt("code")) {
                                case 0:
                                    // Clearing happens only after a successful refresh, so a
                                    // failed refresh keeps the old cards on screen.
                                    if (mDataStatus == STATUS_REFRESH) {
                                        mVRList.clear();
                                    }

                                    JSONObject data = response.getJSONObject("data");
                                    JSONArray array = data.getJSONArray("view720List");
                                    // Every field is read strictly. A missing or non-numeric field
                                    // throws inside the loop, which leaves the items already added
                                    // in mVRList without redrawing the grid.
                                    for (int i = 0; i < array.length(); ++i) {
                                        JSONObject object = array.getJSONObject(i);
                                        VRBean vrBean = new VRBean();
                                        vrBean.setId(object.getString("id"));
                                        vrBean.setTitle(object.getString("title"));
                                        vrBean.setUrl(object.getString("url"));
                                        vrBean.setCover(object.getString("image"));
                                        // ifCollected and ifzan are 0/1 flags that the binding
                                        // code and the click handlers switch on; any other value
                                        // matches no case there.
                                        vrBean.setCollected(object.getInt("ifCollected"));
                                        vrBean.setLiked(object.getInt("ifzan"));
                                        vrBean.setLikeNum(object.getInt("zanNum"));

                                        mVRList.add(vrBean);
                                    }

                                    // This also runs for an empty page, so the empty view is shown
                                    // or hidden on every successful reply.
                                    showVRRecycleView();

                                    break;
                                default:
                                    // A failed load-more gives its page number back; a failed
                                    // refresh keeps page 1.
                                    if (mDataStatus == STATUS_LOAD) {
                                        --mPage;
                                    }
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
                        CustomDialogUtil.hideProgress();

                        LogUtil.e(TAG, e.getMessage());

                        switch (mDataStatus) {
                            case STATUS_REFRESH:
                                mSmartRefreshLayout.finishRefresh();
                                break;
                            case STATUS_LOAD:
                                mSmartRefreshLayout.finishLoadMore();
                                break;
                        }
                        // This undoes the advance made in onLoadMore, for the same reason as the
                        // non-zero code branch above.
                        if (mDataStatus == STATUS_LOAD) {
                            --mPage;
                        }
                        // Whether the device is connected picks between the offline message and
                        // the server-error message.
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * Called after each successful page and after each confirmed toggle. It shows the empty view
     * when mVRList has no items, creates the adapter and grid on the first call, and on later
     * calls only runs notifyDataSetChanged, which rebinds every visible card.
     */
    private void showVRRecycleView() {
        // Two columns with a 10dp gap; covers keep a 365:480 aspect ratio
        final int coverWidth = (int) ((DisplayUtil.getScreenWidth(mActivity) - DisplayUtil.dpToPx(mActivity, 10)) / 2.0f);
        // Worked example: on a 1080px-wide screen at density 3, 10dp is 30px, so the width is
        // (1080 - 30) / 2 = 525 and the height is 525 * 480 / 365 = 690. The anonymous adapter
        // keeps the values from the call that created it.
        final int coverHeight = (int) (coverWidth * 480.0f / 365.0f);

        // An empty first page or an empty refresh shows the placeholder, and any item hides it.
        if (mVRList.size() > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }

        // The adapter wraps mVRList directly, so new items appended to that list appear after the
        // notify in the else branch.
        if (mVRAdapter == null) {
            mVRAdapter = new RecyclerCommonAdapter<VRBean>(mActivity, R.layout.item_vr_list, mVRList) {
                @Override
                protected void convert(ViewHolder holder, final VRBean vrBean, final int position) {
                    LinearLayout rootLL = holder.getView(R.id.ll_item_vr_list_root);
                    // New params are built on every bind, so a recycled card always gets the width
                    // and margins for its current position.
                    RecyclerView.LayoutParams rootParams = new RecyclerView.LayoutParams(coverWidth, RecyclerView.LayoutParams.WRAP_CONTENT);
                    // Right column gets its gap on the left, left column on the right; first row has a smaller top margin
                    if ((position + 1) % 2 == 0) {
                        if (position < 2) {
                            rootParams.setMargins((int) DisplayUtil.dpToPx(mActivity, 5), (int) DisplayUtil.dpToPx(mActivity, 10) / 2, 0, 0);
                        } else {
                            rootParams.setMargins((int) DisplayUtil.dpToPx(mActivity, 10) / 2, (int) DisplayUtil.dpToPx(mActivity, 10), 0, 0);
                        }
                    } else {
                        if (position < 2) {
                            rootParams.setMargins(0, (int) DisplayUtil.dpToPx(mActivity, 5), (int) DisplayUtil.dpToPx(mActivity, 10) / 2, 0);
                        } else {
                            rootParams.setMargins(0, (int) DisplayUtil.dpToPx(mActivity, 10), (int) DisplayUtil.dpToPx(mActivity, 10) / 2, 0);
                        }
                    }
                    rootLL.setLayoutParams(rootParams);

                    FrameLayout coverFL = holder.getView(R.id.fl_item_vr_list_cover);
                    // The cast requires the cover's parent in item_vr_list to be a LinearLayout;
                    // any other parent throws ClassCastException here.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) coverFL.getLayoutParams();
                    params.width = coverWidth;
                    params.height = coverHeight;
                    coverFL.setLayoutParams(params);

                    // Glide loads the cover URL from the list reply into the card image, using the
                    // activity as its lifecycle owner.
                    Glide.with((Activity) mActivity).
                            load(vrBean.getCover()).
                            into((ImageView) holder.getView(R.id.iv_item_vr_list_cover));

                    TextView likeNumTV = holder.getView(R.id.tv_item_vr_list_like_num);
                    // The icon and text color follow the liked flag; a value other than 0 or 1
                    // leaves whatever the recycled view last showed.
                    switch (vrBean.getLiked()) {
                        case 0:
                            likeNumTV.setCompoundDrawables(mZanGray, null, null, null);
                            likeNumTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark3));
                            break;
                        case 1:
                            likeNumTV.setCompoundDrawables(mZanBlue, null, null, null);
                            likeNumTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue11));
                            break;
                    }

                    // The collect icon follows the collected flag in the same 0/1 way.
                    switch (vrBean.getCollected()) {
                        case 0:
                            holder.setImageResource(R.id.iv_item_vr_list_like, R.drawable.like_gray);
                            break;
                        case 1:
                            holder.setImageResource(R.id.iv_item_vr_list_like, R.drawable.like_orange);
                            break;
                    }
                    holder.setText(R.id.tv_item_vr_list_like_issue, vrBean.getTitle());
                    // Counts of 1000 and up use the "k" formats. 2000 passes the int 2 to
                    // format_like_k_int, 1500 passes 1.5f to format_like_k_dec, and 999 is shown
                    // as plain digits.
                    if (vrBean.getLikeNum() >= 1000) {
                        if (vrBean.getLikeNum() % 1000 == 0) {
                            holder.setText(R.id.tv_item_vr_list_like_num, "" + getString(R.string.format_like_k_int, vrBean.getLikeNum() / 1000));
                        } else {
                            holder.setText(R.id.tv_item_vr_list_like_num, "" + getString(R.string.format_like_k_dec, vrBean.getLikeNum() / 1000f));
                        }
                    } else {
                        holder.setText(R.id.tv_item_vr_list_like_num, "" + vrBean.getLikeNum());
                    }
                    // The flag is read when the icon is tapped, not when the card is bound, so a
                    // confirmed toggle makes the next tap send the opposite request.
                    holder.getView(R.id.iv_item_vr_list_like).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (vrBean.getCollected()) {
                                case 0:
                                    collect(vrBean);
                                    break;
                                case 1:
                                    cancelCollect(vrBean);
                                    break;
                            }
                        }
                    });
                    // Tapping the like count toggles the like, following the same pattern as the
                    // collect icon.
                    holder.getView(R.id.tv_item_vr_list_like_num).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (vrBean.getLiked()) {
                                case 0:
                                    like(vrBean);
                                    break;
                                case 1:
                                    cancelLike(vrBean);
                                    break;
                            }
                        }
                    });
                    // Tapping anywhere else on the card opens the VR page for the entry's url.
                    holder.getConvertView().setOnClickListener((v) -> {
                        VRActivity.open(mActivity, vrBean.getUrl());
                    });
                }
            };
            // The two-span grid matches the half-screen card width computed above.
            mVRRV.setLayoutManager(new GridLayoutManager(mActivity, 2));
            mVRRV.setAdapter(mVRAdapter);
        } else {
            mVRAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks the server to collect the entry for the current user. On code 0 the bean is marked
     * collected, the grid is redrawn, and two events go to the default EventBus for any
     * subscribers that show user or collection data. On failure the bean is untouched, so the icon
     * keeps its old state.
     */
    final void collect(VRBean vrBean) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("viewId", vrBean.getId());

        LogUtil.e(TAG, params.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .collectVR(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        DialogUtil.hideProgress();

                        LogUtil.e(TAG, result);

                        try {
                            JSONObject response = new JSONObject(result);
                            String info = response.getString("info");
                            switch (response.getInt("code")) {
                                case 0:
                                    // The flag changes only after the server confirms, so the icon
                                    // flips after the round trip, not on the tap.
                                    vrBean.setCollected(1);

                                    showVRRecycleView();

                                    EventBus.getDefault().post(new UpdateUserInfoEvent());
                                    EventBus.getDefault().post(new UpdateCollectEvent());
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
     * Undoes a collect for the current user. On code 0 the flag is set back to 0, the grid is
     * redrawn, and the same two events are posted as after a collect.
     */
    final void cancelCollect(VRBean vrBean) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("viewId", vrBean.getId());

        LogUtil.e(TAG, params.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .cancelCollectVR(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        DialogUtil.hideProgress();

                        LogUtil.e(TAG, result);

                        try {
                            JSONObject response = new JSONObject(result);
                            String info = response.getString("info");
                            switch (response.getInt("code")) {
                                case 0:
                                    // The next tap on this card's icon now calls collect again.
                                    vrBean.setCollected(0);

                                    showVRRecycleView();

                                    EventBus.getDefault().post(new UpdateUserInfoEvent());
                                    EventBus.getDefault().post(new UpdateCollectEvent());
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
     * Likes the entry for the current user. On success the count is raised locally, with no reload
     * of the list, and the grid is redrawn. No events are posted, unlike the collect path.
     */
    final void like(VRBean vrBean) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("viewId", vrBean.getId());

        LogUtil.e(TAG, params.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .likeVR(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        DialogUtil.hideProgress();

                        LogUtil.e(TAG, result);

                        try {
                            JSONObject response = new JSONObject(result);
                            String info = response.getString("info");
                            switch (response.getInt("code")) {
                                case 0:
                                    vrBean.setLiked(1);
                                    // Worked example: 999 becomes 1000, so the card switches from
                                    // plain digits to format_like_k_int with the value 1.
                                    vrBean.setLikeNum(vrBean.getLikeNum() + 1);

                                    showVRRecycleView();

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
     * Removes the user's like. On success the flag goes to 0 and the local count drops by one,
     * then the grid is redrawn.
     */
    final void cancelLike(VRBean vrBean) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("viewId", vrBean.getId());

        LogUtil.e(TAG, params.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .cancelLikeVR(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        DialogUtil.hideProgress();

                        LogUtil.e(TAG, result);

                        try {
                            JSONObject response = new JSONObject(result);
                            String info = response.getString("info");
                            switch (response.getInt("code")) {
                                case 0:
                                    vrBean.setLiked(0);
                                    // Worked example: 1000 becomes 999, so the card goes back to
                                    // plain digits; 1500 becomes 1499 and is shown through
                                    // format_like_k_dec with 1.499f.
                                    vrBean.setLikeNum(vrBean.getLikeNum() - 1);

                                    showVRRecycleView();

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
}
