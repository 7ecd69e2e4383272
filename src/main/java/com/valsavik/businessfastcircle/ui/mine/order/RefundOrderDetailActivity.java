/*
 * Shows one after-sale refund record loaded from the server and lets the viewer act on it
 * according to whether they came as buyer or seller. open puts the refund number and role into the
 * Intent. initData registers with EventBus, reads both extras and calls getData. getData's
 * callback fills the header, shop card, amounts and product rows through showContainer, then picks
 * which status panels and buttons are visible from afterSaleStatus and role. Seller decisions go
 * through dealWith, either directly to agree or after showReason collects a refusal text. Any
 * UpdateRefundEvent re-runs getData until onDestroy unregisters.
 */
package com.valsavik.businessfastcircle.ui.mine.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.OrderBean;
import com.valsavik.businessfastcircle.bean.ProductBean;
import com.valsavik.businessfastcircle.bean.ProductSpecBean;
import com.valsavik.businessfastcircle.event.UpdateOrderDetailEvent;
import com.valsavik.businessfastcircle.event.UpdateRefundEvent;
import com.valsavik.businessfastcircle.global.constant.ProductConstant;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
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
 * Screen state lives in the fields below; getData rewrites it on every successful load, so the
 * screen may be refreshed repeatedly while it is open.
 */
public class RefundOrderDetailActivity extends BaseActivity {
    private static final String TAG = "RefundOrderDetailActivity";
    /**
     * Sent as the afterSaleStatus parameter of the review request in dealWith, so TYPE_AGREE goes
     * out as the string "1".
     */
    public static final int TYPE_AGREE = 1;
    /**
     * Goes out as "0", and it is the only value for which dealWith also sends a refuseReason
     * parameter.
     */
    public static final int TYPE_NOT_AGREE = 0;

    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private ImageView mStatusIV;
    private TextView mFailTipTV;
    private TextView mRefundStatusTV;
    private TextView mRefundTypeTV;
    private RoundedImageView mAvatarRIV;
    private TextView mBusinessNameTV;
    private TextView mLevelTV;
    private LinearLayout mProductContainerLL;
    private TextView mRefundMoneyTV;
    private TextView mRefundReasonTV;
    private TextView mRefundExplainTV;
    private TextView mRefundNoTV;
    private TextView mApplyTimeTV;
    private LinearLayout mRefundTimeLL;
    private TextView mRefundTimeTV;
    private LinearLayout mNotAgreeReasonLL;
    private TextView mNotAgreeReasonTV;
    private LinearLayout mLogisticLL;
    private TextView mLogisticCompanyTV;
    private TextView mLogisticNumTV;
    private TextView mWriteLogisticTV;
    private TextView mUpdateRefundTV;
    private LinearLayout mSellerLL;
    private TextView mAgreeTV;
    private TextView mNotAgreeTV;
    private TextView mOrderNumTV;

    /**
     * Raw afterSaleStatus from the last load, matched against the OrderBean status constants. A
     * value that matches no case leaves every panel as it was.
     */
    private int mRefundStatus;
    /**
     * Role read from the Intent, defaulting to 0 when the extra is absent. Only
     * MyOrderActivity.ORDER_BELONG_BUYER selects the buyer layout; every other value gets the
     * seller layout.
     */
    private int mOrderBelong;
    /**
     * Despite its name, this holds the value sent as refundNo to both endpoints and passed to
     * RefundApplyActivity.
     */
    private String mOrderId;
    /**
     * Shop id from the last successful load; it stays null before that, so the customer-service
     * button shows a prompt instead of opening chat.
     */
    private String mShoperId;
    /**
     * Built only after a successful load and handed to the logistics screen; it is null until
     * then.
     */
    private OrderBean mOrderBean;

    private Drawable mServiceDrawable;
    private TextView mOperateTV;

    /**
     * Cleared at the start of each successful load and refilled from productSizeInfoList, so a
     * reload never duplicates rows.
     */
    private List<ProductBean> mProductList = new ArrayList<ProductBean>();

