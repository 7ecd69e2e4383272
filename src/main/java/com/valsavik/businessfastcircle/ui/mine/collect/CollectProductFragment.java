/*
 * Shows the user's collected products as a paged list that can be pulled to refresh or extended by
 * loading more, and lets a long press remove an item from the collection. initData registers for
 * events and, unless the "collect_article" argument is "collect", starts loading at once; in that
 * mode the list stays empty until a non-empty keyword arrives through updateKeyword. Both swipe
 * listeners set mPage and mDataStatus before calling getData, whose callbacks read mDataStatus to
 * finish the matching indicator and to decide whether the parsed page replaces or extends
 * mProductList before showProductRecycleView redraws it. A confirmed cancel sends its own request,
 * then reloads from the first page and posts events about user info and collections.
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.bean.ProductBean;
import com.valsavik.businessfastcircle.event.UpdateCollectEvent;
import com.valsavik.businessfastcircle.event.UpdateUserInfoEvent;
import com.valsavik.businessfastcircle.global.constant.ProductConstant;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.business.ProductDetailActivity1;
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
 * 我的收藏中收藏的商品
 */

public class CollectProductFragment extends BaseSearchFragment {

    private static final String TAG = "CollectProductFragment";

    /**
     * Marks the pending request as a pull-to-refresh, whose answer replaces the list; STATUS_LOAD
     * marks a load-more, whose answer is appended.
     */
    private static final int STATUS_REFRESH = 1;

    private static final int STATUS_LOAD = 2;

    private SmartRefreshLayout mSmartRefreshLayout;

    private RecyclerView mProductRV;

    private View mNoResultLayout;

    /**
     * Set by each listener just before getData and read by the callbacks when the answer arrives;
     * it starts at STATUS_REFRESH, so the first load from initData also clears the list and
     * finishes the refresh indicator.
     */
    private int mDataStatus = STATUS_REFRESH;

    /**
     * Page number sent with each request, starting at 1 with pageCount 10; load-more increments it
     * first and the callbacks step it back when that page fails, so a failed page 3 leaves mPage
     * at 2 and the next pull asks for page 3 again.
     */
    private int mPage = 1;

    /**
     * Value of the "collect_article" argument; when it is "collect", no request is sent while the
     * keyword is empty.
     */
    private String mFromCollect;

    /**
     * Every product loaded so far; it is cleared only by a successful refresh answer.
     */
    private List<ProductBean> mProductList = new ArrayList<>();

    private RecyclerCommonAdapter<ProductBean> mProductAdapter;

