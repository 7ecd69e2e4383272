/*
 * Lists products matching a search keyword in a vertical list with pull-down refresh and pull-up
 * paging. When the fragment's shop_id argument is set, the search is limited to that shop. The
 * refresh and load-more listeners set mPage and mDataStatus and call searchProduct(). Its
 * asynchronous callback uses those fields to stop the matching indicator, replace or extend
 * mProductList, and undo the page step on failure, but only while the fragment is still attached.
 * initData() must run before a search because the request reads mShopId.
 */
package com.valsavik.businessfastcircle.ui.search;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.bean.ProductBean;
import com.valsavik.businessfastcircle.global.constant.ProductConstant;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.business.ProductDetailActivity1;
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

public class SearchProductFragment extends BaseSearchFragment {
    private static final String TAG = "SearchProductFragment";

    private static final int STATUS_REFRESH = 1;   //刷新状态
    private static final int STATUS_LOAD = 2;      //加载更多状态

    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView mProductRV;
    private RecyclerCommonAdapter<ProductBean> mProductAdapter;
    private View mEmptyView;

    /**
     * Set by whichever listener fired last. The callback reads it to pick the indicator to stop,
     * to decide whether to clear the list first, and to decide whether mPage is stepped back.
     */
    private int mDataStatus = STATUS_REFRESH; //数据状态，是刷新还是加载
    private int mPage = 1;

    private String mShopId; //搜索范围的商家id，为空时搜索商城

    private List<ProductBean> mProductList = new ArrayList<>();

