/*
 * Shows the user's collected e-albums in a paged, pull-to-refresh list, and lets a long press
 * remove an album from the collection. Loading goes through getData, which sends the user id, an
 * optional keyword and the page to the myCollection request. Its callbacks finish whichever
 * gesture mDataStatus records, then rebuild or extend mOtherList and pass it to showRecycleView.
 * mPage and mDataStatus are shared by the gesture listeners, the cancel flow and the callbacks,
 * and a failed load-more rolls mPage back. When opened with the argument "collect", nothing is
 * fetched until updateKeyword supplies a non-empty keyword.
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
import com.valsavik.businessfastcircle.bean.EAlbumBean;
import com.valsavik.businessfastcircle.event.UpdateCollectEvent;
import com.valsavik.businessfastcircle.event.UpdateUserInfoEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.business.EAlbumPreviewActivity3;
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

/**
 * @describe  我的收藏（电子画册）fragment
 */

public class CollectOtherFragment extends BaseSearchFragment {
    private static final String TAG = "CollectOtherFragment";
    // 下拉刷新
    private static final int STATUS_REFRESH = 0x1;
    // 上拉加载更多
    private static final int STATUS_LOAD = 0x2;
    /**
     * Tells the shared callbacks which gesture to finish and whether a successful answer replaces
     * or extends the list; it is a single field, so only the mode set most recently is seen when
     * an answer arrives.
     */
    private int mDataStatus = STATUS_REFRESH;


    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView mOtherRV;
    private View mNoResultLayout;

    private RecyclerCommonAdapter<EAlbumBean> mOtherAdapter;
    /**
     * One-based page number. A load-more raises it before the request and lowers it again if the
     * request errors or returns a non-zero code, so the next load-more asks for the same page.
     */
    private int mPage = 1;
    /**
     * Collects albums across pages: load-more appends after earlier pages, and the list is cleared
     * only when a refresh succeeds with code 0.
     */
    private List<EAlbumBean> mOtherList = new ArrayList<>();

    /**
     * Kept so that a second long press while the popup is showing dismisses it instead of opening
     * another, and so that its buttons can dismiss it.
     */
    private PopupWindow mTipPopupWindow;

