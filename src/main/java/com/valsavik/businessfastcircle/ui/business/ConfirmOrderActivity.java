/*
 * Checkout screen that turns an order JSON from the intent into a per-shop expandable product
 * list. It then asks the server for the receiving address, each shop's delivery option and the
 * payable total, and finally submits the order. analysisPrepareData fills two parallel lists,
 * shops and their products, both indexed by group. getDefaultAddress loads an address, which
 * starts syncGetAllDeliveryMethod for the shops, and that ends with getTotalPrice. Each shop's
 * delivery method and coupon live on the last ProductBean of its group, and every request builder
 * reads them from there. The page registers on EventBus in initData and unregisters in onDestroy,
 * so it hears about address edits and deletions made on other screens.
 */
package com.valsavik.businessfastcircle.ui.business;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.expand.CommonExpandableListAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.BusinessBean;
import com.valsavik.businessfastcircle.bean.BusinessCouponBean;
import com.valsavik.businessfastcircle.bean.DeliveryMethodBean;
import com.valsavik.businessfastcircle.bean.ProductBean;
import com.valsavik.businessfastcircle.bean.ProductSpecBean;
import com.valsavik.businessfastcircle.bean.ReceiveAddressBean;
import com.valsavik.businessfastcircle.event.DeleteReceiveAddressEvent;
import com.valsavik.businessfastcircle.event.UpdateReceiveAddressEvent;
import com.valsavik.businessfastcircle.event.UpdateShopCartEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.mine.ReceiveAddressActivity;
import com.valsavik.businessfastcircle.util.CustomDialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.widget.NestedExpandListView;

import java.io.IOException;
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

import retrofit2.Response;

/**
 * 确认下单页面
 */
public class ConfirmOrderActivity extends BaseActivity {
    private static final String TAG = "ConfirmOrderActivity";

    /**
     * Request codes for the two screens started for a result; onActivityResult switches on them to
     * decide whether an address or a coupon came back.
     */
    private static final int REQUEST_CODE_SELECT_ADDRESS = 1001;
    private static final int REQUEST_CODE_SELECT_COUPON = 1002;

    private LinearLayout mBackLL;//返回
    private TextView mTitleTV;//页面标题
    private LinearLayout mAddressRootLL;//收货地址根布局
    private LinearLayout mAddressLL;//地址显示布局
    private TextView mNamePhoneTV;//姓名，电话
    private TextView mDetailAddressTV;//详细地址
    private TextView mAddAddressTV;//添加地址提示
    private NestedExpandListView mBuyProductELV;//要购买的商品
    private ImageView mUserPointsIV;//是否使用积分抵扣
    private TextView mTotalMoneyTV;//合计
    private TextView mPointCouponPromptTV;//积分，优惠券抵扣提示
    private TextView mDeductionPromptTV;//积分抵扣提示
    private TextView mSubmitOrderTV;//提交订单

    /**
     * Adapter whose groups come from mBusinessList and whose children come from mBuyProductList;
     * showBuyProductData creates it once and afterwards only notifies it.
     */
    private CommonExpandableListAdapter<ProductBean, BusinessBean> mBuyProductAdapter;
    /**
     * A new popup is built each time the delivery picker opens; the field is kept so the row and
     * close listeners can dismiss it, and so a second open request closes a visible one.
     */
    private PopupWindow mDeliveryMethodPopupWindow;//配送方式选择弹框

    /**
     * Shops in the order. Index i here pairs with group i of mBuyProductList, and the fare, price
     * and submit code all rely on that pairing.
     */
    private ArrayList<BusinessBean> mBusinessList = new ArrayList<>();
    /**
     * One product list per shop. The last product of each list also carries that shop's delivery
     * method and coupon, which is why the code keeps reading list.get(list.size() - 1). An empty
     * group would make those reads throw.
     */
    private List<List<ProductBean>> mBuyProductList = new ArrayList<>();
    private List<DeliveryMethodBean> mDeliveryMethodList = new ArrayList<>();
    /**
     * One page-wide selection, used only to tick a row in the delivery popup. Whichever shop's
     * default or choice was applied last overwrites it.
     */
    private DeliveryMethodBean mSelectDeliveryMethod;
    private ReceiveAddressBean mReceiveAddressBean;
    /**
     * Set when a coupon row is tapped, to the last product of that shop, so onActivityResult knows
     * which group receives the returned coupon.
     */
    private ProductBean mCurrentOperateProduct;
    /**
     * Holds 0 or 1. The points icon toggles it, and it is sent as ifpoint to both the price
     * request and the submit request.
     */
    private int mUsePoint;//要不要使用积分抵扣
    private ForegroundColorSpan mOrangeFCS;
    /**
     * Raw JSON from the intent; analysisPrepareData parses it once.
     */
    private String mPrepareDataJSON;
    /**
     * Sent unchanged as ifshoppingchart when the order is submitted.
     */
    private int mFromShopCart = 0;//0不是购物车进入，1是

    @Override
    protected int getContentViewId() {
        return R.layout.activity_confirm_order;
    }

