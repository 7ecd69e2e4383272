/*
 * Shows one order's details to either the buyer or the seller, with the actions that fit the
 * order's current status. open starts the screen with an order number and an ownership flag.
 * initData reads both, registers with EventBus and calls getData. A successful getData response
 * fills the header, address, shop, money and product rows, rebuilds mOrderBean and shows one
 * action panel chosen by ownership and status. Click handlers either pass mOrderBean, mOrderId or
 * the cached prices to other screens, or open a confirmation popup that sends cancelOrder or
 * confirmReceive; an UpdateOrderDetailEvent received while registered re-runs getData.
 */
package com.valsavik.businessfastcircle.ui.mine.order;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.OrderBean;
import com.valsavik.businessfastcircle.bean.ProductBean;
import com.valsavik.businessfastcircle.bean.ProductSpecBean;
import com.valsavik.businessfastcircle.event.UpdateOrderDetailEvent;
import com.valsavik.businessfastcircle.event.UpdateOrderStatusEvent;
import com.valsavik.businessfastcircle.global.constant.ProductConstant;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.business.PayActivity;
import com.valsavik.businessfastcircle.ui.business.ProductDetailActivity1;
import com.valsavik.businessfastcircle.ui.message.CP2PMessageActivity;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.netease.nim.uikit.impl.customization.DefaultP2PSessionCustomization;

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
 * The fields hold view references found in initView and the order state that getData and the click
 * handlers share. mOrderId and mOrderBelong are set in initData before any click, while the
 * response-derived fields stay at their defaults until a load succeeds.
 */
public class OrderDetailActivity extends BaseActivity {
    private static final String TAG = "OrderDetailActivity" ;
    private LinearLayout mBackLL ;
    private TextView mTitleTV ;
    /**
     * Icon drawn above the customer-service label in the top bar. It must be given bounds before
     * it is attached to the label; initView does this.
     */
    private Drawable mServiceDrawable ;
    private TextView mOperateTV ;
    private TextView mStatusTV ;
    private TextView mOrderNumTV ;
    private ImageView mStatusIV ;
    private TextView mShipNameTV ;
    private TextView mDetailAddressTV ;
    private ImageView mBussinessLogoIV ;
    private TextView mBusinessNameTV ;
    private TextView mLevelTV ;
    private LinearLayout mProductContainerLL ;
    private TextView mCoinTV ;
    private TextView mCouponsTV ;
    private TextView mDeliverWayTV ;
    private TextView mFreightTV ;
    private TextView mOrderTimeTV ;
    private TextView mOrderNumberTV ;
    private TextView mCopyTV ;
    //卖家待付款视图
    private View mSellerWaitPayView ;
    private TextView mSellerWaitPayPriceTV ;
    private TextView mSellerUpdatePriceTV ;
    //卖家发货视图
    private View mSellerWaitDeliverView ;
    private TextView mSellerWaitDeliverPriceTV ;
    private TextView mSellerWaitDeliverTV ;
    //卖家收货视图
    private View mSellerWaitReceiveView ;
    private TextView mSellerWaitReceivePriceTV ;
    private TextView mSelleWatchLogisticTV ;
    //卖家待评价视图
    private View mSellerWaitEvaluateView ;
    private TextView mSellerWaitEvaluatePriceTV ;
    private TextView mSelleWatchEvaluateTV ;
    //买家待支付视图
    private View mWaitPayView ;
    private TextView mWaitPayPriceTV ;
    private TextView mCancelOrderTV ;
    private TextView mPayTV ;
    //买家待发货视图
    private View mWaitDeliverView ;
    private TextView mWaitDeliverPriceTV ;
    private TextView mApplyRefundTV ;
    //买家待收货视图
    private View mWaitReceiveView ;
    private TextView mWaitReceivePricetV ;
    private TextView mWatchLogisticTV ;
    private TextView mConfirmReceiveTV ;
    //买家待评价视图
    private View mWaitEvaluateView ;
    private TextView mWaitEvaluatePriceTV ;
    private TextView mApplyAfterSaleTV ;
    private TextView mLogisticTV ;
    private TextView mEvaluateTV ;
    //提示框
    private PopupWindow mTipPopupWindow ;

    /**
     * The popup kinds passed to showTipPopupWindow. Each one chooses both the prompt text and the
     * request that the confirm button sends; TYPE_DELIVER is the kind used by the buyer's
     * confirm-receipt button.
     */
    private static final int TYPE_CANCEL_ORDER = 1 ;
    private static final int TYPE_DELIVER = 2 ;

    /**
     * Order number taken from the starting intent. It is sent as orderNo by every request here,
     * passed to the refund and pay screens, and is the text placed on the clipboard by the copy
     * button.
     */
    private String mOrderId ;
    /**
     * The code compares this only against MyOrderActivity.ORDER_BELONG_BUYER. Any other value
     * takes the seller branch in getData. The value is also forwarded unchanged to the evaluate,
     * refund and shipping screens.
     */
    private int mOrderBelong ;//订单归属 1：买家订单； 其他：卖家订单
    /**
     * Products of the loaded order. getData clears and refills this list on each successful
     * response, showContainer draws one row per entry, and the same list object is handed to
     * mOrderBean.
     */
    private List<ProductBean> mProductList = new ArrayList<> ();
    /**
     * Status from the last successful response. getData switches on it to pick which action panel
     * is visible.
     */
    private int mStatus ;
    /**
     * payPrice and totalPrice from the last successful response, kept so the pay button can
     * forward them to PayActivity. Before any load succeeds both are 0.0.
     */
    private double mNeedPayMoney ;
    private double mAllMoney ;
    /**
     * Rebuilt from scratch on every successful load. It is passed to the evaluate, logistics,
     * refund, shipping and price screens, and stays null until the first load succeeds.
     */
    private OrderBean mOrderBean ;
    /**
     * Shop id read from shopInfo and used as the chat target of the customer-service button. While
     * it is null, before any load succeeds, that button shows a prompt toast instead.
     */
    private String mPublisherId ;

