/*
 * Loads the signed-in user's groups from the server, keeps only the entries whose type is 1, and
 * lists them with their member counts. getGroupList fills mCategoryBeanList in place, and
 * showGroupRecyclerView shows it through an adapter that is built once and later only notified of
 * changes. A row's delete action sends a delete request only when the group has no members, and a
 * successful delete posts UpdateGroupStateEvent and closes this screen. Tapping a row opens
 * GroupDetailActivity. An UpdateUserInfoEvent reloads the list, so the EventBus registration made
 * in initData is paired with the unregistration in onDestroy.
 */
package com.valsavik.businessfastcircle.ui.contacts;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.CategoryBean;
import com.valsavik.businessfastcircle.event.UpdateGroupStateEvent;
import com.valsavik.businessfastcircle.event.UpdateUserInfoEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;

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
 * 更多行业团客的分组
 */
public class GroupFriendActivity extends BaseActivity {

    private static final String TAG = "GroupFriendActivity";
    /**
     * Stays null until the first successful load, and showGroupRecyclerView uses that null to
     * choose between building the adapter and notifying it.
     */
    private RecyclerCommonAdapter<CategoryBean> mCommonAdapter;
    /**
     * The adapter is given this same list object, so getGroupList clears and refills it in place
     * rather than replacing it; assigning a new list would leave the adapter showing the old rows.
     */
    private List<CategoryBean> mCategoryBeanList = new ArrayList<>();

    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private RecyclerView mGroupFriendRV;
    private View mEmptyView;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_group_friend;
    }

    @Override
    public void initView() {
        mBackLL = byId(R.id.ll_layout_msg_top_bar_back);
        mTitleTV = byId(R.id.tv_layout_msg_top_bar_title);
        mTitleTV.setText(R.string.grouping);

        mGroupFriendRV = byId(R.id.rv_activity_group_friend_list);
        mEmptyView = byId(R.id.layout_no_data);
    }

    @Override
    public void initData() {
        // Registration must come before any UpdateUserInfoEvent can be received, and it is undone
        // in onDestroy.
        EventBus.getDefault().register(mActivity);
        getGroupList();
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_msg_top_bar_back://返回
                finish();
                break;
        }
    }

    /**
     * 查询分组列表
     */
    private void getGroupList() {
        Map<String, String> params = new HashMap<>();
        // AccountManager.sUserBean must already hold the signed-in user, because its id and login
        // token are read here without a null check.
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        LogUtil.e(TAG, params.toString());//便于调试

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getMyUserGroup(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String result) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, result);
                try {
                    JSONObject response = new JSONObject(result);
                    String info = response.getString("info");
                    int code = response.getInt("code");

                    // A code of 0 means success; any other code shows the server's info text and
                    // leaves the current list as it is.
                    if (code == 0) {
                        // Clearing before the rows are added makes each reload replace the list
                        // instead of appending to it.
                        mCategoryBeanList.clear();
                        JSONArray requestArray = response.getJSONObject("data").getJSONArray("userGroupList");
                        for (int i = 0; i < requestArray.length(); i++) {
                            JSONObject object = requestArray.getJSONObject(i);
                            CategoryBean categoryBean = new CategoryBean();
                            categoryBean.setId(object.getString("id"));
                            categoryBean.setName(object.getString("content"));
                            categoryBean.setCount(object.getInt("count"));
                            // Every entry is parsed, but only type 1 entries are kept. For
                            // example, entries with types 1, 2 and 1 produce two rows.
                            int type = object.getInt("type");
                            if (type == 1) {
                                // Inside this branch the value read again here is always 1.
                                categoryBean.setType(object.getInt("type"));
                                mCategoryBeanList.add(categoryBean);
                            }
                        }
                        // This runs even when no entries were kept, so an empty result shows the
                        // no-data view.
                        showGroupRecyclerView();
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
     * 显示我的分组的recyclerView
     */
    private void showGroupRecyclerView() {
        // The no-data view is hidden when there is at least one row and shown when there are none,
        // including after a reload that empties the list.
        if (mCategoryBeanList.size() > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }

        // Later calls only refresh the existing adapter, because it already reads
        // mCategoryBeanList.
        if (mCommonAdapter == null) {
            mCommonAdapter = new RecyclerCommonAdapter<CategoryBean>(mActivity, R.layout.item_group_friend, mCategoryBeanList) {
                @Override
                protected void convert(ViewHolder holder, final CategoryBean categoryBean, int position) {
                    final SwipeLayout rootSL = holder.getView(R.id.wl_item_group_friend_root);
                    LinearLayout deleteLL = holder.getView(R.id.ll_item_group_friend_delete);
                    LinearLayout contentLL = holder.getView(R.id.ll_item_group_friend_content);

                    holder.setText(R.id.tv_item_group_friend_name, categoryBean.getName());
                    holder.setText(R.id.tv_item_group_friend_num, getString(R.string.team_total_number, categoryBean.getCount()));
                    // The left swipe is allowed only for a group whose count is 0. A group with 3
                    // members cannot be swiped that way.
                    if (categoryBean.getCount() > 0) {
                        rootSL.setLeftSwipeEnabled(false);
                    } else {
                        rootSL.setLeftSwipeEnabled(true);
                    }
                    deleteLL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The count is checked again here, so a group that still has members
                            // only shows a tip and no request is sent.
                            if (categoryBean.getCount() > 0) {
                                ToastUtil.showShort(mActivity, R.string.prompt_had_friend_tip);
                            } else {
                                deleteMyFriendGroup(categoryBean.getId());
                            }
                            // The swipe layout is closed in both branches, so the row returns to
                            // its normal position.
                            rootSL.close();
                        }
                    });
                    contentLL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The 1 passed here matches the group type that getGroupList keeps.
                            GroupDetailActivity.open(mActivity, categoryBean.getId(), 1, categoryBean.getName());
                        }
                    });
                }
            };
            mGroupFriendRV.setAdapter(mCommonAdapter);
            mGroupFriendRV.setLayoutManager(new LinearLayoutManager(mActivity));
        } else {
            mCommonAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 删除自己的分组
     */
    private void deleteMyFriendGroup(String groupId) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        params.put("id", groupId);
        // The groupType of "1" matches the only type that this list shows.
        params.put("groupType", "1");
        LogUtil.e(TAG, params.toString());//便于调试

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .delUserGroup(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, result);
                        try {
                            JSONObject response = new JSONObject(result);
                            String info = response.getString("info");
                            int code = response.getInt("code");

                            // On success the screen shows the server's message, tells other
                            // subscribers that groups changed, and closes, instead of reloading
                            // its own list.
                            if (code == 0) {
                                ToastUtil.showShort(mActivity, info);
                                EventBus.getDefault().post(new UpdateGroupStateEvent());
                                finish();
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

    /**
     * 刷新分组列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateUserInfoEvent(UpdateUserInfoEvent event) {
        // This reuses getGroupList, which clears the list first, so the rows are replaced and not
        // added twice.
        getGroupList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This removes the subscription made in initData, so the finished activity no longer
        // receives events.
        EventBus.getDefault().unregister(mActivity);
    }
}
