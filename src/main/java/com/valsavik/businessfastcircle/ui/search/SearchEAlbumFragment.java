/*
 * Shows keyword search results for e-albums as a two-column grid inside a SmartRefreshLayout.
 * Pulling down reloads page 1 and pulling up fetches the next page. Both listeners set mPage and
 * mDataStatus and then call search(). Its asynchronous callback reads those same fields to decide
 * which indicator to stop, whether to replace or extend mEAlbumList, and whether to step the page
 * back. It then hands the list to showEAlbumRecycleView(), which builds the adapter once or
 * redraws it. initView() must run before updateKeyword() or initEvent(), since both use
 * mSmartRefreshLayout.
 */
package com.valsavik.businessfastcircle.ui.search;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.bean.EAlbumBean;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.business.EAlbumPreviewActivity3;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchEAlbumFragment extends BaseSearchFragment {
    private static final String TAG = "SearchEAlbumFragment";

    private static final int STATUS_REFRESH = 1;   //刷新状态
    private static final int STATUS_LOAD = 2;      //加载更多状态

    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView mEAlbumRV;
    private RecyclerCommonAdapter<EAlbumBean> mEAlbumAdapter;
    private View mEmptyView;

    /**
     * The callback reads this to choose finishRefresh() or finishLoadMore(), to decide whether
     * mEAlbumList is cleared before a page is added, and to decide whether mPage is stepped back
     * after a failure.
     */
    private int mDataStatus = STATUS_REFRESH; //数据状态，是刷新还是加载
    /**
     * One-based page number sent to the server. It is raised before a load-more request and
     * lowered when that request fails, so a failed request for page 3 leaves mPage at 2 and the
     * next pull-up asks for page 3 again.
     */
    private int mPage = 1;

    /**
     * Only cleared and appended to, never reassigned, so the list handed to the adapter when it is
     * built is the one later pages land in.
     */
    private List<EAlbumBean> mEAlbumList = new ArrayList<>();

    @Override
    protected void updateKeyword(String keyword) {
        mKeyword = keyword;
        // autoRefresh() plays the pull-down animation and fires the OnRefreshListener set in
        // initEvent(), so a new keyword goes through the same page-1 path as a manual pull-down.
        mSmartRefreshLayout.autoRefresh();
    }

    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_search_ealbum;
    }

    @Override
    public void initView() {
        mSmartRefreshLayout = (SmartRefreshLayout) byId(R.id.srl_activity_search_ealbum);
        StyleUtil.setSmartRefreshStyle(mActivity, mSmartRefreshLayout);
        mEAlbumRV = (RecyclerView) byId(R.id.rv_activity_search_ealbum);
        mEmptyView = byId(R.id.layout_no_data);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                mPage = 1;
                mDataStatus = STATUS_REFRESH;
                search();
            }
        });

        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Raised before the request is sent; each failure path in search() lowers it again
                // when mDataStatus is STATUS_LOAD.
                mPage++;
                mDataStatus = STATUS_LOAD;
                search();
            }
        });
    }

    /**
     * Turns the empty placeholder on when there are no items, then builds the grid adapter on the
     * first call or asks the existing one to redraw.
     */
    private void showEAlbumRecycleView() {
        if (mEAlbumList.size() > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }

        // 两列，封面宽高比为 365:480
        int itemWidth = (int) ((DisplayUtil.getScreenWidth(mActivity) - DisplayUtil.dpToPx(mActivity, 10.0F)) / 2.0F);
        // The 10 dp subtracted from the screen width is the 5 dp + 5 dp gap that the margins in
        // convert() leave between the columns. For example, a 1080 px screen at 3x density gives
        // (1080 - 30) / 2 = 525 px wide and 525 * 480 / 365 ≈ 690 px tall.
        int itemHeight = (int) (itemWidth * 480.0F / 365.0F);

        // The adapter captures itemWidth and itemHeight when it is created on the first call, so
        // values computed on later calls do not reach it.
        if (mEAlbumAdapter == null) {
            mEAlbumAdapter = new RecyclerCommonAdapter<EAlbumBean>(mActivity, R.layout.item_ealbum, mEAlbumList) {
                @Override
                protected void convert(ViewHolder holder, EAlbumBean eAlbumBean, int position) {
                    LinearLayout ll_item_album_root = (LinearLayout) holder.getView(R.id.ll_item_album_root);
                    RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(itemWidth, RecyclerView.LayoutParams.WRAP_CONTENT);
                    // position + 1 is even for odd positions, which the two-span grid places on
                    // the right. Each cell gets a 5 dp inner side margin. Positions 0 and 1 get a
                    // 5 dp top margin, and later rows get 10 dp. The cast happens before / 2, so
                    // the halving is integer division, e.g. 30 px becomes 15 px.
                    if ((position + 1) % 2 == 0) { //双数在右侧
                        if (position < 2) { //第一排的话，上间距为5dp
                            lp.setMargins((int) DisplayUtil.dpToPx(mActivity, 5.0F), (int) DisplayUtil.dpToPx(mActivity, 10.0F) / 2, 0, 0);
                        } else { //其他排的话，上间距为10dp
                            lp.setMargins((int) DisplayUtil.dpToPx(mActivity, 10.0F) / 2, (int) DisplayUtil.dpToPx(mActivity, 10.0F), 0, 0);
                        }
                    } else { //单数在左侧
                        if (position < 2) { //第一排的话，上间距为5dp
                            lp.setMargins(0, (int) DisplayUtil.dpToPx(mActivity, 5.0F), (int) DisplayUtil.dpToPx(mActivity, 10.0F) / 2, 0);
                        } else { //其他排的话，上间距为10dp
                            lp.setMargins(0, (int) DisplayUtil.dpToPx(mActivity, 10.0F), (int) DisplayUtil.dpToPx(mActivity, 10.0F) / 2, 0);
                        }
                    }
                    ll_item_album_root.setLayoutParams(lp);

                    FrameLayout fl_item_album_cover = (FrameLayout) holder.getView(R.id.fl_item_album_cover);
                    LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) fl_item_album_cover.getLayoutParams();
                    // Forcing the cover frame to the computed size keeps every cover at 365:480,
                    // whatever the size of the loaded image.
                    lp1.width = itemWidth;
                    lp1.height = itemHeight;
                    fl_item_album_cover.setLayoutParams(lp1);
                    Glide.with(mActivity).load(eAlbumBean.getCover()).into((ImageView) holder.getView(R.id.iv_item_ealbum_cover));
                    // In search results the like icon and like count are hidden, so only the cover
                    // and issue text appear.
                    holder.setVisible(R.id.iv_item_ealbum_like, false);
                    holder.setText(R.id.tv_item_ealbum_like_issue, eAlbumBean.getIssue());
                    holder.setVisible(R.id.tv_item_ealbum_like_num, false);
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EAlbumPreviewActivity3.open(mActivity, eAlbumBean, 1, "");
                        }
                    });
                }
            };

            GridLayoutManager griddlayoutManager = new GridLayoutManager(mActivity, 2);
            mEAlbumRV.setLayoutManager(griddlayoutManager);
            mEAlbumRV.setAdapter(mEAlbumAdapter);
        } else {
            mEAlbumAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 搜索电子杂志
     */
    private void search() {
        // Every request carries the current keyword and page with a fixed page size of 10. The map
        // is passed through RequestManager.encryptParams() before sending.
        Map<String, String> map = new HashMap<>();
        map.put("keyword", mKeyword);
        map.put("page", mPage + "");
        map.put("pageCount", "10");
        LogUtil.e(TAG, map.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).search(RequestManager.encryptParams(map)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String data) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, data);
                // The indicator is stopped before parsing, so it also ends when the body is
                // malformed or reports an error.
                switch (mDataStatus) {
                    case STATUS_REFRESH:
                        mSmartRefreshLayout.finishRefresh();
                        break;
                    case STATUS_LOAD:
                        mSmartRefreshLayout.finishLoadMore();
                        break;
                }

                try {
                    JSONObject object = new JSONObject(data);
                    // info is read before code, so a body without info ends up in the
                    // JSONException branch even when code is 0.
                    String info = object.getString("info");
                    int code = object.getInt("code");
                    if (code == 0) { //请求成功
                        // Items are parsed into a separate list first. A missing id, image, title
                        // or zanNum throws before mEAlbumList is touched, which leaves the shown
                        // results as they were.
                        List<EAlbumBean> pageList = new ArrayList<>();
                        JSONObject object1 = object.getJSONObject("data");
                        JSONArray array = object1.getJSONArray("ealbumList");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object2 = array.getJSONObject(i);
                            EAlbumBean ealbumBean = new EAlbumBean();
                            ealbumBean.setId(object2.getString("id"));
                            ealbumBean.setCover(object2.getString("image"));
                            ealbumBean.setIssue(object2.getString("title"));
                            ealbumBean.setLikeNum(object2.getInt("zanNum"));
                            // music and remark are optional. A missing music leaves the bean's
                            // music id unset, while a missing remark becomes an empty string.
                            if (object2.has("music")) {
                                ealbumBean.setMusicId(object2.getString("music"));
                            }
                            if (object2.has("remark")) {
                                ealbumBean.setRemark(object2.getString("remark"));
                            } else {
                                ealbumBean.setRemark("");
                            }
                            pageList.add(ealbumBean);
                        }
                        // A refresh replaces the results and a load-more appends to them. A
                        // refresh that returns an empty array empties the list and shows the
                        // placeholder.
                        if (mDataStatus == STATUS_REFRESH) {
                            mEAlbumList.clear();
                        }
                        mEAlbumList.addAll(pageList);
                        showEAlbumRecycleView();
                    } else { //请求失败
                        ToastUtil.showShort(mActivity, info);
                        // Only a failed load-more rolls the page back; a failed refresh keeps the
                        // previous results on screen.
                        if (mDataStatus == STATUS_LOAD) {
                            mPage--;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, e.getMessage());
                    ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                    if (mDataStatus == STATUS_LOAD) {
                        mPage--;
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, error.getMessage());
                // A transport failure stops the matching indicator, and for load-more it steps the
                // page back inside the same case.
                switch (mDataStatus) {
                    case STATUS_REFRESH:
                        mSmartRefreshLayout.finishRefresh();
                        break;
                    case STATUS_LOAD:
                        mSmartRefreshLayout.finishLoadMore();
                        mPage--;
                        break;
                }
                // The message distinguishes no connection at all from a server call that failed
                // while a network was present.
                if (!NetworkUtil.isConnected()) { //没有网络
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else { //网络正常
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    private void testData() {
        for (int i = 0; i < 5; i++) {
            EAlbumBean eAlbumBean = new EAlbumBean();
            eAlbumBean.setCover("http://img0.imgtn.bdimg.com/it/u=1385917500,1987005480&fm=26&gp=0.jpg");
            eAlbumBean.setIssue("2019年第5期");
            if (i % 2 == 0) {
                eAlbumBean.setLiked(0);
                eAlbumBean.setLikeNum(1500);
            } else {
                eAlbumBean.setLikeNum(1000);
            }
            mEAlbumList.add(eAlbumBean);
        }
    }
}
