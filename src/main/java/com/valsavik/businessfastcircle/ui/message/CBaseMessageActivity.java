package com.valsavik.businessfastcircle.ui.message;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.business.ait.AitManager;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.event.SendMessageEvent;
import com.valsavik.businessfastcircle.event.UpdateChatBackgroundEvent;
import com.valsavik.businessfastcircle.event.UpdateMessageListEvent;
import com.valsavik.businessfastcircle.event.UpdateMessageStatusEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * 聊天界面（单聊 CP2PMessageActivity、群聊 CTeamMessageActivity 共用）：标题栏（右上角进入聊天设置），
 * 消息列表 CMessageListPanelEx 和输入面板 CInputPanel。收到本会话的消息时加入列表，
 * 其他界面发来的 SendMessageEvent / UpdateMessageListEvent / UpdateMessageStatusEvent / UpdateChatBackgroundEvent 在此处理。
 */
public abstract class CBaseMessageActivity extends BaseActivity implements Container.ModuleProxy {

    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_ANCHOR = "anchor";
    public static final String EXTRA_CUSTOMIZATION = "customization";

    protected String mAccount;
    protected Container mContainer;
    protected CMessageListPanelEx mMessageListPanel;
    protected CInputPanel mInputPanel;
    protected TextView mTitleTV;
    private LinearLayout mBackLL;
    private ImageView mSetIV;
    private boolean mResumed;

    protected abstract SessionTypeEnum getSessionType();

    /** 标题：对方或群的名字 */
    protected abstract String getSessionTitle();

    /** 输入面板“+”里的按钮 */
    protected abstract List<BaseAction> getActionList();

    /** 右上角：打开聊天设置（P2PMsgSetActivity / TeamMsgSetActivity，由子类给出） */
    protected void openSessionSet() {
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_message;
    }

    @Override
    public void initView() {
        mBackLL = byId(R.id.ll_layout_msg_top_bar_back);
        mTitleTV = byId(R.id.tv_layout_msg_top_bar_title);
        mSetIV = byId(R.id.iv_layout_msg_top_bar_operate);
        mSetIV.setVisibility(View.VISIBLE);
        mSetIV.setImageResource(R.drawable.icon_msg_session_set);
    }

    @Override
    public void initData() {
        mAccount = getIntent().getStringExtra(EXTRA_ACCOUNT);
        IMMessage anchor = (IMMessage) getIntent().getSerializableExtra(EXTRA_ANCHOR);
        mTitleTV.setText(getSessionTitle());
        mContainer = new Container(this, mAccount, getSessionType(), this);
        mMessageListPanel = new CMessageListPanelEx(mContainer, byId(R.id.fl_activity_message_list), anchor, false, false);
        mInputPanel = new CInputPanel(mContainer, byId(R.id.ll_activity_message_input), getActionList());
        mMessageListPanel.bindPanelAit(mInputPanel, new AitManager(mInputPanel.getEditText()));
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(mIncomingMessageObserver, true);
        EventBus.getDefault().register(this);
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mSetIV.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_layout_msg_top_bar_back:
                finish();
                break;
            case R.id.iv_layout_msg_top_bar_operate:
                openSessionSet();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        mMessageListPanel.onResume();
        // 正在看的会话没有未读
        NIMClient.getService(MsgService.class).clearUnreadCount(mAccount, getSessionType());
        mMessageListPanel.sendReceipt();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mResumed = false;
        mMessageListPanel.onPause();
    }

    @Override
    protected void onDestroy() {
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(mIncomingMessageObserver, false);
        EventBus.getDefault().unregister(this);
        if (mMessageListPanel != null) {
            mMessageListPanel.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (mInputPanel.collapseIfShown() || mMessageListPanel.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mInputPanel.onActivityResult(requestCode, resultCode, data);
        mMessageListPanel.onActivityResult(requestCode, resultCode, data);
    }

    private final Observer<List<IMMessage>> mIncomingMessageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            if (messages == null || messages.isEmpty()) {
                return;
            }
            mMessageListPanel.onIncomingMessage(messages);
            if (!isFinishing() && mResumed) {
                NIMClient.getService(MsgService.class).clearUnreadCount(mAccount, getSessionType());
                mMessageListPanel.sendReceipt();
            }
        }
    };

    // ---------------------------------------------------------------- Container.ModuleProxy

    @Override
    public boolean sendMessage(IMMessage message) {
        NIMClient.getService(MsgService.class).sendMessage(message, false);
        mMessageListPanel.onMsgSend(message);
        return true;
    }

    @Override
    public void shouldCollapseInputPanel() {
        mInputPanel.collapse();
    }

    @Override
    public boolean isLongClickEnabled() {
        return true;
    }

    @Override
    public void onItemFooterClick(IMMessage message) {
    }

    // ---------------------------------------------------------------- 其他界面发来的事件

    private boolean isThisSession(IMMessage message) {
        return message != null && message.getSessionType() == getSessionType() && TextUtils.equals(message.getSessionId(), mAccount);
    }

    /** 红包、转账等界面做好的消息，由本会话发出 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendMessageEvent(SendMessageEvent event) {
        if (isThisSession(event.getIMMessage())) {
            sendMessage(event.getIMMessage());
        }
    }

    /** 别处已发出的本会话消息加入列表；没有消息时按存储重新载入（如红包已领的状态） */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateMessageListEvent(UpdateMessageListEvent event) {
        if (isThisSession(event.getIMMessage())) {
            mMessageListPanel.onMsgSend(event.getIMMessage());
        } else if (event.getIMMessage() == null) {
            mMessageListPanel.reload(mContainer, null);
        }
    }

    /** 转账的领取状态变了 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateMessageStatusEvent(UpdateMessageStatusEvent event) {
        if (isThisSession(event.getIMMessage())) {
            mMessageListPanel.updateMessageStatus(event.getIMMessage());
        }
    }

    /** 聊天背景改了：地址为空（或不是 file、android.resource 地址）时恢复默认背景 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateChatBackgroundEvent(UpdateChatBackgroundEvent event) {
        String url = event.getBgPictureUrl();
        boolean usable = !TextUtils.isEmpty(url) && Uri.parse(url).getScheme() != null;
        mMessageListPanel.setChattingBackground(usable ? url : null,
                ContextCompat.getColor(this, R.color.colorChatBackground));
    }
}
