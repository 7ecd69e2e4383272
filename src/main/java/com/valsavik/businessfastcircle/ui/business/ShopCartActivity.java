/*
 * Shows the user's shopping cart as an expandable list with one group per shop and one child row
 * per product spec, and lets the user select rows, change quantities, delete rows and go to
 * checkout. Cart data comes from the server in getShopCart and is held in the two static parallel
 * lists mBusinessList and mBuyProductList, whose indexes must stay aligned. Selected rows are
 * tracked in mSelectProductList and matched by spec id. Each change to the selection or to a
 * quantity asks the server for the total again, so the total label is driven by getTotalPrice
 * rather than summed on the device. An edit toggle turns the bottom button from settle into
 * delete, and an UpdateShopCartEvent clears everything and reloads the cart.
 */
package com.valsavik.businessfastcircle.ui.business;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.expand.CommonExpandableListAdapter;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.BusinessBean;
import com.valsavik.businessfastcircle.bean.ProductBean;
import com.valsavik.businessfastcircle.bean.ProductSpecBean;
import com.valsavik.businessfastcircle.event.UpdateShopCartEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.MainActivity;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.StyleUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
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
 * 购物车
 */
public class ShopCartActivity extends BaseActivity {
    private static final String TAG = "ShopCartActivity";
    /**
     * Status values for mDataStatus; the network callbacks use them to choose whether to end the
     * refresh animation or the load-more animation.
     */
    private static final int STATUS_REFRESH = 1; //刷新
    private static final int STATUS_LOAD = 2; //加载更多

    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private TextView mOperateTV; //编辑
    private SmartRefreshLayout mSmartRefreshLayout;
    private ExpandableListView mShopCartELV; //列表
    private TextView mSelectAllTV; //全选
    private LinearLayout mTotalPriceLL; //合计
    private TextView mTotalMoneyTV; //合计价格
    /**
     * One button for two actions: onClick sends it to delete in edit mode and to checkout
     * otherwise, and setEditStyle swaps its label to match.
     */
    private TextView mGoSettleTV; //去结算，删除
    private View mEmptyView; //空数据布局
    private TextView mGoBusinessCenterTV; //去商家中心

    /**
     * Built once in showShopCartData, with mBuyProductList as children and mBusinessList as
     * groups; it stays null until the first successful load reaches showShopCartData.
     */
    private CommonExpandableListAdapter<ProductBean, BusinessBean> mShopCartAdapter;
    /**
     * Flipped by the top-bar operate button; it decides what the settle button does and whether
     * the total row is visible.
     */
    private boolean mIsEditStatus = false; //是否是编辑状态
    /**
     * Only set to STATUS_REFRESH in the shown code, by the pull-to-refresh listener; a refresh
     * result replaces the cart instead of appending to it.
     */
    private int mDataStatus = STATUS_REFRESH; //刷新状态
    /**
     * Used as the left compound drawable of the select-all label: gray while not every row is
     * selected, blue once they all are.
     */
    private Drawable mCircleGrayDrawable;
    private Drawable mCircleBlueDrawable;

    /**
     * Static, so these lists are shared by every instance of this activity and keep their contents
     * after it finishes. Index i of mBusinessList is the shop whose product rows are at index i of
     * mBuyProductList, and every add and remove in this class touches both at the same index to
     * keep them aligned.
     */
    public static ArrayList<BusinessBean> mBusinessList = new ArrayList<>(); //商家列表
    public static List<List<ProductBean>> mBuyProductList = new ArrayList<>(); //全部购物清单
    /**
     * Entries are the ProductBean objects of cart rows, added by selectAll or by a row's select
     * circle; each has isSelect set, and lookups match them by spec id.
     */
    private List<ProductBean> mSelectProductList = new ArrayList<>(); //选择的商品的列表

    @Override
    protected int getContentViewId() {
        return R.layout.activtiy_shop_cart;
    }

