/*
 * Lists the user's collected articles in a paged pull-to-refresh RecyclerView, filtered by the
 * keyword that BaseSearchFragment passes to updateKeyword. initData reads the collect_article
 * argument: outside collect mode it loads page 1 at once, while in collect mode it shows the empty
 * view until a keyword arrives. The refresh and load-more listeners set mPage and mDataStatus
 * before calling getData. Its callbacks read mDataStatus to decide which spinner to finish,
 * whether to replace or append to mArticleList, and whether to roll mPage back. A long press on a
 * row offers to cancel that collection; success reloads the list and posts events. The EventBus
 * registration made in initData is released in onDestroy.
 */
package com.valsavik.businessfastcircle.ui.mine.collect;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.bean.ArticleBean;
import com.valsavik.businessfastcircle.event.UpdateCollectEvent;
import com.valsavik.businessfastcircle.event.UpdateUserInfoEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.business.ArticleDetailActivity;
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
 * 收藏文章
 */
public class CollectArticleFragment extends BaseSearchFragment {
    private static final String TAG = "CollectArticleFragment";

    /**
     * Records which gesture started the pending request, so the callbacks can finish the matching
     * spinner and choose between replacing and appending.
     */
    private static final int STATUS_REFRESH = 1;
    private static final int STATUS_LOAD = 2;

    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView mArticleRV;
    private RecyclerCommonAdapter<ArticleBean> mArticleAdapter;
    private PopupWindow mTipPopupWindow;

    private View mNoResultLayout;
    /**
     * Holds the mode of the most recently started request; the callbacks read it when they run,
     * not when the request was sent.
     */
    private int mDataStatus = STATUS_REFRESH;
    /**
     * One-based page number sent as page. Load more increments it before the request, and every
     * failure path decrements it, so it keeps pointing at the last page that loaded: with pages 1
     * and 2 loaded it becomes 3, and a failure returns it to 2.
     */
    private int mPage = 1;
    private String mFromCollect;//是否来自收藏界面

