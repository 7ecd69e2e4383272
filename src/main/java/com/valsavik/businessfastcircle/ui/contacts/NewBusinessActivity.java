/*
 * Shows the incoming business friend requests page by page, with pull-to-refresh and load-more.
 * The listeners set mPage and mDataStatus and then call getBusinessApplyList. Its callback reads
 * mDataStatus to choose which spinner to stop and whether to replace the rows or append to them. A
 * failed load-more moves mPage back one page. Each successful page posts UpdateAddFriendNumEvent,
 * and an UpdateFriendStateEvent reloads from page 1. Each row shows the request's status. Only
 * pending requests open FriendCheckAddActivity, and tapping a row opens the requester's homepage.
 * The top-bar button opens AddBusinessFriendActivity, and the search field opens
 * SearchAddActivity.
 */
package com.valsavik.businessfastcircle.ui.contacts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.UserBean;
import com.valsavik.businessfastcircle.event.UpdateAddFriendNumEvent;
import com.valsavik.businessfastcircle.event.UpdateFriendStateEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.business.BusinessHomepageActivity;
import com.valsavik.businessfastcircle.ui.message.AddBusinessFriendActivity;
import com.valsavik.businessfastcircle.ui.message.FriendCheckAddActivity;
import com.valsavik.businessfastcircle.ui.message.SearchAddActivity;
import com.valsavik.businessfastcircle.util.CustomDialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加行业团客的申请列表
 */
public class NewBusinessActivity extends BaseActivity {

    private static final String TAG = "NewBusinessActivity";

    private static final int STATUS_REFRESH = 1;//刷新
    private static final int STATUS_LOAD = 2;//加载更多

    private RecyclerCommonAdapter<UserBean> mCommonAdapter;
    private List<UserBean> mUserBeanList = new ArrayList<>();
    /**
     * The listeners and the event handler set this field, and the callback reads it when the
     * response arrives, not when the request was sent.
     */
    private int mDataStatus = STATUS_REFRESH;
    /**
     * The page number starts at 1 and is sent as curPage.
     */
    private int mPage = 1;//用于翻页

    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private TextView mOperateTV;
    private TextView mSearchIdTV;
    private RecyclerView mBusinessNewRV;
    private SmartRefreshLayout mSmartRefresh;
    private View mEmptyView;


    @Override
    protected int getContentViewId() {
        return R.layout.activity_new_business;
    }

    @Override
    public void initView() {
        mBackLL = byId(R.id.ll_layout_msg_top_bar_back);
        mTitleTV = byId(R.id.tv_layout_msg_top_bar_title);//标题
        mOperateTV = byId(R.id.tv_layout_msg_top_bar_operate);//右边按钮
        mTitleTV.setText(R.string.new_business);
        mOperateTV.setText(R.string.add_business_friend);
        // The shared top bar hides this button unless a screen shows it, so it is made visible
        // here with blue text on a white background.
        mOperateTV.setTextColor(ContextCompat.getColor(mActivity,R.color.colorBlue9));
        mOperateTV.setBackgroundColor(ContextCompat.getColor(mActivity,R.color.colorWhite));
        mOperateTV.setVisibility(View.VISIBLE);

        mSearchIdTV = byId(R.id.tv_activity_new_business_search);
        mBusinessNewRV = byId(R.id.rv_activity_new_business_list);
        mSmartRefresh = byId(R.id.srl_activity_new_business_list);
        mEmptyView = byId(R.id.layout_no_data);
    }

