/*
 * Runs a paged keyword search for VR items and shows the results in a two-column grid with
 * pull-to-refresh and load-more. A refresh or a keyword change resets to page 1, and load-more
 * moves to the next page; both call search(). search() sends the request, and its callback reads
 * mDataStatus to decide whether to clear or append to mVRList, then calls showEAlbumRecycleView()
 * to redraw. initView and initEvent must run before updateKeyword, because it relies on the
 * refresh layout and its listener.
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
import com.valsavik.businessfastcircle.bean.VRBean;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.VRActivity;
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

public class SearchVRFragment extends BaseSearchFragment {

    private static final String TAG = "SearchVRFragment";

    /**
     * Mode of the request in flight: the callbacks use it to choose finishRefresh or
     * finishLoadMore, to clear the list or append to it, and to roll back mPage on failure.
     */
    private static final int STATUS_REFRESH = 1;
    private static final int STATUS_LOAD = 2;

    private int mDataStatus = STATUS_REFRESH;
    /**
     * 1-based page number sent to the server; each failed load-more decrements it, so afterwards
     * it points at the last page that loaded.
     */
    private int mPage = 1;

    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView mVRRV;
    private RecyclerCommonAdapter<VRBean> mVRAdapter;
    /**
     * Data list the adapter is built over; it is cleared and appended in place, never reassigned.
     */
    private List<VRBean> mVRList = new ArrayList<>();

    private View mEmptyView;

    @Override
    protected void updateKeyword(String keyword) {
        mKeyword = keyword;
        // autoRefresh triggers the OnRefreshListener set in initEvent, which resets the page and
        // runs search() with the new keyword.
        mSmartRefreshLayout.autoRefresh();
    }

    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_search_vr;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        mSmartRefreshLayout = (SmartRefreshLayout) byId(R.id.srl_activity_search_vr);
        StyleUtil.setSmartRefreshStyle(mActivity, mSmartRefreshLayout);
        mVRRV = (RecyclerView) byId(R.id.rv_activity_search_vr);
        mEmptyView = byId(R.id.layout_no_data);
    }

    @Override
    public void initEvent() {
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh always restarts at page 1, so the success path can replace the whole
                // list.
                mPage = 1;
                mDataStatus = STATUS_REFRESH;
                search();
            }
        });
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is advanced before the request so search() asks for the next page; each
                // failure path decrements it again.
                mPage++;
                mDataStatus = STATUS_LOAD;
                search();
            }
        });
    }

    /**
     * Runs after each successful parse: it toggles the no-data view, builds the adapter and grid
     * once, and afterwards only notifies that the data changed.
     */
    private void showEAlbumRecycleView() {
        if (mVRList.size() > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
        // Two columns share the screen minus a 10dp gutter, and the cover keeps a 365:480 aspect.
        // Example: width 1080px, 10dp = 30px, gives coverWidth (1080-30)/2 = 525 and coverHeight
        // 525*480/365 ≈ 690.
        final int coverWidth = (int) ((DisplayUtil.getScreenWidth(mActivity) - DisplayUtil.dpToPx(mActivity, 10)) / 2.0f);
        final int coverHeight = (int) (coverWidth * 480.0f / 365.0f);
        if (mVRAdapter == null) {
            mVRAdapter = new RecyclerCommonAdapter<VRBean>(mActivity, R.layout.item_vr_list, mVRList) {
                @Override
                protected void convert(ViewHolder holder, final VRBean vrBean, int position) {
                    LinearLayout rootView = holder.getView(R.id.ll_item_vr_list_root);
                    RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(coverWidth, RecyclerView.LayoutParams.WRAP_CONTENT);
                    // Odd positions are the right column and positions 0–1 are the first row. The
                    // right column gets a 5dp left margin and the left column a 5dp right margin,
                    // which together make the 10dp gutter subtracted above. The first row uses a
                    // 5dp top margin and later rows 10dp.
                    if ((position + 1) % 2 == 0) {
                        if (position < 2) {
                            params.setMargins((int) DisplayUtil.dpToPx(mActivity, 5), (int) DisplayUtil.dpToPx(mActivity, 10) / 2, 0, 0);
                        } else {
                            params.setMargins((int) DisplayUtil.dpToPx(mActivity, 10) / 2, (int) DisplayUtil.dpToPx(mActivity, 10), 0, 0);
                        }
                    } else {
                        if (position < 2) {
                            params.setMargins(0, (int) DisplayUtil.dpToPx(mActivity, 5), (int) DisplayUtil.dpToPx(mActivity, 10) / 2, 0);
                        } else {
                            params.setMargins(0, (int) DisplayUtil.dpToPx(mActivity, 10), (int) DisplayUtil.dpToPx(mActivity, 10) / 2, 0);
                        }
                    }
                    rootView.setLayoutParams(params);
                    FrameLayout coverView = holder.getView(R.id.fl_item_vr_list_cover);
                    // The cover frame is sized explicitly so every cell keeps the same width and
                    // ratio whatever the image size.
                    LinearLayout.LayoutParams coverParams = (LinearLayout.LayoutParams) coverView.getLayoutParams();
                    coverParams.width = coverWidth;
                    coverParams.height = coverHeight;
                    coverView.setLayoutParams(coverParams);
                    Glide.with(mActivity).load(vrBean.getCover()).into((ImageView) holder.getView(R.id.iv_item_vr_list_cover));
                    holder.setVisible(R.id.iv_item_vr_list_like, false);
                    holder.setText(R.id.tv_item_vr_list_like_issue, vrBean.getTitle());
                    holder.setVisible(R.id.tv_item_vr_list_like_num, false);
                    // Tapping a cell opens VRActivity with that item's url.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VRActivity.open(mActivity, vrBean.getUrl());
                        }
                    });
                }
            };
            GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 2);
            mVRRV.setLayoutManager(layoutManager);
            mVRRV.setAdapter(mVRAdapter);
        } else {
            mVRAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends page mPage of results for mKeyword, 10 items per page. The params map is passed
     * through RequestManager.encryptParams before it is sent.
     */
    private void search() {
        Map<String, String> params = new HashMap<>();
        params.put("keyword", mKeyword);
        params.put("page", mPage + "");
        params.put("pageCount", "10");
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).search(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String response) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, response);
                // The refresh or load indicator is stopped before parsing, so it ends even when
                // parsing throws.
                switch (mDataStatus) {
                    case STATUS_REFRESH:
                        mSmartRefreshLayout.finishRefresh();
                        break;
                    case STATUS_LOAD:
                        mSmartRefreshLayout.finishLoadMore();
                        break;
                }
                try {
                    JSONObject object = new JSONObject(response);
                    // info is read before code is checked, so a response without info goes to the
                    // JSONException branch even when code is 0.
                    String info = object.getString("info");
                    // Only code 0 counts as success; any other code shows info as a toast.
                    if (object.getInt("code") == 0) {
                        List<VRBean> newList = new ArrayList<>();
                        JSONObject data = object.getJSONObject("data");
                        JSONArray view720List = data.getJSONArray("view720List");
                        // Each element's image, title, url and id are required; if one is missing,
                        // getString throws and the whole page is dropped.
                        for (int i = 0; i < view720List.length(); i++) {
                            JSONObject view720Object = view720List.getJSONObject(i);
                            VRBean vrBean = new VRBean();
                            vrBean.setId(view720Object.getString("id"));
                            vrBean.setCover(view720Object.getString("image"));
                            vrBean.setTitle(view720Object.getString("title"));
                            vrBean.setUrl(view720Object.getString("url"));
                            newList.add(vrBean);
                        }
                        // A refresh replaces the list, and a load-more appends to it.
                        if (mDataStatus == STATUS_REFRESH) {
                            mVRList.clear();
                        }
                        mVRList.addAll(newList);
                        showEAlbumRecycleView();
                    } else {
                        ToastUtil.showShort(mActivity, info);
                        // The page number is only rolled back for load-more, since a refresh
                        // always restarts at page 1.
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
            public void onError(Throwable e) {
                DialogUtil.hideProgress();
                // A failed load-more rolls back the page, so the next attempt asks for the same
                // page again.
                if (mDataStatus == STATUS_LOAD) {
                    mPage--;
                }
                LogUtil.e(TAG, e.getMessage());
                switch (mDataStatus) {
                    case STATUS_REFRESH:
                        mSmartRefreshLayout.finishRefresh();
                        break;
                    case STATUS_LOAD:
                        mSmartRefreshLayout.finishLoadMore();
                        break;
                }
                // The connection state picks the message: no connection, or a server error.
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

}