    @Override
    protected int getContentViewId () {
        return R.layout.activity_order_detail ;
    }

    @Override
    public void initView () {
        mBackLL = byId (R.id.ll_layout_top_bar_back) ;
        mTitleTV = byId (R.id.tv_layout_top_bar_title) ;
        mTitleTV.setText (getString (R.string.order_detail)) ;
        mServiceDrawable = ContextCompat.getDrawable (mActivity ,R.drawable.icon_custom_service) ;
        // setCompoundDrawables draws a drawable only inside its own bounds, so the bounds are set
        // to the minimum size first; without them the icon would not appear.
        mServiceDrawable.setBounds (0 ,0 ,mServiceDrawable.getMinimumWidth () ,mServiceDrawable.getMinimumHeight ()) ;
        mOperateTV = byId (R.id.tv_layout_top_bar_operate) ;
        mOperateTV.setText (getString (R.string.custom_service)) ;
        // Putting the drawable in the top slot places the icon above the customer-service text.
        mOperateTV.setCompoundDrawables (null ,mServiceDrawable ,null ,null) ;
        mOperateTV.setVisibility (View.VISIBLE) ;
        mStatusTV = byId (R.id.tv_activity_order_detail_status) ;
        mOrderNumTV = byId (R.id.tv_activity_order_detail_no) ;
        mStatusIV = byId (R.id.iv_activity_order_detail_icon) ;
        mShipNameTV = byId (R.id.tv_activity_order_detail_name_phone) ;
        mDetailAddressTV = byId (R.id.tv_activity_order_detail_detail) ;
        mBussinessLogoIV = byId (R.id.riv_activity_order_detail_avatar) ;
        mBusinessNameTV = byId (R.id.tv_activity_order_detail_businessname) ;
        mLevelTV = byId (R.id.tv_layout_level_level) ;
        mProductContainerLL = byId (R.id.ll_activity_order_detail_product_container) ;
        mCoinTV = byId (R.id.tv_activity_order_detail_deduction_money) ;
        mCouponsTV = byId (R.id.tv_activity_order_detail_coupon_money) ;
        mDeliverWayTV = byId (R.id.tv_activity_order_detail_delivery_method) ;
        mFreightTV = byId (R.id.tv_activity_order_detail_delivery_money) ;
        mOrderTimeTV = byId (R.id.tv_activity_order_detail_create_time) ;
        mOrderNumberTV = byId (R.id.tv_activity_order_detail_order_no) ;
        mCopyTV = byId (R.id.tv_activity_order_detail_copy_no) ;
        //买家待支付
        mWaitPayView = byId (R.id.activity_order_detail_layout_wait_pay) ;
        mWaitPayPriceTV = byId (R.id.tv_layout_order_buyer_wait_pay_money) ;
        mCancelOrderTV = byId (R.id.tv_layout_order_buyer_cancel_order) ;
        mPayTV = byId (R.id.tv_layout_order_buyer_confirm_pay) ;
        //买家待发货
        mWaitDeliverView = byId (R.id.activity_order_detail_layout_wait_deliver) ;
        mWaitDeliverPriceTV = byId (R.id.tv_layout_od_buyer_wait_delivery_money) ;
        mApplyRefundTV = byId (R.id.tv_layout_od_buyer_wait_delivery_apply_refund) ;
        //买家待收货
        mWaitReceiveView = byId (R.id.activity_order_detail_layout_wait_receive) ;
        mWaitReceivePricetV = byId (R.id.tv_layout_order_buyer_wait_receive_money) ;
        mWatchLogisticTV = byId (R.id.tv_layout_order_buyer_watch_logistic) ;
        mConfirmReceiveTV = byId (R.id.tv_layout_order_buyer_confirm_receive) ;
        //买家待评价
        mWaitEvaluateView = byId (R.id.activity_order_detail_layout_wait_evaluate) ;
        mWaitEvaluatePriceTV = byId (R.id.tv_layout_od_buyer_wait_evaluate_money) ;
        mApplyAfterSaleTV = byId (R.id.tv_layout_od_buyer_wait_evaluate_aftersale) ;
        mLogisticTV = byId (R.id.tv_layout_od_buyer_buyer_wait_evaluate_see_logistics) ;
        mEvaluateTV = byId (R.id.tv_layout_od_buyer_buyer_wait_evaluate_evaluate) ;
        //卖家待付款
        mSellerWaitPayView = byId (R.id.activity_order_detail_layout_seller_wait_pay) ;
        mSellerWaitPayPriceTV = byId (R.id.tv_layout_od_seller_wait_pay_money) ;
        mSellerUpdatePriceTV = byId (R.id.tv_layout_od_seller_wait_pay_change_price) ;
        //卖家待发货
        mSellerWaitDeliverView = byId (R.id.activity_order_detail_layout_seller_wait_deliver) ;
        mSellerWaitDeliverPriceTV = byId (R.id.tv_layout_od_seller_wait_delivery_money) ;
        mSellerWaitDeliverTV = byId (R.id.tv_layout_od_seller_wait_delivery_delivery) ;
        //卖家收货
        mSellerWaitReceiveView = byId (R.id.activity_order_detail_layout_seller_wait_receive) ;
        mSellerWaitReceivePriceTV = byId (R.id.tv_layout_od_seller_wait_receive_money) ;
        mSelleWatchLogisticTV = byId (R.id.tv_layout_od_seller_wait_receive_see_logistics) ;
        //卖家待评价
        mSellerWaitEvaluateView = byId (R.id.activity_order_detail_layout_seller_wait_evaluate) ;
        mSellerWaitEvaluatePriceTV = byId (R.id.tv_layout_od_seller_evaluated_money)  ;
        mSelleWatchEvaluateTV = byId (R.id.tv_layout_od_seller_evaluated_see_evaluate) ;
    }

