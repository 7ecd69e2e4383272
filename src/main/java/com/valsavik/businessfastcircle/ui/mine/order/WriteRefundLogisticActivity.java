/*
 * Collects a courier company and tracking number for an order, either as a buyer sending back
 * goods for a refund or as a seller shipping the order. The open helper passes the order and a
 * role flag; initData reads them, shows either the refund confirm button or the seller block and
 * deliver button, and always loads the courier list. The list fills mLogisticsList and preselects
 * its first entry, and the popup can replace that choice. Each confirm path checks the tracking
 * number and the company before its request. On success it posts EventBus events and closes.
 */
package com.valsavik.businessfastcircle.ui.mine.order;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.OrderBean;
import com.valsavik.businessfastcircle.bean.ProductBean;
import com.valsavik.businessfastcircle.bean.TypeBean;
import com.valsavik.businessfastcircle.event.UpdateOrderDetailEvent;
import com.valsavik.businessfastcircle.event.UpdateOrderStatusEvent;
import com.valsavik.businessfastcircle.event.UpdateRefundEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.business.ProductDetailActivity1;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WriteRefundLogisticActivity extends BaseActivity {

    private static final String TAG = "WriteRefundLogisticActivity";
    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private TextView mCompanyTV;
    private TextView mConfirmTV;
    private TextView mSellerDeliverTV;
    private EditText mLogisticNumET;
    private PopupWindow mLogisticsPopupWindow;
    /**
     * Filled by getCompany and passed as-is to the popup adapter, so the popup shows whatever has
     * loaded when it opens.
     */
    private List<TypeBean> mLogisticsList = new ArrayList<>();
    /**
     * Stays null until the courier list returns at least one entry or the user picks a row; both
     * confirm paths refuse to submit while it is null.
     */
    private TypeBean mSelectCompany;
    /**
     * Read from the "order_bean" extra; the seller layout and both submit requests dereference it,
     * so the caller must supply it.
     */
    private OrderBean mOrderBean;
    private ImageView mBussinessLogoIV;
    private TextView mBusinessNameTV;
    private TextView mLevelTV;
    private LinearLayout mProductContainerLL;
    /**
     * Only ORDER_BELONG_BUYER selects the refund layout; any other value takes the seller layout,
     * and a missing extra reads as 0.
     */
    private int mOrderBelong;
    private LinearLayout mSellerLL;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_write_refund_logistics;
    }

    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_top_bar_title);
        // This is the buyer title; the seller branch of initData overwrites it.
        mTitleTV.setText(getString(R.string.write_refund_logistics_info));
        mCompanyTV = (TextView) byId(R.id.tv_activity_write_refund_logistics_company);
        mConfirmTV = (TextView) byId(R.id.tv_activity_write_logistic_confirm);
        mLogisticNumET = (EditText) byId(R.id.et_activity_write_refund_logistics_no);
        mBussinessLogoIV = (ImageView) byId(R.id.riv_activity_write_logistic_avatar);
        mBusinessNameTV = (TextView) byId(R.id.tv_activity_write_logistic_businessname);
        mLevelTV = (TextView) byId(R.id.tv_layout_level_level);
        mProductContainerLL = (LinearLayout) byId(R.id.ll_activity_write_logistic_product_container);
        mSellerLL = (LinearLayout) byId(R.id.ll_activity_write_logistic_seller);
        mSellerDeliverTV = (TextView) byId(R.id.tv_activity_write_logistic_confirm_deliver);
    }

    @Override
    public void initData() {
        mOrderBean = getIntent().getParcelableExtra("order_bean");
        mOrderBelong = getIntent().getIntExtra("order_belong", 0);
        // The two branches swap the visibility of the seller header, the deliver button and the
        // refund confirm button, so exactly one submit button is visible.
        if (mOrderBelong == MyOrderActivity.ORDER_BELONG_BUYER) {
            mSellerLL.setVisibility(View.GONE);
            mSellerDeliverTV.setVisibility(View.GONE);
            mConfirmTV.setVisibility(View.VISIBLE);
        }else {
            mTitleTV.setText(getString(R.string.delivery));
            mSellerLL.setVisibility(View.VISIBLE);
            mSellerDeliverTV.setVisibility(View.VISIBLE);
            mConfirmTV.setVisibility(View.GONE);
            // Shop header and product rows are filled only for the seller, since the buyer layout
            // hides that block.
            Glide.with(mActivity).load(mOrderBean.getShopAvatar()).into(mBussinessLogoIV);
            mBusinessNameTV.setText(mOrderBean.getShopName());
            mLevelTV.setText(mOrderBean.getShopLevel() + "");
            showContainer();
        }
        // Runs for both roles because both submit paths send the selected company.
        getCompany();
    }

    @Override
    public void initEvent() {
        // All four views share the activity's onClick, which dispatches on the view id.
        mBackLL.setOnClickListener(this);
        mCompanyTV.setOnClickListener(this);
        mConfirmTV.setOnClickListener(this);
        mSellerDeliverTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_top_bar_back:
                finish();
                break;
            case R.id.tv_activity_write_refund_logistics_company:
                // Opens the courier popup under the company field, or closes it if it is already
                // showing.
                showLogisticsPopupWindow(mCompanyTV);
                break;
            case R.id.tv_activity_write_logistic_confirm:
                // Trimmed so a number made only of spaces counts as empty. The number is checked
                // before the company, so an empty number is reported first even when no company is
                // chosen.
                String logisticNo = mLogisticNumET.getText().toString().trim();
                if (TextUtils.isEmpty(logisticNo)) {
                    ToastUtil.showShort(mActivity, R.string.please_input_logistic_number);
                    return;
                }
                // Null here when the courier request failed or returned an empty list and the user
                // has not picked a company.
                if (mSelectCompany == null) {
                    ToastUtil.showShort(mActivity, R.string.please_choose_logistic_company);
                    return;
                }
                submitRefund(logisticNo);
                break;
            case R.id.tv_activity_write_logistic_confirm_deliver:
                // Same checks as the refund path, but the number goes to the seller delivery
                // request.
                String deliver1 = mLogisticNumET.getText().toString().trim();
                if (TextUtils.isEmpty(deliver1)) {
                    ToastUtil.showShort(mActivity, R.string.please_input_logistic_number);
                    return;
                }
                if (mSelectCompany == null) {
                    ToastUtil.showShort(mActivity, R.string.please_choose_logistic_company);
                    return;
                }
                confirmDeliver(deliver1);
                break;

        }
    }

    /**
     * Rebuilds one row per product. Clearing first keeps a repeated call from duplicating rows.
     */
    private void showContainer() {
        mProductContainerLL.removeAllViews();
        LogUtil.e(TAG, mOrderBean.getProductList().size() + "============");
        // Each product's current spec bean is dereferenced for the spec line, so every product
        // must carry one.
        for (int i = 0; i < mOrderBean.getProductList().size(); i++) {
            final ProductBean productBean = mOrderBean.getProductList().get(i);
            View view = mInflater.inflate(R.layout.item_order_product, null);

            ImageView productIV = (ImageView) view.findViewById(R.id.iv_item_order_product_image);
            TextView productNameTV = (TextView) view.findViewById(R.id.iv_item_order_product_name);
            TextView specTV = (TextView) view.findViewById(R.id.tv_item_order_product_spec);
            TextView buyNumTV = (TextView) view.findViewById(R.id.iv_item_order_product_total);
            TextView priceTV = (TextView) view.findViewById(R.id.iv_item_order_product_price);

            Glide.with(mActivity).load(productBean.getImage()).into(productIV);
            productNameTV.setText(productBean.getName());
            specTV.setText(getString(R.string.format_spec, productBean.getCurrentProductSpecBean().getName()));
            buyNumTV.setText(getString(R.string.format_buy_num, productBean.getBuyNum()));
            priceTV.setText(getString(R.string.format_price, productBean.getPrice()));

            // The row keeps its own final productBean, so each tap opens the detail page for that
            // row's product id.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductDetailActivity1.open(mActivity, productBean.getId());
                }
            });
            mProductContainerLL.addView(view);

        }
    }

    /**
     * Sends an empty parameter map, still passed through RequestManager.encryptParams like every
     * other request here.
     */
    private void getCompany() {
        Map<String, String> paramMap = new HashMap<>();
        LogUtil.e(TAG, paramMap.toString());
        RequestManager.mRetrofitManager
                .createRequest(RetrofitRequestInterface.class)
                .getTransCompany(RequestManager.encryptParams(paramMap))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String json) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, json);
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // "info" is read before "code" is checked. A reply without "info"
                            // raises JSONException and shows the data-exception toast, even when
                            // code is 0.
                            String info = jsonObject.getString("info");
                            if (jsonObject.getInt("code") == 0) {//code = 0表示业务请求成功，data为返回的业务数据
                                JSONObject data = jsonObject.getJSONObject("data");
                                // Each entry must have "id", "name" and "value"; one missing key
                                // aborts the loop and goes to the catch.
                                JSONArray transCompanyList = data.getJSONArray("transCompanyList");
                                for (int i = 0; i < transCompanyList.length(); i++) {
                                    JSONObject companyObj = transCompanyList.getJSONObject(i);
                                    TypeBean companyBean = new TypeBean();
                                    companyBean.setId(companyObj.getString("id"));
                                    companyBean.setName(companyObj.getString("name"));
                                    // The server's "value" is stored as the path. That field, not
                                    // the display name, is sent by both submit requests.
                                    companyBean.setPath(companyObj.getString("value"));
                                    // Entries are appended without clearing the list, which relies
                                    // on this request running once per initData.
                                    mLogisticsList.add(companyBean);
                                }
                                // Preselecting the first company lets the user confirm without
                                // opening the popup. With an empty list mSelectCompany stays null.
                                if (mLogisticsList.size() > 0) {
                                    mSelectCompany = mLogisticsList.get(0);
                                    mCompanyTV.setText(mSelectCompany.getName());
                                }
                            } else {//code != 0表示业务请求失败，info下为错误信息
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
                        // Tells an offline device apart from a server failure, based on
                        // connectivity at the moment the error arrives.
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * Sends the order number, the selected company's path under "transCompanyName" and the
     * tracking number as "ticketNo".
     */
    private void submitRefund(String logisticNo) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("orderNo", mOrderBean.getOrderNumber());
        paramMap.put("transCompanyName", mSelectCompany.getPath());
        paramMap.put("ticketNo", logisticNo);
        LogUtil.e(TAG, paramMap.toString());
        RequestManager.mRetrofitManager
                .createRequest(RetrofitRequestInterface.class)
                .submitTransInfo(RequestManager.encryptParams(paramMap))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String json) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, json);
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            String info = jsonObject.getString("info");
                            if (jsonObject.getInt("code") == 0) {//code = 0表示业务请求成功，data为返回的业务数据
                                // The returned object is unused, but the call throws when "data"
                                // is missing or not an object. A reply such as code 0 with "data"
                                // null therefore shows the data-exception toast and the screen
                                // stays open.
                                jsonObject.getJSONObject("data");

                                // Lets subscribed screens reload the refund state before this
                                // screen closes.
                                EventBus.getDefault().post(new UpdateRefundEvent());
                                finish();
                            } else {//code != 0表示业务请求失败，info下为错误信息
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
     * Unlike the refund request, the company path goes under "transCompany" and the shop id comes
     * from AccountManager.sUserBean, so a logged-in user bean must be set.
     */
    private void confirmDeliver(String logisticNo) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("orderNo", mOrderBean.getOrderNumber());
        paramMap.put("transCompany", mSelectCompany.getPath());
        paramMap.put("ticketNo", logisticNo);
        paramMap.put("shopId", AccountManager.sUserBean.getId());
        LogUtil.e(TAG, paramMap.toString());
        RequestManager.mRetrofitManager
                .createRequest(RetrofitRequestInterface.class)
                .addTransMessage(RequestManager.encryptParams(paramMap))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String json) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, json);
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            String info = jsonObject.getString("info");
                            if (jsonObject.getInt("code") == 0) {//code = 0表示业务请求成功，data为返回的业务数据
                                // Same rule as the refund reply: a missing or non-object "data"
                                // goes to the catch instead of closing.
                                jsonObject.getJSONObject("data");
                                // Two events are posted so the order list status and the order
                                // detail view can each refresh.
                                EventBus.getDefault().post(new UpdateOrderStatusEvent());
                                EventBus.getDefault().post(new UpdateOrderDetailEvent());
                                finish();
                            } else {//code != 0表示业务请求失败，info下为错误信息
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


    private void showLogisticsPopupWindow(View anchorView) {
        // Acts as a toggle: a showing popup is dismissed, otherwise a new popup is built each time
        // over the current list.
        if (mLogisticsPopupWindow != null && mLogisticsPopupWindow.isShowing()) {
            mLogisticsPopupWindow.dismiss();
        } else {
            View view = mInflater.inflate(R.layout.popwindow_logistics, null);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_popwindow_logistics);
            // The adapter gets the same list instance as mLogisticsList, so companies loaded
            // before the popup opens all appear.
            final RecyclerCommonAdapter adapter = new RecyclerCommonAdapter<TypeBean>(mActivity, R.layout.item_logistics_option, mLogisticsList) {
                @Override
                protected void convert(ViewHolder holder, final TypeBean typeBean, int position) {
                    holder.setText(R.id.tv_item_logistics_option, typeBean.getName());
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Storing the tapped bean replaces the preselected company. The popup
                            // field is assigned before the popup is shown, so it is set by the
                            // time a row can be tapped.
                            mSelectCompany = typeBean;
                            mCompanyTV.setText(mSelectCompany.getName());
                            mLogisticsPopupWindow.dismiss();
                        }
                    });
                }
            };
            recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
            recyclerView.setAdapter(adapter);

            // Matches the anchor's width and lets the height follow the content.
            mLogisticsPopupWindow = new PopupWindow(view, anchorView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            // Focusable so the popup, rather than the window beneath it, takes key input such as
            // Back.
            mLogisticsPopupWindow.setFocusable(true);
            int[] location = new int[2];
            anchorView.getLocationInWindow(location);
            // Places the popup directly under the anchor in window coordinates. For example, an
            // anchor at (40, 300) with height 48 puts the popup's top-left corner at (40, 348).
            mLogisticsPopupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0], location[1] + anchorView.getHeight());
        }

    }

    /**
     * The extra keys here must match those read in initData. orderBelong decides which layout and
     * which request the screen uses.
     */
    public static void open(Activity activity, OrderBean orderBean, int orderBelong) {
        Intent intent = new Intent();
        intent.setClass(activity, WriteRefundLogisticActivity.class);
        intent.putExtra("order_bean", orderBean);
        intent.putExtra("order_belong", orderBelong);
        activity.startActivity(intent);
    }

}
