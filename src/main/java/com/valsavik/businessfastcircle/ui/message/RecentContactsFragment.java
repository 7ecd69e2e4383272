package com.valsavik.businessfastcircle.ui.message;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nim.uikit.business.recent.RecentContactsCallback;
import com.netease.nim.uikit.impl.customization.DefaultP2PSessionCustomization;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.custom.recent.CRecentContactAdapter;
import com.valsavik.businessfastcircle.base.BaseFragment;
import com.valsavik.businessfastcircle.bean.SystemBean;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.message.notice.NoticeSystemActivity;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.TimeUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会话列表（MainActivity 的“消息”页）：第一行是系统通知（SystemBean），其后是单聊和群聊，置顶的在前、新的在前。
 * 未读总数显示在“消息”页签（item_msg_tab）的角标上。
 */
public class RecentContactsFragment extends BaseFragment {
    private static final String TAG = "RecentContactsFragment";

    private RecyclerView mRecentRV;
    private ImageView mSearchIV;
    private CRecentContactAdapter mAdapter;
    private final List<RecentContact> mRecents = new ArrayList<>();
    private final SystemBean mSystemBean = new SystemBean();

    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_recent_contacts;
    }

    @Override
    public void initView() {
        mRecentRV = byId(R.id.rv_fragment_recent_contacts);
        mSearchIV = byId(R.id.iv_fragment_recent_contacts_search);
    }

    @Override
    public void initData() {
        mSystemBean.setmTitle(getString(R.string.system_notice));
        mRecentRV.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter = new CRecentContactAdapter(mRecentRV, mRecents);
        mAdapter.setCallback(mCallback);
        mRecentRV.setAdapter(mAdapter);
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(mRecentObserver, true);
        loadRecentContacts();
    }

    @Override
    public void initEvent() {
        mSearchIV.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_fragment_recent_contacts_search) {
            intent(GlobalMsgSearchActivity.class);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadRecentContacts();
        loadSystemNotices();
    }

    @Override
    public void onDestroy() {
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(mRecentObserver, false);
        super.onDestroy();
    }

    private final Observer<List<RecentContact>> mRecentObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> recentContacts) {
            loadRecentContacts();
        }
    };

    private void loadRecentContacts() {
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> recents, Throwable exception) {
                if (code != 200 || recents == null || mAdapter == null) {
                    return;
                }
                mRecents.clear();
                mRecents.addAll(recents);
                Collections.sort(mRecents, COMPARATOR);
                mRecents.add(0, mSystemBean);
                mAdapter.notifyDataSetChanged();
                updateUnreadBadge();
            }
        });
    }

    /** 系统通知一行：最新一条通知的时间和内容、未读条数，取自服务端的系统通知（第一页） */
    private void loadSystemNotices() {
        if (AccountManager.sUserBean == null || AccountManager.sUserBean.getId() == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        params.put("curPage", "1");
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getMyMessage(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") != 0 || mAdapter == null) {
                        return;
                    }
                    JSONArray messageList = jsonObject.getJSONObject("data").getJSONArray("messageList");
                    int unread = 0;
                    for (int i = 0; i < messageList.length(); i++) {
                        unread += messageList.getJSONObject(i).getInt("status") == 0 ? 1 : 0;
                    }
                    if (messageList.length() > 0) {
                        JSONObject newest = messageList.getJSONObject(0);
                        mSystemBean.setmTime(TimeUtil.stringToLong(newest.getString("createTime"), "yyyy-MM-dd HH:mm:ss"));
                        mSystemBean.setmContent(newest.getString("content"));
                    }
                    mSystemBean.setUnRedNum(unread);
                    mAdapter.notifyDataSetChanged();
                    updateUnreadBadge();
                } catch (JSONException e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                LogUtil.e(TAG, throwable.getMessage());
            }
        });
    }

    /** 置顶的在前，其余按时间从新到旧 */
    private static final Comparator<RecentContact> COMPARATOR = new Comparator<RecentContact>() {
        @Override
        public int compare(RecentContact o1, RecentContact o2) {
            long sticky = (o2.getTag() & 1L) - (o1.getTag() & 1L);
            if (sticky != 0) {
                return sticky > 0 ? 1 : -1;
            }
            long time = o2.getTime() - o1.getTime();
            return time == 0 ? 0 : (time > 0 ? 1 : -1);
        }
    };

    private void updateUnreadBadge() {
        int unread = 0;
        for (RecentContact recent : mRecents) {
            unread += recent.getUnreadCount();
        }
        Activity activity = getActivity();
        TextView badge = activity == null ? null : (TextView) activity.findViewById(R.id.tv_item_tab_msg_num);
        if (badge != null) {
            badge.setText(unread > 99 ? "99+" : String.valueOf(unread));
            badge.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private final RecentContactsCallback mCallback = new RecentContactsCallback() {
        @Override
        public void onItemClick(RecentContact recent) {
            if (recent.getSessionType() == SessionTypeEnum.P2P) {
                CP2PMessageActivity.start(mActivity, recent.getContactId(), new DefaultP2PSessionCustomization(), null);
            } else if (recent.getSessionType() == SessionTypeEnum.Team) {
                SessionHelper.startTeamSession(mActivity, recent.getContactId());
            } else if (recent.getSessionType() == SessionTypeEnum.System) {
                NoticeSystemActivity.open(mActivity);
            }
        }

        @Override
        public void onDeleteClick(RecentContact recent, int position) {
            NIMClient.getService(MsgService.class).deleteRecentContact(recent);
            mRecents.remove(recent);
            mAdapter.notifyDataSetChanged();
            updateUnreadBadge();
        }

        @Override
        public void onSendClick(RecentContact recent, int position) {
        }

        @Override
        public void onMessageRefresh(RecentContact recent) {
            loadRecentContacts();
        }

        @Override
        public String getDigestOfTipMsg(RecentContact recent) {
            return null;
        }

        @Override
        public String getDigestOfAttachment(RecentContact recent, MsgAttachment attachment) {
            return null;
        }
    };
}
