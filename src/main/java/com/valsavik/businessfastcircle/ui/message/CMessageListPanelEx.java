/*
 * Drives the message list of one conversation: a RecyclerView backed by CMsgAdapter and the shared
 * items list, which the inner MessageLoader fills from local history, remote history or the
 * messages around an anchor. SDK observers keep the list current as message status, attachment
 * progress, revokes, team receipts, user info and locally added messages change. The owning screen
 * constructs the panel, forwards onResume, onPause, onBackPressed and onActivityResult to it, and
 * must call onDestroy to unregister the observers the constructor registered. A long press opens a
 * popup of operations (copy, forward, delete, collect, revoke, audio mode, save) chosen from the
 * message type, sender and age. Saving goes through uploadFileIMMessage, which stores the
 * attachment in a field and, for a file not yet on disk, waits for the status observer to see the
 * download finish before saveImgFileToAlbum acts on fileFlg.
 */
package com.valsavik.businessfastcircle.ui.message;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.custom.msg.CMsgAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.bean.MsgOperateTypeEnum;
import com.valsavik.businessfastcircle.event.UpdateUserInfoEvent;
import com.valsavik.businessfastcircle.global.LocalApplication;
import com.valsavik.businessfastcircle.global.constant.Constant;
import com.valsavik.businessfastcircle.global.constant.MessageContant;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.message.extension.CLocationAttachment;
import com.valsavik.businessfastcircle.ui.message.extension.TransferAttachment;
import com.valsavik.businessfastcircle.ui.message.extension.UserCardAttachment;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.ImageUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.main.CustomPushContentProvider;
import com.netease.nim.uikit.api.model.user.UserInfoObserver;
import com.netease.nim.uikit.business.ait.AitManager;
import com.netease.nim.uikit.business.contact.selector.activity.ContactSelectActivity;
import com.netease.nim.uikit.business.preference.UserPreferences;
import com.netease.nim.uikit.business.robot.parser.elements.group.LinkElement;
import com.netease.nim.uikit.business.session.activity.VoiceTrans;
import com.netease.nim.uikit.business.session.audio.MessageAudioControl;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.helper.MessageListPanelHelper;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.list.IncomingMsgPrompt;
import com.netease.nim.uikit.business.session.viewholder.robot.RobotLinkView;
import com.netease.nim.uikit.common.CommonUtil;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog;
import com.netease.nim.uikit.common.ui.dialog.EasyAlertDialogHelper;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseFetchLoadAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.IRecyclerView;
import com.netease.nim.uikit.common.ui.recyclerview.loadmore.MsgListFetchLoadMoreView;
import com.netease.nim.uikit.common.util.media.BitmapDecoder;
import com.netease.nim.uikit.common.util.sys.ClipboardUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.msg.model.TeamMessageReceipt;
import com.netease.nimlib.sdk.robot.model.RobotAttachment;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面视图逻辑封装，与Activity生命周期绑定。
 */
public class CMessageListPanelEx {
    private static final String TAG = "MessageListPanelEx";

    // container
    private Container container;
    /**
     * Created in init only when recordOnly is false, so it stays null in record-only mode;
     * onIncomingMessage checks for null before showing it.
     */
    private IncomingMsgPrompt incomingMsgPrompt;
    /**
     * Static cache of the last decoded chat background as (path, bitmap), shared by every panel
     * instance. getBackground returns it while the path matches and otherwise recycles its bitmap
     * before decoding a new one.
     */
    private static Pair<String, Bitmap> background;

    // view
    private View rootView;
    /**
     * The list view that holds the message rows. isLastMessageVisible casts its layout manager to
     * LinearLayoutManager, so the manager set in initListView must stay a LinearLayoutManager.
     */
    private RecyclerView messageListView;
    private ImageView ivBackground;
    private CInputPanel mCInputPanel;
    /**
     * Holds the popup from the latest long press. showMsgOperatePopupWindow uses it to toggle: if
     * it is showing, the next call dismisses it and builds nothing. collectMsg also dismisses it
     * after a successful collect.
     */
    private PopupWindow mMsgOperatePopupWindow;

    // data
    protected List<IMMessage> items;
    /**
     * Sorts messages by time, oldest first. It compares the sign of the long difference and never
     * casts that difference to int, so a large gap cannot wrap. Example: times 1000 and 2500 give
     * -1500, so -1 is returned and the first message sorts ahead.
     */
    private static Comparator<IMMessage> comp = new Comparator<IMMessage>() {

        @Override
        public int compare(IMMessage o1, IMMessage o2) {
            long time = o1.getTime() - o2.getTime();
            return time == 0 ? 0 : (time < 0 ? -1 : 1);
        }
    };

    // message loader
    private boolean remote;
    /**
     * Together with remote, this selects session mode (both false), which listeners the loader
     * gets, and whether the incoming prompt, delete and forward items are offered.
     */
    private boolean recordOnly;
    /**
     * Keeps a second local query from starting while the first one made at construction is still
     * pending. The MessageLoader constructor sets it just after issuing that query, loadFromLocal
     * returns early while it is true, and the loader callback clears it on any result.
     */
    private boolean mIsInitFetchingLocal;

    // adapter
    private CMsgAdapter adapter;

    /**
     * Created lazily the first time voice-to-text is chosen. onBackPressed hides it when it is
     * showing.
     */
    private VoiceTrans voiceTrans;

    /**
     * Created in init after initListView has run. It is used to post row refreshes, full refreshes
     * and the delayed scroll, which lets observer callbacks call those methods.
     */
    private Handler uiHandler;

    // 消息转发
    private static final int REQUEST_CODE_FORWARD_PERSON = 1;
    /**
     * Used both by the dialog's forward-to-team item and by the popup's forward action.
     * onActivityResult maps this code to a Team session when it sends the forward.
     */
    private static final int REQUEST_CODE_FORWARD_TEAM = 2;
    /**
     * The message being forwarded. It is set just before a selector is opened and read by
     * doForwardMessage when the result arrives, so it has to stay set until then.
     */
    private IMMessage forwardMessage;
    /**
     * Set only by bindPanelAit and used when an avatar is long-pressed.
     */
    private AitManager mAitManager;

    /**
     * Written on the downloadImg worker thread and read in the Runnable that thread posts to the
     * UI thread.
     */
    private boolean success = false;
    /**
     * The file attachment waiting to be saved. uploadFileIMMessage sets it, and saveImgFileToAlbum
     * reads it and then sets it back to null.
     */
    private FileAttachment attachment;
    /**
     * The message whose attachment download must finish before saving. While it is non-null,
     * messageStatusObserver compares each status event against it and triggers the save when the
     * download has completed.
     */
    private IMMessage downloadMessage;
    /**
     * Written by the getUrlToBitmap worker thread and read on the UI thread after the hop to
     * decide which toast to show.
     */
    private Bitmap bitmap;
    /**
     * Backs the popup's adapter. It is cleared and rebuilt each time the popup is built, so the
     * popup shows only the operations for the message just pressed.
     */
    private List<MsgOperateTypeEnum> mMsgOperateList = new ArrayList<>();
    /**
     * fileFlg:0:非图片、非视频
     * fileFlg:1:视频
     * fileFlg:2:照片
     */
    private int fileFlg = 0;


    /**
     * Stores the mode flags before calling init, because init builds the MessageLoader, which
     * reads remote and starts its first query at once, and decides from recordOnly whether to
     * create the incoming prompt.
     */
    public CMessageListPanelEx(Container container, View rootView, IMMessage anchor, boolean recordOnly, boolean remote) {
        this.container = container;
        this.rootView = rootView;
        this.recordOnly = recordOnly;
        this.remote = remote;

        init(anchor);
    }

    /**
     * A null anchor makes the loader fetch the newest page: remote history when remote is true,
     * otherwise local history going back in time.
     */
    public CMessageListPanelEx(Container container, View rootView, boolean recordOnly, boolean remote) {
        this(container, rootView, null, recordOnly, remote);
    }

    /**
     * Applies the stored earphone preference to audio playback without writing it back, since
     * update is false.
     */
    public void onResume() {
        setEarPhoneMode(UserPreferences.isEarPhoneModeEnable(), false);
    }

    public void onPause() {
        // 界面不可见，停止语音播放
        MessageAudioControl.getInstance(container.activity).stopAudio();
    }

    /**
     * Unregisters exactly the observers registered by init, using the same method with false.
     * Skipping this leaves the SDK holding callbacks into this panel.
     */
    public void onDestroy() {
        registerObservers(false);
    }

    /**
     * Stops audio playback. It returns true, meaning the back press is consumed, only when the
     * voice-to-text view was showing and has just been hidden; otherwise the caller handles back
     * as usual.
     */
    public boolean onBackPressed() {
        uiHandler.removeCallbacks(null);
        MessageAudioControl.getInstance(container.activity).stopAudio();
        if(voiceTrans != null && voiceTrans.isShow()) {
            voiceTrans.hide();
            return true;
        }

        return false;
    }

    /**
     * Swaps in a new container, clears the adapter's data and installs a fresh MessageLoader. The
     * loader's constructor starts its first query at once, so the list refills without another
     * call.
     */
    public void reload(Container container, IMMessage anchor) {
        this.container = container;

        if (adapter != null) {
            adapter.clearData();
        }

        initFetchLoadListener(anchor);
    }

    /**
     * Order matters: IncomingMsgPrompt is built from messageListView and adapter, so initListView
     * must run first. Observers are registered last, after the list and handler exist.
     */
    private void init(IMMessage anchor) {
        initListView(anchor);
        uiHandler = new Handler();
        if (!recordOnly) {
            incomingMsgPrompt = new IncomingMsgPrompt(container.activity, rootView, messageListView, adapter, uiHandler);
        }
        registerObservers(true);
    }

