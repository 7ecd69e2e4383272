/*
 * Shows the members of one contact group as a five-column grid of tiles, lets the user add or
 * remove members locally through a member picker, and sends those changes to the server when Save
 * is tapped. open() starts the screen with the group id, type and name as extras, and initData
 * reads them and calls getOneGroupList. A successful load rebuilds mUserBeanList, appends two
 * placeholder tiles and hands the list to showMemberRecycleView. Picker results return through
 * onActivityResult, which edits the shown list in changeGroupUser and records pending changes in
 * shared fields that updateUserGroup reads on Save before it reloads the list.
 */
package com.valsavik.businessfastcircle.ui.contacts;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.UserBean;
import com.valsavik.businessfastcircle.event.UpdateUserInfoEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.business.BusinessHomepageActivity;
import com.valsavik.businessfastcircle.ui.message.SelectMemberActivity;
import com.valsavik.businessfastcircle.util.CommonUtil;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.StyleUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.widget.MsgHeadImageView;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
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
 * 分组详情
 */
public class GroupDetailActivity extends BaseActivity {

    /**
     * Log tag used by every LogUtil call in this class.
     */
    private static final String TAG = "GroupDetailActivity";

    /**
     * Intent extra keys; open() writes them and initData reads them, so both sides must keep using
     * these same constants.
     */
    private static final String EXTRA_GROUP_ID = "group_id";
    private static final String EXTRA_GROUP_TYPE = "group_type";
    private static final String EXTRA_GROUP_NAME = "group_name";
    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private TextView mOperateTV;

    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView mGroupRV;
    private View mEmptyView;

    /**
     * Records which gesture started the current list request, so the load callbacks know whether
     * to end the refresh or the load-more animation. The value stays as it is until the next
     * gesture sets it, so a reload started by Save ends whichever animation kind was last used.
     */
    private static final int STATUS_REFRESH = 1;
    private static final int STATUS_LOAD = 2;
    private int mDataStatus = STATUS_REFRESH;

    private int mPage = 1;

    /**
     * Column count for the grid layout manager. The tile width formula in showMemberRecycleView
     * separately divides by 5 and subtracts four gaps, so changing this constant alone leaves the
     * tiles sized for five columns.
     */
    private static final int MEMBER_COLUMN_NUM = 5;

    private String mGroupId;
    private int mGroupType;
    private String mGroupName;

    /**
     * Created on the first successful load and then kept. It wraps mUserBeanList itself, which is
     * never reassigned, so later loads clear and refill that same list object and only need to
     * notify the adapter.
     */
    private RecyclerCommonAdapter<UserBean> mMemberAdapter;

    /**
     * Real members have status "0", the add placeholder has "1" and the remove placeholder has
     * "2"; convert uses the status to decide how each tile is drawn.
     */
    private List<UserBean> mUserBeanList = new ArrayList<>();

    /**
     * True once a picker has returned a selection since the last successful load. Save sends a
     * request only while this is true and type is set.
     */
    private boolean changeBean;
    /**
     * ADD or REDUCE for the most recent picker result; changeGroupUser and updateUserGroup both
     * branch on it.
     */
    private String type;
    /**
     * Latest picker selection. Each result replaces this list instead of merging into it.
     */
    private List<String> memberAccountList = new ArrayList<>();
    // Every member removed and whether any was added since the list was loaded; Save sends both.
    private List<String> mReduceAccountList = new ArrayList<>();
    private boolean mAddChanged;

    /**
     * Sent as the "type" request parameter to batchUpdUserFriend, and also compared locally to
     * choose the add or remove branch.
     */
    private static final String ADD = "1";
    private static final String REDUCE = "2";

