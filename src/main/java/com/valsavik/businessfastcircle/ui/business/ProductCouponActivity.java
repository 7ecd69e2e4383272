/*
 * Shows the coupons one business offers for one product and lets the signed-in user claim them.
 * `open` packs the product id and the business into the intent; `initData` reads them, fills the
 * header and calls `getCoupon`. Its callback turns each `discountList` entry into a `CouponBean`,
 * appends it to `mCouponList` and calls `showCouponRecycleView`. That method builds the adapter on
 * its first call and only refreshes it after that. Tapping an unclaimed coupon calls
 * `receiveCoupon`, which on success marks that same bean as received and refreshes the shared
 * list.
 */
package com.valsavik.businessfastcircle.ui.business;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.BusinessBean;
import com.valsavik.businessfastcircle.bean.BusinessCouponBean;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//产品优惠券界面
public class ProductCouponActivity extends BaseActivity {

    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private RoundedImageView mBusinessAvatarRIV;
    private TextView mBusinessNameTV;
    private RecyclerView mCouponRV;

    /**
     * Product id from the "product_id" extra; it is sent as productId in the coupon list request.
     */
    private String mProductId ;
    /**
     * Business from the "business" extra; its id is compared with the signed-in user's id to hide
     * the claim button on the owner's own coupons.
     */
    private BusinessBean mBusinessBean;
    /**
     * Backing list shared by reference with the adapter, so entries added here appear after
     * notifyDataSetChanged; the shown code appends to it and never clears it.
     */
    private List<BusinessCouponBean.CouponBean> mCouponList = new ArrayList<BusinessCouponBean.CouponBean>();
    /**
     * Stays null until the first showCouponRecycleView call, which is also when the RecyclerView
     * gets its layout manager.
     */
    private RecyclerCommonAdapter<BusinessCouponBean.CouponBean> mCouponAdapter;
    /**
     * The "no data" placeholder, visible exactly when mCouponList is empty.
     */
    private View mEmptyView;