    @Override
    protected void updateKeyword(String keyword) {
        mKeyword = keyword;
        // Fires the OnRefreshListener from initEvent(), so a new keyword reloads from page 1
        // through the same path as a pull-down.
        mSmartRefreshLayout.autoRefresh();
    }

    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_search_product;
    }

    @Override
    public void initView() {
        mSmartRefreshLayout = (SmartRefreshLayout) byId(R.id.srl_activity_search_product);
        StyleUtil.setSmartRefreshStyle(mActivity, mSmartRefreshLayout);
        mProductRV = (RecyclerView) byId(R.id.rv_activity_search_product);
        mEmptyView = byId(R.id.layout_no_data);
    }

    @Override
    public void initData() {
        Bundle arguments = getArguments();
        // Bundle.getString() returns null when the key is absent; searchProduct() then sends an
        // empty shopId.
        mShopId = arguments.getString("shop_id");
    }

    @Override
    public void initEvent() {
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                mPage = 1;
                mDataStatus = STATUS_REFRESH;
                searchProduct();
            }
        });

        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Raised before the request. Each failure handled while attached lowers it again,
                // so a failed page 4 leaves mPage at 3 and the next pull-up retries page 4.
                mPage++;
                mDataStatus = STATUS_LOAD;
                searchProduct();
            }
        });
    }

    /**
     * Shows the placeholder when there are no products. On the first call it builds the adapter
     * and linear layout, and later calls only redraw.
     */
    private void showProductRecycleView() {
        if (mProductList.size() > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
        if (mProductAdapter == null) {
            mProductAdapter = new RecyclerCommonAdapter<ProductBean>(mActivity, R.layout.item_search_product, mProductList) {
                @Override
                protected void convert(ViewHolder holder, ProductBean productBean, int position) {
                    Glide.with(mActivity).load(productBean.getImage()).into((ImageView) holder.getView(R.id.iv_item_search_product_image));
                    holder.setText(R.id.tv_item_search_product_name, productBean.getName());
                    // HIDDEN_PRICE is what the parser stores when the server sends the asterisk
                    // text. Both branches set the currency symbol's visibility, so a recycled row
                    // never keeps the previous item's state.
                    if (productBean.getPrice() == ProductConstant.HIDDEN_PRICE) {  //返回数据是*
                        holder.setVisible(R.id.tv_item_search_product_rmb_symbol, false);
                        holder.setText(R.id.tv_item_search_product_price, getString(R.string.asterisk));
                    } else {
                        holder.setVisible(R.id.tv_item_search_product_rmb_symbol, true);
                        holder.setText(R.id.tv_item_search_product_price, getString(R.string.format_price, productBean.getPrice()));
                    }
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ProductDetailActivity1.open(mActivity, productBean.getId());
                        }
                    });
                }
            };
            mProductRV.setLayoutManager(new LinearLayoutManager(mActivity));
            mProductRV.setAdapter(mProductAdapter);
        } else {
            mProductAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 搜索商品
     */
    private void searchProduct() {
        Map<String, String> map = new HashMap<>();
        map.put("keyword", mKeyword);
        map.put("page", mPage + "");
        map.put("pageCount", "10");
        // TextUtils.isEmpty() is true for both null and "", so the shopId key is always present
        // and its value is never null.
        if (!TextUtils.isEmpty(mShopId)) {
            map.put("shopId", mShopId);
        } else {
            map.put("shopId", "");
        }
        // Requires AccountManager.sUserBean to be set, because its id is read here before the
        // request is built.
        map.put("userId", AccountManager.sUserBean.getId());
        LogUtil.e(TAG, map.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).searchProduct(RequestManager.encryptParams(map)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String data) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, data);
                // An answer that arrives after the user has left the search is ignored.
                if (!isAdded()) {
                    return;
                }
                // The indicator is stopped before parsing, so it ends even when the body is
                // malformed or reports an error.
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
                    // info is read before code, so a body without info is handled as a data error
                    // even when code is 0.
                    String info = object.getString("info");
                    int code = object.getInt("code");
                    if (code == 0) { //请求成功
                        // A separate page list leaves mProductList unchanged if any entry lacks
                        // id, image, name or price and throws.
                        List<ProductBean> pageList = new ArrayList<>();
                        JSONObject object1 = object.getJSONObject("data");
                        JSONArray array = object1.getJSONArray("productList");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object2 = array.getJSONObject(i);
                            ProductBean productBean = new ProductBean();
                            productBean.setId(object2.getString("id"));
                            productBean.setImage(object2.getString("image"));
                            productBean.setName(object2.getString("name"));
                            // getString() accepts both a number and the asterisk text, so the
                            // string form is compared first. Only when it differs is the value
                            // parsed with getDouble(): 99.5 is stored as 99.5, and the asterisk is
                            // stored as HIDDEN_PRICE.
                            if (object2.getString("price").equals(getString(R.string.asterisk))) { //返回数据是*
                                productBean.setPrice(ProductConstant.HIDDEN_PRICE);
                            } else {
                                productBean.setPrice(object2.getDouble("price"));
                            }
                            pageList.add(productBean);
                        }
                        // A refresh replaces the list and a load-more appends to it. An empty
                        // refresh result clears the list and brings up the placeholder.
                        if (mDataStatus == STATUS_REFRESH) {
                            mProductList.clear();
                        }
                        mProductList.addAll(pageList);
                        showProductRecycleView();
                    } else { //请求失败
                        ToastUtil.showShort(mActivity, info);
                        if (mDataStatus == STATUS_LOAD) {
                            mPage--;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, e.getMessage());
                    ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                    if (mDataStatus == STATUS_LOAD) {
                        mPage--;
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, error.getMessage());
                // This returns before the getString() calls below, which need an attached
                // fragment. In that case neither the indicator nor the page count is touched.
                if (!isAdded()) {
                    return;
                }
                switch (mDataStatus) {
                    case STATUS_REFRESH:
                        mSmartRefreshLayout.finishRefresh();
                        break;
                    case STATUS_LOAD:
                        mSmartRefreshLayout.finishLoadMore();
                        break;
                }
                // The message distinguishes having no connection at all from a server call that
                // failed while a network was present.
                if (!NetworkUtil.isConnected()) { //没有网络
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else { //网络正常
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
                if (mDataStatus == STATUS_LOAD) {
                    mPage--;
                }
            }
        });
    }

    private void testData() {
        for (int i = 0; i < 5; i++) {
            ProductBean productBean = new ProductBean();
            productBean.setImage("https://ss1.bdstatic.com/70cFvXSh_Q1YnxGkpoWK1HF6hhy/it/u=315740979,2968346212&fm=26&gp=0.jpg");
            productBean.setName("费力运动鞋");
            productBean.setPrice(99.00);
            mProductList.add(productBean);
        }
    }
}
