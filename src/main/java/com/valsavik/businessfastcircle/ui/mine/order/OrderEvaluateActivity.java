/*
 * Lists the comments left on the products of one order, loading them from the server ten per page
 * and pairing each with the order's product at the same position. initData reads the order from
 * the intent and requests page 1. Pull-to-refresh and load-more set mPage and mDataStatus, and the
 * response callback reads both to decide whether to clear or append and which spinner to stop.
 * Each row shows the shop header, the product, the text, and a three-column grid whose first cell
 * is the video when one exists. Tapping a grid cell opens a video preview or a zoomable picture
 * viewer.
 */
package com.valsavik.businessfastcircle.ui.mine.order;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.BusinessBean;
import com.valsavik.businessfastcircle.bean.OrderBean;
import com.valsavik.businessfastcircle.bean.ProductBean;
import com.valsavik.businessfastcircle.bean.ProductEvaluateBean;
import com.valsavik.businessfastcircle.bean.ProductSpecBean;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.friendcircle.VideoPreviewActivity;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.StyleUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.widget.ZoomActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderEvaluateActivity extends BaseActivity {

    private static final String TAG = "OrderEvaluateActivity";
    private LinearLayout mBackLL;
    private TextView mTitleTV;

    private SmartRefreshLayout mSmartRefreshLayout;

    private RecyclerView mEvaluateRV;
    private RecyclerCommonAdapter<ProductEvaluateBean> mEvaluateAdapter;

    private OrderBean mOrderBean;
    private List<ProductEvaluateBean> mEvaluateList = new ArrayList<>();
    /**
     * Shop header shared by every row, rebuilt from the order on each successful response before
     * the adapter binds.
     */
    private BusinessBean mBusinessBean;

    /**
     * The request kind: refresh replaces the list and stops the refresh spinner, load appends and
     * stops the load-more spinner.
     */
    private static final int STATUS_REFRESH = 1;
    private static final int STATUS_LOAD = 2;
    private int mDataStatus = STATUS_REFRESH;
    /**
     * 1-based page sent to the server; it starts at 1 and is reset to 1 on refresh.
     */
    private int mPage = 1;

    private int mOrderBelong;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_order_evaluate;
    }

    @Override
    public void initView() {
        mBackLL = byId(R.id.ll_layout_top_bar_back);
        mTitleTV = byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.evaluate));

        mSmartRefreshLayout = byId(R.id.srl_activity_order_evaluate);
        StyleUtil.setSmartRefreshStyle(mActivity, mSmartRefreshLayout);
        mEvaluateRV = byId(R.id.rv_activity_order_evaluate);

    }

    @Override
    public void initData() {
        // mOrderBean must be present, because getData reads its order number and product list.
        mOrderBean = getIntent().getParcelableExtra("order_bean");
        mOrderBelong = getIntent().getIntExtra("order_belong", 0);
        // The first load runs with the field defaults, page 1 and STATUS_REFRESH, so the list
        // starts fresh.
        getData();
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                mPage = 1;
                mDataStatus = STATUS_REFRESH;
                getData();
            }
        });
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is moved forward before the request; onError and a non-zero code step
                // it back, so the next load-more asks for the same page again.
                mPage++;
                mDataStatus = STATUS_LOAD;
                getData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_top_bar_back:
                finish();
                break;
        }
    }

    /**
     * 获取订单评价列表
     */
    private void getData() {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("orderNo", mOrderBean.getOrderNumber());
        paramsMap.put("page", mPage + "");
        // The page is kept as it was at send time, so the product pairing below uses the page that
        // was asked for even if mPage changes before the reply.
        final int requestPage = mPage;
        // This size must match the 10 used to work out productIndex, or comments and products pair
        // up wrongly.
        paramsMap.put("pageCount", "10");
        LogUtil.e(TAG, paramsMap.toString());

        RequestManager.mRetrofitManager
                .createRequest(RetrofitRequestInterface.class)
                .orderProductCommentList(RequestManager.encryptParams(paramsMap))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, response);
                        // mDataStatus is read when the reply arrives, so the spinner that was
                        // started is the one stopped.
                        switch (mDataStatus) {
                            case STATUS_REFRESH:
                                mSmartRefreshLayout.finishRefresh();
                                break;
                            case STATUS_LOAD:
                                mSmartRefreshLayout.finishLoadMore();
                                break;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            switch (code) {
                                case 0:
                                    // Only a refresh drops the old rows; a load appends to the
                                    // same list instance that the adapter holds.
                                    if (mDataStatus == STATUS_REFRESH) {
                                        mEvaluateList.clear();
                                    }

                                    JSONObject dataObj = jsonObject.getJSONObject("data");
                                    // 商店信息
                                    mBusinessBean = new BusinessBean();
                                    mBusinessBean.setAvatar(mOrderBean.getShopAvatar());
                                    mBusinessBean.setName(mOrderBean.getShopName());
                                    mBusinessBean.setLevel(mOrderBean.getShopLevel());

                                    JSONArray commentArray = dataObj.getJSONArray("commentList");
                                    for (int i = 0; i < commentArray.length(); i++) {
                                        JSONObject evaluateObj = commentArray.getJSONObject(i);
                                        ProductEvaluateBean productEvaluateBean = new ProductEvaluateBean();

                                        // Each comment is paired by its position across all pages
                                        // with the product at that position in the order. Comments
                                        // beyond the product list are not shown.
                                        int productIndex = (requestPage - 1) * 10 + i;
                                        // Example: on page 2, comment i = 3 pairs with product 13.
                                        // On a 12-product order that index is out of range, so the
                                        // loop stops and the rest of that page is dropped.
                                        if (productIndex >= mOrderBean.getProductList().size()) {
                                            break;
                                        }
                                        ProductBean product = mOrderBean.getProductList().get(productIndex);
                                        product.setImage(product.getImage());
                                        product.setName(product.getName());
                                        product.setPrice(product.getPrice());

                                        // The current spec is replaced by a new bean that carries
                                        // only the name and id of the old one.
                                        ProductSpecBean specBean = new ProductSpecBean();
                                        specBean.setName(product.getCurrentProductSpecBean().getName());
                                        specBean.setId(product.getCurrentProductSpecBean().getId());
                                        product.setCurrentProductSpecBean(specBean);

                                        product.setBuyNum(product.getBuyNum());

                                        productEvaluateBean.setProduct(product);

                                        productEvaluateBean.setId(evaluateObj.getString("id"));
                                        productEvaluateBean.setTextContent(evaluateObj.getString("content"));

                                        // The pictures come as one comma-separated string; "a,b"
                                        // becomes the list [a, b]. When the string is empty, no
                                        // list is set and the bean keeps whatever list it already
                                        // had.
                                        String pics = evaluateObj.getString("image");
                                        if (!TextUtils.isEmpty(pics)) {
                                            String[] picArray = pics.split(",");
                                            List<String> strings = new ArrayList<>(Arrays.asList(picArray));
                                            productEvaluateBean.setPictureList(strings);
                                        }
                                        productEvaluateBean.setVideoId(evaluateObj.getString("videoId"));
                                        productEvaluateBean.setVideoUrl(evaluateObj.getString("playUrl"));

                                        mEvaluateList.add(productEvaluateBean);
                                    }
                                    // This runs even when the page added no rows, so the adapter
                                    // is created or refreshed on every successful reply.
                                    showEvaluateRecycleView();

                                    break;
                                default:
                                    if (mDataStatus == STATUS_LOAD) {
                                        // A rejected load-more takes the page back, so a retry
                                        // asks for the same page; the server's info text is shown
                                        // as a toast.
                                        mPage--;
                                    }
                                    ToastUtil.showShort(mActivity, info);
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.e(TAG, e.getMessage());
                            // A reply that does not parse shows a generic data-error toast and
                            // leaves the list as it was.
                            ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, e.getMessage());
                        if (mDataStatus == STATUS_LOAD) {
                            mPage--;
                        }
                        switch (mDataStatus) {
                            case STATUS_REFRESH:
                                mSmartRefreshLayout.finishRefresh();
                                break;
                            case STATUS_LOAD:
                                mSmartRefreshLayout.finishLoadMore();
                                break;
                        }
                        // The toast separates a missing connection from a failure on the server
                        // side.
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });

    }

    /**
     * 显示产品评价列表
     */
    private void showEvaluateRecycleView() {
        // The adapter is built once over mEvaluateList. Later calls only notify it, since the rows
        // are changed in place in that same list.
        if (mEvaluateAdapter == null) {
            mEvaluateAdapter = new RecyclerCommonAdapter<ProductEvaluateBean>(mActivity, R.layout.item_order_evaluate, mEvaluateList){
                @Override
                protected void convert(ViewHolder holder, ProductEvaluateBean productEvaluateBean, int position) {

                    // The shop avatar, name and level come from mBusinessBean, so every row
                    // repeats the same header.
                    Glide.with((Activity) mActivity).load(mBusinessBean.getAvatar()).into((RoundedImageView) holder.getView(R.id.riv_item_order_evaluate_avatar));
                    holder.setText(R.id.tv_item_order_evaluate_businessname, mBusinessBean.getName());
                    holder.setText(R.id.tv_layout_level_level, mBusinessBean.getLevel() + "");

                    Glide.with((Activity) mActivity).load(productEvaluateBean.getProduct().getImage()).into((ImageView) holder.getView(R.id.iv_item_order_evaluate_image));
                    holder.setText(R.id.tv_item_order_evaluate_name, productEvaluateBean.getProduct().getName());
                    holder.setText(R.id.tv_item_order_evaluate_spec, getString(R.string.format_spec,productEvaluateBean.getProduct().getCurrentProductSpecBean().getName()));
                    holder.setText(R.id.tv_item_order_evaluate_price, getString(R.string.format_price, productEvaluateBean.getProduct().getPrice()));
                    holder.setText(R.id.tv_item_order_evaluate_num, getString(R.string.format_buy_num, productEvaluateBean.getProduct().getBuyNum()));

                    // 图片或视频
                    RecyclerView pictureVideoRV = holder.getView(R.id.rv_item_order_evaluate_picture_video);
                    showPictureVideoRecycleView(pictureVideoRV, productEvaluateBean );

                    // 文字内容
                    TextView contentTV = holder.getView(R.id.tv_item_order_evaluate_content);
                    contentTV.setVisibility(View.VISIBLE);
                    contentTV.setText(mEvaluateList.get(position).getTextContent());
                    // The edit field is disabled and hidden, and only the TextView shows the
                    // content.
                    EditText contentET = holder.getView(R.id.et_item_order_evaluate_content);
                    contentET.setEnabled(false);
                    contentET.setVisibility(View.GONE);

                    // Views are reused across rows, so the watcher stored in the tag by an earlier
                    // bind is removed first. Otherwise the setText below would write this row's
                    // text into another row's bean.
                    if (contentET.getTag() instanceof TextWatcher) {
                        contentET.removeTextChangedListener((TextWatcher)contentET.getTag());
                    }
                    contentET.setText(mEvaluateList.get(position).getTextContent());
                    TextWatcher watcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            if (!TextUtils.isEmpty(s)) {
                                productEvaluateBean.setTextContent(s.toString());
                            } else {
                                productEvaluateBean.setTextContent("");
                            }
                        }
                    };
                    // The watcher is added after setText, so filling the field does not fire it.
                    // It is kept in the tag so that the next bind of this view can remove it.
                    contentET.setTag(watcher);
                    contentET.addTextChangedListener(watcher);

                }
            };

            mEvaluateRV.setLayoutManager(new LinearLayoutManager(mActivity));
            mEvaluateRV.setAdapter(mEvaluateAdapter);
        } else {
            mEvaluateAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 显示图片或视频列表
     */
    private void showPictureVideoRecycleView(RecyclerView recyclerView, final ProductEvaluateBean evaluateBean) {
        // Cell side in pixels: the screen width minus two 15dp and two 10dp gaps, divided by 3.
        // For example, at 1080px wide and density 3: (1080 - 90 - 60) / 3 = 310.
        int surplus = (int) ((DisplayUtil.getScreenWidth(mActivity) - DisplayUtil.dpToPx(mActivity, 15) * 2 - DisplayUtil.dpToPx(mActivity, 10) * 2) / 3f);
        List<String> pictureVideoList = evaluateBean.getPictureList();
        final List<String> allPictures = new ArrayList<>();
        // A copy is made so that inserting the video does not change the bean's picture list.
        allPictures.addAll(pictureVideoList);
        if (!TextUtils.isEmpty(evaluateBean.getVideoUrl())) {
            // The video goes at index 0, so cell 0 is the video whenever a video URL exists, and
            // the pictures shift one place down.
            allPictures.add(0, evaluateBean.getVideoUrl());
        }
        RecyclerCommonAdapter pictureVideoAdapter = new RecyclerCommonAdapter<String>(mActivity, R.layout.item_picture_evaluate, allPictures) {
            @Override
            protected void convert(ViewHolder holder, String url, final int position) {
                FrameLayout rootFL = holder.getView(R.id.fl_item_picture_evaluate_root);
                RoundedImageView picture = holder.getView(R.id.riv_item_picture_evaluate_picture);
                ImageView ivDelete = holder.getView(R.id.riv_item_picture_evaluate_delete);
                ivDelete.setVisibility(View.GONE);
                ImageView ivVideoIcon = holder.getView(R.id.iv_item_picture_evaluate_video_icon);
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(surplus, surplus);
                // The margins follow the column, position % 3: the right column (for example,
                // position 5, since 6 % 3 == 0) gets left 5dp and right 0; the left column gets
                // left 0 and right 5dp; the middle gets 5dp on both sides; every cell gets 10dp on
                // top.
                if ((position + 1) % 3 == 0) {
                    layoutParams.setMargins((int) DisplayUtil.dpToPx(mActivity, 5), (int) DisplayUtil.dpToPx(mActivity, 10), (int) DisplayUtil.dpToPx(mActivity, 0), 0);
                } else {
                    if (position % 3 == 0) {
                        layoutParams.setMargins((int) DisplayUtil.dpToPx(mActivity, 0), (int) DisplayUtil.dpToPx(mActivity, 10), (int) DisplayUtil.dpToPx(mActivity, 5), 0);
                    } else {
                        layoutParams.setMargins((int) DisplayUtil.dpToPx(mActivity, 5), (int) DisplayUtil.dpToPx(mActivity, 10), (int) DisplayUtil.dpToPx(mActivity, 5), 0);
                    }
                }
                rootFL.setLayoutParams(layoutParams);
                // The icon is hidden first because views are reused; only a video cell turns it
                // back on.
                ivVideoIcon.setVisibility(View.GONE);
                if (position == 0) {
                    if (!TextUtils.isEmpty(evaluateBean.getVideoUrl())) {
                        Glide.with((Activity) mActivity).load(evaluateBean.getVideoUrl()).into(picture);
                        ivVideoIcon.setVisibility(View.VISIBLE);
                    } else {
                        Glide.with((Activity) mActivity).load(url).into(picture);
                    }
                } else {
                    Glide.with((Activity) mActivity).load(url).into(picture);
                }
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(evaluateBean.getVideoUrl())) {
                            // With a video, picture cell p is index p - 1 in the list without the
                            // video. For example, for video, pic1, pic2, tapping position 2 opens
                            // [pic1, pic2] at index 1.
                            if (position == 0) {
                                VideoPreviewActivity.open(mActivity, evaluateBean.getVideoUrl(), false);
                            } else {
                                // 第一项为视频，图片从下标1开始
                                ZoomActivity.open(mActivity, new ArrayList<>(allPictures.subList(1, allPictures.size())), position - 1);
                            }
                        } else {
                            // Without a video the grid positions and the picture indices are the
                            // same, so the full list is passed as it is.
                            ZoomActivity.open(mActivity, (ArrayList<String>) allPictures, position);
                        }
                    }
                });
            }
        };
        // Three columns, which matches the % 3 column logic used for the margins.
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 3));
        recyclerView.setAdapter(pictureVideoAdapter);

    }

    /**
     * 测试
     */
    private void testData() {
        // Builds the rows locally from the order's products, with fixed text, video and two
        // pictures each, and no request.
        mBusinessBean = new BusinessBean();
        mBusinessBean.setAvatar(mOrderBean.getShopAvatar());
        mBusinessBean.setName(mOrderBean.getShopName());
        mBusinessBean.setLevel(mOrderBean.getShopLevel());

        for (int i = 0; i < mOrderBean.getProductList().size(); i++) {
            ProductBean product = mOrderBean.getProductList().get(i);
            product.setImage(product.getImage());
            product.setName(product.getName());
            product.setPrice(product.getPrice());

            ProductSpecBean specBean = new ProductSpecBean();
            specBean.setName(product.getCurrentProductSpecBean().getName());
            specBean.setId(product.getCurrentProductSpecBean().getId());
            product.setCurrentProductSpecBean(specBean);

            product.setBuyNum(product.getBuyNum());
            ProductEvaluateBean mEvaluateBean = new ProductEvaluateBean();
            mEvaluateBean.setProduct(product);

            mEvaluateBean.setTextContent("鞋子不错哦!");
            mEvaluateBean.setVideoUrl("test.mp4");
            List<String> list = new ArrayList<>();
            for (int j = 0; j < 2; j++) {
                list.add("https://ss1.bdstatic.com/70cFvXSh_Q1YnxGkpoWK1HF6hhy/it/u=2787189150,2579328215&fm=26&gp=0.jpg");
            }
            mEvaluateBean.setPictureList(list);

            mEvaluateList.add(mEvaluateBean);
        }
    }

    /**
     * The order_bean and order_belong extras set here are the ones initData reads.
     */
    public static void open(Activity activity, OrderBean orderBean, int orderBelong) {
        Intent intent = new Intent();
        intent.setClass(activity, OrderEvaluateActivity.class);
        intent.putExtra("order_bean", orderBean);
        intent.putExtra("order_belong", orderBelong);
        activity.startActivity(intent);
    }
}
