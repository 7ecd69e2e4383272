/*
 * Lists refund and after-sale orders for either the buyer or the seller role, chosen by an int
 * extra read at start, and pages them in from the server ten at a time. Pull-to-refresh, load-more
 * and an UpdateRefundEvent from EventBus all set mPage and mDataStatus, then call getData or
 * getSellerData. Their callbacks parse the JSON response into OrderBean and ProductBean objects
 * appended to the shared mOrderList, and each successful parse ends in showOrderRecycleView, which
 * builds the adapter on first use and afterwards only notifies it. mDataStatus tells the callbacks
 * which animation to finish and whether to clear the list first, and mPage is stepped back when a
 * load-more gets an error or a non-zero code. Rows show per-status refund labels that differ
 * between buyer and seller, and tapping a row opens the refund detail screen.
 */
package com.valsavik.businessfastcircle.ui.mine.order;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.OrderBean;
import com.valsavik.businessfastcircle.bean.ProductBean;
import com.valsavik.businessfastcircle.bean.ProductSpecBean;
import com.valsavik.businessfastcircle.event.UpdateRefundEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.util.CustomDialogUtil;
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
 * 退款及售后订单页面
 */
public class RefundASOrderActivity extends BaseActivity {

    private static final String TAG = "RefundASOrderActivity";

    private LinearLayout mBackLL;
    private TextView mTitleTV;

    private SmartRefreshLayout mSmartRefreshLayout;

    private RecyclerView mOrderRV;

    private RecyclerCommonAdapter<OrderBean> mOrderAdapter;
    private View mNoResultLayout;

    /**
     * Holds every row loaded so far across all pages. It is passed to the adapter once and
     * afterwards only cleared and appended, never reassigned, so the adapter keeps working on this
     * same list object.
     */
    private List<OrderBean> mOrderList = new ArrayList<>();

    /**
     * STATUS_REFRESH and STATUS_LOAD record which gesture started the pending request. The
     * callback uses this to choose between finishRefresh and finishLoadMore, to decide whether to
     * clear mOrderList before adding rows, and to decide whether to step mPage back on failure.
     */
    private static final int STATUS_REFRESH = 1;
    private static final int STATUS_LOAD = 2;
    private int mDataStatus = STATUS_REFRESH;
    /**
     * One-based page number sent with each request. It is reset to 1 on refresh and incremented
     * before each load-more request; for example, after two load-mores it is 3.
     */
    private int mPage = 1;

    /**
     * Compared only against MyOrderActivity.ORDER_BELONG_BUYER. Any other value selects both the
     * seller request and the seller row display.
     */
    private int mOrderBelong; //1表示买家订单，其他表示卖家订单

    @Override
    protected int getContentViewId() {
        return R.layout.activity_refund_as_order;
    }

