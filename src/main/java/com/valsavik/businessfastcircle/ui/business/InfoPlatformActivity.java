/*
 * Shows one shop's information screen: a banner carousel and a paged list of articles, both loaded
 * from the server for the shop id passed in through open(). initData reads that id and starts the
 * banner request and the first article request together under one progress dialog. The
 * pull-to-refresh and load-more listeners set mPage and mDataStatus before each call to getData,
 * and the article callbacks read both fields when the response arrives to decide whether to
 * replace or extend mArticleList. showRecycleView builds the adapter on the first successful load
 * and afterwards only notifies it of changes. Failed load-more requests roll mPage back, so the
 * next attempt asks for the same page again.
 */
package com.valsavik.businessfastcircle.ui.business;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.ArticleBean;
import com.valsavik.businessfastcircle.bean.BannerBean;
import com.valsavik.businessfastcircle.event.UpdateBusinessCenterReadEvent;
import com.valsavik.businessfastcircle.event.UpdateUserInfoEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.util.CustomDialogUtil;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.StyleUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.widget.BannerLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息平台
 */
public class InfoPlatformActivity extends BaseActivity {
    private static final String TAG = InfoPlatformActivity.class.getSimpleName();

    /**
     * Mode of the pending article request: STATUS_REFRESH clears mArticleList on success and ends
     * the refresh header, while STATUS_LOAD appends, ends the footer and undoes the page increment
     * on failure.
     */
    private static final int STATUS_REFRESH = 1, STATUS_LOAD = 2;
    private LinearLayout mBackLL;//返回
    private TextView mTitleTV;//标题
    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView mArticleRV;//文章列表
    private View mNoResultLayout;//没有内容
    private BannerLayout mBannerLayout;
    private String mShopId;
    /**
     * Both values are written by the listeners just before getData and read again inside its
     * callbacks, not captured per request; mPage starts at 1 because the first request is for page
     * one.
     */
    private int mDataStatus = STATUS_REFRESH, mPage = 1;
    private RecyclerCommonAdapter<ArticleBean> mArticleAdapter;
    private List<ArticleBean> mArticleList =new ArrayList<>();
    /**
     * Filled in step with mBannerPictureList, so index i in both lists refers to the same banner.
     */
    private List<BannerBean> mBannerList = new ArrayList<>();
    private List<String> mBannerPictureList = new ArrayList<>();