    // 是否从我的收藏中进入（为"collect"时，无关键词则不加载数据）
    private String mFromCollect;

    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_collect_other;
    }

    @Override
    public void initView() {
        // initData and initEvent use these views, so they must be found before either runs.
        mSmartRefreshLayout = (SmartRefreshLayout) byId(R.id.srl_fragment_collect_other);
        StyleUtil.setSmartRefreshStyle(mActivity, mSmartRefreshLayout);
        mOtherRV = (RecyclerView) byId(R.id.rv_fragment_collect_other);
        mNoResultLayout = byId(R.id.layout_content_empty);
    }

    @Override
    public void initData() {
        EventBus.getDefault().register(this);

        // The argument must be present, because mFromCollect is dereferenced here and again in
        // both gesture listeners.
        mFromCollect = getArguments().getString("collect_article");

        // Any other entry loads page one at once with the current keyword; the progress dialog
        // shown here is hidden by whichever getData callback runs.
        if (!mFromCollect.equals("collect")) {
            CustomDialogUtil.showProgress(mActivity, getString(R.string.in_loading));
            getData();
        } else {// 默认显示空布局
            mNoResultLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initEvent() {
        // 刷新
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh restarts from page one, and the mode is set before getData so the
                // callback finishes the refresh and clears the old items.
                mPage = 1;
                mDataStatus = STATUS_REFRESH;
                // In collect mode with no keyword no request is sent, so the refresh has to be
                // finished here; no callback would do it.
                if (mFromCollect.equals("collect") && TextUtils.isEmpty(mKeyword)) {
                    mNoResultLayout.setVisibility(View.VISIBLE);
                    refreshLayout.finishRefresh();
                } else {
                    getData();
                }
            }
        });
        // 加载更多
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is advanced before asking; for example, after pages 1 and 2 have loaded
                // mPage is 2 and this makes it 3.
                mPage++;
                mDataStatus = STATUS_LOAD;
                if (mFromCollect.equals("collect") && TextUtils.isEmpty(mKeyword)) {
                    mNoResultLayout.setVisibility(View.VISIBLE);
                    // No request is made, so the increment is undone and mPage stays at the last
                    // page actually loaded.
                    mPage--;
                    refreshLayout.finishLoadMore();
                } else {
                    getData();
                }
            }
        });
    }

    private void getData() {
        Map<String, String> params = new HashMap<>();
        // userId is sent only while a user bean exists; otherwise the request goes without it.
        if (AccountManager.sUserBean != null) {
            params.put("userId", AccountManager.sUserBean.getId());
        }
        // The keyword is sent only when non-empty; mKeyword is dereferenced here, so it must not
        // be null.
        if (!mKeyword.equals("")) {
            params.put("keyword", mKeyword);
        }
        params.put("type", "3");
        params.put("page", "" + mPage);
        // The page size is fixed at 10 items per request.
        params.put("pageCount", "10");
        LogUtil.e(TAG, params.toString());
        // The parameters go through encryptParams before the myCollection call, and enqueue runs
        // it asynchronously, so the callbacks read mDataStatus and mPage as they are when the
        // answer arrives.
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).
                myCollection(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        // The dialog is hidden before the isAdded check, so it is dismissed even
                        // when the answer is then ignored.
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, response);
                        // An answer that arrives after the user has left the collection is ignored.
                        if (!isAdded()) {
                            return;
                        }
                        // With only two modes, exactly one branch runs and ends the gesture that
                        // started this request.
                        switch (mDataStatus) {
                            case STATUS_REFRESH:
                                mSmartRefreshLayout.finishRefresh();
                                break;
                            case STATUS_LOAD:
                                mSmartRefreshLayout.finishLoadMore();
                                break;
                        }
                        try {
                            JSONObject jsb = new JSONObject(response);
                            String info = jsb.getString("info");
                            int code = jsb.getInt("code");
                            // Code 0 means success; data.collectList holds entries whose "ealbum"
                            // object supplies id, image, title and zanNum, while music and remark
                            // are optional keys on the entry itself.
                            if (code == 0) {
                                // Clearing happens only on a successful refresh, so a failed
                                // refresh leaves the previous items on screen.
                                if (mDataStatus == STATUS_REFRESH) {
                                    mOtherList.clear();
                                }
                                JSONObject dataObject = jsb.getJSONObject("data");

                                JSONArray collectListArray = dataObject.getJSONArray("collectList");
                                // A missing required key throws JSONException and jumps to the
                                // catch below, skipping showRecycleView for this answer.
                                for (int j = 0; j < collectListArray.length(); j++) {
                                    JSONObject collectObject = collectListArray.getJSONObject(j);
                                    JSONObject ealbumObject = collectObject.getJSONObject("ealbum");
                                    EAlbumBean ealbumBean = new EAlbumBean();
                                    ealbumBean.setId(ealbumObject.getString("id"));
                                    ealbumBean.setCover(ealbumObject.getString("image"));
                                    ealbumBean.setIssue(ealbumObject.getString("title"));
                                    if (collectObject.has("music")) {
                                        ealbumBean.setMusicId(collectObject.getString("music"));
                                    }
                                    ealbumBean.setLikeNum(ealbumObject.getInt("zanNum"));
                                    if (collectObject.has("remark")) {
                                        ealbumBean.setRemark(collectObject.getString("remark"));
                                    } else {
                                        // A missing remark is stored as an empty string.
                                        ealbumBean.setRemark("");
                                    }
                                    mOtherList.add(ealbumBean);
                                }

                                // The empty view depends on the whole list, not on this page, so a
                                // load-more that returns no items keeps the list shown.
                                if (mOtherList.size() > 0) {
                                    mNoResultLayout.setVisibility(View.GONE);
                                } else {
                                    mNoResultLayout.setVisibility(View.VISIBLE);
                                }
                                showRecycleView();
                            } else {
                                // On a non-zero code a refresh keeps the old list and page, while
                                // a load-more gives back the page it advanced; the server's info
                                // text is shown either way.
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
                    public void onError(Throwable throwable) {
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, throwable.getMessage());
                        // An answer that arrives after the user has left the collection is ignored.
                        if (!isAdded()) {
                            return;
                        }
                        // As in onSuccess, the current gesture is finished; a failed load-more
                        // also gives back its page, for example 3 goes back to 2.
                        switch (mDataStatus) {
                            case STATUS_REFRESH:
                                mSmartRefreshLayout.finishRefresh();
                                break;
                            case STATUS_LOAD:
                                mSmartRefreshLayout.finishLoadMore();
                                mPage--;
                                break;
                        }
                        // The toast tells a missing connection apart from any other failure.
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
    private void cancelCollect(String ealbumId) {
        Map<String, String> parmas = new HashMap<>();
        // Unlike getData, this dereferences sUserBean without a check, so a logged-in user is
        // required.
        parmas.put("userId", AccountManager.sUserBean.getId());
        parmas.put("ealbumId", ealbumId);
        LogUtil.e(TAG, parmas.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).
                ealbumCancelCollect(RequestManager.encryptParams(parmas))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, response);
                        try {
                            JSONObject jsb = new JSONObject(response);
                            String info = jsb.getString("info");
                            int code = jsb.getInt("code");
                            if (code == 0) {
                                // On success the list is reloaded here from the first page, and
                                // UpdateCollectEvent is posted. This fragment also subscribes to
                                // that event, so it triggers a further autoRefresh of itself.
                                mPage = 1;
                                mDataStatus = STATUS_REFRESH;
                                getData();
                                EventBus.getDefault().post(new UpdateUserInfoEvent());
                                EventBus.getDefault().post(new UpdateCollectEvent());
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

    private void showRecycleView() {
        // The adapter is built on the first successful load, which also attaches the
        // LinearLayoutManager; every later load only notifies it that the data changed.
        if (mOtherAdapter == null) {
            mOtherAdapter = new RecyclerCommonAdapter<EAlbumBean>(mActivity, R.layout.item_collect_other, mOtherList) {
                @Override
                protected void convert(ViewHolder holder, final EAlbumBean eAlbumBean, int position) {
                    Glide.with(mActivity).load(eAlbumBean.getCover()).into((RoundedImageView) holder.getView(R.id.tv_item_collect_other_cover));
                    holder.setText(R.id.tv_item_collect_other_title, eAlbumBean.getIssue());
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap opens the preview screen for this row's album.
                            EAlbumPreviewActivity3.open(mActivity, eAlbumBean, 1, "");
                        }
                    });
                    holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            showTipPopupWindow(eAlbumBean.getId());
                            // Returning true consumes the long press, so the tap listener does not
                            // also fire.
                            return true;
                        }
                    });
                }
            };
            mOtherRV.setLayoutManager(new LinearLayoutManager(mActivity));
            mOtherRV.setAdapter(mOtherAdapter);
        } else {
            mOtherAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示“取消收藏”弹窗
     */
    private void showTipPopupWindow(final String ealbumId) {
        // Works as a toggle: if the popup is showing, this call only dismisses it and ealbumId is
        // ignored; otherwise a new popup is built each time.
        if (mTipPopupWindow != null && mTipPopupWindow.isShowing()) {
            mTipPopupWindow.dismiss();
        } else {
            View contentView = mInflater.inflate(R.layout.popwindow_prompt_operate_two, null);
            TextView tv_prompt = (TextView) contentView.findViewById(R.id.tv_popwindow_prompt_operate_two_prompt);
            TextView tv_operate_one = (TextView) contentView.findViewById(R.id.tv_popwindow_prompt_operate_two_operate_one);
            TextView tv_operate_two = (TextView) contentView.findViewById(R.id.tv_popwindow_prompt_operate_two_operate_two);
            tv_operate_one.setText(R.string.cancel);
            tv_operate_two.setText(R.string.confirm);
            tv_operate_two.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue));
            tv_prompt.setText(R.string.confirm_cancel_collect_ealbum);
            tv_operate_one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cancel button just closes the popup without sending anything.
                    mTipPopupWindow.dismiss();
                }
            });
            tv_operate_two.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm starts the asynchronous cancel request and closes the popup at once,
                    // without waiting for the answer.
                    cancelCollect(ealbumId);
                    mTipPopupWindow.dismiss();
                }
            });
            // The popup fills the whole screen, with its content centred.
            mTipPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // 显示PopupWindow
            mTipPopupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
        }
    }

    @Override
    protected void updateKeyword(String keyword) {
        // An empty keyword only shows the empty view and leaves the adapter's items unchanged; a
        // non-empty one calls autoRefresh, which runs the refresh listener and reloads page one
        // with the new keyword.
        mKeyword = keyword;
        if (TextUtils.isEmpty(mKeyword)) {
            mNoResultLayout.setVisibility(View.VISIBLE);
        } else {
            mSmartRefreshLayout.autoRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCollectEvent(UpdateCollectEvent updateCollectEvent) {
        // Every UpdateCollectEvent, including the one this fragment posts after a cancel, triggers
        // a refresh on the main thread.
        mSmartRefreshLayout.autoRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This matches the register in initData, so the bus stops delivering events to this
        // fragment once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
