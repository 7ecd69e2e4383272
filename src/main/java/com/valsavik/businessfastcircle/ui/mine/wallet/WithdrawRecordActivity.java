/*
 * Shows the user's withdrawal history as a paged list with pull-to-refresh and load-more. Each
 * gesture sets mPage and mDataStatus and then calls getData. getData sends an encrypted cashRecord
 * request, and its callback parses the JSON into WithdrawBean objects. The callback either
 * replaces or extends the shared mNewsList, then calls showRecycleView, which creates the adapter
 * on first use and otherwise only notifies it. The callbacks also switch between the list and
 * three placeholders (empty, no network, load error). Tapping a row opens WithdrawDetailActivity
 * for that record.
 */
package com.valsavik.businessfastcircle.ui.mine.wallet;

import android.content.res.ColorStateList;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.WithdrawBean;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawRecordActivity extends BaseActivity {

    private static final String TAG = "WithdrawRecordActivity";
    /**
     * These two constants tag which gesture started the current request. The callbacks use the tag
     * to pick which spinner to finish, whether to clear the list, and whether to step mPage back.
     */
    private static final int STATUS_REFRESH = 1;
    private static final int STATUS_LOAD = 2;
    /**
     * Only one value is kept, and the callbacks read it when they run, not when the request was
     * sent. Starting value REFRESH makes the first load from initData replace the list.
     */
    private int mDataStatus = STATUS_REFRESH;
    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView mRecordRV;
    private View mNoResultLayout;
    private View mNoNetLayout;
    private View mLoadErrorLayout;
    private RecyclerCommonAdapter<WithdrawBean> mRecordAdapter;
    /**
     * One-based page index, sent as the "page" parameter; refresh resets it to 1.
     */
    private int mPage = 1;
    /**
     * This list is handed to the adapter once at creation. After that it is changed only in place
     * with clear and addAll, and showRecycleView just calls notifyDataSetChanged.
     */
    private List<WithdrawBean> mNewsList = new ArrayList<>();

    @Override
    protected int getContentViewId() {
        return R.layout.activity_withdraw_record;
    }

    @Override
    public void initView() {
        mBackLL = byId(R.id.ll_layout_top_bar_back);
        mTitleTV = byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.withdraw_detail));
        mSmartRefreshLayout = byId(R.id.srl_activity_withdraw_record);
        StyleUtil.setSmartRefreshStyle(mActivity, mSmartRefreshLayout);
        mRecordRV = byId(R.id.rv_activity_withdraw_record);
        mNoResultLayout = byId(R.id.layout_content_empty);
        mNoNetLayout = byId(R.id.layout_content_no_net);
        mLoadErrorLayout = byId(R.id.layout_content_load_error);
    }

    @Override
    public void initData() {
        // The first load uses the field defaults, page 1 and REFRESH, so it behaves like a
        // pull-to-refresh.
        getData();
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Going back to page 1 together with REFRESH makes the response replace the whole
                // list rather than append to it.
                mPage = 1;
                mDataStatus = STATUS_REFRESH;
                getData();
            }
        });
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is advanced before the request is sent. onError and a non-zero code
                // step it back, so the next load-more asks for the same page again.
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
            default:
                break;
        }
    }

    /**
     * Requests the page in mPage and hands the result to the callbacks below. The callbacks close
     * the refresh or load-more animation and update mNewsList and the placeholders.
     */
    private void getData() {
        Map params = new HashMap<>();
        // When no user is logged in, the request is still sent, just without a userId.
        if (AccountManager.sUserBean != null) {
            params.put("userId", AccountManager.sUserBean.getId());
        }
        // Page size is fixed at 10, so, for example, the second load-more without errors asks for
        // page "3" of 10 rows.
        params.put("pageCount", "10");
        params.put("page", "" + mPage);
        LogUtil.e(TAG, params.toString());

        // The params are encrypted by RequestManager.encryptParams before being passed to the
        // cashRecord call, and the result is delivered asynchronously to the callback.
        RequestManager.mRetrofitManager
                .createRequest(RetrofitRequestInterface.class)
                .cashRecord(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, result);
                        // The spinner is finished before parsing, so it stops even when the code
                        // is non-zero or the JSON is malformed.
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
                            JSONObject jsonObject = new JSONObject(result);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            // Only code 0 is treated as data. Any other code shows the server's
                            // info text as a toast and leaves the list untouched.
                            if (code == 0) {
                                List<WithdrawBean> newList = new ArrayList<>();
                                JSONObject data = jsonObject.getJSONObject("data");
                                JSONArray newsArray = data.getJSONArray("cashRecordList");
                                for (int i = 0; i < newsArray.length(); i++) {
                                    JSONObject newsObject = newsArray.getJSONObject(i);
                                    WithdrawBean withdrawBean = new WithdrawBean();
                                    withdrawBean.setId(newsObject.getString("id"));
                                    withdrawBean.setWithdrawWay(newsObject.getString("type"));
                                    withdrawBean.setWithdrawStatus(newsObject.getString("status"));
                                    withdrawBean.setTime(newsObject.getString("creativeTime"));
                                    withdrawBean.setCost(newsObject.getString("amount"));
                                    withdrawBean.setRealCost(newsObject.getString("actualAmount"));
                                    withdrawBean.setAccount(newsObject.getString("account"));
                                    withdrawBean.setBankName(newsObject.getString("bank"));
                                    // Every field is required: getString throws on a missing key,
                                    // which jumps to the data_exception toast and leaves the list
                                    // as it was.
                                    withdrawBean.setRemark(newsObject.getString("remark"));

                                    newList.add(withdrawBean);
                                }
                                // A refresh replaces the list, while a load-more appends to it.
                                // For example, 10 rows plus a load-more returning 4 gives 14.
                                if (mDataStatus == STATUS_REFRESH) {
                                    mNewsList.clear();
                                }
                                mNewsList.addAll(newList);
                                showRecycleView();
                                // The empty placeholder depends on the whole list, not on this
                                // page. A load-more that returns zero rows keeps the existing rows
                                // visible and does not step mPage back.
                                if (mNewsList.size() > 0) {
                                    mNoResultLayout.setVisibility(View.GONE);
                                    mNoNetLayout.setVisibility(View.GONE);
                                    mLoadErrorLayout.setVisibility(View.GONE);
                                } else {
                                    mNoResultLayout.setVisibility(View.VISIBLE);
                                    mNoNetLayout.setVisibility(View.GONE);
                                    mLoadErrorLayout.setVisibility(View.GONE);
                                }
                            } else {
                                if (mDataStatus == STATUS_LOAD) {
                                    mPage--;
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
                    public void onError(Throwable t) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, t.getMessage());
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
                            default:
                                break;
                        }
                        // The connectivity check at the moment of failure chooses the placeholder:
                        // no network shows the no-net layout, otherwise the load-error layout. In
                        // both cases exactly one of the three placeholders is visible and
                        // mNewsList is kept.
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                            mNoResultLayout.setVisibility(View.GONE);
                            mNoNetLayout.setVisibility(View.VISIBLE);
                            mLoadErrorLayout.setVisibility(View.GONE);
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                            mNoResultLayout.setVisibility(View.GONE);
                            mNoNetLayout.setVisibility(View.GONE);
                            mLoadErrorLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });

    }

    /**
     * Creates the adapter, layout manager and binding only on the first successful response. Later
     * calls just refresh the rows from mNewsList.
     */
    private void showRecycleView() {

        if (mRecordAdapter == null) {
            // convert binds one row. Because row views are recycled, every view it touches must be
            // set on every bind, or values from an earlier record would show through.
            mRecordAdapter = new RecyclerCommonAdapter<WithdrawBean>(mActivity, R.layout.item_withdraw_record, mNewsList) {
                @Override
                protected void convert(ViewHolder holder, final WithdrawBean withdrawBean, int position) {
                    ImageView iconIV = holder.getView(R.id.iv_item_withdraw_record_icon);
                    TextView titleTV = holder.getView(R.id.tv_item_withdraw_record_type);
                    TextView publishTimeTV = holder.getView(R.id.tv_item_withdraw_record_time);
                    ImageView statusIV = holder.getView(R.id.iv_item_withdraw_record_status);
                    TextView coseTV = holder.getView(R.id.tv_item_withdraw_record_cost);
                    titleTV.setText(withdrawBean.getWithdrawWay());
                    if (withdrawBean.getWithdrawWay().contains("支付宝")) {
                        iconIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.alipay));
                    } else {
                        iconIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.unionpay));
                    }

                    // On the first bind of a view, the amount's original ColorStateList from the
                    // layout is stored as a tag, using the view id as the tag key. The final else
                    // branch can then undo a colour that an earlier record set on this recycled
                    // view.
                    if (coseTV.getTag(R.id.tv_item_withdraw_record_cost) == null) {
                        coseTV.setTag(R.id.tv_item_withdraw_record_cost, coseTV.getTextColors());
                    }
                    // Only in-review, success and failure statuses set the icon and colour here.
                    // Any other status clears the icon and restores the layout's amount colour.
                    if (withdrawBean.getWithdrawStatus().equals("审核中")) {
                        statusIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.status_waiting));
                        coseTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorOrange2));
                    } else if (withdrawBean.getWithdrawStatus().contains("成功")) {
                        statusIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.status_success));
                        coseTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue9));
                    } else if (withdrawBean.getWithdrawStatus().contains("失败")) {
                        statusIV.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.status_fail));
                        coseTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontGray12));
                    } else {
                        statusIV.setImageDrawable(null);
                        coseTV.setTextColor((ColorStateList) coseTV.getTag(R.id.tv_item_withdraw_record_cost));
                    }
                    publishTimeTV.setText(withdrawBean.getTime());
                    coseTV.setText(withdrawBean.getCost());
                    // The listener is replaced on each bind and captures this row's final bean, so
                    // a recycled view opens the record it currently shows.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            WithdrawDetailActivity.open(mActivity, withdrawBean);
                        }
                    });

                }
            };
            // The layout manager is set once, together with the adapter, when the list is first
            // shown.
            mRecordRV.setLayoutManager(new LinearLayoutManager(mActivity));
            mRecordRV.setAdapter(mRecordAdapter);
        } else {
            // There is no per-item diff, so each refresh or load-more redraws every visible row.
            mRecordAdapter.notifyDataSetChanged();
        }
    }
}