    private static final String TAG = "ProductCouponActivity";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_product_coupon;
    }

    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.coupon));
        mBusinessAvatarRIV = (RoundedImageView) byId(R.id.riv_activity_product_coupon_avatar);
        mBusinessNameTV = (TextView) byId(R.id.tv_activity_product_coupon_businessname);
        mCouponRV = (RecyclerView) byId(R.id.rv_activity_product_coupon);
        mEmptyView = byId(R.id.layout_no_data);
    }

    @Override
    public void initData() {
        // Both extras come from open(); mBusinessBean is dereferenced on the next lines, so the
        // "business" extra must be present.
        mProductId = getIntent().getStringExtra("product_id");
        mBusinessBean = getIntent().getParcelableExtra("business");
        Glide.with(mActivity).load(mBusinessBean.getAvatar()).into(mBusinessAvatarRIV);
        mBusinessNameTV.setText(mBusinessBean.getShopName());

        // The request is asynchronous, so the list stays empty until its callback runs.
        getCoupon();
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
            default:
                break;
        }
    }

    //展示优惠券列表
    private void showCouponRecycleView() {
        // Re-evaluated on every call, so a response with zero coupons leaves the placeholder
        // showing.
        if (mCouponList.size() > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
        // First call creates and attaches the adapter; later calls, such as after a successful
        // claim, only notify it of the changed data.
        if (mCouponAdapter == null) {
            mCouponAdapter = new RecyclerCommonAdapter<BusinessCouponBean.CouponBean>(mActivity, R.layout.item_coupon, mCouponList) {
                @Override
                protected void convert(ViewHolder holder, final BusinessCouponBean.CouponBean couponBean, int position) {
                    LinearLayout priceRootLL = (LinearLayout) holder.getView(R.id.ll_item_coupon_price_root);
                    // New layout params are built on every bind: 10dp left and right, 5dp top and
                    // 0 bottom, each converted to pixels.
                    RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                    params.setMargins((int) DisplayUtil.dpToPx(mActivity, 10), (int) DisplayUtil.dpToPx(mActivity, 5), (int) DisplayUtil.dpToPx(mActivity, 10), 0);
                    priceRootLL.setLayoutParams(params);

                    // A non-zero percent takes priority over the fixed amount. The fraction is
                    // scaled by 100 as a decimal and truncated toward zero, e.g. 0.5 shows 50 in
                    // the percent format.
                    if (couponBean.getDeductionPercent() != 0.0) {
                        holder.setText(R.id.tv_item_coupon_price,getString(R.string.format_percent,BigDecimal.valueOf(couponBean.getDeductionPercent()).movePointRight(2).intValue()));
                    } else {
                        holder.setText(R.id.tv_item_coupon_price, couponBean.getMoney() + "");
                    }
                    holder.setText(R.id.tv_item_coupon_describe, couponBean.getDescribe());
                    holder.setText(R.id.tv_item_coupon_date, getString(R.string.format_begin_end_date,couponBean.getBeginTime(),couponBean.getEndTime()));
                    TextView operateTV = (TextView) holder.getView(R.id.tv_item_coupon_operate);
                    // 0 shows the "receive" label and 1 the "received" label; any other value
                    // leaves whatever text the recycled view already had.
                    switch (couponBean.getIsReceived()) {
                        case 0:
                            operateTV.setText(getString(R.string.receive));
                            break;
                        case 1:
                            operateTV.setText(getString(R.string.received));
                            break;
                        default:
                            break;
                    }
                    // When the viewer owns the business, the claim button is hidden.
                    if (mBusinessBean.getId().equals(AccountManager.sUserBean.getId())) {
                        operateTV.setVisibility(View.GONE);
                    } else {
                        operateTV.setVisibility(View.VISIBLE);
                    }
                    // The listener is set again on every bind so that it captures this position's
                    // bean; a click sends a request only while the coupon is unclaimed.
                    operateTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (couponBean.getIsReceived() == 0) {
                                receiveCoupon(couponBean);
                            }
                        }
                    });

                }
            };

            mCouponRV.setLayoutManager(new LinearLayoutManager(mActivity));
            mCouponRV.setAdapter(mCouponAdapter);
        } else {
            mCouponAdapter.notifyDataSetChanged();
        }
    }


    //获取产品优惠券列表
    private void getCoupon() {
        // Parameters are the user id and product id, passed through RequestManager.encryptParams
        // before the call is enqueued.
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", AccountManager.sUserBean.getId());
        map.put("productId", mProductId);
        LogUtil.e(TAG, map.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).getProductCoupon(RequestManager.encryptParams(map)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String responseString) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, responseString);

                try {
                    JSONObject responseObject = new JSONObject(responseString);
                    String info = responseObject.getString("info");
                    int code = responseObject.getInt("code");
                    // Code 0 means success; for any other code the server's info text is shown as
                    // a toast.
                    if (code == 0) {
                        JSONObject dataObject = responseObject.getJSONObject("data");
                        JSONArray discountArray = dataObject.getJSONArray("discountList");
                        for (int i = 0; i < discountArray.length(); i++) {
                            JSONObject couponObject = discountArray.getJSONObject(i);
                            BusinessCouponBean.CouponBean couponBean = new BusinessCouponBean.CouponBean();
                            couponBean.setId(couponObject.getString("id"));

                            couponBean.setType(couponObject.getString("type"));
                            // For type "2", value is a number stored as needFullMoney; for type
                            // "3", value is a comma-separated id list, e.g. "7,9" becomes [7, 9];
                            // for any other type, value is ignored.
                            switch (couponBean.getType()) {
                                case "2":
                                    couponBean.setNeedFullMoney(couponObject.getDouble("value"));
                                    break;
                                case "3":
                                    String productIdListStr = couponObject.getString("value");
                                    couponBean.setCanUseProductIdList(new ArrayList<String>(Arrays.asList(productIdListStr.split(","))));
                                    break;
                                default:
                                    break;
                            }
                            // Each field uses a strict getter, so a missing key throws
                            // JSONException and jumps to the catch, skipping
                            // showCouponRecycleView.
                            couponBean.setDeductionPercent(couponObject.getDouble("percent"));
                            couponBean.setBeginTime(couponObject.getString("startTime"));
                            couponBean.setEndTime(couponObject.getString("endTime"));
                            couponBean.setDescribe(couponObject.getString("name"));
                            couponBean.setMoney(couponObject.getDouble("fixedPrice"));
                            // ifhave supplies the 0/1 flag that drives the button text and whether
                            // a click sends a claim.
                            couponBean.setIsReceived(couponObject.getInt("ifhave"));
                            mCouponList.add(couponBean);
                        }
                        showCouponRecycleView();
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
            public void onError(Throwable throwable) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, throwable.getMessage());
                // Connectivity is checked at callback time to choose between the network message
                // and the server-error message.
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });

    }

    //领券接口
    private void receiveCoupon(final BusinessCouponBean.CouponBean couponBean) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", AccountManager.sUserBean.getId());
        // The claim is identified by the user id and the coupon's own id.
        map.put("discountId", couponBean.getId());
        LogUtil.e(TAG, map.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).receiveCoupon(RequestManager.encryptParams(map)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String responseString) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, responseString);
                try {
                    JSONObject responseObject = new JSONObject(responseString);
                    String info = responseObject.getString("info");
                    int code = responseObject.getInt("code");
                    if (code == 0) {
                        // Reading data is strict: a success response without a data field throws,
                        // shows the data-exception toast and leaves the bean unclaimed.
                        responseObject.getString("data");
                        // The bean is the same object held in mCouponList, so the refresh shows
                        // "received" and later taps on it do nothing.
                        couponBean.setIsReceived(1);
                        showCouponRecycleView();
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
            public void onError(Throwable throwable) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, throwable.getMessage());
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }


    /**
     * Launch helper; the business travels as a Parcelable extra, matching getParcelableExtra in
     * initData.
     */
    public static void open(Activity activity, String productId, BusinessBean businessBean) {
        Intent intent = new Intent(activity, ProductCouponActivity.class);
        intent.putExtra("product_id", productId);
        intent.putExtra("business", businessBean);
        activity.startActivity(intent);

    }
}