    @Override
    public void initData() {
        // Registration must come before any UpdateFriendStateEvent can be received, and it is
        // undone in onDestroy.
        EventBus.getDefault().register(mActivity);

        // Only the first load shows this dialog. Both callbacks hide it, and hiding it again on
        // later pages has no visible effect.
        CustomDialogUtil.showProgress(mActivity,getString(R.string.in_loading));

        getBusinessApplyList();
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mOperateTV.setOnClickListener(this);
        mSearchIdTV.setOnClickListener(this);

        //设置SmartRefreshLayout的操作监听
        mSmartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Going back to page 1 together with the refresh status makes the callback clear
                // the list before adding the new page.
                mPage = 1;
                mDataStatus = STATUS_REFRESH;

                getBusinessApplyList();
            }
        });
        mSmartRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page number is raised before the request is sent. If the request fails,
                // onError lowers it again; for example, a failed request for page 3 leaves mPage
                // at 2, so the next load-more asks for page 3 again.
                mPage += 1;
                mDataStatus = STATUS_LOAD;

                getBusinessApplyList();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_layout_msg_top_bar_back://返回
                finish();
                break;
            case R.id.tv_layout_msg_top_bar_operate://添加行业团客
                AddBusinessFriendActivity.open(mActivity);
                break;
            case R.id.tv_activity_new_business_search://搜索行业团客
                SearchAddActivity.open(mActivity);
                break;
        }
    }

    /**
     * 查询行业团客的申请列表
     */
    private void getBusinessApplyList() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        // The page number is sent as a string because every value in the parameter map is a
        // String.
        params.put("curPage", mPage + "");
        LogUtil.e(TAG, params.toString());//便于调试

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getFriendApplyRecord(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String result) {
                CustomDialogUtil.hideProgress();
                LogUtil.e(TAG, result);

                // The matching spinner is stopped before parsing, so it ends even when the JSON
                // below cannot be read.
                switch (mDataStatus) {
                    case STATUS_REFRESH://刷新
                        mSmartRefresh.finishRefresh();
                        break;
                    case STATUS_LOAD://加载
                        mSmartRefresh.finishLoadMore();
                        break;
                }

                try {
                    JSONObject response = new JSONObject(result);
                    String info = response.getString("info");
                    int code = response.getInt("code");
                    // data is read only after code is checked, so a nonzero code shows the
                    // server's info even without a data object.
                    if (code == 0) {
                        JSONObject data = response.getJSONObject("data");
                        // Only a refresh clears the rows; a load-more appends. For example, if
                        // page 1 returns 10 requests and page 2 returns 10 more, the list shows 20
                        // rows.
                        if (mDataStatus == STATUS_REFRESH) {
                            mUserBeanList.clear();//如果是刷新清除一下
                        }

                        JSONArray requestArray = data.getJSONArray("friendApplyList");
                        for (int i = 0; i < requestArray.length(); i++) {
                            JSONObject object = requestArray.getJSONObject(i);
                            UserBean userBean = new UserBean();
                            userBean.setId(object.getString("id"));
                            userBean.setFromUserId(object.getString("fromUserId"));
                            userBean.setNickname(object.getString("name"));
                            userBean.setAvatar(object.getString("headPic"));
                            userBean.setStatus(object.getString("status"));
                            userBean.setRemark(object.getString("remark"));
                            userBean.setDeclared(object.getString("declared"));
                            userBean.setUserType(object.getString("type"));
                            mUserBeanList.add(userBean);
                        }

                        // The list is redrawn before the count event is posted, so it is already
                        // updated when subscribers react.
                        showApplyRecyclerView();

                        //更新好友申请数量
                        EventBus.getDefault().post(new UpdateAddFriendNumEvent());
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
                CustomDialogUtil.hideProgress();
                LogUtil.e(TAG, e.getMessage());

                switch (mDataStatus) {
                    case STATUS_REFRESH://刷新
                        mSmartRefresh.finishRefresh();
                        break;
                    case STATUS_LOAD://加载
                        mSmartRefresh.finishLoadMore();
                        // The rollback happens only for load-more, because a refresh always asks
                        // for page 1.
                        mPage -= 1;
                        break;
                }

                // The toast tells an offline device apart from a failure on a reachable server.
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }


    /**
     * 显示申请列表
     */
    private void showApplyRecyclerView() {
        // The no-data view is hidden when there is at least one row and shown when there are none.
        if (mUserBeanList.size() > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }

        // The adapter is built once on mUserBeanList; later pages only call notifyDataSetChanged,
        // because the same list object is changed in place.
        if (mCommonAdapter == null) {//增加好友的适配器
            mCommonAdapter = new RecyclerCommonAdapter<UserBean>(mActivity, R.layout.item_new_business_user, mUserBeanList) {
                @Override
                protected void convert(ViewHolder holder, final UserBean userBean, int position) {
                    holder.setText(R.id.tv_item_new_business_user_describe, userBean.getNickname());
                    TextView nameTV = (TextView) holder.getView(R.id.tv_item_new_business_user_name);
                    MsgHeadImageView avatarView = (MsgHeadImageView) holder.getView(R.id.mhiv_item_new_business_user_avatar);
                    final TextView addTV = (TextView) holder.getView(R.id.tv_item_new_business_user_add);
                    avatarView.loadAvatar(userBean.getAvatar());
                    nameTV.setText(userBean.getNickname());

                    // The checks compare status strings, so any value other than "0" or "1" gets
                    // the refused style.
                    if (userBean.getStatus().equals("0")) {//0：申请邀请，1：同意邀请，2：拒绝邀请
                        addTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
                        addTV.setBackgroundResource(R.drawable.shape_solid_green_corner_5);
                        addTV.setText(R.string.add);
                    } else if (userBean.getStatus().equals("1")) {
                        addTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue8));
                        addTV.setBackgroundResource(R.drawable.shape_solid_white_corner_5);
                        addTV.setText(R.string.had_add_friend);
                    } else {
                        addTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue8));
                        addTV.setBackgroundResource(R.drawable.shape_solid_white_corner_5);
                        addTV.setText(R.string.had_add_refuse);
                    }

                    //设置个人的等级
                    String userType = userBean.getUserType();
                    // An empty type counts as 1, so it gets no icon. A type of "3" becomes 3,
                    // which is greater than 1, so the level icon is shown.
                    int newType = userType.equals("") ? 1 : Integer.valueOf(userType);
                    if (newType > 1) {
                        setDrawableRight(nameTV, R.drawable.icon_level_one);
                    } else {
                        // Passing 0 removes the icon. Row views can be reused for other items, so
                        // without this an icon from an earlier row could remain.
                        setDrawableRight(nameTV, 0);
                    }

                    addTV.setOnClickListener(new View.OnClickListener() {//0：申请邀请，1：同意邀请，2：拒绝邀请
                        @Override
                        public void onClick(View v) {
                            // Only a pending request, with status "0", opens the check screen in
                            // "received" mode; tapping the button on an accepted or refused row
                            // does nothing.
                            if (userBean.getStatus().equals("0")) {
                                //查看新的行业团客资料
                                FriendCheckAddActivity.open(mActivity, "received", userBean);
                            }
                        }
                    });
                    // The whole row opens the homepage of the user who sent the request,
                    // identified by fromUserId and not by the record id.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //进入对方的个人主页
                            BusinessHomepageActivity.open(mActivity, userBean.getFromUserId());
                        }
                    });
                }
            };

            mBusinessNewRV.setLayoutManager(new LinearLayoutManager(mActivity));
            mBusinessNewRV.setAdapter(mCommonAdapter);
        } else {
            mCommonAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置View的右边图标
     */
    private void setDrawableRight(TextView textView, int resId) {
        // A resId of 0 clears the right-hand drawable instead of loading one.
        if (resId != 0) {
            Drawable rightDrawable = ContextCompat.getDrawable(mActivity, resId);
            // setCompoundDrawables draws a drawable only with its own bounds, so the bounds are
            // set here from the drawable's minimum width and height.
            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
            textView.setCompoundDrawables(null, null, rightDrawable, null);
        } else {
            textView.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * 刷新申请列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateFriendStateEvent(UpdateFriendStateEvent event) {
        // Goes back to page 1 as a refresh, so the list is replaced rather than extended.
        mPage = 1;
        // Setting the refresh status also makes the callback stop the refresh spinner rather than
        // the load-more one.
        mDataStatus = STATUS_REFRESH;
        getBusinessApplyList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This removes the subscription made in initData, so the finished activity no longer
        // receives events.
        EventBus.getDefault().unregister(mActivity);
    }

    /**
     * 启动这个Activity的Intent
     */
    public static void open(Activity activity) {
        // No extras are added; the screen loads its data from the signed-in account once it
        // starts.
        Intent intent = new Intent(activity, NewBusinessActivity.class);
        activity.startActivity(intent);
    }
}