    /**
     * Kept so a second long press can dismiss an open prompt and so the prompt's own buttons can
     * close it.
     */
    private PopupWindow mTipPopupWindow;

    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_collect_product;
    }

    @Override
    public void initView() {
        mSmartRefreshLayout = (SmartRefreshLayout) byId(R.id.srl_activity_collect_product);
        StyleUtil.setSmartRefreshStyle(mActivity, mSmartRefreshLayout);

        mProductRV = (RecyclerView) byId(R.id.rv_activity_collect_product);

        // Shown whenever there is nothing to list: an empty keyword, "collect" mode without a
        // keyword, or an empty successful answer.
        mNoResultLayout = byId(R.id.layout_content_empty);
    }

    @Override
    public void initData() {
        // Paired with the unregister in onDestroy; without it updateCollectEvent would never be
        // called.
        EventBus.getDefault().register(this);

        mFromCollect = getArguments().getString("collect_article");
        // 为"collect"时不加载列表
        if (!mFromCollect.equals("collect")) {
            // The dialog is hidden at the start of either getData callback, before the isAdded
            // check.
            CustomDialogUtil.showProgress(mActivity, getString(R.string.in_loading));

            getData();
        } else {
            mNoResultLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initEvent() {
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Resetting to the first page and marking a refresh comes before the branch, so a
                // later answer clears the list and finishes the header.
                mPage = 1;
                mDataStatus = STATUS_REFRESH;
                if (mFromCollect.equals("collect") && TextUtils.isEmpty(mKeyword)) {
                    // 为"collect"且无关键词时不加载列表
                    mNoResultLayout.setVisibility(View.VISIBLE);
                    // No request is sent in this branch, so no callback will finish the indicator;
                    // it has to be done here.
                    refreshlayout.finishRefresh();
                } else {
                    getData();
                }
            }
        });
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // The page is advanced before the request; a failed answer steps it back.
                mPage++;
                mDataStatus = STATUS_LOAD;
                if (mFromCollect.equals("collect") && TextUtils.isEmpty(mKeyword)) {
                    // 为"collect"且无关键词时不加载列表
                    mNoResultLayout.setVisibility(View.VISIBLE);
                    refreshlayout.finishLoadMore();
                } else {
                    getData();
                }
            }
        });
    }

    @Override
    protected void updateKeyword(String keyword) {
        mKeyword = keyword;

        // An empty keyword shows the empty layout over the current list without clearing it or
        // sending a request; a non-empty one goes through autoRefresh, which triggers onRefresh
        // and so reloads from page 1.
        if (TextUtils.isEmpty(mKeyword)) {
            mNoResultLayout.setVisibility(View.VISIBLE);
        } else {
            mSmartRefreshLayout.autoRefresh();
        }
    }

    /**
     * Runs on the main thread because it drives the refresh layout; each UpdateCollectEvent
     * reloads this list from page 1 through onRefresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCollectEvent(UpdateCollectEvent event) {
        // This fragment also receives the UpdateCollectEvent it posts itself after a cancel; that
        // refresh joins the one the cancel already started.
        mSmartRefreshLayout.autoRefresh();
    }

    /**
     * 获取我的收藏商品
     */
    private void getData() {
        // Plain parameters that RequestManager.encryptParams transforms before sending; userId is
        // added only while a user is logged in.
        Map<String, String> map = new HashMap<>();
        if (AccountManager.sUserBean != null) {
            map.put("userId", AccountManager.sUserBean.getId());
        }

        // An empty keyword is left out of the map, so no keyword filter is sent.
        if (!mKeyword.equals("")) {
            map.put("keyword", mKeyword);// 搜索关键词
        }
        map.put("type", "0");// 类型:0,商品
        map.put("page", "" + mPage);
        map.put("pageCount", "10");

        LogUtil.e(TAG, map.toString());

        // enqueue sends the call asynchronously, so the list changes only inside these callbacks.
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).myCollection(RequestManager.encryptParams(map)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(final String responseString) {
                CustomDialogUtil.hideProgress();

                LogUtil.e(TAG, responseString);
                // An answer that arrives after the user has left the collection is ignored.
                if (!isAdded()) {
                    return;
                }

                // Which indicator to stop depends on the request kind stored in mDataStatus.
                switch (mDataStatus) {
                    case STATUS_REFRESH:
                        mSmartRefreshLayout.finishRefresh();
                        break;
                    case STATUS_LOAD:
                        mSmartRefreshLayout.finishLoadMore();
                        break;
                }

                // Any missing or mistyped field aborts the rest of the parse. Items added before
                // the failure stay in mProductList, and the catch redraws the list.
                try {
                    final JSONObject jsonObject = new JSONObject(responseString);
                    final String info = jsonObject.getString("info");
                    if (jsonObject.getInt("code") == 0) {
                        // A refresh answer replaces the list; a load-more answer is appended after
                        // the items already shown.
                        if (mDataStatus == STATUS_REFRESH) {
                            mProductList.clear();
                        }

                        final JSONObject data = jsonObject.getJSONObject("data");
                        final JSONArray collectList = data.getJSONArray("collectList");
                        for (int i = 0; i < collectList.length(); i++) {
                            final JSONObject item = collectList.getJSONObject(i);
                            final ProductBean productBean = new ProductBean();
                            final JSONObject product = item.getJSONObject("product");
                            productBean.setId(product.getString("id"));
                            productBean.setImage(product.getString("image"));
                            productBean.setName(product.getString("name"));
                            String price = product.getString("price");
                            // A price equal to the asterisk string resource means a hidden price
                            // and is stored as ProductConstant.HIDDEN_PRICE; any other value must
                            // parse as a number, or getDouble throws and the catch handles it.
                            if (price.equals(mActivity.getString(R.string.asterisk))) {
                                productBean.setPrice(ProductConstant.HIDDEN_PRICE);
                            } else {
                                productBean.setPrice(product.getDouble("price"));
                            }
                            productBean.setLikeNum(product.getInt("zanNum"));
                            mProductList.add(productBean);
                        }

                        // Checks the whole list, so an empty load-more page after earlier pages
                        // keeps the list visible, while an empty refresh shows the empty layout.
                        if (mProductList.size() > 0) {
                            mNoResultLayout.setVisibility(View.GONE);
                        } else {
                            mNoResultLayout.setVisibility(View.VISIBLE);
                        }

                        showProductRecycleView();
                    } else {
                        // A non-zero code leaves the list as it was; only a load-more rolls the
                        // page back so the same page is requested next time.
                        if (mDataStatus == STATUS_LOAD) {
                            mPage--;
                        }
                        ToastUtil.showShort(mActivity, info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, e.getMessage());
                    showProductRecycleView();
                    ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                }
            }

            @Override
            public void onError(final Throwable e) {
                CustomDialogUtil.hideProgress();
                LogUtil.e(TAG, e.getMessage());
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
                        // Rolls back the page advanced by onLoadMore; a failed refresh needs no
                        // rollback because mPage is already 1.
                        mPage--;
                        break;
                }
                // The toast distinguishes a missing connection from any other failure.
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * 取消收藏商品
     *
     * @param proId
     */
    private void cancelCollectProduct(String proId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", AccountManager.sUserBean.getId());
        map.put("mainId", proId);
        // The product id goes in mainId and type 0 marks it as a product.
        map.put("type", "0");// 类型:0,商品

        LogUtil.e(TAG, map.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).cancelCollect(RequestManager.encryptParams(map)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(final String responseString) {
                DialogUtil.hideProgress();

                LogUtil.e(TAG, responseString);

                try {
                    final JSONObject jsonObject = new JSONObject(responseString);
                    final String info = jsonObject.getString("info");
                    // On code 0 the list is reloaded and two events are posted for subscribers to
                    // user info and collection changes.
                    if (jsonObject.getInt("code") == 0) {
                        final String data = jsonObject.getString("data");
                        // The reload goes through the refresh listener, which restarts from the
                        // first page.
                        mSmartRefreshLayout.autoRefresh();

                        // 更新用户信息
                        EventBus.getDefault().post(new UpdateUserInfoEvent());
                        // 更新收藏信息
                        EventBus.getDefault().post(new UpdateCollectEvent());
                    } else {
                        // A non-zero code leaves the list untouched and shows the server's info
                        // text.
                        ToastUtil.showShort(mActivity, info);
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
     * 显示商品列表
     */
    private void showProductRecycleView() {
        // The adapter and layout manager are set up once; later calls only notify after
        // mProductList has been changed in place.
        if (mProductAdapter == null) {
            mProductAdapter = new RecyclerCommonAdapter<ProductBean>(mActivity, R.layout.item_search_product, mProductList) {
                @Override
                protected void convert(ViewHolder holder, final ProductBean productBean, int position) {
                    // 商品图片
                    Glide.with(mActivity).load(productBean.getImage()).into((ImageView) holder.getView(R.id.iv_item_search_product_image));
                    // 商品名称
                    holder.setText(R.id.tv_item_search_product_name, productBean.getName());
                    // 商品价格
                    // 价格为"*"时
                    if (productBean.getPrice() == ProductConstant.HIDDEN_PRICE) {
                        // HIDDEN_PRICE is the marker getData stores for an asterisk price, so the
                        // currency symbol is hidden and the asterisk is shown instead.
                        holder.setVisible(R.id.tv_item_search_product_rmb_symbol, false);
                        holder.setText(R.id.tv_item_search_product_price, getString(R.string.asterisk));
                    } else {
                        holder.setVisible(R.id.tv_item_search_product_rmb_symbol, true);
                        // Any other price is formatted with the format_price resource next to the
                        // visible currency symbol.
                        holder.setText(R.id.tv_item_search_product_price, getString(R.string.format_price, productBean.getPrice()));
                    }
                    // 收藏数量
                    final TextView collectNumTextView = (TextView) holder.getView(R.id.tv_item_search_product_collect_num);
                    collectNumTextView.setVisibility(View.VISIBLE);
                    collectNumTextView.setText("" + productBean.getLikeNum());

                    // 打开商品详情界面
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Listeners are set on every bind so a recycled holder acts on the
                            // product now bound, captured through the final productBean.
                            ProductDetailActivity1.open(mActivity, productBean.getId());
                        }
                    });
                    // 商品列表长按操作
                    holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            showTipPopupWindow(productBean.getId());
                            // Returning true consumes the long press, so the item click does not
                            // also open the detail screen.
                            return true;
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
     * 商品列表项长按弹出取消收藏提示框
     */
    private void showTipPopupWindow(final String proId) {
        // A long press while the prompt is open only closes it; the next long press builds a new
        // one.
        if (mTipPopupWindow != null && mTipPopupWindow.isShowing()) {
            mTipPopupWindow.dismiss();

            return;
        }
        // A fresh layout and PopupWindow are built for each prompt, with the product id captured
        // by the confirm listener.
        View layout = mInflater.inflate(R.layout.popwindow_prompt_operate_two, null);
        TextView tvPromptView = (TextView) layout.findViewById(R.id.tv_popwindow_prompt_operate_two_prompt);
        TextView tvOperateOneView = (TextView) layout.findViewById(R.id.tv_popwindow_prompt_operate_two_operate_one);
        TextView tvOperateTwoView = (TextView) layout.findViewById(R.id.tv_popwindow_prompt_operate_two_operate_two);

        tvOperateOneView.setText(R.string.cancel);
        tvOperateTwoView.setText(R.string.confirm);
        tvOperateTwoView.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue));

        tvPromptView.setText(R.string.confirm_cancel_collect_product);

        tvOperateOneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTipPopupWindow.dismiss();
            }
        });
        tvOperateTwoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent before the prompt closes; its outcome shows only through
                // toasts and the reload that follows a success.
                cancelCollectProduct(proId);

                mTipPopupWindow.dismiss();
            }
        });

        // The listeners above read mTipPopupWindow, which is assigned here before the popup is
        // shown, so no click can reach them first.
        mTipPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mTipPopupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
    }

    /**
     * 测试数据
     */
    private void testData() {
        // 生成商品数据 5
        for (int i = 0; i < 5; i++) {
            ProductBean productBean = new ProductBean();
            productBean.setImage("https://ss1.bdstatic.com/70cFvXSh_Q1YnxGkpoWK1HF6hhy/it/u=315740979,2968346212&fm=26&gp=0.jpg");
            productBean.setName("费力运动鞋");
            productBean.setPrice(99);
            productBean.setLikeNum(16);

            mProductList.add(productBean);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering after the base teardown ends event delivery to this fragment.
        EventBus.getDefault().unregister(this);
    }
}
