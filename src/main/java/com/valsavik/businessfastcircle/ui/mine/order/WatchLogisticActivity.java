/*
 * Shows an order's shop and products together with its delivery trace fetched from the server.
 * initData builds the header and product rows straight from the OrderBean passed by open, then
 * getData requests the trace with the order's express code and tracking number. A successful reply
 * sets the company line, appends one ExpressDetailBean per trace entry to mExpressInfoList and
 * calls showDataRecycleView, which creates the adapter on first use and otherwise refreshes it.
 * The adapter draws the list as a timeline: the first row gets the highlighted icon and no upper
 * connector, and the last row gets no lower connector.
 */
package com.valsavik.businessfastcircle.ui.mine.order;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.ExpressDetailBean;
import com.valsavik.businessfastcircle.bean.OrderBean;
import com.valsavik.businessfastcircle.bean.ProductBean;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WatchLogisticActivity extends BaseActivity {

    private static final String TAG = "WatchLogisticActivity";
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
     * 商品容器
     */
    private LinearLayout mProductContainerLL;
    /**
     * 快递详情列表
     */
    private RecyclerView mExpressRV;
    /**
     * Order passed in by open; supplies the header, the product rows and the express code and
     * tracking number for getData.
     */
    private OrderBean mOrderBean;
    // 快递公司信息
    private TextView mCompanyTV;
    /**
     * Stays null until the first successful trace reply, which lets showDataRecycleView tell first
     * creation apart from a refresh.
     */
    private RecyclerCommonAdapter<ExpressDetailBean> mOrderAdapter;
    /**
     * List backing the adapter; getData appends trace entries to it and the adapter reads its size
     * to find the last row.
     */
    private List<ExpressDetailBean> mExpressInfoList = new ArrayList<>();
    /**
     * Blue foreground span built in initData from R.color.colorBlue1.
     */
    private ForegroundColorSpan mPhoneFCS;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_watch_logistic;
    }

    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.watch_logistic));

        mBussinessLogoIV = (ImageView) byId(R.id.riv_activity_watch_logistic_avatar);
        mBusinessNameTV = (TextView) byId(R.id.tv_activity_watch_logistic_businessname);
        mLevelTV = (TextView) byId(R.id.tv_layout_level_level);
        mProductContainerLL = (LinearLayout) byId(R.id.ll_activity_watch_logistic_product_container);
        mExpressRV = (RecyclerView) byId(R.id.rv_activity_watch_logistic_detail);
        mCompanyTV = (TextView) byId(R.id.tv_activity_watch_logistic_company);
    }

    @Override
    public void initData() {
        mPhoneFCS = new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.colorBlue1));


        mOrderBean = getIntent().getParcelableExtra("order_bean");

        Glide.with(mActivity).load(mOrderBean.getShopAvatar()).into(mBussinessLogoIV);
        mBusinessNameTV.setText(mOrderBean.getShopName());
        mLevelTV.setText(mOrderBean.getShopLevel() + "");

        // Product rows come straight from the intent, while the trace is loaded asynchronously
        // afterwards.
        showContainer();
        getData();
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_top_bar_back:
                finish();
                break;
        }
    }

    private void getData() {
        Map<String, String> param = new HashMap<>();
        // The server expects the express company code under "expCode" and the tracking number
        // under "expNo".
        param.put("expCode", mOrderBean.getDeliverExpCode());
        param.put("expNo", mOrderBean.getDeliverLogisticNumber());
        LogUtil.e(TAG, param.toString());
        RequestManager.mRetrofitManager
                .createRequest(RetrofitRequestInterface.class)
                .getTransInfo(RequestManager.encryptParams(param))
                .enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String result) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String info = jsonObject.getString("info");
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        // The keys "ShipperCode", "Traces", "AcceptTime" and "AcceptStation" must
                        // match the reply exactly; a missing key throws into the catch, and
                        // entries already appended stay in the list without the view being
                        // refreshed.
                        mCompanyTV.setText(jsonData.getString("ShipperCode") + "   " +
                                mOrderBean.getDeliverLogisticNumber());
                        JSONArray traceArray = jsonData.getJSONArray("Traces");
                        // Entries keep the server's array order, and the adapter draws index 0 as
                        // the newest step.
                        for (int i = 0; i < traceArray.length(); i++) {
                            JSONObject traceObject = traceArray.getJSONObject(i);
                            ExpressDetailBean expressDetailBean = new ExpressDetailBean();
                            expressDetailBean.setExpressData(traceObject.getString("AcceptTime"));
                            expressDetailBean.setExpressPlace(traceObject.getString("AcceptStation"));
                            mExpressInfoList.add(expressDetailBean);
                        }
                        showDataRecycleView();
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
            public void onError(Throwable error) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, error.getMessage());
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    private void showContainer() {
        // Cleared first, so repeat calls rebuild the product rows instead of duplicating them.
        mProductContainerLL.removeAllViews();
        LogUtil.e(TAG, mOrderBean.getProductList().size() + "============");
        for (int i = 0; i < mOrderBean.getProductList().size(); i++) {
            ProductBean productBean = mOrderBean.getProductList().get(i);

            // Each product row shows image, name, current spec, quantity and price, and tapping it
            // opens that product's detail screen by id.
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
     * Returns every match of the pattern in input joined by "/", with the trailing slash removed.
     * A match is an optional "(86)" followed by an 11-digit number whose first three digits fit
     * the listed prefixes: "call 13812345678 or 15912345678" gives "13812345678/15912345678".
     * Empty input, or input with no match, gives "".
     */
    public String getTelnum(String input) {
        if (input.length() <= 0)
            return "";
        Pattern pattern = Pattern
                .compile("(\\(86\\))?(13[0-9]|15[0-35-9]|18[0125-9])\\d{8}");
        Matcher matcher = pattern.matcher(input);
        StringBuffer bf = new StringBuffer();
        while (matcher.find()) {
            bf.append(matcher.group()).append("/");
        }
        int index = bf.length();
        if (index > 0) {
            bf.deleteCharAt(index - 1);
        }
        return bf.toString();
    }

    private void showDataRecycleView() {
        // The adapter and layout manager are created only once; later calls just tell the existing
        // adapter that mExpressInfoList has changed.
        if (mOrderAdapter == null) {
            mOrderAdapter = new RecyclerCommonAdapter<ExpressDetailBean>(
                    mActivity, R.layout.item_express_detail, mExpressInfoList) {
                @Override
                protected void convert(ViewHolder holder,
                                       ExpressDetailBean expressDetailBean, int position) {
                    ImageView statesIV = (ImageView) holder.getView(R.id.iv_item_express_detail_states);
                    View topLineV = holder.getView(R.id.v_item_express_detail_top);
                    View botLineV = holder.getView(R.id.v_item_express_detail_bot);
                    View lineV = holder.getView(R.id.v_item_express_detail_line);
                    TextView placeTV = (TextView) holder.getView(R.id.tv_item_express_detail_place);
                    TextView timeTV = (TextView) holder.getView(R.id.tv_item_express_detail_time);

                    placeTV.setText(expressDetailBean.getExpressPlace());
                    timeTV.setText(expressDetailBean.getExpressData());

                    // The first row is the top of the timeline, so its upper connector is hidden
                    // and it gets the highlighted icon; every other row is gray.
                    if (holder.getPosition() == 0) {
                        topLineV.setVisibility(View.INVISIBLE);
                        statesIV.setImageResource(R.drawable.express_new);
                    } else {
                        topLineV.setVisibility(View.VISIBLE);
                        statesIV.setImageResource(R.drawable.express_gray);
                    }

                    // The last row hides its lower connector and separator so the timeline ends
                    // there. With a single entry both first-row and last-row rules apply.
                    if (holder.getPosition() == mExpressInfoList.size() - 1) {
                        botLineV.setVisibility(View.INVISIBLE);
                        lineV.setVisibility(View.GONE);
                    } else {
                        botLineV.setVisibility(View.VISIBLE);
                        lineV.setVisibility(View.VISIBLE);
                    }
                }
            };
            mExpressRV.setLayoutManager(new LinearLayoutManager(mActivity));
            mExpressRV.setAdapter(mOrderAdapter);
        } else {
            mOrderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts this screen with the order stored under "order_bean", the key initData reads back.
     */
    public static void open(Activity mActivity, OrderBean orderBean) {
        Intent intent = new Intent();
        intent.setClass(mActivity, WatchLogisticActivity.class);
        intent.putExtra("order_bean", orderBean);
        mActivity.startActivity(intent);
    }
}
