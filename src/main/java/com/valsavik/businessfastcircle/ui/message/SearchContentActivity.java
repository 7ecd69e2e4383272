/*
 * Searches by a typed keyword and shows friends, teams and chat records in one list, chosen by a
 * type string passed in the launch intent. Typing stores the trimmed keyword in mKeyword. The
 * search button triggers the refresh listener, which clears mContactsList and calls
 * getSearchFriend for the server friend search. Its callbacks then stop for SEARCH_OTHER, call
 * getAllQueryTeam for SEARCH_FRIEND_GROUP, or call searchAllMsgHistory for SEARCH_DEFAULT, which
 * gathers chat records and also runs the team search. Every step appends to mContactsList, the
 * list the adapter displays, so results appear in the order friends, teams, records.
 */
package com.valsavik.businessfastcircle.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.custom.SearchAllAdapter;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.AllSearchItemBean;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.util.CustomDialogUtil;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.StyleUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;
import com.netease.nimlib.sdk.team.model.Team;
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

//聊天记录搜索
public class SearchContentActivity extends BaseActivity {
    private static final String TAG = "SearchContentActivity";
    private static final String EXTRA_SEARCH_TYPE = "type";
    /**
     * Upper limit on index records requested from the full-text message search in
     * searchAllMsgHistory.
     */
    private static final int SEARCH_COUNT = 100;
    /**
     * mDataStatus holds one of these two values, and it decides whether a callback ends the
     * pull-to-refresh or the load-more animation.
     */
    private static final int STATUS_REFRESH = 1;
    private static final int STATUS_LOAD = 2;

    /**
     * These three values are compared with mType through equals, both to pick the hint in initData
     * and to pick the follow-up step after the friend request.
     */
    public static final String SEARCH_DEFAULT = "default";//好友、群和聊天记录
    public static final String SEARCH_FRIEND_GROUP = "friend_group";//好友和群列表
    public static final String SEARCH_OTHER = "other";//（业务好友）

    private LinearLayout mBackLL;
    private EditText mSearchContentET;
    private TextView mSearchTV;
    private RecyclerView mSearchRecyclerView;
    private SmartRefreshLayout mSmartRefreshLayout;
    private View mNoResultLayout;

    //滑动刷新
    private int mDataStatus = STATUS_REFRESH;
    private int mPage = 1;//第一页
    private IMMessage emptyMsg;
    private String pendingText;
    /**
     * Stays null until the first text change; TextUtils.isEmpty treats null and empty alike, so no
     * search runs before the user types.
     */
    private String mKeyword;//关键字
    private String mType;//类型
    private SearchAllAdapter mSearchAllAdapter;
    /**
     * The adapter receives this same instance, so results appear through clear/add plus
     * notifyDataSetChanged; reassigning the field would detach it from the adapter.
     */
    private List<AllSearchItemBean> mContactsList = new ArrayList<>();//联系人列表
    /**
     * Staging list for chat records, cleared at the start of each searchAllMsgHistory and merged
     * into mContactsList on the UI thread.
     */
    private List<AllSearchItemBean> mNewContactsList = new ArrayList<>();//聊天记录列表


    /**
     * The caller must pass one of the SEARCH_* constants; initData calls mType.equals, so a
     * missing extra leaves mType null and the call throws.
     */
    public static void open(Activity activity, String type) {
        Intent intent = new Intent(activity, SearchContentActivity.class);
        intent.putExtra(EXTRA_SEARCH_TYPE, type);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_search_content;
    }