    /**
     * Finds the background and list views, then wires the list to a CMsgAdapter that shares the
     * items list. The loader listeners are installed before the adapter is attached to the view.
     */
    private void initListView(IMMessage anchor) {
        ivBackground = (ImageView) rootView.findViewById(R.id.message_activity_background);

        messageListView = (RecyclerView) rootView.findViewById(R.id.messageListView);
        messageListView.setLayoutManager(new LinearLayoutManager(container.activity));
        messageListView.requestDisallowInterceptTouchEvent(true);
        messageListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Zero is RecyclerView's idle scroll state, so any drag or fling asks the
                // container to collapse the input panel.
                if (newState != 0) {
                    container.proxy.shouldCollapseInputPanel();
                }
            }
        });
        messageListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // 初始化消息列表适配器
        items = new ArrayList<>();
        // The adapter is given the same items list the panel edits directly. Code such as
        // onIncomingMessage can therefore add to items and then just notify the adapter.
        adapter = new CMsgAdapter(messageListView, items, container);
        adapter.setFetchMoreView(new MsgListFetchLoadMoreView()); // 设置拉取更多时的样式
        adapter.setLoadMoreView(new MsgListFetchLoadMoreView()); // 设置拉取更多时的样式
        adapter.setEventListener(new MsgItemEventListener()); // 设置点击消息事件响应处理

        // Creates the MessageLoader, whose constructor issues the first query right away.
        initFetchLoadListener(anchor); // 设置拉取历史记录和漫游消息的监听器
        messageListView.setAdapter(adapter);
        // Item touch listener defined further down. It reacts only to child clicks on robot link
        // views; long presses go through the adapter's event listener instead.
        messageListView.addOnItemTouchListener(listener);
    }

    /**
     * True for a live conversation, which is neither a record view nor a remote history view.
     * Robot link clicks are handled only in this mode.
     */
    public boolean isSessionMode() {
        return !recordOnly && !remote;
    }

    /**
     * A local record view gets both directions: fetch-more for older messages and load-more for
     * newer ones. Every other mode, live sessions included, gets only fetch-more, so the list can
     * grow only toward older history.
     */
    private void initFetchLoadListener(IMMessage anchor) {
        MessageLoader loader = new MessageLoader(anchor, remote);

        if (recordOnly && !remote) {
            // 消息查阅本地消息 && 本地消息拉取
            adapter.setOnFetchMoreListener(loader);
            adapter.setOnLoadMoreListener(loader);
        } else {
            // 会话 && 漫游消息拉取
            adapter.setOnFetchMoreListener(loader);
        }
    }

    /**
     * Posts the notify to uiHandler, so it can be called from SDK callbacks as well as from the UI
     * thread.
     */
    public void refreshMessageList() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Scrolls after a 200 ms delay, giving pending layout changes time to apply before the bottom
     * position is used.
     */
    public void scrollToBottom() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doScrollToBottom();
            }
        }, 200);
    }

    /**
     * Scrolls at once to the adapter's bottom data position, which may differ from items.size() -
     * 1 if the adapter adds extra rows.
     */
    private void doScrollToBottom() {
        messageListView.scrollToPosition(adapter.getBottomDataPosition());
    }

    // 来消息刷新界面
    public void onIncomingMessage(List<IMMessage> messages) {
        // Measured before anything is added, so it records whether the user was already at the
        // bottom when the new messages came in.
        boolean needScrollToBottom = isLastMessageVisible();

        boolean needRefresh = false;
        List<IMMessage> addedListItems = new ArrayList<>(messages.size());
        // Only messages of this conversation are added to the list, but the transfer-status sync
        // below runs for every incoming message, whatever its session.
        for (IMMessage message : messages) {
            if (isMyMessage(message)) {
                items.add(message);
                addedListItems.add(message);
                needRefresh = true;
            }

            if (message.getAttachment() instanceof TransferAttachment) {
                TransferAttachment attachment = (TransferAttachment) message.getAttachment();
                // An incoming transfer message with received status 1 or 2 copies that status onto
                // the first stored transfer message with the same id and saves it to the local
                // store. Statuses other than 1 and 2 leave the stored messages as they are.
                if (attachment.getReceived() == 1 || attachment.getReceived() == 2) {
                    for (IMMessage msg : items) {
                        if (msg.getAttachment() instanceof TransferAttachment) {
                            TransferAttachment transafer = (TransferAttachment) msg.getAttachment();
                            if (transafer.getId().equals(attachment.getId())) {
                                transafer.setReceived(attachment.getReceived());
                                NIMClient.getService(MsgService.class).updateIMMessageStatus(msg);
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Incoming messages can arrive out of time order, so the list is re-sorted by time before
        // the full refresh.
        if (needRefresh) {
            sortMessages(items);
            adapter.notifyDataSetChanged();
        }
        // Runs even when nothing was added; then it gets an empty list.
        adapter.updateShowTimeItem(addedListItems, false, true);

        // The last element of the batch decides scrolling, so the batch must hold at least one
        // message; an empty list would throw here.
        IMMessage lastMsg = messages.get(messages.size() - 1);
        if (isMyMessage(lastMsg)) {
            if (needScrollToBottom) {
                doScrollToBottom();
            } else if (incomingMsgPrompt != null && lastMsg.getSessionType() != SessionTypeEnum.ChatRoom) {
                incomingMsgPrompt.show(lastMsg);
            }
        }
    }

    /**
     * Looks for a stored transfer message whose session id ends with msg's session id, whose
     * received status is non-zero, and whose transfer id matches; it copies msg's status onto it,
     * saves it and stops. msg must carry a TransferAttachment, since it is cast once a candidate
     * passes the first two checks.
     */
    public void updateMessageStatus(IMMessage msg) {
        for (IMMessage message : items) {

            if (!message.getSessionId().endsWith(msg.getSessionId())) {
                continue;
            }

            if (!(message.getAttachment() instanceof TransferAttachment)) {
                continue;
            }

            TransferAttachment msgTransfer = (TransferAttachment) msg.getAttachment();
            TransferAttachment oldTransfer = (TransferAttachment) message.getAttachment();

            if (oldTransfer.getReceived() == 0) {
                continue;
            }

            if (oldTransfer.getId().equals(msgTransfer.getId())) {
                oldTransfer.setReceived(msgTransfer.getReceived());
                message.setAttachment(oldTransfer);
                NIMClient.getService(MsgService.class).updateIMMessageStatus(message);
                break;
            }
        }
        // The list is re-sorted and refreshed even when no message matched.
        sortMessages(items);
        refreshMessageList();
        adapter.notifyDataSetChanged();
    }

    /**
     * The last fully visible position is -1 when no row is fully visible, so the result is then
     * false unless the bottom position is also below zero.
     */
    private boolean isLastMessageVisible() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) (messageListView.getLayoutManager());
        int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();

        return lastVisibleItemPosition >= adapter.getBottomDataPosition();
    }


    // 发送消息后，更新本地消息列表
    public void onMsgSend(IMMessage message) {
        // updateShowTimeItem takes a list, so the single message is wrapped. Time labels are
        // worked out before the message is appended and the list is scrolled down.
        List<IMMessage> messages = new ArrayList<>(1);
        messages.add(message);
        // add to listView and refresh
        adapter.updateShowTimeItem(messages, false, true);
        adapter.appendData(message);
        doScrollToBottom();
    }

    // 排序
    private void sortMessages(List<IMMessage> list) {
        // An empty list returns before sorting.
        if (list.size() == 0) {
            return;
        }
        // Collections.sort is stable, so messages with equal timestamps keep their current order.
        Collections.sort(list, comp);
    }

    /**
     * ****************************** 消息状态变化监听 ***************************
     */

    private void registerObservers(boolean register) {
        // The same flag drives all six registrations, so one call with true (from init) and one
        // with false (from onDestroy) keep them paired.
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeMsgStatus(messageStatusObserver, register);
        service.observeAttachmentProgress(attachmentProgressObserver, register);

        service.observeRevokeMessage(revokeMessageObserver, register);
        service.observeTeamMessageReceipt(teamMessageReceiptObserver, register);
        NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver, register); // 用户信息变更监听

        MessageListPanelHelper.getInstance().registerObserver(incomingLocalMessageObserver, register);
    }

    private Observer<IMMessage> messageStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            // Only messages of this conversation update their rows, but the pending-download check
            // below looks at status events from any session.
            if (isMyMessage(message)) {
                onMessageStatusChange(message);
            }

            // A pending save is resolved once the same message's download ends. Events of other
            // messages and the download's own transferring event are ignored here. Only the same
            // message in the transferred state, with its file present, triggers the save, and
            // downloadMessage is then cleared.
            if (downloadMessage != null && message.isTheSame(downloadMessage)
                    && message.getAttachStatus() != AttachStatusEnum.transferring) {
                DialogUtil.hideProgress();
                if (message.getAttachStatus() == AttachStatusEnum.transferred) {
                    if (isOriginDataHasDownloaded(message)) {
                        saveImgFileToAlbum();
                    }
                }
                downloadMessage = null;
            }
        }
    };

    /**
     * Forwards every progress event; onAttachmentProgressChange ignores uuids that are not in the
     * list.
     */
    private Observer<AttachmentProgress> attachmentProgressObserver = new Observer<AttachmentProgress>() {
        @Override
        public void onEvent(AttachmentProgress progress) {
            onAttachmentProgressChange(progress);
        }
    };

    /**
     * Handles a revoke by someone else. The message is removed from the list and the local store
     * when its session id equals the container account; the session type is not compared.
     */
    private Observer<RevokeMsgNotification> revokeMessageObserver = new Observer<RevokeMsgNotification>() {
        @Override
        public void onEvent(RevokeMsgNotification notification) {
            if (notification == null || notification.getMessage() == null) {
                return;
            }
            IMMessage message = notification.getMessage();
            // Logged before the session filter, so revokes from other conversations are logged
            // too.
            Log.i("MessageListPanelEx", "notification type = " + notification.getNotificationType());
            if (!container.account.equals(message.getSessionId())) {
                return;
            }

            deleteItem(message, false);
        }
    };

    // 群消息已读回执监听
    private Observer<List<TeamMessageReceipt>> teamMessageReceiptObserver = new Observer<List<TeamMessageReceipt>>() {
        @Override
        public void onEvent(List<TeamMessageReceipt> receipts) {
            // Refreshes only the row of each acknowledged message. Receipts for messages not in
            // the list get index -1 and are skipped.
            for (TeamMessageReceipt receipt : receipts) {
                int index = getItemIndex(receipt.getMsgId());
                if (index >= 0 && index < items.size()) {
                    refreshViewHolderByIndex(index);
                }
            }
        }
    };

    // 用户信息变更监听
    private UserInfoObserver userInfoObserver = new UserInfoObserver() {
        @Override
        public void onUserInfoChanged(List<String> accounts) {
            // In a one-to-one chat the list is redrawn only when the peer's or the current user's
            // info changed. In other session types any change redraws it, since any sender may be
            // shown.
            if (container.sessionType == SessionTypeEnum.P2P) {
                if (accounts.contains(container.account) || accounts.contains(NimUIKit.getAccount())) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 消息发送观察者
     */
    private MessageListPanelHelper.LocalMessageObserver incomingLocalMessageObserver = new MessageListPanelHelper.LocalMessageObserver() {

        // Appends messages added locally elsewhere, via MessageListPanelHelper, when their session
        // id equals this conversation's account.
        @Override
        public void onAddMessage(IMMessage message) {
            if (message == null || !container.account.equals(message.getSessionId())) {
                return;
            }
            onMsgSend(message);
        }

        @Override
        public void onClearMessages(String account) {
            // The account argument is not checked, so any clear notification empties this list.
            // Marking fetch-more as ended stops further requests for older history.
            items.clear();
            refreshMessageList();
            adapter.fetchMoreEnd(null, true);
        }
    };


    /**
     * Puts the new instance in place of the stored message with the same uuid, recomputes its time
     * label and refreshes only that row. Messages not in the list are ignored.
     */
    private void onMessageStatusChange(IMMessage message) {
        int index = getItemIndex(message.getUuid());
        if (index >= 0 && index < items.size()) {

            items.set(index, message);
            // This local list shadows the items field; it holds only the changed message for
            // updateShowTimeItem.
            List<IMMessage> items = new ArrayList<>(1);
            items.add(message);
            adapter.updateShowTimeItem(items, false, true);

            refreshViewHolderByIndex(index);
        }
    }

    /**
     * The cast makes the division run in floating point. Example: 512 of 2048 bytes gives 0.25
     * rather than 0. The ratio is stored per message in the adapter and the row redraws.
     */
    private void onAttachmentProgressChange(AttachmentProgress progress) {
        int index = getItemIndex(progress.getUuid());
        if (index >= 0 && index < items.size()) {
            IMMessage message = items.get(index);
            float value = (float) progress.getTransferred() / progress.getTotal();
            adapter.putProgress(message, value);
            refreshViewHolderByIndex(index);
        }
    }

    /**
     * A message belongs to this panel only when both its session type and its session id match the
     * container; a null session id yields false.
     */
    private boolean isMyMessage(IMMessage message) {
        return message.getSessionType() == container.sessionType
                && message.getSessionId() != null && message.getSessionId().equals(container.account);
    }

    /**
     * *************************** 刷新处理 ****************************
     */

    private void refreshViewHolderByIndex(final int index) {
        // The refresh runs later on the UI thread, and a negative index is dropped at that point.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (index < 0) {
                    return;
                }

                adapter.notifyDataItemChanged(index);
            }
        });
    }

    private int getItemIndex(String uuid) {
        // Linear scan returning the first row whose uuid matches, or -1. TextUtils.equals treats
        // two nulls as equal.
        for (int i = 0; i < items.size(); i++) {
            IMMessage message = items.get(i);
            if (TextUtils.equals(message.getUuid(), uuid)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * ****************************** 会话窗口消息列表点击、长按事件响应 ***************************
     */

    private com.netease.nim.uikit.common.ui.recyclerview.listener.OnItemClickListener listener = new com.netease.nim.uikit.common.ui.recyclerview.listener.OnItemClickListener() {
        // Plain item clicks do nothing here; rows handle their own taps.
        @Override
        public void onItemClick(IRecyclerView adapter, View view, int position) {
        }

        // Only logs. The operations popup is opened from
        // MsgItemEventListener.onViewHolderLongClick.
        @Override
        public void onItemLongClick(IRecyclerView adapter, View view, int position) {
            LogUtil.e(TAG, "长按消息");
        }

        @Override
        public void onItemChildClick(IRecyclerView adapter, View view, int position) {
            // Robot link actions are ignored in record and remote history views.
            if (!isSessionMode()) {
                return;
            }

            // Only clicks on robot link views are handled; other child clicks fall through with no
            // effect.
            if (view instanceof RobotLinkView) {
                RobotLinkView robotLinkView = (RobotLinkView) view;
                LinkElement element = robotLinkView.getElement();
                if (element == null) {
                    return;
                }

                // A url link opens a VIEW intent for its target. If no activity can handle it, a
                // toast is shown instead of crashing.
                if ("url".equals(element.getType())) {
                    // 打开URL
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri uri = Uri.parse(element.getTarget());
                    intent.setData(uri);
                    try {
                        container.activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastHelper.showToast(container.activity, "路径错误");
                    }

                } else if ("block".equals(element.getType())) {
                    // 往数据层发送消息
                    IMMessage message = CMessageListPanelEx.this.adapter.getItem(position);
                    // The message at the clicked position is cast to a RobotAttachment below, so a
                    // block link is expected only inside robot messages.
                    if (message == null) {
                        return;
                    }

                    String rootkey = ((RobotAttachment) message.getAttachment()).getFromRobotAccount();
                    // Builds a reply to the same robot in the same session. The link's shown text
                    // becomes the question, the element's target is passed as the block value, and
                    // its params are passed through.
                    IMMessage finalMessage = MessageBuilder.createRobotMessage(
                            message.getSessionId(),//session id
                            message.getSessionType(),// session type
                            rootkey, //robot account
                            robotLinkView.getShowContent(), //auto ask sentence
                            "03", //typed link
                            "", // for link should be empty
                            element.getTarget(), // target is block value
                            element.getParams()  // pass params
                    );

                    // Sent through the container's proxy, which handles adding it to the list and
                    // sending it.
                    container.proxy.sendMessage(finalMessage);

                }
            }
        }
    };

    /**
     * Builds the list of operations for the pressed message and shows it in a popup just above the
     * pressed view. If a popup is already showing, this call only dismisses it.
     */
    private void showMsgOperatePopupWindow(View v, final IMMessage item) {
        if (mMsgOperatePopupWindow != null && mMsgOperatePopupWindow.isShowing()) {
            mMsgOperatePopupWindow.dismiss();
        } else {
            View contentView = LayoutInflater.from(container.activity).inflate(R.layout.popwindow_msg_operate, null);
            RecyclerView rvPopwindowMsgOperate = contentView.findViewById(R.id.rv_popwindow_msg_operate);
            // The shared list is cleared first, so operations from the previous popup cannot carry
            // over.
            mMsgOperateList.clear();
            // Text, image, video, location and audio messages get their operations here. Whether
            // the current user's id equals the sender's account decides between the own-message
            // and other-message sets.
            if (item.getMsgType() == MsgTypeEnum.text || item.getMsgType() == MsgTypeEnum.image || item.getMsgType() == MsgTypeEnum.video || item.getMsgType() == MsgTypeEnum.location || item.getMsgType() == MsgTypeEnum.audio) {
                if (AccountManager.sUserBean.getId().equals(item.getFromAccount())) {
                    if (item.getMsgType() == MsgTypeEnum.text) {
                        mMsgOperateList.add(MsgOperateTypeEnum.copy);
                        // Revoke is offered only while the message is less than 120000 ms (2 × 60
                        // × 1000, two minutes) old. Example: a message sent 90 s ago shows revoke;
                        // one sent 150 s ago does not.
                        if (System.currentTimeMillis() - item.getTime() < 2 * 60 * 1000) {
                            mMsgOperateList.add(MsgOperateTypeEnum.revoke);
                        }
                        mMsgOperateList.add(MsgOperateTypeEnum.forward);
                        mMsgOperateList.add(MsgOperateTypeEnum.delete);
                        mMsgOperateList.add(MsgOperateTypeEnum.collect);
                    } else if (item.getMsgType() == MsgTypeEnum.audio) {
                        // The label offers the mode that is not active: speaker when earphone mode
                        // is on, earphone when it is off.
                        if (UserPreferences.isEarPhoneModeEnable()) {
                            mMsgOperateList.add(MsgOperateTypeEnum.useSpeakerMode);
                        } else {
                            mMsgOperateList.add(MsgOperateTypeEnum.useEarPhoneMode);
                        }
                        if (System.currentTimeMillis() - item.getTime() < 2 * 60 * 1000) {
                            mMsgOperateList.add(MsgOperateTypeEnum.revoke);
                        }
                        mMsgOperateList.add(MsgOperateTypeEnum.delete);
                        mMsgOperateList.add(MsgOperateTypeEnum.collect);
                        mMsgOperateList.add(MsgOperateTypeEnum.translateWord);
                    } else {
                        // For the user's own image, video or location messages, revoke is added
                        // with no age check.
                        mMsgOperateList.add(MsgOperateTypeEnum.revoke);
                        mMsgOperateList.add(MsgOperateTypeEnum.forward);
                        mMsgOperateList.add(MsgOperateTypeEnum.delete);
                        mMsgOperateList.add(MsgOperateTypeEnum.collect);
                    }
                } else {
                    // Messages from others never get revoke; only images and videos among them get
                    // save.
                    if (item.getMsgType() == MsgTypeEnum.audio) {
                        if (UserPreferences.isEarPhoneModeEnable()) {
                            mMsgOperateList.add(MsgOperateTypeEnum.useSpeakerMode);
                        } else {
                            mMsgOperateList.add(MsgOperateTypeEnum.useEarPhoneMode);
                        }
                        mMsgOperateList.add(MsgOperateTypeEnum.delete);
                        mMsgOperateList.add(MsgOperateTypeEnum.collect);
                    } else if (item.getMsgType() == MsgTypeEnum.text) {
                        mMsgOperateList.add(MsgOperateTypeEnum.copy);
                        mMsgOperateList.add(MsgOperateTypeEnum.forward);
                        mMsgOperateList.add(MsgOperateTypeEnum.delete);
                        mMsgOperateList.add(MsgOperateTypeEnum.collect);
                    } else if (item.getMsgType() == MsgTypeEnum.image || item.getMsgType() == MsgTypeEnum.video) {
                        mMsgOperateList.add(MsgOperateTypeEnum.forward);
                        mMsgOperateList.add(MsgOperateTypeEnum.delete);
                        mMsgOperateList.add(MsgOperateTypeEnum.collect);
                        mMsgOperateList.add(MsgOperateTypeEnum.save);
                    } else {
                        mMsgOperateList.add(MsgOperateTypeEnum.forward);
                        mMsgOperateList.add(MsgOperateTypeEnum.delete);
                        mMsgOperateList.add(MsgOperateTypeEnum.collect);
                    }
                }
            } else if (item.getAttachment() != null && item.getAttachment() instanceof UserCardAttachment) {
                // Card messages get forward and delete, and the user's own cards also get revoke
                // within the two-minute window; they get no collect.
                if (AccountManager.sUserBean.getId().equals(item.getFromAccount())) {
                    mMsgOperateList.add(MsgOperateTypeEnum.forward);
                    mMsgOperateList.add(MsgOperateTypeEnum.delete);
                    if (System.currentTimeMillis() - item.getTime() < 2 * 60 * 1000) {
                        mMsgOperateList.add(MsgOperateTypeEnum.revoke);
                    }
                } else {
                    mMsgOperateList.add(MsgOperateTypeEnum.forward);
                    mMsgOperateList.add(MsgOperateTypeEnum.delete);
                }
            } else if (item.getAttachment() != null && item.getAttachment() instanceof CLocationAttachment) {
                // Custom location messages: own ones can be revoked within two minutes and
                // collected, while messages from others also get save.
                if (AccountManager.sUserBean.getId().equals(item.getFromAccount())) {
                    mMsgOperateList.add(MsgOperateTypeEnum.forward);
                    mMsgOperateList.add(MsgOperateTypeEnum.delete);
                    if (System.currentTimeMillis() - item.getTime() < 2 * 60 * 1000) {
                        mMsgOperateList.add(MsgOperateTypeEnum.revoke);
                    }
                    mMsgOperateList.add(MsgOperateTypeEnum.collect);
                } else {
                    mMsgOperateList.add(MsgOperateTypeEnum.forward);
                    mMsgOperateList.add(MsgOperateTypeEnum.delete);
                    mMsgOperateList.add(MsgOperateTypeEnum.collect);
                    mMsgOperateList.add(MsgOperateTypeEnum.save);
                }
            } else if (item.getAttachment() != null && item.getAttachment() instanceof FileAttachment) {
                // File attachments are split on the helper's result for the extension. When it
                // returns 3, collect is left out and save is offered only for messages from
                // others.
                if (com.valsavik.businessfastcircle.util.CommonUtil.isPictureVideoType(((FileAttachment) item.getAttachment()).getExtension()) == 3) {
                    if (AccountManager.sUserBean.getId().equals(item.getFromAccount())) {
                        mMsgOperateList.add(MsgOperateTypeEnum.forward);
                        mMsgOperateList.add(MsgOperateTypeEnum.delete);
                        if (System.currentTimeMillis() - item.getTime() < 2 * 60 * 1000) {
                            mMsgOperateList.add(MsgOperateTypeEnum.revoke);
                        }
                    } else {
                        mMsgOperateList.add(MsgOperateTypeEnum.forward);
                        mMsgOperateList.add(MsgOperateTypeEnum.delete);
                        mMsgOperateList.add(MsgOperateTypeEnum.save);
                    }
                } else {
                    if (AccountManager.sUserBean.getId().equals(item.getFromAccount())) {
                        mMsgOperateList.add(MsgOperateTypeEnum.forward);
                        mMsgOperateList.add(MsgOperateTypeEnum.delete);
                        if (System.currentTimeMillis() - item.getTime() < 2 * 60 * 1000) {
                            mMsgOperateList.add(MsgOperateTypeEnum.revoke);
                        }
                        mMsgOperateList.add(MsgOperateTypeEnum.collect);
                    } else {
                        mMsgOperateList.add(MsgOperateTypeEnum.forward);
                        mMsgOperateList.add(MsgOperateTypeEnum.delete);
                        mMsgOperateList.add(MsgOperateTypeEnum.collect);
                        mMsgOperateList.add(MsgOperateTypeEnum.save);
                    }
                }
            } else {
                // Any other message type shows no popup at all.
                return;
            }
            // Each row shows the operation's title. Tapping it runs the operation and then
            // dismisses the popup, whichever operation was chosen.
            RecyclerCommonAdapter<MsgOperateTypeEnum> msgOperateAdapter = new RecyclerCommonAdapter<MsgOperateTypeEnum>(container.activity, R.layout.item_msg_operate, mMsgOperateList) {

                @Override
                protected void convert(ViewHolder holder, MsgOperateTypeEnum msgOperateTypeEnum, int position) {
                    holder.setText(R.id.tv_item_msg_operate, msgOperateTypeEnum.getTitle());
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (msgOperateTypeEnum == MsgOperateTypeEnum.copy) {
                                // Copies the message's content string to the clipboard and
                                // confirms with a toast.
                                ClipboardUtil.clipboardCopyText(container.activity, item.getContent());
                                ToastUtil.showShort(mContext, mContext.getString(R.string.already_copy));
                            } else if (msgOperateTypeEnum == MsgOperateTypeEnum.forward) {
                                forwardMessage = item;
                                // The selector is opened with the team request code, so
                                // onActivityResult forwards the message as a Team session.
                                SelectMemberActivity.open(container.activity, REQUEST_CODE_FORWARD_TEAM, 1, new ArrayList<String>());
                            } else if (msgOperateTypeEnum == MsgOperateTypeEnum.delete) {
                                deleteItem(item, true);
                            } else if (msgOperateTypeEnum == MsgOperateTypeEnum.collect) {
                                collectMsg(item);
                            } else if (msgOperateTypeEnum == MsgOperateTypeEnum.revoke) {
                                revokeMessage(item);
                            } else if (msgOperateTypeEnum == MsgOperateTypeEnum.useEarPhoneMode) {
                                // Both audio-mode items flip the current preference and save it,
                                // so the label shown only describes the direction of the change.
                                setEarPhoneMode(!UserPreferences.isEarPhoneModeEnable(), true);
                            } else if (msgOperateTypeEnum == MsgOperateTypeEnum.useSpeakerMode) {
                                setEarPhoneMode(!UserPreferences.isEarPhoneModeEnable(), true);
                            } else if (msgOperateTypeEnum == MsgOperateTypeEnum.save) {
                                if (item.getAttachment() instanceof CLocationAttachment) {
                                    // fileFlg must be set before the save call, because
                                    // saveImgFileToAlbum chooses its path from it: 2 saves an
                                    // image from its URL, 1 downloads a video, 0 copies the
                                    // downloaded file.
                                    fileFlg = 2;
                                    saveIMMessageImage(item, false);
                                } else if (item.getMsgType() == MsgTypeEnum.video) {
                                    fileFlg = 1;
                                    uploadFileIMMessage(item);
                                } else if (item.getMsgType() == MsgTypeEnum.image) {
                                    fileFlg = 2;
                                    saveIMMessageImage(item, true);
                                } else if (item.getAttachment() instanceof FileAttachment) {
                                    fileFlg = 0;
                                    uploadFileIMMessage(item);
                                }
                            }
                            // Dismissed after any operation.
                            mMsgOperatePopupWindow.dismiss();
                        }
                    });
                }
            };
            // Operations are laid out in one horizontal row.
            rvPopwindowMsgOperate.setLayoutManager(new LinearLayoutManager(container.activity, LinearLayoutManager.HORIZONTAL, false));
            rvPopwindowMsgOperate.setAdapter(msgOperateAdapter);
            int[] location = new int[2];
            // Reads the pressed view's screen position; its y value is used to place the popup
            // above the view.
            v.getLocationOnScreen(location);
            float x = 0;
            if (item.getDirect() == MsgDirectionEnum.In) {
                // For incoming messages the popup starts at the left edge, shifted by 40dp when it
                // holds a single operation. For outgoing messages x starts at the screen width.
                x = mMsgOperateList.size() == 1 ? DisplayUtil.dpToPx(container.activity, 40) : 0;
                // Both layout listeners remove themselves on the first layout pass, so each fires
                // once.
                contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
            } else {
                x = DisplayUtil.getScreenWidth(container.activity);
                contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        int[] loc = new int[2];
                        contentView.getLocationOnScreen(loc);
                        contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
            }
            mMsgOperatePopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Setting a background drawable together with outside-touchable lets a touch outside
            // the popup dismiss it.
            mMsgOperatePopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mMsgOperatePopupWindow.setOutsideTouchable(true);

            // 在点击位置的上方显示 Popup
            float y = location[1] - DisplayUtil.dpToPx(container.activity, 40);
            // y is the pressed view's top minus 40dp. Example: with the top at 800 px and 40dp
            // converting to 120 px, the popup is placed at 680.
            mMsgOperatePopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, (int) (x), (int) (y));
        }

    }

    // 撤回消息
    private void revokeMessage(final IMMessage item) {
        // Checks connectivity before calling the SDK and shows a toast when the device is offline.
        if (!NetworkUtil.isConnected()) {
            ToastHelper.showToast(container.activity, R.string.network_is_not_available);
            return;
        }

        // 获取撤回消息推送文本
        CustomPushContentProvider customConfig = NimUIKitImpl.getCustomPushContentProvider();
        // The push payload stays null when no custom push content provider is registered.
        Map<String, Object> pushPayload = null;
        if (customConfig != null) {
            pushPayload = customConfig.getPushPayload(item);
        }
        // 发送撤回请求
        String content = "撤回一条消息";
        // Asks the SDK to revoke the message with a fixed notice text. On success the row is
        // removed without relocating time labels, and MessageHelper records the revoke for the
        // current account.
        NIMClient.getService(MsgService.class).revokeMessageEx(item, content, pushPayload)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        deleteItem(item, false);
                        MessageHelper.getInstance().onRevokeMessage(item, NimUIKit.getAccount());
                    }

                    @Override
                    public void onFailed(int code) {
                        // Code 508 gets its own string resource; any other code is shown in a
                        // toast together with the number.
                        if (code == 508) {
                            ToastHelper.showToast(container.activity, R.string.revoke_failed);
                        } else {
                            ToastHelper.showToast(container.activity, "revoke msg failed, code:" + code);
                        }
                    }

                    @Override
                    public void onException(Throwable exception) {
                        ToastHelper.showToast(container.activity, "revoke msg failed");
                    }
                });
    }

    // 语音转文字
    private void voiceToText(final IMMessage item) {
        // Sends the audio's URL, local path and duration to the SDK's voice-to-text service. On
        // success the text is saved in the message's local extension under AUDIO_TRANSLATE_WORD
        // and the list is redrawn.
        AudioAttachment audioAttachment = (AudioAttachment) item.getAttachment();
        NIMClient.getService(MsgService.class)
                .transVoiceToTextEnableForce(audioAttachment.getUrl(), audioAttachment.getPath(), audioAttachment.getDuration(), "nim_default_im", false)
                .setCallback(new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String text) {
                        // A new map replaces the whole local extension, so any other local
                        // extension entries on the message are dropped.
                        Map<String, Object> localExtension = new HashMap<>();
                        localExtension.put(MessageContant.AUDIO_TRANSLATE_WORD, text);
                        item.setLocalExtension(localExtension);
                        NIMClient.getService(MsgService.class).updateIMMessageStatus(item);
                        refreshMessageList();
                    }

                    @Override
                    public void onFailed(int code) {
                        LogUtil.e(TAG, "voice to text failed, code=" + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        LogUtil.e(TAG, "voice to text throw exception, e=" + exception.getMessage());
                    }
                });
    }

    /**
     * *************************** 长按消息 Menu ****************************
     */

    private class MsgItemEventListener implements CMsgAdapter.ViewHolderEventListener {

        /**
         * Outgoing messages that failed to send are resent. Outgoing file messages that did not
         * fail but have neither a local path nor a thumbnail path get a re-download prompt, and
         * other outgoing messages are resent. Incoming messages always get the re-download prompt.
         */
        @Override
        public void onFailedBtnClick(final IMMessage item) {
            // 判断失败类型
            if (item.getDirect() == MsgDirectionEnum.Out) {
                if (item.getStatus() == MsgStatusEnum.fail) {
                    // 发出的消息,如果是发送失败,直接重发
                    resendMessage(item);
                } else {
                    if (item.getAttachment() instanceof FileAttachment) {
                        FileAttachment fileAttachment = (FileAttachment) item.getAttachment();
                        if (TextUtils.isEmpty(fileAttachment.getPath()) && TextUtils.isEmpty(fileAttachment.getThumbPath())) {
                            // 如果文件不存在,显示下载按钮
                            showReDownloadConfirmDlg(item);
                        }
                    } else {
                        // 如果不是文件类附件，直接重发
                        resendMessage(item);
                    }
                }
            } else {
                // 接收到的消息,显示下载按钮
                showReDownloadConfirmDlg(item);
            }
        }

        @Override
        public boolean onViewHolderLongClick(View v, View itemView, final IMMessage item) {
            // Returns true even when long clicks are disabled, so the press is consumed and
            // nothing else reacts to it.
            if (!container.proxy.isLongClickEnabled()) {
                return true;
            }
            showMsgOperatePopupWindow(v, item);
            return true;
        }

        @Override
        public void onFooterClick(IMMessage message) {
            container.proxy.onItemFooterClick(message);
        }

        @Override
        public void onAvatarOnLongClick(View v, View itemView, IMMessage item) {
            // The check looks only at direction, so any incoming message qualifies. The session id
            // is used as the team id and the sender's nickname is inserted at the input cursor;
            // bindPanelAit must have run first.
            if (isTeamReceivedMessage(item)) {
                String teamId = item.getSessionId();
                String name = item.getFromNick();
                mAitManager.insertAitMemberInner(teamId, name, 2, mCInputPanel.getEditSelectionStart(), true);
            }
        }

        /**
         * Shows an OK/Cancel dialog. OK starts an attachment download only for file attachments,
         * and Cancel does nothing.
         */
        private void showReDownloadConfirmDlg(final IMMessage message) {
            EasyAlertDialogHelper.OnDialogActionListener listener = new EasyAlertDialogHelper.OnDialogActionListener() {

                @Override
                public void doCancelAction() {
                }

                @Override
                public void doOkAction() {
                    MsgAttachment attachment = message.getAttachment();
                    if (attachment != null && attachment instanceof FileAttachment) {
                        NIMClient.getService(MsgService.class).downloadAttachment(message, true);  // 下载
                    }
                }
            };

            EasyAlertDialogHelper.createOkCancelDiolag(container.activity, null, container.activity.getString(R.string.repeat_download_message), true, listener).show();
        }

        // 是不是接收到的消息
        protected boolean isTeamReceivedMessage(IMMessage message) {
            // True for every incoming message, whatever the session type.
            return message.getDirect() == MsgDirectionEnum.In;
        }

        // 重发消息到服务器
        private void resendMessage(IMMessage message) {
            // If the message is in the list, its row is marked sending, removed and appended again
            // at the bottom. The SDK send call runs whether or not the message was found, with
            // true as its second argument.
            int index = getItemIndex(message.getUuid());
            if (index >= 0 && index < items.size()) {
                IMMessage item = items.get(index);

                item.setStatus(MsgStatusEnum.sending);
                deleteItem(item, true);
                onMsgSend(item);
            }

            NIMClient.getService(MsgService.class).sendMessage(message, true);
        }

        // 长按菜单项
        private void showLongClickAction(IMMessage item) {
            // Delegates to onNormalLongClick, which builds and shows the dialog-style menu.
            onNormalLongClick(item);
        }

        /**
         * The dialog can be closed with back or by touching outside it; its items are added by
         * prepareDialogItems before it is shown.
         */
        private void onNormalLongClick(IMMessage item) {
            CustomAlertDialog alertDialog = new CustomAlertDialog(container.activity);
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(true);
            prepareDialogItems(item, alertDialog);
            alertDialog.show();
        }

        /**
         * Stops any audio first. The order of the calls below is the order of the menu items; each
         * helper adds its item only when its own condition holds.
         */
        private void prepareDialogItems(final IMMessage item, CustomAlertDialog alertDialog) {
            MsgTypeEnum msgType = item.getMsgType();

            MessageAudioControl.getInstance(container.activity).stopAudio();
            // 听筒与扬声器切换
            longClickItemEarPhoneMode(alertDialog, msgType);
            longClickItemResend(item, alertDialog);
            longClickItemCopy(item, alertDialog, msgType);
            if (enableRevokeButton(item)) {
                longClickRevokeMsg(item, alertDialog);
            }
            longClickItemDelete(item, alertDialog);
            longClickItemVoidToText(item, alertDialog, msgType);
            if (!NimUIKitImpl.getMsgForwardFilter().shouldIgnore(item) && !recordOnly) {
                longClickItemForwardToPerson(item, alertDialog);
                longClickItemForwardToTeam(item, alertDialog);
            }
            longClickItemCancelUpload(item, alertDialog);
        }

        // 是否显示撤回按钮
        private boolean enableRevokeButton(IMMessage item) {
            // Revoke needs a successfully sent message that the revoke filter keeps and a view
            // that is not record-only. Outgoing messages then qualify at once. Incoming ones
            // qualify only in a team, with team-manager revoke enabled, when the current user is
            // that team's owner or a manager.
            if (item.getStatus() == MsgStatusEnum.success && !NimUIKitImpl.getMsgRevokeFilter().shouldIgnore(item) && !recordOnly) {
                if (item.getDirect() == MsgDirectionEnum.Out) {
                    return true;
                }

                if (!NimUIKit.getOptions().enableTeamManagerRevokeMsg || item.getSessionType() != SessionTypeEnum.Team) {
                    return false;
                }

                TeamMember teamMember = NimUIKit.getTeamProvider().getTeamMember(item.getSessionId(), NimUIKit.getAccount());
                return teamMember != null && (teamMember.getType() == TeamMemberType.Owner || teamMember.getType() == TeamMemberType.Manager);
            }

            return false;
        }

        private void longClickItemResend(final IMMessage item, CustomAlertDialog alertDialog) {
            // Resend is offered only for messages whose status is fail.
            if (item.getStatus() != MsgStatusEnum.fail) {
                return;
            }
            alertDialog.addItem(container.activity.getString(R.string.repeat_send_has_blank), new CustomAlertDialog.onSeparateItemClickListener() {

                @Override
                public void onClick() {
                    onResendMessageItem(item);
                }
            });
        }


        /**
         * A message no longer in the list is ignored, so no confirm dialog appears for it.
         */
        private void onResendMessageItem(IMMessage message) {
            int index = getItemIndex(message.getUuid());
            if (index < 0) {
                return;
            }
            showResendConfirm(message);
        }

        private void showResendConfirm(final IMMessage message) {
            EasyAlertDialogHelper.OnDialogActionListener listener = new EasyAlertDialogHelper.OnDialogActionListener() {

                @Override
                public void doCancelAction() {
                }

                @Override
                public void doOkAction() {
                    resendMessage(message);
                }
            };

            EasyAlertDialogHelper.createOkCancelDiolag(container.activity, null, container.activity.getString(R.string.repeat_send_message), true, listener).show();
        }

        // 复制文字消息
        private void longClickItemCopy(final IMMessage item, CustomAlertDialog alertDialog, MsgTypeEnum msgType) {
            // Copy is offered for text, and for robot messages whose attachment is not marked as
            // sent by the robot; everything else returns early.
            if (msgType != MsgTypeEnum.text
                    && !(msgType == MsgTypeEnum.robot && item.getAttachment() != null && !((RobotAttachment) item.getAttachment()).isRobotSend())) {
                return;
            }
            alertDialog.addItem(container.activity.getString(R.string.copy_has_blank), new CustomAlertDialog.onSeparateItemClickListener() {

                @Override
                public void onClick() {
                    onCopyMessageItem(item);
                }
            });
        }

        private void onCopyMessageItem(IMMessage item) {
            ClipboardUtil.clipboardCopyText(container.activity, item.getContent());
        }

        // 删除消息
        private void longClickItemDelete(final IMMessage selectedItem, CustomAlertDialog alertDialog) {
            // Record-only views show no delete item.
            if (recordOnly) {
                return;
            }

            alertDialog.addItem(container.activity.getString(R.string.delete_has_blank), new CustomAlertDialog.onSeparateItemClickListener() {

                @Override
                public void onClick() {
                    deleteItem(selectedItem, true);
                }
            });
        }

        // 语音消息转文字
        private void longClickItemVoidToText(final IMMessage item, CustomAlertDialog alertDialog, MsgTypeEnum msgType) {
            // Voice-to-text is offered only for audio. Both direction checks require the
            // transferred state, so any audio whose attachment transfer has not finished is
            // skipped.
            if (msgType != MsgTypeEnum.audio) {
                return;
            }

            if (item.getDirect() == MsgDirectionEnum.In && item.getAttachStatus() != AttachStatusEnum.transferred) {
                return;
            }

            if (item.getDirect() == MsgDirectionEnum.Out && item.getAttachStatus() != AttachStatusEnum.transferred) {
                return;
            }

            alertDialog.addItem(container.activity.getString(R.string.voice_to_text), new CustomAlertDialog.onSeparateItemClickListener() {
                @Override
                public void onClick() {
                    LogUtil.e(TAG,"语音转文字");
                    onVoiceToText(item);
                }
            });
        }


        /**
         * Creates the voice-to-text view on first use and starts conversion. An incoming audio not
         * yet read is then marked read, saved and the list redrawn; one already read returns
         * early.
         */
        private void onVoiceToText(IMMessage item) {
            if (voiceTrans == null) {
                voiceTrans = new VoiceTrans(container.activity);
            }

            voiceTrans.voiceToText(item);

            if(item.getDirect() == MsgDirectionEnum.In) {
                if(item.getStatus() == MsgStatusEnum.read) {
                    return;
                }

                item.setStatus(MsgStatusEnum.read);
                NIMClient.getService(MsgService.class).updateIMMessageStatus(item);

                adapter.notifyDataSetChanged();
            }

        }

        // 更新扬声器选项
        private void longClickItemEarPhoneMode(com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog alertDialog, MsgTypeEnum msgType) {
            // Only audio messages get the speaker or earphone switch.
            if (msgType != MsgTypeEnum.audio) {
                return;
            }
            // The label names the mode to switch to, based on the current preference, and the same
            // text is shown as a toast on click.
            String content = UserPreferences.isEarPhoneModeEnable() ? "切换成扬声器播放" : "切换成听筒播放";
            final String finalContent = content;
            alertDialog.addItem(content, new CustomAlertDialog.onSeparateItemClickListener() {

                @Override
                public void onClick() {
                    ToastHelper.showToast(container.activity, finalContent);
                    setEarPhoneMode(!UserPreferences.isEarPhoneModeEnable(), true);
                }
            });
        }

        // 转发给个人
        private void longClickItemForwardToPerson(final IMMessage item, CustomAlertDialog alertDialog) {
            // Opens a single-choice friend selector; its result comes back through
            // onActivityResult under the person request code.
            alertDialog.addItem(container.activity.getString(R.string.forward_to_person), new CustomAlertDialog.onSeparateItemClickListener() {

                @Override
                public void onClick() {
                    forwardMessage = item;
                    ContactSelectActivity.Option option = new ContactSelectActivity.Option();
                    option.title = "选择转发的人";
                    option.type = ContactSelectActivity.ContactSelectType.BUDDY;
                    option.multi = false;
                    option.maxSelectNum = 1;
                    com.netease.nim.uikit.api.NimUIKit.startContactSelector(container.activity, option, REQUEST_CODE_FORWARD_PERSON);
                }
            });
        }

        // 转发给高级群
        private void longClickItemForwardToTeam(final IMMessage item, CustomAlertDialog alertDialog) {

            // Opens a single-choice team selector; its result comes back under the team request
            // code.
            alertDialog.addItem(container.activity.getString(R.string.forward_to_team), new CustomAlertDialog.onSeparateItemClickListener() {

                @Override
                public void onClick() {
                    forwardMessage = item;
                    ContactSelectActivity.Option option = new ContactSelectActivity.Option();
                    option.title = "选择转发的群";
                    option.type = ContactSelectActivity.ContactSelectType.TEAM;
                    option.multi = false;
                    option.maxSelectNum = 1;
                    com.netease.nim.uikit.api.NimUIKit.startContactSelector(container.activity, option, REQUEST_CODE_FORWARD_TEAM);
                }
            });
        }

        // 撤回消息
        private void longClickRevokeMsg(final IMMessage item, CustomAlertDialog alertDialog) {
            // Runs the same revoke flow as revokeMessage; here the exception callback shows
            // nothing.
            alertDialog.addItem(container.activity.getString(R.string.withdrawn_msg), new CustomAlertDialog.onSeparateItemClickListener() {

                @Override
                public void onClick() {
                    if (!NetworkUtil.isConnected()) {
                        ToastHelper.showToast(container.activity, R.string.network_is_not_available);
                        return;
                    }

                    // 获取撤回消息推送文本
                    CustomPushContentProvider customConfig = NimUIKitImpl.getCustomPushContentProvider();
                    Map<String, Object> pushPayload = null;
                    if (customConfig != null) {
                        pushPayload = customConfig.getPushPayload(item);
                    }
                    // 发送撤回请求
                    String content = "撤回一条消息";
                    NIMClient.getService(MsgService.class).revokeMessageEx(item, content, pushPayload)
                            .setCallback(new RequestCallback<Void>() {
                                @Override
                                public void onSuccess(Void param) {
                                    deleteItem(item, false);
                                    MessageHelper.getInstance().onRevokeMessage(item, NimUIKit.getAccount());
                                }

                                @Override
                                public void onFailed(int code) {
                                    if (code == 508) {
                                        ToastHelper.showToast(container.activity, R.string.revoke_failed);
                                    } else {
                                        ToastHelper.showToast(container.activity, "revoke msg failed, code:" + code);
                                    }
                                }

                                @Override
                                public void onException(Throwable exception) {
                                }
                            });
                }
            });
        }

        // 取消上传
        private void longClickItemCancelUpload(final IMMessage selectedItem, CustomAlertDialog alertDialog) {
            // Cancel upload is offered only for outgoing file attachments whose attachment is
            // transferring while the message is still sending.
            if (selectedItem.getDirect() != MsgDirectionEnum.Out) {
                return;
            }
            MsgAttachment attachment = selectedItem.getAttachment();
            if (attachment == null || !(attachment instanceof FileAttachment)) {
                return;
            }

            if (selectedItem.getAttachStatus() != AttachStatusEnum.transferring || selectedItem.getStatus() != MsgStatusEnum.sending) {
                return;
            }

            alertDialog.addItem("取消上传", new CustomAlertDialog.onSeparateItemClickListener() {

                @Override
                public void onClick() {
                    NIMClient.getService(MsgService.class).cancelUploadAttachment(selectedItem);
                }
            });
        }
    }

    /**
     * ************************* 消息收发接口 **********************************
     */

    private class MessageLoader implements BaseFetchLoadAdapter.RequestLoadMoreListener, BaseFetchLoadAdapter.RequestFetchMoreListener {
        // 消息加载定义
        private int loadMsgCount = NimUIKitImpl.getOptions().messageCountLoadOnce;
        /**
         * Null until the first query sets it. It decides which end of items anchor() uses and
         * whether a failure or result is reported through fetch-more or load-more.
         */
        private QueryDirectionEnum direction = null;
        private IMMessage anchor;
        private boolean remote;
        /**
         * True until the first page has been handled. The first page alone removes duplicates,
         * adds the anchor, scrolls to the bottom and sends a receipt.
         */
        private boolean firstLoad = true;

        /**
         * The first query starts here: remote history when remote is true, local history going
         * back when there is no anchor, and otherwise the messages after the anchor.
         */
        public MessageLoader(IMMessage anchor, boolean remote) {
            this.anchor = anchor;
            this.remote = remote;

            if (remote) {
                loadFromRemote();
            } else if (anchor == null) {
                loadFromLocal(QueryDirectionEnum.QUERY_OLD);
                // The flag is set after the call, so the first query passes the guard in
                // loadFromLocal while later requests are held back until its callback clears the
                // flag.
                mIsInitFetchingLocal = true;
            } else {
                loadAnchorContext();
            }
        }

        // 锚点前后的消息加载
        private void loadAnchorContext() {
            // Queries messages newer than the anchor. Only a result with code 200 and no exception
            // is handled; any other result is dropped without telling the adapter.
            direction = QueryDirectionEnum.QUERY_NEW;
            NIMClient.getService(MsgService.class)
                    .queryMessageListEx(anchor(), direction, loadMsgCount, true)
                    .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                        @Override
                        public void onResult(int code, List<IMMessage> messages, Throwable exception) {
                            if (code == 200 && exception == null) {
                                onAnchorContextMessageLoaded(messages);
                            }
                        }
                    });
        }

        // 本地消息加载
        private void loadFromLocal(QueryDirectionEnum direction) {
            // Returns without a query while the initial local query is still pending.
            if (mIsInitFetchingLocal) {
                return;
            }
            this.direction = direction;
            NIMClient.getService(MsgService.class)
                    .queryMessageListEx(anchor(), direction, loadMsgCount, true)
                    .setCallback(callback);
        }

        // 漫游消息加载
        private void loadFromRemote() {
            // Remote history is always pulled going back from the oldest message in the list.
            direction = QueryDirectionEnum.QUERY_OLD;
            NIMClient.getService(MsgService.class)
                    .pullMessageHistory(anchor(), loadMsgCount, true)
                    .setCallback(callback);
        }

        /**
         * With an empty list, the query starts from the given anchor, or from an empty message of
         * this session with time 0. Otherwise it starts from the newest message for QUERY_NEW and
         * the oldest for any other direction. Example: three items with QUERY_NEW give
         * items.get(2).
         */
        private IMMessage anchor() {
            if (items.size() == 0) {
                return anchor == null ? MessageBuilder.createEmptyMessage(container.account, container.sessionType, 0) : anchor;
            } else {
                return items.get(direction == QueryDirectionEnum.QUERY_NEW ? items.size() - 1 : 0);
            }
        }

        @Override
        public void onFetchMoreRequested() {
            // Pulling for older messages goes to remote history or to the local store, depending
            // on the mode.
            if (remote) {
                loadFromRemote();
            } else {
                loadFromLocal(QueryDirectionEnum.QUERY_OLD);
            }
        }

        @Override
        public void onLoadMoreRequested() {
            // Loading newer messages applies to local history only; in remote mode the request is
            // ignored.
            if (!remote) {
                loadFromLocal(QueryDirectionEnum.QUERY_NEW);
            }
        }

        /**
         * Clears the initial-fetch flag on every result. On success a non-null page is applied and
         * a null page is ignored. On failure the adapter is told fetch-more or load-more failed,
         * according to the last direction queried.
         */
        private RequestCallback<List<IMMessage>> callback = new RequestCallbackWrapper<List<IMMessage>>() {

            @Override
            public void onResult(int code, List<IMMessage> messages, Throwable exception) {
                mIsInitFetchingLocal = false;
                if (code == 200 && exception == null) {
                    if (messages != null) {
                        onMessageLoaded(messages);
                    }
                    return;
                }
                if (direction == QueryDirectionEnum.QUERY_OLD) {
                    adapter.fetchMoreFailed();
                } else if (direction == QueryDirectionEnum.QUERY_NEW) {
                    adapter.loadMoreFail();
                }
            }
        };

        /**
         * Merges a loaded page into the list in the order of its direction and tells the adapter
         * whether more pages remain.
         */
        private void onMessageLoaded(List<IMMessage> messages) {
            if (messages == null) {
                return;
            }

            boolean noMore = false;
            // A short page means history is exhausted. Example: with loadMsgCount 20, a page of 12
            // sets noMore, and the adapter stops offering that direction.
            if (messages.size() < loadMsgCount) {
                noMore = true;
            }

            // Remote pages are reversed so they run in the same order as local pages before the
            // merge.
            if (remote) {
                // 漫游消息需逆序
                Collections.reverse(messages);
            }

            // On the first page, rows already in the list, such as messages received before the
            // query returned, are removed so they are not shown twice. The index counts positions
            // in items, which the adapter removes from.
            if (firstLoad && items.size() > 0) {
                for (IMMessage message : messages) {
                    int index = 0;
                    for (IMMessage item : items) {
                        if (item.isTheSame(message)) {
                            adapter.remove(index);
                            break;
                        }
                        index++;
                    }
                }
            }

            // On the first page the anchor is appended after the loaded messages.
            if (firstLoad) {
                if (anchor != null) {
                    messages.add(anchor); // 锚点也加入到消息列表
                }
            }
            // result is a merged copy used only to work out time labels and the read-receipt
            // marker; the rows themselves are added by the fetch-more or load-more completion call
            // with messages.
            List<IMMessage> result = new ArrayList<>(items);
            final boolean isOldFirst = direction == QueryDirectionEnum.QUERY_OLD;
            if (isOldFirst) {
                result.addAll(0, messages);// 插入到头部
            } else {
                result.addAll(messages);// 追加到尾部
            }
            // Time labels are recalculated over the whole merged list.
            adapter.updateShowTimeItem(result, true, firstLoad);

            updateReceipt(result);
            if (isOldFirst) {
                if (noMore) {
                    adapter.fetchMoreEnd(messages, true);
                } else {
                    adapter.fetchMoreComplete(messages);
                }
            } else {
                if (noMore) {
                    adapter.loadMoreEnd(messages, true);
                } else {
                    adapter.loadMoreComplete(messages);
                }
            }

            // The first page scrolls to the newest message and sends a read receipt for the last
            // incoming one.
            if (firstLoad) {
                doScrollToBottom();
                sendReceipt();
            }

            // In team sessions the SDK is asked to refresh read receipts for the newly loaded
            // page.
            if (container.sessionType == SessionTypeEnum.Team) {
                NIMSDK.getTeamService().refreshTeamMessageReceipt(messages);
            }
            firstLoad = false;
        }


        /**
         * Shows the anchor first, followed by the messages after it. count is taken before the
         * anchor is inserted, so the end check looks only at the query result: with loadMsgCount
         * 20, a page of 20 is appended with more to come, while a page of 5 ends load-more.
         */
        private void onAnchorContextMessageLoaded(List<IMMessage> messages) {
            if (messages == null) {
                return;
            }

            if (remote) {
                // 漫游消息需逆序
                Collections.reverse(messages);
            }

            int count = messages.size();

            if (firstLoad) {
                if (anchor != null) {
                    messages.add(0, anchor);// 锚点也加入到消息列表，作为第一条消息显示。
                }
            }

            adapter.updateShowTimeItem(messages, true, firstLoad);
            updateReceipt(messages);

            if (count < loadMsgCount) {
                adapter.loadMoreEnd(messages, true);
            } else {
                adapter.appendData(messages);
            }

            firstLoad = false;
        }
    }

    // 刷新消息列表中是否发送了已读
    public void receiveReceipt() {
        // Recomputes the read-receipt marker over the whole list and redraws.
        updateReceipt(items);
        refreshMessageList();
    }

    // 更新已读回执标签
    private void updateReceipt(List<IMMessage> messages) {
        // Walks from the newest message back and stops at the first match, so only the newest
        // remotely read outgoing one-to-one message is marked. If none matches, the adapter's
        // marker is left unchanged.
        for (int i = messages.size() - 1; i >= 0; --i) {
            IMMessage msg = messages.get(i);
            if (receiveReceiptCheck(msg)) {
                adapter.setUuid(messages.get(i).getUuid());
                break;
            }
        }
    }

    // 消息接收到已读回执的检查
    private boolean receiveReceiptCheck(IMMessage msg) {
        // Tips and notifications never carry the read marker.
        return msg != null
                && msg.getSessionType() == SessionTypeEnum.P2P
                && msg.getDirect() == MsgDirectionEnum.Out
                && msg.getMsgType() != MsgTypeEnum.tip
                && msg.getMsgType() != MsgTypeEnum.notification
                && msg.isRemoteRead();
    }

    // 发送已读回执
    public void sendReceipt() {
        // Does nothing unless receipt handling is enabled and this is a one-to-one chat with a
        // known account.
        if (!NimUIKitImpl.getOptions().shouldHandleReceipt) {
            return;
        }

        if (container.account == null || container.sessionType != SessionTypeEnum.P2P) {
            return;
        }

        // Null when no incoming, non-tip, non-notification message is loaded; the check below then
        // returns.
        IMMessage msg = getLastReceivedMessage();

        if (!sendReceiptCheck(msg)) {
            return;
        }

        NIMClient.getService(MsgService.class).sendMessageReceipt(container.account, msg);
    }

    private IMMessage getLastReceivedMessage() {
        IMMessage lastMsg = null;
        // Searches from the end, so the newest qualifying incoming message wins.
        for (int i = items.size() - 1; i >= 0; --i) {
            if (sendReceiptCheck(items.get(i))) {
                lastMsg = items.get(i);
                break;
            }
        }
        return lastMsg;
    }

    /**
     * Only incoming messages that are not tips or notifications count for sending a receipt.
     */
    private boolean sendReceiptCheck(IMMessage msg) {
        return msg != null
                && msg.getDirect() == MsgDirectionEnum.In
                && msg.getMsgType() != MsgTypeEnum.tip
                && msg.getMsgType() != MsgTypeEnum.notification;
    }

    /**
     * Deletes the message from the local history store, then recomputes the read marker over the
     * list without it, then lets the adapter remove the row. isRelocateTime is passed to the
     * adapter to control whether time labels are moved.
     */
    private void deleteItem(IMMessage message, boolean isRelocateTime) {
        // 从本地删除这条消息
        NIMClient.getService(MsgService.class).deleteChattingHistory(message);

        // 更新界面
        List<IMMessage> newList = new ArrayList<>();
        for (IMMessage item : items) {
            if (item.getUuid().equals(message.getUuid())) {
                continue;
            }

            newList.add(item);
        }
        updateReceipt(newList);
        adapter.deleteItem(message, isRelocateTime);
    }

    /**
     * ******************************** 转发 *********************************
     */

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with a non-empty "select_member_list" extra goes on, and only its
        // first entry is used, since the selectors are single-choice.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        ArrayList<String> selected = data.getStringArrayListExtra("select_member_list");
        if (CommonUtil.isEmpty(selected)) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_FORWARD_PERSON:
                doForwardMessage(selected.get(0), SessionTypeEnum.P2P);
                break;
            case REQUEST_CODE_FORWARD_TEAM:
                doForwardMessage(selected.get(0), SessionTypeEnum.Team);
                break;
            default:
                break;
        }
    }

    /**
     * Requires forwardMessage to be set. Robot messages go through buildForwardRobotMessage and
     * other types through the SDK's forward builder; a null result shows an unsupported-type toast
     * and nothing is sent.
     */
    private void doForwardMessage(String sessionId, SessionTypeEnum sessionType) {
        IMMessage forward;
        if (forwardMessage.getMsgType() == MsgTypeEnum.robot) {
            forward = buildForwardRobotMessage(sessionId, sessionType);
        } else {
            forward = MessageBuilder.createForwardMessage(forwardMessage, sessionId, sessionType);
        }

        if (forward == null) {
            ToastHelper.showToast(container.activity, "该类型不支持转发");
            return;
        }

        NIMClient.getService(MsgService.class).sendMessage(forward, false);

        // When the target id equals this conversation's account, the forwarded copy is also
        // appended to this list. Only the id is compared, not the session type.
        if (container.account.equals(sessionId)) {
            onMsgSend(forward);
        }
    }

    /**
     * Returns null for robot replies. A user's question to a robot is forwarded as a plain text
     * message with the same content.
     */
    private IMMessage buildForwardRobotMessage(String sessionId, SessionTypeEnum sessionType) {
        if (forwardMessage.getMsgType() == MsgTypeEnum.robot && forwardMessage.getAttachment() != null) {
            RobotAttachment attachment = (RobotAttachment) forwardMessage.getAttachment();
            if (attachment.isRobotSend()) { // 机器人的回复不支持转发
                return null;
            } else { // 否则，以普通文本消息转发
                return MessageBuilder.createTextMessage(sessionId, sessionType, forwardMessage.getContent());
            }
        }

        return null;
    }

    /**
     * *********************** 语音听筒模式 ***************************
     */

    private void setEarPhoneMode(boolean earPhoneModeEnable, boolean update) {
        // update persists the choice to preferences; false only applies it to playback, which is
        // what onResume does.
        if (update) {
            UserPreferences.setEarPhoneModeEnable(earPhoneModeEnable);
        }

        MessageAudioControl.getInstance(container.activity).setEarPhoneModeEnable(earPhoneModeEnable);
    }

    /**
     * **************************** 聊天背景 **********************************
     */

    public void setChattingBackground(String background, int resid) {
        if (background != null) {
            Uri uri = Uri.parse(background);
            if (uri.getScheme().equalsIgnoreCase(ContentResolver.SCHEME_FILE) && uri.getPath() != null) {
                ivBackground.setImageBitmap(getBackground(uri.getPath()));
            } else if (uri.getScheme().equalsIgnoreCase(ContentResolver.SCHEME_ANDROID_RESOURCE)) {
                List<String> segments = uri.getPathSegments();
                if (segments == null || segments.size() != 2) {
                    return;
                }

                String defType = segments.get(0);
                String resName = segments.get(1);
                String packageName = uri.getHost();
                int identifier = container.activity.getResources().getIdentifier(resName, defType, packageName);
                if (identifier != 0) {
                    ivBackground.setBackgroundResource(identifier);
                }
            }
        } else if (resid != 0) {
            // Without a URI, a non-zero resid is applied as a color value and any image is
            // cleared.
            ivBackground.setBackgroundColor(resid);
            ivBackground.setImageDrawable(null);
        }
    }

    public void bindPanelAit(CInputPanel inputPanel, AitManager aitManager) {
        mCInputPanel = inputPanel;
        mAitManager = aitManager;
    }

    /**
     * Returns the cached bitmap when the path matches. Otherwise it recycles the cached bitmap,
     * decodes a new one sampled to the screen size and caches it. Example:
     * "/android_asset/bg/a.jpg" has its second "/" at index 14, so the asset "bg/a.jpg" is opened.
     */
    private Bitmap getBackground(String path) {
        if (background != null && path.equals(background.first) && background.second != null) {
            return background.second;
        }

        if (background != null && background.second != null) {
            background.second.recycle();
        }

        Bitmap bitmap = null;
        if (path.startsWith("/android_asset")) {
            String filename = path.substring(path.indexOf("/", 1) + 1);
            try {
                InputStream ais = container.activity.getAssets().open(filename);
                bitmap = BitmapDecoder.decodeSampled(ais, ScreenUtil.screenWidth, ScreenUtil.screenHeight);
                ais.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            bitmap = BitmapDecoder.decodeSampled(path, ScreenUtil.screenWidth, ScreenUtil.screenHeight);
        }
        // A failed decode is cached as null, and a later call with the same path decodes again
        // because the cache hit needs a non-null bitmap.
        background = new Pair<String, Bitmap>(path, bitmap);

        return bitmap;
    }

    /**
     * ************************收藏*********************************
     */

    public void collectMsg(IMMessage item) {
        // Builds the collect request: message uuid, user id, peer account, a numeric type code
        // chosen from session type and message type, and content taken from the message kind. It
        // is sent encrypted, and a JSON code of 0 counts as success.
        LogUtil.e(TAG, item.getMsgType() + "=消息类型");
        Map<String, String> map = new HashMap<>();
        map.put("smsId", item.getUuid());
        map.put("userId", AccountManager.sUserBean.getId());
        map.put("fromUserId", container.account);
        // Sessions other than P2P and Team get no type here unless the file-attachment branch
        // below sets one.
        if (item.getSessionType() == SessionTypeEnum.P2P) {
            if (item.getMsgType() == MsgTypeEnum.text) {
                map.put("type", "1");
            } else if (item.getMsgType() == MsgTypeEnum.image) {
                map.put("type", "2");
            } else if (item.getMsgType() == MsgTypeEnum.video) {
                map.put("type", "3");
            } else if (item.getMsgType() == MsgTypeEnum.audio) {
                map.put("type", "8");
            } else {
                map.put("type", "7");
            }
        } else if (item.getSessionType() == SessionTypeEnum.Team) {
            if (item.getMsgType() == MsgTypeEnum.text) {
                map.put("type", "4");
            } else if (item.getMsgType() == MsgTypeEnum.image) {
                map.put("type", "5");
            } else if (item.getMsgType() == MsgTypeEnum.video) {
                map.put("type", "6");
            } else if (item.getMsgType() == MsgTypeEnum.audio) {
                map.put("type", "9");
            } else {
                map.put("type", "7");
            }
        }
        // Content is the text, the file URL, the URL plus a frame suffix for videos,
        // "url,duration" for audio, or "longitude,latitude,address" for locations.
        if (item.getMsgType() == MsgTypeEnum.text) {
            map.put("content", item.getContent());
        } else if (item.getMsgType() == MsgTypeEnum.image) {
            FileAttachment attr = (FileAttachment) item.getAttachment();
            map.put("content", attr.getUrl());
        } else if (item.getMsgType() == MsgTypeEnum.video) {
            FileAttachment attr = (FileAttachment) item.getAttachment();
            map.put("content", attr.getUrl());
            map.put("pic", attr.getUrl() + "?vframe/jpg/offset/1");
        } else if (item.getMsgType() == MsgTypeEnum.audio) {
            AudioAttachment attr = (AudioAttachment) item.getAttachment();
            map.put("content", attr.getUrl() + "," + attr.getDuration());
        } else if (item.getAttachment() instanceof CLocationAttachment) {
            CLocationAttachment attr = (CLocationAttachment) item.getAttachment();
            map.put("content", attr.getLongitude() + "," + attr.getLatitude() + "," + attr.getAddress());
        } else if (item.getAttachment() instanceof FileAttachment) {
            // Image and video messages are caught above, so this branch covers other messages with
            // file attachments. The extension helper's result can overwrite the type and content
            // set earlier; when it returns none of 0, 1 or 2, no content is added.
            FileAttachment attachment = (FileAttachment) item.getAttachment();
            if (com.valsavik.businessfastcircle.util.CommonUtil.isPictureVideoType(attachment.getExtension()) == 0) {
                map.put("content", attachment.getUrl());
                map.put("type", "2");
            } else if (com.valsavik.businessfastcircle.util.CommonUtil.isPictureVideoType(attachment.getExtension()) == 1) {
                map.put("content", attachment.getUrl());
                map.put("pic", attachment.getUrl() + "?vframe/jpg/offset/1");
                map.put("type", "3");
            } else if (com.valsavik.businessfastcircle.util.CommonUtil.isPictureVideoType(attachment.getExtension()) == 2) {
                if(item.getAttachment() instanceof AudioAttachment){
                    AudioAttachment attr = (AudioAttachment) item.getAttachment();
                    map.put("content", attr.getUrl() + "," + attr.getDuration());
                    map.put("type", "8");
                }
            }
        }
        LogUtil.e(TAG, map.toString());
        // The login token is added after the map has been logged, so it is not written to the log.
        map.put("loginToken", AccountManager.sUserBean.getLoginToken());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .smsCollect(RequestManager.encryptParams(map)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String o) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, o);
                try {
                    JSONObject jsonObject = new JSONObject(o);
                    String info = jsonObject.getString("info");
                    // Success shows a toast, dismisses the popup and posts UpdateUserInfoEvent.
                    // Any other code shows the server's info text.
                    if (jsonObject.getInt("code") == 0) {
                        ToastUtil.showShort(container.activity, container.activity.getString(R.string.collect_success));
                        if (mMsgOperatePopupWindow != null) {
                            mMsgOperatePopupWindow.dismiss();
                        }
                        EventBus.getDefault().post(new UpdateUserInfoEvent());
                    } else {
                        ToastUtil.showShort(container.activity, info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, e.getMessage());
                    ToastUtil.showShort(container.activity, container.activity.getString(R.string.data_exception));
                }
            }

            @Override
            public void onError(Throwable e) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, e.getMessage());
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(container.activity, container.activity.getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(container.activity, container.activity.getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * Reads the URL from the image or location attachment only to check it is non-empty; an empty
     * URL shows an error toast and stops. The save itself goes through uploadFileIMMessage, which
     * uses the fileFlg set by the caller.
     */
    public void saveIMMessageImage(IMMessage item, boolean isImage) {
        String imgPath = null;
        if (isImage) {
            ImageAttachment image = (ImageAttachment) item.getAttachment();
            imgPath = image.getUrl();
        } else {
            CLocationAttachment image = (CLocationAttachment) item.getAttachment();
            imgPath = image.getUrl();
        }

        if (TextUtils.isEmpty(imgPath)) {
            ToastUtil.showShort(container.activity, "图片错误");
            return;
        }

        uploadFileIMMessage(item);
    }

    /**
     * Fetches the URL on a new thread, stores the decoded bitmap in the bitmap field and then
     * posts to the UI thread, where a non-null bitmap is saved to the album.
     */
    private void getUrlToBitmap(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL Url = null;
                try {
                    Url = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                try {
                    HttpURLConnection conn = (HttpURLConnection) Url.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                container.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            ImageUtil.saveImageToAlbum(container.activity, bitmap);
                            ToastUtil.showShort(container.activity, "图片已保存到手机");
                        } else {
                            ToastUtil.showShort(container.activity, "图片保存失败");
                        }
                    }
                });
            }
        }).start();
    }

    // 保存附件到手机
    public void uploadFileIMMessage(final IMMessage item) {
        // attachment and downloadMessage are set first, since later steps read them. With fileFlg
        // 0 a file already on disk is saved at once; otherwise a progress dialog is shown, a
        // download starts and messageStatusObserver performs the save when it completes. Any other
        // fileFlg saves straight from the URL.
        attachment = (FileAttachment) item.getAttachment();
        downloadMessage = item;
        if (fileFlg == 0) {
            if (isOriginDataHasDownloaded(downloadMessage)) {
                // Cleared before saving so the status observer does not start a second save for
                // this message.
                downloadMessage = null;
                saveImgFileToAlbum();
            } else {
                DialogUtil.showProgress(container.activity, "保存中...");
                NIMClient.getService(MsgService.class).downloadAttachment(item, false);
            }
        } else {
            downloadMessage = null;
            saveImgFileToAlbum();
        }
    }

    /**
     * Downloads to the save folder under a name made from the current time in milliseconds plus
     * ".mp4". On completion the file is added to the album and a toast is shown; on error only the
     * progress dialog is hidden.
     */
    private void downloadFile(String path) {
        final String target = Constant.DOWNLOAD_SAVE_ROOT_PATH + File.separator + System.currentTimeMillis() + ".mp4";
        // FileDownloader.setup is called on every download, before getImpl creates the task.
        FileDownloader.setup(LocalApplication.getInstance());

        FileDownloader.getImpl().create(path)
                .setPath(target)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        LogUtil.e(TAG, "pending");
                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        LogUtil.e(TAG, "connected");
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        LogUtil.e(TAG, "progress");
                    }

                    @Override
                    protected void blockComplete(BaseDownloadTask task) {
                        LogUtil.e(TAG, "blockComplete");
                    }

                    @Override
                    protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
                        LogUtil.e(TAG, "retry");
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        LogUtil.e(TAG, "completed");
                        com.valsavik.businessfastcircle.util.CommonUtil.saveVideoToAlbum(container.activity, new File(target));
                        ToastHelper.showToast(container.activity, "已保存至手机!");
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        LogUtil.e(TAG, "paused");
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, "task");
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        LogUtil.e(TAG, "warn");
                    }
                }).start();
    }


    /**
     * Treats a non-empty local path on the attachment as meaning the original file is already on
     * disk.
     */
    private boolean isOriginDataHasDownloaded(IMMessage item) {
        FileAttachment img = (FileAttachment) item.getAttachment();
        return !TextUtils.isEmpty(img.getPath());
    }

    private void saveImgFileToAlbum() {
        // fileFlg must be set by the caller before this runs. 0 copies the downloaded file to the
        // save folder, 1 downloads the video from its URL, and any other value saves an image
        // from its URL.
        if (fileFlg == 0) {
            // The source is the attachment's path for saving, which must exist, because it is
            // opened for reading in copyFile.
            String srcPath = attachment.getPathForSave();
            String displayName = attachment.getDisplayName();
            String fileName = displayName == null ? null : new File(displayName).getName();
            // The new name is placed in the save folder and uses only the last segment of the
            // display name. For example, display name "a/b.pdf" gives "<save folder>/b.pdf". If
            // the display name is null, the result ends in "null".
            String path = Constant.DOWNLOAD_SAVE_ROOT_PATH + File.separator + fileName;

            // The extension is appended only when the path does not already end with it. Example:
            // "b.pdf" with extension "pdf" stays "b.pdf", while "b" becomes "b.pdf".
            String ext = "." + attachment.getExtension();
            String disStr = attachment.getDisplayName() + ext;
            String target = path;
            if (!path.endsWith(ext)) {
                target += ext;
            }

            File file = new File(srcPath);
            File targetFile = new File(target);
            // The copy is attempted only when the target's canonical parent is the save folder.
            // Otherwise the failure toast is shown and nothing is copied.
            if (isInFolder(new File(Constant.DOWNLOAD_SAVE_ROOT_PATH), targetFile) && copyFile(file, targetFile)) {
                ToastHelper.showToast(container.activity, "已保存至手机!");
            } else {
                ToastHelper.showToast(container.activity, "保存失败!");
            }
        } else if (fileFlg == 1) {
            downloadFile(attachment.getUrl());
        } else {
            downloadImg();
        }

        // Cleared after every branch. downloadFile gets the URL as an argument and downloadImg
        // reads its fields before starting its thread, so neither needs attachment after this
        // point.
        attachment = null;
    }

    /**
     * Compares the canonical form of the file's direct parent with the canonical folder, which
     * resolves ".." segments. Example: "<root>/x/../b.pdf" has parent "<root>" and passes, while a
     * file in a subfolder of the root fails. Any IOException yields false.
     */
    private static boolean isInFolder(File folder, File file) {
        if (folder == null) {
            return false;
        }
        try {
            File parent = file.getCanonicalFile().getParentFile();
            return parent != null && parent.equals(folder.getCanonicalFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Creates the missing parent folders, then copies in 8192-byte chunks until read returns no
     * more data. It returns true only after the whole copy; any IOException yields false. Both
     * streams are closed in finally, and errors while closing are ignored.
     */
    private static boolean copyFile(File src, File dst) {
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Reads the URL and extension from attachment before starting the thread. Non-GIF images are
     * fetched as bitmaps with Glide, where future.get() blocks the worker thread until loading
     * ends; GIFs are saved directly from the URL by the helper.
     */
    private void downloadImg() {
        final String pathUrl = attachment.getUrl();
        final String extension = attachment.getExtension();
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    if (!com.netease.nim.uikit.common.util.media.ImageUtil.isGif(extension)) {
                        FutureTarget<Bitmap> future = Glide.with(container.activity).asBitmap().load(pathUrl).submit();
                        final Bitmap bitmap = future.get();
                        success = ImageUtil.saveImageToAlbum(container.activity, bitmap);
                    } else {
                        success = ImageUtil.saveGifFile(container.activity, pathUrl);
                    }

                    container.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // success is a field written on the worker thread and read here after
                            // the hop to the UI thread. Any exception in the try block skips this
                            // toast; the catch below shows the failure toast instead.
                            if (success) {
                                ToastUtil.showShort(container.activity, "已保存至手机!");
                            } else {
                                ToastUtil.showShort(container.activity, "保存失败!");
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    container.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showShort(container.activity, "保存失败!");
                        }
                    });
                }
            }
        }.start();
    }

}