    @Override
    public void initData () {
        EventBus.getDefault ().register (this) ;
        // These keys must match the ones written by open. A missing order_belong extra reads as 0.
        mOrderId = getIntent ().getStringExtra ("order_id") ;
        mOrderBelong = getIntent ().getIntExtra ("order_belong" ,0) ;
        // The first load happens only after registration, so a reload event posted during this
        // request is still received.
        getData () ;
    }

    @Override
    public void initEvent () {
        // Every clickable view routes to the single onClick below, which switches on the view id.
        // A view added here needs a matching case there, or the default branch ignores its clicks.
        mBackLL.setOnClickListener (this) ;
        mCancelOrderTV.setOnClickListener (this) ;
        mPayTV.setOnClickListener (this) ;
        mApplyRefundTV.setOnClickListener (this) ;
        mWatchLogisticTV.setOnClickListener (this) ;
        mConfirmReceiveTV.setOnClickListener (this) ;
        mApplyAfterSaleTV.setOnClickListener (this) ;
        mLogisticTV.setOnClickListener (this) ;
        mEvaluateTV.setOnClickListener (this) ;
        mCopyTV.setOnClickListener (this) ;
        mSellerWaitDeliverTV.setOnClickListener (this) ;
        mSellerUpdatePriceTV.setOnClickListener (this) ;
        mSelleWatchEvaluateTV.setOnClickListener (this) ;
        mSelleWatchLogisticTV.setOnClickListener (this) ;
        mOperateTV.setOnClickListener (this) ;
    }

    @Override
    public void onClick (View view) {
        // Several branches read mOrderBean, which exists only after getData has succeeded once.
        // mOrderId and mOrderBelong come from the intent and are always set before any click.
        switch (view.getId ()) {
            case R.id.ll_layout_top_bar_back:
                finish () ;
                break ;
            case R.id.tv_activity_order_detail_copy_no:
                // Copies mOrderId, the number the screen was opened with, not the orderNo text
                // that the response put on screen.
                ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService (Context.CLIPBOARD_SERVICE) ;
                clipboardManager.setText (mOrderId) ;
                ToastUtil.showShort (mActivity ,"已复制") ;
                break; 
            case R.id.tv_layout_od_buyer_buyer_wait_evaluate_evaluate:
                PublishEvaluateActivity.open (mActivity ,mOrderBean ,mOrderBelong);
                break;
            case R.id.tv_layout_od_buyer_buyer_wait_evaluate_see_logistics:
                WatchLogisticActivity.open (mActivity ,mOrderBean);
                break;
            case R.id.tv_layout_od_buyer_wait_delivery_apply_refund:
                // Refund status codes 0, 1 and 4 are treated alike here and in getData. With one
                // of them, the button opens the existing refund's detail by refund number. Any
                // other code starts a new refund application for this order; a status of "2", for
                // example, leads to RefundApplyActivity.
                if (mOrderBean.getRefundStatus ().equals ("0") || mOrderBean.getRefundStatus ().equals ("1") || mOrderBean.getRefundStatus ().equals ("4")) {
                    RefundOrderDetailActivity.open (mActivity ,mOrderBean.getRefundNumber (),mOrderBelong);
                } else {
                    RefundApplyActivity.open (mActivity ,mOrderId ,RefundApplyActivity.APPLY_REFUND);
                }
                break;
            case R.id.tv_layout_od_buyer_wait_evaluate_aftersale:
                // Uses the same APPLY_REFUND mode as the wait-deliver refund button, but without
                // checking the refund status first.
                RefundApplyActivity.open (mActivity ,mOrderId ,RefundApplyActivity.APPLY_REFUND);
                break;
            case R.id.tv_layout_od_seller_evaluated_see_evaluate:
                OrderEvaluateActivity.open (mActivity ,mOrderBean ,mOrderBelong);
                break;
            case R.id.tv_layout_od_seller_wait_delivery_delivery:
                // Uses the same refund-status test as the buyer's refund button. With code 0, 1 or
                // 4 the seller is sent to the refund detail instead of the shipping-info screen,
                // which matches the label getData gives the button in that case.
                if (mOrderBean.getRefundStatus ().equals ("0") || mOrderBean.getRefundStatus ().equals ("1") || mOrderBean.getRefundStatus ().equals ("4")) {
                    RefundOrderDetailActivity.open (mActivity ,mOrderBean.getRefundNumber (),mOrderBelong);
                } else {
                    WriteRefundLogisticActivity.open (mActivity ,mOrderBean ,mOrderBelong);
                }
                break;
            case R.id.tv_layout_od_seller_wait_pay_change_price:
                UpdatePriceActivity.open (mActivity ,mOrderBean);
                break;
            case R.id.tv_layout_od_seller_wait_receive_see_logistics:
                WatchLogisticActivity.open (mActivity ,mOrderBean);
                break;
            case R.id.tv_layout_order_buyer_cancel_order:
                // Cancelling and confirming receipt both go through the confirmation popup. The
                // request itself is sent only from the popup's confirm button.
                showTipPopupWindow (TYPE_CANCEL_ORDER) ;
                break;
            case R.id.tv_layout_order_buyer_confirm_pay:
                // Passes the cached totalPrice and payPrice along with the order number. Both come
                // from the last successful getData.
                PayActivity.open (mActivity ,mOrderId ,mAllMoney ,mNeedPayMoney ,PayActivity.TYPE_ORDER_CHILD);
                break;
            case R.id.tv_layout_order_buyer_confirm_receive:
                showTipPopupWindow (TYPE_DELIVER) ;
                break;
            case R.id.tv_layout_order_buyer_watch_logistic:
                WatchLogisticActivity.open (mActivity ,mOrderBean);
                break;
            case R.id.tv_layout_top_bar_operate:
                // TextUtils.isEmpty treats both null and "" as empty, so before a load succeeds
                // this branch shows the no-seller toast.
                if (!TextUtils.isEmpty(mPublisherId)) {
                    CP2PMessageActivity.start (mActivity ,mPublisherId ,new DefaultP2PSessionCustomization () ,null);
                } else {
                    ToastUtil.showShort (mActivity ,getString (R.string.prompt_no_seller_info));
                }
                break;
            default:
                break;
        }
    }


