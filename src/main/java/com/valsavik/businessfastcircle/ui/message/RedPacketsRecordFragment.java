/*
 * Shows the signed-in user's red packet records from the server one page at a time, as either the
 * received list (type 0) or the sent list. initData reads the type, fills the header and makes the
 * first request. initEvent wires pull-to-refresh to reset the page to 1 and load-more to step it
 * forward. getRedPacketsRecordList parses each response into beans added to mRecordList, which is
 * cleared first on refresh, and updates the header totals. showRecordRecycleView builds the
 * adapter once and later only notifies it. mDataStatus and mPage are shared between the listeners
 * and the callback, and a failed load-more steps mPage back.
 */
package com.valsavik.businessfastcircle.ui.message;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseFragment;
import com.valsavik.businessfastcircle.bean.RedPacketsRecordBean;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.StyleUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.widget.MsgHeadImageView;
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

/**
 * 红包记录
 */
public class RedPacketsRecordFragment extends BaseFragment {

    private static final String TAG = "RedPacketsRecordFragmen";

    /**
     * 类型 0收 1发
     */
    public static final String EXTRA_TYPE = "type";

    private MsgHeadImageView mAvatarIV;
    private TextView mUserStateTV, mTotalMoneyTV;
    private TextView mRedPacketsNumTV, mRedPacketsTextTV;
    private TextView mRedPacketsLuckyNumTV;
    private LinearLayout mRedPacketsLuckyLL;

    private RecyclerView mRecordRecyclerView;
    private RecyclerCommonAdapter<RedPacketsRecordBean> mRecordAdapter;
    /**
     * The adapter holds this same list instance, so it is only ever cleared and appended to, never
     * reassigned; notifyDataSetChanged then sees the new rows.
     */
    private List<RedPacketsRecordBean> mRecordList = new ArrayList<>();

    private String teamCreatorId;
    /**
     * 1下拉刷新 2上拉加载更多
     */
    private int mDataStatus = STATUS_REFRESH;
    /**
     * 刷新 加载更多
     */
    private static final int STATUS_REFRESH = 1;
    private static final int STATUS_LOAD = 2;
    private SmartRefreshLayout mRefreshLayout;

