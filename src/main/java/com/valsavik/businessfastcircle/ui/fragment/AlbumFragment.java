/*
 * Shows albums in a two-column grid and pages through server results, 16 per page. It runs in a
 * "main" mode with recommended and followed tabs, or in a "search" mode driven by a keyword. Tab
 * clicks, pull-to-refresh, load-more and keyword updates first set the shared mPage and
 * mDataStatus fields, then call one of two request methods. Each request builds a parameter map,
 * passes it through RequestManager.encryptParams and enqueues a Retrofit call. Its callback reads
 * those fields to decide whether to clear the adapter and which refresh indicator to close, so the
 * fields must be set before the request method is called.
 */
package com.valsavik.businessfastcircle.ui.fragment;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.AlbumAdapter;
import com.valsavik.businessfastcircle.bean.Result;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.account.LoginActivity;
import com.valsavik.businessfastcircle.ui.search.BaseSearchFragment;
import com.valsavik.businessfastcircle.ui.search.SearchResultActivity;
import com.valsavik.businessfastcircle.util.CustomDialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.StyleUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlbumFragment extends BaseSearchFragment implements View.OnClickListener {

    private static final String TAG = "AlbumFragment";
    /**
     * Mode taken from the "Type" argument in initData. The listeners act only on "main" and
     * "search"; with null or any other value, refresh and load-more do nothing.
     */
    String type;
    private RecyclerView mRecyclerAlbum;
    private RadioButton mRbRecommend;
    private RadioButton mRbFollow;
    private ImageView mIvSearch;
    private SmartRefreshLayout mSmartRefreshLayout;
    /**
     * One-based page number sent as pageNo. It is reset to 1 before a fresh load and incremented
     * before a load-more, so by the time the callback runs it already names the page that was
     * requested.
     */
    private int mPage = 1;
    private static final int STATUS_REFRESH = 1;
    private static final int STATUS_LOAD = 2;
    /**
     * Tells the shared callbacks which indicator to close. STATUS_REFRESH finishes the
     * pull-to-refresh; STATUS_LOAD finishes load-more and, on failure, also undoes the page
     * increment.
     */
    private int mDataStatus = STATUS_REFRESH;

    private AlbumAdapter albumAdapter;
    private LinearLayout mLlFragmentMessageTop;
    private View viewTop;

    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_album;
    }

    @Override
    public void initView() {
        mLlFragmentMessageTop = (LinearLayout) byId(R.id.ll_fragment_message_top);
        viewTop = byId(R.id.view_top);
        mRbRecommend = (RadioButton) byId(R.id.rb_recommend);
        mRbFollow = (RadioButton) byId(R.id.rb_follow);
        mIvSearch = (ImageView) byId(R.id.iv_search);

        mSmartRefreshLayout = (SmartRefreshLayout) byId(R.id.srl_fragment_business_center);
        StyleUtil.setSmartRefreshStyle(mActivity, mSmartRefreshLayout);
        mRecyclerAlbum = (RecyclerView) byId(R.id.recycler_album);

        //加载适配器
        albumAdapter = new AlbumAdapter(getContext());
        // Two columns, so a full page of 16 items fills eight rows.
        mRecyclerAlbum.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mRecyclerAlbum.setAdapter(albumAdapter);
    }

    @Override
    public void initData() {

        // getArguments() is read here without a check, so the fragment must be created with an
        // arguments bundle.
        type = getArguments().getString("Type");
        if (type != null) {
            switch (type) {
                case "main":
                    // Main mode loads the first recommended page at once, using the field defaults
                    // of page 1 and STATUS_REFRESH.
                    getAlbumData();
                    break;

                case "search":


                    // Search mode hides both top views and loads nothing until updateKeyword
                    // supplies a keyword.
                    mLlFragmentMessageTop.setVisibility(View.GONE);
                    viewTop.setVisibility(View.GONE);

                    break;
            }
        }


    }

    @Override
    public void initEvent() {
        mRbRecommend.setOnClickListener(this);

        mRbFollow.setOnClickListener(this);
        mIvSearch.setOnClickListener(this);

        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh always restarts at page 1. In main mode the checked tab picks
                // the request; with neither tab checked, no request is sent.
                if (type != null) {
                    switch (type) {
                        case "main":
                            if (mRbRecommend.isChecked()) {
                                mPage = 1;
                                mDataStatus = STATUS_REFRESH;
                                //获取推荐
                                getAlbumData();

                            } else if (mRbFollow.isChecked()) {
                                //获取关注
                                mPage = 1;
                                mDataStatus = STATUS_REFRESH;
                                getFollowAlbumData();
                            }
                            break;
                        case "search":

                            // With no keyword, the indicator is closed here directly, because no
                            // request callback will run to close it.
                            if (mKeyword == null || TextUtils.isEmpty(mKeyword)) {
                                ToastUtil.showShort(mActivity, getString(R.string.prompt_input_search_keyword));
                                mSmartRefreshLayout.finishRefresh();
                            } else {
                                mPage = 1;
                                mDataStatus = STATUS_REFRESH;
                                getAlbumData();
                            }
                            break;

                    }


                }


            }
        });

        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {


                // Load-more advances the page before requesting. In search mode the current
                // keyword is sent again, so the next page belongs to the same search.
                if (type != null) {
                    switch (type) {
                        case "main":
                            if (mRbRecommend.isChecked()) {
                                //获取推荐
                                mPage++;
                                mDataStatus = STATUS_LOAD;
                                getAlbumData();
                            } else if (mRbFollow.isChecked()) {
                                //获取关注

                                mPage++;
                                mDataStatus = STATUS_LOAD;


                                getFollowAlbumData();
                            }
                            break;
                        case "search":
                            mPage++;
                            mDataStatus = STATUS_LOAD;
                            getAlbumData();
                            break;

                    }
                }


            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_recommend:
                // Choosing a tab reloads from page 1. The adapter is cleared only when the
                // response arrives, so the old list stays on screen until then.
                mPage = 1;
                mDataStatus = STATUS_REFRESH;
                getAlbumData();
                break;
            case R.id.rb_follow:
                //获取关注
                if (AccountManager.sUserBean == null) {
                    intent(LoginActivity.class);
                    return;
                }
                mPage = 1;
                mDataStatus = STATUS_REFRESH;
                getFollowAlbumData();

                break;
            case R.id.iv_search:
                // The icon opens SearchResultActivity in its album type rather than searching in
                // place.
                SearchResultActivity.open(mActivity, SearchResultActivity.TYPE_ALBUM);
                break;
        }
    }

    /**
     * 获取关注
     */

    private void getFollowAlbumData() {


        // Builds the followed-albums request. It uses the same paging fields as getAlbumData but
        // no keyword, and adds userId only when the signed-in user has a non-empty id.
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", "" + mPage);
        params.put("pageSize", "16");
        if (AccountManager.sUserBean != null && AccountManager.sUserBean.getId() != null && !TextUtils.isEmpty(AccountManager.sUserBean.getId())) {
            params.put("userId", AccountManager.sUserBean.getId());
        }

        // logged before the login token is added so the token never reaches the log
        LogUtil.e(TAG, params.toString());

        // The token is added only after logging and only when it is non-empty; otherwise the
        // request goes out without a loginToken field.
        if (AccountManager.sUserBean != null && AccountManager.sUserBean.getLoginToken() != null && !TextUtils.isEmpty(AccountManager.sUserBean.getLoginToken())) {

            params.put("loginToken", AccountManager.sUserBean.getLoginToken());


        }


        // Retrofit later delivers either onResponse or onFailure. Both read mPage and mDataStatus
        // as they are at that moment, not as they were when the call was made.
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).getFollowAlbum(RequestManager.encryptParams(params)).enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                try {

                    CustomDialogUtil.hideProgress();

                    // A null body, or data that is not a List, throws here and is handled by the
                    // catch below, which closes both indicators and shows a data error.
                    List data = (List) response.body().getData();

                    // Clearing depends on the page number rather than mDataStatus. A response for
                    // page 1 replaces the list, while later pages are appended.
                    if (mPage == 1) {
                        albumAdapter.clear();
                    }


                    switch (mDataStatus) {
                        case STATUS_REFRESH:
                            mSmartRefreshLayout.finishRefresh();
                            break;
                        case STATUS_LOAD:
                            mSmartRefreshLayout.finishLoadMore();
                            break;

                    }


                        // addList appends after the optional clear, and notifyDataSetChanged
                        // redraws the whole grid.
                        albumAdapter.addList(data);
                        albumAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, e.getMessage());
                    ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                    // Both indicators are finished because the catch does not know which one is
                    // active.
                    mSmartRefreshLayout.finishRefresh();
                    mSmartRefreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                CustomDialogUtil.hideProgress();
                LogUtil.e(TAG, t.getMessage());


                switch (mDataStatus) {
                    case STATUS_REFRESH:
                        mSmartRefreshLayout.finishRefresh();
                        break;
                    case STATUS_LOAD:
                        mSmartRefreshLayout.finishLoadMore();
                        // Undoes the increment from onLoadMore. A failed request for page 3 leaves
                        // mPage at 2, so the next load-more asks for page 3 again.
                        mPage--;
                        break;

                }

                // NetworkUtil separates a missing connection from a server that was reached but
                // failed, and that choice picks the message shown.
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }


    /**
     * Serves both the recommended tab and search mode. The keywords field is sent only when
     * mKeyword is non-empty; otherwise the request carries only paging and user fields. Its
     * callbacks handle the response exactly as getFollowAlbumData does.
     */
    private void getAlbumData() {

        Map<String, String> params = new HashMap<>();
        if (mKeyword != null && !TextUtils.isEmpty(mKeyword)) {
            params.put("keywords", mKeyword);
        }
        params.put("pageNo", "" + mPage);
        params.put("pageSize", "16");
        if (AccountManager.sUserBean != null && AccountManager.sUserBean.getId() != null && !TextUtils.isEmpty(AccountManager.sUserBean.getId())) {
            params.put("userId", AccountManager.sUserBean.getId());
        }

        // logged before the login token is added so the token never reaches the log
        LogUtil.e(TAG, params.toString());

        if (AccountManager.sUserBean != null && AccountManager.sUserBean.getLoginToken() != null && !TextUtils.isEmpty(AccountManager.sUserBean.getLoginToken())) {

            params.put("loginToken", AccountManager.sUserBean.getLoginToken());


        }


        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).getAlbum(RequestManager.encryptParams(params)).enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                try {

                    CustomDialogUtil.hideProgress();

                    List data = (List) response.body().getData();

                    // As in the follow request, a page-1 response replaces the grid contents,
                    // whether it came from a refresh, a tab click or a new keyword.
                    if (mPage == 1) {
                        albumAdapter.clear();
                    }


                    switch (mDataStatus) {
                        case STATUS_REFRESH:
                            mSmartRefreshLayout.finishRefresh();
                            break;
                        case STATUS_LOAD:
                            mSmartRefreshLayout.finishLoadMore();
                            break;

                    }


                    albumAdapter.addList(data);
                    albumAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, e.getMessage());
                    ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                    mSmartRefreshLayout.finishRefresh();
                    mSmartRefreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                CustomDialogUtil.hideProgress();
                LogUtil.e(TAG, t.getMessage());


                switch (mDataStatus) {
                    case STATUS_REFRESH:
                        mSmartRefreshLayout.finishRefresh();
                        break;
                    case STATUS_LOAD:
                        mSmartRefreshLayout.finishLoadMore();
                        // The same rollback as in the follow request keeps the page number in step
                        // after a failed load-more.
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

    @Override
    protected void updateKeyword(String keyword) {
        // autoRefresh fires the refresh listener. In search mode that resets to page 1 and calls
        // getAlbumData with the new keyword, or shows a prompt and closes the indicator when the
        // keyword is empty.
        mKeyword = keyword;
        mSmartRefreshLayout.autoRefresh();
    }
}