    /**
     * Looks up the views and applies the shared refresh style before any listener is attached in
     * initEvent.
     */
    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_activity_search_content_back);
        mSearchContentET = (EditText) byId(R.id.et_activity_search_content_search);
        mSearchTV = (TextView) byId(R.id.tv_activity_search_content_operate);
        mSearchRecyclerView = (RecyclerView) byId(R.id.rv_activity_search_content_list);
        mSmartRefreshLayout = (SmartRefreshLayout) byId(R.id.srl_activity_search_content_article);
        StyleUtil.setSmartRefreshStyle(mActivity, mSmartRefreshLayout);
        mNoResultLayout = byId(R.id.layout_search_content_empty);
    }

    @Override
    public void initData() {
        // SEARCH_DEFAULT clears the hint, SEARCH_OTHER shows the business-friends hint, and
        // SEARCH_FRIEND_GROUP keeps the hint from the layout.
        mType = getIntent().getStringExtra(EXTRA_SEARCH_TYPE);
        if (mType.equals(SEARCH_DEFAULT))
            mSearchContentET.setHint("");
        if (mType.equals(SEARCH_OTHER))
            mSearchContentET.setHint(getString(R.string.business_friends));

        mSearchAllAdapter = new SearchAllAdapter(mActivity, mContactsList);
        mSearchRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mSearchRecyclerView.setAdapter(mSearchAllAdapter);
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mSearchTV.setOnClickListener(this);
        mSearchContentET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means "  ab " is stored as "ab", and input made only of spaces becomes
                // empty, so the search is refused.
                mKeyword = s.toString().trim();
            }
        });

        //刷新
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh always starts over from the first page.
                mPage = 1;
                mDataStatus = STATUS_REFRESH;
                if (TextUtils.isEmpty(mKeyword)) {
                    mNoResultLayout.setVisibility(View.VISIBLE);
                    // mDataStatus was set to STATUS_REFRESH just above, so the refresh branch is
                    // taken and the spinner stops without a request.
                    switch (mDataStatus) {
                        case STATUS_REFRESH:
                            mSmartRefreshLayout.finishRefresh();
                            break;
                        case STATUS_LOAD:
                            mSmartRefreshLayout.finishLoadMore();
                            break;
                    }
                } else {
                    // Old results are dropped before the request, since every search step only
                    // appends.
                    mContactsList.clear();
                    mSearchAllAdapter.notifyDataSetChanged();
                    getSearchFriend();
                }
            }
        });

        //加载更多
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                mPage++;
                mDataStatus = STATUS_LOAD;
                // With no keyword, the load-more animation is ended here, because no callback will
                // come to end it.
                if (TextUtils.isEmpty(mKeyword)) {
                    mNoResultLayout.setVisibility(View.VISIBLE);
                    switch (mDataStatus) {
                        case STATUS_REFRESH:
                            mSmartRefreshLayout.finishRefresh();
                            break;
                        case STATUS_LOAD:
                            mSmartRefreshLayout.finishLoadMore();
                            break;
                    }
                } else {
                    // Load-more also clears the list and repeats the whole keyword search, so the
                    // list is replaced rather than extended.
                    mContactsList.clear();
                    mSearchAllAdapter.notifyDataSetChanged();
                    getSearchFriend();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_activity_search_content_back:
                finish();
                break;
            case R.id.tv_activity_search_content_operate:
                // Covers both a null keyword (never typed) and an empty one (spaces only).
                if (TextUtils.isEmpty(mKeyword)) {
                    ToastUtil.showShort(mActivity, R.string.please_input_search_content);
                    mNoResultLayout.setVisibility(View.VISIBLE);
                } else {
                    mContactsList.clear();
                    mSearchAllAdapter.notifyDataSetChanged();
                    // autoRefresh fires the refresh listener above, and that listener performs the
                    // search, so the button never calls getSearchFriend directly.
                    mSmartRefreshLayout.autoRefresh();
                }
                break;
        }
    }

    //搜好友
    private void getSearchFriend() {
        Map<String, String> map = new HashMap<>();
        // Needs a logged-in user in AccountManager.sUserBean for the id and token.
        map.put("userId", AccountManager.sUserBean.getId());
        map.put("loginToken", AccountManager.sUserBean.getLoginToken());
        map.put("content", mKeyword);
        LogUtil.e(TAG, map.toString());

        RequestManager.mRetrofitManager
                .createRequest(RetrofitRequestInterface.class)
                .getFriendBySearch(RequestManager.encryptParams(map))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String data) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, data);

                        // Ends whichever animation started this request, before parsing, so it
                        // stops even if parsing throws.
                        switch (mDataStatus) {
                            case STATUS_REFRESH:
                                mSmartRefreshLayout.finishRefresh();
                                break;
                            case STATUS_LOAD:
                                mSmartRefreshLayout.finishLoadMore();
                                break;
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // Read before the code check so the server message is ready for the
                            // failure toast; a missing key throws JSONException and falls through
                            // to the catch.
                            String info = jsonObject.getString("info");

                            if (jsonObject.getInt("code") == 0) {
                                JSONObject dataObj = jsonObject.getJSONObject("data");
                                JSONArray resultList = dataObj.getJSONArray("resultList");
                                for (int i = 0; i < resultList.length(); i++) {
                                    JSONObject obj = resultList.getJSONObject(i);
                                    AllSearchItemBean bean = new AllSearchItemBean();
                                    bean.setId(obj.getString("id"));
                                    bean.setFromId(obj.getString("id"));
                                    bean.setFromName(obj.getString("name"));
                                    bean.setAvatar(obj.getString("headPic"));
                                    bean.setItemType(AllSearchItemBean.SearchItemType.TYPE_FRIEND);
                                    bean.setContent("");
                                    bean.setChatType(0);
                                    // Only the first friend is flagged to show the section label;
                                    // with three friends, only index 0 shows it. Teams and records
                                    // do the same.
                                    if (i == 0)
                                        bean.setmShowLabel(true);
                                    mContactsList.add(bean);
                                }

                                //业务好友：只显示好友
                                if (mType.equals(SEARCH_OTHER)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mContactsList.size() == 0)
                                                mNoResultLayout.setVisibility(View.VISIBLE);
                                            else
                                                mNoResultLayout.setVisibility(View.GONE);

                                            mSearchAllAdapter.setKeyWords(mKeyword);
                                            mSearchAllAdapter.notifyDataSetChanged();
                                        }
                                    });
                                    return;
                                }
                                if (mType.equals(SEARCH_FRIEND_GROUP)) {
                                    getAllQueryTeam();
                                    return;
                                }
                                if (mType.equals(SEARCH_DEFAULT)) {
                                    searchAllMsgHistory();
                                }
                            } else {
                                // A non-zero code still moves on to the team or record search for
                                // the other two types; for SEARCH_OTHER nothing else runs, and the
                                // list stays as cleared.
                                ToastUtil.showShort(mActivity, info);

                                if (mType.equals(SEARCH_FRIEND_GROUP)) {
                                    getAllQueryTeam();
                                    return;
                                }
                                if (mType.equals(SEARCH_DEFAULT)) {
                                    searchAllMsgHistory();
                                }
                            }
                        } catch (JSONException e) {
                            // If parsing fails partway through the loop, friends already added
                            // stay in mContactsList, and later steps append after them.
                            e.printStackTrace();
                            LogUtil.e(TAG, e.getMessage());
                            ToastUtil.showShort(mActivity, getString(R.string.data_exception));

                            if (mType.equals(SEARCH_FRIEND_GROUP)) {
                                getAllQueryTeam();
                                return;
                            }
                            if (mType.equals(SEARCH_DEFAULT)) {
                                searchAllMsgHistory();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        CustomDialogUtil.hideProgress();
                        LogUtil.e(TAG, e.getMessage());

                        // Same animation ending as in onSuccess, since a failed request also has
                        // to release the refresh or load-more state.
                        switch (mDataStatus) {
                            case STATUS_REFRESH:
                                mSmartRefreshLayout.finishRefresh();
                                break;
                            case STATUS_LOAD:
                                mSmartRefreshLayout.finishLoadMore();
                                break;
                        }

                        // Picks the toast by connectivity, to tell a missing network apart from a
                        // server failure.
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }

                        // The local team and record searches still run when the friend request
                        // fails, so those results can appear without the server.
                        if (mType.equals(SEARCH_FRIEND_GROUP)) {
                            getAllQueryTeam();
                            return;
                        }
                        if (mType.equals(SEARCH_DEFAULT)) {
                            searchAllMsgHistory();
                        }

                    }
                });
    }

    //搜索群
    private void getAllQueryTeam() {
        List<AllSearchItemBean> newList = new ArrayList<>();
        // The team list comes from the UI kit's team provider, not from the server request, and
        // the keyword is matched against it here.
        List<Team> myTeamList = NimUIKit.getTeamProvider().getAllTeams();
        for (int i = 0; i < myTeamList.size(); i++) {
            Team team = myTeamList.get(i);
            LogUtil.e(TAG, "我的群大小=" + myTeamList.size() + ",--" + team.getName());

            //模糊查询
            if (team.getName().contains(mKeyword) || team.getName().equals(mKeyword) || team.getId().equals(mKeyword) || team.getId().contains(mKeyword)) {
                AllSearchItemBean bean = new AllSearchItemBean();
                bean.setId(team.getId());
                bean.setFromName(team.getName());
                bean.setMember(team.getMemberCount());
                bean.setItemType(AllSearchItemBean.SearchItemType.TYPE_TEAM);
                bean.setContent("");
                // Chat type 1 marks a team entry and 0 marks a friend entry; records use the
                // session type's value instead.
                bean.setChatType(1);
                newList.add(bean);
            }
        }
        if (newList.size() > 0)
            newList.get(0).setmShowLabel(true);
        // Teams go after any friends already in the list; this method clears nothing.
        mContactsList.addAll(newList);

        // View and adapter updates are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mContactsList.size() == 0)
                    mNoResultLayout.setVisibility(View.VISIBLE);
                else
                    mNoResultLayout.setVisibility(View.GONE);

                mSearchAllAdapter.setKeyWords(mKeyword);
                mSearchAllAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 全文搜索  全部聊天记录
     */
    private void searchAllMsgHistory() {
        // Without this clear, records from an earlier search would be merged again.
        mNewContactsList.clear();//每次搜索前清空
        // Full-text search across all sessions for the keyword, returning at most SEARCH_COUNT
        // index records.
        List<MsgIndexRecord> records = NIMClient.getService(MsgService.class).searchAllSessionBlock(mKeyword, SEARCH_COUNT);
        for (int i = 0; i < records.size(); i++) {
            IMMessage msg = records.get(i).getMessage();
            LogUtil.e(TAG, msg.getSessionType().getValue() + "," + msg.getFromAccount());
            AllSearchItemBean bean = new AllSearchItemBean();
            bean.setId(msg.getSessionId());
            bean.setNim(true);
            bean.setChatType(msg.getSessionType().getValue());
            bean.setItemType(AllSearchItemBean.SearchItemType.TYPE_RECORD);
            bean.setFromId(msg.getFromAccount());
            bean.setFromName(msg.getFromNick());
            int recordCount = records.get(i).getCount();
            // A session with several matches shows a count message instead of text, so count 5
            // gives the num_chat_content string formatted with 5, and count 1 shows the matched
            // text itself.
            String content = recordCount > 1 ? getString(R.string.num_chat_content, recordCount) : records.get(i).getText();
            bean.setContent(content);
            if (i == 0)
                bean.setmShowLabel(true);
            mNewContactsList.add(bean);
        }

        // Runs before the records are merged below, so teams come before records in the list, and
        // the adapter is notified twice.
        getAllQueryTeam();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Records are appended here on the UI thread, after the team results, and the
                // empty view is decided from the combined count.
                mContactsList.addAll(mNewContactsList);
                if (mContactsList.size() == 0)
                    mNoResultLayout.setVisibility(View.VISIBLE);
                else
                    mNoResultLayout.setVisibility(View.GONE);

                mSearchAllAdapter.setKeyWords(mKeyword);
                mSearchAllAdapter.notifyDataSetChanged();
            }
        });
    }
}
