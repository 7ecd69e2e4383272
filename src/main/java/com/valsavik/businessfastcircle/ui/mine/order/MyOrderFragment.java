/*
 * Shows a paged list of orders, either the current user's purchases or orders placed with the
 * user's shop, chosen by the order_belong argument and filtered by order_status. initData, the
 * pull-to-refresh and load-more listeners, and UpdateOrderStatusEvent each lead to getData or
 * getSellerData. These post page mPage of 10 orders, parse the JSON reply into OrderBean and
 * ProductBean objects added to mOrderList, and then call showOrderRecycleView. mPage and
 * mDataStatus are shared state: each trigger sets them before its request, and the callback reads
 * mDataStatus to decide whether to clear the list and which SmartRefreshLayout animation to
 * finish. Row buttons depend on the mode and the order status; cancel, delete and confirm-receipt
 * go through a confirmation popup to cancelOrder or confirmReceive, whose success starts a
 * refresh, while the other buttons open other screens.
 */
package com.valsavik.businessfastcircle.ui.mine.order;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseFragment;
import com.valsavik.businessfastcircle.bean.OrderBean;
import com.valsavik.businessfastcircle.bean.ProductBean;
import com.valsavik.businessfastcircle.bean.ProductSpecBean;
import com.valsavik.businessfastcircle.event.UpdateOrderStatusEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.business.PayActivity;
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
 * mActivity, mInflater and byId are not declared here and come from the BaseFragment hierarchy, as
 * do the initView, initData and initEvent hooks overridden below.
 */
public class MyOrderFragment extends BaseFragment {

    private static final String TAG = "MyOrderFragment";

    /**
     * Tells a response callback how its request was triggered. STATUS_REFRESH clears mOrderList
     * before adding the page and ends the refresh animation; STATUS_LOAD appends the page and ends
     * the load-more animation.
     */
    private static final int STATUS_REFRESH = 1;
    private static final int STATUS_LOAD = 2;

    /**
     * Select both the prompt text and the action of the confirmation popup. TYPE_CANCEL_ORDER
     * leads to cancelOrder and is used by the cancel button and both delete buttons; TYPE_DELIVER
     * leads to confirmReceive and is used by the confirm-receipt button.
     */
    private static final int TYPE_CANCEL_ORDER = 1;
    private static final int TYPE_DELIVER = 2;

    private RecyclerView mOrderRV;
    private SmartRefreshLayout mSmartRefreshLayout;

    //popupWindow
    private PopupWindow mTipPopupWindow;

    /**
     * Stays null until the first successful page. showOrderRecycleView uses that null to decide
     * whether to create and attach the adapter or just notify the existing one.
     */
    private RecyclerCommonAdapter<OrderBean> mOrderAdapter;
    /**
     * Accumulates every order parsed so far across pages. It is cleared only when a refresh-mode
     * reply with code 0 arrives, and it is handed to the adapter when that adapter is created.
     */
    private List<OrderBean> mOrderList = new ArrayList<>();
    /**
     * Made visible when mOrderList is empty after a successful reply and hidden otherwise; error
     * replies leave its visibility unchanged.
     */
    private View mNoResultLayout;
    /**
     * Set by each trigger just before its request and read by the callback when the reply arrives.
     * The first load in initData relies on this initial STATUS_REFRESH value.
     */
    private int mDataStatus = STATUS_REFRESH;

