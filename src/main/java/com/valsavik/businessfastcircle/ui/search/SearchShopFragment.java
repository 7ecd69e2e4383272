/*
 * Runs a paged shop search for the keyword set by the host and shows the results in a
 * pull-to-refresh list. updateKeyword stores the keyword and starts an automatic refresh. The
 * refresh listener resets to page 1 and the load-more listener advances one page; each records its
 * mode in mDataStatus before calling search. search sends the keyword, page and a page size of 10,
 * and the callback closes the matching spinner, parses the shop list, and replaces or appends to
 * mShopList. A failed load-more steps mPage back, and showShopRecycleView builds the adapter once
 * over mShopList and afterwards only notifies it.
 */
package com.valsavik.businessfastcircle.ui.search;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.bean.BusinessBean;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.business.ShopHomepageActivity;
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

public class SearchShopFragment extends BaseSearchFragment {

    private static final String TAG = "SearchShopFragment";

    /**
     * Modes for the request in flight. The callback reads mDataStatus to pick which spinner to
     * close and whether to clear the list.
     */
    private static final int STATUS_REFRESH = 1;
    private static final int STATUS_LOAD = 2;

    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView mShopRV;
    private View mEmptyView;

    private int mDataStatus = STATUS_REFRESH;
    /**
     * Page number sent to the server, starting at 1. Load-more raises it before the request, and
     * every failure path lowers it again.
     */
    private int mPage = 1;