    /**
     * Passed to SelectMemberActivity.open so that onActivityResult can tell an add result from a
     * removal result.
     */
    private static final int REQUEST_CODE_MEMBER_ADD = 1010;
    private static final int REQUEST_CODE_MEMBER_REDUCE = 1011;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_group_detail;
    }

    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_msg_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_msg_top_bar_title);
        mOperateTV = (TextView) byId(R.id.tv_layout_msg_top_bar_operate);
        // The top bar's shared operate button is restyled and made visible to act as the Save
        // button.
        mOperateTV.setText(R.string.save);
        mOperateTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
        mOperateTV.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.shape_solid_blue_corner_5));
        mOperateTV.setVisibility(View.VISIBLE);

        mSmartRefreshLayout = (SmartRefreshLayout) byId(R.id.srl_activity_group_detail_list);
        // StyleUtil applies the app's common look to the refresh layout before any listeners are
        // attached in initEvent.
        StyleUtil.setSmartRefreshStyle(mActivity, mSmartRefreshLayout);

        mGroupRV = (RecyclerView) byId(R.id.rv_activity_group_detail_list);
        mEmptyView = byId(R.id.view_layout_no_data);
    }

    @Override
    public void initData() {
        // getIntExtra returns 0 when the type extra is absent, and a missing id or name comes back
        // as null; these values are sent unchanged in every request.
        mGroupId = getIntent().getStringExtra(EXTRA_GROUP_ID);
        mGroupType = getIntent().getIntExtra(EXTRA_GROUP_TYPE, 0);
        mGroupName = getIntent().getStringExtra(EXTRA_GROUP_NAME);

        mTitleTV.setText(mGroupName);

        // The first load runs with mDataStatus still at STATUS_REFRESH, so its callback calls
        // finishRefresh even though no refresh gesture is running.
        getOneGroupList();
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mOperateTV.setOnClickListener(this);

        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh marks the request as a refresh, so the callback ends the refresh
                // animation rather than the load-more one.
                mPage = 1;
                mDataStatus = STATUS_REFRESH;
                getOneGroupList();
            }
        });

        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more sends the same request again. Because onSuccess clears and refills the
                // list, the result replaces the shown members instead of appending to them.
                mPage++;
                mDataStatus = STATUS_LOAD;
                getOneGroupList();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_msg_top_bar_back:
                finish();
                break;
            case R.id.tv_layout_msg_top_bar_operate:
                // Save sends a request only if a picker result has been applied since the last
                // load; otherwise it just tells the user nothing changed.
                if (changeBean && !TextUtils.isEmpty(type)) {
                    // Removals go first, so a member removed and then added again stays in.
                    if (!mReduceAccountList.isEmpty()) {
                        type = REDUCE;
                    }
                    updateUserGroup();
                } else {
                    ToastUtil.showShort(mActivity, R.string.data_no_change);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the members of mGroupId and rebuilds mUserBeanList on success. It reads the id and
     * token from AccountManager.sUserBean, so a user must be logged in before this screen opens.
     */
    private void getOneGroupList() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        params.put("groupId", mGroupId);
        params.put("groupType", mGroupType + "");
        // 日志中不输出登录凭证
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("loginToken");
        LogUtil.e(TAG, logParams.toString());
        RetrofitCallBack callBack = new RetrofitCallBack() {
            @Override
            public void onSuccess(String response) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, response);

                // Ends whichever animation the triggering gesture started, and does so before
                // parsing, so the spinner stops even when the response turns out to be malformed.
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
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws when "info" is missing, so a response without it falls into
                    // the catch and shows data_exception even if its code is 0.
                    String info = jsonObject.getString("info");
                    // Code 0 means success. Any other code shows the server's info text and leaves
                    // the shown list and all pending changes untouched.
                    if (jsonObject.getInt("code") == 0) {
                        // 将数据存入集合
                        mUserBeanList.clear();
                        // Unsaved local changes go with the old list, so Save has none to send.
                        changeBean = false;
                        mReduceAccountList.clear();
                        mAddChanged = false;

                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray array = data.getJSONArray("userList");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            UserBean userBean = new UserBean();
                            userBean.setId(object.getString("id"));
                            userBean.setNickname(object.getString("name"));
                            // Status "0" marks a real member. Only these tiles show an avatar, are
                            // offered to the pickers and are sent on Save.
                            userBean.setStatus("0");
                            mUserBeanList.add(userBean);
                        }

                        // The add-member and remove-member placeholders are always appended after
                        // the members, so they appear as the last two tiles. Because of them, the
                        // list is never empty after a successful load.
                        final UserBean userBean = new UserBean();
                        userBean.setStatus("1");
                        mUserBeanList.add(userBean);
                        UserBean reduceBean = new UserBean();
                        reduceBean.setStatus("2");
                        mUserBeanList.add(reduceBean);

                        showMemberRecycleView();
                    } else {
                        ToastUtil.showShort(mActivity, info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, e.getMessage());
                    // If parsing fails after the clear, the list holds only the members parsed so
                    // far, with no placeholder tiles, and the adapter is not notified.
                    ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                }
            }

            @Override
            public void onError(Throwable e) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, e.getMessage());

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

                // The connectivity check decides whether the toast blames the network or the
                // server.
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        };
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getUserListByGroupId(RequestManager.encryptParams(params)).enqueue(callBack);
    }

    private void showMemberRecycleView() {
        // This method is called only after a successful parse has appended the placeholders, so in
        // practice this branch always hides the empty view.
        if (mUserBeanList.size() > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }

        int memberMargin = 15;
        // Screen width minus 15dp padding on each side and four 15dp gaps, divided into five
        // columns. On a 1080px screen where 15dp is 45px, that gives (1080 - 90 - 180) / 5 =
        // 162px. The adapter captures the value from its first call only.
        final int itemWidth = (int) (((DisplayUtil.getScreenWidth(mActivity) - DisplayUtil.dpToPx(mActivity, 15) * 2) - (DisplayUtil.dpToPx(mActivity, memberMargin) * 4)) / 5);

        if (mMemberAdapter == null) {
            mMemberAdapter = new RecyclerCommonAdapter<UserBean>(mActivity, R.layout.item_team_member, mUserBeanList) {
                @Override
                protected void convert(ViewHolder holder, final UserBean userBean, int position) {
                    FrameLayout flItemRoot = (FrameLayout) holder.getView(R.id.fl_item_team_member_root);
                    LinearLayout llNormalLayout = (LinearLayout) holder.getView(R.id.ll_item_team_member_normal);
                    MsgHeadImageView person = (MsgHeadImageView) holder.getView(R.id.hiv_item_team_member_avatar);
                    ImageView add = (ImageView) holder.getView(R.id.iv_item_team_member_add_member);
                    ImageView reduce = (ImageView) holder.getView(R.id.iv_item_team_member_reduce_member);

                    // Each tile root is itemWidth wide with a 15dp right margin, matching the gap
                    // used in the width formula.
                    RecyclerView.LayoutParams flLp = new RecyclerView.LayoutParams(itemWidth, RecyclerView.LayoutParams.WRAP_CONTENT);
                    flLp.setMargins(0, 0, (int) DisplayUtil.dpToPx(mActivity, 15), 0);
                    flItemRoot.setLayoutParams(flLp);

                    // The avatar, the add image and the remove image all become itemWidth squares,
                    // so every kind of tile lines up in the grid.
                    LinearLayout.LayoutParams llLp = (LinearLayout.LayoutParams) person.getLayoutParams();
                    llLp.width = itemWidth;
                    llLp.height = itemWidth;
                    person.setLayoutParams(llLp);

                    FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams) add.getLayoutParams();
                    fllp.width = itemWidth;
                    fllp.height = itemWidth;
                    add.setLayoutParams(fllp);

                    FrameLayout.LayoutParams flllp = (FrameLayout.LayoutParams) reduce.getLayoutParams();
                    flllp.width = itemWidth;
                    flllp.height = itemWidth;
                    reduce.setLayoutParams(flllp);

                    // The status picks which one of the three views is visible. Any status other
                    // than "0" or "1" shows the remove icon, and every bean here has its status
                    // set, so equals is never called on null.
                    if (userBean.getStatus().equals("0")) {
                        llNormalLayout.setVisibility(View.VISIBLE);
                        add.setVisibility(View.GONE);
                        reduce.setVisibility(View.GONE);

                        person.loadBuddyAvatar(userBean.getId());
                        holder.setText(R.id.hiv_item_team_member_nickname, userBean.getNickname());
                    } else if (userBean.getStatus().equals("1")) {
                        llNormalLayout.setVisibility(View.GONE);
                        add.setVisibility(View.VISIBLE);
                        reduce.setVisibility(View.GONE);
                    } else {
                        llNormalLayout.setVisibility(View.GONE);
                        add.setVisibility(View.GONE);
                        reduce.setVisibility(View.VISIBLE);
                    }

                    // The listeners are attached on every bind, but the add and remove images are
                    // hidden on other tiles, so only the matching placeholder can receive these
                    // clicks.
                    add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The picker receives the ids of every member tile now shown,
                            // including additions that are not saved yet.
                            List<String> addedMemberList = new ArrayList<>();
                            for (UserBean ub : mUserBeanList) {
                                if (ub.getStatus().equals("0")) {
                                    addedMemberList.add(ub.getId());
                                }
                            }

                            SelectMemberActivity.open(mActivity, SelectMemberActivity.TYPE_INVITE_MEMBER_IN_GROUP, REQUEST_CODE_MEMBER_ADD, addedMemberList);
                        }
                    });

                    reduce.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            List<String> removedMemberList = new ArrayList<>();
                            for (UserBean ub : mUserBeanList) {
                                // The logged-in user is left out of the removal candidates. If no
                                // other member remains, a toast is shown instead of opening the
                                // picker.
                                if (ub.getStatus().equals("0") && !ub.getId().equals(AccountManager.sUserBean.getId())) {
                                    removedMemberList.add(ub.getId());
                                }
                            }

                            if (removedMemberList.size() > 0) {
                                SelectMemberActivity.open(mActivity, SelectMemberActivity.TYPE_MEMBER_DELETE_GROUP, REQUEST_CODE_MEMBER_REDUCE, removedMemberList);
                            } else {
                                ToastUtil.showShort(mActivity, R.string.group_member_empty_tip);
                            }
                        }
                    });

                    person.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping a member's avatar opens that member's homepage, using the id
                            // captured for this bind.
                            BusinessHomepageActivity.open(mActivity, userBean.getId());
                        }
                    });
                }
            };
            // The layout manager and adapter are attached only once, together, when the adapter is
            // first created.
            mGroupRV.setLayoutManager(new GridLayoutManager(mActivity, MEMBER_COLUMN_NUM));
            mGroupRV.setAdapter(mMemberAdapter);
        } else {
            // Later loads have already refilled the same list object the adapter holds, so a
            // notify is enough to redraw it.
            mMemberAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_MEMBER_ADD:
                // Results that are cancelled or carry no data are ignored and leave all pending
                // state as it was.
                if (data != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        // The picker returns the chosen ids under "select_member_list".
                        memberAccountList = data.getStringArrayListExtra("select_member_list");
                        changeBean = true;
                        // type and memberAccountList keep only the most recent operation and
                        // selection; mAddChanged and mReduceAccountList keep all of them for Save.
                        type = ADD;
                        mAddChanged = true;
                        changeGroupUser();
                    }
                }
                break;
            case REQUEST_CODE_MEMBER_REDUCE:
                if (data != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        memberAccountList = data.getStringArrayListExtra("select_member_list");
                        changeBean = true;
                        type = REDUCE;
                        // Removal ids build up across picks, so removing a in one round and b in
                        // the next makes Save send both a and b.
                        mReduceAccountList.addAll(memberAccountList);
                        changeGroupUser();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Applies the picker selection to the displayed list without a server call. Added members are
     * inserted at index 0 one by one, so selecting [a, b] puts b before a, and the placeholders
     * stay last.
     */
    private void changeGroupUser() {
        // Both callers set type just before calling, so it is never null here.
        if (type.equals(ADD)) {
            for (int i = 0; i < memberAccountList.size(); i++) {
                UserBean addMember = new UserBean();
                addMember.setId(memberAccountList.get(i));
                // The picker returns only ids, so the display name for a new tile is looked up
                // through UserInfoHelper.
                String nickName = UserInfoHelper.getUserDisplayName(memberAccountList.get(i));
                addMember.setNickname(nickName);
                addMember.setStatus("0");
                mUserBeanList.add(0, addMember);
            }
        } else {
            // For each selected id, the matching member tile is dropped. The status check keeps
            // the placeholder tiles from ever matching an id.
            for (int i = 0; i < memberAccountList.size(); i++) {
                String friendIds = memberAccountList.get(i);
                for (int j = 0; j < mUserBeanList.size(); j++) {
                    UserBean ub = mUserBeanList.get(j);
                    if (ub.getStatus().equals("0") && ub.getId().equals(friendIds)) {
                        mUserBeanList.remove(ub);
                    }
                }
            }
        }
        mMemberAdapter.notifyDataSetChanged();
    }

    /**
     * For an add, friendIds carries every member now shown, including the newly inserted ones. For
     * a removal, it carries every id chosen in the picker since the list was loaded; members added
     * as well are then sent once the removal succeeds.
     */
    private void updateUserGroup() {
        // The progress dialog shown here is hidden in both callbacks, including on every link of
        // the chained add request.
        DialogUtil.showProgress(mActivity);

        String friendIds;
        // For an add, the id list is rebuilt from the member tiles currently shown, so it includes
        // members added in this session.
        if (type.equals(ADD)) {
            List<String> memberList = new ArrayList<>();
            for (int i = 0; i < mUserBeanList.size(); i++) {
                UserBean ub = mUserBeanList.get(i);
                if (ub.getStatus().equals("0")) {
                    memberList.add(ub.getId());
                }
            }
            friendIds = CommonUtil.listToString(memberList);
        } else {
            friendIds = CommonUtil.listToString(mReduceAccountList);
        }

        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        params.put("friendIds", friendIds);
        params.put("groupId", mGroupId);
        params.put("groupType", mGroupType + "");
        // Tells the server how to apply friendIds: "1" for the full member list sent for an add,
        // "2" for the ids to remove.
        params.put("type", type);
        // 日志中不输出登录凭证
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("loginToken");
        LogUtil.e(TAG, logParams.toString());
        RetrofitCallBack callBack = new RetrofitCallBack() {
            @Override
            public void onSuccess(String response) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String info = jsonObject.getString("info");
                    if (jsonObject.getInt("code") == 0) {
                        // When both removals and additions are pending, Save makes two requests.
                        // The first, a REDUCE, succeeds; then the removal list is cleared and the
                        // method re-sends as ADD, and only that second success shows the toast and
                        // reloads.
                        if (REDUCE.equals(type) && mAddChanged) {
                            mReduceAccountList.clear();
                            type = ADD;
                            updateUserGroup();
                            return;
                        }
                        ToastUtil.showShort(mActivity, R.string.set_group_success);
                        // Tells EventBus subscribers of UpdateUserInfoEvent that group membership
                        // has changed.
                        EventBus.getDefault().post(new UpdateUserInfoEvent());
                        mPage += 1;
                        // Reloading replaces the list with the server's version, and a successful
                        // reload resets the pending fields again. changeBean is cleared right
                        // away, before that reload returns.
                        getOneGroupList();
                        changeBean = false;
                    } else {
                        // A failure keeps the pending state, so Save can be retried. If the
                        // chained ADD fails, though, the removal list is already cleared and type
                        // is ADD, so a retry sends only the add.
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
        };
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .batchUpdUserFriend(RequestManager.encryptParams(params)).enqueue(callBack);
    }

    /**
     * Starts the screen from the caller without expecting a result; all three values travel as the
     * intent extras that initData reads.
     */
    public static void open(Activity activity, String groupId, int groupType, String groupName) {
        Intent intent = new Intent(activity, GroupDetailActivity.class);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        intent.putExtra(EXTRA_GROUP_TYPE, groupType);
        intent.putExtra(EXTRA_GROUP_NAME, groupName);
        activity.startActivity(intent);
    }
}
