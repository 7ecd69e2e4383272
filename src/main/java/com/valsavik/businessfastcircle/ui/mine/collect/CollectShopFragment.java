/*
 * Shows the shops the current user has collected, loading them ten per page into a RecyclerView
 * with pull-to-refresh, load-more and an optional keyword from the search base class. Refresh and
 * load-more both go through getData, and mPage and mDataStatus tell its shared callbacks whether
 * to end the refresh or the load-more animation, whether to clear the list first, and whether to
 * roll the page back on failure. When the "collect_article" argument is "collect", nothing loads
 * until a non-empty keyword arrives through updateKeyword. Long-pressing a shop opens a confirm
 * prompt that cancels the collection and reloads the list. The fragment is subscribed to EventBus
 * from initData until onDestroy.
 */
package com.valsavik.businessfastcircle.ui.mine.collect;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.bean.BusinessBean;
import com.valsavik.businessfastcircle.event.UpdateCollectEvent;
import com.valsavik.businessfastcircle.event.UpdateUserInfoEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.business.ShopHomepageActivity;
import com.valsavik.businessfastcircle.ui.search.BaseSearchFragment;
import com.valsavik.businessfastcircle.util.CustomDialogUtil;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.StyleUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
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

public class CollectShopFragment extends BaseSearchFragment {
    private static final String TAG = "CollectShopFragment";

    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView mShopRV;
    private View mNoResultLayout;

    /**
     * Created anew on each prompt that is opened, so it is null until the first long press.
     */
    private PopupWindow mTipPopupWindow;

    private static final int STATUS_REFRESH = 1;
    private static final int STATUS_LOAD = 2;
    /**
     * Set by the refresh and load-more listeners just before getData, and read when the reply
     * arrives to pick which animation to finish.
     */
    private int mDataStatus = STATUS_REFRESH;

    //商家列表
    private RecyclerCommonAdapter<BusinessBean> mShopAdapter;
    /**
     * The adapter keeps this same list instance, so it must only be cleared or added to, never
     * reassigned, or notifyDataSetChanged would not show the new items.
     */
    private List<BusinessBean> mShopList = new ArrayList<>();
    /**
     * One-based page index sent with each request; refresh resets it to 1 and load-more advances
     * it before the request.
     */
    private int mPage = 1;

