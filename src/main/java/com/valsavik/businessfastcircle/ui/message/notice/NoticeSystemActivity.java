/*
 * Shows the signed-in user's system notices in a paged list with pull-to-refresh and load-more,
 * and refreshes the cached user profile when it opens. Notice requests and the shared
 * mPage/mDataStatus fields work together: the refresh and load-more listeners set them, then
 * getSystemNoticeData sends the page and its callback uses the status to decide whether to replace
 * or append items in noticeBeanList. Tapping a notice calls updateNoticeState to mark it read and
 * opens a screen chosen by its type. A successful mark-read posts an UpdateSystemNoticeEvent,
 * which this activity receives through EventBus and answers by reloading page 1, so registration
 * in initData must stay paired with unregistration in onDestroy.
 */
package com.valsavik.businessfastcircle.ui.message.notice;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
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
import com.valsavik.businessfastcircle.bean.NoticeBean;
import com.valsavik.businessfastcircle.event.UpdateSystemNoticeEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.mine.MyAuthenticationActivity;
import com.valsavik.businessfastcircle.ui.mine.order.MyOrderActivity;
import com.valsavik.businessfastcircle.util.CommonUtil;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.SPUtil;
import com.valsavik.businessfastcircle.util.TimeUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.netease.nim.uikit.common.ui.drop.DropFake;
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

/**
 * 系统通知
 */
public class NoticeSystemActivity extends BaseActivity {
    private static final String TAG = "NoticeSystemActivity";
    /**
     * Tells the shared request callback which indicator to stop and whether the list is replaced
     * (refresh) or appended to (load).
     */
    private static final int STATUS_REFRESH = 1;//下拉刷新
    private static final int STATUS_LOAD = 2;//上拉加载

