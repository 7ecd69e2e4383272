/*
 * Shows one shop's coupons from the server, lets the user claim unclaimed ones, and in select mode
 * hands a chosen coupon back to the caller after checking it against the cart. The static open
 * methods put the operate type, shop id, business and optionally the product list into the intent,
 * and initData reads them back and fills the header. getShopCoupon then parses the response into
 * mCouponList and calls showCouponRecycleView, which builds the adapter on its first call and
 * afterwards only asks it to redraw. receiveCoupon marks a claimed coupon in place and redraws
 * through the same method.
 */
package com.valsavik.businessfastcircle.ui.business;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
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
import com.valsavik.businessfastcircle.bean.ProductBean;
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

public class ShopCouponActivity extends BaseActivity {

    private static final String TAG = "ShopCouponActivity";

    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private TextView mOperateTV;

    private RoundedImageView mBusinessAvatarRIV;
    private TextView mBusinessNameTV;
    private RecyclerView mCouponRV;

    /**
     * Created on the first call of showCouponRecycleView; every later call reuses it and only
     * notifies it of changes.
     */
    private RecyclerCommonAdapter<BusinessCouponBean.CouponBean> mCouponAdapter;

    /**
     * getShopCoupon only appends to this list and never clears or replaces it; receiveCoupon
     * changes its items in place.
     */
    private List<BusinessCouponBean.CouponBean> mCouponList = new ArrayList<>();
    /**
     * Read from the "business" extra; initData uses it right away, so every caller must supply it.
     * Its id is also compared with the signed-in user to hide the row buttons on one's own shop.
     */
    private BusinessBean mBusinessBean;
    private String mShopId;
    /**
     * Starts as look mode and is overwritten in initData from the "operate_type" extra.
     */
    private int mOperateType = OPERATE_LOOK_COUPON;
    /**
     * Only the six-argument open puts "product_list"; without it getParcelableArrayListExtra gives
     * null. The list is only read by the select-mode checks in the row click handler.
     */
    private List<ProductBean> mProductList = new ArrayList<>();