    /**
     * Fetches the order using orderNo and the signed-in user's id, so AccountManager.sUserBean
     * must be set before the call. A response code of 0 triggers the full render. Any other code
     * only shows the server's info text and leaves every view and field as it was.
     */
    private void getData(){
        Map<String ,String> params = new HashMap<> () ;
        params.put ("orderNo" ,mOrderId) ;
        params.put ("userId" ,AccountManager.sUserBean.getId ()) ;
        LogUtil.e (TAG ,params.toString ()) ;

        // The parameters go through RequestManager.encryptParams before the call, and the response
        // arrives in onSuccess as a raw JSON string.
        RequestManager.mRetrofitManager.createRequest (RetrofitRequestInterface.class)
                .getOrderDetail (RequestManager.encryptParams (params)).enqueue (new RetrofitCallBack () {
            @Override
            public void onSuccess (String message) {
                // hideProgress runs on success and on error, so a progress dialog shown by the
                // caller closes either way.
                DialogUtil.hideProgress () ;
                LogUtil.e (TAG ,message) ;
                // An answer that arrives after the user has left the screen is ignored, so no
                // image load starts on a destroyed activity.
                if (isFinishing ()) {
                    return;
                }
                // A missing or mistyped key throws JSONException and stops the rest of the update,
                // which can leave the screen half refreshed. For example, if productSizeInfoList
                // were absent, the header, address, shop and price texts would already show new
                // values and mProductList would be empty. The product rows, mOrderBean and the
                // panels would keep their old state.
                try {
                    JSONObject jsonObject = new JSONObject (message) ;
                    // info is read before the code is checked, so a response without info ends in
                    // the data-exception toast even when its code is 0.
                    String info = jsonObject.getString ("info") ;
                    if (jsonObject.getInt ("code") == 0) {
                        // The list is cleared before parsing so that a reload replaces the
                        // products instead of appending to them.
                        mProductList.clear();
                        JSONObject data = jsonObject.getJSONObject ("data") ;
                        JSONObject orderDetail = data.getJSONObject ("orderDetail") ;
                        mStatus = orderDetail.getInt ("status") ;
                        // The same order number fills both the header line and the order-info
                        // line.
                        mOrderNumTV.setText (getString (R.string.format_order_num ,orderDetail.getString ("orderNo"))) ;
                        mOrderNumberTV.setText (getString (R.string.format_order_num ,orderDetail.getString ("orderNo"))) ;
                        mShipNameTV.setText (getString (R.string.format_receive_name ,orderDetail.getString ("name") ,orderDetail.getString ("phone"))) ;
                        mDetailAddressTV.setText (orderDetail.getString ("address")) ;
                        JSONObject shopInfo = orderDetail.getJSONObject ("shopInfo") ;
                        // Kept for the customer-service chat button.
                        mPublisherId = shopInfo.getString ("id");
                        Glide.with (mActivity).load (shopInfo.getString ("headPic")).into (mBussinessLogoIV) ;
                        mBusinessNameTV.setText (shopInfo.getString ("name")) ;
                        mLevelTV.setText (shopInfo.getString ("typeLevel")) ;
                        // pointDiscount and quanDiscount use the format_sub_price pattern, while
                        // fareAmt below uses format_rmb.
                        mCoinTV.setText (getString (R.string.format_sub_price ,orderDetail.getDouble ("pointDiscount"))) ;
                        mCouponsTV.setText (getString (R.string.format_sub_price ,orderDetail.getDouble ("quanDiscount"))) ;
                        mDeliverWayTV.setText (getString (R.string.format_delivery_method ,orderDetail.getString ("fareName"))) ;
                        mFreightTV.setText (getString (R.string.format_rmb ,orderDetail.getDouble ("fareAmt"))) ;
                        mOrderTimeTV.setText (getString (R.string.format_order_time ,orderDetail.getString ("creativeTime"))) ;
                        // Cached so that the pay button can forward the amounts without another
                        // request.
                        mNeedPayMoney = orderDetail.getDouble ("payPrice") ;
                        mAllMoney = orderDetail.getDouble ("totalPrice") ;
                        // All eight buyer and seller panels get the same payPrice text here,
                        // whichever panel is made visible below. Switching panels therefore needs
                        // no further price update.
                        mWaitPayPriceTV.setText (getString (R.string.format_rmb ,orderDetail.getDouble ("payPrice"))) ;
                        mWaitDeliverPriceTV.setText (getString (R.string.format_rmb ,orderDetail.getDouble ("payPrice"))) ;
                        mWaitReceivePricetV.setText (getString (R.string.format_rmb ,orderDetail.getDouble ("payPrice"))) ;
                        mWaitEvaluatePriceTV.setText (getString (R.string.format_rmb ,orderDetail.getDouble ("payPrice"))) ;
                        mSellerWaitPayPriceTV.setText (getString (R.string.format_rmb ,orderDetail.getDouble ("payPrice"))) ;
                        mSellerWaitDeliverPriceTV.setText (getString (R.string.format_rmb ,orderDetail.getDouble ("payPrice"))) ;
                        mSellerWaitReceivePriceTV.setText (getString (R.string.format_rmb ,orderDetail.getDouble ("payPrice"))) ;
                        mSellerWaitEvaluatePriceTV.setText (getString (R.string.format_rmb ,orderDetail.getDouble ("payPrice"))) ;
                        // Each array entry becomes one ProductBean that carries a single
                        // ProductSpecBean. productId, image, productName, price and number go on
                        // the product, and the entry's own id and name become the spec.
                        JSONArray array = orderDetail.getJSONArray ("productSizeInfoList") ;
                        for (int i = 0 ; i < array.length() ; i++) {
                            ProductBean productBean = new ProductBean () ;
                            JSONObject productJsonOjbect = array.getJSONObject (i) ;
                            productBean.setId (productJsonOjbect.getString ("productId"));
                            productBean.setImage (productJsonOjbect.getString ("image")) ;
                            productBean.setName (productJsonOjbect.getString ("productName")) ;
                            // A price sent as the asterisk string is not a number, so getDouble
                            // would throw on it. It is stored as ProductConstant.HIDDEN_PRICE,
                            // which showContainer detects to print the asterisk again; any other
                            // value goes through getDouble, so "12.5" becomes 12.5.
                            if (productJsonOjbect.getString ("price").equals (getString (R.string.asterisk))) {
                                productBean.setPrice (ProductConstant.HIDDEN_PRICE);
                            } else {
                                productBean.setPrice (productJsonOjbect.getDouble ("price"));
                            }
                            productBean.setBuyNum (productJsonOjbect.getInt ("number"));
                            ProductSpecBean productSpecBean = new ProductSpecBean () ;
                            productSpecBean.setId (productJsonOjbect.getString ("id"));
                            productSpecBean.setName (productJsonOjbect.getString ("name"));
                            productBean.setCurrentProductSpecBean (productSpecBean);
                            mProductList.add (productBean) ;
                        }
                        // The rows are drawn before mOrderBean is built, because showContainer
                        // reads only mProductList.
                        showContainer () ;
                        // A fresh OrderBean replaces the old one, so screens opened after this
                        // reload see the new status, prices and refund fields.
                        mOrderBean = new OrderBean () ;
                        mOrderBean.setDeliverLogisticNumber (orderDetail.getString ("expNoForShop"));
                        mOrderBean.setDeliverExpCode (orderDetail.getString ("expCodeForShop"));
                        mOrderBean.setShopName (shopInfo.getString ("name"));
                        mOrderBean.setShopAvatar (shopInfo.getString ("headPic"));
                        // typeLevel is read here with getInt, while the level label above reads
                        // the same key with getString.
                        mOrderBean.setShopLevel (shopInfo.getInt ("typeLevel"));
                        mOrderBean.setOrderNumber (orderDetail.getString ("orderNo"));
                        mOrderBean.setStatus (orderDetail.getInt ("status"));
                        mOrderBean.setAllPrice (orderDetail.getDouble ("totalPrice"));
                        mOrderBean.setRealPrice (orderDetail.getDouble ("payPrice"));
                        mOrderBean.setFreight (orderDetail.getDouble ("fareAmt"));
                        mOrderBean.setRefundStatus (orderDetail.getString ("refundStatus"));
                        mOrderBean.setRefundNumber (orderDetail.getString ("refundNo"));
                        mOrderBean.setProductList (mProductList);
                        // Only the four panels of the current side are toggled. The other side's
                        // panels are not touched by either branch.
                        if (mOrderBelong == MyOrderActivity.ORDER_BELONG_BUYER) {
                            // Each case shows at most one panel and hides the other three. An
                            // unknown status hides all four and leaves the previous status text
                            // and icon in place.
                            switch (mStatus) {
                                case OrderBean.STATUS_WAIT_PAY :
                                    mWaitPayView.setVisibility (View.VISIBLE);
                                    mWaitDeliverView.setVisibility (View.GONE);
                                    mWaitReceiveView.setVisibility (View.GONE);
                                    mWaitEvaluateView.setVisibility (View.GONE);
                                    mStatusTV.setText (getString (R.string.wait_user_pay));
                                    mStatusIV.setImageDrawable (ContextCompat.getDrawable (mActivity,R.drawable.wait_pay));
                                    break;
                                case OrderBean.STATUS_WAIT_DELIVERY :
                                    mWaitPayView.setVisibility (View.GONE);
                                    mWaitDeliverView.setVisibility (View.VISIBLE);
                                    mWaitReceiveView.setVisibility (View.GONE);
                                    mWaitEvaluateView.setVisibility (View.GONE);
                                    mStatusTV.setText (getString (R.string.wait_bussiness_deliver));
                                    mStatusIV.setImageDrawable (ContextCompat.getDrawable (mActivity,R.drawable.wait_deliver));
                                    // For refund codes 0, 1 or 4 the refund button is relabelled
                                    // with user_refunding; onClick applies the same test to open
                                    // the refund detail.
                                    if (mOrderBean.getRefundStatus ().equals ("0") || mOrderBean.getRefundStatus ().equals ("1") || mOrderBean.getRefundStatus ().equals ("4")) {
                                        mApplyRefundTV.setText(getString(R.string.user_refunding));
                                    }
                                    break;
                                case OrderBean.STATUS_WAIT_RECEIVE :
                                    mWaitPayView.setVisibility (View.GONE);
                                    mWaitDeliverView.setVisibility (View.GONE);
                                    mWaitReceiveView.setVisibility (View.VISIBLE);
                                    mWaitEvaluateView.setVisibility (View.GONE);
                                    mStatusTV.setText (getString (R.string.wait_user_receive));
                                    mStatusIV.setImageDrawable (ContextCompat.getDrawable (mActivity,R.drawable.wait_receive));
                                    break;
                                case OrderBean.STATUS_WAIT_EVALUATE :
                                    mWaitPayView.setVisibility (View.GONE);
                                    mWaitDeliverView.setVisibility (View.GONE);
                                    mWaitReceiveView.setVisibility (View.GONE);
                                    mWaitEvaluateView.setVisibility (View.VISIBLE);
                                    // The wait-evaluate and completed statuses share
                                    // mWaitEvaluateView. The evaluate button is shown here and
                                    // hidden again for completed orders.
                                    mEvaluateTV.setVisibility (View.VISIBLE);
                                    mStatusTV.setText (getString (R.string.wait_user_evaluate));
                                    mStatusIV.setImageDrawable (ContextCompat.getDrawable (mActivity,R.drawable.wait_evaluate));
                                    break;
                                case OrderBean.STATUS_COMPLETED :
                                    mWaitPayView.setVisibility (View.GONE);
                                    mWaitDeliverView.setVisibility (View.GONE);
                                    mWaitReceiveView.setVisibility (View.GONE);
                                    mWaitEvaluateView.setVisibility (View.VISIBLE);
                                    mEvaluateTV.setVisibility (View.GONE);
                                    mStatusTV.setText (getString (R.string.order_success));
                                    mStatusIV.setImageDrawable (ContextCompat.getDrawable (mActivity,R.drawable.wait_evaluate));
                                    break;
                                // A cancelled order shows no action panel, only the status text,
                                // and its icon reuses wait_evaluate.
                                case OrderBean.STATUS_CANCEL :
                                    mWaitPayView.setVisibility (View.GONE);
                                    mWaitDeliverView.setVisibility (View.GONE);
                                    mWaitReceiveView.setVisibility (View.GONE);
                                    mWaitEvaluateView.setVisibility (View.GONE);
                                    mStatusTV.setText (getString (R.string.order_cancel));
                                    mStatusIV.setImageDrawable (ContextCompat.getDrawable (mActivity,R.drawable.wait_evaluate));
                                    break;
                                default:
                                    mWaitPayView.setVisibility (View.GONE);
                                    mWaitDeliverView.setVisibility (View.GONE);
                                    mWaitReceiveView.setVisibility (View.GONE);
                                    mWaitEvaluateView.setVisibility (View.GONE);
                                    break;
                            }
                        } else {
                            // Mirrors the buyer switch, using the seller panels and seller
                            // wording.
                            switch (mStatus) {
                                case OrderBean.STATUS_WAIT_PAY :
                                    mSellerWaitPayView.setVisibility (View.VISIBLE);
                                    mSellerWaitDeliverView.setVisibility (View.GONE);
                                    mSellerWaitReceiveView.setVisibility (View.GONE);
                                    mSellerWaitEvaluateView.setVisibility (View.GONE);
                                    mStatusTV.setText (getString (R.string.wait_user_pay));
                                    mStatusIV.setImageDrawable (ContextCompat.getDrawable (mActivity,R.drawable.wait_pay));
                                    break;
                                case OrderBean.STATUS_WAIT_DELIVERY :
                                    mSellerWaitPayView.setVisibility (View.GONE);
                                    mSellerWaitDeliverView.setVisibility (View.VISIBLE);
                                    mSellerWaitReceiveView.setVisibility (View.GONE);
                                    mSellerWaitEvaluateView.setVisibility (View.GONE);
                                    mStatusTV.setText (getString (R.string.wait_bussiness_deliver));
                                    mStatusIV.setImageDrawable (ContextCompat.getDrawable (mActivity,R.drawable.wait_deliver));
                                    // During refund codes 0, 1 or 4 the shipping button is
                                    // relabelled, and onClick sends it to the refund detail.
                                    if (mOrderBean.getRefundStatus ().equals ("0") || mOrderBean.getRefundStatus ().equals ("1") || mOrderBean.getRefundStatus ().equals ("4")) {
                                        mSellerWaitDeliverTV.setText(getString(R.string.user_refunding));
                                    }
                                    break;
                                case OrderBean.STATUS_WAIT_RECEIVE :
                                    mSellerWaitPayView.setVisibility (View.GONE);
                                    mSellerWaitDeliverView.setVisibility (View.GONE);
                                    mSellerWaitReceiveView.setVisibility (View.VISIBLE);
                                    mSellerWaitEvaluateView.setVisibility (View.GONE);
                                    mStatusTV.setText (getString (R.string.wait_user_receive));
                                    mStatusIV.setImageDrawable (ContextCompat.getDrawable (mActivity,R.drawable.wait_receive));
                                    break;
                                case OrderBean.STATUS_WAIT_EVALUATE :
                                    mSellerWaitPayView.setVisibility (View.GONE);
                                    mSellerWaitDeliverView.setVisibility (View.GONE);
                                    mSellerWaitReceiveView.setVisibility (View.GONE);
                                    mSellerWaitEvaluateView.setVisibility (View.VISIBLE);
                                    // The seller side inverts the buyer rule: the see-evaluation
                                    // button stays hidden while the buyer's evaluation is pending
                                    // and appears once the order is completed.
                                    mSelleWatchEvaluateTV.setVisibility (View.GONE);
                                    mStatusTV.setText (getString (R.string.wait_user_evaluate));
                                    mStatusIV.setImageDrawable (ContextCompat.getDrawable (mActivity,R.drawable.wait_evaluate));
                                    break;
                                case OrderBean.STATUS_COMPLETED :
                                    mSellerWaitPayView.setVisibility (View.GONE);
                                    mSellerWaitDeliverView.setVisibility (View.GONE);
                                    mSellerWaitReceiveView.setVisibility (View.GONE);
                                    mSellerWaitEvaluateView.setVisibility (View.VISIBLE);
                                    mSelleWatchEvaluateTV.setVisibility (View.VISIBLE);
                                    mStatusTV.setText (getString (R.string.user_already_evaluate));
                                    mStatusIV.setImageDrawable (ContextCompat.getDrawable (mActivity,R.drawable.wait_evaluate));
                                    break;
                                case OrderBean.STATUS_CANCEL :
                                    mSellerWaitPayView.setVisibility (View.GONE);
                                    mSellerWaitDeliverView.setVisibility (View.GONE);
                                    mSellerWaitReceiveView.setVisibility (View.GONE);
                                    mSellerWaitEvaluateView.setVisibility (View.GONE);
                                    mStatusTV.setText (getString (R.string.order_cancel));
                                    mStatusIV.setImageDrawable (ContextCompat.getDrawable (mActivity,R.drawable.wait_evaluate));
                                    break;
                                default:
                                    mSellerWaitPayView.setVisibility (View.GONE);
                                    mSellerWaitDeliverView.setVisibility (View.GONE);
                                    mSellerWaitReceiveView.setVisibility (View.GONE);
                                    mSellerWaitEvaluateView.setVisibility (View.GONE);
                                    break;
                            }
                        }
                    } else {
                        // Because mProductList is cleared only on success, the old rows and state
                        // remain after a failed code.
                        ToastUtil.showShort (mActivity ,info) ;
                    }
                } catch (JSONException e) {
                    e.printStackTrace ();
                    LogUtil.e (TAG ,e.getMessage ()) ;
                    // The JSON failure is logged and reported with a generic data-exception
                    // message rather than the server's text.
                    ToastUtil.showShort (mActivity ,getString (R.string.data_exception));
                }
            }
            @Override
            public void onError (Throwable throwable) {
                DialogUtil.hideProgress () ;
                LogUtil.e (TAG ,throwable.getMessage ()) ;
                // Network and server failures are told apart only by the connectivity check at
                // this moment, not by the type of the throwable.
                if (!NetworkUtil.isConnected ()) {
                    ToastUtil.showShort (mActivity ,getString (R.string.network_unconnected)) ;
                } else {
                    ToastUtil.showShort (mActivity ,getString (R.string.server_error)) ;
                }
            }
        }) ;
    }


