/*
 * Shows the signed-in user's coupons, grouped by shop, in a paged list with pull-to-refresh and
 * load-more. getMyCoupon sends the user id and page number, then parses the shops and their
 * discounts from the JSON reply into BusinessCouponBean objects. It merges them into
 * mBusinessCouponList, which showCouponRecycleView hands to a single adapter. mPage and
 * mDataStatus are shared between the two listeners and the request callbacks: the listeners set
 * them before each request, and the callbacks read them to stop the right indicator, to replace or
 * append, and to roll back the page on failure.
 */
package com.valsavik.businessfastcircle.ui.mine;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.BusinessCouponBean;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.business.ShopHomepageActivity;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.StyleUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponActivity extends BaseActivity {
    private static final String TAG = "MyCouponActivity";

    private TextView mTitleTV;
    private LinearLayout mBackLL;

    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView mCouponRV;
    private View mNoResultLayout;
    private RecyclerCommonAdapter<BusinessCouponBean> mCouponAdapter;

    /**
     * Tells the shared response handlers which gesture started the request: STATUS_REFRESH
     * replaces the list and stops the refresh indicator, while STATUS_LOAD appends and stops the
     * load-more indicator.
     */
    private static final int STATUS_REFRESH = 1;
    private static final int STATUS_LOAD = 2;
    private int mDataStatus = STATUS_REFRESH; // 数据更新类型

    /**
     * One-based page number sent to the server. It is raised before a load-more and lowered again
     * if that load fails, so a failed page 3 leaves mPage at 2 and the next load-more asks for 3
     * again.
     */
    private int mPage = 1;

    /**
     * Backing list for the adapter. It is only cleared and refilled, never replaced, because the
     * adapter keeps this same instance and notifyDataSetChanged only redraws what that instance
     * holds.
     */
    private List<BusinessCouponBean> mBusinessCouponList = new ArrayList<>();

    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.my_coupon));

        mSmartRefreshLayout = (SmartRefreshLayout) byId(R.id.srl_activity_my_coupon);
        StyleUtil.setSmartRefreshStyle(mActivity, mSmartRefreshLayout);
        mCouponRV = (RecyclerView) byId(R.id.rv_activity_my_coupon);
        mNoResultLayout = byId(R.id.layout_content_empty);
    }

    @Override
    public void initData() {
        // mDataStatus starts as STATUS_REFRESH and mPage as 1, so the first response is handled
        // like a refresh of page 1.
        getMyCoupon();
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);

        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Going back to page 1 and marking a refresh makes the reply replace everything
                // loaded so far instead of being appended to it.
                mPage = 1;
                mDataStatus = STATUS_REFRESH;
                getMyCoupon();
            }
        });

        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The next page is requested ahead of any result; the callbacks undo this
                // increment if the request fails.
                mPage += 1;
                mDataStatus = STATUS_LOAD;
                getMyCoupon();
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_my_coupon;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_layout_top_bar_back) finish();
    }

    /**
     * 显示优惠券页面
     */
    private void showCouponRecycleView() {
        // Builds the adapter and layout manager once, on the first successful response. Later
        // calls only redraw, since the data already lives in mBusinessCouponList.
        if (mCouponAdapter == null) {
            mCouponAdapter = new RecyclerCommonAdapter<BusinessCouponBean>(mActivity, R.layout.item_business_coupon,
                    mBusinessCouponList) {
                @Override
                protected void convert(ViewHolder holder, final BusinessCouponBean businessCouponBean, int position) {
                    // 相关数据绑定
                    Glide.with((Activity) mActivity)
                            .load(businessCouponBean.getBusinessAvatar())
                            .into((RoundedImageView) holder.getView(R.id.riv_item_business_coupon_avatar));
                    holder.setText(R.id.tv_item_business_coupon_name, businessCouponBean.getBusinessName());

                    LinearLayout container = (LinearLayout) holder.getView(R.id.ll_item_business_coupon_container);
                    // Recycled holders still hold the coupon rows of the shop they showed before,
                    // so they are cleared first. Without this, a scrolled row would show both
                    // shops' coupons.
                    container.removeAllViews();
                    List<BusinessCouponBean.CouponBean> couponList = businessCouponBean.getCouponList();
                    for (int j = 0; j < couponList.size(); j++) {
                        BusinessCouponBean.CouponBean coupon = couponList.get(j);
                        // The view is inflated with no parent, so the root's layout parameters
                        // from the file are dropped. Full width, wrapped height and a 5dp top gap
                        // between coupons are therefore set here by hand.
                        View view = mInflater.inflate(R.layout.item_coupon, null);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(0, (int) DisplayUtil.dpToPx(mActivity, 5), 0, 0);
                        view.setLayoutParams(layoutParams);

                        TextView priceTV = (TextView) view.findViewById(R.id.tv_item_coupon_price);
                        TextView describeTV = (TextView) view.findViewById(R.id.tv_item_coupon_describe);
                        TextView dateTV = (TextView) view.findViewById(R.id.tv_item_coupon_date);
                        TextView operateTV = (TextView) view.findViewById(R.id.tv_item_coupon_operate);

                        // A non-zero percent marks a percentage coupon and takes priority over the
                        // fixed amount. The decimal is truncated, so 0.855 shows as 85.
                        if (coupon.getDeductionPercent() != 0) {
                            // BigDecimal.valueOf works from the double's decimal text, so 0.29
                            // moves to exactly 29. Plain multiplication gives 28.999999999999996,
                            // which would truncate to 28.
                            priceTV.setText(getString(R.string.format_percent, BigDecimal.valueOf(coupon.getDeductionPercent()).movePointRight(2).intValue()));
                        } else {
                            // Fixed-amount coupon: the amount is shown as the plain text of the
                            // number.
                            priceTV.setText("" + coupon.getMoney());
                        }
                        describeTV.setText(coupon.getDescribe());
                        dateTV.setText(getString(R.string.format_begin_end_date, coupon.getBeginTime(), coupon.getEndTime()));

                        container.addView(view);

                        // Every coupon button of a shop opens the same shop homepage.
                        // businessCouponBean is final so that the listener can capture this row's
                        // shop.
                        operateTV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ShopHomepageActivity.open(mActivity, businessCouponBean.getBusinessId());
                            }
                        });
                    }
                }
            };
            mCouponRV.setLayoutManager(new LinearLayoutManager(mActivity));
            mCouponRV.setAdapter(mCouponAdapter);
        } else {
            mCouponAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 测试数据
     */
    private void testData() {
        for (int i = 0; i < 3; i++) {
            BusinessCouponBean businessCoupon = new BusinessCouponBean();

            businessCoupon.setBusinessId("" + i);
            businessCoupon.setBusinessName("生意部有限公司");
            businessCoupon.setBusinessAvatar("https://ss0.bdstatic.com/70cFvHSh_Q1YnxGkpoWK1HF6hhy/it/" +
                    "u=970020308,4065631646&fm=26&gp=0.jpg");

            List<BusinessCouponBean.CouponBean> couponList = new ArrayList<>();
            for (int j = 0; j < 2; j++) {
                BusinessCouponBean.CouponBean coupon = new BusinessCouponBean.CouponBean();
                coupon.setId("" + j);
                coupon.setMoney(60);
                coupon.setBeginTime("2019-07-01 17:28");
                coupon.setEndTime("2019-07-31 17:28");
                coupon.setDescribe("满500立减");
                couponList.add(coupon);
            }

            businessCoupon.setCouponList(couponList);
            mBusinessCouponList.add(businessCoupon);
        }
    }

    /**
     * 获取我的优惠券
     */
    private void getMyCoupon() {
        Map<String, String> params = new HashMap<>();
        // Asks for ten entries per page for the signed-in user. The map is passed through
        // RequestManager.encryptParams before it is sent.
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("page", "" + mPage);
        params.put("pageCount", "10");
        LogUtil.e(TAG, params.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).getMyCoupon(
                RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String result) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, result);
                // Stops whichever indicator started this request before any parsing, so it also
                // stops when the reply carries an error code or bad JSON.
                switch (mDataStatus) {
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
                    int code = jsonObject.getInt("code");

                    if (code == 0) {
                        // The page is parsed into its own list and merged only at the end, so a
                        // JSONException partway through leaves the displayed list unchanged.
                        List<BusinessCouponBean> pageList = new ArrayList<>();
                        JSONArray shopIdList = jsonObject.getJSONObject("data").getJSONArray("shopIdList");
                        for (int i = 0; i < shopIdList.length(); i++) {
                            JSONObject shopObject = shopIdList.getJSONObject(i);
                            BusinessCouponBean businessCoupon = new BusinessCouponBean();

                            // Each entry's shop id, name, avatar and discounts are read from its
                            // shopInfo object. A missing key throws and ends in the data_exception
                            // toast.
                            JSONObject shopInfo = shopObject.getJSONObject("shopInfo");
                            businessCoupon.setBusinessId(shopInfo.getString("id"));
                            businessCoupon.setBusinessName(shopInfo.getString("name"));
                            businessCoupon.setBusinessAvatar(shopInfo.getString("headPic"));

                            JSONArray discountList = shopInfo.getJSONArray("discountList");
                            List<BusinessCouponBean.CouponBean> couponList = new ArrayList<>();
                            for (int j = 0; j < discountList.length(); j++) {
                                JSONObject discountObject = discountList.getJSONObject(j);
                                BusinessCouponBean.CouponBean coupon = new BusinessCouponBean.CouponBean();
                                coupon.setId(discountObject.getString("id"));
                                coupon.setType(discountObject.getString("type"));
                                // The meaning of value depends on type. For "2" it is a number
                                // stored as needFullMoney. For "3" it is a comma-separated list
                                // such as "11,12", which becomes ["11", "12"] and is copied into
                                // an ArrayList because Arrays.asList is fixed-size. Any other type
                                // leaves value unread.
                                switch (coupon.getType()) {
                                    case "2":
                                        coupon.setNeedFullMoney(discountObject.getDouble("value"));
                                        break;
                                    case "3":
                                        String value = discountObject.getString("value");
                                        List<String> strings = new ArrayList<>(Arrays.asList(value.split(",")));
                                        coupon.setCanUseProductIdList(strings);
                                        break;
                                }
                                // percent, fixedPrice, name and both dates are read for every
                                // type. A non-zero percent later makes the item show a percentage
                                // instead of fixedPrice.
                                coupon.setDeductionPercent(discountObject.getDouble("percent"));
                                coupon.setBeginTime(discountObject.getString("startTime"));
                                coupon.setEndTime(discountObject.getString("endTime"));
                                coupon.setDescribe(discountObject.getString("name"));
                                coupon.setMoney(discountObject.getDouble("fixedPrice"));
                                couponList.add(coupon);
                            }

                            businessCoupon.setCouponList(couponList);
                            pageList.add(businessCoupon);
                        }
                        // Only a refresh discards earlier pages. A load-more appends, so after
                        // pages 1 and 2 the list holds both, in order.
                        if (mDataStatus == STATUS_REFRESH) mBusinessCouponList.clear();
                        mBusinessCouponList.addAll(pageList);
                        // 显示我的优惠券
                        showCouponRecycleView();
                        // 控制展示无结果
                        if (mBusinessCouponList.size() > 0) mNoResultLayout.setVisibility(View.GONE);
                        else mNoResultLayout.setVisibility(View.VISIBLE);
                    } else {
                        // A non-zero code means the server rejected the page, so a load-more's
                        // increment is undone and the server's info text is shown.
                        if (mDataStatus == STATUS_LOAD) mPage -= 1;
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
                switch (mDataStatus) {
                    case STATUS_REFRESH:
                        mSmartRefreshLayout.finishRefresh();
                        break;
                    case STATUS_LOAD:
                        mSmartRefreshLayout.finishLoadMore();
                        break;
                }

                // Same rollback as for a rejected reply. The toast then tells a lost connection
                // apart from any other failure.
                if (mDataStatus == STATUS_LOAD) mPage -= 1;
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }
}
