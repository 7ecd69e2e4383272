/*
 * Shows a product's paged list of buyer evaluations and a bottom bar for contacting the shop,
 * toggling the favourite state, adding to the cart or buying at once. The list starts in initData
 * and is refreshed or extended through the SmartRefreshLayout callbacks, and all of these go
 * through getProductEvaluate, whose callback reads mDataStatus and mPage. Tapping add-to-cart or
 * buy-now records mOperateType and then fetches the specs, and only a non-empty spec list opens
 * the quantity popup. The popup's confirm button then calls addCart or getConfirmOrderPrepareData,
 * depending on mOperateType. Favourite changes update mCollect, restyle the button and post
 * EventBus events for other screens.
 */
package com.valsavik.businessfastcircle.ui.business;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.ProductBean;
import com.valsavik.businessfastcircle.bean.ProductEvaluateBean;
import com.valsavik.businessfastcircle.bean.ProductSpecBean;
import com.valsavik.businessfastcircle.event.UpdateCollectEvent;
import com.valsavik.businessfastcircle.event.UpdateProductCollectStatusEvent;
import com.valsavik.businessfastcircle.event.UpdateUserInfoEvent;
import com.valsavik.businessfastcircle.global.constant.ProductConstant;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.friendcircle.VideoPreviewActivity;
import com.valsavik.businessfastcircle.ui.message.CP2PMessageActivity;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.StyleUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.widget.ZoomActivity;
import com.netease.nim.uikit.impl.customization.DefaultP2PSessionCustomization;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductEvaluateActivity extends BaseActivity {
    private static final String TAG = "ProductEvaluateActivity";

    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView mEvaluateRV;

    private View mBottomOperateView;
    private TextView mContactCServiceTV, mCollectTV, mAddCartTV, mBuyNowTV;

    /**
     * Whether the pending evaluation request is a pull-to-refresh or a load-more. The response
     * handler uses this to pick which SmartRefreshLayout animation to finish and whether to clear
     * the list first.
     */
    private static final int STATUS_REFRESH = 1;
    private static final int STATUS_LOAD = 2;
    /**
     * Starts as STATUS_REFRESH, so the first request from initData clears the list and finishes
     * the refresh animation.
     */
    private int mDataStatus = STATUS_REFRESH;

    /**
     * Two drawables for the top of the favourite button, swapped by setCollectStyle. Their bounds
     * are set in initView because setCompoundDrawables draws nothing for a drawable whose bounds
     * are empty.
     */
    private Drawable mCollectedDrawable, mCollectDrawable;
    /**
     * 1-based page number of the evaluation request. A refresh resets it to 1, a load-more adds 1,
     * and a failed load-more takes the 1 back so the next attempt asks for the same page.
     */
    private int mPage = 1;

    private ProductBean mProductBean;
    private String mShopId;
    /**
     * Favourite state, 0 for not favourited and 1 for favourited. It arrives through the "collect"
     * extra and is changed only after a successful collect or cancel request; other values match
     * no case, so they change neither the button style nor the click behaviour.
     */
    private int mCollect;

    /**
     * Backing list of the evaluation adapter. It is cleared and refilled in place rather than
     * replaced, so the adapter built on it keeps seeing current data.
     */
    private List<ProductEvaluateBean> mEvaluateList = new ArrayList<>();
    private RecyclerCommonAdapter<ProductEvaluateBean> mEvaluateAdapter;
    /**
     * Specs from the latest getProductSpec response, shared with the spec grid in the popup. It is
     * cleared before each refill.
     */
    private List<ProductSpecBean> mProductSpecList = new ArrayList<>();
    /**
     * Spec currently highlighted in the popup. getProductSpec sets it to the first spec before the
     * popup opens, and the popup reads its image, price, stock and id.
     */
    private ProductSpecBean mSelectProductSpec;

    private PopupWindow mOperatePopupWindow;
    /**
     * Which action the popup's confirm button performs. onClick sets it before the specs are
     * fetched, and the confirm listener switches on it.
     */
    public static final int OPERATE_TYPE_ADD_CART = 0;
    public static final int OPERATE_TYPE_BUY_NOW = 1;
    private int mOperateType;

    private View mEmptyView;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_product_evaluate;
    }

    @Override
    public void initView() {
        // Views, the refresh style and both favourite drawables are prepared here, before initData
        // calls setCollectStyle, which uses mCollectTV and the drawables.
        mBackLL = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_top_bar_title);

        mSmartRefreshLayout = (SmartRefreshLayout) byId(R.id.srl_activity_product_evaluate);
        StyleUtil.setSmartRefreshStyle(mActivity, mSmartRefreshLayout);
        mEvaluateRV = (RecyclerView) byId(R.id.rv_activity_product_evaluate);

        mContactCServiceTV = (TextView) byId(R.id.tv_activity_product_detail_contact_customer_service);
        mCollectTV = (TextView) byId(R.id.tv_activity_product_detail_collect);
        mAddCartTV = (TextView) byId(R.id.tv_activity_product_detail_add_cart);
        mBuyNowTV = (TextView) byId(R.id.tv_activity_product_detail_buy_now);
        mBottomOperateView = byId(R.id.layout_product_operate);

        mEmptyView = byId(R.id.layout_no_data);

        // Bounds are set to the intrinsic size so setCompoundDrawables in setCollectStyle can draw
        // the icon at its natural size.
        mCollectDrawable = ContextCompat.getDrawable(mActivity, R.drawable.collect_normal);
        mCollectDrawable.setBounds(0, 0, mCollectDrawable.getIntrinsicWidth(), mCollectDrawable.getIntrinsicHeight());
        mCollectedDrawable = ContextCompat.getDrawable(mActivity, R.drawable.collect_orange);
        mCollectedDrawable.setBounds(0, 0, mCollectedDrawable.getIntrinsicWidth(), mCollectedDrawable.getIntrinsicHeight());
    }

    @Override
    public void initData() {
        // Reads the extras written by open(); the keys "product", "shop_id" and "collect" must
        // match there. A missing "collect" defaults to 0, meaning not favourited.
        mProductBean = getIntent().getParcelableExtra("product");
        mShopId = getIntent().getStringExtra("shop_id");
        mCollect = getIntent().getIntExtra("collect", 0);
        // The button is styled from the intent value at once, before any request; only collect and
        // cancel responses change it later.
        setCollectStyle();
        // When the signed-in user's id equals the shop id, the whole bottom bar is hidden, so
        // contact, favourite, cart and buy are not offered on that shop's own product.
        if (AccountManager.sUserBean.getId().equals(mShopId)) {
            mBottomOperateView.setVisibility(View.GONE);
        }

        // First page request. mPage is 1 and mDataStatus is STATUS_REFRESH at this point, so the
        // response replaces the list.
        getProductEvaluate();
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mContactCServiceTV.setOnClickListener(this);
        mCollectTV.setOnClickListener(this);
        mAddCartTV.setOnClickListener(this);
        mBuyNowTV.setOnClickListener(this);

        // Pull-to-refresh goes back to page 1 and marks the request as a refresh, so the response
        // clears the list before adding the new rows.
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                mPage = 1;
                mDataStatus = STATUS_REFRESH;
                getProductEvaluate();
            }
        });
        // Load-more asks for the next page and marks the request as a load, so the response
        // appends its rows to mEvaluateList.
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                mPage++;
                mDataStatus = STATUS_LOAD;
                getProductEvaluate();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_layout_top_bar_back:
                finish();
                break;
            case R.id.tv_activity_product_detail_contact_customer_service:
                // Opens a one-to-one chat with the shop id as the account and a default session
                // customization.
                CP2PMessageActivity.start(mActivity, mShopId, new DefaultP2PSessionCustomization(), null);
                break;
            case R.id.tv_activity_product_detail_collect:
                // The current mCollect value picks collect or cancel. Each request sets mCollect
                // only on success, so a failed request leaves the button doing the same thing next
                // time.
                switch (mCollect) {
                    case 0:
                        collectProduct(mCollectTV);
                        break;
                    case 1:
                        cancelCollectProduct(mCollectTV);
                        break;
                }
                break;
            // Both cart and buy-now first fetch the specs; mOperateType is set before that request
            // so the popup's confirm button knows which call to make once the specs arrive.
            case R.id.tv_activity_product_detail_add_cart:
                mOperateType = OPERATE_TYPE_ADD_CART;
                getProductSpec();
                break;
            case R.id.tv_activity_product_detail_buy_now:
                mOperateType = OPERATE_TYPE_BUY_NOW;
                getProductSpec();
                break;
        }
    }

    /**
     * 显示评价RecyclerView
     */
    private void showEvaluateRecycleView() {
        // The empty view shows whenever the list is empty, including after a refresh that returns
        // no rows.
        if (mEvaluateList.size() > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }

        // Width of each square thumbnail in the three-column media grid: screen width minus 40 dp,
        // 15 dp and two 10 dp gaps, divided by 3. Example: on a 1080 px screen where 1 dp is 3 px,
        // (1080 − 120 − 45 − 60) / 3 = 285 px.
        final float pictureWidth = (DisplayUtil.getScreenWidth(mActivity) - DisplayUtil.dpToPx(mActivity, 40) - DisplayUtil.dpToPx(mActivity, 15) - DisplayUtil.dpToPx(mActivity, 10) * 2) / 3;
        // The adapter and layout manager are created once, on the first response. Later responses
        // only notify the adapter, because mEvaluateList is the same list object.
        if (mEvaluateAdapter == null) {
            mEvaluateAdapter = new RecyclerCommonAdapter<ProductEvaluateBean>(mActivity, R.layout.item_product_evaluate, mEvaluateList) {
                @Override
                protected void convert(ViewHolder holder, final ProductEvaluateBean productEvaluateBean, int position) {
                    Glide.with(mActivity).load(productEvaluateBean.getAvatar()).into((RoundedImageView) holder.getView(R.id.riv_item_product_evaluate_avatar));
                    holder.setText(R.id.tv_item_product_evaluate_name, productEvaluateBean.getName());
                    holder.setText(R.id.tv_item_product_evaluate_text, productEvaluateBean.getTextContent());

                    // The divider under a row is hidden only for the last item, so the list ends
                    // without a trailing line.
                    if (position == mEvaluateList.size() - 1) {
                        holder.setVisible(R.id.view_item_product_evaluate_divider, false);
                    } else {
                        holder.setVisible(R.id.view_item_product_evaluate_divider, true);
                    }

                    TableLayout pictureTable = (TableLayout) holder.getView(R.id.tal_item_product_evaluate_picture_video);
                    // Rows are recycled, so old thumbnails are removed before this item's media is
                    // added.
                    pictureTable.removeAllViews();
                    List<String> pictureList = productEvaluateBean.getPictureList();
                    // A copy is built so a video can be put in front without changing the bean's
                    // own picture list.
                    final List<String> pictureShowList = new ArrayList<>();
                    pictureShowList.addAll(pictureList);
                    // When the evaluation has a video, its URL goes to index 0 and the pictures
                    // shift to index 1 and up. The play icon and the click handling below both
                    // depend on this order.
                    if (!TextUtils.isEmpty(productEvaluateBean.getVideoUrl())) {
                        pictureShowList.add(0, productEvaluateBean.getVideoUrl());
                    }
                    TableRow row = null;
                    for (int i = 0; i < pictureShowList.size(); i++) {
                        // A new TableRow starts at every index divisible by 3, so items fill rows
                        // of three. Example: a video plus four pictures gives rows [0,1,2] and
                        // [3,4].
                        if (i % 3 == 0) {
                            row = new TableRow(mActivity);
                            pictureTable.addView(row);
                        }

                        View view = mInflater.inflate(R.layout.item_picture_video, null);

                        ImageView iconIV = (ImageView) view.findViewById(R.id.iv_item_picture_video_icon);
                        TableRow.LayoutParams params = new TableRow.LayoutParams((int) pictureWidth, (int) pictureWidth);
                        // The third cell of each row, where (i + 1) is divisible by 3, gets no
                        // right margin, so the three cells plus two 10 dp gaps fit the width used
                        // for pictureWidth.
                        if ((i + 1) % 3 == 0) {
                            params.setMargins(0, (int) DisplayUtil.dpToPx(mActivity, 13), 0, 0);
                        } else {
                            params.setMargins(0, (int) DisplayUtil.dpToPx(mActivity, 13), (int) DisplayUtil.dpToPx(mActivity, 10), 0);
                        }
                        view.setLayoutParams(params);

                        final RoundedImageView pictureIV = (RoundedImageView) view.findViewById(R.id.riv_item_picture_video);
                        // Glide loads the video URL into index 0 as well, so the first cell shows
                        // whatever Glide can draw from it, with the play icon on top.
                        Glide.with(mActivity).load(pictureShowList.get(i)).into(pictureIV);
                        if (!TextUtils.isEmpty(productEvaluateBean.getVideoUrl()) && i == 0) {
                            iconIV.setVisibility(View.VISIBLE);
                        } else {
                            iconIV.setVisibility(View.GONE);
                        }
                        // A final copy of the loop index so the click listener below can read it.
                        final int picturePosition = i;
                        pictureIV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // With a video, index 0 opens the video preview, and any other
                                // index opens the zoom viewer on the pictures only, shifted back
                                // by one. Example: with a video and three pictures, tapping index
                                // 2 opens the pictures at position 1.
                                if (!TextUtils.isEmpty(productEvaluateBean.getVideoUrl())) {
                                    if (picturePosition == 0) {
                                        VideoPreviewActivity.open(mActivity, productEvaluateBean.getVideoUrl(), false);
                                    } else {
                                        ZoomActivity.open(mActivity, new ArrayList<>(pictureShowList.subList(1, pictureShowList.size())), picturePosition - 1);
                                    }
                                } else {
                                    // Without a video, the whole list is the pictures, so the
                                    // tapped index is used as is.
                                    ZoomActivity.open(mActivity, (ArrayList<String>) pictureShowList, picturePosition);
                                }
                            }
                        });

                        row.addView(view);
                        // The layout params are set again after the view is added to its row, so
                        // the TableRow keeps the given width, height and margins.
                        view.setLayoutParams(params);
                    }
                }
            };
            // Reached only on the first call; the linear layout manager lists one evaluation per
            // row.
            mEvaluateRV.setLayoutManager(new LinearLayoutManager(mActivity));
            mEvaluateRV.setAdapter(mEvaluateAdapter);
        } else {
            mEvaluateAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示添加商品相关操作窗口
     */
    private void showOperatePopupWindow(final ProductBean productBean) {
        // Acts as a toggle: if the popup is showing, this call only closes it. Otherwise a new
        // popup and a new spec adapter are built from scratch, so nothing from a previous opening
        // is reused.
        if (mOperatePopupWindow != null && mOperatePopupWindow.isShowing()) {
            mOperatePopupWindow.dismiss();
        } else {
            View view = mInflater.inflate(R.layout.popwindow_product_operate, null);

            ImageView closeIV = (ImageView) view.findViewById(R.id.iv_popupwindow_product_operate_close);
            final ImageView imageIV = (ImageView) view.findViewById(R.id.iv_popwindow_product_operate_image);
            final TextView nameTV = (TextView) view.findViewById(R.id.tv_popwindow_product_operate_name);
            final TextView rmbTV = (TextView) view.findViewById(R.id.tv_popwindow_product_rmb_symbol);
            final TextView priceTV = (TextView) view.findViewById(R.id.tv_popwindow_product_operate_price);

            RecyclerView specRV = (RecyclerView) view.findViewById(R.id.rv_popwindow_product_operate_spec);

            ImageView subIV = (ImageView) view.findViewById(R.id.iv_popwindow_product_operate_sub);
            final TextView numTV = (TextView) view.findViewById(R.id.tv_popwindow_product_operate_num);
            ImageView addIV = (ImageView) view.findViewById(R.id.iv_popwindow_product_operate_add);

            TextView addCartTV = (TextView) view.findViewById(R.id.tv_popwindow_product_operate_add_cart);
            // The popup's own add-to-cart button stays hidden. The confirm button handles both
            // operations, chosen by mOperateType.
            addCartTV.setVisibility(View.GONE);
            TextView confirmTV = (TextView) view.findViewById(R.id.tv_popwindow_product_operate_buy_now);

            Glide.with(mActivity).load(mSelectProductSpec.getImage()).into(imageIV);
            nameTV.setText(productBean.getName());
            // ProductConstant.HIDDEN_PRICE marks a spec whose price the server sent as an
            // asterisk. Such a spec shows an asterisk with no currency symbol instead of a
            // formatted number.
            if (mSelectProductSpec.getPrice() != ProductConstant.HIDDEN_PRICE) {
                rmbTV.setVisibility(View.VISIBLE);
                priceTV.setText(getString(R.string.format_price, mSelectProductSpec.getPrice()));
            } else {
                rmbTV.setVisibility(View.GONE);
                priceTV.setText(getString(R.string.asterisk));
            }

            confirmTV.setBackgroundResource(R.drawable.bg_orange_rectangle);
            confirmTV.setText(getString(R.string.confirm));

            // Width of each spec chip in the three-column grid: screen width minus two 10 dp and
            // two 22 dp margins, divided by 3. Example: a 1080 px screen at 3 px per dp gives
            // (1080 − 60 − 132) / 3 = 296 px.
            final int itemWidth = (int) ((DisplayUtil.getScreenWidth(mActivity) - DisplayUtil.dpToPx(mActivity, 10) * 2 - DisplayUtil.dpToPx(mActivity,
                    22) * 2) / 3);
            RecyclerCommonAdapter<ProductSpecBean> specAdapter = new RecyclerCommonAdapter<ProductSpecBean>(mActivity, R.layout.item_product_spec, mProductSpecList) {
                @Override
                protected void convert(ViewHolder holder, final ProductSpecBean productSpec, final int position) {
                    TextView specTV = (TextView) holder.getView(R.id.tv_item_product_spec);
                    RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Margins depend on the column. Positions 2, 5, 8… (the third column) get 10
                    // dp at both sides and 11 dp at the top. Position 0 gets 10 dp left and top
                    // and 11 dp right. Every other position gets 11 dp at both sides and 10 dp at
                    // the top.
                    if ((position + 1) % 3 == 0) {
                        params.setMargins((int) DisplayUtil.dpToPx(mActivity, 10), (int) DisplayUtil.dpToPx(mActivity, 11), (int) DisplayUtil.dpToPx(mActivity, 10), 0);
                    } else if (position == 0) {
                        params.setMargins((int) DisplayUtil.dpToPx(mActivity, 10), (int) DisplayUtil.dpToPx(mActivity, 10), (int) DisplayUtil.dpToPx(mActivity, 11), 0);
                    } else {
                        params.setMargins((int) DisplayUtil.dpToPx(mActivity, 11), (int) DisplayUtil.dpToPx(mActivity, 10), (int) DisplayUtil.dpToPx(mActivity, 11), 0);
                    }
                    specTV.setLayoutParams(params);

                    // The chip whose id matches mSelectProductSpec gets the selected background
                    // and blue text, and every other chip the normal look. Ids are compared rather
                    // than objects.
                    if (mSelectProductSpec != null) {
                        if (mSelectProductSpec.getId().equals(productSpec.getId())) {
                            specTV.setBackgroundResource(R.drawable.bg_spec_select);
                            specTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue3));
                        } else {
                            specTV.setBackgroundResource(R.drawable.bg_spec_normal);
                            specTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark3));
                        }
                    }
                    specTV.setText(productSpec.getName());
                    specTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the chip that is already selected does nothing. Tapping
                            // another one makes it the selection, redraws the grid and updates the
                            // image, name and price shown above it.
                            if (mSelectProductSpec != null && !mSelectProductSpec.getId().equals(productSpec.getId())) {
                                mSelectProductSpec = productSpec;
                                notifyDataSetChanged();

                                Glide.with(mActivity).load(mSelectProductSpec.getImage()).into(imageIV);
                                nameTV.setText(productBean.getName());
                                if (mSelectProductSpec.getPrice() != ProductConstant.HIDDEN_PRICE) {
                                    rmbTV.setVisibility(View.VISIBLE);
                                    priceTV.setText(getString(R.string.format_price, mSelectProductSpec.getPrice()));
                                } else {
                                    rmbTV.setVisibility(View.GONE);
                                    priceTV.setText(getString(R.string.asterisk));
                                }
                                // The quantity goes back to 0 on a spec change, because the stock
                                // limit used by the add button belongs to the newly selected spec.
                                numTV.setText("0");
                            }
                        }
                    });
                }
            };
            specRV.setLayoutManager(new GridLayoutManager(mActivity, 3));
            specRV.setAdapter(specAdapter);

            // The quantity starts at 0, so confirm refuses to go on until the user has pressed add
            // at least once.
            numTV.setText("0");

            closeIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOperatePopupWindow.dismiss();
                }
            });
            subIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count is parsed back from the TextView, which is the only place it is
                    // stored; it never drops below 0.
                    int currentNum = Integer.parseInt(numTV.getText().toString());
                    if (currentNum > 0) {
                        currentNum--;
                    }
                    numTV.setText(currentNum + "");
                }
            });
            addIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A spec with a hidden price cannot have its quantity raised: a toast is shown
                    // and the count stays as it is.
                    if (mSelectProductSpec.getPrice() == ProductConstant.HIDDEN_PRICE) {
                        ToastUtil.showShort(mActivity, getString(R.string.prompt_can_not_buy));
                    } else {
                        int currentNum = Integer.parseInt(numTV.getText().toString());
                        // The count goes up only while it is below the spec's stock, read from
                        // "reserve". Example: with a stock of 2, the presses take 0 to 1 to 2 and
                        // then stay at 2.
                        if (currentNum < mSelectProductSpec.getNum()) {
                            currentNum++;
                        }
                        numTV.setText(currentNum + "");
                    }
                }
            });
            confirmTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int num = Integer.parseInt(numTV.getText().toString());
                    // A count of 0 shows a prompt and sends nothing. Otherwise the operation
                    // recorded in mOperateType is carried out with the chosen count.
                    if (num > 0) {
                        switch (mOperateType) {
                            case OPERATE_TYPE_ADD_CART:
                                addCart(num);
                                break;
                            case OPERATE_TYPE_BUY_NOW:
                                // Buy-now sends a one-item order: a single spec and its count,
                                // passed as two parallel lists of equal length.
                                List<ProductSpecBean> productSpecBeanList = new ArrayList<>();
                                productSpecBeanList.add(mSelectProductSpec);

                                List<Integer> numList = new ArrayList<>();
                                numList.add(num);

                                getConfirmOrderPrepareData(productSpecBeanList, numList);
                                break;
                        }
                    } else {
                        ToastUtil.showShort(mActivity, getString(R.string.please_add_num));
                    }
                }
            });

            // The popup fills the whole window and is anchored to the decor view at 0,0. It is
            // stored in the field so the close button and the success callbacks can dismiss it.
            mOperatePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mOperatePopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * Applies mCollect to the favourite button: 0 shows the plain icon with the collect label, and
     * 1 shows the orange icon with the collected label.
     */
    private void setCollectStyle() {
        switch (mCollect) {
            case 0:
                mCollectTV.setCompoundDrawables(null, mCollectDrawable, null, null);
                mCollectTV.setText(getString(R.string.collect));
                break;
            case 1:
                mCollectTV.setCompoundDrawables(null, mCollectedDrawable, null, null);
                mCollectTV.setText(getString(R.string.collected));
                break;
        }
    }

    /**
     * 获取商品评价列表
     */
    private void getProductEvaluate() {
        // Requests page mPage of this product's evaluations, ten per page, with the parameters
        // passed through RequestManager.encryptParams before sending.
        Map<String, String> params = new HashMap<>();
        params.put("productId", mProductBean.getId());
        params.put("page", mPage + "");
        params.put("pageCount", "10");
        LogUtil.e(TAG, params.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).getProductEvaluate(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String response) {
                DialogUtil.hideProgress();

                LogUtil.e(TAG, response);
                // The loading animation is stopped before the body is parsed, so it also ends when
                // the body is malformed or the code is not 0.
                switch (mDataStatus) {
                    case STATUS_REFRESH:
                        mSmartRefreshLayout.finishRefresh();
                        break;
                    case STATUS_LOAD:
                        mSmartRefreshLayout.finishLoadMore();
                        break;
                }

                try {
                    JSONObject responseJs = new JSONObject(response);
                    String info = responseJs.getString("info");
                    int code = responseJs.getInt("code");
                    // Code 0 means success, and any other code shows the server's "info" text. The
                    // list is cleared only for a refresh, so a load-more appends to the rows
                    // already loaded.
                    if (code == 0) {
                        if (mDataStatus == STATUS_REFRESH) {
                            mEvaluateList.clear();
                        }

                        JSONObject data = responseJs.getJSONObject("data");
                        JSONArray commentListJa = data.getJSONArray("commentList");

                        for (int i = 0; i < commentListJa.length(); i++) {
                            JSONObject evaluateJs = commentListJa.getJSONObject(i);

                            ProductEvaluateBean productEvaluateBean = new ProductEvaluateBean();
                            productEvaluateBean.setId(evaluateJs.getString("id"));
                            productEvaluateBean.setAvatar(evaluateJs.getString("headPic"));
                            productEvaluateBean.setName(evaluateJs.getString("name"));
                            productEvaluateBean.setTextContent(evaluateJs.getString("content"));
                            String picture = evaluateJs.getString("image");
                            // "image" holds comma-separated picture URLs. When it is empty the
                            // bean's picture list is left as the bean sets it by default.
                            if (!TextUtils.isEmpty(picture)) {
                                productEvaluateBean.setPictureList(Arrays.asList(picture.split(",")));
                            }
                            productEvaluateBean.setVideoId(evaluateJs.getString("videoId"));
                            productEvaluateBean.setVideoUrl(evaluateJs.getString("playUrl"));

                            mEvaluateList.add(productEvaluateBean);
                        }

                        // The title count is the size of the loaded list, not a total from the
                        // server. Example: after two full pages of 10 it reads 20.
                        mTitleTV.setText(getString(R.string.format_product_evaluate, mEvaluateList.size()));
                        showEvaluateRecycleView();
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
                // On failure a load-more takes back its page increment, so pulling up again asks
                // for the same page. A refresh needs no change, because its page is always 1.
                switch (mDataStatus) {
                    case STATUS_REFRESH:
                        mSmartRefreshLayout.finishRefresh();
                        break;
                    case STATUS_LOAD:
                        mPage--;
                        mSmartRefreshLayout.finishLoadMore();
                        break;
                }

                // The toast tells a missing connection apart from any other request failure.
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * 获取商品规格
     */
    private void getProductSpec() {
        // Fetches every spec of this product for the current user. The popup opens from this
        // callback only when at least one spec arrives.
        Map<String, String> params = new HashMap<>();
        params.put("productId", mProductBean.getId());
        params.put("userId", AccountManager.sUserBean.getId());
        LogUtil.e(TAG, params.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).getProductSpec(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String response) {
                DialogUtil.hideProgress();

                LogUtil.e(TAG, response);
                try {
                    JSONObject responseJs = new JSONObject(response);
                    String info = responseJs.getString("info");
                    int code = responseJs.getInt("code");
                    if (code == 0) {
                        JSONObject data = responseJs.getJSONObject("data");
                        JSONArray productSizeListJa = data.getJSONArray("productSizeList");

                        // The shared spec list is cleared only after a code-0 response, so a
                        // failed request leaves the previous specs in place.
                        mProductSpecList.clear();
                        for (int i = 0; i < productSizeListJa.length(); i++) {
                            JSONObject productSizeListJs = productSizeListJa.getJSONObject(i);

                            ProductSpecBean productSpecBean = new ProductSpecBean();
                            productSpecBean.setId(productSizeListJs.getString("id"));
                            productSpecBean.setName(productSizeListJs.getString("name"));
                            // The server's "reserve" value becomes the spec's num, which is the
                            // upper limit of the popup's quantity counter.
                            productSpecBean.setNum(productSizeListJs.getInt("reserve"));
                            // A price equal to the asterisk string resource is stored as
                            // HIDDEN_PRICE. Any other value is read as a double, so a non-numeric
                            // price ends in the JSONException branch.
                            if (productSizeListJs.getString("price").equals(getString(R.string.asterisk))) {
                                productSpecBean.setPrice(ProductConstant.HIDDEN_PRICE);
                            } else {
                                productSpecBean.setPrice(productSizeListJs.getDouble("price"));
                            }
                            productSpecBean.setImage(productSizeListJs.getString("image"));
                            mProductSpecList.add(productSpecBean);
                        }

                        if (mProductSpecList.size() > 0) {
                            // The first spec is preselected, so the popup always opens with an
                            // image, a price and a highlighted chip.
                            mSelectProductSpec = mProductSpecList.get(0);
                            showOperatePopupWindow(mProductBean);
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.no_spec));
                        }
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
     * 添加到购物车
     */
    private void addCart(int num) {
        // Adds the selected spec to the cart with the chosen quantity. The popup is closed only
        // when the server returns code 0.
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("sizeId", mSelectProductSpec.getId());
        params.put("number", num + "");
        LogUtil.e(TAG, params.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).addCart(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String response) {
                DialogUtil.hideProgress();

                LogUtil.e(TAG, response);
                try {
                    JSONObject responseJs = new JSONObject(response);
                    String info = responseJs.getString("info");
                    int code = responseJs.getInt("code");
                    if (code == 0) {
                        String data = responseJs.getString("data");

                        ToastUtil.showShort(mActivity, getString(R.string.add_success));
                        mOperatePopupWindow.dismiss();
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
     * 收藏商品
     */
    private void collectProduct(final View clickView) {
        // Marks the product as a favourite with type "0" and the product id as mainId. Only a
        // code-0 response changes mCollect, the button style and the events.
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("mainId", mProductBean.getId());
        params.put("type", "0");

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).collect(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String response) {
                DialogUtil.hideProgress();

                LogUtil.e(TAG, response);
                try {
                    JSONObject responseJs = new JSONObject(response);
                    String info = responseJs.getString("info");
                    int code = responseJs.getInt("code");
                    if (code == 0) {
                        String data = responseJs.getString("data");

                        // mCollect is set before setCollectStyle and the event, so both show the
                        // new state of 1.
                        mCollect = 1;
                        setCollectStyle();

                        // Other screens subscribed on EventBus receive the product id with its new
                        // favourite state, and then separate signals that user info and favourite
                        // lists should update.
                        UpdateProductCollectStatusEvent updateProductCollectStatusEvent = new UpdateProductCollectStatusEvent();
                        updateProductCollectStatusEvent.setCollect(mCollect);
                        updateProductCollectStatusEvent.setProductId(mProductBean.getId());
                        EventBus.getDefault().post(updateProductCollectStatusEvent);

                        EventBus.getDefault().post(new UpdateUserInfoEvent());
                        EventBus.getDefault().post(new UpdateCollectEvent());
                    } else {
                        ToastUtil.showShort(mActivity, info);
                    }
                    // The clicked view is made clickable again after any parsed response, success
                    // or not, and also in onError.
                    clickView.setClickable(true);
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
     * 取消收藏商品
     */
    private void cancelCollectProduct(final View clickView) {
        // Removes the product from the favourites, with the same parameters as collectProduct. A
        // code-0 response sets mCollect to 0 and posts the same three events.
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("mainId", mProductBean.getId());
        params.put("type", "0");
        LogUtil.e(TAG, params.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).cancelCollect(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String response) {
                DialogUtil.hideProgress();

                LogUtil.e(TAG, response);
                try {
                    JSONObject responseJs = new JSONObject(response);
                    String info = responseJs.getString("info");
                    int code = responseJs.getInt("code");
                    if (code == 0) {
                        String data = responseJs.getString("data");

                        mCollect = 0;
                        setCollectStyle();

                        UpdateProductCollectStatusEvent updateProductCollectStatusEvent = new UpdateProductCollectStatusEvent();
                        updateProductCollectStatusEvent.setCollect(mCollect);
                        updateProductCollectStatusEvent.setProductId(mProductBean.getId());
                        EventBus.getDefault().post(updateProductCollectStatusEvent);

                        EventBus.getDefault().post(new UpdateUserInfoEvent());
                        EventBus.getDefault().post(new UpdateCollectEvent());
                    } else {
                        ToastUtil.showShort(mActivity, info);
                    }

                    clickView.setClickable(true);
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
     * 立即购买获取订单确认页商品信息（获取订单确认数据）
     */
    private void getConfirmOrderPrepareData(List<ProductSpecBean> productSpecList, List<Integer> numList) {
        Map<String, String> params = new HashMap<>();

        // The spec ids are joined with commas and no trailing comma. Example: ids a1 and b2 give
        // "a1,b2"; an empty list gives an empty string.
        String sizeIds = "";
        for (int i = 0; i < productSpecList.size(); i++) {
            if (i == productSpecList.size() - 1) {
                sizeIds += productSpecList.get(i).getId();
            } else {
                sizeIds += productSpecList.get(i).getId() + ",";
            }
        }
        String numbers = "";
        // The counts are joined the same way, in the same order as the ids, so the server can pair
        // each id with its count by position. Example: counts 2 and 1 give "2,1".
        for (int i = 0; i < numList.size(); i++) {
            if (i == numList.size() - 1) {
                numbers += numList.get(i) + "";
            } else {
                numbers += numList.get(i) + ",";
            }
        }

        params.put("sizeIds", sizeIds);
        params.put("numbers", numbers);
        params.put("userId", AccountManager.sUserBean.getId());
        LogUtil.e(TAG, params.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).getConfirmOrderPrepareData(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String response) {
                DialogUtil.hideProgress();

                LogUtil.e(TAG, response);
                try {
                    JSONObject responseJs = new JSONObject(response);
                    String info = responseJs.getString("info");
                    int code = responseJs.getInt("code");
                    if (code == 0) {
                        // The raw "data" string is handed unparsed to ConfirmOrderActivity, after
                        // the popup is closed.
                        String data = responseJs.getString("data");

                        mOperatePopupWindow.dismiss();
                        ConfirmOrderActivity.open(mActivity, data);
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
     * Starts this screen with the product, the shop id and the initial favourite state (0 or 1),
     * using the extra keys that initData reads.
     */
    public static void open(Activity activity, ProductBean productBean, String shopId, int collect) {
        Intent intent = new Intent(activity, ProductEvaluateActivity.class);
        intent.putExtra("product", productBean);
        intent.putExtra("shop_id", shopId);
        intent.putExtra("collect", collect);
        activity.startActivity(intent);
    }
}