    /**
     * Rebuilds the product rows from mProductList. The container is emptied first so that repeated
     * loads do not stack rows, then one item_order_product view is inflated and filled per
     * product. An empty list leaves the container empty.
     */
    private void showContainer() {
        mProductContainerLL.removeAllViews ();
        LogUtil.e (TAG , mProductList.size () + "============");
        for (int i = 0 ; i < mProductList.size () ; i++) {
            ProductBean productBean = mProductList.get(i) ;
            // Inflated with no parent, so the item's root layout parameters are not applied;
            // addView gives the row the container's default ones.
            View view = mInflater.inflate (R.layout.item_order_product ,null) ;
            ImageView productImageIV = view.findViewById (R.id.iv_item_order_product_image) ;
            TextView productNameTV = view.findViewById (R.id.iv_item_order_product_name) ;
            TextView productSpecTV = view.findViewById (R.id.tv_item_order_product_spec) ;
            TextView productTotalTV = view.findViewById (R.id.iv_item_order_product_total) ;
            TextView productRmbSymbolTV = view.findViewById (R.id.tv_item_order_product_rmb_symbol) ;
            TextView productPriceTV = view.findViewById (R.id.iv_item_order_product_price) ;
            Glide.with (mActivity).load (productBean.getImage ()).into (productImageIV) ;
            productNameTV.setText (productBean.getName ()) ;
            // Each product carries exactly one spec, set in getData, and that spec's name is what
            // the row shows.
            productSpecTV.setText (getString (R.string.format_spec ,productBean.getCurrentProductSpecBean ().getName ()));
            productTotalTV.setText (getString (R.string.format_buy_num ,productBean.getBuyNum ())) ;
            // Compared against the marker stored in getData. A hidden price hides the currency
            // symbol and shows the asterisk, while a price of 12.5 shows the symbol and
            // format_price applied to 12.5.
            if (productBean.getPrice () != ProductConstant.HIDDEN_PRICE) {
                productRmbSymbolTV.setVisibility (View.VISIBLE);
                productPriceTV.setText (getString(R.string.format_price ,productBean.getPrice ()));
            } else {
                productRmbSymbolTV.setVisibility (View.GONE);
                productPriceTV.setText (getString (R.string.asterisk)) ;
            }
            // Tapping a row opens that product's detail by its id. productBean can be captured
            // because it is effectively final inside the loop body.
            view.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick (View view) {
                    ProductDetailActivity1.open (mActivity ,productBean.getId());
                }
            });
            mProductContainerLL.addView (view);
        }
    }


    /**
     * Sends the cancel request for orderNo. On code 0 it posts UpdateOrderStatusEvent so that
     * subscribers can refresh, then closes this screen instead of reloading it. Any other code
     * shows the info text and the screen stays open.
     */
    private void cancelOrder(String orderNo) {
        Map<String, String> params = new HashMap<>();
        params.put ("orderNo" ,orderNo) ;
        LogUtil.e (TAG ,params.toString ()) ;

        RequestManager.mRetrofitManager.createRequest (RetrofitRequestInterface.class)
                .cancelOrder (RequestManager.encryptParams (params)).enqueue (new RetrofitCallBack () {
            @Override
            public void onSuccess (String message) {
                DialogUtil.hideProgress ();
                LogUtil.e (TAG ,message) ;
                try {
                    JSONObject jsonObject = new JSONObject (message) ;
                    String info = jsonObject.getString ("info") ;
                    if (jsonObject.getInt ("code") == 0) {
                        // data is parsed before the event is posted. A success response without a
                        // data object therefore falls into the JSONException branch, and the event
                        // is not posted.
                        JSONObject data = jsonObject.getJSONObject ("data") ;
                        // The event is posted before finish, so subscribers are told before this
                        // screen goes away.
                        EventBus.getDefault ().post (new UpdateOrderStatusEvent ());
                        finish ();
                    } else {
                        ToastUtil.showShort (mActivity ,info) ;
                    }
                } catch (JSONException e) {
                    e.printStackTrace ();
                    LogUtil.e (TAG ,e.getMessage ()) ;
                    ToastUtil.showShort (mActivity ,getString (R.string.data_exception));
                }
            }
            @Override
            public void onError (Throwable throwable) {
                DialogUtil.hideProgress ();
                LogUtil.e (TAG ,throwable.getMessage ()) ;
                if (!NetworkUtil.isConnected ()) {
                    ToastUtil.showShort (mActivity ,getString (R.string.network_unconnected)) ;
                } else {
                    ToastUtil.showShort (mActivity ,getString (R.string.server_error)) ;
                }
            }
        }) ;
    }


    /**
     * Same shape as cancelOrder, except that after posting UpdateOrderStatusEvent the screen stays
     * open and calls getData. The new status and its panel are then rendered from the server's
     * answer.
     */
    private void confirmReceive(String orderNo){
        Map<String, String> params = new HashMap<>();
        params.put ("orderNo" ,orderNo) ;
        LogUtil.e (TAG ,params.toString ()) ;

        RequestManager.mRetrofitManager.createRequest (RetrofitRequestInterface.class)
                .confirmOrder (RequestManager.encryptParams (params)).enqueue (new RetrofitCallBack () {
            @Override
            public void onSuccess (String message) {
                DialogUtil.hideProgress ();
                LogUtil.e (TAG ,message) ;
                try {
                    JSONObject jsonObject = new JSONObject (message) ;
                    String info = jsonObject.getString ("info") ;
                    if (jsonObject.getInt ("code") == 0) {
                        // As in cancelOrder, a missing data object skips both the event and the
                        // reload.
                        JSONObject data = jsonObject.getJSONObject ("data") ;
                        EventBus.getDefault ().post (new UpdateOrderStatusEvent ());
                        getData ();
                    } else {
                        ToastUtil.showShort (mActivity ,info) ;
                    }
                } catch (JSONException e) {
                    e.printStackTrace ();
                    LogUtil.e (TAG ,e.getMessage ()) ;
                    ToastUtil.showShort (mActivity ,getString (R.string.data_exception));
                }
            }
            @Override
            public void onError (Throwable throwable) {
                DialogUtil.hideProgress ();
                LogUtil.e (TAG ,throwable.getMessage ()) ;
                if (!NetworkUtil.isConnected ()) {
                    ToastUtil.showShort (mActivity ,getString (R.string.network_unconnected)) ;
                } else {
                    ToastUtil.showShort (mActivity ,getString (R.string.server_error)) ;
                }
            }
        }) ;
    }

    /**
     * 显示提示框
     */
    private void showTipPopupWindow(int type) {
        // Works as a toggle: if the popup is showing, it is only dismissed and the type is
        // ignored. Otherwise a new full-screen popup is built on each call, so its prompt and
        // confirm action match the type passed this time.
        if (mTipPopupWindow != null && mTipPopupWindow.isShowing ()) {
            mTipPopupWindow.dismiss ();
        } else {
            View view = mInflater.inflate (R.layout.popwindow_prompt_operate_two,null) ;
            TextView promptTV = view.findViewById (R.id.tv_popwindow_prompt_operate_two_prompt) ;
            TextView operateOneTV = view.findViewById (R.id.tv_popwindow_prompt_operate_two_operate_one) ;
            TextView operateTwoTV = view.findViewById (R.id.tv_popwindow_prompt_operate_two_operate_two) ;
            operateOneTV.setText (R.string.cancel);
            operateTwoTV.setText (R.string.confirm);
            operateTwoTV.setTextColor (ContextCompat.getColor (mActivity,R.color.colorBlue));
            // A type other than the two constants keeps the layout's own prompt text, and the
            // confirm button then only dismisses the popup.
            if (type == TYPE_CANCEL_ORDER) {
                promptTV.setText (R.string.confirm_cancel_order_tip);
            } else if (type == TYPE_DELIVER){
                promptTV.setText (R.string.confirm_delivery_tip);
            }
            operateOneTV.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick (View view) {
                    mTipPopupWindow.dismiss ();
                }
            });
            operateTwoTV.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick (View view) {
                    // type is the captured method argument. The request is sent before the
                    // dismiss, and its result arrives later through the request callbacks.
                    if (type == TYPE_CANCEL_ORDER) {
                        cancelOrder (mOrderId);
                    } else if (type == TYPE_DELIVER) {
                        confirmReceive (mOrderId);
                    }
                    mTipPopupWindow.dismiss ();
                }
            });
            // MATCH_PARENT in both directions makes the popup cover the screen, centred with no
            // offset.
            mTipPopupWindow = new PopupWindow (view ,ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT);
            mTipPopupWindow.showAtLocation (view , Gravity.CENTER ,0 ,0);
        }
    }

    /**
     * EventBus delivers this on the main thread, as ThreadMode.MAIN requests, and it reloads the
     * detail. It fires only between the register in initData and the unregister in onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateOrderDetailEvent(UpdateOrderDetailEvent updateOrderDetailEvent){
        getData ();
    }
    @Override
    public void onDestroy () {
        super.onDestroy () ;
        // Unregistering stops EventBus from holding this destroyed activity or delivering reloads
        // to it.
        EventBus.getDefault ().unregister (this) ;
    }

    /**
     * Starts this screen. The two extras are read back in initData under the same keys; passing
     * MyOrderActivity.ORDER_BELONG_BUYER as orderBelong gives the buyer view, and any other value
     * gives the seller view.
     */
    public static void open(Activity activity ,String orderId ,int orderBelong){
        Intent intent = new Intent () ;
        intent.setClass (activity ,OrderDetailActivity.class) ;
        intent.putExtra ("order_id" ,orderId) ;
        intent.putExtra ("order_belong" ,orderBelong) ;
        activity.startActivity (intent);
    }
}