    @Override
    public void initView() {
        // Only looks up views and builds the orange span; listeners are attached in initEvent and
        // data is loaded in initData.
        mBackLL = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.confirm_order));


        mAddressRootLL = (LinearLayout) byId(R.id.ll_activity_confirm_order_address_root);
        mAddressLL = (LinearLayout) byId(R.id.ll_activity_confirm_order_address);
        mNamePhoneTV = (TextView) byId(R.id.tv_activity_confirm_order_address_name_phone);
        mDetailAddressTV = (TextView) byId(R.id.tv_activity_confirm_order_address_detail);
        mAddAddressTV = (TextView) byId(R.id.tv_activity_confirm_order_add_address_prompt);
        mBuyProductELV = (NestedExpandListView) byId(R.id.elv_activity_confirm_order_buy_product);
        mUserPointsIV = (ImageView) byId(R.id.iv_activity_confirm_order_use_points_deduction);
        mTotalMoneyTV = (TextView) byId(R.id.tv_activity_confirm_order_total_money);
        mPointCouponPromptTV = (TextView) byId(R.id.tv_activity_confirm_order_deduction_prompt);
        mDeductionPromptTV = (TextView) byId(R.id.tv_activity_confirm_order_points_deduction);
        mSubmitOrderTV = (TextView) byId(R.id.tv_activity_confirm_order_submit_order);

        mOrangeFCS = new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.colorOrange));
    }

    @Override
    public void initData() {
        // Registered before any request starts, so address events that arrive later reach
        // updateReceiveAddress and deleteReceiveAddress; onDestroy holds the matching unregister.
        EventBus.getDefault().register(mActivity);

        mPrepareDataJSON = getIntent().getStringExtra("confirm_order_prepare_data");
        // Buy now opens this page without "from_shop_cart": not from the shop cart.
        mFromShopCart = getIntent().getIntExtra("from_shop_cart", 0);
        // Parsing must come first. The address callback goes on to walk mBusinessList and
        // mBuyProductList to fetch fares, so both lists must already be filled.
        analysisPrepareData();

        // This request starts the chain of address, then fares for the shops, then the total
        // price.
        getDefaultAddress();
    }

    @Override
    public void initEvent() {
        // All four clickable views route to onClick, which tells them apart by view id.
        mBackLL.setOnClickListener(this);
        mAddressRootLL.setOnClickListener(this);
        mUserPointsIV.setOnClickListener(this);
        mSubmitOrderTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_top_bar_back:
                finish();
                break;
            case R.id.ll_activity_confirm_order_address_root://选择地址
                ReceiveAddressActivity.open(mActivity, ReceiveAddressActivity.OPERATE_SELECT, REQUEST_CODE_SELECT_ADDRESS);
                break;
            case R.id.iv_activity_confirm_order_use_points_deduction://是否使用积分抵扣
                // Flips between 0 and 1; any other value would be left unchanged.
                switch (mUsePoint) {
                    case 0:
                        mUsePoint = 1;
                        break;
                    case 1:
                        mUsePoint = 0;
                        break;
                }

                // Redraws the checkbox first, then asks the server for a new total using the
                // flipped ifpoint value.
                setUsePointStyle();
                getTotalPrice();
                break;
            case R.id.tv_activity_confirm_order_submit_order://提交订单
                // A submit needs an address and a delivery method on every shop, because
                // submitOrder reads the name and fare of each shop's method without a null check.
                if (mReceiveAddressBean == null) {
                    ToastUtil.showShort(mActivity, getString(R.string.select_receive_address));
                } else if (!hasAllDeliveryMethod()) {
                    ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                } else {
                    // Disabled so repeated taps cannot send duplicate orders; each submitOrder
                    // callback path makes it clickable again.
                    mSubmitOrderTV.setClickable(false);
                    submitOrder();
                }
                break;
        }
    }

    /**
     * Checks only the last product of each shop, since that is where the shop's delivery method is
     * stored. It returns true when there are no shops, and it expects no group to be empty.
     */
    private boolean hasAllDeliveryMethod() {
        for (List<ProductBean> list : mBuyProductList) {
            if (list.get(list.size() - 1).getDeliveryMethodBean() == null) {
                return false;
            }
        }
        return true;
    }

    private void analysisPrepareData() {
        try {
            // Expects the shape
            // {shopInfoList:[{id,name,headPic,typeLevel,productSizeInfoList:[...],productInfoList:[...]}]}.
            // A missing key or wrong type throws JSONException and leads to the data-error toast.
            JSONArray shopInfoList = new JSONObject(mPrepareDataJSON).getJSONArray("shopInfoList");
            for (int i = 0; i < shopInfoList.length(); i++) {
                JSONObject shopInfo = shopInfoList.getJSONObject(i);
                BusinessBean businessBean = new BusinessBean();
                businessBean.setId(shopInfo.getString("id"));
                businessBean.setShopName(shopInfo.getString("name"));
                businessBean.setAvatar(shopInfo.getString("headPic"));
                // typeLevel is the shop level that the group header shows when the order has more
                // than one shop.
                businessBean.setLevel(shopInfo.getInt("typeLevel"));

                mBusinessList.add(businessBean);

                // Spec entries are gathered first so the product loop below can pair them by
                // position.
                JSONArray productSizeInfoList = shopInfo.getJSONArray("productSizeInfoList");
                List<ProductSpecBean> specBeanList = new ArrayList<>();
                for (int j = 0; j < productSizeInfoList.length(); j++) {
                    JSONObject productSizeInfo = productSizeInfoList.getJSONObject(j);
                    ProductSpecBean productSpecBean = new ProductSpecBean();
                    productSpecBean.setId(productSizeInfo.getString("id"));
                    productSpecBean.setName(productSizeInfo.getString("name"));
                    productSpecBean.setImage(productSizeInfo.getString("image"));
                    productSpecBean.setPrice(productSizeInfo.getDouble("price"));
                    // reserve becomes the spec's num, and the add button uses it as the highest
                    // quantity a user can buy.
                    productSpecBean.setNum(productSizeInfo.getInt("reserve"));

                    specBeanList.add(productSpecBean);
                }

                List<ProductBean> productBeanList = new ArrayList<>();
                JSONArray productInfoList = shopInfo.getJSONArray("productInfoList");
                for (int j = 0; j < productInfoList.length(); j++) {
                    JSONObject productInfo = productInfoList.getJSONObject(j);
                    ProductBean productBean = new ProductBean();
                    productBean.setId(productInfo.getString("id"));
                    productBean.setName(productInfo.getString("name"));
                    productBean.setImage(productInfo.getString("image"));
                    // Specs pair with products by position: product j gets size entry j.
                    // productSizeInfoList must therefore list one entry per product, in the same
                    // order.
                    productBean.setCurrentProductSpecBean(specBeanList.get(j));
                    productBean.setBuyNum(productInfo.getInt("number"));

                    productBeanList.add(productBean);
                }

                // Added in the same loop turn as its shop, which keeps mBuyProductList
                // index-aligned with mBusinessList.
                mBuyProductList.add(productBeanList);
            }

            // The list is drawn only if the whole JSON parsed. After a failure the lists may hold
            // the shops parsed so far, but nothing is shown.
            showBuyProductData();
        } catch (JSONException e) {
            ToastUtil.showShort(mActivity, getString(R.string.data_exception));
            LogUtil.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    private void testData() {
        for (int i = 0; i < 3; i++) {
            DeliveryMethodBean deliveryMethodBean = new DeliveryMethodBean();
            deliveryMethodBean.setId(i + "");
            deliveryMethodBean.setName("快递");
            deliveryMethodBean.setMoney(10);

            mDeliveryMethodList.add(deliveryMethodBean);
        }
        mSelectDeliveryMethod = mDeliveryMethodList.get(0);
        String totalMoneyTV = getString(R.string.format_total_money, 99f);
        SpannableString totalSS = new SpannableString(totalMoneyTV);
        totalSS.setSpan(mOrangeFCS, 5, totalMoneyTV.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTotalMoneyTV.setText(totalSS);
        mDeductionPromptTV.setText("积分抵扣2元，优惠券抵扣2元");
    }

    /**
     * Writes the point count and the money those points offset into the deduction prompt; both
     * values come from the price response.
     */
    private void showUsePoint(int point, double money) {
        mDeductionPromptTV.setText(getString(R.string.format_use_ponit_deduction, point, money));
    }

    /**
     * Colors the formatted total orange from index 5 to the end. Which part is highlighted
     * therefore depends on the prefix of format_total_money staying five characters long.
     */
    private void showTotalPrice(double totalPrice) {
        String totalMoneyTV = getString(R.string.format_total_money, totalPrice);
        SpannableString totalSS = new SpannableString(totalMoneyTV);
        totalSS.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.colorOrange)), 5, totalSS.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTotalMoneyTV.setText(totalSS);
    }

    /**
     * Shows a progress dialog that syncGetAllDeliveryMethod hides once its last shop has been
     * processed.
     */
    private void getAllProductDefaultDeliveryMethod() {
        CustomDialogUtil.showProgress(mActivity, getString(R.string.in_operation));
        syncGetAllDeliveryMethod();
    }

    private void showBuyProductData() {
        // The first call builds the adapter and configures the list. Later calls only run
        // notifyDataSetChanged to redraw after the beans or lists change.
        if (mBuyProductAdapter == null) {
            mBuyProductAdapter = new CommonExpandableListAdapter<ProductBean, BusinessBean>(mActivity, R.layout.item_buy_product, R.layout.item_confirm_order_business, mBuyProductList, mBusinessList) {
                @Override
                protected void getChildView(ViewHolder holder, final int groupPosition, final int childPosition, boolean isLastChild, final ProductBean data) {
                    //设置商品数据
                    Glide.with(mActivity)
                            .load(data.getCurrentProductSpecBean().getImage())
                            .into((ImageView) holder.getView(R.id.iv_item_buy_product_image));

                    ((TextView) holder.getView(R.id.tv_item_buy_product_name)).setText(data.getName());
                    ((TextView) holder.getView(R.id.tv_item_buy_product_spec)).setText(getString(R.string.format_spec, data.getCurrentProductSpecBean().getName()));
                    ((TextView) holder.getView(R.id.tv_item_buy_product_price)).setText(data.getCurrentProductSpecBean().getPrice() + "");
                    ((TextView) holder.getView(R.id.iv_item_buy_product_num)).setText(data.getBuyNum() + "");


                    // The quantity buttons change the bean in place. Each change redraws the list
                    // and re-requests this shop's fares, and that callback then recomputes the
                    // total.
                    ImageView subIV = (ImageView) holder.getView(R.id.iv_item_buy_product_sub);
                    ImageView addIV = (ImageView) holder.getView(R.id.iv_item_buy_product_add);

                    subIV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The quantity never drops below 1; tapping minus at 1 does nothing.
                            if (data.getBuyNum() > 1) {
                                data.setBuyNum(data.getBuyNum() - 1);
                                //如果最后一个选着优惠券，且是满减的
                                BusinessCouponBean.CouponBean couponBean = mBuyProductList.get(groupPosition).get(mBuyProductList.get(groupPosition).size() - 1).getSelectCoupon();
                                // For a coupon of type "2", the shop subtotal after the decrement
                                // (spec price times quantity, summed over the shop) is compared
                                // with getNeedFullMoney.
                                if (couponBean != null && "2".equals(couponBean.getType())) {
                                    double totalMoney = 0;
                                    for (ProductBean productBean : mBuyProductList.get(groupPosition)) {
                                        totalMoney += productBean.getCurrentProductSpecBean().getPrice() * productBean.getBuyNum();
                                    }

                                    double needFullMoney = couponBean.getNeedFullMoney();
                                    // result works like a comparator (-1, 0 or 1), and only a
                                    // subtotal strictly below the threshold drops the coupon. For
                                    // example, price 25 with quantity going from 4 to 3 gives 75:
                                    // a threshold of 80 clears the coupon, a threshold of 75 keeps
                                    // it.
                                    int result;//比较器
                                    if (totalMoney < needFullMoney) {
                                        result = -1;
                                    } else if (totalMoney == needFullMoney) {
                                        result = 0;
                                    } else {
                                        result = 1;
                                    }
                                    if (result < 0)
                                        mBuyProductList.get(groupPosition).get(mBuyProductList.get(groupPosition).size() - 1).setSelectCoupon(null);
                                }
                                mBuyProductAdapter.notifyDataSetChanged();
                                // Passing false makes the returned default method replace the
                                // shop's current one, since the new quantities can change the
                                // fare.
                                getDeliveryMethod(mBusinessList.get(groupPosition), mBuyProductList.get(groupPosition), false);
                            }
                        }
                    });
                    addIV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The upper cap is the spec's reserve value (getNum); at the cap the
                            // plus button does nothing.
                            if (data.getBuyNum() < data.getCurrentProductSpecBean().getNum()) {
                                data.setBuyNum(data.getBuyNum() + 1);
                                mBuyProductAdapter.notifyDataSetChanged();
                                getDeliveryMethod(mBusinessList.get(groupPosition), mBuyProductList.get(groupPosition), false);
                            }
                        }
                    });
                    LinearLayout optionLL = (LinearLayout) holder.getView(R.id.ll_item_buy_product_option);
                    //如果是最后一个显示可操作布局
                    if (childPosition == mBuyProductList.get(groupPosition).size() - 1) {
                        // Only the last product of each shop shows the options row (delivery and
                        // coupon), which matches where those values are stored.
                        optionLL.setVisibility(View.VISIBLE);
                        //配送方式
                        if (data.getDeliveryMethodBean() != null) {
                            ((TextView) holder.getView(R.id.tv_item_buy_product_delivery_method)).setText(getString(R.string.format_delivrty_method, data.getDeliveryMethodBean().getName()));
                            ((TextView) holder.getView(R.id.tv_item_buy_product_delivery_money)).setText(getString(R.string.format_rmb, data.getDeliveryMethodBean().getMoney()));
                        } else {
                            ((TextView) holder.getView(R.id.tv_item_buy_product_delivery_method)).setText(getString(R.string.format_delivrty_method, ""));
                            ((TextView) holder.getView(R.id.tv_item_buy_product_delivery_money)).setText(getString(R.string.format_rmb, 0f));
                        }

                        holder.getView(R.id.ll_item_buy_product_delivery_method).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Ignored while no method is loaded, or while the shop has the
                                // free-shipping placeholder with id "-1". Otherwise it refetches
                                // the options and opens the picker with the fresh list.
                                if (data.getDeliveryMethodBean() != null && !data.getDeliveryMethodBean().getId().equals("-1")) {
                                    getDeliveryMethod(mBusinessList.get(groupPosition), mBuyProductList.get(groupPosition), true);
                                }
                            }
                        });

                        //优惠券
                        LinearLayout couponLL = (LinearLayout) holder.getView(R.id.ll_item_buy_product_delivery_coupon);
                        // Shows the chosen coupon's description, or the select-coupon prompt when
                        // none is set.
                        TextView tvCoupon = (TextView) holder.getView(R.id.tv_item_buy_product_coupon);
                        if (data.getSelectCoupon() != null) {
                            tvCoupon.setText(data.getSelectCoupon().getDescribe());
                        } else {
                            tvCoupon.setText(getString(R.string.select_coupon));
                        }
                        couponLL.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Remembers which product holds the shop's coupon, then opens the
                                // picker with this shop and its products; the choice comes back
                                // under REQUEST_CODE_SELECT_COUPON.
                                mCurrentOperateProduct = data;
                                ShopCouponActivity.open(mActivity, ShopCouponActivity.OPERATE_SELECT_COUPON, mBusinessList.get(groupPosition).getId(), mBusinessList.get(groupPosition), mBuyProductList.get(groupPosition), REQUEST_CODE_SELECT_COUPON);
                            }
                        });
                    } else {
                        optionLL.setVisibility(View.GONE);
                    }

                }

                @Override
                protected void getGroupView(ViewHolder holder, final int groupPosition, boolean isExpanded, BusinessBean businessBean) {
                    //设置商铺数据
                    View topLine = holder.getView(R.id.ll_item_confirm_order_business_top_line);
                    LinearLayout businessLL = (LinearLayout) holder.getView(R.id.ll_item_confirm_order_business_business);
                    // With more than one shop, each group shows the shop's avatar, name and level.
                    // A single-shop order hides that header and shows only a separator line.
                    if (mBusinessList.size() > 1) {
                        topLine.setVisibility(View.GONE);
                        businessLL.setVisibility(View.VISIBLE);
                        Glide.with(mActivity).load(businessBean.getAvatar()).into((RoundedImageView) holder.getView(R.id.riv_item_confirm_order_business_avatar));
                        ((TextView) holder.getView(R.id.tv_item_confirm_order_business_businessname)).setText(businessBean.getShopName());
                        ((TextView) holder.getView(R.id.tv_layout_level_level)).setText(businessBean.getLevel() + "");
                    } else {
                        topLine.setVisibility(View.VISIBLE);
                        businessLL.setVisibility(View.GONE);
                    }
                }
            };

            mBuyProductELV.setAdapter(mBuyProductAdapter);
            mBuyProductELV.setGroupIndicator(null);
            // Every group starts expanded.
            for (int i = 0; i < mBuyProductList.size(); i++) {
                mBuyProductELV.expandGroup(i);
            }
            // Consuming group clicks by returning true stops a shop from being collapsed.
            mBuyProductELV.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true;
                }
            });
            // Divider height 0 leaves spacing to the item layouts.
            mBuyProductELV.setDividerHeight(0);
        } else {
            mBuyProductAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 显示配送方式选择
     */
    private void showDeliveryPopupWindow(List<DeliveryMethodBean> deliveryMethodList, final BusinessBean businessBean, final List<ProductBean> productBeanList) {
        // Works as a toggle: if the popup is showing it is dismissed and no new one is built.
        if (mDeliveryMethodPopupWindow != null && mDeliveryMethodPopupWindow.isShowing()) {
            mDeliveryMethodPopupWindow.dismiss();
        } else {
            View view = mInflater.inflate(R.layout.popwindow_delivery_method, null);
            ImageView closeIV = (ImageView) view.findViewById(R.id.iv_popwindow_delivery_method_close);
            RecyclerView rv = (RecyclerView) view.findViewById(R.id.rv_popwindow_delivery_method);
            RecyclerCommonAdapter<DeliveryMethodBean> adapter = new RecyclerCommonAdapter<DeliveryMethodBean>(mActivity, R.layout.item_delivery_method, deliveryMethodList) {
                @Override
                protected void convert(com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder holder, final DeliveryMethodBean deliveryMethodBean, int position) {
                    holder.setText(R.id.tv_item_delivery_method_name_money, getString(R.string.format_delivery_method_name_money, deliveryMethodBean.getName(), deliveryMethodBean.getMoney()));
                    // Ticks the row whose id matches mSelectDeliveryMethod and shows a grey circle
                    // on the others.
                    if (mSelectDeliveryMethod != null && mSelectDeliveryMethod.getId().equals(deliveryMethodBean.getId())) {
                        holder.setImageResource(R.id.iv_item_delivery_method_select, R.drawable.select_orange_42);
                    } else {
                        holder.setImageResource(R.id.iv_item_delivery_method_select, R.drawable.circle_gray_42);
                    }

                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Picking the method the shop already has just closes the popup. A
                            // different method is stored on the shop's last product, the list is
                            // redrawn and the total is re-requested. The rows are also refreshed
                            // so the tick moves.
                            if (!productBeanList.get(productBeanList.size() - 1).getDeliveryMethodBean().getId().equals(deliveryMethodBean.getId())) {
                                mSelectDeliveryMethod = deliveryMethodBean;
                                productBeanList.get(productBeanList.size() - 1).setDeliveryMethodBean(deliveryMethodBean);
                                showBuyProductData();
                                getTotalPrice();
                                notifyDataSetChanged();
                            }
                            // The popup closes after any row tap, whether or not the choice
                            // changed.
                            mDeliveryMethodPopupWindow.dismiss();
                        }
                    });
                }
            };

            rv.setLayoutManager(new LinearLayoutManager(mActivity));
            rv.setAdapter(adapter);

            closeIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDeliveryMethodPopupWindow.dismiss();
                }
            });

            // -1 is MATCH_PARENT for both width and height, so the popup covers the window;
            // gravity 0 with offset 0,0 places it at the top-left.
            mDeliveryMethodPopupWindow = new PopupWindow(view, -1, -1);
            mDeliveryMethodPopupWindow.showAtLocation(view, 0, 0, 0);
        }
    }

    /**
     * 设置是否使用积分抵扣样式
     */
    private void setUsePointStyle() {
        // The icon follows mUsePoint; values other than 0 and 1 leave it as it was.
        switch (mUsePoint) {
            case 0:
                mUserPointsIV.setImageResource(R.drawable.checked_normal);
                break;
            case 1:
                mUserPointsIV.setImageResource(R.drawable.checked);
                break;
        }
    }

    /**
     * 获取物流信息
     */
    private void getDeliveryMethod(BusinessBean businessBean, final List<ProductBean> productBeanList, final boolean needShowSelectPopupWindow) {
        // Requests one shop's delivery options for the province and its per-product quantities.
        // With needShowSelectPopupWindow false the default option overwrites the shop's method.
        // With true an existing choice is kept and the picker opens. A code-0 response ends in
        // getTotalPrice.
        Map<String, String> params = new HashMap<>();
        params.put("shopId", businessBean.getId());
        // Without an address the province is simply left out of the request.
        if (mReceiveAddressBean != null) {
            params.put("address", mReceiveAddressBean.getProvinceName());
        }
        // Quantities are joined by commas in product order; for example, quantities 2, 1 and 3
        // give "2,1,3".
        String buyNumbersStr = "";
        for (int i = 0; i < productBeanList.size(); i++) {
            if (i == productBeanList.size() - 1) {
                buyNumbersStr += productBeanList.get(i).getBuyNum();
            } else {
                buyNumbersStr += productBeanList.get(i).getBuyNum() + ",";
            }
        }
        params.put("numbers", buyNumbersStr);
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getDeliveryMethod(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            // A non-zero code only shows the server's info text, and the shop's
                            // method stays unchanged.
                            if (code == 0) {
                                JSONObject subJSONObject = jsonObject.getJSONObject("data");
                                // A "transType" key inside data means the shop has no delivery
                                // options. In that case the else branch sets a zero-fare
                                // free-shipping placeholder with id "-1".
                                if (!subJSONObject.has("transType")) {//有物流信息
                                    JSONArray transTypeList = subJSONObject.getJSONArray("transTypeList");
                                    List<DeliveryMethodBean> selectDeliveryMethodList = new ArrayList<>();
                                    for (int i = 0; i < transTypeList.length(); i++) {
                                        JSONObject transType = transTypeList.getJSONObject(i);
                                        DeliveryMethodBean deliveryMethodBean = new DeliveryMethodBean();
                                        deliveryMethodBean.setId(transType.getString("postType"));
                                        deliveryMethodBean.setName(transType.getString("postTypeName"));
                                        deliveryMethodBean.setIsDefault(transType.getInt("ifDefault"));
                                        deliveryMethodBean.setMoney(transType.getDouble("fareAmt"));

                                        selectDeliveryMethodList.add(deliveryMethodBean);
                                        // The flagged default (ifDefault == 1) is applied when the
                                        // caller wants defaults or the shop has no method yet. If
                                        // several entries are flagged, the last one in the array
                                        // wins.
                                        if (!needShowSelectPopupWindow || productBeanList.get(productBeanList.size() - 1).getDeliveryMethodBean() == null) {
                                            if (deliveryMethodBean.getIsDefault() == 1) {
                                                mSelectDeliveryMethod = deliveryMethodBean;

                                                productBeanList.get(productBeanList.size() - 1).setDeliveryMethodBean(deliveryMethodBean);
                                                showBuyProductData();
                                            }
                                        }
                                    }


                                    // The picker gets the full list, and its tick reflects
                                    // mSelectDeliveryMethod.
                                    if (needShowSelectPopupWindow) {
                                        //显示选择条框
                                        showDeliveryPopupWindow(selectDeliveryMethodList, businessBean, productBeanList);
                                    }
                                } else {//没有物流信息
                                    // The placeholder's id "-1" is what makes the delivery row
                                    // ignore taps for this shop.
                                    DeliveryMethodBean deliveryMethodBean = new DeliveryMethodBean();
                                    deliveryMethodBean.setId("-1");
                                    deliveryMethodBean.setMoney(0);
                                    deliveryMethodBean.setIsDefault(1);
                                    deliveryMethodBean.setName(getString(R.string.free_shipping));
                                    productBeanList.get(productBeanList.size() - 1).setDeliveryMethodBean(deliveryMethodBean);

                                    showBuyProductData();
                                }

                                // Runs after either branch, so the total always reflects the fare
                                // just set.
                                getTotalPrice();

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
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, e.getMessage());
                        // The toast depends on connectivity: no network, or a server error.
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    private void syncGetAllDeliveryMethod() {
        // One background thread fetches each shop's options in turn with blocking execute() calls,
        // so requests never overlap and follow mBusinessList order. mReceiveAddressBean must be
        // non-null, because its province is read without a check. UI updates are posted with
        // runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                for (int i = 0; i < mBusinessList.size(); i++) {
                    BusinessBean businessBean = mBusinessList.get(i);
                    final List<ProductBean> productBeanList = mBuyProductList.get(i);
                    Map<String, String> params = new HashMap<>();
                    params.put("shopId", businessBean.getId());
                    // The province is the only address part sent, which is why only a province
                    // change forces fares to be refetched.
                    params.put("address", mReceiveAddressBean.getProvinceName());
                    String buyNumbersStr = "";
                    for (int j = 0; j < productBeanList.size(); j++) {
                        if (j == productBeanList.size() - 1) {
                            buyNumbersStr += productBeanList.get(j).getBuyNum();
                        } else {
                            buyNumbersStr += productBeanList.get(j).getBuyNum() + ",";
                        }
                    }
                    params.put("numbers", buyNumbersStr);
                    LogUtil.e(TAG, params.toString());
                    try {
                        Response<String> response = RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                                .getDeliveryMethod(RequestManager.encryptParams(params)).execute();

                        LogUtil.e(TAG, response.body() + "," + i);

                        // Only HTTP 200 bodies are parsed. Other status codes log the error body,
                        // and the loop moves on to the next shop.
                        if (response.code() == 200) {
                            String result = response.body();
                            JSONObject jsonObject = new JSONObject(result);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                JSONObject subJSONObject = jsonObject.getJSONObject("data");
                                if (!subJSONObject.has("transType")) {//有物流信息
                                    JSONArray transTypeList = subJSONObject.getJSONArray("transTypeList");
                                    List<DeliveryMethodBean> selectDeliveryMethodList = new ArrayList<>();
                                    for (int j = 0; j < transTypeList.length(); j++) {
                                        JSONObject transType = transTypeList.getJSONObject(j);
                                        DeliveryMethodBean deliveryMethodBean = new DeliveryMethodBean();
                                        deliveryMethodBean.setId(transType.getString("postType"));
                                        deliveryMethodBean.setName(transType.getString("postTypeName"));
                                        deliveryMethodBean.setIsDefault(transType.getInt("ifDefault"));
                                        deliveryMethodBean.setMoney(transType.getDouble("fareAmt"));

                                        selectDeliveryMethodList.add(deliveryMethodBean);
                                        // Unlike getDeliveryMethod, the default here is applied
                                        // unconditionally and replaces any earlier choice, so an
                                        // address change resets every shop to its default.
                                        if (deliveryMethodBean.getIsDefault() == 1) {
                                            mSelectDeliveryMethod = deliveryMethodBean;

                                            productBeanList.get(productBeanList.size() - 1).setDeliveryMethodBean(deliveryMethodBean);
                                            // The bean changed on the worker thread, so the redraw
                                            // is posted to the UI thread.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showBuyProductData();
                                                }
                                            });
                                        }
                                    }
                                } else {//没有物流信息
                                    DeliveryMethodBean deliveryMethodBean = new DeliveryMethodBean();
                                    deliveryMethodBean.setId("-1");
                                    deliveryMethodBean.setName(getString(R.string.free_shipping));
                                    deliveryMethodBean.setMoney(0);
                                    deliveryMethodBean.setIsDefault(1);
                                    // The same zero-fare placeholder with id "-1" as in
                                    // getDeliveryMethod.
                                    productBeanList.get(productBeanList.size() - 1).setDeliveryMethodBean(deliveryMethodBean);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showBuyProductData();
                                        }
                                    });
                                }

                            } else {
                                ToastUtil.showShort(mActivity, info);
                            }
                        } else {
                            Throwable throwable = new Throwable(response.errorBody().string());
                            LogUtil.e(TAG, throwable.getMessage());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Runs after every shop has been tried, and the total is requested only then so it
                // includes all fares fetched.
                CustomDialogUtil.hideProgress();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getTotalPrice();
                    }
                });
            }
        }.start();
    }

    /**
     * 获取默认地址
     */
    private void getDefaultAddress() {
        // Loads the user's default address. If one exists, it is shown and fares are fetched for
        // every shop, which ends in a price request. If not, the add-address prompt is shown and
        // the price is requested with zero fares.
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());

        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getDefaultAddress(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                JSONObject subJSONObject = jsonObject.getJSONObject("data");
                                // org.json's getString returns "null" for a JSON null value, so
                                // this string test detects a user with no default address.
                                if (!subJSONObject.getString("addressInfo").equals("null")) {
                                    JSONObject addressInfoJSONObject = subJSONObject.getJSONObject("addressInfo");

                                    mReceiveAddressBean = new ReceiveAddressBean();
                                    mReceiveAddressBean.setId(addressInfoJSONObject.getString("id"));
                                    mReceiveAddressBean.setReceiverName(addressInfoJSONObject.getString("name"));
                                    mReceiveAddressBean.setPhone(addressInfoJSONObject.getString("phone"));
                                    mReceiveAddressBean.setProvinceName(addressInfoJSONObject.getString("prov"));
                                    mReceiveAddressBean.setCityName(addressInfoJSONObject.getString("city"));
                                    mReceiveAddressBean.setAreaName(addressInfoJSONObject.getString("area"));
                                    mReceiveAddressBean.setDetailAddress(addressInfoJSONObject.getString("address"));

                                    setAddressData();
                                    // The address is stored before fares are fetched, because
                                    // syncGetAllDeliveryMethod reads its province.
                                    getAllProductDefaultDeliveryMethod();
                                } else {
                                    setAddressData();
                                    // Without an address getTotalPrice still runs, sending fare
                                    // "0" for each shop that has no method yet.
                                    getTotalPrice();
                                }
                            } else {
                                // A non-zero code leaves the address, and therefore the fares and
                                // total, unloaded.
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
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * 设置地址数据
     */
    private void setAddressData() {
        // Switches between the address block and the add-address prompt. The detail line joins
        // province, city, area and street with no separators.
        if (mReceiveAddressBean != null) {
            mAddAddressTV.setVisibility(View.GONE);
            mAddressLL.setVisibility(View.VISIBLE);
            mNamePhoneTV.setText(getString(R.string.format_receive_name, mReceiveAddressBean.getReceiverName(), mReceiveAddressBean.getPhone()));
            mDetailAddressTV.setText(mReceiveAddressBean.getProvinceName() + mReceiveAddressBean.getCityName() + mReceiveAddressBean.getAreaName() + mReceiveAddressBean.getDetailAddress());
        } else {
            mAddAddressTV.setVisibility(View.VISIBLE);
            mAddressLL.setVisibility(View.GONE);
        }
    }

    /**
     * 提交订单
     */
    private void submitOrder() {
        // Builds comma-joined parallel lists. sizeIds and numbers hold one entry per product
        // across all shops; discountIds, fareAmts and fareNames hold one entry per shop, taken
        // from its last product. For example, shop A with s1 x2, s2 x1 and coupon 7, plus shop B
        // with s3 x3 and no coupon, gives "s1,s2,s3", "2,1,3" and "7,null".
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        String sizeIds = "";
        String numbers = "";
        String discountIds = "";//优惠券id
        String fareAmts = "";
        String fareNames = "";
        for (int i = 0; i < mBuyProductList.size(); i++) {
            List<ProductBean> list = mBuyProductList.get(i);
            for (int j = 0; j < list.size(); j++) {
                // Only the very last product of the last shop gets no trailing comma, so each
                // string has exactly one separator between entries.
                if (i == mBuyProductList.size() - 1 && j == list.size() - 1) {//最后一个
                    sizeIds += list.get(j).getCurrentProductSpecBean().getId();
                    numbers += list.get(j).getBuyNum();
                } else {
                    sizeIds += list.get(j).getCurrentProductSpecBean().getId() + ",";
                    numbers += list.get(j).getBuyNum() + ",";
                }


                // Shop-level values are appended once per shop, at its last product.
                if (j == list.size() - 1) {
                    if (i == mBuyProductList.size() - 1) {
                        if (list.get(j).getSelectCoupon() != null) {
                            discountIds += list.get(j).getSelectCoupon().getId();
                        } else {
                            discountIds += "null";
                        }

                        // The delivery method is never null here, because onClick submits only
                        // after hasAllDeliveryMethod passes.
                        fareAmts += list.get(j).getDeliveryMethodBean().getMoney();
                        fareNames += list.get(j).getDeliveryMethodBean().getName();
                    } else {
                        if (list.get(j).getSelectCoupon() != null) {
                            discountIds += list.get(j).getSelectCoupon().getId() + ",";
                        } else {
                            discountIds += "null,";
                        }
                        fareAmts += list.get(j).getDeliveryMethodBean().getMoney() + ",";
                        fareNames += list.get(j).getDeliveryMethodBean().getName() + ",";
                    }
                }
            }
        }

        params.put("sizeIds", sizeIds);
        params.put("numbers", numbers);
        params.put("discountIds", discountIds);
        params.put("fareAmts", fareAmts);
        params.put("fareNames", fareNames);
        // The server receives the same unseparated full address that setAddressData displays.
        params.put("address", mReceiveAddressBean.getProvinceName() + mReceiveAddressBean.getCityName() + mReceiveAddressBean.getAreaName() + mReceiveAddressBean.getDetailAddress());
        params.put("phone", mReceiveAddressBean.getPhone());
        params.put("name", mReceiveAddressBean.getReceiverName());
        params.put("ifpoint", mUsePoint + "");
        // 1 when the page was opened from the cart with that flag, otherwise 0.
        params.put("ifshoppingchart", mFromShopCart + "");

        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .submitOrder(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                JSONObject subJSONObject = jsonObject.getJSONObject("data");
                                // Sends UpdateShopCartEvent to its subscribers before the payment
                                // screen opens.
                                EventBus.getDefault().post(new UpdateShopCartEvent());
                                String orderNo = subJSONObject.getString("orderNo");
                                double totalPrice = subJSONObject.getDouble("totalPrice");
                                double payPrice = subJSONObject.getDouble("payPrice");
                                // Opens payment with the order number and the server's total and
                                // payable amounts, then this page finishes.
                                PayActivity.open(mActivity, orderNo, totalPrice, payPrice, PayActivity.TYPE_ORDER_ALL);
                                ToastUtil.showShort(mActivity, getString(R.string.submit_order_success));
                                finish();
                            } else {
                                ToastUtil.showShort(mActivity, info);
                            }
                            // Re-enabled after any parsed response, including a non-zero code, so
                            // the user can retry.
                            mSubmitOrderTV.setClickable(true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mSubmitOrderTV.setClickable(true);
                            LogUtil.e(TAG, e.getMessage());
                            ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network failure also re-enables the button.
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, e.getMessage());
                        mSubmitOrderTV.setClickable(true);
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * 获取总结算价格
     */
    private void getTotalPrice() {
        // Uses the same list format as submitOrder but tolerates missing data: a shop with no
        // coupon sends "null" and a shop with no method sends fare "0". For example, shop 1 with
        // coupon 7 and no method, plus shop 2 with no coupon and method M, gives discountIds
        // "7,null" and fareAmts "0,<M's fare>".
        Map<String, String> params = new HashMap<>();
        String sizeIds = "";
        String numbers = "";
        String discountIds = "";
        String fareAmts = "";
        for (int i = 0; i < mBuyProductList.size(); i++) {
            List<ProductBean> list = mBuyProductList.get(i);

            // The last shop gets no trailing comma; every earlier shop gets one.
            if (i == mBuyProductList.size() - 1) {
                if (list.get(list.size() - 1).getSelectCoupon() == null) {
                    discountIds += "null";
                } else {
                    discountIds += list.get(list.size() - 1).getSelectCoupon().getId();
                }

                if (list.get(list.size() - 1).getDeliveryMethodBean() != null) {
                    fareAmts += list.get(list.size() - 1).getDeliveryMethodBean().getMoney();
                } else {
                    fareAmts += "0";
                }
            } else {
                if (list.get(list.size() - 1).getSelectCoupon() == null) {
                    discountIds += "null,";
                } else {
                    discountIds += list.get(list.size() - 1).getSelectCoupon().getId() + ",";
                }

                if (list.get(list.size() - 1).getDeliveryMethodBean() != null) {
                    fareAmts += list.get(list.size() - 1).getDeliveryMethodBean().getMoney() + ",";
                } else {
                    fareAmts += "0,";
                }
            }

            // Product entries are appended for every shop, so their count equals the total number
            // of products, not the number of shops.
            for (int j = 0; j < list.size(); j++) {
                if (i == mBuyProductList.size() - 1 && j == list.size() - 1) {
                    sizeIds += list.get(j).getCurrentProductSpecBean().getId();
                    numbers += list.get(j).getBuyNum();
                } else {
                    sizeIds += list.get(j).getCurrentProductSpecBean().getId() + ",";
                    numbers += list.get(j).getBuyNum() + ",";
                }
            }

        }

        params.put("discountIds", discountIds);
        params.put("fareAmts", fareAmts);
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("sizeIds", sizeIds);
        params.put("numbers", numbers);
        // Points usage affects the price the server returns, so toggling it triggers this request.
        params.put("ifpoint", mUsePoint + "");

        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getBuyProductTotalPrice(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                JSONObject subJSONObject = jsonObject.getJSONObject("data");
                                // finalPrice goes to the total; point and pointPriceFinal go to
                                // the points line; pointPriceFinal1 and quanPrice go to the
                                // combined points/coupon line. All values are shown as received.
                                showTotalPrice(subJSONObject.getDouble("finalPrice"));
                                showUsePoint(subJSONObject.getInt("point"), subJSONObject.getDouble("pointPriceFinal"));
                                mPointCouponPromptTV.setText(getString(R.string.format_point_coupon_deduction, subJSONObject.getString("pointPriceFinal1"), subJSONObject.getString("quanPrice")));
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
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, e.getMessage());
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SELECT_ADDRESS:
                // A cancelled picker or one that returns no data leaves the current address
                // unchanged.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    ReceiveAddressBean receiveAddressBean = data.getParcelableExtra("receive_address");

                    // A new address (none before, or a different id) triggers a full fare refetch.
                    // Reselecting the same id refetches only when its province changed, since
                    // fares are requested per province.
                    if (mReceiveAddressBean == null || (mReceiveAddressBean != null && !mReceiveAddressBean.getId().equals(receiveAddressBean.getId()))) {
                        mReceiveAddressBean = receiveAddressBean;
                        setAddressData();
                        getAllProductDefaultDeliveryMethod();
                    } else {
                        if (!mReceiveAddressBean.getProvinceName().equals(receiveAddressBean.getProvinceName())) {
                            mReceiveAddressBean = receiveAddressBean;
                            setAddressData();
                            getAllProductDefaultDeliveryMethod();
                        }
                    }
                }
                break;
            case REQUEST_CODE_SELECT_COUPON:
                if (data != null && resultCode == Activity.RESULT_OK) {
                    BusinessCouponBean.CouponBean couponBean = data.getParcelableExtra("coupon");
                    // Attaches the chosen coupon to the product recorded when the coupon row was
                    // tapped, which is the shop's last product. The list is then redrawn and the
                    // total re-requested.
                    mCurrentOperateProduct.setSelectCoupon(couponBean);
                    showBuyProductData();
                    getTotalPrice();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateReceiveAddress(UpdateReceiveAddressEvent event) {
        //修改地址
        ReceiveAddressBean receiveAddressBean = event.getReceiveAddressBean();
        // Reacts only when the edited address is the one on this page; edits to other addresses
        // are ignored.
        if (receiveAddressBean != null && mReceiveAddressBean != null && receiveAddressBean.getId().equals(mReceiveAddressBean.getId())) {
            // Compared before the field is replaced, because the old province is needed for the
            // comparison.
            boolean provinceChanged = !receiveAddressBean.getProvinceName().equals(mReceiveAddressBean.getProvinceName());
            mReceiveAddressBean = receiveAddressBean;
            setAddressData();
            // A province change clears every product's delivery method before refetching. If a
            // shop's refetch fails, hasAllDeliveryMethod then blocks submission instead of letting
            // an old fare through.
            if (provinceChanged) {
                //重新获取邮费
                for (int i = 0; i < mBuyProductList.size(); i++) {
                    for (ProductBean productBean : mBuyProductList.get(i)) {
                        productBean.setDeliveryMethodBean(null);
                    }
                }
                getAllProductDefaultDeliveryMethod();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteReceiveAddress(DeleteReceiveAddressEvent event) {
        //删除了地址
        ReceiveAddressBean receiveAddressBean = event.getReceiveAddressBean();
        // Only a deletion of the current address matters. The page drops it, clears every delivery
        // method so submission is blocked, and reloads the default address, which refetches fares
        // if one exists.
        if (receiveAddressBean != null && mReceiveAddressBean != null && receiveAddressBean.getId().equals(mReceiveAddressBean.getId())) {
            mReceiveAddressBean = null;
            getDefaultAddress();

            for (int i = 0; i < mBuyProductList.size(); i++) {
                for (ProductBean productBean : mBuyProductList.get(i)) {
                    productBean.setDeliveryMethodBean(null);
                }
            }
            getDefaultAddress();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData.
        EventBus.getDefault().unregister(mActivity);
    }

    /**
     * Opens without from_shop_cart, so initData reads 0.
     */
    public static void open(Activity activity, String prepareDataJSON) {
        Intent intent = new Intent(activity, ConfirmOrderActivity.class);
        intent.putExtra("confirm_order_prepare_data", prepareDataJSON);
        activity.startActivity(intent);
    }

    /**
     * fromShopCart is later sent as ifshoppingchart on submit; 1 marks an order started from the
     * cart.
     */
    public static void open(Activity activity, String prepareDataJSON, int fromShopCart) {
        Intent intent = new Intent(activity, ConfirmOrderActivity.class);
        intent.putExtra("confirm_order_prepare_data", prepareDataJSON);
        intent.putExtra("from_shop_cart", fromShopCart);
        activity.startActivity(intent);
    }
}