    private RecyclerView mNoticeRecyclerView;
    private RecyclerCommonAdapter<NoticeBean> mCommonAdapter;
    private List<NoticeBean> noticeBeanList = new ArrayList<>();
    private LinearLayout mBackLL;
    private TextView mTitleTV;
    /**
     * Written by each trigger just before getSystemNoticeData and read later in its async
     * callback, so it always describes the most recently started request.
     */
    private int mDataStatus = STATUS_REFRESH;
    private SmartRefreshLayout mSmartRefresh;
    /**
     * One-based page sent as curPage; the load-more listener increments it first, and a failed
     * load rolls it back.
     */
    private int mPage = 1;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_notice_system;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_layout_msg_top_bar_back) {
            finish();
        }
    }

    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_msg_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_msg_top_bar_title);
        mTitleTV.setText(getString(R.string.notice_system));
        mNoticeRecyclerView = (RecyclerView) byId(R.id.rv_activity_notice_system_list);
        mSmartRefresh = (SmartRefreshLayout) byId(R.id.srl_activity_notice_system_list);
    }

    @Override
    public void initData() {
        // Registered before the first request so that UpdateSystemNoticeEvent, posted after a
        // notice is marked read, reloads the list while this screen is alive.
        EventBus.getDefault().register(mActivity);
        getSystemNoticeData();
        // Runs alongside the notice request; the two calls share no state here, so their responses
        // may arrive in either order.
        getUserInfo();
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);

        //下拉刷新
        mSmartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh always restarts from page 1, so a later load-more continues from page
                // 2.
                mPage = 1;
                mDataStatus = STATUS_REFRESH;
                getSystemNoticeData();
            }
        });

        //上拉加载
        mSmartRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Incremented before the request is sent; onError decrements it so the same page
                // is retried on the next pull.
                mPage++;
                mDataStatus = STATUS_LOAD;
                getSystemNoticeData();
            }
        });
    }

    //获取个人消息
    private void getSystemNoticeData() {
        // Reads id and token from the static AccountManager.sUserBean, which must already hold a
        // logged-in user or this throws.
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("userId", AccountManager.sUserBean.getId());
        hashMap.put("loginToken", AccountManager.sUserBean.getLoginToken());
        hashMap.put("curPage", "" + mPage);

        // A copy without loginToken is logged so the token does not reach the log output, while
        // the full map is still encrypted and sent.
        Map<String, String> logMap = new HashMap<>(hashMap);
        logMap.remove("loginToken");
        LogUtil.e(TAG, logMap.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getMyMessage(RequestManager.encryptParams(hashMap))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, response);

                        // The indicator is stopped before parsing, so it stops even if the body is
                        // malformed or the server returns a non-zero code.
                        switch (mDataStatus) {
                            case STATUS_REFRESH:
                                mSmartRefresh.finishRefresh();
                                break;
                            case STATUS_LOAD:
                                mSmartRefresh.finishLoadMore();
                                break;
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String msg = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            // Only code 0 touches the list; any other code shows the server's info
                            // text and leaves the current items on screen.
                            if (code == 0) {
                                // The old items are cleared only after a successful refresh, so a
                                // failed refresh keeps what was shown; a load appends to the end
                                // instead.
                                if (mDataStatus == STATUS_REFRESH) {
                                    noticeBeanList.clear();
                                }
                                JSONObject data = jsonObject.getJSONObject("data");
                                JSONArray messageList = data.getJSONArray("messageList");
                                // An empty messageList adds nothing, but showNoticeRecyclerView
                                // still runs, so a refresh that returns no messages shows an empty
                                // list.
                                for (int i = 0; i < messageList.length(); i++) {
                                    JSONObject messageJson = messageList.getJSONObject(i);

                                    NoticeBean noticeBean = new NoticeBean();
                                    noticeBean.setId(messageJson.getString("id"));
                                    noticeBean.setTime(messageJson.getString("createTime"));
                                    noticeBean.setStatus(messageJson.getInt("status"));
                                    noticeBean.setType(messageJson.getInt("type"));
                                    noticeBean.setTitle(messageJson.getString("title"));
                                    noticeBean.setContent(messageJson.getString("content"));
                                    // The server's mainId becomes postId, which a type 1 notice
                                    // passes to NoticeDetailActivity when tapped.
                                    noticeBean.setPostId(messageJson.getString("mainId"));

                                    noticeBeanList.add(noticeBean);
                                }
                                showNoticeRecyclerView();
                            } else {
                                ToastUtil.showShort(mActivity, msg);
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
                        switch (mDataStatus) {
                            case STATUS_REFRESH:
                                mSmartRefresh.finishRefresh();
                                break;
                            case STATUS_LOAD:
                                // Undoes the increment from the load-more listener, e.g. a failed
                                // request for page 3 sets mPage back to 2, so the next pull asks
                                // for 3 again.
                                mPage--;
                                mSmartRefresh.finishLoadMore();
                                break;
                        }

                        // The toast separates a missing connection from other failures, such as a
                        // timeout or an error status from the server.
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * Creates the adapter on the first successful load and binds it to the noticeBeanList
     * reference; later loads only notify it, which works because the list is cleared and filled in
     * place rather than replaced.
     */
    private void showNoticeRecyclerView() {
        if (mCommonAdapter == null) {
            mCommonAdapter = new RecyclerCommonAdapter<NoticeBean>(mActivity, R.layout.item_notice_system, noticeBeanList) {
                @Override
                protected void convert(ViewHolder holder, final NoticeBean noticeBean, int position) {
                    LinearLayout openLL = holder.getView(R.id.ll_item_notice_system);
                    ImageView flgIV = holder.getView(R.id.iv_item_notice_system_flg);

                    TextView typeTV = holder.getView(R.id.tv_item_notice_system_title);
                    TextView timeTV = holder.getView(R.id.tv_item_notice_system_time);
                    TextView contentTV = holder.getView(R.id.tv_item_notice_system_content);

                    // createTime is parsed with the pattern "yyyy-MM-dd HH:mm:ss" into
                    // milliseconds, then formatted by the NIM TimeUtil for display.
                    timeTV.setText(com.netease.nim.uikit.common.util.sys.TimeUtil.getTimeShowString(TimeUtil
                            .stringToLong(noticeBean.getTime(), "yyyy-MM-dd HH:mm:ss"), true));
                    // Server content is the default text; for types 2 to 6 the switch below
                    // replaces it with a fixed resource string, and type 1 shows the notice title
                    // instead.
                    contentTV.setText(noticeBean.getContent());

                    final DropFake dropFake = holder.getView(R.id.tv_item_notice_system_num);
                    switch (noticeBean.getType()) {
                        case 1://未读评论
                            typeTV.setText(getString(R.string.system_type1));
                            contentTV.setText(noticeBean.getTitle());
                            break;
                        case 2://注册成功提示
                            typeTV.setText(getString(R.string.system_type2));
                            contentTV.setText(getString(R.string.system_type2_msg));
                            break;
                        case 3://身份证认证通过
                            typeTV.setText(getString(R.string.system_type3));
                            contentTV.setText(getString(R.string.system_type3_msg));
                            break;
                        case 4://成为商户提示
                            typeTV.setText(getString(R.string.system_type4));
                            contentTV.setText(getString(R.string.system_type4_msg));
                            break;
                        case 5://商户认证通过
                            typeTV.setText(getString(R.string.system_type5));
                            contentTV.setText(getString(R.string.system_type5_msg));
                            break;
                        case 6://有新订单提示
                            typeTV.setText(getString(R.string.system_type6));
                            contentTV.setText(getString(R.string.system_type6_msg));
                            break;
                    }

                    // Status 0 marks an unread notice, shown with a badge reading "1" and the
                    // colored icon; any other status hides the badge and uses the gray icon.
                    if (noticeBean.getStatus() == 0) {
                        dropFake.setVisibility(View.VISIBLE);
                        dropFake.setText("1");
                        flgIV.setImageResource(R.drawable.ic_system_avatar);
                    } else {
                        dropFake.setVisibility(View.GONE);
                        flgIV.setImageResource(R.drawable.ic_system_notice_gray);
                    }

                    // Each bind sets a new listener that captures this row's bean, so a recycled
                    // row opens the notice it currently shows.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Every handled type first sends the mark-read request and then opens
                            // its screen at once, without waiting for the response; types outside
                            // 1 to 6 do nothing.
                            switch (noticeBean.getType()) {
                                case 1://未读评论
                                    updateNoticeState(noticeBean.getId(), noticeBean.getType());
                                    NoticeDetailActivity.open(mActivity, noticeBean.getId(), noticeBean.getPostId());
                                    break;
                                case 2://注册成功提示
                                    updateNoticeState(noticeBean.getId(), noticeBean.getType());
                                    // For type 2, updateNoticeState closes this list once its
                                    // request finishes, so going back from the info screen skips
                                    // the list.
                                    SystemNoticeViewActivity.open(mActivity, SystemNoticeViewActivity.TYPE_REGISTER);
                                    break;
                                case 3://身份证认证通过
                                // Both verification notices open the same authentication screen.
                                case 5://商户认证通过
                                    updateNoticeState(noticeBean.getId(), noticeBean.getType());
                                    NoticeSystemActivity.this.startActivity(new Intent(mActivity, MyAuthenticationActivity.class));
                                    break;
                                case 4://成为商户提示
                                    updateNoticeState(noticeBean.getId(), noticeBean.getType());
                                    SystemNoticeViewActivity.open(mActivity, SystemNoticeViewActivity.TYPE_BUSINESS);
                                    break;
                                case 6://有新订单提示
                                    updateNoticeState(noticeBean.getId(), noticeBean.getType());
                                    // Opens the order list with the seller flag so the notice
                                    // leads to orders received by the user.
                                    MyOrderActivity.open(mActivity, 2, MyOrderActivity.ORDER_BELONG_SELLER);
                                    break;
                            }
                        }
                    });
                }
            };
            mNoticeRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
            mNoticeRecyclerView.setAdapter(mCommonAdapter);
        } else {
            mCommonAdapter.notifyDataSetChanged();
        }
    }

    // 获取个人信息
    private void getUserInfo() {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("userId", AccountManager.sUserBean.getId());
        hashMap.put("loginToken", AccountManager.sUserBean.getLoginToken());

        Map<String, String> logMap = new HashMap<>(hashMap);
        logMap.remove("loginToken");
        LogUtil.e(TAG, logMap.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getUserInfoById(RequestManager.encryptParams(hashMap))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtil.e(TAG, response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            String info = jsonObject.getString("info");

                            // Fields are written one by one, so a missing field throws mid-way and
                            // leaves sUserBean partly updated and not saved.
                            if (code == 0) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                JSONObject user = data.getJSONObject("user");

                                AccountManager.sUserBean.setId(user.getString("id"));
                                AccountManager.sUserBean.setNeteaseToken(user.getString("token"));
                                AccountManager.sUserBean.setNickname(user.getString("name"));
                                AccountManager.sUserBean.setAvatar(user.getString("headPic"));
                                AccountManager.sUserBean.setPhone(user.getString("phone"));
                                AccountManager.sUserBean.setSex(user.getInt("sex"));
                                AccountManager.sUserBean.setUserType(user.getString("type"));//用户类型
                                AccountManager.sUserBean.setCircleFriendBg(user.getString("bgPic"));
                                // An empty discountNum becomes 0 coupons; any other value must
                                // parse as an int or the JSONException branch runs.
                                if (user.getString("discountNum").equals("")) {
                                    AccountManager.sUserBean.setCouponsNum(0);
                                } else {
                                    AccountManager.sUserBean.setCouponsNum(user.getInt("discountNum"));
                                }
                                AccountManager.sUserBean.setIntegral(user.getInt("point"));
                                // When balance reads as the text "null", the balance is set to 0
                                // instead of calling getDouble, which would throw on a JSON null.
                                if (user.getString("balance").equals("null")) {
                                    AccountManager.sUserBean.setBalance(0);
                                } else {
                                    AccountManager.sUserBean.setBalance(user.getDouble("balance"));
                                }
                                AccountManager.sUserBean.setCreateTime(user.getString("createTime"));
                                AccountManager.sUserBean.setLevel(user.getInt("typeLevel"));
                                // The sign-in status and the four collection counts come from
                                // data, not from the user object.
                                AccountManager.sUserBean.setTodayInSign(data.getInt("signInStatus"));//签到状态

                                AccountManager.sUserBean.setCollectProductNum(data.getInt("productNum"));//商品收藏数量
                                AccountManager.sUserBean.setCollectShopNum(data.getInt("shopNum"));//店铺收藏数量
                                AccountManager.sUserBean.setCollectArticleNum(data.getInt("articleNum"));//文章收藏数量
                                AccountManager.sUserBean.setCollectOtherNum(data.getInt("otherNum"));//用户收藏数量

                                AccountManager.sUserBean.setSignature(user.getString("signature"));
                                AccountManager.sUserBean.setCode(user.getString("cardPic"));

                                AccountManager.sUserBean.setProvinceName(user.getString("prov"));//省份名称
                                AccountManager.sUserBean.setCityName(user.getString("city"));//城市名称
                                AccountManager.sUserBean.setAreaName(user.getString("area"));//区域名称

                                AccountManager.sUserBean.setPayPwd(user.getString("payPwd"));//支付密码

                                //保存到本地
                                SPUtil.put("user", CommonUtil.objectToBase64(AccountManager.sUserBean));
                            } else {
                                ToastUtil.showShort(mActivity, info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                            LogUtil.e(TAG, e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // No preferences are written on error, so the previously saved user stays
                        // in place.
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, R.string.network_unconnected);
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }

                        LogUtil.e(TAG, e.getMessage());
                    }
                });
    }

    /**
     * Sends a read request for one notice id; type is only used to close this screen after a type
     * 2 notice, whatever the outcome.
     */
    private void updateNoticeState(String id, final int type) {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("userId", AccountManager.sUserBean.getId());
        hashMap.put("loginToken", AccountManager.sUserBean.getLoginToken());
        hashMap.put("id", id);

        Map<String, String> logMap = new HashMap<>(hashMap);
        logMap.remove("loginToken");
        LogUtil.e(TAG, logMap.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .readMessage(RequestManager.encryptParams(hashMap))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        DialogUtil.hideProgress();

                        LogUtil.e(TAG, response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String msg = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                // On success the event comes back to UpdateSystemNoticeEvent
                                // below, which reloads page 1 so the read state shows from the
                                // server.
                                EventBus.getDefault().post(new UpdateSystemNoticeEvent());
                            } else {
                                ToastUtil.showShort(mActivity, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.e(TAG, e.getMessage());
                            ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                        } finally {
                            // In finally, so the screen also closes on a bad code or a parse
                            // failure; onError repeats the same check because it is a separate
                            // path.
                            if (type == 2) {
                                NoticeSystemActivity.this.finish();
                            }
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
                        if (type == 2) {
                            NoticeSystemActivity.this.finish();
                        }
                    }
                });
    }

    /**
     * Delivered on the main thread because the reload it starts ends in UI updates; it resets
     * paging like a pull-to-refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateSystemNoticeEvent(UpdateSystemNoticeEvent event) {
        mPage = 1;
        mDataStatus = STATUS_REFRESH;
        getSystemNoticeData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the activity so events posted after it is destroyed no longer reach it and
        // start requests.
        EventBus.getDefault().unregister(mActivity);
    }

    /**
     * Starts this screen with no extras; everything it shows is loaded in initData.
     */
    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, NoticeSystemActivity.class));
    }
}
