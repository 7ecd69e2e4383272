/*
 * Runs a paged keyword search for articles and lists the results in a RecyclerView inside a
 * SmartRefreshLayout. updateKeyword stores the keyword and starts a refresh. The refresh listener
 * resets to page 1, and the load-more listener moves to the next page. Both then call search,
 * which sends keyword, page and a page size of 10 through the encrypted Retrofit request. The
 * callback stops the matching refresh or load indicator, parses the page into ArticleBeans, and
 * replaces or extends mArticleList before redrawing. mPage and mDataStatus are shared between the
 * listeners and the callback, and a failed load-more steps mPage back.
 */
package com.valsavik.businessfastcircle.ui.search;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.bean.ArticleBean;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.business.ArticleDetailActivity;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchArticleFragment extends BaseSearchFragment {
    private static final String TAG = "SearchArticleFragment";

    /**
     * These values tell the callback which indicator to stop and whether to replace the list or
     * add to it.
     */
    private static final int STATUS_REFRESH = 1;
    private static final int STATUS_LOAD = 2;

    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView mArticleRV;
    private RecyclerCommonAdapter<ArticleBean> mArticleAdapter;
    private View mEmptyView;

    /**
     * Set by the listeners just before each search, then read when that search answers.
     */
    private int mDataStatus = STATUS_REFRESH;
    /**
     * Page numbers start at 1. A load-more adds one before the request and takes it back if the
     * request fails.
     */
    private int mPage = 1;
    /**
     * Results accumulate here across pages. The list is cleared on refresh, extended on load-more,
     * and passed to the adapter when the adapter is first built.
     */
    private List<ArticleBean> mArticleList = new ArrayList<>();

    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_search_article;
    }

    @Override
    public void initView() {
        mSmartRefreshLayout = byId(R.id.srl_activity_search_article);
        StyleUtil.setSmartRefreshStyle(mActivity, mSmartRefreshLayout);
        mArticleRV = byId(R.id.rv_activity_search_article);
        mEmptyView = byId(R.id.layout_no_data);
    }

    /**
     * Nothing is fetched here. The first search runs when updateKeyword starts a refresh.
     */
    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting to page 1 and marking a refresh makes the callback clear old results
                // before adding the new page.
                mPage = 1;
                mDataStatus = STATUS_REFRESH;
                search();
            }
        });
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page moves ahead before the request. For example, at page 2 a load-more asks
                // for page 3, and a failure sets mPage back to 2 so the next load-more asks for
                // page 3 again.
                mPage += 1;
                mDataStatus = STATUS_LOAD;
                search();
            }
        });
    }

    @Override
    protected void updateKeyword(String keyword) {
        mKeyword = keyword;
        // autoRefresh starts the refresh indicator, which runs the refresh listener set in
        // initEvent and so searches with the new keyword from page 1.
        mSmartRefreshLayout.autoRefresh();
    }

    /**
     * Shows the empty view when there are no results. The adapter and layout manager are created
     * on the first call only, and later calls just notify the adapter that the data changed.
     */
    private void showArticleRecycleView() {
        if (mArticleList.size() > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
        if (mArticleAdapter == null) {
            mArticleAdapter = new RecyclerCommonAdapter<ArticleBean>(mActivity, R.layout.item_article, mArticleList) {
                @Override
                protected void convert(ViewHolder holder, final ArticleBean articleBean, int position) {
                    Glide.with(mActivity).load(articleBean.getImage()).into((ImageView) holder.getView(R.id.iv_item_article_image));

                    holder.setText(R.id.tv_item_article_title, articleBean.getTitle());
                    holder.setText(R.id.tv_item_article_create_time, articleBean.getCreateTime());
                    // Each bind sets a new click listener capturing that row's article, so a
                    // recycled view opens the article it now shows.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ArticleDetailActivity.open(mActivity, articleBean.getId());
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

    private void search() {
        Map<String, String> params = new HashMap<>();
        params.put("keyword", mKeyword);
        params.put("page", String.valueOf(mPage));
        // The page size is fixed at 10 per request.
        params.put("pageCount", "10");

        LogUtil.e(TAG, params.toString());

        // The parameters are passed through encryptParams before sending. The call is queued and
        // answers later through the callback.
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .search(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String data) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, data);
                        // Stops whichever indicator started this request, whatever the outcome of
                        // parsing.
                        switch (mDataStatus) {
                            case STATUS_REFRESH:
                                mSmartRefreshLayout.finishRefresh();
                                break;
                            case STATUS_LOAD:
                                mSmartRefreshLayout.finishLoadMore();
                                break;
                        }
                        try {
                            JSONObject object = new JSONObject(data);
                            // info is read before the code is checked, so a reply without info
                            // throws and ends in the catch block even when code is 0.
                            String info = object.getString("info");
                            // Only code 0 counts as success. Any other code shows info as a toast.
                            if (object.getInt("code") == 0) {
                                List<ArticleBean> pageList = new ArrayList<>();
                                JSONObject resultObject = object.getJSONObject("data");
                                // The articles come from data.shopMessageList. Each one needs id,
                                // title, creativeTime and image, and creativeTime is stored as the
                                // create time.
                                JSONArray articleArray = resultObject.getJSONArray("shopMessageList");
                                // Any missing field throws and stops the loop before the list is
                                // changed, so the list and the view stay as they were.
                                for (int i = 0; i < articleArray.length(); i++) {
                                    JSONObject articleObject = articleArray.getJSONObject(i);
                                    ArticleBean articleBean = new ArticleBean();
                                    articleBean.setId(articleObject.getString("id"));
                                    articleBean.setTitle(articleObject.getString("title"));
                                    articleBean.setCreateTime(articleObject.getString("creativeTime"));
                                    articleBean.setImage(articleObject.getString("image"));
                                    pageList.add(articleBean);
                                }
                                // After a refresh that returns 10 articles the list holds 10. A
                                // following load that returns 4 brings it to 14. An empty page
                                // adds nothing but still redraws the list.
                                if (mDataStatus == STATUS_REFRESH) {
                                    mArticleList.clear();
                                }
                                mArticleList.addAll(pageList);
                                showArticleRecycleView();
                            } else {
                                if (mDataStatus == STATUS_LOAD) {
                                    // Undoes the page increment so a failed load-more can be
                                    // retried for the same page.
                                    mPage -= 1;
                                }
                                ToastUtil.showShort(mActivity, info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.e(TAG, e.getMessage());
                            // A parsing failure during load-more also rolls the page back. A
                            // refresh keeps page 1.
                            if (mDataStatus == STATUS_LOAD) {
                                mPage -= 1;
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
                                break;
                        }
                        if (mDataStatus == STATUS_LOAD) {
                            // Network or server errors roll back a load-more page the same way as
                            // the other failure paths.
                            mPage -= 1;
                        }
                        // The toast tells a missing connection apart from any other request
                        // failure.
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * Appends five fixed sample articles with ids 0 to 4 directly to mArticleList, without
     * redrawing the list.
     */
    private void testData() {
        for (int i = 0; i < 5; i++) {
            ArticleBean articleBean = new ArticleBean();
            articleBean.setId(i + "");
            articleBean.setImage("http://img2.imgtn.bdimg.com/it/u=2523549058,1366587976&fm=11&gp=0.jpg");
            articleBean.setTitle("詹姆斯怒吼");
            articleBean.setCreateTime("2019-09-29 17:02");
            mArticleList.add(articleBean);
        }
    }
}