    /**
     * In look mode "go use" just closes the screen; in select mode it checks the coupon against
     * the cart and returns it as the result.
     */
    public final static int OPERATE_LOOK_COUPON = 0x00;
    public final static int OPERATE_SELECT_COUPON = 0x01;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_shop_coupon;
    }

    @Override
    public void initView() {
        mBackLL = byId(R.id.ll_layout_top_bar_back);
        mTitleTV = byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.coupon));
        mOperateTV = byId(R.id.tv_layout_top_bar_operate);
        mBusinessAvatarRIV = byId(R.id.riv_activity_shop_coupon_avatar);
        mBusinessNameTV = byId(R.id.tv_activity_shop_coupon_businessname);
        mCouponRV = byId(R.id.rv_activity_shop_coupon);
    }

    @Override
    public void initData() {
        // In select mode the top-bar action becomes a black "cancel" label; in look mode the
        // layout's own text stays.
        mOperateType = getIntent().getIntExtra("operate_type", OPERATE_LOOK_COUPON);
        if (mOperateType == OPERATE_SELECT_COUPON) {
            mOperateTV.setText(getString(R.string.cancel));
            mOperateTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlack));
        }
        mShopId = getIntent().getStringExtra("shop_id");
        mBusinessBean = getIntent().getParcelableExtra("business");
        mProductList = getIntent().getParcelableArrayListExtra("product_list");

        // The header is filled from the intent data before the coupon request starts, so it shows
        // while the request is still running.
        Glide.with(mActivity).load(mBusinessBean.getAvatar()).into(mBusinessAvatarRIV);
        mBusinessNameTV.setText(mBusinessBean.getShopName());
        getShopCoupon();
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mOperateTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_top_bar_back:
                finish();
                break;
            // The top-bar action returns RESULT_OK with an intent that has no "coupon" extra,
            // while a real selection carries "coupon", so the caller can tell the two apart.
            case R.id.tv_layout_top_bar_operate:
                setResult(Activity.RESULT_OK, new Intent());
                finish();
                break;
        }
    }

    /**
     * Builds the adapter and layout manager only once; later calls, after a load or a claim, just
     * redraw the rows from mCouponList.
     */
    private void showCouponRecycleView() {
        if (mCouponAdapter == null) {
            mCouponAdapter = new RecyclerCommonAdapter<BusinessCouponBean.CouponBean>(
                    mActivity, R.layout.item_coupon, mCouponList) {
                @Override
                protected void convert(ViewHolder holder, BusinessCouponBean.CouponBean couponBean, int position) {
                    LinearLayout priceRoot = holder.getView(R.id.ll_item_coupon_price_root);
                    RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                    // Margins of 10dp on the sides, 5dp on top and none at the bottom are set
                    // again on each bind, so recycled rows keep the same spacing.
                    params.setMargins((int) DisplayUtil.dpToPx(mActivity, 10), (int) DisplayUtil.dpToPx(mActivity, 5),
                            (int) DisplayUtil.dpToPx(mActivity, 10), 0);
                    priceRoot.setLayoutParams(params);

                    // A non-zero percent always wins over the fixed amount. The percent is a
                    // fraction scaled by 100 as a decimal and truncated, so 0.5 shows as 50.
                    if (couponBean.getDeductionPercent() != 0) {
                        holder.setText(R.id.tv_item_coupon_price, getString(R.string.format_percent,
                                BigDecimal.valueOf(couponBean.getDeductionPercent()).movePointRight(2).intValue()));
                    } else {
                        // The fixed amount is a double joined with an empty string, so a value of
                        // 5 shows as "5.0".
                        holder.setText(R.id.tv_item_coupon_price, couponBean.getMoney() + "");
                    }
                    holder.setText(R.id.tv_item_coupon_describe, couponBean.getDescribe());
                    holder.setText(R.id.tv_item_coupon_date, getString(R.string.format_begin_end_date, couponBean.getBeginTime(), couponBean.getEndTime()));

                    TextView operateView = holder.getView(R.id.tv_item_coupon_operate);
                    // Only 0 (not claimed) and 1 (claimed) set a label; any other value leaves
                    // whatever text the recycled view last had.
                    switch (couponBean.getIsReceived()) {
                        case 0:
                            operateView.setText(getString(R.string.receive));
                            break;
                        case 1:
                            operateView.setText(getString(R.string.go_use));
                            break;
                    }
                    // When the shop's id equals the signed-in user's id, the owner is looking at
                    // their own coupons, so the claim/use button is hidden.
                    if(mBusinessBean.getId().equals(AccountManager.sUserBean.getId())){
                        operateView.setVisibility(View.GONE);
                    }else {
                        operateView.setVisibility(View.VISIBLE);
                    }
                    // The listener reads isReceived when it is clicked rather than when the row is
                    // bound. After receiveCoupon sets it to 1, a click takes the use path even
                    // before the row is redrawn.
                    operateView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            switch (couponBean.getIsReceived()) {
                                case 0:
                                    receiveCoupon(couponBean);
                                    break;
                                case 1:
                                    switch (mOperateType) {
                                        case OPERATE_SELECT_COUPON:
                                            boolean isAvailable = false;
                                            // "2": needs a minimum order total, "3": only for listed products
                                            switch (couponBean.getType()) {
                                                case "2":
                                                    // Sums price times quantity for the selected spec of
                                                    // each product. For example, 12.5 × 2 plus 10 × 1
                                                    // gives 35; against a minimum of 40 this shows
                                                    // "unavailable" and the screen stays open.
                                                    double totalMoney = 0;
                                                    for (ProductBean productBean : mProductList) {
                                                        totalMoney += productBean.getCurrentProductSpecBean().getPrice() * productBean.getBuyNum();
                                                    }
                                                    if (totalMoney < couponBean.getNeedFullMoney()) {
                                                        ToastUtil.showShort(mActivity, getString(R.string.unavailable));
                                                        return;
                                                    } else {
                                                        isAvailable = true;
                                                    }
                                                    break;
                                                case "3":
                                                    List<String> canUseProductList = couponBean.getCanUseProductIdList();
                                                    // Stops at the first coupon product id found in the
                                                    // cart. For example, ids ["a","b"] with a cart
                                                    // holding "b" makes the coupon usable; an empty cart
                                                    // never does.
                                                    for (String canUseProductId : canUseProductList) {
                                                        if (isAvailable) {
                                                            break;
                                                        }
                                                        for (ProductBean productBean : mProductList) {
                                                            if (canUseProductId.equals(productBean.getId())) {
                                                                isAvailable = true;
                                                                break;
                                                            }
                                                        }
                                                    }

                                                    if (!isAvailable) {
                                                        ToastUtil.showShort(mActivity, getString(R.string.unavailable));
                                                        return;
                                                    }
                                                    break;
                                                // Any other type has no cart condition and can
                                                // always be selected.
                                                default:
                                                    isAvailable = true;
                                                    break;

                                            }
                                            // Both failing branches return early, so isAvailable
                                            // is always true by this point.
                                            if (isAvailable) {
                                                Intent intent = new Intent();
                                                intent.putExtra("coupon", couponBean);
                                                setResult(Activity.RESULT_OK, intent);
                                                finish();
                                            }
                                            break;
                                        // In look mode there is no caller waiting for a coupon, so
                                        // "go use" simply closes the screen.
                                        case OPERATE_LOOK_COUPON:
                                            finish();
                                            break;
                                    }
                                    break;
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

    /**
     * Sends shopId and the signed-in user's id, encrypted by RequestManager.encryptParams, and
     * fills the list in the async callback. AccountManager.sUserBean must already be set.
     */
    private void getShopCoupon() {
        Map<String, String> map = new HashMap<>();
        map.put("shopId", mShopId);
        map.put("userId", AccountManager.sUserBean.getId());
        LogUtil.e(TAG, map.toString());

        RequestManager.mRetrofitManager
                .createRequest(RetrofitRequestInterface.class)
                .getShopCoupon(RequestManager.encryptParams(map))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, response);
                        try {
                            JSONObject responseJasonObject = new JSONObject(response);
                            String info = responseJasonObject.getString("info");
                            int code = responseJasonObject.getInt("code");
                            // A code of 0 means success; any other code shows the server's "info"
                            // text as a toast and leaves the list unchanged.
                            if (code == 0) {
                                JSONObject dataJSONObject = responseJasonObject.getJSONObject("data");
                                JSONArray discountList = dataJSONObject.getJSONArray("discountList");
                                for (int i = 0; i < discountList.length(); i++) {
                                    JSONObject discountJasonObject = discountList.getJSONObject(i);
                                    BusinessCouponBean.CouponBean couponBean = new BusinessCouponBean.CouponBean();
                                    couponBean.setId(discountJasonObject.getString("id"));
                                    couponBean.setType(discountJasonObject.getString("type"));
                                    // The meaning of "value" depends on the type. For type "2" it
                                    // is the minimum order total. For type "3" it is
                                    // comma-separated product ids, so "p1,p2" becomes [p1, p2],
                                    // copied into an ArrayList so the list can grow, which the
                                    // fixed-size Arrays.asList view cannot. Other types ignore it.
                                    switch (couponBean.getType()) {
                                        case "2":
                                            couponBean.setNeedFullMoney(discountJasonObject.getDouble("value"));
                                            break;
                                        case "3":
                                            String canUseValue = discountJasonObject.getString("value");
                                            couponBean.setCanUseProductIdList(new ArrayList<String>(Arrays.asList(canUseValue.split(","))));
                                            break;
                                    }
                                    // A missing key throws JSONException and stops the loop.
                                    // Coupons added before that stay in mCouponList, but
                                    // showCouponRecycleView is not reached and the catch only
                                    // shows a toast.
                                    couponBean.setDeductionPercent(discountJasonObject.getDouble("percent"));
                                    couponBean.setBeginTime(discountJasonObject.getString("startTime"));
                                    couponBean.setEndTime(discountJasonObject.getString("endTime"));
                                    couponBean.setDescribe(discountJasonObject.getString("name"));
                                    couponBean.setMoney(discountJasonObject.getDouble("fixedPrice"));
                                    // "ifhave" becomes isReceived, which picks between the claim
                                    // and "go use" labels and paths.
                                    couponBean.setIsReceived(discountJasonObject.getInt("ifhave"));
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
                    public void onError(Throwable e) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, e.getMessage());
                        // Connectivity is checked at failure time so the toast can tell an offline
                        // device from a server-side error.
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * Claims one coupon for the signed-in user. On success it flips the coupon's isReceived to 1
     * locally instead of reloading the list. The adapter already exists here, because this is only
     * reached from a bound row.
     */
    private void receiveCoupon(final BusinessCouponBean.CouponBean couponBean) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", AccountManager.sUserBean.getId());
        map.put("discountId", couponBean.getId());
        LogUtil.e(TAG, map.toString());

        RequestManager.mRetrofitManager
                .createRequest(RetrofitRequestInterface.class)
                .receiveCoupon(RequestManager.encryptParams(map))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, response);
                        try {
                            JSONObject responseJasonObject = new JSONObject(response);
                            String info = responseJasonObject.getString("info");
                            int code = responseJasonObject.getInt("code");
                            if (code == 0) {
                                // The value is thrown away, but a missing "data" still throws
                                // JSONException, which shows the data-exception toast and leaves
                                // the coupon unclaimed on screen.
                                responseJasonObject.getString("data");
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
     * Look-mode entry point: it starts the screen without waiting for a result and puts no product
     * list, so only browsing and claiming make sense.
     */
    public static void open(Activity activity, int operateType, String shopId, BusinessBean businessBean) {
        Intent intent = new Intent(activity, ShopCouponActivity.class);
        intent.putExtra("operate_type", operateType);
        intent.putExtra("shop_id", shopId);
        intent.putExtra("business", businessBean);
        activity.startActivity(intent);
    }

    /**
     * Entry point for a result. The cast needs productList to really be an ArrayList, or it throws
     * ClassCastException. On return the caller gets RESULT_OK with "coupon" for a selection,
     * RESULT_OK without it for the top-bar action, and RESULT_CANCELED for the back button, since
     * finish() is then called without setResult.
     */
    public static void open(Activity activity, int operateType, String shopId, BusinessBean businessBean, List<ProductBean> productList, int requestCode) {
        Intent intent = new Intent(activity, ShopCouponActivity.class);
        intent.putExtra("operate_type", operateType);
        intent.putExtra("shop_id", shopId);
        intent.putExtra("business", businessBean);
        intent.putParcelableArrayListExtra("product_list", (ArrayList<? extends Parcelable>) productList);
        activity.startActivityForResult(intent, requestCode);
    }
}