    /**
     * Backing list shared with the adapter, which keeps this same reference. It is therefore
     * cleared and refilled in place rather than reassigned.
     */
    private List<BusinessBean> mShopList = new ArrayList<>();
    private RecyclerCommonAdapter<BusinessBean> mShopAdapter;

    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_search_shop;
    }

    /**
     * mKeyword is inherited from BaseSearchFragment. autoRefresh fires the OnRefreshListener set
     * in initEvent, which performs the actual search, so initView must already have found the
     * layout.
     */
    @Override
    protected void updateKeyword(String keyword) {
        this.mKeyword = keyword;
        mSmartRefreshLayout.autoRefresh();
    }

    @Override
    public void initView() {
        mSmartRefreshLayout = byId(R.id.srl_activity_search_shop);
        StyleUtil.setSmartRefreshStyle(mActivity, mSmartRefreshLayout);
        mShopRV = byId(R.id.rv_activity_search_shop);
        mEmptyView = byId(R.id.layout_no_data);
    }

    /**
     * No request starts here. Loading begins only from a refresh, either updateKeyword's
     * autoRefresh or a user pull.
     */
    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // A refresh always restarts at page 1, but the old rows are cleared only when a
                // successful response arrives.
                mPage = 1;
                mDataStatus = STATUS_REFRESH;
                search();
            }
        });
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Raised before the request, for example from 2 to 3. If the request fails, mPage
                // returns to 2, so the next pull asks for page 3 again.
                mPage++;
                mDataStatus = STATUS_LOAD;
                search();
            }
        });
    }

    /**
     * Shows the no-data layout whenever the list is empty after a response, including an empty
     * refresh.
     */
    private void showShopRecycleView() {
        if (mShopList.size() > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
        // The adapter is created on the first results and bound to mShopList. Later responses only
        // need notifyDataSetChanged because the list object stays the same.
        if (mShopAdapter == null) {
            mShopAdapter = new
                    RecyclerCommonAdapter<BusinessBean>(mActivity, R.layout.item_search_shop, mShopList) {
                        @Override
                        protected void convert(ViewHolder holder, final BusinessBean businessBean, int position) {
                            Glide.with(mActivity)
                                    .load(businessBean.getAvatar())
                                    .into((RoundedImageView) holder.getView(R.id.riv_item_search_shop_avatar));
                            holder.setText(R.id.tv_item_search_shop_businessname, businessBean.getName());
                            // Level and collect count are turned into strings by concatenation,
                            // and the count is inserted into the format_collect_num string.
                            holder.setText(R.id.tv_layout_level_level, businessBean.getLevel() + "");
                            holder.setText(R.id.tv_item_search_shop_collect_num, 
                                    getString(R.string.format_collect_num, businessBean.getCollectNum() + ""));
                            // Tapping a row opens the shop homepage with that row's id.
                            // businessBean is final so the listener captures the bound item.
                            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ShopHomepageActivity.open(mActivity, businessBean.getId());
                                }
                            });
                        }
                    };
            mShopRV.setLayoutManager(new LinearLayoutManager(mActivity));
            mShopRV.setAdapter(mShopAdapter);
        } else {
            mShopAdapter.notifyDataSetChanged();
        }
    }

    private void search() {
        Map<String, String> params = new HashMap<>();
        params.put("keyword", mKeyword);
        params.put("page", mPage + "");
        // Fixed page size of 10 results per request.
        params.put("pageCount", "10");
        LogUtil.e(TAG, params.toString());
        // The params go through RequestManager.encryptParams before the call. The request is
        // enqueued, so the callbacks run later and read mDataStatus and mPage as they are at that
        // time.
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .search(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, result);
                        // The spinner is finished before parsing, so it stops even when parsing
                        // throws.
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
                            // info is read before code is checked, so a response without it lands
                            // in the JSONException branch even when code is 0.
                            String info = object.getString("info");
                            if (object.getInt("code") == 0) {
                                // Rows are collected into pageList first, so a parse error part
                                // way through leaves mShopList unchanged.
                                List<BusinessBean> pageList = new ArrayList<>();
                                JSONArray list = object.getJSONObject("data").getJSONArray("shopList");
                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject shopObject = list.getJSONObject(i);
                                    BusinessBean businessBean = new BusinessBean();
                                    // Each entry must hold userInfo with id, headPic, name,
                                    // typeLevel and collectNo. Any missing key throws into the
                                    // catch below.
                                    JSONObject userInfo = shopObject.getJSONObject("userInfo");
                                    businessBean.setId(userInfo.getString("id"));
                                    businessBean.setAvatar(userInfo.getString("headPic"));
                                    businessBean.setName(userInfo.getString("name"));
                                    businessBean.setLevel(userInfo.getInt("typeLevel"));
                                    businessBean.setCollectNum(userInfo.getInt("collectNo"));
                                    pageList.add(businessBean);
                                }
                                // A refresh replaces the list and a load-more appends to it. For
                                // example, with 10 rows shown, a load-more that returns 10 rows
                                // gives 20.
                                if (mDataStatus == STATUS_REFRESH) {
                                    mShopList.clear();
                                }
                                mShopList.addAll(pageList);
                                showShopRecycleView();
                            } else {
                                // A non-zero code shows the server's info text, and a load-more
                                // also steps the page back.
                                ToastUtil.showShort(mActivity, info);
                                if (mDataStatus == STATUS_LOAD) {
                                    mPage--;
                                }
                            }
                        } catch (JSONException e) {
                            // Malformed data gets a generic message and the same page rollback as
                            // a non-zero code.
                            e.printStackTrace();
                            LogUtil.e(TAG, e.getMessage());
                            ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                            if (mDataStatus == STATUS_LOAD) {
                                mPage--;
                            }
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
                        // The message depends on connectivity: a network message when
                        // disconnected, otherwise a server error message.
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                        // A failed load-more returns mPage to the last page that loaded, so
                        // retrying requests the same page.
                        if (mDataStatus == STATUS_LOAD) {
                            mPage--;
                        }
                    }
                });
    }

    private void testData() {
        for (int i = 0; i < 5; i++) {
            BusinessBean businessBean = new BusinessBean();
            businessBean.setAvatar("https://ss0.bdstatic.com/70cFvHSh_Q1YnxGkpoWK1HF6hhy" +
                    "/it/u=970020308,4065631646&fm=26&gp=0.jpg");
            businessBean.setName("生意部有限公司");
            businessBean.setLevel(1);
            businessBean.setCollectNum(12);
            mShopList.add(businessBean);
        }
    }
}
