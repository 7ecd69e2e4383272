/*
 * Searches the message history of one chat session, which open picks by session id and type. The
 * confirm button clears the result list and calls searchResult. searchResult asks the NIM
 * MsgService for up to SEARCH_COUNT messages matching the keyword, starting from an anchor
 * message. In team sessions it also passes the members whose team nickname or user name contains
 * the keyword. The searching flag and pendingText keep only one request in flight. When that
 * request answers, onPend either resets or runs the search that waited, and drops the stale
 * answer. Tapping a result opens the session's chat with that message as anchor.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.util.CommonUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.widget.MsgHeadImageView;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nim.uikit.impl.customization.DefaultP2PSessionCustomization;
import com.netease.nim.uikit.impl.customization.DefaultTeamSessionCustomization;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @explain：搜索聊天内容界面
 */
public class SearchMsgActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SearchMsgActivity";

    /**
     * Intent keys written by open and read in initData; the type extra carries a serialized
     * SessionTypeEnum.
     */
    public static final String EXTRA_SESSION_ID = "session_id";
    public static final String EXTRA_SESSION_TYPE = "session_type";

    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private EditText mSearchET;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mSearchResultRV;
    private RecyclerCommonAdapter<IMMessage> mSearchResultAdapter;
    private TextView mTipViewTV;
    private ImageView mDeleteIV;
    private TextView mConfirmTV;

    // 会话参数
    private String sessionId; // p2p对方Account或者群id
    private SessionTypeEnum sessionType; // 会话类型
    // 群组成员列表，仅建立索引用
    private List<TeamMember> members;

    // 过滤控制变量
    private boolean searching;
    /**
     * Holds the text of a fresh search asked for while searching was true. onPend consumes it and
     * sets it back to null, and an empty string there means the list is only reset. Each new
     * request overwrites the last, so only the latest one waits.
     */
    private String pendingText;

    /**
     * Anchor for every fresh search, built by reset from the session id and type with time 0, so
     * reset must run before the first search, as initData ensures.
     */
    private IMMessage emptyMsg; // 用来查询的空消息

    // 数据加载
    private int mDataStatus = STATUS_REFRESH; // 加载状态 1为刷新，2为加载
    private static final int STATUS_REFRESH = 1;
    private static final int STATUS_LOAD = 2;
    private int mPage = 1;
    /**
     * Limit passed to every searchMessageHistory call.
     */
    private static final int SEARCH_COUNT = 20; // 每次搜索20条记录

    /**
     * The adapter is built over this same list instance, so it is only cleared and filled, never
     * replaced, and notifyDataSetChanged then shows the change.
     */
    private List<IMMessage> mSearchResultList = new ArrayList<>();
    /**
     * Trimmed text of the search box, kept current by the text watcher. It is both what the
     * confirm button searches for and the word shown in the no-result tip.
     */
    private String keyword; // 搜索关键词


    @Override
    protected int getContentViewId() {
        return R.layout.activity_search_msg;
    }

    @Override
    public void initView() {
        mBackLL = byId(R.id.ll_activity_search_msg_back);
        mSearchET = byId(R.id.et_activity_search_msg_search);
        mRefreshLayout = byId(R.id.trl_activity_search_msg);
        // Pull-to-refresh is switched off; searchResult calls finishLoadMore whenever a request
        // ends or is refused, so the load-more indicator is closed each time.
        mRefreshLayout.setEnableRefresh(false);
        mSearchResultRV = byId(R.id.rv_activity_search_msg);
        mTipViewTV = byId(R.id.tv_activity_search_msg_empty);
        mDeleteIV = byId(R.id.iv_activity_search_msg_delete);
        mConfirmTV = byId(R.id.tv_activity_search_msg_confirm);
    }

    @Override
    public void initData() {
        sessionId = getIntent().getStringExtra(EXTRA_SESSION_ID);
        sessionType = (SessionTypeEnum) getIntent().getSerializableExtra(EXTRA_SESSION_TYPE);
        // Order matters: the adapter and empty tip are set up first. Then reset builds emptyMsg
        // from the session id and type just read.
        showSearchResultAdapter();
        reset();
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mDeleteIV.setOnClickListener(this);
        mConfirmTV.setOnClickListener(this);
        // 刷新
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            }
        });
        // 加载更多
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
            }
        });

        mSearchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the delete button's setText(""). Both buttons are
                // shown only while the trimmed text is non-empty, so the confirm button can only
                // be pressed with a non-blank keyword.
                keyword = mSearchET.getText().toString().trim();
                if (keyword.length() > 0){
                    mDeleteIV.setVisibility(View.VISIBLE);
                    mConfirmTV.setVisibility(View.VISIBLE);
                } else {
                    mDeleteIV.setVisibility(View.GONE);
                    mConfirmTV.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_activity_search_msg_back: // 返回
                finish();
                break;
            case R.id.iv_activity_search_msg_delete: // 清空输入框
                // Goes through afterTextChanged, which empties keyword and hides this button and
                // the confirm button.
                mSearchET.setText("");
                break;
            case R.id.tv_activity_search_msg_confirm: // 搜索
                // The list is emptied first, so the size test below is always false and this is
                // always a fresh search anchored on emptyMsg.
                mSearchResultList.clear();
                searchResult(keyword, mSearchResultList.size() > 0 ? true : false);
                break;
        }
    }

    /**
     * 显示搜索结果
     */
    private void showSearchResultAdapter() {
        // With results the tip is hidden. With no results and no keyword it shows the search
        // prompt. Otherwise it shows fast_search_chat_empty formatted with the keyword and
        // coloured via CommonUtil.StrEqualSpanColor. Example: no results and keyword "abc" give
        // the no-result text with "abc" in colorBlue.
        if (mSearchResultList.size() > 0) { // 有数据
            mTipViewTV.setVisibility(View.GONE);
        } else { // 无数据
            mTipViewTV.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(keyword)){ // 未搜索
                mTipViewTV.setText(R.string.fast_search_chat_content);
            } else { // 搜索无结果
                String tipStr = getString(R.string.fast_search_chat_empty, keyword);
                mTipViewTV.setText(CommonUtil.StrEqualSpanColor(mActivity, tipStr, keyword, R.color.colorBlue));
            }
        }
        // The first call, from initData, creates the adapter over mSearchResultList; later calls
        // only notify it.
        if (mSearchResultAdapter == null) {
            mSearchResultAdapter = new RecyclerCommonAdapter<IMMessage>(mActivity, R.layout.item_search_msg, mSearchResultList) {
                @Override
                protected void convert(ViewHolder holder, IMMessage data, int position) {
                    MsgHeadImageView mMsgHeadImageView = holder.getView(R.id.miv_item_search_msg_avatar);
                    TextView mNicknameTV = holder.getView(R.id.tv_item_search_msg_nickname);
                    // The name source follows the message's own session type: team messages use
                    // the sender's display name in that team, all others the user display name.
                    mMsgHeadImageView.loadBuddyAvatar(data.getFromAccount());
                    if (data.getSessionType() == SessionTypeEnum.Team) {
                        mNicknameTV.setText(
                                TeamHelper.getTeamMemberDisplayName(data.getSessionId(), data.getFromAccount()));
                    } else {
                        mNicknameTV.setText(UserInfoHelper.getUserDisplayName(data.getFromAccount()));
                    }
                    holder.setText(R.id.tv_item_search_msg_content, data.getContent());
                    holder.setText(R.id.tv_item_search_msg_time, TimeUtil.getTimeShowString(data.getTime(), true));
                    // Reopens this activity's session with the tapped message passed as anchor;
                    // session types other than P2P and Team do nothing on tap.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (sessionType == SessionTypeEnum.P2P) {
                                CP2PMessageActivity.start(mActivity, sessionId, new DefaultP2PSessionCustomization(), data);
                            } else if (sessionType == SessionTypeEnum.Team) {
                                CTeamMessageActivity.start(mActivity, sessionId, new DefaultTeamSessionCustomization(), mActivity.getClass(), data);
                            }
                        }
                    });
                }
            };
            mSearchResultRV.setLayoutManager(new LinearLayoutManager(mActivity));
            mSearchResultRV.setAdapter(mSearchResultAdapter);
        } else { // 刷新数据
            mSearchResultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 处理等待中的搜索请求
     *
     * @return 等待的请求已处理（重置或重新搜索）时返回true
     */
    private boolean onPend() {
        // Called from the search callback after searching is cleared. A pending empty text resets
        // the list. Any other pending text starts a fresh search, which gets past pend because
        // searching is already false. In both cases the slot is cleared, and true tells the caller
        // to drop the results it just received.
        boolean newSearch = false; // 是否已重置或重新搜索
        if (pendingText != null) { // 有一个请求在等待
            if (pendingText.length() == 0) { // 清空，丢弃旧搜索，不搜新的
                reset();
                newSearch = true;
            } else {
                searchResult(pendingText, false);
                newSearch = true;
            }
            pendingText = null;
        }

        return newSearch;
    }

    /**
     * 搜索
     */
    private void searchResult(final String text, final boolean load) {
        // While a request is in flight pend returns true and this call is refused. If it was a
        // fresh search, its text was saved in pendingText for onPend to run later.
        if (pend(text, load)) { // 检测和控制重复搜索
            mRefreshLayout.finishLoadMore();
            return;
        }

        // Set before sending so every searchResult call until the callback runs is held back by
        // pend.
        searching = true;

        // A continuation anchors on the last result shown and a fresh search on emptyMsg; load
        // true therefore needs a non-empty list, since the anchor is its last element.
        IMMessage anchor = load ? mSearchResultList.get(mSearchResultList.size() - 1) : emptyMsg;
        // Only the member-name matching uses the lowercased keyword; the text as typed goes to
        // searchMessageHistory.
        final String value = text.toLowerCase();
        NIMClient.getService(MsgService.class).searchMessageHistory(text, filterAccounts(value),
                anchor, SEARCH_COUNT).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {

            @Override
            public void onResult(int code, List<IMMessage> result, Throwable exception) {
                LogUtil.e(TAG, "onResult：" + result);
                // 本次搜索结束，处理下一个搜索请求
                searching = false;
                mRefreshLayout.finishLoadMore();

                // A pending request has either cleared the list or started a new search, so these
                // results are thrown away.
                if (onPend()) { // 已重置或重新搜索，无需刷新
                    return;
                }

                // Results are added only for a fresh search, and a null result leaves the list as
                // is. The view is redrawn either way so the tip matches the outcome.
                if (result != null) {
                    if (!load) {
                        mSearchResultList.addAll(result);
                    }
                }
                showSearchResultAdapter();
            }
        });
    }

    // 按群昵称或用户名是否包含关键词过滤群成员
    private ArrayList<String> filterAccounts(String uppercase) {
        // Receives the lowercased keyword in the parameter named uppercase. A member matching on
        // team nickname skips the user-name check, so each account appears at most once. Outside
        // team sessions the list is empty. The member list is fetched from the team provider on
        // the first team search and cached. If the provider returns null nothing is cached and the
        // next search tries again.
        ArrayList<String> accounts = new ArrayList<>();
        if (sessionType == SessionTypeEnum.Team) {
            if (members == null) {
                members = NimUIKit.getTeamProvider().getTeamMemberList(sessionId);
            }
            if (members == null) {
                return accounts;
            }
            for (TeamMember m : members) {
                if (m == null) {
                    continue;
                }
                String account = m.getAccount();
                // 匹配群昵称
                if (match(m.getTeamNick(), uppercase)) {
                    accounts.add(account);
                    continue;
                }

                // 匹配个人账号昵称
                if (match(UserInfoHelper.getUserName(account), uppercase)) {
                    accounts.add(account);
                }
            }
        }
        return accounts;
    }

    /**
     * Empties the results, redraws the tip and rebuilds emptyMsg with time 0 for the current
     * session; called from initData and when a waiting search text is empty.
     */
    private void reset() {
        mSearchResultList.clear();
        showSearchResultAdapter();
        emptyMsg = MessageBuilder.createEmptyMessage(sessionId, sessionType, 0);
    }

    /**
     * 匹配中英文
     */
    private boolean match(String value, String match) {
        // A null or empty value never matches. Only value is lowercased, so match must already be
        // lowercase. Example: nickname "Alice" against "ali" gives "alice".contains("ali"), true;
        // against "ALI" it would be false.
        if (TextUtils.isEmpty(value)) {
            return false;
        } else {

            boolean contain = value.toLowerCase().contains(match);
            if (contain) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检测和控制重复搜索
     */
    private boolean pend(String text, boolean load) {
        // Only fresh searches are remembered; a refused continuation is dropped. The return value
        // is simply the in-flight state.
        if (searching && !load) { // 搜索未完成又开始新搜索，先记录
            pendingText = text;
        }
        return searching;
    }

    /**
     * Both extras are needed, since initData reads them without checks and reset builds emptyMsg
     * from them.
     */
    public static void open(Activity activity, String sessionID, SessionTypeEnum sessionType) {
        Intent intent = new Intent(activity, SearchMsgActivity.class);
        intent.putExtra(EXTRA_SESSION_ID, sessionID);
        intent.putExtra(EXTRA_SESSION_TYPE, sessionType);
        activity.startActivity(intent);
    }
}
