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
import com.valsavik.businessfastcircle.ui.message.notice.NoticeSystemActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 会话列表（MainActivity 的“消息”页）：第一行是系统通知（SystemBean），其后是单聊和群聊，置顶的在前、新的在前。
 * 未读总数显示在“消息”页签（item_msg_tab）的角标上。
 */
public class RecentContactsFragment extends BaseFragment {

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