    /**
     * One-based page index sent as "page". Load-more increments it before the request, and refresh
     * and the update event reset it to 1. A load-more that fails with a non-zero code or a
     * transport error decrements it, so the next attempt asks for the same page.
     */
    private int mPage = 1;
    private int mOrderBelong;   //订单归属者，商家或用户 1.用户订单 其他.商家订单
    /**
     * For example, buyer mode with mOrderStatus 3 sends status "2". Seller mode maps the same way
     * except that 5 sends "-1" instead of "4".
     */
    private int mOrderStatus;   //订单筛选状态：0.全部 其他值减1后作为请求状态

    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_my_order;
    }

    @Override
    public void initView() {
        mSmartRefreshLayout = byId(R.id.srl_fragment_my_order);
        StyleUtil.setSmartRefreshStyle(mActivity, mSmartRefreshLayout);
        mOrderRV = byId(R.id.rv_fragment_my_order);
        // Empty-state view, toggled by getData and getSellerData after each successful reply.
        mNoResultLayout = byId(R.id.layout_content_empty);

    }

    @Override
    public void initData() {
        // Pairs with the unregister in onDestroy. Registration must happen once per instance,
        // because EventBus rejects registering the same subscriber twice.
        EventBus.getDefault().register(this);
        // getArguments() must be non-null here, so the fragment has to be created with a Bundle. A
        // missing order_status reads as 0, meaning all orders; a missing order_belong also reads
        // as 0, and that value is then compared with ORDER_BELONG_BUYER.
        mOrderStatus = getArguments().getInt("order_status");
        mOrderBelong = getArguments().getInt("order_belong", 0);
        // The progress dialog shown here is hidden by the first callback of the request below.
        // Pull-to-refresh and load-more do not show it.
        CustomDialogUtil.showProgress(mActivity,getString(R.string.in_loading));
        // mPage is still 1 and mDataStatus still STATUS_REFRESH from their initializers, so this
        // first load replaces the list.
        if (mOrderBelong == MyOrderActivity.ORDER_BELONG_BUYER) {
            getData();
        } else {
            getSellerData();
        }
    }

    /**
     * Another screen can change an order's status and post this event. The event is delivered on
     * the main thread, and the list is reloaded from the first page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateOrderStatusEvent(UpdateOrderStatusEvent event) {
        // Resetting to page 1 in refresh mode makes the reply replace mOrderList. The rows then
        // show the changed status instead of repeating orders that are already listed.
        mPage = 1;
        mDataStatus = STATUS_REFRESH;
        if (mOrderBelong == MyOrderActivity.ORDER_BELONG_BUYER) {
            getData();
        } else {
            getSellerData();
        }
    }

    @Override
    public void initEvent() {
        // Pull-to-refresh restarts paging at page 1; the reply clears and refills mOrderList.
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                mPage=1;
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
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is advanced before the request. The callbacks undo this on a non-zero
                // code or a transport error.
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

    /**
     * Requests one page of the current user's orders and folds the reply into mOrderList. The
     * callback first finishes whichever animation mDataStatus names. On code 0 it clears the list
     * if refreshing, appends each parsed order, updates the empty view and refreshes the adapter.
     * On any other code it shows the server's info text and, for a load-more, steps mPage back.
     */
    private void getData() {
        Map<String, String> params = new HashMap<>();
        // userId is sent only when a user is logged in. Without one, the request carries only the
        // paging fields and the optional status.
        if (AccountManager.sUserBean != null) {
            params.put("userId", AccountManager.sUserBean.getId());
        }
        // Tab value 0 means no filter, so the key is left out; any other tab value is shifted down
        // by one.
        if(mOrderStatus != 0){
            params.put("status",""+(mOrderStatus-1));
        }
        params.put("page",""+mPage);
        // Fixed page size of 10 orders per request.
        params.put("pageCount","10");

        LogUtil.e(TAG, params.toString());
        // The params go through RequestManager.encryptParams before the call. enqueue runs the
        // request asynchronously, so the callbacks below may arrive after the fragment has been
        // detached.
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getAllOrderByUserId(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        // The progress dialog is hidden before the isAdded check, so it does not
                        // stay up if the fragment was detached while the request was in flight.
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, result);
                        // An answer that arrives after the user has left the orders is ignored.
                        if (!isAdded()) {
                            return;
                        }
                        // Choosing the finish call by mDataStatus stops the animation the user
                        // started. Finishing the wrong one would leave the other animation
                        // running.
                        switch (mDataStatus){
                            case STATUS_REFRESH:
                                mSmartRefreshLayout.finishRefresh();
                                break;
                            case STATUS_LOAD:
                                mSmartRefreshLayout.finishLoadMore();
                                break;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // info is read before code, so a reply without an info key goes to the
                            // JSONException branch even when its code is 0.
                            String info = jsonObject.getString("info");

                            // Code 0 is the success value; any other code carries a message in
                            // info.
                            if (jsonObject.getInt("code") == 0) {
                                // The list is cleared only after the reply is known to be good, so
                                // a failed refresh keeps the previous list on screen.
                                if(mDataStatus == STATUS_REFRESH){
                                    mOrderList.clear();
                                }
                                // Each order object must carry a shopInfo object and every key
                                // read below. org.json getters throw JSONException when a key is
                                // missing, which stops the loop and shows the data_exception
                                // toast.
                                JSONObject dataObj = jsonObject.getJSONObject("data");
                                JSONArray orderArray = dataObj.getJSONArray("orderList");
                                for (int i = 0; i < orderArray.length(); i++) {
                                    JSONObject obj = orderArray.getJSONObject(i);
                                    JSONObject shopObj = obj.getJSONObject("shopInfo");

                                    OrderBean orderBean = new OrderBean();
                                    orderBean.setShopName(shopObj.getString("name"));
                                    orderBean.setShopAvatar(shopObj.getString("headPic"));
                                    orderBean.setShopLevel(shopObj.getInt("typeLevel"));
                                    // Logistics and refund fields are stored in both modes. The
                                    // refund status drives the user_refunding label and the
                                    // buttons that open the refund detail.
                                    orderBean.setDeliverLogisticNumber(obj.getString("expNoForShop"));
                                    orderBean.setDeliverExpCode(obj.getString("expCodeForShop"));
                                    orderBean.setOrderNumber(obj.getString("orderNo"));
                                    orderBean.setRefundStatus(obj.getString("refundStatus"));
                                    orderBean.setRefundNumber(obj.getString("refundNo"));
                                    orderBean.setStatus(obj.getInt("status"));
                                    // totalPrice becomes the all-price and payPrice the real
                                    // price. The row shows the real price next to the freight, and
                                    // PayActivity receives both prices.
                                    orderBean.setAllPrice(obj.getDouble("totalPrice"));
                                    orderBean.setRealPrice(obj.getDouble("payPrice"));
                                    orderBean.setFreight(obj.getDouble("fareAmt"));

                                    // Each entry of productSizeInfoList is one purchased product
                                    // in one spec, so each entry yields a ProductBean with its own
                                    // ProductSpecBean attached.
                                    List<ProductBean> productList = new ArrayList<>();
                                    JSONArray proArray = obj.getJSONArray("productSizeInfoList");
                                    for (int j = 0; j < proArray.length(); j++) {
                                        ProductBean productBean = new ProductBean();
                                        JSONObject proSpecObj = proArray.getJSONObject(j);
                                        productBean.setId(proSpecObj.getString("productId"));
                                        productBean.setImage(proSpecObj.getString("image"));
                                        productBean.setName(proSpecObj.getString("productName"));
                                        // A price of "*" or an empty string is stored as 0. Any
                                        // other value is parsed as a double, so "12.5" becomes
                                        // 12.5.
                                        if(proSpecObj.getString("price").equals("*")||proSpecObj.getString("price").equals("")){
                                            productBean.setPrice(0);
                                        }else {
                                            productBean.setPrice(proSpecObj.getDouble("price"));
                                        }
                                        productBean.setBuyNum(proSpecObj.getInt("number"));
                                        //规格
                                        ProductSpecBean productSpecBean = new ProductSpecBean();
                                        // The spec's id comes from the entry's own id key and its
                                        // name from name; these are separate from the productId
                                        // and productName read above.
                                        productSpecBean.setId(proSpecObj.getString("id"));
                                        productSpecBean.setName(proSpecObj.getString("name"));
                                        productBean.setCurrentProductSpecBean(productSpecBean);
                                        productList.add(productBean);
                                    }
                                    orderBean.setProductList(productList);
                                    mOrderList.add(orderBean);
                                }

                                // The empty view depends on the whole accumulated list, not on
                                // this page. A load-more that returns no orders therefore keeps
                                // the existing rows visible.
                                if(mOrderList.size()>0){
                                    mNoResultLayout.setVisibility(View.GONE);
                                }else{
                                    mNoResultLayout.setVisibility(View.VISIBLE);
                                }

                                // Creates the adapter on the first successful reply, or notifies
                                // the existing one on later replies.
                                showOrderRecycleView();
                            } else {
                                // Only load-more steps the page back, because a refresh requests
                                // page 1.
                                if (mDataStatus == STATUS_LOAD) {
                                    mPage--;
                                }
                                ToastUtil.showShort(mActivity, info);
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON, or that lacks a key read above, ends
                            // here with the data_exception toast.
                            e.printStackTrace();
                            LogUtil.e(TAG, e.getMessage());
                            ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, e.getMessage());
                        // An answer that arrives after the user has left the orders is ignored.
                        if (!isAdded()) {
                            return;
                        }
                        // Unlike onSuccess, a failed load-more steps mPage back inside this
                        // switch, together with finishing the load-more animation.
                        switch (mDataStatus){
                            case STATUS_REFRESH:
                                mSmartRefreshLayout.finishRefresh();
                                break;
                            case STATUS_LOAD:
                                mSmartRefreshLayout.finishLoadMore();
                                mPage--;
                                break;
                        }
                        // NetworkUtil.isConnected separates a missing connection from a reachable
                        // server that failed, and picks one of two toasts accordingly.
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * Follows the same request and parsing flow as getData, but fetches orders placed with the
     * current user's shop through getAllOrderByShopId.
     */
    private void getSellerData(){
        Map<String, String> params = new HashMap<>();
        // AccountManager.sUserBean must be set before seller mode loads, because its id is sent
        // here as shopId.
        params.put("shopId", AccountManager.sUserBean.getId());
        if(mOrderStatus != 0){
            // Tab 5 is sent as "-1" rather than 5 - 1 = 4. Tabs 1 to 4 map to "0" to "3", as in
            // getData.
            if(mOrderStatus == 5){
                params.put("status","-1");
            }else{
                params.put("status",""+(mOrderStatus-1));
            }
        }
        params.put("page",""+mPage);
        params.put("pageCount","10");

        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getAllOrderByShopId(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, result);
                        // An answer that arrives after the user has left the orders is ignored.
                        if (!isAdded()) {
                            return;
                        }
                        // Callback handling matches getData: finish the animation named by
                        // mDataStatus, then parse on code 0, or roll back the page for a failed
                        // load-more.
                        switch (mDataStatus){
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

                            if (jsonObject.getInt("code") == 0) {
                                if(mDataStatus == STATUS_REFRESH){
                                    mOrderList.clear();
                                }
                                // The seller reply has the same data.orderList shape as the buyer
                                // reply, including a shopInfo object for every order.
                                JSONObject dataObj = jsonObject.getJSONObject("data");
                                JSONArray orderArray = dataObj.getJSONArray("orderList");
                                for (int i = 0; i < orderArray.length(); i++) {
                                    JSONObject obj = orderArray.getJSONObject(i);
                                    JSONObject shopObj = obj.getJSONObject("shopInfo");

                                    OrderBean orderBean = new OrderBean();
                                    orderBean.setShopName(shopObj.getString("name"));
                                    orderBean.setShopAvatar(shopObj.getString("headPic"));
                                    orderBean.setShopLevel(shopObj.getInt("typeLevel"));
                                    orderBean.setOrderNumber(obj.getString("orderNo"));
                                    orderBean.setStatus(obj.getInt("status"));
                                    orderBean.setDeliverLogisticNumber(obj.getString("expNoForShop"));
                                    orderBean.setDeliverExpCode(obj.getString("expCodeForShop"));
                                    orderBean.setRefundStatus(obj.getString("refundStatus"));
                                    orderBean.setRefundNumber(obj.getString("refundNo"));
                                    orderBean.setAllPrice(obj.getDouble("totalPrice"));
                                    orderBean.setRealPrice(obj.getDouble("payPrice"));
                                    orderBean.setFreight(obj.getDouble("fareAmt"));

                                    List<ProductBean> productList = new ArrayList<>();
                                    JSONArray proArray = obj.getJSONArray("productSizeInfoList");
                                    for (int j = 0; j < proArray.length(); j++) {
                                        ProductBean productBean = new ProductBean();
                                        JSONObject proSpecObj = proArray.getJSONObject(j);
                                        productBean.setId(proSpecObj.getString("productId"));
                                        productBean.setImage(proSpecObj.getString("image"));
                                        productBean.setName(proSpecObj.getString("productName"));
                                        if(proSpecObj.getString("price").equals("*")||proSpecObj.getString("price").equals("")){
                                            productBean.setPrice(0);
                                        }else {
                                            productBean.setPrice(proSpecObj.getDouble("price"));
                                        }
                                        productBean.setBuyNum(proSpecObj.getInt("number"));
                                        //规格
                                        ProductSpecBean productSpecBean = new ProductSpecBean();
                                        productSpecBean.setName(proSpecObj.getString("name"));
                                        productSpecBean.setId(proSpecObj.getString("id"));
                                        productBean.setCurrentProductSpecBean(productSpecBean);
                                        productList.add(productBean);
                                    }
                                    orderBean.setProductList(productList);
                                    mOrderList.add(orderBean);
                                }

                                if(mOrderList.size()>0){
                                    mNoResultLayout.setVisibility(View.GONE);
                                }else{
                                    mNoResultLayout.setVisibility(View.VISIBLE);
                                }

                                showOrderRecycleView();
                            } else {
                                // As in getData, only load-more rolls the page back.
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
                    public void onError(Throwable e) {
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, e.getMessage());
                        // An answer that arrives after the user has left the orders is ignored.
                        if (!isAdded()) {
                            return;
                        }
                        // Transport errors are handled as in getData: a failed load-more also
                        // steps mPage back here.
                        switch (mDataStatus){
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
     * Binds mOrderList to mOrderRV. The first call builds an adapter whose convert method lays out
     * each row by mode and status, then sets a LinearLayoutManager and attaches the adapter. Later
     * calls only ask the existing adapter to rebind after getData or getSellerData has changed
     * mOrderList in place.
     */
    private void showOrderRecycleView() {
        if (mOrderAdapter == null) {
            // Every row uses item_order, which holds both the buyer and the seller action layouts;
            // convert decides which of them are visible.
            mOrderAdapter = new RecyclerCommonAdapter<OrderBean>(mActivity, R.layout.item_order, mOrderList) {
                @Override
                protected void convert(ViewHolder holder, final OrderBean orderBean, int position) {
                    holder.setText(R.id.tv_item_order_shop, orderBean.getShopName());
                    TextView totalText = holder.getView(R.id.iv_item_order_total);
                    TextView statusText = holder.getView(R.id.tv_item_order_status);
                    //待付款
                    View waitPayLayout = holder.getView(R.id.layout_wait_pay);
                    TextView cancelOrderText = holder.getView(R.id.tv_layout_wait_pay_cancel_order);
                    TextView confirmPayText = holder.getView(R.id.tv_layout_wait_pay_confirm_pay);
                    //待收货
                    View waitReceiveLayout = holder.getView(R.id.layout_wait_receive);
                    TextView seeLogisticsText = holder.getView(R.id.tv_layout_wait_receive_see_logistics);
                    TextView confirmReceiveText = holder.getView(R.id.tv_layout_wait_receive_confirm_receive);
                    //待评价
                    View waitEvaluateLayout = holder.getView(R.id.layout_wait_evaluate);
                    TextView evaluateGoText = holder.getView(R.id.tv_layout_wait_evaluate_go);
                    //已完成
                    View completedLayout = holder.getView(R.id.layout_completed);
                    TextView deleteCompletedText = holder.getView(R.id.tv_layout_completed_delete_order);
                    //已关闭（已退款）
                    View refundLayout = holder.getView(R.id.layout_refund);
                    TextView refundStatusText = holder.getView(R.id.tv_layout_refund_status);
                    TextView deleteRefundText = holder.getView(R.id.tv_layout_refund_delete_order);


                    //卖家修改价格
                    View updatePriceLayout = holder.getView(R.id.layout_update_price);
                    TextView updatePriceText = holder.getView(R.id.tv_layout_wait_pay_update_price);
                    //卖家发货
                    View sellerDeliverLayout = holder.getView(R.id.layout_seller_deliver);
                    TextView deliverText = holder.getView(R.id.tv_layout_wait_deliver_deliver);
                    //卖家查看物流
                    View sellerWatchLogisticLayout = holder.getView(R.id.layout_seller_watch_logistic);
                    TextView sellerWatchLogisticText = holder.getView(R.id.tv_layout_seller_watch_logistic);


                    //共付金额、运费赋值
                    totalText.setText(getString(R.string.format_total_money_and_freight, orderBean.getRealPrice(), orderBean.getFreight()));

                    //卖家还是用户区分组合布局
                    if (mOrderBelong == MyOrderActivity.ORDER_BELONG_BUYER) {
                        // Buyer mode switches only the five buyer action layouts. For example,
                        // STATUS_WAIT_RECEIVE shows the wait-receive layout, with its
                        // see-logistics and confirm-receipt buttons, and hides the other four. The
                        // seller layouts are not touched in this branch.
                        switch (orderBean.getStatus()) {
                            case OrderBean.STATUS_WAIT_PAY:
                                //待付款
                                waitPayLayout.setVisibility(View.VISIBLE);
                                waitReceiveLayout.setVisibility(View.GONE);
                                waitEvaluateLayout.setVisibility(View.GONE);
                                completedLayout.setVisibility(View.GONE);
                                refundLayout.setVisibility(View.GONE);
                                statusText.setText(getString(R.string.wait_pay));
                                break;
                            case OrderBean.STATUS_WAIT_DELIVERY:
                                //待发货
                                waitPayLayout.setVisibility(View.GONE);
                                waitReceiveLayout.setVisibility(View.GONE);
                                waitEvaluateLayout.setVisibility(View.GONE);
                                completedLayout.setVisibility(View.GONE);
                                refundLayout.setVisibility(View.GONE);

                                // Refund status "0", "1" or "4" replaces the wait-deliver label
                                // with user_refunding. The same three values make the status label
                                // and the seller's deliver button open the refund detail.
                                if (orderBean.getRefundStatus().equals("0") || orderBean.getRefundStatus().equals("1") || orderBean.getRefundStatus().equals("4")) {
                                    statusText.setText(getString(R.string.user_refunding));
                                } else {
                                    statusText.setText(getString(R.string.wait_deliver));
                                }
                                break;
                            case OrderBean.STATUS_WAIT_RECEIVE:
                                //待收货
                                waitPayLayout.setVisibility(View.GONE);
                                waitReceiveLayout.setVisibility(View.VISIBLE);
                                waitEvaluateLayout.setVisibility(View.GONE);
                                completedLayout.setVisibility(View.GONE);
                                refundLayout.setVisibility(View.GONE);
                                statusText.setText(getString(R.string.wait_receive));
                                break;
                            case OrderBean.STATUS_WAIT_EVALUATE:
                                //待评价
                                waitPayLayout.setVisibility(View.GONE);
                                waitReceiveLayout.setVisibility(View.GONE);
                                waitEvaluateLayout.setVisibility(View.VISIBLE);
                                completedLayout.setVisibility(View.GONE);
                                refundLayout.setVisibility(View.GONE);
                                statusText.setText(getString(R.string.wait_evaluate));
                                break;
                            case OrderBean.STATUS_COMPLETED:
                                //已完成
                                waitPayLayout.setVisibility(View.GONE);
                                waitReceiveLayout.setVisibility(View.GONE);
                                waitEvaluateLayout.setVisibility(View.GONE);
                                completedLayout.setVisibility(View.VISIBLE);
                                refundLayout.setVisibility(View.GONE);
                                statusText.setText(getString(R.string.order_finish));
                                break;
                            case OrderBean.STATUS_CANCEL:
                                //已关闭（已退款）
                                waitPayLayout.setVisibility(View.GONE);
                                waitReceiveLayout.setVisibility(View.GONE);
                                waitEvaluateLayout.setVisibility(View.GONE);
                                completedLayout.setVisibility(View.GONE);
                                refundLayout.setVisibility(View.VISIBLE);
                                statusText.setText(getString(R.string.order_close));
                                // A cancelled order shows the refund layout with the
                                // refund_success text. Its delete button goes through the cancel
                                // prompt.
                                refundStatusText.setText(getString(R.string.refund_success));
                                break;
                            // Unknown statuses hide every buyer action layout and set no status
                            // text.
                            default:
                                //全部隐藏
                                waitPayLayout.setVisibility(View.GONE);
                                waitReceiveLayout.setVisibility(View.GONE);
                                waitEvaluateLayout.setVisibility(View.GONE);
                                completedLayout.setVisibility(View.GONE);
                                refundLayout.setVisibility(View.GONE);
                                break;
                        }
                    } else {
                        // Seller mode toggles only the three seller layouts, plus the refund
                        // layout, which a recycled holder may still show and only status 5 shows.
                        refundLayout.setVisibility(View.GONE);
                        // Seller mode switches the price-edit, deliver and seller-logistics
                        // layouts; the buyer action layouts are not touched in this branch.
                        switch (orderBean.getStatus()) {
                            case OrderBean.STATUS_WAIT_PAY:
                                //待付款
                                updatePriceLayout.setVisibility(View.VISIBLE);
                                sellerDeliverLayout.setVisibility(View.GONE);
                                sellerWatchLogisticLayout.setVisibility(View.GONE);
                                statusText.setText(getString(R.string.wait_pay));
                                break;
                            case OrderBean.STATUS_WAIT_DELIVERY:
                                //待发货
                                updatePriceLayout.setVisibility(View.GONE);
                                sellerDeliverLayout.setVisibility(View.VISIBLE);
                                sellerWatchLogisticLayout.setVisibility(View.GONE);
                                // While a refund is pending, the deliver button reads
                                // user_refunding and its click opens the refund detail instead of
                                // the logistics form. Otherwise the button reads delivery.
                                if (orderBean.getRefundStatus().equals("0") || orderBean.getRefundStatus().equals("1") || orderBean.getRefundStatus().equals("4")) {
                                    statusText.setText(getString(R.string.user_refunding));
                                    deliverText.setText(getString(R.string.user_refunding));
                                } else {
                                    statusText.setText(getString(R.string.wait_deliver));
                                    deliverText.setText(getString(R.string.delivery));
                                }
                                break;
                            case OrderBean.STATUS_WAIT_RECEIVE:
                                //待收货
                                updatePriceLayout.setVisibility(View.GONE);
                                sellerDeliverLayout.setVisibility(View.GONE);
                                sellerWatchLogisticLayout.setVisibility(View.VISIBLE);
                                statusText.setText(getString(R.string.wait_receive));
                                break;
                            case OrderBean.STATUS_WAIT_EVALUATE:
                                //待评价
                                updatePriceLayout.setVisibility(View.GONE);
                                sellerDeliverLayout.setVisibility(View.GONE);
                                sellerWatchLogisticLayout.setVisibility(View.GONE);
                                statusText.setText(getString(R.string.wait_evaluate));
                                break;
                            case OrderBean.STATUS_COMPLETED:
                                //已完成
                                updatePriceLayout.setVisibility(View.GONE);
                                sellerDeliverLayout.setVisibility(View.GONE);
                                sellerWatchLogisticLayout.setVisibility(View.GONE);
                                statusText.setText(getString(R.string.order_finish));
                                break;
                            case OrderBean.STATUS_CANCEL:
                                //已关闭（已退款）
                                updatePriceLayout.setVisibility(View.GONE);
                                sellerDeliverLayout.setVisibility(View.GONE);
                                sellerWatchLogisticLayout.setVisibility(View.GONE);
                                refundLayout.setVisibility(View.VISIBLE);
                                statusText.setText(getString(R.string.order_close));
                                refundStatusText.setText(getString(R.string.refund_success));
                                break;
                            default:
                                //全部隐藏
                                updatePriceLayout.setVisibility(View.GONE);
                                sellerDeliverLayout.setVisibility(View.GONE);
                                sellerWatchLogisticLayout.setVisibility(View.GONE);
                                break;
                        }
                    }

                    // The status label is clickable in both modes but acts only on a wait-delivery
                    // order with refund status "0", "1" or "4". For such an order it opens the
                    // refund detail for the order's refund number; other orders ignore the click.
                    statusText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOrderBelong == MyOrderActivity.ORDER_BELONG_BUYER) {
                                if (orderBean.getStatus() == OrderBean.STATUS_WAIT_DELIVERY && (orderBean.getRefundStatus().equals("0") || orderBean.getRefundStatus().equals("1") || orderBean.getRefundStatus().equals("4"))) {
                                    RefundOrderDetailActivity.open(mActivity, orderBean.getRefundNumber(), mOrderBelong);
                                }
                            } else {
                                if (orderBean.getStatus() == OrderBean.STATUS_WAIT_DELIVERY && (orderBean.getRefundStatus().equals("0") || orderBean.getRefundStatus().equals("1") || orderBean.getRefundStatus().equals("4"))) {
                                    RefundOrderDetailActivity.open(mActivity, orderBean.getRefundNumber(), mOrderBelong);
                                }
                            }
                        }
                    });

                    //添加订单商品显示
                    LinearLayout productContainer = holder.getView(R.id.ll_item_order_product_container);
                    // Recycled holders still hold the previous order's product views, so these are
                    // removed before this order's products are added.
                    productContainer.removeAllViews();
                    List<ProductBean> productBeanList = orderBean.getProductList();
                    for (int i = 0; i < productBeanList.size(); i++) {
                        ProductBean productBean = productBeanList.get(i);
                        // Inflated without a parent and added below, one view per ProductBean; an
                        // order with two products adds two product rows.
                        View productView = mInflater.inflate(R.layout.item_order_product, null);
                        ImageView productImage = productView.findViewById(R.id.iv_item_order_product_image);
                        TextView productName = productView.findViewById(R.id.iv_item_order_product_name);
                        TextView productSpec = productView.findViewById(R.id.tv_item_order_product_spec);
                        TextView productNum = productView.findViewById(R.id.tv_item_order_product_num);
                        TextView productPrice = productView.findViewById(R.id.iv_item_order_product_price);

                        // Glide loads each product image asynchronously into its own ImageView,
                        // tied to the activity's lifecycle.
                        Glide.with(mActivity).load(productBean.getImage()).into(productImage);
                        productName.setText(productBean.getName());
                        // The spec name, quantity and unit price each fill a format string. A
                        // price that arrived as "*" or an empty string shows as 0.
                        productSpec.setText(getString(R.string.format_spec, productBean.getCurrentProductSpecBean().getName()));
                        productNum.setText(getString(R.string.format_buy_num, productBean.getBuyNum()));
                        productPrice.setText(getString(R.string.format_price, productBean.getPrice()));
                        productContainer.addView(productView);
                    }


                    //全部待评价点击事件
                    evaluateGoText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the evaluation screen with the whole OrderBean and the current
                            // mode.
                            PublishEvaluateActivity.open(mActivity, orderBean, mOrderBelong);
                        }
                    });

                    //全部取消订单点击事件
                    cancelOrderText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel, delete-completed and delete-refunded all pass
                            // TYPE_CANCEL_ORDER. Each of them therefore ends in cancelOrder for
                            // this order number once the user confirms.
                            showTipPopupWindow(orderBean.getOrderNumber(), TYPE_CANCEL_ORDER);
                        }
                    });

                    //全部删除订单点击事件
                    deleteCompletedText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deleting a completed order sends the same cancel request as
                            // cancelling an unpaid one.
                            showTipPopupWindow(orderBean.getOrderNumber(), TYPE_CANCEL_ORDER);
                        }
                    });

                    //全部删除已退款订单点击事件
                    deleteRefundText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showTipPopupWindow(orderBean.getOrderNumber(), TYPE_CANCEL_ORDER);
                        }
                    });

                    //全部确认收货点击事件
                    confirmReceiveText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming receipt opens the popup with TYPE_DELIVER, which shows
                            // confirm_delivery_tip and then calls confirmReceive.
                            showTipPopupWindow(orderBean.getOrderNumber(), TYPE_DELIVER);
                        }
                    });

                    //全部确认支付点击事件
                    confirmPayText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // PayActivity receives the order number together with both the
                            // all-price and the real price, in TYPE_ORDER_CHILD mode.
                            PayActivity.open(mActivity, orderBean.getOrderNumber(), orderBean.getAllPrice(), orderBean.getRealPrice(), PayActivity.TYPE_ORDER_CHILD);
                        }
                    });

                    //卖家
                    //修改价格点击事件
                    updatePriceText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The seller's price edit receives the whole OrderBean.
                            UpdatePriceActivity.open(mActivity, orderBean);
                        }
                    });

                    //发货点击事件
                    deliverText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses the same refund test as the status label. A pending refund
                            // sends the seller to the refund detail; any other refund status opens
                            // WriteRefundLogisticActivity for this order.
                            if (orderBean.getRefundStatus().equals("0") || orderBean.getRefundStatus().equals("1") || orderBean.getRefundStatus().equals("4")) {
                                RefundOrderDetailActivity.open(mActivity, orderBean.getRefundNumber(), mOrderBelong);
                            } else {
                                WriteRefundLogisticActivity.open(mActivity, orderBean, mOrderBelong);
                            }
                        }
                    });

                    //查看物流点击事件
                    seeLogisticsText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The buyer's see-logistics button and the seller's watch-logistic
                            // button open the same screen with the same OrderBean.
                            WatchLogisticActivity.open(mActivity, orderBean);
                        }
                    });
                    sellerWatchLogisticText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WatchLogisticActivity.open(mActivity, orderBean);
                        }
                    });

                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap elsewhere on the row opens the order detail by order number
                            // and passes mOrderBelong along.
                            OrderDetailActivity.open(mActivity, orderBean.getOrderNumber(), mOrderBelong);
                        }
                    });
                }
            };
            // The layout manager and the adapter are set once, on the first call.
            mOrderRV.setLayoutManager(new LinearLayoutManager(mActivity));
            mOrderRV.setAdapter(mOrderAdapter);
        } else {
            // Later pages and refreshes reuse the adapter. notifyDataSetChanged rebinds all rows,
            // because the list may have been cleared and refilled.
            mOrderAdapter.notifyDataSetChanged();
        }
    }

    //取消订单网络请求
    private void cancelOrder(String orderNumber){
        // Sends the order number through encryptParams to the cancelOrder endpoint; this request
        // serves the cancel button and both delete buttons. On code 0 it checks that a data object
        // is present and starts a refresh; on any other code it shows the server's info text.
        Map<String, String> params = new HashMap<>();
        params.put("orderNo", orderNumber);
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .cancelOrder(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String info = jsonObject.getString("info");

                            if (jsonObject.getInt("code") == 0) {
                                // The data object is fetched only to confirm that it is present. A
                                // reply without it throws JSONException and shows data_exception
                                // instead of refreshing.
                                jsonObject.getJSONObject("data");
                                // autoRefresh plays the refresh animation and fires the
                                // OnRefreshListener, so the list reloads from page 1 with the
                                // changed status.
                                mSmartRefreshLayout.autoRefresh();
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

    //确认收货网络请求
    private void confirmReceive(String orderNumber){
        // Mirrors cancelOrder for the confirmOrder endpoint, with the same params, the same data
        // check and a refresh on success.
        Map<String, String> params = new HashMap<>();
        params.put("orderNo", orderNumber);
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .confirmOrder(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String info = jsonObject.getString("info");

                            if (jsonObject.getInt("code") == 0) {
                                jsonObject.getJSONObject("data");
                                // Reloading from page 1 moves the confirmed order out of its
                                // wait-receive state in the list.
                                mSmartRefreshLayout.autoRefresh();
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

    //取消订单或确认收货的确认弹窗
    private void showTipPopupWindow(final String orderNumber, final int type) {
        // Acts as a toggle. If the popup is already showing, this call only dismisses it and
        // starts no action; otherwise a new popup is built for the given order and type.
        if (mTipPopupWindow != null && mTipPopupWindow.isShowing()) {
            mTipPopupWindow.dismiss();
        } else {
            // Inflated without a parent. The popup is MATCH_PARENT in both directions, so this
            // layout fills the screen.
            final View contentView = mInflater.inflate(R.layout.popwindow_prompt_operate_two, null);
            TextView promptText = contentView.findViewById(R.id.tv_popwindow_prompt_operate_two_prompt);
            TextView operateOneText = contentView.findViewById(R.id.tv_popwindow_prompt_operate_two_operate_one);
            TextView operateTwoText = contentView.findViewById(R.id.tv_popwindow_prompt_operate_two_operate_two);
            operateOneText.setText(R.string.cancel);
            operateTwoText.setText(R.string.confirm);
            // The left button cancels and the right button confirms, shown in colorBlue.
            operateTwoText.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue));

            // A type other than the two constants keeps the layout's own prompt text, and
            // confirming then only dismisses the popup.
            if (type == TYPE_CANCEL_ORDER) {
                promptText.setText(R.string.confirm_cancel_order_tip);
            } else if (type == TYPE_DELIVER) {
                promptText.setText(R.string.confirm_delivery_tip);
            }

            operateOneText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTipPopupWindow.dismiss();
                }
            });

            operateTwoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the request for the captured order number and type, then dismisses at
                    // once without waiting for the reply; the refresh or toast comes later from
                    // the callback.
                    if (type == TYPE_CANCEL_ORDER) {
                        cancelOrder(orderNumber);
                    } else if (type == TYPE_DELIVER) {
                        confirmReceive(orderNumber);
                    }
                    mTipPopupWindow.dismiss();
                }
            });

            // A new PopupWindow replaces the field each time, so the listeners above, which
            // dismiss mTipPopupWindow, act on this instance.
            mTipPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mTipPopupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Fills mOrderList with four sample orders under one shop name. Each product has a fixed
     * image, name, price of 99 and spec name.
     */
    private void testData() {
        for (int i = 0; i < 4; i++) {
            OrderBean orderBean = new OrderBean();
            orderBean.setShopName("Nike旗舰店");
            List<ProductBean> productBeanList = new ArrayList<>();
            // Even indexes get two products and odd ones get one: i = 0 and 2 give 2, i = 1 and 3
            // give 1, six products in total.
            int productCountInOrder = (i % 2 == 0) ? 2 : 1;
            for (int j = 0; j < productCountInOrder; j++) {
                ProductBean productBean = new ProductBean();
                productBean.setImage("https://ss1.bdstatic.com/70cFvXSh_Q1YnxGkpoWK1HF6hhy/it/u=315740979,2968346212&fm=26&gp=0.jpg");
                productBean.setName("费力运动鞋");
                productBean.setPrice(99);

                ProductSpecBean productSpecBean = new ProductSpecBean();
                productSpecBean.setName("36码");
                productBean.setCurrentProductSpecBean(productSpecBean);

                productBeanList.add(productBean);
            }
            orderBean.setProductList(productBeanList);
            mOrderList.add(orderBean);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in initData, so events stop reaching this fragment once it is
        // destroyed.
        EventBus.getDefault().unregister(this);

    }
}
