/*
 * Shows the signed-in user's collected VR items as a paged list and lets the user remove one
 * through a long-press confirmation popup. initView finds the views, then initData registers with
 * EventBus and either loads the first page at once or, when the "collect_article" argument equals
 * "collect", shows only the empty view until a non-empty keyword arrives through updateKeyword.
 * Pull-to-refresh and load-more both call getData after setting the shared mPage and mDataStatus,
 * which its callback reads to decide which indicator to close and whether to replace or extend
 * mVRList. A successful removal reloads page one and posts UpdateUserInfoEvent and
 * UpdateCollectEvent, and updateCollectEvent answers that event with an automatic refresh.
 */
package com.valsavik.businessfastcircle.ui.mine.collect;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.bean.VRBean;
import com.valsavik.businessfastcircle.event.UpdateCollectEvent;
import com.valsavik.businessfastcircle.event.UpdateUserInfoEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.VRActivity;
import com.valsavik.businessfastcircle.ui.search.BaseSearchFragment;
import com.valsavik.businessfastcircle.util.CustomDialogUtil;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.StyleUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectVRFragment extends BaseSearchFragment {

    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView mVRRV;
    private RecyclerCommonAdapter<VRBean> mVRAdapter;
    private View mEmptyView;
    /**
     * Argument read in initData; the value "collect" means no list is requested while the search
     * keyword is empty.
     */
    private String mFromCollect;

    /**
     * Holds the confirmation popup; a new one is built each time it is opened, and the field lets
     * the button handlers and the next long press reach it.
     */
    private PopupWindow mTipPopupWindow;

    /**
     * Backing list handed to the adapter; refreshes clear it before filling, load-more appends to
     * it.
     */
    private List<VRBean> mVRList = new ArrayList<>();

    private static final String TAG = "CollectVRFragment";
    private static final int STATUS_REFRESH = 1;
    private static final int STATUS_LOAD = 2;
    /**
     * Records which gesture started the pending request; getData's callbacks read it to close the
     * matching indicator and to choose between replacing and appending.
     */
    private int mDataStatus = STATUS_REFRESH;
    /**
     * One-based page sent to the server; load-more raises it before the request and the callbacks
     * lower it again when that load fails.
     */
    private int mPage = 1;

    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_collect_vr;
    }

    @Override
    protected void updateKeyword(String keyword) {
        // An empty keyword only shows the empty view; a non-empty one triggers autoRefresh, which
        // runs the refresh listener from initEvent and so reloads page one with the keyword.
        mKeyword = keyword;
        if (TextUtils.isEmpty(mKeyword)) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mSmartRefreshLayout.autoRefresh();
        }
    }

    @Override
    public void initView() {
        mSmartRefreshLayout = (SmartRefreshLayout) byId(R.id.srl_fragment_collect_vr);
        StyleUtil.setSmartRefreshStyle(mActivity, mSmartRefreshLayout);
        mVRRV = (RecyclerView) byId(R.id.rv_fragment_collect_vr);
        mEmptyView = byId(R.id.layout_content_empty);
    }

    @Override
    public void initData() {
        // Registered here and unregistered in onDestroy, so updateCollectEvent receives events
        // only between those two calls.
        EventBus.getDefault().register(mFragment);
        // The arguments must carry this key; the value is compared with equals here and in both
        // listeners.
        mFromCollect = getArguments().getString("collect_article");
        // Any value other than "collect" shows the progress dialog and requests page one straight
        // away; getData's callbacks hide that dialog.
        if (!mFromCollect.equals("collect")) {
            CustomDialogUtil.showProgress(mActivity, getString(R.string.in_loading));
            getData();
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initEvent() {
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Both fields are set before getData because its callback reads them to clear the
                // list and close the refresh indicator.
                mPage = 1;
                mDataStatus = STATUS_REFRESH;

                // In collect mode with no keyword no request is made, so the indicator is closed
                // here; no callback would close it otherwise.
                if (mFromCollect.equals("collect") && TextUtils.isEmpty(mKeyword)) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    refreshLayout.finishRefresh();
                } else {
                    getData();
                }
            }
        });
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is advanced before the request, for example from 2 to 3; a failed load
                // steps it back to 2 so the next load-more asks for the same page.
                mPage++;
                mDataStatus = STATUS_LOAD;

                if (mFromCollect.equals("collect") && TextUtils.isEmpty(mKeyword)) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    refreshLayout.finishLoadMore();
                } else {
                    getData();
                }
            }
        });
    }

    /**
     * 显示列表
     */
    private void showRecycleView() {
        // The empty view follows the list size on every successful load, including a refresh that
        // returns no items.
        if (mVRList.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
        // 如果 adapter为空 ， 新建下
        if (mVRAdapter == null) {
            // The adapter is built once over mVRList itself, so later loads that change that list
            // only need notifyDataSetChanged.
            mVRAdapter = new RecyclerCommonAdapter<VRBean>(mActivity, R.layout.item_collect_vr, mVRList) {
                @Override
                protected void convert(ViewHolder holder, VRBean vrBean, int position) {
                    // cover
                    Glide.with(mActivity)
                            .load(vrBean.getCover())
                            .into((RoundedImageView) holder.getView(R.id.tv_item_collect_vr_cover));
                    // title
                    holder.setText(R.id.tv_item_collect_vr_title, vrBean.getTitle());
                    // 设置点击事件
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A tap opens the item's url in VRActivity.
                            VRActivity.open(mActivity, vrBean.getUrl());
                        }
                    });
                    // 设置长按事件
                    holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // A long press asks to remove this item; returning true consumes the
                            // long press so the click listener does not also fire.
                            showTipPopupWindow(vrBean.getId());
                            return true;
                        }
                    });
                }
            };
            // 设置layoutManager
            mVRRV.setLayoutManager(new LinearLayoutManager(mActivity));
            // 设置适配器
            mVRRV.setAdapter(mVRAdapter);
        }
        // 如果 adapter不为空 ， 只刷新数据
        else {
            mVRAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示提示框
     */
    private void showTipPopupWindow(final String id) {
        // Acts as a toggle: if the popup is already showing, the call only dismisses it and does
        // not open a new one for this id.
        if (mTipPopupWindow != null && mTipPopupWindow.isShowing()) {
            mTipPopupWindow.dismiss();
        } else {
            View contentView = mInflater.inflate(R.layout.popwindow_prompt_operate_two, null);
            // 初始化控件
            TextView promptTextView = contentView.findViewById(R.id.tv_popwindow_prompt_operate_two_prompt);
            TextView operateOneView = contentView.findViewById(R.id.tv_popwindow_prompt_operate_two_operate_one);
            TextView operateTwoView = contentView.findViewById(R.id.tv_popwindow_prompt_operate_two_operate_two);
            // 设置控件
            operateOneView.setText(R.string.cancel);
            operateTwoView.setText(R.string.confirm);
            operateTwoView.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue));
            promptTextView.setText(R.string.confirm_cancel_collect_vr);
            // 取消按钮的点击事件
            operateOneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cancel button only closes the popup; nothing is sent.
                    mTipPopupWindow.dismiss();
                }
            });
            // 确定按钮的点击事件
            operateTwoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the removal and closes the popup at once; the list is reloaded only
                    // when the server confirms.
                    cancelCollect(id);
                    mTipPopupWindow.dismiss();
                }
            });
            // 初始化PopupWindow的宽和高
            int popupWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            // Both sizes fill the parent, so the popup covers the screen and is shown centred on
            // it.
            int popupHeight = ViewGroup.LayoutParams.MATCH_PARENT;
            // 初始化PopupWindow
            mTipPopupWindow = new PopupWindow(contentView, popupWidth, popupHeight);
            // 显示PopupWindow
            mTipPopupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
        }
    }

    private void getData() {
        Map<String, String> params = new HashMap<>();
        // 用户ID
        if (AccountManager.sUserBean != null) {
            // userId is sent only when a user is signed in.
            params.put("userId", AccountManager.sUserBean.getId());
        }
        // 关键字
        if (!mKeyword.equals("")) {
            // The keyword is sent only when it is non-empty; mKeyword must not be null here, since
            // equals is called on it.
            params.put("keyword", mKeyword);
        }
        // 4-VR类型
        params.put("type", "4");
        // Pages are requested ten items at a time, with "type" fixed to "4" for VR items.
        params.put("page", mPage + "");
        params.put("pageCount", "10");

        // The parameters are encrypted by RequestManager and the request is enqueued, so the
        // result arrives later in one of the two callbacks below.
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .myCollection(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        // The progress dialog is hidden before the isAdded check, so it closes
                        // even when the rest of the answer is ignored.
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, result);
                        // An answer that arrives after the user has left the collection is ignored.
                        if (!isAdded()) {
                            return;
                        }

                        // Closes only the indicator that belongs to the gesture that started this
                        // request.
                        switch (mDataStatus) {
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
                            // Code 0 means success; a refresh clears the list first so page one
                            // replaces the old items, while a load-more keeps them and appends.
                            if (jsonObject.getInt("code") == 0) {
                                if (mDataStatus == STATUS_REFRESH) {
                                    mVRList.clear();
                                }
                                // Each entry is expected as data.collectList[i].view720 with id,
                                // title, url and image; a missing key throws JSONException, and
                                // items already appended before the throw stay in the list without
                                // the view being updated.
                                JSONArray vrArray = jsonObject.getJSONObject("data").getJSONArray("collectList");

                                for (int i = 0; i < vrArray.length(); i++) {
                                    JSONObject jsonObjectView = vrArray.getJSONObject(i).getJSONObject("view720");
                                    VRBean vrBean = new VRBean();
                                    vrBean.setId(jsonObjectView.getString("id"));
                                    vrBean.setTitle(jsonObjectView.getString("title"));
                                    vrBean.setUrl(jsonObjectView.getString("url"));
                                    vrBean.setCover(jsonObjectView.getString("image"));
                                    mVRList.add(vrBean);
                                }
                                showRecycleView();
                            } else {
                                if (mDataStatus == STATUS_LOAD) {
                                    // A rejected load-more takes the page back, so the next
                                    // attempt asks for the same page again.
                                    mPage--;
                                }
                                ToastUtil.showShort(mActivity, info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.e(TAG, e.getMessage());
                            // Unparsable answers show a generic data error; the page number is
                            // left unchanged here.
                            ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, throwable.getMessage());
                        // An answer that arrives after the user has left the collection is ignored.
                        if (!isAdded()) {
                            return;
                        }

                        switch (mDataStatus) {
                            case STATUS_REFRESH:
                                mSmartRefreshLayout.finishRefresh();
                                break;
                            case STATUS_LOAD:
                                mSmartRefreshLayout.finishLoadMore();
                                // A failed load-more also steps the page back; a failed refresh
                                // needs no rollback because it always starts from page one.
                                mPage--;
                                break;
                        }

                        // 状态 判断网络是否连接 还是服务器的问题
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * 取消收藏
     */
    private void cancelCollect(final String id) {
        Map<String, String> params = new HashMap<>();
        // Unlike getData, this reads the user id without a null check, so a signed-in user is
        // required.
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("viewId", id);
        LogUtil.e(TAG, params.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .cancelCollectVR(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        // Hides the progress dialog kept by DialogUtil; getData uses
                        // CustomDialogUtil for its own dialog.
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, result);

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String info = jsonObject.getString("info");
                            if (jsonObject.getInt("code") == 0) {
                                // Reloads from the first page, replacing the list.
                                mPage = 1;
                                mDataStatus = STATUS_REFRESH;
                                getData();
                                // Other subscribers are told that user data and the collection
                                // changed; this fragment's own updateCollectEvent also answers the
                                // second event with an automatic refresh.
                                EventBus.getDefault().post(new UpdateUserInfoEvent());
                                EventBus.getDefault().post(new UpdateCollectEvent());
                            } else {
                                // The server's info text is shown as given when it refuses the
                                // removal.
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

                        // 状态 判断网络是否连接 还是服务器的问题
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCollectEvent(UpdateCollectEvent updateCollectEvent) {
        // autoRefresh goes through the same refresh listener as a pull-down, so collect mode with
        // no keyword still shows only the empty view.
        mSmartRefreshLayout.autoRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in initData.
        EventBus.getDefault().unregister(mFragment);
    }

}