    @Override
    public void initView() {
        mBackLL = byId(R.id.ll_layout_top_bar_back);
        mTitleTV = byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.refund_sale));

        mSmartRefreshLayout = byId(R.id.srl_activity_refund_as_order);
        StyleUtil.setSmartRefreshStyle(mActivity, mSmartRefreshLayout);

        mOrderRV = byId(R.id.rv_activity_refund_as_order);

        // Empty-state view that the callbacks show when mOrderList holds no rows after a
        // successful response.
        mNoResultLayout = byId(R.id.layout_content_empty);
    }

    @Override
    public void initData() {
        // Pairs with the unregister in onDestroy. While registered, updateRefundEvent reloads the
        // first page whenever an UpdateRefundEvent is posted.
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        // A missing extra reads as 0, which is then compared like any other value, so callers pass
        // the role through open.
        mOrderBelong = intent.getIntExtra("order_belong", 0);

        // The dialog is shown only for this first load. Every success and error callback calls
        // hideProgress, including the callbacks of later refreshes and load-mores that never
        // showed it.
        CustomDialogUtil.showProgress(mActivity, getString(R.string.in_loading));
        if (mOrderBelong == MyOrderActivity.ORDER_BELONG_BUYER) {
            getData();
        } else {
            getSellerData();
        }
    }

    @Override
    public void initEvent() {
        // The activity itself is the click listener, so the back button is handled in onClick.
        // This needs mBackLL to have been set by initView already.
        mBackLL.setOnClickListener(this);

        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // A refresh always starts again from page 1. The list is cleared only when the
                // response arrives with code 0, so the existing rows stay visible if the request
                // fails.
                mPage = 1;
                mDataStatus = STATUS_REFRESH;
                if (mOrderBelong == MyOrderActivity.ORDER_BELONG_BUYER) {
                    getData();
                } else {
                    getSellerData();
                }
            }
        });
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // The page is advanced before the request is sent, and the callbacks step it back
                // on an error or a non-zero code. For example, a failing load of page 3 leaves
                // mPage at 2, so the next load-more asks for page 3 again.
                mPage++;
                mDataStatus = STATUS_LOAD;
                if (mOrderBelong == MyOrderActivity.ORDER_BELONG_BUYER) {
                    getData();
                } else {
                    getSellerData();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the top-bar back button is routed here; any other id falls through with no action.
        switch (v.getId()) {
            case R.id.ll_layout_top_bar_back:
                finish();
                break;
        }
    }

    //买家的退款订单请求网络数据，
    private void getData() {
        // These parameters are logged in plain form and then passed through
        // RequestManager.encryptParams before the request is built.
        Map<String, String> params = new HashMap<>();
        // When AccountManager holds no user, userId is left out entirely and the request is still
        // sent.
        if (AccountManager.sUserBean != null)
            params.put("userId", AccountManager.sUserBean.getId());

        params.put("page", "" + mPage);
        // Page size is fixed at ten rows per request.
        params.put("pageCount", "10");

        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getAllRefund(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        // Runs before any parsing, so the dialog and the refresh or load-more
                        // animation end even when the body turns out to be unusable.
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, response);
                        switch (mDataStatus) {
                            case STATUS_REFRESH:
                                mSmartRefreshLayout.finishRefresh();
                                break;
                            case STATUS_LOAD:
                                mSmartRefreshLayout.finishLoadMore();
                                break;
                            default:
                                break;
                        }
                        // Any missing key or wrong type below throws JSONException and lands in
                        // the catch, which shows a generic data-error toast. Rows appended before
                        // the failure stay in mOrderList, but showOrderRecycleView is not called
                        // for that response.
                        try {
                            JSONObject object = new JSONObject(response);
                            String info = object.getString("info");
                            int code = object.getInt("code");
                            // Code 0 means success. Any other code shows the server's info text as
                            // a toast and adds no rows.
                            if (code == 0) {
                                // The list is cleared only after a successful response, so a
                                // failed refresh keeps the previous rows on screen.
                                if (mDataStatus == STATUS_REFRESH)
                                    mOrderList.clear();

                                JSONObject data = object.getJSONObject("data");
                                JSONArray refundArray = data.getJSONArray("refundList");
                                // Each refundList entry becomes one OrderBean appended after the
                                // rows already held, so each load-more grows the list by one page.
                                for (int i = 0; i < refundArray.length(); i++) {
                                    JSONObject refundObject = refundArray.getJSONObject(i);
                                    // shopInfo supplies only the shop name shown at the top of
                                    // each row.
                                    JSONObject shopObject = refundObject.getJSONObject("shopInfo");

                                    OrderBean orderBean = new OrderBean();
                                    orderBean.setShopName(shopObject.getString("name"));
                                    orderBean.setOrderNumber(refundObject.getString("orderNo"));
                                    // The refund number is what a row click passes on to the
                                    // detail screen.
                                    orderBean.setRefundNumber(refundObject.getString("refundNo"));

                                    // afterSaleStatus is matched against the OrderBean.STATUS_
                                    // constants when the row is drawn.
                                    int status = refundObject.getInt("afterSaleStatus");
                                    orderBean.setStatus(status);

                                    // A refund with an empty productSizeInfoList still becomes a
                                    // row, just with no product views under it.
                                    List<ProductBean> productBeanList = new ArrayList<>();
                                    // Each entry becomes a ProductBean with a single spec. The
                                    // product title comes from productName, while the spec name
                                    // comes from the entry's name field.
                                    JSONArray productArray = refundObject.getJSONArray("productSizeInfoList");
                                    for (int j = 0; j < productArray.length(); j++) {
                                        ProductBean productBean = new ProductBean();
                                        JSONObject productObject = productArray.getJSONObject(j);
                                        productBean.setId(productObject.getString("id"));
                                        productBean.setImage(productObject.getString("image"));
                                        productBean.setName(productObject.getString("productName"));
                                        // A price of * or an empty string becomes 0.00. Otherwise
                                        // getDouble parses it, so "12.5" gives 12.5, while any
                                        // other non-numeric string throws JSONException and aborts
                                        // this response.
                                        if (productObject.getString("price").equals("*") || productObject.getString("price").equals("")) {
                                            productBean.setPrice(0.00);
                                        } else {
                                            productBean.setPrice(productObject.getDouble("price"));
                                        }

                                        // number is the quantity later shown through the buy-count
                                        // format string.
                                        productBean.setBuyNum(productObject.getInt("number"));

                                        ProductSpecBean productSpecBean = new ProductSpecBean();
                                        productSpecBean.setName(productObject.getString("name"));
                                        productBean.setCurrentProductSpecBean(productSpecBean);

                                        productBeanList.add(productBean);
                                    }
                                    orderBean.setProductList(productBeanList);
                                    mOrderList.add(orderBean);
                                }

                                // The empty view depends on the whole accumulated list, not on
                                // this page alone. A load-more that returns no rows therefore
                                // keeps the existing rows and leaves the empty view hidden.
                                if (mOrderList.size() > 0) {
                                    mNoResultLayout.setVisibility(View.GONE);
                                } else {
                                    mNoResultLayout.setVisibility(View.VISIBLE);
                                }
                                showOrderRecycleView();
                            } else {
                                // Only a load-more steps the page back, since a refresh is already
                                // at page 1.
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
                        // On a network or server failure, the animation is finished and the rows
                        // are left untouched. For a load-more, mPage is also stepped back so the
                        // same page is requested next time.
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, throwable.getMessage());
                        switch (mDataStatus) {
                            case STATUS_REFRESH:
                                mSmartRefreshLayout.finishRefresh();
                                break;
                            case STATUS_LOAD:
                                mSmartRefreshLayout.finishLoadMore();
                                mPage--;
                                break;
                            default:
                                break;
                        }

                        // NetworkUtil.isConnected separates a missing connection from any other
                        // failure, which picks the toast text.
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    //卖家的退款订单请求网络数据
    private void getSellerData() {
        // Same paging and response handling as getData, but this calls getAllRefundForShop and
        // sends the id from AccountManager.sUserBean as shopId. A user must therefore be held
        // there before this runs.
        Map<String, String> params = new HashMap<>();
        params.put("shopId", AccountManager.sUserBean.getId());

        params.put("page", "" + mPage);
        params.put("pageCount", "10");

        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getAllRefundForShop(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        // Same ordering as the buyer callback: the dialog and animation are
                        // finished before the body is parsed.
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, response);
                        switch (mDataStatus) {
                            case STATUS_REFRESH:
                                mSmartRefreshLayout.finishRefresh();
                                break;
                            case STATUS_LOAD:
                                mSmartRefreshLayout.finishLoadMore();
                                break;
                            default:
                                break;
                        }
                        try {
                            JSONObject object = new JSONObject(response);
                            String info = object.getString("info");
                            int code = object.getInt("code");
                            if (code == 0) {
                                if (mDataStatus == STATUS_REFRESH)
                                    mOrderList.clear();

                                // The seller response is read with the same data.refundList shape,
                                // the same per-entry keys and the same * or empty price rule as
                                // the buyer response.
                                JSONObject data = object.getJSONObject("data");
                                JSONArray refundArray = data.getJSONArray("refundList");
                                for (int i = 0; i < refundArray.length(); i++) {
                                    JSONObject refundObject = refundArray.getJSONObject(i);
                                    JSONObject shopObject = refundObject.getJSONObject("shopInfo");

                                    OrderBean orderBean = new OrderBean();
                                    orderBean.setShopName(shopObject.getString("name"));
                                    orderBean.setOrderNumber(refundObject.getString("orderNo"));
                                    orderBean.setRefundNumber(refundObject.getString("refundNo"));

                                    int status = refundObject.getInt("afterSaleStatus");
                                    orderBean.setStatus(status);

                                    List<ProductBean> productBeanList = new ArrayList<>();
                                    JSONArray productArray = refundObject.getJSONArray("productSizeInfoList");
                                    for (int j = 0; j < productArray.length(); j++) {
                                        ProductBean productBean = new ProductBean();
                                        JSONObject productObject = productArray.getJSONObject(j);
                                        productBean.setId(productObject.getString("id"));
                                        productBean.setImage(productObject.getString("image"));
                                        productBean.setName(productObject.getString("productName"));
                                        if (productObject.getString("price").equals("*") || productObject.getString("price").equals("")) {
                                            productBean.setPrice(0.00);
                                        } else {
                                            productBean.setPrice(productObject.getDouble("price"));
                                        }

                                        productBean.setBuyNum(productObject.getInt("number"));

                                        ProductSpecBean productSpecBean = new ProductSpecBean();
                                        productSpecBean.setName(productObject.getString("name"));
                                        productBean.setCurrentProductSpecBean(productSpecBean);

                                        productBeanList.add(productBean);
                                    }
                                    orderBean.setProductList(productBeanList);
                                    mOrderList.add(orderBean);
                                }

                                // The empty view again reflects the whole accumulated list, not
                                // just this page.
                                if (mOrderList.size() > 0) {
                                    mNoResultLayout.setVisibility(View.GONE);
                                } else {
                                    mNoResultLayout.setVisibility(View.VISIBLE);
                                }
                                showOrderRecycleView();
                            } else {
                                // Only a load-more steps the page back on a non-zero code,
                                // matching the buyer path.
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
                        // Failure handling matches getData: finish the animation, roll back mPage
                        // for a load-more, and pick the toast by connectivity.
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, throwable.getMessage());
                        switch (mDataStatus) {
                            case STATUS_REFRESH:
                                mSmartRefreshLayout.finishRefresh();
                                break;
                            case STATUS_LOAD:
                                mSmartRefreshLayout.finishLoadMore();
                                mPage--;
                                break;
                            default:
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
     * The adapter is built and the layout manager attached only on the first call. Later calls
     * just notify the adapter, because mOrderList is the same object it was given and is only
     * cleared or appended in place.
     */
    private void showOrderRecycleView() {
        if (mOrderAdapter == null) {

            // Reuses the general item_order layout; refund-specific parts are switched on and off
            // in convert.
            mOrderAdapter = new RecyclerCommonAdapter<OrderBean>(mActivity, R.layout.item_order, mOrderList) {
                @Override
                protected void convert(ViewHolder holder, final OrderBean orderBean, int position) {
                    holder.setText(R.id.tv_item_order_shop, orderBean.getShopName());

                    TextView statusTV = (TextView) holder.getView(R.id.tv_item_order_status);

                    //底部总额区域隐藏
                    LinearLayout totalLL = (LinearLayout) holder.getView(R.id.ll_item_order_total);
                    // The total section of the shared layout is hidden on every refund row.
                    totalLL.setVisibility(View.GONE);

                    // layout_refund is a nested block holding the refund status text and the
                    // delete-order text, and it is made visible on every bind.
                    View refundView = holder.getView(R.id.layout_refund);
                    TextView refundStatusTV = refundView.findViewById(R.id.tv_layout_refund_status);
                    TextView deleteTV = refundView.findViewById(R.id.tv_layout_refund_delete_order);
                    refundView.setVisibility(View.VISIBLE);

                    // The buyer and seller tables give the same text, colour and order-status
                    // visibility for each status. They differ only in whether the delete-order
                    // text shows.
                    if (mOrderBelong == MyOrderActivity.ORDER_BELONG_BUYER) {
                        switch (orderBean.getStatus()) {
                            // Buyer rows show delete-order for the in-process, success, logistic
                            // and price statuses, and hide it while the refund is being applied
                            // for or after it fails.
                            case OrderBean.STATUS_REFUND_IN_APPLY:
                                deleteTV.setVisibility(View.GONE);
                                statusTV.setVisibility(View.GONE);
                                refundStatusTV.setText(getString(R.string.refunding));
                                refundStatusTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorOrange));
                                break;
                            case OrderBean.STATUS_REFUND_IN_PROCESS:
                                deleteTV.setVisibility(View.VISIBLE);
                                statusTV.setVisibility(View.GONE);
                                refundStatusTV.setText(getString(R.string.refund_deal_with));
                                refundStatusTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorOrange));
                                break;
                            // Only a successful refund makes the order status text visible, set to
                            // the closed label; every other listed case hides it.
                            case OrderBean.STATUS_REFUND_SUCCESS:
                                deleteTV.setVisibility(View.VISIBLE);
                                statusTV.setVisibility(View.VISIBLE);
                                statusTV.setText(getString(R.string.colse_order)); //已关闭
                                refundStatusTV.setText(getString(R.string.refund_success));
                                refundStatusTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorOrange));
                                break;
                            case OrderBean.STATUS_REFUND_FAIL:
                                deleteTV.setVisibility(View.GONE);
                                statusTV.setVisibility(View.GONE);
                                refundStatusTV.setText(getString(R.string.refund_fail));
                                refundStatusTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorOrange));
                                break;
                            // The logistic status is the only case drawn in blue instead of
                            // orange.
                            case OrderBean.STATUS_BUYER_WRITE_LOGISTIC:
                                deleteTV.setVisibility(View.VISIBLE);
                                statusTV.setVisibility(View.GONE);
                                refundStatusTV.setText(getString(R.string.show_refund_info));
                                refundStatusTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue));
                                break;
                            case OrderBean.STATUS_BUYER_WRITE_PRICE:
                                deleteTV.setVisibility(View.VISIBLE);
                                statusTV.setVisibility(View.GONE);
                                refundStatusTV.setText(getString(R.string.wait_price));
                                refundStatusTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorOrange));
                                break;
                        }
                    } else {
                        // Seller rows hide the delete-order text in every listed status.
                        switch (orderBean.getStatus()) {
                            case OrderBean.STATUS_REFUND_IN_APPLY:
                                deleteTV.setVisibility(View.GONE);
                                statusTV.setVisibility(View.GONE);
                                refundStatusTV.setText(getString(R.string.refunding));
                                refundStatusTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorOrange));
                                break;
                            case OrderBean.STATUS_REFUND_IN_PROCESS:
                                deleteTV.setVisibility(View.GONE);
                                statusTV.setVisibility(View.GONE);
                                refundStatusTV.setText(getString(R.string.refund_deal_with));
                                refundStatusTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorOrange));
                                break;
                            case OrderBean.STATUS_REFUND_SUCCESS:
                                deleteTV.setVisibility(View.GONE);
                                statusTV.setVisibility(View.VISIBLE);
                                statusTV.setText(getString(R.string.colse_order)); //已关闭
                                refundStatusTV.setText(getString(R.string.refund_success));
                                refundStatusTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorOrange));
                                break;
                            case OrderBean.STATUS_REFUND_FAIL:
                                deleteTV.setVisibility(View.GONE);
                                statusTV.setVisibility(View.GONE);
                                refundStatusTV.setText(getString(R.string.refund_fail));
                                refundStatusTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorOrange));
                                break;
                            case OrderBean.STATUS_BUYER_WRITE_LOGISTIC:
                                deleteTV.setVisibility(View.GONE);
                                statusTV.setVisibility(View.GONE);
                                refundStatusTV.setText(getString(R.string.show_refund_info));
                                refundStatusTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue));
                                break;
                            case OrderBean.STATUS_BUYER_WRITE_PRICE:
                                deleteTV.setVisibility(View.GONE);
                                statusTV.setVisibility(View.GONE);
                                refundStatusTV.setText(getString(R.string.wait_price));
                                refundStatusTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorOrange));
                                break;
                        }
                    }

                    LinearLayout productContainerLL = (LinearLayout) holder.getView(R.id.ll_item_order_product_container);
                    // The holder may be recycled from another order, so product views added by
                    // earlier binds are removed before this order's products are inflated; without
                    // this step they would pile up.
                    productContainerLL.removeAllViews();
                    List<ProductBean> productBeanList = orderBean.getProductList();
                    for (int i = 0; i < productBeanList.size(); i++) {
                        ProductBean productBean = productBeanList.get(i);
                        // Each product is inflated with a null parent and then added to the
                        // container, one view per product.
                        View productView = mInflater.inflate(R.layout.item_order_product, null);
                        ImageView imageIV = productView.findViewById(R.id.iv_item_order_product_image);
                        TextView nameTV = productView.findViewById(R.id.iv_item_order_product_name);
                        TextView specTV = productView.findViewById(R.id.tv_item_order_product_spec);
                        TextView numTV = productView.findViewById(R.id.tv_item_order_product_num);
                        TextView priceTV = productView.findViewById(R.id.iv_item_order_product_price);
                        // Glide loads the product image into this row's ImageView, using the
                        // activity as its context.
                        Glide.with((Activity) mActivity).load(productBean.getImage()).into(imageIV);
                        nameTV.setText(productBean.getName());
                        // The spec, quantity and price lines go through format strings. The price
                        // passed in is the double set while parsing, so a * or empty price arrives
                        // as 0.0.
                        specTV.setText(getString(R.string.format_spec, productBean.getCurrentProductSpecBean().getName()));
                        numTV.setText(getString(R.string.format_buy_num, productBean.getBuyNum()));
                        priceTV.setText(getString(R.string.format_price, productBean.getPrice()));
                        productContainerLL.addView(productView);
                    }

                    // The listener is set again on every bind, so a recycled view opens the order
                    // it currently shows. It hands the refund number and mOrderBelong to
                    // RefundOrderDetailActivity.open.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            RefundOrderDetailActivity.open(mActivity, orderBean.getRefundNumber(), mOrderBelong);
                        }
                    });
                }
            };

            mOrderRV.setLayoutManager(new LinearLayoutManager(mActivity));
            mOrderRV.setAdapter(mOrderAdapter);
        } else {
            mOrderAdapter.notifyDataSetChanged();
        }
    }

    private void testData() {
        for (int i = 0; i < 4; i++) {
            OrderBean orderBean = new OrderBean();
            orderBean.setShopName("Nike旗舰店");
            List<ProductBean> productBeanList = new ArrayList<>();
            int nums = (i % 2 == 0) ? 2 : 1;
            for (int j = 0; j < nums; j++) {
                ProductBean productBean = new ProductBean();
                productBean.setImage("https://ss1.bdstatic.com/70cFvXSh_Q1YnxGkpoWK1HF6hhy/it/u=315740979,2968346212&fm=26&gp=0.jpg");
                productBean.setName("费力运动鞋");
                productBean.setPrice(99.0);

                ProductSpecBean productSpecBean = new ProductSpecBean();
                productSpecBean.setName("36码");
                productBean.setCurrentProductSpecBean(productSpecBean);
                productBeanList.add(productBean);
            }
            orderBean.setProductList(productBeanList);
            mOrderList.add(orderBean);
        }

    }

    /*
     * 退款状态更新后重新加载列表
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateRefundEvent(UpdateRefundEvent updateRefundEvent) {
        // Reloads from page 1 as a refresh. The callback therefore clears the list on success and
        // calls finishRefresh even though no pull gesture started the request.
        mPage = 1;
        mDataStatus = STATUS_REFRESH;
        if (mOrderBelong == MyOrderActivity.ORDER_BELONG_BUYER) {
            getData();
        } else {
            getSellerData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in initData, so no further events are delivered to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    //memberOrderBelong 1表示买家订单，其他表示卖家订单
    public static void open(Activity activity, int memberOrderBelong) {
        // Starts this screen with the role stored in the order_belong extra that initData reads.
        Intent intent = new Intent(activity, RefundASOrderActivity.class);
        intent.putExtra("order_belong", memberOrderBelong);
        activity.startActivity(intent);
    }
}