    @Override
    protected int getContentViewId() {
        return R.layout.activity_info_platform;
    }

    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.info_paltform));

        mSmartRefreshLayout = (SmartRefreshLayout) byId(R.id.srl_activity_info_platform);
        StyleUtil.setSmartRefreshStyle(mActivity, mSmartRefreshLayout);
        mArticleRV = (RecyclerView) byId(R.id.rv_activity_info_platform);
        mNoResultLayout = byId(R.id.layout_content_empty);

        mBannerLayout = (BannerLayout)byId(R.id.bl_activity_info_platform);
        //设置banner高度为屏幕宽度的36%
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBannerLayout.getLayoutParams();
        params.width = DisplayUtil.getScreenWidth(mActivity);
        // Keeps the 750:270 aspect ratio against the full screen width; for a 1080 px wide screen,
        // 1080 * 270 / 750 = 388.8, which the int cast truncates to 388 px.
        params.height = (int)(params.width * 270.0f / 750.0f);
        mBannerLayout.setLayoutParams(params);
    }

    @Override
    public void initData() {
        // Set by open(); this id is sent with both requests and is also the id carried by the
        // read-state event after a successful article load.
        mShopId = getIntent().getStringExtra("shop_id");
        // One dialog covers both requests started below; each callback hides the progress when it
        // finishes.
        CustomDialogUtil.showProgress(mActivity, getString(R.string.in_loading));
        getBanner();
        getData();
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh restarts at page 1 and, once it succeeds, clears the list before
                // adding the new page.
                mPage = 1;
                mDataStatus = STATUS_REFRESH;
                getData();
            }
        });
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is advanced before the request; every failure path for STATUS_LOAD
                // decrements it again.
                mPage++;
                mDataStatus = STATUS_LOAD;
                getData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_top_bar_back ://返回
                finish();
                break;
        }
    }

    /**
     * 获取信息平台banner
     */
    private void getBanner() {
        // The parameters are passed through RequestManager.encryptParams before being sent, and
        // the raw map is only logged.
        Map<String, String> params = new HashMap<>();
        params.put("shopId", mShopId);
        params.put("type", "2");
        LogUtil.e(TAG, params.toString());
        RetrofitRequestInterface requestInterface = RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class);
        requestInterface.getBanner(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String response) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, response);
                try {
                    JSONObject obj = new JSONObject(response);
                    String info = obj.getString("info");
                    int code = obj.getInt("code");
                    // Code 0 is the only success case; any other code shows the server's info text
                    // and leaves the banner untouched.
                    if (code == 0) {
                        JSONObject data = obj.getJSONObject("data");
                        JSONArray banners = data.getJSONArray("lunboList");
                        // Banners are appended without clearing first, which is sound here because
                        // getBanner is only called once, from initData.
                        for (int i = 0; i < banners.length(); i++) {
                            JSONObject banner = banners.getJSONObject(i);
                            BannerBean bannerBean = new BannerBean();
                            bannerBean.setId(banner.getString("id"));
                            bannerBean.setPictureUrl(banner.getString("picture"));
                            mBannerList.add(bannerBean);
                            mBannerPictureList.add(bannerBean.getPictureUrl());
                        }

                        // With an empty lunboList the banner keeps whatever visibility the layout
                        // gives it; it is only made visible when there is at least one picture.
                        if (mBannerPictureList.size() > 0) {
                            mBannerLayout.setVisibility(View.VISIBLE);
                            mBannerLayout.setViewUrls(mBannerPictureList);//显示幻灯片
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
            public void onError(Throwable t) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, t.getMessage());
                // A missing connection and a failure while connected get different messages; this
                // check runs after the request failed, not before it was sent.
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * 获取文章列表
     */
    private void getData() {
        Map<String, String> params = new HashMap<>();
        // Needs AccountManager.sUserBean to be set before the screen opens, since its id is read
        // without a null check.
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("shopId", mShopId);
        params.put("page", mPage+"");
        // Asks for 10 articles per page; for example, the third load-more after the first page
        // sends page 4 with pageCount 10.
        params.put("pageCount", "10");
        LogUtil.e(TAG, params.toString());
        RetrofitRequestInterface requestInterface = RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class);
        requestInterface.getShopmessageList(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String response) {
                CustomDialogUtil.hideProgress();
                LogUtil.e(TAG, response);
                // The header or footer is stopped before parsing, so the spinner ends even when
                // the body is malformed or the code is non-zero.
                switch (mDataStatus) {
                    case STATUS_REFRESH ://刷新
                        mSmartRefreshLayout.finishRefresh();
                        break;
                    case STATUS_LOAD ://加载
                        mSmartRefreshLayout.finishLoadMore();
                        break;
                }
                try {
                    JSONObject obj = new JSONObject(response);
                    String info = obj.getString("info");
                    int code = obj.getInt("code");
                    if (code == 0) {
                        //已读，未读
                        EventBus.getDefault().post(new UpdateUserInfoEvent());
                        UpdateBusinessCenterReadEvent readEvent = new UpdateBusinessCenterReadEvent();
                        readEvent.setId(mShopId);
                        readEvent.setType(1);
                        EventBus.getDefault().post(readEvent);

                        // Clearing only after a successful refresh means a failed refresh keeps
                        // the articles already on screen.
                        if (mDataStatus == STATUS_REFRESH) {
                            mArticleList.clear();
                        }

                        JSONObject data = obj.getJSONObject("data");
                        JSONArray shopMessageList = data.getJSONArray("shopMessageList");
                        // A load-more page with no items adds nothing; the empty view below
                        // depends on the whole list, so it appears only when no article has been
                        // loaded at all.
                        for (int i = 0; i < shopMessageList.length(); i++) {
                            JSONObject shopMessage = shopMessageList.getJSONObject(i);
                            ArticleBean articleBean = new ArticleBean();
                            articleBean.setId(shopMessage.getString("id"));
                            articleBean.setImage(shopMessage.getString("image"));
                            articleBean.setTitle(shopMessage.getString("title"));
                            articleBean.setCreateTime(shopMessage.getString("creativeTime"));
                            mArticleList.add(articleBean);
                        }
                        // The empty view and the list are updated together, so the adapter is also
                        // created when the first page is empty.
                        if (mArticleList.size() > 0) {
                            mNoResultLayout.setVisibility(View.GONE);
                        } else {
                            mNoResultLayout.setVisibility(View.VISIBLE);
                        }
                        showRecycleView();
                    } else {
                        // Undoes the earlier increment: at page 2, load-more sets 3; if the server
                        // rejects it, mPage returns to 2 and the next load-more asks for 3 again.
                        if (mDataStatus == STATUS_LOAD) {
                            mPage--;
                        }
                        ToastUtil.showShort(mActivity, info);
                    }
                } catch (JSONException e) {
                    // Same rollback for a response that cannot be parsed, so a broken page is
                    // requested again rather than skipped.
                    if (mDataStatus == STATUS_LOAD) {
                        mPage--;
                    }
                    e.printStackTrace();
                    LogUtil.e(TAG, e.getMessage());
                    ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                }
            }

            @Override
            public void onError(Throwable t) {
                CustomDialogUtil.hideProgress();
                LogUtil.e(TAG, t.getMessage());
                switch (mDataStatus) {
                    case STATUS_REFRESH ://刷新
                        mSmartRefreshLayout.finishRefresh();
                        break;
                    case STATUS_LOAD ://加载
                        mSmartRefreshLayout.finishLoadMore();
                        // Only load-more rolls back; a failed refresh leaves mPage at 1, as the
                        // refresh listener already set it.
                        mPage--;
                        break;
                }
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * 显示文章列表
     */
    private void showRecycleView() {
        // The first call sets the layout manager and attaches the adapter built over mArticleList;
        // later calls only notify it, because the same list is cleared or appended to in place.
        if (mArticleAdapter == null) {
            mArticleAdapter = new RecyclerCommonAdapter<ArticleBean>(mActivity, R.layout.item_collect_article, mArticleList) {
                @Override
                protected void convert(ViewHolder holder, final ArticleBean articleBean, int position) {
                    // Each row binds the cover image through Glide, then the title and creation
                    // time, from the article at that position.
                    Glide.with(mActivity)
                            .load(articleBean.getImage())
                            .into((ImageView) holder.getView(R.id.iv_item_collect_article_cover));
                    holder.setText(R.id.tv_item_collect_article_title, articleBean.getTitle());
                    holder.setText(R.id.tv_item_collect_article_time, articleBean.getCreateTime());
                    // The listener is set again on every bind and captures this row's bean, so a
                    // recycled view always opens the article it currently shows.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArticleDetailActivity.open(mActivity, articleBean.getId());
                        }
                    });
                }
            };

            mArticleRV.setLayoutManager(new LinearLayoutManager(mActivity));
            mArticleRV.setAdapter(mArticleAdapter);
        } else {
            mArticleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Entry point for this screen; the shop id put here under "shop_id" is the one initData reads
     * back.
     */
    public static void open(Activity activity, String shopId) {
        Intent intent = new Intent(activity, InfoPlatformActivity.class);
        intent.putExtra("shop_id", shopId);
        activity.startActivity(intent);
    }
}
