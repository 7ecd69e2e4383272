/*
 * Shows an order's shop, products and original price, and lets the user enter a new freight and
 * product price to send to the server. initData reads the OrderBean that open stored under
 * "order_bean", fills both edit fields from it and builds one row per product, using the views
 * bound in initView. The text watchers from initEvent keep each field to a decimal with at most
 * two fractional digits and store the parsed value, then setPrice redraws the new total. Confirm
 * checks both fields, shows a progress dialog and calls updatePrice, which on response code 0
 * posts two EventBus events and closes the screen.
 */
package com.valsavik.businessfastcircle.ui.mine.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.OrderBean;
import com.valsavik.businessfastcircle.bean.ProductBean;
import com.valsavik.businessfastcircle.event.UpdateOrderDetailEvent;
import com.valsavik.businessfastcircle.event.UpdateOrderStatusEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.business.ProductDetailActivity1;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePriceActivity extends BaseActivity {

    private static final String TAG = "UpdatePriceActivity";
    /**
     * 返回键
     */
    private LinearLayout mBackLL;
    /**
     * 标题
     */
    private TextView mTitleTV;
    /**
     * 商家logo
     */
    private ImageView mBussinessLogoIV;
    /**
     * 店家名字
     */
    private TextView mBusinessNameTV;
    /**
     * 商家等级
     */
    private TextView mLevelTV;
    /**
     * 商品列表
     */
    private LinearLayout mProductContainerLL;
    /**
     * 原价
     */
    private TextView mOriginPriceTV;
    /**
     * 新运费
     */
    private EditText mFreightET;
    /**
     * 新商品价格
     */
    private EditText mPriceET;
    /**
     * 新价格
     */
    private TextView mNewPriceTV;
    /**
     * 确认
     */
    private TextView mConfirmTV;
    /**
     * Order passed in by open; read by initData, updatePrice (order number) and showContainer
     * (product list).
     */
    private OrderBean mOrderBean;
    /**
     * Latest freight parsed from mFreightET; an empty field counts as 0. setPrice adds it to
     * mNewProductPrice for the displayed total.
     */
    private double mNewFreight = 0;
    /**
     * Latest product subtotal parsed from mPriceET; an empty field counts as 0.
     */
    private double mNewProductPrice = 0;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_update_price;
    }

    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.update_price));

        mBussinessLogoIV = (ImageView) byId(R.id.riv_activity_update_price_avatar);
        mBusinessNameTV = (TextView) byId(R.id.tv_activity_update_price_businessname);
        mLevelTV = (TextView) byId(R.id.tv_layout_level_level);
        mProductContainerLL = (LinearLayout) byId(R.id.ll_activity_update_price_product_container);
        mOriginPriceTV = (TextView) byId(R.id.tv_activity_update_price_origin_price);
        mFreightET = (EditText) byId(R.id.et_activity_update_price_freight);
        mPriceET = (EditText) byId(R.id.et_activity_update_price_new_price);
        mConfirmTV = (TextView) byId(R.id.tv_activity_update_price_confirm);
        mNewPriceTV = (TextView) byId(R.id.tv_activity_update_price_new_price);
    }

    @Override
    public void initData() {
        // The key must match the one written by open, so the screen expects to be started through
        // open with an order attached.
        mOrderBean = getIntent().getParcelableExtra("order_bean");

        Glide.with(mActivity).load(mOrderBean.getShopAvatar()).into(mBussinessLogoIV);
        mBusinessNameTV.setText(mOrderBean.getShopName());
        mLevelTV.setText(mOrderBean.getShopLevel() + "");
        // The original price line takes the order's real price as the total and its freight as the
        // freight part, in that argument order.
        mOriginPriceTV.setText(getString(R.string.format_price_have_freight, mOrderBean.getRealPrice(), mOrderBean.getFreight()));

        // The real price includes freight, so the product subtotal is real price minus freight.
        // BigDecimal.valueOf works from each double's decimal string, so 25.5 minus 5.0 gives
        // exactly 20.5.
        double totalProductPrice = BigDecimal.valueOf(mOrderBean.getRealPrice())
                .subtract(BigDecimal.valueOf(mOrderBean.getFreight())).doubleValue();
        mFreightET.setText(mOrderBean.getFreight() + "");
        mPriceET.setText(totalProductPrice + "");
        // The fields are also assigned directly, so the starting total in setPrice does not depend
        // on whether the text watchers fire for the setText calls above.
        mNewFreight = mOrderBean.getFreight();
        mNewProductPrice = totalProductPrice;
        setPrice();

        showContainer();
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mConfirmTV.setOnClickListener(this);
        mFreightET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps at most two digits after the point: "12.345" has length 6 and its point at
                // index 2, 6 - 1 - 2 = 3 > 2, so it is cut to subSequence(0, 5) = "12.34". The
                // setText runs the watcher again with the shorter text, which then passes
                // unchanged, and the cursor goes to the end.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        mFreightET.setText(s);
                        mFreightET.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the cursor placed after the point.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    mFreightET.setText(s);
                    mFreightET.setSelection(2);
                }

                // A leading zero may only be followed by a point: "07" is cut back to "0", while
                // "0.7" and the "0." made above pass because their second character is ".".
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        mFreightET.setText(s.subSequence(0, 1));
                        mFreightET.setSelection(1);
                        return;
                    }
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void afterTextChanged(Editable s) {
                // Empty text sets the value to 0 rather than parsing. Any other text is parsed,
                // and the total is redrawn on every edit.
                if (!mFreightET.getText().toString().equals("")) {
                    mNewFreight = Double.parseDouble(mFreightET.getText().toString().trim());
                } else {
                    mNewFreight = 0;
                }
                setPrice();
            }
        });

        // Same input rules and recalculation as the freight field, applied to the product price.
        mPriceET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        mPriceET.setText(s);
                        mPriceET.setSelection(s.length());
                    }
                }
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    mPriceET.setText(s);
                    mPriceET.setSelection(2);
                }

                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        mPriceET.setText(s.subSequence(0, 1));
                        mPriceET.setSelection(1);
                        return;
                    }
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void afterTextChanged(Editable s) {
                if (!mPriceET.getText().toString().equals("")) {
                    mNewProductPrice = Double.parseDouble(mPriceET.getText().toString().trim());
                } else {
                    mNewProductPrice = 0;
                }
                setPrice();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_top_bar_back:
                finish();
                break;
            case R.id.tv_activity_update_price_confirm:
                // The trimmed strings themselves, not the parsed doubles, are what updatePrice
                // sends.
                String freight = mFreightET.getText().toString().trim();
                String price = mPriceET.getText().toString().trim();
                if (TextUtils.isEmpty(freight)) {
                    ToastUtil.showShort(mActivity, R.string.input_freight);
                } else if (TextUtils.isEmpty(price)) {
                    ToastUtil.showShort(mActivity, R.string.input_product_price);
                } else {
                    // The progress dialog opened here is hidden in both the success and error
                    // callbacks of updatePrice.
                    DialogUtil.showProgress(mActivity, getString(R.string.in_operation));
                    updatePrice(freight, price);
                }
                break;
        }
    }

    private void setPrice() {
        // The total is the sum of the two latest values, added through BigDecimal: freight 5 and
        // product 20.5 give 25.5, shown with 5 as the freight part.
        double newPrice = BigDecimal.valueOf(mNewFreight)
                .add(BigDecimal.valueOf(mNewProductPrice)).doubleValue();
        mNewPriceTV.setText(getString(R.string.format_price_have_freight, newPrice, mNewFreight));
    }

    private void updatePrice(String freight, String price) {
        // "price" carries the product price text, not the total with freight; "fareAmt" carries
        // the freight text. The shop id comes from the logged-in account in
        // AccountManager.sUserBean. RequestManager.encryptParams encodes the map before the call
        // is queued.
        Map<String, String> param = new HashMap<>();
        param.put("orderNo", mOrderBean.getOrderNumber());
        param.put("price", price);
        param.put("fareAmt", freight);
        param.put("shopId", AccountManager.sUserBean.getId());
        LogUtil.e(TAG, param.toString());
        RequestManager.mRetrofitManager
                .createRequest(RetrofitRequestInterface.class)
                .modifyOrderPrice(RequestManager.encryptParams(param))
                .enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String result) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // "info" is read before the code is checked, so a reply without it goes to the
                    // JSONException branch and shows the data-exception toast even when the code
                    // is 0.
                    String info = jsonObject.getString("info");
                    if (jsonObject.getInt("code") == 0) {
                        // A code-0 reply must also carry a "data" object, or getJSONObject throws
                        // into the catch below; its content is not used.
                        jsonObject.getJSONObject("data");
                        // Other screens are told through these events to refresh their order
                        // status and order detail before this screen closes.
                        EventBus.getDefault().post(new UpdateOrderStatusEvent());
                        EventBus.getDefault().post(new UpdateOrderDetailEvent());
                        finish();
                    } else {
                        // On a non-zero code the server's "info" text is shown and the screen
                        // stays open so the user can retry.
                        ToastUtil.showShort(mActivity, info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, e.getMessage());
                    ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                }
            }

            @Override
            public void onError(Throwable error) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, error.getMessage());
                // A failed request shows a no-network message when the device is offline and a
                // server-error message otherwise.
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    private void showContainer() {
        // Rows are cleared first, so calling this again rebuilds the list instead of appending
        // duplicates.
        mProductContainerLL.removeAllViews();
        LogUtil.e(TAG, mOrderBean.getProductList().size() + "============");
        for (int i = 0; i < mOrderBean.getProductList().size(); i++) {
            ProductBean productBean = mOrderBean.getProductList().get(i);

            // Each product row is inflated without a parent and then added to the container. Its
            // spec text comes from the product's current spec, and tapping the row opens the
            // detail screen for that product's id.
            View productView = mInflater.inflate(R.layout.item_order_product, null);
            ImageView productIV = (ImageView) productView.findViewById(R.id.iv_item_order_product_image);
            TextView productNameTV = (TextView) productView.findViewById(R.id.iv_item_order_product_name);
            TextView productSpecTV = (TextView) productView.findViewById(R.id.tv_item_order_product_spec);
            TextView productTotalTV = (TextView) productView.findViewById(R.id.iv_item_order_product_total);
            TextView productPriceTV = (TextView) productView.findViewById(R.id.iv_item_order_product_price);

            Glide.with(mActivity).load(productBean.getImage()).into(productIV);
            productNameTV.setText(productBean.getName());
            productSpecTV.setText(getString(R.string.format_spec, productBean.getCurrentProductSpecBean().getName()));
            productTotalTV.setText(getString(R.string.format_buy_num, productBean.getBuyNum()));
            productPriceTV.setText(getString(R.string.format_price, productBean.getPrice()));

            productView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductDetailActivity1.open(mActivity, productBean.getId());
                }
            });

            mProductContainerLL.addView(productView);
        }
    }

    /**
     * Starts this screen with the order stored under "order_bean", the key initData reads back.
     */
    public static void open(Activity mActivity, OrderBean orderBean) {
        Intent intent = new Intent();
        intent.setClass(mActivity, UpdatePriceActivity.class);
        intent.putExtra("order_bean", orderBean);
        mActivity.startActivity(intent);
    }

}