    /**
     * A 1-based page number sent as curPage. Load-more raises it before the request and lowers it
     * again if that load fails, so the next load-more asks for the same page.
     */
    private int mPage = 1;
    /**
     * Sent to the server as "style". It also picks the header text and the row layout: 0 is the
     * received list, and any other value is treated as the sent list.
     */
    private int mType;

    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_red_packets_record;
    }

    @Override
    public void initView() {
        mAvatarIV = byId(R.id.iv_fragment_red_packets_avatar);
        mUserStateTV = byId(R.id.tv_fragment_red_packets_user_state);
        mTotalMoneyTV = byId(R.id.tv_fragment_red_packets_total_money);

        mRedPacketsNumTV = byId(R.id.tv_fragment_red_packets_num);
        mRedPacketsTextTV = byId(R.id.tv_fragment_red_packets_num_text);

        mRedPacketsLuckyNumTV = byId(R.id.tv_fragment_red_packets_lucky_num);
        mRedPacketsLuckyLL = byId(R.id.ll_fragment_red_packets_lucky_num);

        mRefreshLayout = byId(R.id.srl_fragment_red_packets_record);
        mRecordRecyclerView = byId(R.id.rv_fragment_red_packets_record);
        StyleUtil.setSmartRefreshStyle(mActivity, mRefreshLayout);
    }

    @Override
    public void initData() {
        //获取记录类型
        mType = getArguments().getInt(EXTRA_TYPE, 0);
        // initView must run first, since this uses the views it looked up; getArguments() must
        // also be set, or the read above throws.
        mAvatarIV.loadBuddyAvatar(AccountManager.sUserBean.getId());
        if (mType == 0) {
            mUserStateTV.setText(getString(R.string.user_received_all, AccountManager.sUserBean.getNickname()));
        } else {
            mUserStateTV.setText(getString(R.string.user_send_all, AccountManager.sUserBean.getNickname()));
        }
        // The first load runs with the default STATUS_REFRESH and page 1, so it takes the same
        // clear-and-fill path as a pull-to-refresh.
        getRedPacketsRecordList();
    }


    @Override
    public void initEvent() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh starts over from page 1; the list is cleared only once a successful
                // response arrives.
                mDataStatus = STATUS_REFRESH;
                mPage = 1;
                getRedPacketsRecordList();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                mDataStatus = STATUS_LOAD;
                // For example, page 2 becomes 3 here; if that request fails, the callback returns
                // it to 2.
                mPage++;
                getRedPacketsRecordList();
            }
        });
    }

    /**
     * 获取红包记录
     */
    private void getRedPacketsRecordList() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("curPage", "" + mPage);
        params.put("style", "" + mType);
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        LogUtil.e(TAG, params.toString());
        // The params map is encrypted before sending. The callback reads mDataStatus when the
        // response arrives, not when the request was made.
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).getMyRedRecord(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String response) {
                // The progress dialog is hidden before the isAdded check, so it is dismissed even
                // if the fragment has since been detached.
                DialogUtil.hideProgress();
                // A detached fragment cannot resolve strings or update its views, so the response
                // is dropped.
                if (!isAdded()) {
                    return;
                }
                // The matching refresh or load-more indicator is stopped before parsing, so it
                // stops even when parsing throws below.
                switch (mDataStatus) {
                    case STATUS_REFRESH:
                        mRefreshLayout.finishRefresh();
                        break;
                    case STATUS_LOAD:
                        mRefreshLayout.finishLoadMore();
                        break;
                    default:
                        break;
                }
                // The "info" message is read before the code is checked, so a non-zero code can
                // show the server's own text in the toast.
                String info = "";
                LogUtil.e(TAG, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    info = jsonObject.getString("info");
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        if (mDataStatus == STATUS_REFRESH) {
                            // Old rows are dropped only on a successful refresh; a refresh that
                            // fails keeps the previous rows on screen.
                            mRecordList.clear();
                        }
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        String sum = dataObject.getString("sum");
                        // An empty sum becomes "0" because Double.parseDouble("") would throw
                        // NumberFormatException, which the JSONException catch does not handle.
                        // The total is then shown with format_keep2.
                        if (sum.equals("")) {
                            sum = "0";
                        }
                        // The header total is rewritten from every page's response, not just the
                        // first page.
                        mTotalMoneyTV.setText(getString(R.string.format_keep2, Double.parseDouble(sum)));
                        JSONArray recordListArray = dataObject.getJSONArray("redRecordList");
                        for (int i = 0; i < recordListArray.length(); i++) {
                            JSONObject temObject = recordListArray.getJSONObject(i);
                            RedPacketsRecordBean recordBean = new RedPacketsRecordBean();
                            recordBean.setId(temObject.getString("id"));
                            recordBean.setAvatar(temObject.getString("fromUserHeadPic"));
                            recordBean.setNickname(temObject.getString("fromUserName"));
                            recordBean.setCreateTime(temObject.getString("createTime"));
                            // The key strings must match the response exactly, including the
                            // spellings "recieveTime" and "haveRecieveCount".
                            recordBean.setReceiveTime(temObject.getString("recieveTime"));
                            recordBean.setMoney(temObject.getString("value"));
                            recordBean.setType(temObject.getString("type"));
                            recordBean.setStatus(temObject.getString("status"));
                            // Only type "1" rows read count and haveRecieveCount; other rows leave
                            // those bean fields unset, and the sent-list row for type "0" does not
                            // read them.
                            if (temObject.getString("type").equals("1")) {
                                recordBean.setCount(temObject.getString("count"));
                                recordBean.setReceivedCount(temObject.getString("haveRecieveCount"));
                            }
                            mRecordList.add(recordBean);
                        }
                        // In the received list, the header shows the packet count and the lucky
                        // count. In the sent list, both are hidden and the count goes into the
                        // text label through send_red_packets_num_all.
                        if (mType == 0) {
                            mRedPacketsNumTV.setVisibility(View.VISIBLE);
                            mRedPacketsLuckyLL.setVisibility(View.VISIBLE);
                            mRedPacketsNumTV.setText(dataObject.getString("count"));
                            mRedPacketsLuckyNumTV.setText(dataObject.getInt("num") + "");
                        } else {
                            mRedPacketsNumTV.setVisibility(View.GONE);
                            mRedPacketsLuckyLL.setVisibility(View.GONE);
                            mRedPacketsTextTV.setText(getString(R.string.send_red_packets_num_all, dataObject.getString("count")));
                        }
                        // The list is redrawn only after all rows of the page have been added.
                        showRecordRecycleView();
                    } else {
                        if (mDataStatus == STATUS_LOAD) {
                            // A non-zero code on load-more undoes the earlier mPage++, so the
                            // failed page is asked for again next time.
                            mPage--;
                        }
                        ToastUtil.showShort(mActivity, info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, e.getMessage());
                    // A malformed response undoes the page step in the same way as a non-zero
                    // code.
                    if (mDataStatus == STATUS_LOAD) {
                        mPage--;
                    }
                    ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                }
            }

            @Override
            public void onError(Throwable t) {
                DialogUtil.hideProgress();
                if (!isAdded()) {
                    return;
                }
                switch (mDataStatus) {
                    case STATUS_REFRESH:
                        mRefreshLayout.finishRefresh();
                        break;
                    case STATUS_LOAD:
                        mRefreshLayout.finishLoadMore();
                        // Transport failures on load-more also undo the page step; a failed
                        // refresh leaves mPage at 1.
                        mPage--;
                        break;
                    default:
                        break;
                }
                LogUtil.e(TAG, t.getMessage());
                // The toast text depends on whether the device reports a network connection when
                // the error arrives.
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });

    }

    /**
     * 显示红包记录列表
     */
    private void showRecordRecycleView() {
        // The adapter is created on the first successful response and bound to mRecordList; every
        // later response only calls notifyDataSetChanged.
        if (mRecordAdapter == null) {
            mRecordAdapter = new RecyclerCommonAdapter<RedPacketsRecordBean>(mActivity, R.layout.item_red_packet_record, mRecordList) {
                @Override
                protected void convert(ViewHolder holder, final RedPacketsRecordBean recordBean, int position) {
                    ImageView imgFlag = holder.getView(R.id.tv_item_red_packet_record_flag);
                    TextView tvTime = holder.getView(R.id.tv_item_red_packet_record_create_time);
                    // The avatar URL from the record is loaded into the row's rounded image view.
                    Glide.with(mActivity).load(recordBean.getAvatar()).into((RoundedImageView) holder.getView(R.id.riv_item_red_packet_record_avatar));
                    holder.setText(R.id.tv_item_red_packet_record_money, getString(R.string.format_business_money, recordBean.getMoney()));
                    // The received list shows the sender's nickname, and shows the flag image only
                    // when the type is not "0".
                    if (mType == 0) {
                        holder.setText(R.id.tv_item_red_packet_record_nickname, recordBean.getNickname());
                        if (recordBean.getType().equals("0")) {
                            imgFlag.setVisibility(View.GONE);
                        } else {
                            imgFlag.setVisibility(View.VISIBLE);
                        }
                        // The literal "null" is checked as well as empty text, because org.json
                        // getString returns the string "null" for a JSON null value.
                        if (TextUtils.isEmpty(recordBean.getReceiveTime()) || recordBean.getReceiveTime().equals("null")) {
                            tvTime.setVisibility(View.GONE);
                        } else {
                            tvTime.setVisibility(View.VISIBLE);
                        }
                        // The text is set even when the view is hidden, so a reused row never
                        // keeps an old row's time.
                        tvTime.setText(recordBean.getReceiveTime());
                    } else {
                        // The sent list shows the creation time instead, hiding it under the same
                        // empty or "null" rule.
                        if (TextUtils.isEmpty(recordBean.getCreateTime()) || recordBean.getCreateTime().equals("null")) {
                            tvTime.setVisibility(View.GONE);
                        } else {
                            tvTime.setVisibility(View.VISIBLE);
                        }
                        tvTime.setText(recordBean.getCreateTime());
                        // Type "0" is labelled 普通红包 with a fixed "1/1". Any other type is labelled
                        // 群红包, and red_packets_record_state is filled with a time-out prefix, the
                        // received count and the total count.
                        if (recordBean.getType().equals("0")) {
                            holder.setText(R.id.tv_item_red_packet_record_nickname, "普通红包");
                            holder.setText(R.id.tv_item_red_packet_record_state, "1/1");
                        } else {
                            String timeOut = "";
                            // Status "2" adds the time_out text; for any other status the prefix
                            // is empty.
                            if (recordBean.getStatus().equals("2")) {
                                timeOut = getString(R.string.time_out);
                            }
                            holder.setText(R.id.tv_item_red_packet_record_nickname, "群红包");
                            holder.setText(R.id.tv_item_red_packet_record_state, getString(R.string.red_packets_record_state, timeOut, recordBean.getReceivedCount(), recordBean.getCount()));
                        }
                    }
                }
            };
            // The layout manager is attached once, together with the adapter, when the adapter is
            // first built.
            mRecordRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
            mRecordRecyclerView.setAdapter(mRecordAdapter);
        } else {
            mRecordAdapter.notifyDataSetChanged();
        }
    }
}