    /**
     * Taken from the "collect_article" argument in initData; the value "collect" holds back all
     * loading while the keyword is empty.
     */
    private String mFromCollect;

    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_collect_shop;
    }

    @Override
    public void initView() {
        mSmartRefreshLayout = (SmartRefreshLayout) byId(R.id.srl_fragment_collect_shop);
        // Styling is applied before any listener is set in initEvent, which the base class is
        // expected to call after this method.
        StyleUtil.setSmartRefreshStyle(mActivity, mSmartRefreshLayout);
        mShopRV = (RecyclerView) byId(R.id.rv_fragment_collect_shop);
        mNoResultLayout = byId(R.id.layout_content_empty);
    }

    @Override
    public void initData() {
        // The subscription lets updateCollectEvent reload the list and stays in place until
        // onDestroy unregisters it.
        EventBus.getDefault().register(CollectShopFragment.this);

        mFromCollect = getArguments().getString("collect_article");
        // Any other value loads page 1 at once behind a progress dialog; "collect" only shows the
        // empty layout and waits for a keyword.
        if (!mFromCollect.equals("collect")) {
            CustomDialogUtil.showProgress(mActivity, getString(R.string.in_loading));
            getData();
        } else {
            mNoResultLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initEvent() {
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                mPage = 1;
                mDataStatus = STATUS_REFRESH;
                // With "collect" and no keyword there is nothing to search, so the refresh ends at
                // once without a request.
                if (mFromCollect.equals("collect") && TextUtils.isEmpty(mKeyword)) {
                    mNoResultLayout.setVisibility(View.VISIBLE);
                    mSmartRefreshLayout.finishRefresh();
                } else {
                    getData();
                }
            }
        });

        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // The page is advanced before the request so that getData sends the next page; for
                // example, a load-more from page 2 asks for page 3.
                ++mPage;
                mDataStatus = STATUS_LOAD;
                if (mFromCollect.equals("collect") && TextUtils.isEmpty(mKeyword)) {
                    mNoResultLayout.setVisibility(View.VISIBLE);
                    // Undoes the increment above so the next load-more asks for the same page
                    // again.
                    --mPage;
                    mSmartRefreshLayout.finishLoadMore();
                } else {
                    getData();
                }
            }
        });
    }

    private void getData() {
        Map<String, String> params = new HashMap<>();
        // The user id is only sent when a user is logged in.
        if (AccountManager.sUserBean != null) {
            params.put("userId", AccountManager.sUserBean.getId());
        }
        params.put("type", "1");
        params.put("page", "" + mPage);
        params.put("pageCount", "10");
        // The keyword parameter is left out when the keyword is empty.
        if (!mKeyword.equals("")) {
            params.put("keyword", mKeyword);
        }

        LogUtil.e(TAG, params.toString());

        RequestManager.mRetrofitManager
                .createRequest(RetrofitRequestInterface.class)
                .myCollection(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String data) {
                        // The progress dialog is hidden before the isAdded check so that the
                        // dialog opened in initData does not remain on screen after the fragment
                        // is gone.
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, data);
                        // An answer that arrives after the user has left the collection is ignored.
                        if (!isAdded()) {
                            return;
                        }
                        // Exactly one animation is finished, matching the action that started this
                        // request.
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
                            JSONObject jsonObject = new JSONObject(data);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                // A refresh replaces the whole list with page 1, while a load-more
                                // appends, so after pages 1 and 2 the list holds up to 20 shops.
                                if (mDataStatus == STATUS_REFRESH) {
                                    mShopList.clear();
                                }
                                JSONArray array = jsonObject
                                        .getJSONObject("data")
                                        .getJSONArray("collectList");
                                // Each entry's shop fields are read with getString and getInt,
                                // which throw on a missing key; that jumps to the catch block, and
                                // shops already added from this page remain in mShopList without
                                // the adapter being told.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject boutiqueJson = array.getJSONObject(i);
                                    BusinessBean businessBean = new BusinessBean();

                                    JSONObject shopObject = boutiqueJson.getJSONObject("shop");
                                    businessBean.setId(shopObject.getString("id"));
                                    businessBean.setAvatar(shopObject.getString("headPic"));
                                    businessBean.setName(shopObject.getString("name"));
                                    businessBean.setLevel(shopObject.getInt("typeLevel"));
                                    businessBean.setCollectNum(shopObject.getInt("collectNo"));
                                    mShopList.add(businessBean);
                                }
                                // The empty layout follows the whole list, so a load-more that
                                // returns nothing still hides it when earlier pages had shops.
                                if (mShopList.size() > 0) {
                                    mNoResultLayout.setVisibility(View.GONE);
                                } else {
                                    mNoResultLayout.setVisibility(View.VISIBLE);
                                }
                                showShopRecycleView();
                            } else {
                                // A non-zero code on load-more moves the page back, so a failed
                                // request for page 3 leaves mPage at 2 and the next load-more asks
                                // for page 3 again.
                                if (mDataStatus == STATUS_LOAD) {
                                    --mPage;
                                }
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
                        // An answer that arrives after the user has left the collection is ignored.
                        if (!isAdded()) {
                            return;
                        }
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
                        // Same rollback as for a non-zero code, so a network failure during
                        // load-more does not skip a page.
                        if (mDataStatus == STATUS_LOAD) {
                            --mPage;
                        }
                        // Connectivity is checked only after the failure to choose the message: no
                        // network, or a server error.
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * 取消收藏
     *
     * @param shopId
     */
    private void cancelCollect(String shopId) {
        Map<String, String> params = new HashMap<>();
        // Unlike getData, the user id is read without a null check, so this must only run while a
        // user is logged in.
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("mainId", shopId);
        params.put("type", "1");

        LogUtil.e(TAG, params.toString());
        RequestManager
                .mRetrofitManager
                .createRequest(RetrofitRequestInterface.class)
                .cancelCollect(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String data) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, data);
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                // The reply must carry a "data" string; if it is missing,
                                // getString throws and the success path ends in the JSONException
                                // branch.
                                jsonObject.getString("data");
                                mPage = 1;
                                mDataStatus = STATUS_REFRESH;
                                // The list is reloaded from page 1 so the cancelled shop
                                // disappears and the page count starts over.
                                getData();
                                EventBus.getDefault().post(new UpdateUserInfoEvent());
                                // This fragment is itself subscribed to this event, so besides the
                                // direct getData above, updateCollectEvent also starts an
                                // autoRefresh here.
                                EventBus.getDefault().post(new UpdateCollectEvent());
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

    private void showShopRecycleView() {
        // The adapter is built on the first successful load only; later loads change mShopList and
        // just notify.
        if (mShopAdapter == null) {
            mShopAdapter = new RecyclerCommonAdapter<BusinessBean>(mActivity, R.layout.item_collect_shop, mShopList) {
                @Override
                protected void convert(ViewHolder holder, final BusinessBean businessBean, int position) {
                    // Views are recycled, so every bound field and both listeners are set again
                    // for the bean at this position.
                    Glide.with(mActivity).load(businessBean.getAvatar()).into((RoundedImageView) holder.getView(R.id.riv_item_collect_shop_avatar));
                    holder.setText(R.id.tv_item_collect_shop_business_name, businessBean.getName());
                    holder.setText(R.id.tv_layout_level_level, "" + businessBean.getLevel());
                    holder.setText(R.id.tv_item_collect_shop_collect_num, "" + businessBean.getCollectNum());
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ShopHomepageActivity.open(mActivity, businessBean.getId());
                        }
                    });
                    holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            showTipPopupWindow(businessBean.getId());
                            // Returning true consumes the long press, so the click listener does
                            // not also open the shop homepage.
                            return true;
                        }
                    });
                }
            };
            mShopRV.setLayoutManager(new LinearLayoutManager(mActivity));
            mShopRV.setAdapter(mShopAdapter);
        } else {
            mShopAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 长摁弹出是否删除此收藏的店铺
     */
    private void showTipPopupWindow(final String id) {
        // A second call while the prompt is showing closes it instead of opening another one.
        if (mTipPopupWindow != null && mTipPopupWindow.isShowing()) {
            mTipPopupWindow.dismiss();
        } else {
            // Inflated without a parent because the PopupWindow, not a view group, holds the
            // content.
            View contentView = mInflater.inflate(R.layout.popwindow_prompt_operate_two, null);

            TextView tv_popup_prompt = (TextView) contentView.findViewById(R.id.tv_popwindow_prompt_operate_two_prompt);
            TextView tv_operate_one = (TextView) contentView.findViewById(R.id.tv_popwindow_prompt_operate_two_operate_one);
            TextView tv_operate_two = (TextView) contentView.findViewById(R.id.tv_popwindow_prompt_operate_two_operate_two);
            tv_operate_one.setText(R.string.cancel);
            tv_operate_two.setText(R.string.confirm);
            tv_operate_two.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue));
            tv_popup_prompt.setText(R.string.confirm_cancel_collect_shop);

            tv_operate_one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTipPopupWindow.dismiss();
                }
            });
            tv_operate_two.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The collection is cancelled with the id captured when the prompt was opened,
                    // and the prompt closes right away without waiting for the reply.
                    cancelCollect(id);
                    mTipPopupWindow.dismiss();
                }
            });

            // MATCH_PARENT for both width and height, so the prompt covers the whole screen.
            mTipPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            //在最底层的根视图布局上显示对话框
            mTipPopupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
        }
    }

    private void testData() {
        // Appends five identical entries with avatar, name, level 1 and 12 collections but no id,
        // without clearing the list or notifying the adapter.
        for (int i = 0; i < 5; i++) {
            BusinessBean businessBean = new BusinessBean();
            businessBean.setAvatar("https://ss0.bdstatic.com/70cFvHSh_Q1YnxGkpoWK1HF6hhy/it/u=970020308,4065631646&fm=26&gp=0.jpg");
            businessBean.setName("生意部有限公司");
            businessBean.setLevel(1);
            businessBean.setCollectNum(12);
            mShopList.add(businessBean);
        }
    }

    @Override
    protected void updateKeyword(String str) {
        // Stores the keyword that getData and both listeners read.
        mKeyword = str;
        // An empty keyword shows the empty layout and leaves the list as it is; any other keyword
        // starts an autoRefresh, which runs the refresh listener and reloads from page 1 with the
        // keyword.
        if (TextUtils.isEmpty(mKeyword)) {
            mNoResultLayout.setVisibility(View.VISIBLE);
        } else {
            mSmartRefreshLayout.autoRefresh();
        }
    }

    /**
     * Runs on the main thread because it starts a refresh animation on the view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCollectEvent(UpdateCollectEvent event) {
        mSmartRefreshLayout.autoRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData so the bus does not keep delivering events to a
        // destroyed fragment.
        EventBus.getDefault().unregister(CollectShopFragment.this);
    }
}