    /**
     * Replaced with a fresh instance each time showReason opens it. The click handlers inside it
     * read this field, so they close whichever popup is current.
     */
    private PopupWindow mRefusePopupWindow;

    /**
     * Binds the layout's views, sets the top-bar title and turns the top-bar operate text into a
     * custom-service button.
     */
    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.aftersale_detail));
        mStatusIV = (ImageView) byId(R.id.iv_activity_refund_order_detail_status);
        mFailTipTV = (TextView) byId(R.id.tv_activity_refund_order_detail_status_fail);
        mRefundStatusTV = (TextView) byId(R.id.tv_activity_refund_order_detail_status);
        mRefundTypeTV = (TextView) byId(R.id.tv_activity_refund_order_detail_refund_type);
        mAvatarRIV = (RoundedImageView) byId(R.id.riv_activity_refund_order_detail_avatar);
        mBusinessNameTV = (TextView) byId(R.id.tv_activity_refund_order_detail_businessname);
        mLevelTV = (TextView) byId(R.id.tv_layout_level_level);
        mProductContainerLL = (LinearLayout) byId(R.id.ll_activity_refund_order_detail_product_container);
        mRefundMoneyTV = (TextView) byId(R.id.tv_activity_refund_order_detail_refund_money);
        mRefundReasonTV = (TextView) byId(R.id.tv_activity_refund_order_detail_refund_reason);
        mRefundExplainTV = (TextView) byId(R.id.tv_activity_refund_order_detail_refund_explain);
        mRefundNoTV = (TextView) byId(R.id.tv_activity_refund_order_detail_refund_no);
        mApplyTimeTV = (TextView) byId(R.id.tv_activity_refund_order_detail_apply_time);
        mRefundTimeLL = (LinearLayout) byId(R.id.ll_activity_refund_order_detail_refund_time);
        mRefundTimeTV = (TextView) byId(R.id.tv_activity_refund_order_detail_refund_time);
        mNotAgreeReasonLL = (LinearLayout) byId(R.id.ll_activity_refund_order_detail_not_agree_reason);
        mNotAgreeReasonTV = (TextView) byId(R.id.tv_activity_refund_order_detail_not_agree_reason);
        mLogisticLL = (LinearLayout) byId(R.id.ll_activity_refund_order_detail_logistic);
        mLogisticCompanyTV = (TextView) byId(R.id.tv_activity_refund_order_detail_logistic_company);
        mLogisticNumTV = (TextView) byId(R.id.tv_activity_refund_order_detail_logistic_number);
        mWriteLogisticTV = (TextView) byId(R.id.tv_activity_refund_order_detail_write_logistic);
        mUpdateRefundTV = (TextView) byId(R.id.tv_activity_refund_order_detail_update_refund);
        mSellerLL = (LinearLayout) byId(R.id.ll_activity_refund_order_detail_seller);
        mAgreeTV = (TextView) byId(R.id.tv_activity_refund_order_detail_agree);
        mNotAgreeTV = (TextView) byId(R.id.tv_activity_refund_order_detail_not_agree);
        mOrderNumTV = (TextView) byId(R.id.tv_activity_refund_order_detail_order_no);

        mServiceDrawable = ContextCompat.getDrawable(mActivity, R.drawable.icon_custom_service);
        // setCompoundDrawables draws nothing for a drawable with empty bounds, so bounds are set
        // from the drawable's minimum size first.
        mServiceDrawable.setBounds(0, 0, mServiceDrawable.getMinimumWidth(), mServiceDrawable.getMinimumHeight());
        mOperateTV = (TextView) byId(R.id.tv_layout_top_bar_operate);
        mOperateTV.setText(getString(R.string.custom_service));
        // Placing the icon in the top slot stacks it above the custom-service label.
        mOperateTV.setCompoundDrawables(null, mServiceDrawable, null, null);
        mOperateTV.setVisibility(View.VISIBLE);
    }

    /**
     * Registration must come before any event could be posted and pairs with the unregister in
     * onDestroy. getData then starts the first load asynchronously.
     */
    @Override
    public void initData() {
        EventBus.getDefault().register(this);
        // The extra is named order_id, but its value is used as the refund number in every
        // request.
        mOrderId = getIntent().getStringExtra("order_id");
        mOrderBelong = getIntent().getIntExtra("order_belong", 0);
        getData();
    }

    /**
     * All six views route to onClick below, which dispatches on the clicked view's id.
     */
    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mWriteLogisticTV.setOnClickListener(this);
        mUpdateRefundTV.setOnClickListener(this);
        mAgreeTV.setOnClickListener(this);
        mNotAgreeTV.setOnClickListener(this);
        mOperateTV.setOnClickListener(this);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_refund_order_detail;
    }

    /**
     * Back closes the screen. Agree and refuse are seller actions, update and write-logistics are
     * buyer actions, and the operate button opens a chat with the shop.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_layout_top_bar_back:
                finish();
                break;
            case R.id.tv_activity_refund_order_detail_agree:
                // Agreement needs no reason; dealWith only reads the reason for TYPE_NOT_AGREE.
                dealWith(TYPE_AGREE, "");
                break;
            case R.id.tv_activity_refund_order_detail_not_agree:
                // Refusal does not hit the server yet; the popup must first collect a non-empty
                // reason.
                showReason();
                break;
            case R.id.tv_activity_refund_order_detail_update_refund:
                // Reopens the application form in update mode, keyed by the same refund number.
                RefundApplyActivity.open(mActivity, mOrderId, RefundApplyActivity.UPDATE_REFUND);
                break;
            case R.id.tv_activity_refund_order_detail_write_logistic:
                // Passes the OrderBean assembled by the last successful load, together with the
                // current role.
                WriteRefundLogisticActivity.open(mActivity, mOrderBean, mOrderBelong);
                break;
            case R.id.tv_layout_top_bar_operate:
                // The shop id is known only after a load succeeds, so an early tap gets a prompt.
                if (!TextUtils.isEmpty(mShoperId)) {
                    CP2PMessageActivity.start(mActivity, mShoperId, new DefaultP2PSessionCustomization(), null);
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_no_seller_info));
                }
                break;
        }
    }

    /**
     * Requests the refund detail with the refund number and the logged-in user's id, encrypted
     * through RequestManager.encryptParams. The callback then rebuilds the whole screen. It runs
     * on first open and again for each UpdateRefundEvent.
     */
    private void getData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("refundNo", mOrderId);
        map.put("userId", AccountManager.sUserBean.getId());
        LogUtil.e(TAG, map.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getRefundDetail(RequestManager.encryptParams(map)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String result) {
                // The progress dialog is hidden here, and in onError, so it closes whichever way
                // the request ends.
                DialogUtil.hideProgress();
                LogUtil.e(TAG, result);
                try {
                    JSONObject object = new JSONObject(result);
                    // info is read before code is checked. A reply without info throws
                    // JSONException and shows the data-exception toast, even when code is 0.
                    String info = object.getString("info");
                    if (object.getInt("code") == 0) {
                        // Clear before parsing so rows from a previous load do not remain.
                        mProductList.clear();

                        JSONObject data = object.getJSONObject("data");
                        JSONObject refundDetail = data.getJSONObject("refundDetail");

                        mRefundStatus = refundDetail.getInt("afterSaleStatus");
                        // refundType 1 is labelled refund-only; every other value, including 0,
                        // falls to the refund-all label.
                        if (refundDetail.getInt("refundType") == 1) {
                            mRefundTypeTV.setText(getString(R.string.refund_only));
                        } else {
                            mRefundTypeTV.setText(getString(R.string.refund_all));
                        }

                        // The format string takes two doubles, the refund price and then the
                        // freight amount.
                        mRefundMoneyTV.setText(getString(R.string.format_price_have_freight,
                                refundDetail.getDouble("refundPrice"), refundDetail.getDouble("fareAmt")));
                        mRefundReasonTV.setText(refundDetail.getString("reason"));
                        mRefundExplainTV.setText(refundDetail.getString("detail"));
                        mRefundNoTV.setText(refundDetail.getString("refundNo"));
                        mApplyTimeTV.setText(refundDetail.getString("creativeTime"));
                        mOrderNumTV.setText(refundDetail.getString("orderNo"));

                        JSONObject shopInfo = refundDetail.getJSONObject("shopInfo");
                        mShoperId = shopInfo.getString("id");
                        // Glide.with receives the context cast to Activity, so the load follows
                        // the activity's lifecycle.
                        Glide.with((Activity) mActivity).load(shopInfo.getString("headPic")).into(mAvatarRIV);
                        mBusinessNameTV.setText(shopInfo.getString("name"));
                        mLevelTV.setText(shopInfo.getString("typeLevel"));

                        // Each array entry becomes one ProductBean. The product-level fields are
                        // productId, productName and price. The entry's own id and name describe
                        // the chosen spec.
                        JSONArray productSizeInfoList = refundDetail.getJSONArray("productSizeInfoList");
                        for (int i = 0; i < productSizeInfoList.length(); i++) {
                            ProductBean productBean = new ProductBean();
                            JSONObject productInfo = productSizeInfoList.getJSONObject(i);
                            productBean.setId(productInfo.getString("productId"));
                            productBean.setImage(productInfo.getString("image"));
                            productBean.setName(productInfo.getString("productName"));
                            // When the server sends the same text as R.string.asterisk in place of
                            // a number, the price is stored as ProductConstant.HIDDEN_PRICE.
                            // showContainer later renders that as the asterisk without a currency
                            // symbol. Otherwise getDouble parses the value.
                            if (productInfo.getString("price").equals(getString(R.string.asterisk))) {
                                productBean.setPrice(ProductConstant.HIDDEN_PRICE);
                            } else {
                                productBean.setPrice(productInfo.getDouble("price"));
                            }
                            productBean.setBuyNum(productInfo.getInt("number"));
                            // Every bean gets a spec object here, which showContainer relies on
                            // when it calls getCurrentProductSpecBean().getName().
                            ProductSpecBean productSpecBean = new ProductSpecBean();
                            productSpecBean.setId(productInfo.getString("id"));
                            productSpecBean.setName(productInfo.getString("name"));
                            productBean.setCurrentProductSpecBean(productSpecBean);
                            mProductList.add(productBean);
                        }
                        // The rows are drawn before the OrderBean is built, so they already show
                        // if a later field fails to parse.
                        showContainer();

                        // Collects the shop and refund identifiers plus the product list that
                        // WriteRefundLogisticActivity receives through onClick.
                        mOrderBean = new OrderBean();
                        mOrderBean.setShopName(shopInfo.getString("name"));
                        mOrderBean.setShopAvatar(shopInfo.getString("headPic"));
                        // typeLevel was read as a string above for display. org.json's getInt also
                        // accepts a numeric string, but a non-numeric one throws here and ends the
                        // load in the catch block.
                        mOrderBean.setShopLevel(shopInfo.getInt("typeLevel"));
                        mOrderBean.setOrderNumber(refundDetail.getString("orderNo"));
                        mOrderBean.setRefundNumber(refundDetail.getString("refundNo"));
                        mOrderBean.setProductList(mProductList);

                        // Buyer view. Each case sets every conditional panel explicitly because a
                        // reload reuses the same views, and a panel left untouched would keep its
                        // state from the previous status.
                        if (mOrderBelong == MyOrderActivity.ORDER_BELONG_BUYER) {
                            switch (mRefundStatus) {
                                // Application pending: the buyer can still edit the request, so
                                // the update button is the only action shown.
                                case OrderBean.STATUS_REFUND_IN_APPLY:
                                    mFailTipTV.setVisibility(View.GONE);
                                    mRefundTimeLL.setVisibility(View.GONE);
                                    mNotAgreeReasonLL.setVisibility(View.GONE);
                                    mWriteLogisticTV.setVisibility(View.GONE);
                                    mLogisticLL.setVisibility(View.GONE);

                                    mStatusIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.icon_refund_wait));
                                    mRefundStatusTV.setText(getString(R.string.refunding));
                                    mUpdateRefundTV.setVisibility(View.VISIBLE);
                                    break;
                                // Seller is processing. The logistics row is shown only when
                                // transCompanyName is non-empty; an empty company hides it again,
                                // and ticketNo is read only in the non-empty case.
                                case OrderBean.STATUS_REFUND_IN_PROCESS:
                                    mFailTipTV.setVisibility(View.GONE);
                                    mRefundTimeLL.setVisibility(View.GONE);
                                    mNotAgreeReasonLL.setVisibility(View.GONE);
                                    mWriteLogisticTV.setVisibility(View.GONE);
                                    mLogisticLL.setVisibility(View.VISIBLE);
                                    mUpdateRefundTV.setVisibility(View.GONE);
                                    mLogisticCompanyTV.setText(refundDetail.getString("transCompanyName"));
                                    if (!TextUtils.isEmpty(refundDetail.getString("transCompanyName"))) {
                                        mLogisticNumTV.setText(refundDetail.getString("ticketNo"));
                                    } else {
                                        mLogisticLL.setVisibility(View.GONE);
                                    }

                                    mStatusIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.icon_refund_wait));
                                    mRefundStatusTV.setText(getString(R.string.refund_deal_with));
                                    break;
                                // Refund finished: the completion time row appears and no action
                                // remains.
                                case OrderBean.STATUS_REFUND_SUCCESS:
                                    mFailTipTV.setVisibility(View.GONE);
                                    mRefundTimeLL.setVisibility(View.VISIBLE);
                                    mRefundTimeTV.setText(refundDetail.getString("refundTime"));
                                    mNotAgreeReasonLL.setVisibility(View.GONE);
                                    mWriteLogisticTV.setVisibility(View.GONE);
                                    mLogisticLL.setVisibility(View.GONE);
                                    mUpdateRefundTV.setVisibility(View.GONE);

                                    mStatusIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.icon_refund_success));
                                    mRefundStatusTV.setText(getString(R.string.refund_success));
                                    break;
                                // Refund rejected: the failure tip and the seller's refuseReason
                                // are shown.
                                case OrderBean.STATUS_REFUND_FAIL:
                                    mFailTipTV.setVisibility(View.VISIBLE);
                                    mRefundTimeLL.setVisibility(View.GONE);
                                    mNotAgreeReasonLL.setVisibility(View.VISIBLE);
                                    mNotAgreeReasonTV.setText(refundDetail.getString("refuseReason"));
                                    mWriteLogisticTV.setVisibility(View.GONE);
                                    mLogisticLL.setVisibility(View.GONE);
                                    mUpdateRefundTV.setVisibility(View.GONE);

                                    mStatusIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.icon_refund_fail));
                                    mRefundStatusTV.setText(getString(R.string.refund_fail));
                                    break;
                                // Seller agreed and is waiting for the return shipment, so the
                                // buyer gets the write-logistics button.
                                case OrderBean.STATUS_BUYER_WRITE_LOGISTIC:
                                    mFailTipTV.setVisibility(View.GONE);
                                    mRefundTimeLL.setVisibility(View.GONE);
                                    mNotAgreeReasonLL.setVisibility(View.GONE);
                                    mWriteLogisticTV.setVisibility(View.VISIBLE);
                                    mLogisticLL.setVisibility(View.GONE);
                                    mUpdateRefundTV.setVisibility(View.GONE);

                                    mStatusIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.icon_refund_agree));
                                    mRefundStatusTV.setText(getString(R.string.agree_refund));
                                    break;
                                // Goods sent back, waiting on the price step. The logistics row
                                // follows the same non-empty company rule as the processing state.
                                case OrderBean.STATUS_BUYER_WRITE_PRICE:
                                    mFailTipTV.setVisibility(View.GONE);
                                    mRefundTimeLL.setVisibility(View.GONE);
                                    mNotAgreeReasonLL.setVisibility(View.GONE);
                                    mWriteLogisticTV.setVisibility(View.GONE);
                                    mLogisticLL.setVisibility(View.VISIBLE);
                                    mUpdateRefundTV.setVisibility(View.GONE);
                                    mLogisticCompanyTV.setText(refundDetail.getString("transCompanyName"));
                                    if (!TextUtils.isEmpty(refundDetail.getString("transCompanyName"))) {
                                        mLogisticNumTV.setText(refundDetail.getString("ticketNo"));
                                    } else {
                                        mLogisticLL.setVisibility(View.GONE);
                                    }

                                    mStatusIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.icon_refund_wait));
                                    mRefundStatusTV.setText(getString(R.string.wait_price));
                                    break;
                            }
                        } else {
                            // Seller view, with the same statuses as the buyer view. Here the
                            // agree/refuse bar replaces the buyer's update button, and the
                            // write-logistics status shows only a waiting text.
                            switch (mRefundStatus) {
                                case OrderBean.STATUS_REFUND_IN_APPLY:
                                    mFailTipTV.setVisibility(View.GONE);
                                    mRefundTimeLL.setVisibility(View.GONE);
                                    mNotAgreeReasonLL.setVisibility(View.GONE);
                                    mWriteLogisticTV.setVisibility(View.GONE);
                                    mLogisticLL.setVisibility(View.GONE);

                                    mStatusIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.icon_refund_wait));
                                    mRefundStatusTV.setText(getString(R.string.refunding));
                                    // Pending application is the only seller state in which the
                                    // agree and refuse buttons are visible.
                                    mSellerLL.setVisibility(View.VISIBLE);
                                    break;
                                case OrderBean.STATUS_REFUND_IN_PROCESS:
                                    mFailTipTV.setVisibility(View.GONE);
                                    mRefundTimeLL.setVisibility(View.GONE);
                                    mNotAgreeReasonLL.setVisibility(View.GONE);
                                    mWriteLogisticTV.setVisibility(View.GONE);
                                    mLogisticLL.setVisibility(View.VISIBLE);
                                    mSellerLL.setVisibility(View.GONE);
                                    mLogisticCompanyTV.setText(refundDetail.getString("transCompanyName"));
                                    if (!TextUtils.isEmpty(refundDetail.getString("transCompanyName"))) {
                                        mLogisticNumTV.setText(refundDetail.getString("ticketNo"));
                                    } else {
                                        mLogisticLL.setVisibility(View.GONE);
                                    }

                                    mStatusIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.icon_refund_wait));
                                    mRefundStatusTV.setText(getString(R.string.refund_deal_with));
                                    break;
                                case OrderBean.STATUS_REFUND_SUCCESS:
                                    mFailTipTV.setVisibility(View.GONE);
                                    mRefundTimeLL.setVisibility(View.VISIBLE);
                                    mRefundTimeTV.setText(refundDetail.getString("refundTime"));
                                    mNotAgreeReasonLL.setVisibility(View.GONE);
                                    mWriteLogisticTV.setVisibility(View.GONE);
                                    mLogisticLL.setVisibility(View.GONE);
                                    mSellerLL.setVisibility(View.GONE);

                                    mStatusIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.icon_refund_success));
                                    mRefundStatusTV.setText(getString(R.string.refund_success));
                                    break;
                                case OrderBean.STATUS_REFUND_FAIL:
                                    mFailTipTV.setVisibility(View.VISIBLE);
                                    mRefundTimeLL.setVisibility(View.GONE);
                                    mNotAgreeReasonLL.setVisibility(View.VISIBLE);
                                    mNotAgreeReasonTV.setText(refundDetail.getString("refuseReason"));
                                    mWriteLogisticTV.setVisibility(View.GONE);
                                    mLogisticLL.setVisibility(View.GONE);
                                    mSellerLL.setVisibility(View.GONE);

                                    mStatusIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.icon_refund_fail));
                                    mRefundStatusTV.setText(getString(R.string.refund_fail));
                                    break;
                                // The seller can do nothing until the buyer submits logistics, so
                                // no action button is shown.
                                case OrderBean.STATUS_BUYER_WRITE_LOGISTIC:
                                    mFailTipTV.setVisibility(View.GONE);
                                    mRefundTimeLL.setVisibility(View.GONE);
                                    mNotAgreeReasonLL.setVisibility(View.GONE);
                                    mWriteLogisticTV.setVisibility(View.GONE);
                                    mLogisticLL.setVisibility(View.GONE);
                                    mSellerLL.setVisibility(View.GONE);

                                    mStatusIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.icon_refund_agree));
                                    mRefundStatusTV.setText(getString(R.string.wait_buyer_submit_logistic));
                                    break;
                                // Same logistics rule as the other shipping states: the row shows
                                // only when transCompanyName is non-empty.
                                case OrderBean.STATUS_BUYER_WRITE_PRICE:
                                    mFailTipTV.setVisibility(View.GONE);
                                    mRefundTimeLL.setVisibility(View.GONE);
                                    mNotAgreeReasonLL.setVisibility(View.GONE);
                                    mWriteLogisticTV.setVisibility(View.GONE);
                                    mLogisticLL.setVisibility(View.VISIBLE);
                                    mSellerLL.setVisibility(View.GONE);
                                    mLogisticCompanyTV.setText(refundDetail.getString("transCompanyName"));
                                    if (!TextUtils.isEmpty(refundDetail.getString("transCompanyName"))) {
                                        mLogisticNumTV.setText(refundDetail.getString("ticketNo"));
                                    } else {
                                        mLogisticLL.setVisibility(View.GONE);
                                    }

                                    mStatusIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.icon_refund_wait));
                                    mRefundStatusTV.setText(getString(R.string.wait_price));
                                    break;
                            }
                        }
                    } else {
                        // A non-zero code leaves the screen as it was and shows the server's info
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
     * Sends the seller's decision with shopId set to the logged-in user's id. For example, a
     * refusal with reason "damaged" sends afterSaleStatus "0", the refund number and refuseReason
     * "damaged". Agreement sends "1" and no reason key.
     */
    private void dealWith(int agree, String reason) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("shopId", AccountManager.sUserBean.getId());
        map.put("afterSaleStatus", agree + "");
        map.put("refundNo", mOrderId);
        if (agree == TYPE_NOT_AGREE) {
            map.put("refuseReason", reason);
        }
        LogUtil.e(TAG, map.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .checkRefund(RequestManager.encryptParams(map)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String result) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, result);
                try {
                    JSONObject object = new JSONObject(result);
                    String info = object.getString("info");
                    // On success, two events tell subscribers, this screen included, to refresh
                    // the order detail and refund data, and then the screen closes. On failure it
                    // stays open with a toast.
                    if (object.getInt("code") == 0) {
                        EventBus.getDefault().post(new UpdateOrderDetailEvent());
                        EventBus.getDefault().post(new UpdateRefundEvent());
                        finish();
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

    /**
     * Rebuilds the product rows from mProductList. Tapping a row opens that product's detail page.
     */
    private void showContainer() {
        // Removing old rows first keeps a reload from stacking a second copy.
        mProductContainerLL.removeAllViews();
        LogUtil.e(TAG, mProductList.size() + "============");
        for (int i = 0; i < mProductList.size(); i++) {
            final ProductBean productBean = mProductList.get(i);
            // Inflated without a parent, so the row root's layout_ attributes are not applied and
            // addView uses the LinearLayout's default params.
            View view = mInflater.inflate(R.layout.item_order_product, null);
            ImageView productImageIV = (ImageView) view.findViewById(R.id.iv_item_order_product_image);
            TextView productNameTV = (TextView) view.findViewById(R.id.iv_item_order_product_name);
            TextView productSpecTV = (TextView) view.findViewById(R.id.tv_item_order_product_spec);
            TextView productTotalTV = (TextView) view.findViewById(R.id.iv_item_order_product_total);
            TextView rmbSymbolTV = (TextView) view.findViewById(R.id.tv_item_order_product_rmb_symbol);
            TextView productPriceTV = (TextView) view.findViewById(R.id.iv_item_order_product_price);

            Glide.with(mActivity).load(productBean.getImage()).into(productImageIV);
            productNameTV.setText(productBean.getName());
            productSpecTV.setText(getString(R.string.format_spec, productBean.getCurrentProductSpecBean().getName()));
            productTotalTV.setText(getString(R.string.format_buy_num, productBean.getBuyNum()));
            // HIDDEN_PRICE is set in getData. A hidden price hides the currency symbol and shows
            // the asterisk text in its place.
            if (productBean.getPrice() != ProductConstant.HIDDEN_PRICE) {
                rmbSymbolTV.setVisibility(View.VISIBLE);
                productPriceTV.setText(getString(R.string.format_price, productBean.getPrice()));
            } else {
                rmbSymbolTV.setVisibility(View.GONE);
                productPriceTV.setText(getString(R.string.asterisk));
            }
            // productBean is final so the click listener can capture this row's product id.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProductDetailActivity1.open(mActivity, productBean.getId());
                }
            });
            mProductContainerLL.addView(view);
        }
    }

    /**
     * Works as a toggle: a visible popup is dismissed, otherwise a new full-screen popup with a
     * reason box and send button is built and shown.
     */
    private void showReason() {
        if (mRefusePopupWindow != null && mRefusePopupWindow.isShowing()) {
            mRefusePopupWindow.dismiss();
        } else {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.popwindow_refuse_refund_reason, null);
            final EditText reasonET = (EditText) view.findViewById(R.id.et_popwindow_refuse_refund_reason);
            TextView sendTV = (TextView) view.findViewById(R.id.tv_popwindow_refuse_refund_reason_send);
            sendTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The text is trimmed, so input of only spaces counts as empty and is
                    // rejected.
                    String reason = reasonET.getText().toString().trim();
                    if (TextUtils.isEmpty(reason)) {
                        ToastUtil.showShort(mActivity, R.string.input_refuse_reasaon);
                    } else {
                        dealWith(TYPE_NOT_AGREE, reason);
                    }
                    // The popup closes on both outcomes, so after the empty-reason toast the
                    // seller has to tap refuse again.
                    mRefusePopupWindow.dismiss();
                }
            });
            // A tap on the popup's root area, outside the child views that handle their own
            // clicks, closes the popup without sending.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mRefusePopupWindow.dismiss();
                }
            });

            // MATCH_PARENT in both directions makes the popup cover the whole window.
            mRefusePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The popup must be focusable for the EditText to receive keyboard input.
            // Outside-touch plus ADJUST_RESIZE lets it close on outside touches and shrink above
            // the soft keyboard.
            mRefusePopupWindow.setFocusable(true);
            mRefusePopupWindow.setOutsideTouchable(true);
            mRefusePopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            reasonET.setFocusable(true);
            mRefusePopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * Delivered on the main thread because getData's callback updates views. It reloads the detail
     * whenever any UpdateRefundEvent is posted while the screen is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateRefundEvent(UpdateRefundEvent event) {
        getData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in initData, so a closed screen no longer
        // receives refresh events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Starts this screen. orderId is read back in initData as the refund number, and orderBelong
     * decides between the buyer and seller layouts.
     */
    public static void open(Activity activity, String orderId, int orderBelong) {
        Intent intent = new Intent();
        intent.setClass(activity, RefundOrderDetailActivity.class);
        intent.putExtra("order_id", orderId);
        intent.putExtra("order_belong", orderBelong);
        activity.startActivity(intent);
    }
}