    @Override
    public void initView() {
        // The operate label starts as edit because the screen opens in normal mode, with
        // mIsEditStatus false.
        mBackLL = byId(R.id.ll_layout_top_bar_back);
        mTitleTV = byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.shopping_cart));

        mOperateTV = byId(R.id.tv_layout_top_bar_operate);
        mOperateTV.setText(getString(R.string.edit));
        mOperateTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue5));

        mSmartRefreshLayout = byId(R.id.srl_activity_shop_cart);
        StyleUtil.setSmartRefreshStyle(mActivity, mSmartRefreshLayout);
        // Pull-to-refresh reloads the cart; load-more stays off, and getShopCart sends no paging
        // parameters and fetches the whole cart at once.
        mSmartRefreshLayout.setEnableRefresh(true);
        mSmartRefreshLayout.setEnableLoadMore(false);

        mShopCartELV = byId(R.id.nelv_activity_shop_cart);

        mSelectAllTV = byId(R.id.tv_activity_shop_cart_select_all);

        mTotalPriceLL = byId(R.id.ll_activity_shop_cart_total_price);
        mTotalMoneyTV = byId(R.id.tv_activity_shop_cart_total);

        mGoSettleTV = byId(R.id.tv_activity_shop_cart_go_settle);

        mEmptyView = byId(R.id.layout_cart_empty);

        mGoBusinessCenterTV = byId(R.id.tv_layout_cart_empty_go_business_center);

        // setCompoundDrawables draws a drawable only within its bounds, so each one is given its
        // intrinsic size here, once, before setSelectAllStyle uses it.
        mCircleGrayDrawable = ContextCompat.getDrawable(mActivity, R.drawable.circle_gray_39);
        mCircleGrayDrawable.setBounds(0, 0, mCircleGrayDrawable.getIntrinsicWidth(), mCircleGrayDrawable.getIntrinsicHeight());
        mCircleBlueDrawable = ContextCompat.getDrawable(mActivity, R.drawable.circle_blue_39);
        mCircleBlueDrawable.setBounds(0, 0, mCircleBlueDrawable.getIntrinsicWidth(), mCircleBlueDrawable.getIntrinsicHeight());

    }

    @Override
    public void initData() {
        // Registration lets updateShopCartEvent receive posts; onDestroy unregisters the same
        // object.
        EventBus.getDefault().register(mActivity);
        getShopCart();
        // The total starts at zero because nothing is selected until the user picks rows.
        showTotalPrice(0);
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mOperateTV.setOnClickListener(this);
        mSelectAllTV.setOnClickListener(this);
        mGoSettleTV.setOnClickListener(this);
        mGoBusinessCenterTV.setOnClickListener(this);
        // Pull-to-refresh, and autoRefresh from updateShopCartEvent, both land here; the refresh
        // status makes getShopCart drop the old cart and selection before parsing the new one.
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                mDataStatus = STATUS_REFRESH;
                getShopCart();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_top_bar_back: //返回按钮
                finish();
                break;
            case R.id.tv_layout_top_bar_operate: //编辑
                // Only the mode flips; the selection and quantities stay as they are, so rows
                // picked in normal mode can be deleted right after switching.
                mIsEditStatus = !mIsEditStatus;
                setEditStyle();
                break;
            case R.id.tv_activity_shop_cart_select_all: //全选
                // Acts as a toggle: if every row is already selected it clears the selection,
                // otherwise it selects the remaining rows.
                if (isAllSelect()) {
                    cancelSelectAll();
                } else {
                    selectAll();
                }
                // Re-price after the change; with an empty selection the label is reset to zero
                // without a server call.
                if (mSelectProductList.size() == 0) { //没有选择的商品
                    showTotalPrice(0);
                } else { //重新获取合计价格
                    getTotalPrice();
                }
                break;
            case R.id.tv_activity_shop_cart_go_settle: //去结算(删除)
                // An empty selection never reaches the server; the user gets a prompt instead.
                if (mSelectProductList.size() > 0) { //有选择的商品
                    if (mIsEditStatus) { //删除
                        deleteShopCartProduct();
                    } else { //去结算
                        getConfirmOrderPrepareData();
                    }
                } else { //没有要买的商品
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_please_select_product));
                }
                break;
            case R.id.tv_layout_cart_empty_go_business_center: //去商家中心
                // Leaves the cart for the main screen and closes this one.
                MainActivity.open(mActivity, 1);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 设置编辑样式
     */
    private void setEditStyle() {
        // Edit mode hides the total row while the same button deletes instead of settling.
        if (mIsEditStatus) { //编辑状态
            mOperateTV.setText(getString(R.string.complete));
            mGoSettleTV.setText(getString(R.string.delete));
            mTotalPriceLL.setVisibility(View.GONE);
        } else { //普通状态
            mOperateTV.setText(getString(R.string.edit));
            mGoSettleTV.setText(getString(R.string.go_settle));
            mTotalPriceLL.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 展示购物车数据
     */
    private void showShopCartData() {

        // The empty layout shows when no shop is left, such as after a refresh returns an empty
        // list or after every row has been deleted.
        if (mBusinessList.size() > 0) { //有数据
            mEmptyView.setVisibility(View.GONE);
        } else { //没有数据
            mEmptyView.setVisibility(View.VISIBLE);
        }

        // The adapter and list setup happen only on the first call; later loads and deletions
        // change the two lists in place and then call this again just to redraw.
        if (mShopCartAdapter == null) {
            mShopCartAdapter = new CommonExpandableListAdapter<ProductBean, BusinessBean>(mActivity, R.layout.item_shopcart, R.layout.item_business, mBuyProductList, mBusinessList) {
                @Override
                protected void getChildView(ViewHolder holder, int groupPosition, int childPosition, boolean isLastChild, final ProductBean data) {
                    // Each row shows the spec chosen for the product: image, spec name and price
                    // come from its current spec, and the count comes from buyNum.
                    Glide.with((Activity) mActivity).load(data.getCurrentProductSpecBean().getImage()).into((ImageView) holder.getView(R.id.iv_item_shopcart_image));
                    ((TextView) holder.getView(R.id.tv_item_shopcart_name)).setText(data.getName());
                    ((TextView) holder.getView(R.id.tv_item_shopcart_spec)).setText(getString(R.string.format_spec, data.getCurrentProductSpecBean().getName()));
                    ((TextView) holder.getView(R.id.tv_item_shopcart_price)).setText(data.getCurrentProductSpecBean().getPrice() + "");
                    final ImageView subIV = holder.getView(R.id.iv_item_shopcart_sub);
                    final TextView numTV = holder.getView(R.id.tv_item_shopcart_num);
                    final ImageView addIV = holder.getView(R.id.iv_item_shopcart_add);

                    numTV.setText(data.getBuyNum() + "");

                    //减少
                    subIV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Disabled while the quantity request is pending so quick taps can't
                            // send overlapping updates; the button is handed to
                            // changeProductBuyNum, whose callbacks turn it back on.
                            subIV.setClickable(false);
                            // The current count is read back from the label, which shows buyNum;
                            // for example 3 becomes 2 and is sent, while 1 is the floor and the
                            // tap only re-enables the button.
                            int buyNum = Integer.parseInt(numTV.getText().toString());
                            if (buyNum > 1) {
                                buyNum = buyNum - 1;
                                changeProductBuyNum(data, buyNum, subIV);
                            } else {
                                subIV.setClickable(true);
                            }
                        }
                    });

                    //增加
                    addIV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addIV.setClickable(false);
                            int buyNum = Integer.parseInt(numTV.getText().toString());
                            // The upper bound is the spec's num, filled from sizeReserve; with num
                            // 5 and a shown count of 5 the tap shows the max prompt and sends
                            // nothing.
                            if (buyNum < data.getCurrentProductSpecBean().getNum()) {
                                buyNum = buyNum + 1;
                                changeProductBuyNum(data, buyNum, addIV);
                            } else {
                                ToastUtil.showShort(mActivity, getString(R.string.prompt_already_up_max_num));
                                addIV.setClickable(true);
                            }
                        }
                    });

                    // The circle image mirrors the isSelect flag on the bean, so each redraw after
                    // notifyDataSetChanged shows the current selection.
                    if (data.getIsSelect()) {
                        ((ImageView) holder.getView(R.id.iv_item_shopcart_image_select)).setImageResource(R.drawable.circle_blue_39);
                    } else {
                        ((ImageView) holder.getView(R.id.iv_item_shopcart_image_select)).setImageResource(R.drawable.circle_gray_39);
                    }
                    holder.getView(R.id.iv_item_shopcart_image_select).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Flip the flag and redraw first, then bring the selection list in
                            // line: add on select, remove by spec id on deselect.
                            data.setIsSelect(!data.getIsSelect());
                            notifyDataSetChanged();

                            if (data.getIsSelect()) { //添加
                                mSelectProductList.add(data);
                            } else { //删除
                                removeFromSelectList(data);
                            }
                            // Selecting the last unselected row turns the select-all control blue;
                            // deselecting any row turns it gray again.
                            setSelectAllStyle();

                            if (mSelectProductList.size() == 0) { //没有选择的商品
                                showTotalPrice(0);
                            } else { //重新获取合计价格
                                getTotalPrice();
                            }

                        }
                    });
                    // Tapping elsewhere on the row opens the product page by product id, not by
                    // spec id.
                    holder.getView(R.id.ll_item_shopcart_root).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ProductDetailActivity1.open(mActivity, data.getId());
                        }
                    });

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.getView(R.id.view_item_shopcart_divider).getLayoutParams();
                    // Every row gets a 50dp left and 10dp top divider margin; the last row of a
                    // shop gets no bottom margin, the others get 10dp below.
                    if (childPosition == mBuyProductList.get(groupPosition).size() - 1) { //最后一个子项，只设置上边距
                        layoutParams.setMargins((int) DisplayUtil.dpToPx(mActivity, 50), (int) DisplayUtil.dpToPx(mActivity, 10), 0, 0);
                    } else { //设置上下边距
                        layoutParams.setMargins((int) DisplayUtil.dpToPx(mActivity, 50), (int) DisplayUtil.dpToPx(mActivity, 10), 0, (int) DisplayUtil.dpToPx(mActivity, 10));
                    }
                }

                @Override
                protected void getGroupView(ViewHolder holder, int groupPosition, boolean isExpanded, final BusinessBean data) {
                    Glide.with((Activity) mActivity).load(data.getAvatar()).into((RoundedImageView) holder.getView(R.id.riv_item_business_avatar));
                    ((TextView) holder.getView(R.id.tv_item_business_businessname)).setText(data.getShopName());
                    ((TextView) holder.getView(R.id.tv_layout_level_level)).setText(data.getLevel() + "");

                    // Tapping the shop header opens that shop's homepage by its id.
                    LinearLayout shopLL = (LinearLayout) holder.getView(R.id.ll_item_businiss_shop);
                    shopLL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BusinessHomepageActivity.open(mActivity, data.getId());
                        }
                    });
                }
            };

            mShopCartELV.setAdapter(mShopCartAdapter);
            mShopCartELV.setGroupIndicator(null); //去掉自带的group指示器
            // Expand every shop so its rows are visible from the start.
            for (int i = 0; i < mBuyProductList.size(); i++) {
                mShopCartELV.expandGroup(i); //展开全部group
            }

            //group设置为不可点击收缩
            mShopCartELV.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Returning true consumes the group click, so tapping a shop header never
                    // collapses its rows; groups therefore have to be expanded here in code.
                    return true;
                }
            });

            //去掉下划线
            mShopCartELV.setDividerHeight(0);
        } else {
            // Redraw from the updated lists and expand again, since shops added by a later load
            // start collapsed and can't be opened by tapping.
            mShopCartAdapter.notifyDataSetChanged();
            for (int i = 0; i < mBuyProductList.size(); i++) {
                mShopCartELV.expandGroup(i); //展开全部group
            }
        }
        // The select-all style is recomputed after every redraw, because the number of rows or the
        // selection may have changed.
        setSelectAllStyle();
    }

    /**
     * 将product从待结算列表中移除
     */
    private void removeFromSelectList(ProductBean data) {
        // Removes only the first entry with the same spec, then stops.
        for (int i = 0; i < mSelectProductList.size(); i++) { //移除
            if (data.getCurrentProductSpecBean().getId().equals(mSelectProductList.get(i).getCurrentProductSpecBean().getId())) {
                mSelectProductList.remove(i);
                break;
            }
        }
    }

    /**
     * 是否在待结算列表中
     */
    private boolean isInSelectList(ProductBean data) {
        // Matches by spec id: two specs of one product are two lines.
        boolean result = false;

        for (int i = 0; i < mSelectProductList.size(); i++) {
            if (data.getCurrentProductSpecBean().getId().equals(mSelectProductList.get(i).getCurrentProductSpecBean().getId())) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * 是否全选完成
     */
    private boolean isAllSelect() {
        // Counts rows over all shops and compares that with the selection size; for shops of 2 and
        // 3 rows, goodsNum is 5 and the cart is all selected when the selection holds 5. An empty
        // cart is never all selected, so select-all on it goes to selectAll, which adds nothing.
        int goodsNum = 0;
        for (int i = 0; i < mBuyProductList.size(); i++) {
            goodsNum = goodsNum + mBuyProductList.get(i).size();
        }
        return goodsNum > 0 && goodsNum == mSelectProductList.size();
    }

    /**
     * 全选
     */
    private void selectAll() {
        // Only unselected rows are flagged and added, so rows already chosen are not listed twice
        // in the selection.
        for (int i = 0; i < mBuyProductList.size(); i++) {
            List<ProductBean> list = mBuyProductList.get(i);
            for (int j = 0; j < list.size(); j++) {
                if (!list.get(j).getIsSelect()) {
                    list.get(j).setIsSelect(true);
                    mSelectProductList.add(list.get(j));
                }
            }
        }
        showShopCartData();
        setSelectAllStyle();
    }

    /**
     * 取消全选
     */
    private void cancelSelectAll() {
        // Each selected row is unflagged and removed from the selection by its spec id.
        for (int i = 0; i < mBuyProductList.size(); i++) {
            List<ProductBean> list = mBuyProductList.get(i);
            for (int j = 0; j < list.size(); j++) {
                if (list.get(j).getIsSelect()) {
                    list.get(j).setIsSelect(false);
                    removeFromSelectList(list.get(j));
                }
            }
        }
        showShopCartData();
        setSelectAllStyle();
    }

    /**
     * 设置全选样式
     */
    private void setSelectAllStyle() {
        if (isAllSelect()) { //设置蓝色样式
            mSelectAllTV.setCompoundDrawables(mCircleBlueDrawable, null, null, null);
            mSelectAllTV.setText(getString(R.string.cancel_select_all));
        } else { //设置灰色样式
            mSelectAllTV.setText(getString(R.string.select_all));
            mSelectAllTV.setCompoundDrawables(mCircleGrayDrawable, null, null, null);
        }
    }

    /**
     * 显示总价
     */
    private void showTotalPrice(double totalPrice) {
        // The amount is formatted through the format_rmb string resource; callers pass 0 to clear
        // the total.
        mTotalMoneyTV.setText(getString(R.string.format_rmb, totalPrice));
    }


    /**
     * 获取购物车
     */
    private void getShopCart() {
        // The cart is fetched for the logged-in user; as with every request here, the parameters
        // go through RequestManager.encryptParams before sending.
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).getShopCart(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String resultJsonStr) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, resultJsonStr);
                // Ending the animation comes before parsing, so it stops even if the response
                // can't be parsed.
                switch (mDataStatus) {
                    case STATUS_REFRESH:
                        mSmartRefreshLayout.finishRefresh();
                        break;
                    case STATUS_LOAD:
                        mSmartRefreshLayout.finishLoadMore();
                        break;
                    default:
                        break;
                }
                try {
                    JSONObject jsonObject = new JSONObject(resultJsonStr);
                    String info = jsonObject.getString("info");
                    int code = jsonObject.getInt("code");

                    // A code of 0 means success; any other code shows the server's info text and
                    // leaves the current cart on screen.
                    if (code == 0) {

                        // On refresh the old cart, the selection and the total are dropped before
                        // the new data is appended; the selection has to go too, since it holds
                        // beans that are about to be replaced.
                        if (mDataStatus == STATUS_REFRESH) { //刷新状态
                            mSelectProductList.clear();
                            mBusinessList.clear();
                            mBuyProductList.clear();
                            showTotalPrice(0);
                        }

                        // Each element of shoppingChartList is one shop with its productList; shop
                        // i and its rows are appended at the same index of the two lists.
                        JSONArray items = jsonObject.getJSONObject("data").getJSONArray("shoppingChartList");

                        for (int i = 0; i < items.length(); i++) {
                            JSONObject obj = items.getJSONObject(i);
                            BusinessBean businessBean = new BusinessBean();
                            businessBean.setId(obj.getString("shopId"));
                            businessBean.setShopName(obj.getString("name"));
                            businessBean.setLevel(obj.getInt("typeLevel"));
                            businessBean.setAvatar(obj.getString("headPic"));
                            mBusinessList.add(businessBean);

                            List<ProductBean> list = new ArrayList<>();
                            JSONArray productArr = obj.getJSONArray("productList");
                            for (int j = 0; j < productArr.length(); j++) {
                                JSONObject productObj = productArr.getJSONObject(j);
                                // productId is kept for opening the product page; the spec id set
                                // below is what the quantity, price, delete and checkout requests
                                // send.
                                ProductBean bean = new ProductBean();

                                bean.setId(productObj.getString("productId"));

                                // Each cart row carries exactly one spec built from the size
                                // fields; sizeReserve becomes the spec's num, the cap for the plus
                                // button, and number becomes buyNum.
                                ProductSpecBean productSpecBean = new ProductSpecBean();
                                productSpecBean.setId(productObj.getString("sizeId"));
                                productSpecBean.setName(productObj.getString("sizeName"));
                                productSpecBean.setImage(productObj.getString("sizeimage"));
                                productSpecBean.setNum(productObj.getInt("sizeReserve"));
                                productSpecBean.setPrice(productObj.getDouble("sizePrice"));
                                bean.setCurrentProductSpecBean(productSpecBean);

                                bean.setName(productObj.getString("name"));
                                bean.setBuyNum(productObj.getInt("number"));
                                list.add(bean);
                            }

                            mBuyProductList.add(list);
                        }

                        // Redraw only after both lists are fully built, so the group and child
                        // counts match.
                        showShopCartData();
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
                switch (mDataStatus) {
                    case STATUS_REFRESH:
                        mSmartRefreshLayout.finishRefresh();
                        break;
                    case STATUS_LOAD:
                        mSmartRefreshLayout.finishLoadMore();
                        break;
                    default:
                        break;
                }
                // The failure text depends on connectivity when the error arrives: no network, or
                // else a server error.
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * 修改购物车商品购买数量
     */
    private void changeProductBuyNum(final ProductBean productBean, final int buyNum, final View clickView) {
        // Sends the new absolute count for one spec, not a delta; going from 3 to 2 sends number
        // 2.
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("sizeId", productBean.getCurrentProductSpecBean().getId());
        params.put("number", buyNum + "");
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).changeBuyProductNum(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String resultJsonStr) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, resultJsonStr);
                try {
                    JSONObject jsonObject = new JSONObject(resultJsonStr);
                    String info = jsonObject.getString("info");
                    int code = jsonObject.getInt("code");

                    if (code == 0) {
                        String data = jsonObject.getString("data");
                        // The bean is updated only after the server accepts the count; then the
                        // list is redrawn and the total re-priced with the new count.
                        productBean.setBuyNum(buyNum);
                        showShopCartData();
                        getTotalPrice();
                    } else {
                        ToastUtil.showShort(mActivity, info);
                    }

                    // Turn the plus or minus button back on after a success or a rejected change.
                    clickView.setClickable(true);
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
                // On failure buyNum is unchanged, so the label still shows the old count.
                clickView.setClickable(true);
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * 获取合计价格
     */
    private void getTotalPrice() {
        // No selection means a zero total without a server call.
        if (mSelectProductList.size() == 0) {
            showTotalPrice(0);
            return;
        }

        Map<String, String> params = new HashMap<>();
        // Builds two comma-joined strings in the same order: selections with spec ids a1 and b2
        // and counts 2 and 3 give sizeIds a1,b2 and numbers 2,3, and the last item gets no
        // trailing comma.
        String physicalIds = "";
        String physicalNumbers = "";
        for (int i = 0; i < mSelectProductList.size(); i++) {
            if (i == mSelectProductList.size() - 1) {
                physicalIds = physicalIds + mSelectProductList.get(i).getCurrentProductSpecBean().getId();
                physicalNumbers = physicalNumbers + mSelectProductList.get(i).getBuyNum();
            } else {
                physicalIds = physicalIds + mSelectProductList.get(i).getCurrentProductSpecBean().getId() + ",";
                physicalNumbers = physicalNumbers + mSelectProductList.get(i).getBuyNum() + ",";
            }
        }
        params.put("sizeIds", physicalIds);
        params.put("numbers", physicalNumbers);
        params.put("userId", AccountManager.sUserBean.getId());
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).getShopCartTotalPrice(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String resultJsonStr) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, resultJsonStr);
                try {
                    JSONObject jsonObject = new JSONObject(resultJsonStr);
                    String info = jsonObject.getString("info");
                    int code = jsonObject.getInt("code");

                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // The server's totalPrice is shown as it arrives; prices are never summed
                        // on the device.
                        showTotalPrice(data.getDouble("totalPrice"));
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
     * 删除购物车内产品
     */
    private void deleteShopCartProduct() {
        // Only spec ids are sent for deletion; the rows to remove are exactly the selected ones.
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        String physicalIds = "";
        for (int i = 0; i < mSelectProductList.size(); i++) {
            if (i == mSelectProductList.size() - 1) {
                physicalIds = physicalIds + mSelectProductList.get(i).getCurrentProductSpecBean().getId();
            } else {
                physicalIds = physicalIds + mSelectProductList.get(i).getCurrentProductSpecBean().getId() + ",";
            }
        }
        params.put("sizeIds", physicalIds);
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).deleteShopCartProduct(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String resultJsonStr) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, resultJsonStr);
                try {
                    JSONObject jsonObject = new JSONObject(resultJsonStr);
                    String info = jsonObject.getString("info");
                    int code = jsonObject.getInt("code");

                    if (code == 0) {
                        String data = jsonObject.getString("data");

                        // Rows are removed locally only after the server confirms. Removing a row
                        // resets j to 0 and removing an emptied shop resets i to 0, so no item is
                        // skipped after the list shifts. For example, a shop whose two rows are
                        // both selected loses both, then is removed from both parallel lists at
                        // the same index.
                        for (int i = 0; i < mBusinessList.size(); ) { //删除数据，有移除时从头重新检查
                            List<ProductBean> productList = mBuyProductList.get(i);
                            for (int j = 0; j < productList.size(); ) {
                                // Matches on spec id through the selection list.
                                if (isInSelectList(productList.get(j))) {
                                    LogUtil.e(TAG, "remove：" + productList.get(j).getCurrentProductSpecBean().getId());
                                    productList.remove(j);
                                    j = 0;
                                } else {
                                    j++;
                                }
                            }

                            if (productList.size() == 0) { //没有剩余商品，移除商家
                                mBusinessList.remove(i);
                                mBuyProductList.remove(i);
                                i = 0;
                            } else {
                                i++;
                            }
                        }

                        // Every deleted row came from the selection, so it is emptied and the
                        // total reset to zero.
                        mSelectProductList.clear();
                        showShopCartData();
                        showTotalPrice(0);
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
     * 获取确认订单准备数据
     */
    private void getConfirmOrderPrepareData() {
        // Uses the same comma-joined sizeIds and numbers format as getTotalPrice, built from the
        // current selection.
        Map<String, String> params = new HashMap<>();
        String physicalIds = "";
        String physicalNumbers = "";
        for (int i = 0; i < mSelectProductList.size(); i++) {
            if (i == mSelectProductList.size() - 1) {
                physicalIds = physicalIds + mSelectProductList.get(i).getCurrentProductSpecBean().getId();
                physicalNumbers = physicalNumbers + mSelectProductList.get(i).getBuyNum();
            } else {
                physicalIds = physicalIds + mSelectProductList.get(i).getCurrentProductSpecBean().getId() + ",";
                physicalNumbers = physicalNumbers + mSelectProductList.get(i).getBuyNum() + ",";
            }
        }
        params.put("sizeIds", physicalIds);
        params.put("numbers", physicalNumbers);
        params.put("userId", AccountManager.sUserBean.getId());
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).getConfirmOrderPrepareData(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String resultJsonStr) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, resultJsonStr);
                try {
                    JSONObject jsonObject = new JSONObject(resultJsonStr);
                    String info = jsonObject.getString("info");
                    int code = jsonObject.getInt("code");

                    if (code == 0) {
                        // The data field is passed on as a raw string to the confirm-order screen.
                        String data = jsonObject.getString("data");
                        ConfirmOrderActivity.open(mActivity, data, 1);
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
     * 刷新界面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateShopCartEvent(UpdateShopCartEvent event) {
        // Delivered on the main thread, so views can be touched directly. The cart and selection
        // are cleared at once, then autoRefresh runs the pull-to-refresh listener from initEvent,
        // which reloads through getShopCart with STATUS_REFRESH.
        mSelectProductList.clear();
        mBusinessList.clear();
        mBuyProductList.clear();
        mSmartRefreshLayout.autoRefresh();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the object registered in initData so the bus stops delivering events to a
        // finished screen.
        super.onDestroy();
        EventBus.getDefault().unregister(mActivity);
    }
}