    /**
     * The same list instance is given to the adapter, so it is changed in place and then redrawn
     * through notifyDataSetChanged.
     */
    private List<ArticleBean> mArticleList = new ArrayList<>();

    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_collect_article;
    }

    /**
     * An empty keyword only shows the empty view; it neither clears the list nor sends a request.
     * A non-empty keyword calls autoRefresh, which runs the refresh listener and loads page 1 with
     * the new keyword.
     */
    @Override
    protected void updateKeyword(String keyword) {
        mKeyword = keyword;
        if (TextUtils.isEmpty(mKeyword)) {
            mNoResultLayout.setVisibility(View.VISIBLE);
        } else {
            mSmartRefreshLayout.autoRefresh();
        }
    }

    @Override
    public void initView() {
        mSmartRefreshLayout = byId(R.id.srl_fragment_collect_article);
        StyleUtil.setSmartRefreshStyle(mActivity, mSmartRefreshLayout);

        mArticleRV = byId(R.id.rv_fragment_collect_article);
        mNoResultLayout = byId(R.id.layout_content_empty);
    }

    @Override
    public void initData() {
        EventBus.getDefault().register(this);
        // The collect_article argument must be present, because equals is called on it directly.
        mFromCollect = getArguments().getString("collect_article");
        if (!mFromCollect.equals("collect")) {
            // Outside collect mode the first page loads immediately, and the callbacks hide the
            // progress dialog shown here.
            CustomDialogUtil.showProgress(mActivity, getString(R.string.in_loading));
            getData();
        }else {
            mNoResultLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initEvent() {
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh always restarts at page 1 and marks the request as REFRESH, so a
                // successful answer replaces the list instead of appending to it.
                mPage = 1;
                mDataStatus = STATUS_REFRESH;
                // In collect mode with no keyword, no request is sent: the empty view is shown and
                // the spinner finished.
                if (!mFromCollect.equals("collect") || !TextUtils.isEmpty(mKeyword)){
                    getData();
                }else{
                    mNoResultLayout.setVisibility(View.VISIBLE);
                    mSmartRefreshLayout.finishRefresh();
                }
            }
        });

        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is advanced before the request is sent and is rolled back in the
                // callbacks if the request fails.
                mPage++;
                mDataStatus = STATUS_LOAD;
                if (!mFromCollect.equals("collect") || !TextUtils.isEmpty(mKeyword)){
                    getData();
                }else{
                    mNoResultLayout.setVisibility(View.VISIBLE);
                    mSmartRefreshLayout.finishLoadMore();
                }
            }
        });
    }

    /**
     * Builds the paging request: userId only when logged in, keyword only when non-empty, plus the
     * fixed type, the page number and a page size of 10. The map is encrypted by
     * RequestManager.encryptParams before myCollection is queued.
     */
    private void getData() {
        Map<String, String> params = new HashMap<>();
        if (null != AccountManager.sUserBean) {
            params.put("userId", AccountManager.sUserBean.getId());
        }
        // An empty keyword is omitted rather than sent as a blank value.
        if (!mKeyword.equals("")) {
            params.put("keyword", mKeyword);
        }
        params.put("type", "2");
        params.put("page", "" + mPage);
        params.put("pageCount", "10");

        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .myCollection(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        // The progress dialog is hidden before the isAdded check, so it is
                        // dismissed even when the fragment has already been removed.
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, result);
                        // An answer that arrives after the user has left the collection is ignored.
                        if (!isAdded()) {
                            return;
                        }
                        // Only the spinner of the gesture that started this request is finished.
                        switch (mDataStatus) {
                            case STATUS_REFRESH:
                                mSmartRefreshLayout.finishRefresh();
                                break;
                            case STATUS_LOAD:
                                mSmartRefreshLayout.finishLoadMore();
                                break;
                        }

                        try {
                            JSONObject object = new JSONObject(result);
                            String info = object.getString("info");
                            switch (object.getInt("code")) {
                                case 0:
                                    // Only a refresh clears the list; load more appends. For
                                    // example, a refresh returning 10 items followed by a load
                                    // more returning 10 leaves 20 in the list.
                                    if (mDataStatus == STATUS_REFRESH) {
                                        mArticleList.clear();
                                    }

                                    JSONObject infoObj = object.getJSONObject("data");
                                    JSONArray infoArray = infoObj.getJSONArray("collectList");

                                    JSONObject shopObj;
                                    JSONObject shopInfoObj;
                                    ArticleBean shopBean;
                                    // The fields of each entry come from its nested message
                                    // object, and a missing key throws a JSONException, which the
                                    // catch below handles.
                                    for (int i = 0; i < infoArray.length(); i++) {
                                        shopObj = infoArray.getJSONObject(i);
                                        shopBean = new ArticleBean();
                                        shopInfoObj = shopObj.getJSONObject("message");
                                        shopBean.setId(shopInfoObj.getString("id"));
                                        shopBean.setImage(shopInfoObj.getString("image"));
                                        shopBean.setTitle(shopInfoObj.getString("title"));
                                        shopBean.setCreateTime(shopInfoObj.getString("creativeTime"));
                                        mArticleList.add(shopBean);
                                    }

                                    // The empty view depends on the whole accumulated list, so a
                                    // load more that returns no items keeps the rows already
                                    // shown.
                                    if (mArticleList.size() > 0) {
                                        mNoResultLayout.setVisibility(View.GONE);
                                    } else {
                                        mNoResultLayout.setVisibility(View.VISIBLE);
                                    }
                                    showRecycleView();
                                    break;
                                default:
                                    // A non-zero code on load more rolls the page back, so the
                                    // next load more asks for the same page again.
                                    if (mDataStatus == STATUS_LOAD) {
                                        mPage--;
                                    }
                                    ToastUtil.showShort(mActivity, info);
                                    break;
                            }
                        } catch (JSONException e) {
                            // A malformed response is treated like a failed load more, and the
                            // page is rolled back the same way.
                            if (mDataStatus == STATUS_LOAD) {
                                mPage--;
                            }
                            e.printStackTrace();
                            LogUtil.e(TAG, e.getMessage());
                            ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, e.getMessage());
                        // An answer that arrives after the user has left the collection is ignored.
                        if (!isAdded()) {
                            return;
                        }
                        // A transport failure finishes the matching spinner; during load more it
                        // also undoes the earlier page increment.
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
     * Sends the cancel request for one article id as msgId. It reads the user id without a null
     * check, so it requires AccountManager.sUserBean to be set.
     */
    private void cancelCollect(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("msgId", id);

        LogUtil.e(TAG, params.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .shopMessageCancelCollect(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onSuccess(String result) {
                        // The progress dialog is hidden first on both the success and the error
                        // path.
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, result);
                        try {
                            JSONObject object = new JSONObject(result);
                            String info = object.getString("info");
                            // On success the list is reloaded from page 1. Posting
                            // UpdateCollectEvent also reaches this fragment's own subscriber,
                            // which runs autoRefresh.
                            switch (object.getInt("code")) {
                                case 0:
                                    mPage = 1;
                                    mDataStatus = STATUS_REFRESH;
                                    getData();
                                    //通知更新收藏信息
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
     * The first call creates the adapter over mArticleList and attaches a vertical
     * LinearLayoutManager; later calls only redraw, because the list was already changed in place.
     */
    private void showRecycleView() {
        if (null == mArticleAdapter) {
            mArticleAdapter = new RecyclerCommonAdapter<ArticleBean>(mActivity, R.layout.item_collect_article, mArticleList) {
                @Override
                protected void convert(ViewHolder holder, ArticleBean articleBean, int position) {
                    // Glide.with(mActivity) ties each image load to the activity's lifecycle.
                    Glide.with(mActivity).load(articleBean.getImage()).into((ImageView) holder.getView(R.id.iv_item_collect_article_cover));
                    holder.setText(R.id.tv_item_collect_article_title, articleBean.getTitle());
                    holder.setText(R.id.tv_item_collect_article_time, articleBean.getCreateTime());
                    // The listeners are set again on every bind, so a recycled row always opens or
                    // offers to cancel the article it currently shows.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArticleDetailActivity.open(mActivity,articleBean.getId());
                        }
                    });

                    holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Returning true consumes the long press, so the row's click listener
                            // does not also open the detail page.
                            showTipPopupWindow(articleBean.getId());
                            return true;
                        }
                    });
                }

            };
            mArticleRV.setLayoutManager(new LinearLayoutManager(mActivity));
            mArticleRV.setAdapter(mArticleAdapter);
        } else {
            mArticleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Works as a toggle: if a prompt is already showing it is only dismissed, otherwise a new
     * PopupWindow is inflated and shown. Confirm calls cancelCollect for the captured id and then
     * dismisses the prompt; cancel only dismisses it.
     */
    private void showTipPopupWindow(final String id) {
        if (null != mTipPopupWindow && mTipPopupWindow.isShowing()) {
            mTipPopupWindow.dismiss();
        } else {
            View promptDialogView = mInflater.inflate(R.layout.popwindow_prompt_operate_two, null);
            TextView promptTV = promptDialogView.findViewById(R.id.tv_popwindow_prompt_operate_two_prompt);
            TextView operateOneTV = promptDialogView.findViewById(R.id.tv_popwindow_prompt_operate_two_operate_one);
            TextView operateTwoTV = promptDialogView.findViewById(R.id.tv_popwindow_prompt_operate_two_operate_two);
            operateOneTV.setText(R.string.cancel);
            operateTwoTV.setText(R.string.confirm);
            operateTwoTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue));

            promptTV.setText(R.string.confirm_cancel_collect_article);

            operateOneTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTipPopupWindow.dismiss();
                }
            });

            operateTwoTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelCollect(id);
                    mTipPopupWindow.dismiss();
                }
            });

            // MATCH_PARENT for width and height, so the prompt covers the whole screen and
            // is centered.
            mTipPopupWindow = new PopupWindow(promptDialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mTipPopupWindow.showAtLocation(promptDialogView, Gravity.CENTER, 0, 0);
        }
    }

    private void testData() {
        for (int i = 0; i < 5; i++) {
            ArticleBean articleBean = new ArticleBean();
            articleBean.setId("" + i);
            articleBean.setImage("https://ss0.bdstatic.com/70cFvHSh_Q1YnxGkpoWK1HF6hhy/it/u=970020308,4065631646&fm=26&gp=0.jpg");
            articleBean.setTitle("信用卡招商哈哈哈哈哈哈上线啦");
            articleBean.setCreateTime("2019-06-11");

            mArticleList.add(articleBean);
        }

        showRecycleView();
    }

    /**
     * Delivered on the main thread, so it can drive the refresh layout directly. autoRefresh runs
     * the same refresh listener, which in collect mode with no keyword only shows the empty view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCollectEvent(UpdateCollectEvent event) {
        mSmartRefreshLayout.autoRefresh();
    }

    /**
     * Unregisters what initData registered, so events are no longer delivered to a destroyed
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
