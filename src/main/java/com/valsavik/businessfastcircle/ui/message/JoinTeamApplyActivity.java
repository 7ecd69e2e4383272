/*
 * Loads the requests to join one team from the server and shows them grouped by the first pinyin
 * letter of each requester's name, with buttons to allow or refuse pending ones. getApplyTeamList
 * sends the team id and an optional search keyword, turns the reply into PinyinSortBean wrappers,
 * sorts them and marks the first row of each letter group. It then hands the shared mApplyList to
 * showApplyRecycleView. An allow or refuse tap stores the choice in TYPE_STATUS and calls
 * setFriendToTeam. On success that reloads the list, posts an UpdateInviteStateEvent, and on allow
 * also calls addMember, which adds the members through the NIM team service. The list is reloaded
 * from initData, on every onResume, on pull-to-refresh and when a search is submitted.
 */
package com.valsavik.businessfastcircle.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.custom.PinyinSortBaseAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.InviteTeamBean;
import com.valsavik.businessfastcircle.bean.PinyinSortBean;
import com.valsavik.businessfastcircle.event.UpdateInviteStateEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.PinyinUtils;
import com.valsavik.businessfastcircle.util.StyleUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.widget.MsgHeadImageView;
import com.valsavik.businessfastcircle.widget.PinyinSortTitleDecoration;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinTeamApplyActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    private static final String TAG = "JoinTeamApplyActivity";

    private static final int LOAD_MESSAGE_COUNT = 10;    //消息加载个数

    /**
     * Intent key that open writes and initData reads; its value becomes mTeamId.
     */
    public static final String EXTRA_TEAM_ID = "team_id"; //群ID

    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private TextView mOperateTV;
    private EditText mSearchET;
    private RecyclerView mApplyRV;
    private SmartRefreshLayout mRefreshLayout;

    /**
     * Sent as "groupId" when loading the list, and passed to addMembersEx and to the confirm
     * screen.
     */
    private String mTeamId;
    /**
     * Either null or the trimmed search text; getApplyTeamList sends it as "content" only when it
     * is non-empty, so an empty search loads the full list.
     */
    private String mKeyWords;

    /**
     * This same list instance is given to the adapter, so it must be cleared and refilled in place
     * rather than reassigned, or the adapter would keep showing the old rows.
     */
    private List<PinyinSortBean<InviteTeamBean>> mApplyList = new ArrayList<>();
    private PinyinSortBaseAdapter<PinyinSortBean<InviteTeamBean>> mApplyAdapter;
    private int mLoadOffset = 0;

    private static final int TYPE_ALLOW = 1; //同意
    private static final int TYPE_REFUSE = 2; //拒绝

    /**
     * Set by the allow/refuse buttons just before the request; its value at send time picks the
     * follow-up when the reply arrives. Its value is also sent as "style": 1 for allow, 2 for refuse.
     */
    private int TYPE_STATUS = TYPE_ALLOW;  //默认同意

    @Override
    protected int getContentViewId() {
        return R.layout.activity_join_team_apply;
    }

    @Override
    public void initView() {
        mBackLL = byId(R.id.ll_layout_msg_top_bar_back);
        mTitleTV = byId(R.id.tv_layout_msg_top_bar_title);
        mTitleTV.setText(getString(R.string.apply_join_team));

        mSearchET = byId(R.id.et_activity_join_team_apply_search);
        mApplyRV = byId(R.id.rv_activity_join_team_apply);
        mRefreshLayout = byId(R.id.srl_activity_join_team_apply);
        StyleUtil.setSmartRefreshStyle(mActivity, mRefreshLayout);
        // The whole list comes back in one request, so only pull-to-refresh is enabled.
        mRefreshLayout.setEnableLoadMore(false);
    }

    @Override
    public void initData() {
        mTeamId = getIntent().getStringExtra(EXTRA_TEAM_ID);
        getApplyTeamList();
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mSearchET.setOnEditorActionListener(this);

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Clearing the keyword makes a pull-to-refresh load the unfiltered list even after
                // a search.
                mKeyWords = null;
                getApplyTeamList();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_layout_msg_top_bar_back:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here means changes made on the confirm screen opened from a row show up when
        // the user comes back.
        getApplyTeamList();
    }

    // 获取入群列表
    private void getApplyTeamList() {
        // The map is passed through RequestManager.encryptParams before it is sent; the same user
        // id and login token pattern is used in setFriendToTeam.
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        params.put("groupId", mTeamId);
        if (!TextUtils.isEmpty(mKeyWords)) {
            params.put("content", mKeyWords);
        }
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getInviteRecordByGroupId(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String result) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, result);
                // finishRefresh is called in both onSuccess and onError, so the pull-to-refresh
                // spinner stops whatever the outcome.
                mRefreshLayout.finishRefresh();
                JSONObject resultObject;
                try {
                    resultObject = new JSONObject(result);
                    int code = resultObject.getInt("code");
                    String info = resultObject.getString("info");
                    // Only code 0 replaces the rows; any other code just toasts the server's
                    // "info" text and leaves the current list as it was.
                    if (code == 0) {
                        // The list is cleared before the records are parsed, so a JSONException
                        // further down can leave it empty; the catch block below notifies the
                        // adapter for that case.
                        mApplyList.clear();
                        JSONObject dataObject = resultObject.getJSONObject("data");
                        JSONArray inviteRecordList = dataObject.getJSONArray("inviteRecordList");
                        List<PinyinSortBean<InviteTeamBean>> list = new ArrayList<>();
                        for (int i = 0; i < inviteRecordList.length(); i++) {
                            JSONObject jsonObject = inviteRecordList.getJSONObject(i);
                            InviteTeamBean bean = new InviteTeamBean();
                            bean.setId(jsonObject.getString("id"));
                            bean.setFromId(jsonObject.getString("userId"));
                            bean.setFromName(jsonObject.getString("name"));
                            bean.setFromAvatar(jsonObject.getString("headPic"));
                            bean.setReason(jsonObject.getString("reason"));
                            bean.setCreateTime(jsonObject.getString("createtime"));
                            bean.setStatus(jsonObject.getInt("status"));
                            bean.setFriendIds(jsonObject.getString("friendIds"));
                            // The ids in userTempList are stored as the bean list, and these are
                            // the accounts that addMember later adds to the team when the request
                            // is allowed.
                            JSONArray userTempList = jsonObject.getJSONArray("userTempList");
                            List<String> beanList = new ArrayList<>();
                            for (int j = 0; j < userTempList.length(); j++) {
                                JSONObject jsonObject2 = userTempList.getJSONObject(j);
                                beanList.add(jsonObject2.getString("id"));
                            }
                            bean.setBeanList(beanList);
                            PinyinSortBean<InviteTeamBean> pinYinSortBean = new PinyinSortBean<>();
                            pinYinSortBean.setValue(bean);
                            // The section letter is the first character of the name's pinyin,
                            // upper-cased. For example, pinyin starting with "w" gives "W", while
                            // one starting with a digit or symbol fails the [A-Z] test and goes
                            // under "#".
                            String pingYin = PinyinUtils.getPingYin(bean.getFromName());
                            String sortString = "";
                            if (!TextUtils.isEmpty(pingYin)) {
                                sortString = pingYin.substring(0, 1).toUpperCase();
                            }
                            //正则表达式，判断首字母是否是英文字母
                            if (sortString.matches("[A-Z]")) {
                                pinYinSortBean.setSortLetters(sortString.toUpperCase());
                            } else {
                                pinYinSortBean.setSortLetters("#");
                            }
                            list.add(pinYinSortBean);
                        }
                        // Letters compare as strings, so "#" (0x23) sorts before "A" (0x41) and
                        // that group comes first. Collections.sort is stable, so rows that share a
                        // letter keep the server's order.
                        Collections.sort(list, new Comparator<PinyinSortBean>() {
                            @Override
                            public int compare(PinyinSortBean objectA, PinyinSortBean objectB) {
                                return objectA.getSortLetters().compareTo(objectB.getSortLetters());
                            }
                        });
                        // Because the list is sorted, getPositionForSection returns the first
                        // index of each letter group. For letters [#, A, A, B] the flags come out
                        // true, true, false, true, so only the first row of a group has its letter
                        // shown.
                        for (int j = 0; j < list.size(); j++) {
                            if (j == getPositionForSection(list, list.get(j).getSortLetters().charAt(0))) {
                                list.get(j).setShowLetter(true);
                            } else {
                                list.get(j).setShowLetter(false);
                            }
                        }
                        mApplyList.addAll(list);
                        showApplyRecycleView();
                    } else {
                        ToastUtil.showShort(mActivity, info);
                    }
                } catch (JSONException e) {
                    // Redraws the list after a parse error, since mApplyList may already have been
                    // cleared above.
                    if (mApplyAdapter != null) {
                        mApplyAdapter.notifyDataSetChanged();
                    }
                    e.printStackTrace();
                    LogUtil.e(TAG, e.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, e.getMessage());
                mRefreshLayout.finishRefresh();
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * 根据分类首字母获取其在列表中第一次出现的位置，没有则返回-1
     */
    private static int getPositionForSection(List<PinyinSortBean<InviteTeamBean>> mDataList, int section) {
        for (int i = 0; i < mDataList.size(); i++) {
            String sortStr = mDataList.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    // 将邀请入群列表显示在界面
    private void showApplyRecycleView() {
        // The adapter, layout manager and header decoration are set up only on the first load;
        // later loads only notify, so the decoration is added once.
        if (mApplyAdapter == null) {
            mApplyAdapter = new PinyinSortBaseAdapter<PinyinSortBean<InviteTeamBean>>(mActivity, R.layout.item_join_team_apply, mApplyList) {
                @Override
                protected void convert(ViewHolder holder, PinyinSortBean<InviteTeamBean> item, int position) {
                    final InviteTeamBean inviteTeamBean = item.getValue();
                    MsgHeadImageView headImageView = holder.getView(R.id.miv_item_join_team_apply);
                    TextView nicknameTV = holder.getView(R.id.tv_item_join_team_apply_nickname);
                    TextView refuseTV = holder.getView(R.id.tv_item_join_team_apply_refuse);
                    TextView allowTV = holder.getView(R.id.tv_item_join_team_apply_allow);
                    TextView resultTV = holder.getView(R.id.tv_item_join_team_apply_result);

                    Glide.with((Activity) mActivity).load(inviteTeamBean.getFromAvatar()).into(headImageView);
                    nicknameTV.setText(inviteTeamBean.getFromName());
                    // Status 0 means pending and shows both buttons; 1 shows the allowed text in
                    // red; any other value is treated as refused and shown in black.
                    if (inviteTeamBean.getStatus() == 0) {
                        refuseTV.setVisibility(View.VISIBLE);
                        allowTV.setVisibility(View.VISIBLE);
                        resultTV.setVisibility(View.GONE);
                    } else {
                        refuseTV.setVisibility(View.GONE);
                        allowTV.setVisibility(View.GONE);
                        resultTV.setVisibility(View.VISIBLE);
                        if (inviteTeamBean.getStatus() == 1) {
                            resultTV.setText(getString(R.string.already_allow));
                            resultTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorRed));
                        } else {
                            resultTV.setText(getString(R.string.already_reject));
                            resultTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlack));
                        }
                    }
                    // The listeners are set again on every bind because holders are reused; each
                    // one captures the final inviteTeamBean of the row being bound.
                    refuseTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The choice has to be stored before the call, because setFriendToTeam
                            // reads TYPE_STATUS to build the "style" parameter.
                            TYPE_STATUS = TYPE_REFUSE;
                            setFriendToTeam(inviteTeamBean.getId(), inviteTeamBean.getFromId(), inviteTeamBean.getBeanList());
                        }
                    });
                    allowTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TYPE_STATUS = TYPE_ALLOW;
                            setFriendToTeam(inviteTeamBean.getId(), inviteTeamBean.getFromId(), inviteTeamBean.getBeanList());
                        }
                    });
                    // Tapping anywhere else on the row opens the confirm screen with the record
                    // id, the team id and the requester's id.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TeamInviteConfirmActivity.open(mActivity, inviteTeamBean.getId(), mTeamId, inviteTeamBean.getFromId(), null);
                        }
                    });
                }
            };
            mApplyRV.setLayoutManager(new LinearLayoutManager(mActivity));
            // Styles the letter headers that the decoration draws above grouped rows.
            PinyinSortTitleDecoration.TitleAttributes attributes = new PinyinSortTitleDecoration.TitleAttributes(mActivity);
            attributes.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorGray13));
            attributes.setTextColor(ContextCompat.getColor(mActivity, R.color.colorFontDark2));
            attributes.setTextSize(16);
            attributes.setItemHeight(24);
            attributes.setTextPadding(15);
            PinyinSortTitleDecoration pinyinSortTitleDecoration = new PinyinSortTitleDecoration(attributes);
            mApplyRV.addItemDecoration(pinyinSortTitleDecoration);
            mApplyRV.setAdapter(mApplyAdapter);
        } else {
            mApplyAdapter.notifyDataSetChanged();
        }
    }

    // 同意入群
    private void addMember(String applyMemberId, List<String> listIds) {
        // Passes mTeamId, the account list from the record, an empty string and the requester's id
        // to addMembersEx. Each result only shows a toast and does not reload the list.
        NIMClient.getService(TeamService.class).addMembersEx(mTeamId, listIds, "", applyMemberId).setCallback(new RequestCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> account) {
                ToastUtil.showShort(mActivity, "确认加入成功!");
            }

            @Override
            public void onFailed(int code) {
                ToastUtil.showShort(mActivity, getString(R.string.invite_member_failed) + code);
            }

            @Override
            public void onException(Throwable exception) {
                // Concatenating with "" logs the exception's toString, so a null message doesn't
                // matter.
                LogUtil.e(TAG, "" + exception);
                ToastUtil.showShort(mActivity, getString(R.string.invite_member_failed));
            }
        });
    }

    // 处理入群申请（同意或拒绝）
    private void setFriendToTeam(String friendId, String applyMemberId, List<String> inviteMemberIds) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        params.put("id", friendId);
        // "style" carries 1 for allow or 2 for refuse, taken from TYPE_STATUS.
        params.put("style", "" + TYPE_STATUS);
        // A final copy of the choice at send time, so a tap on another row before this reply
        // arrives cannot change which branch runs below.
        final int status = TYPE_STATUS;
        LogUtil.e(TAG, params.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .setInviteRecord(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String result) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, result);
                JSONObject resultObject;
                try {
                    resultObject = new JSONObject(result);
                    int code = resultObject.getInt("code");
                    String info = resultObject.getString("info");
                    if (code == 0) {
                        // Both branches reload the list and post an event whose status string
                        // matches the style sent: "1" for allow, "2" for refuse.
                        switch (status) {
                            case TYPE_ALLOW:// 同意
                                getApplyTeamList();
                                UpdateInviteStateEvent updateInviteStateEvent = new UpdateInviteStateEvent();
                                updateInviteStateEvent.setId(friendId);
                                updateInviteStateEvent.setStatus("1");
                                EventBus.getDefault().post(updateInviteStateEvent);
                                // The NIM add runs only after the server has accepted the allow.
                                // If the add then fails, the server record already says allowed
                                // and only a toast reports the failure.
                                addMember(applyMemberId, inviteMemberIds);
                                break;
                            case TYPE_REFUSE: // 拒绝
                                getApplyTeamList();
                                UpdateInviteStateEvent updateInviteStateEvent2 = new UpdateInviteStateEvent();
                                updateInviteStateEvent2.setId(friendId);
                                updateInviteStateEvent2.setStatus("2");
                                EventBus.getDefault().post(updateInviteStateEvent2);
                                break;
                            default:
                                break;
                        }
                    } else {
                        ToastUtil.showShort(mActivity, info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, e.getMessage());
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

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action starts a search. Returning true consumes every editor action,
        // including ones that are ignored here.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // An all-blank entry trims to "", which sends no "content" and so brings back the full
            // list.
            mKeyWords = mSearchET.getText().toString().trim();
            getApplyTeamList();
        }
        return true;
    }

    /**
     * Puts the team id under EXTRA_TEAM_ID so initData can read it back when the screen starts.
     */
    public static void open(Activity activity, String teamId) {
        Intent intent = new Intent(activity, JoinTeamApplyActivity.class);
        intent.putExtra(EXTRA_TEAM_ID, teamId);
        activity.startActivity(intent);
    }
}
