/*
 * Renders a red packet chat message in the NIM message list and handles taps on it.
 * bindContentView takes the message's RedPacketsAttachment, and show() draws either the send
 * layout or the receive layout in an opened or unopened look, chosen from the attachment's
 * received-user list or its received flag. A tap asks the server for the packet's record in
 * getRedPacketsReceiveStatus, which stores the record's status in isReceived and then opens the
 * detail screen or the open popup. Claiming from the popup calls receiveRedPackets, which marks
 * the attachment as received, stores the message, posts a notice message through EventBus and
 * opens the detail screen.
 */
package com.valsavik.businessfastcircle.adapter.custom.msg;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.event.SendMessageEvent;
import com.valsavik.businessfastcircle.event.UpdateMessageListEvent;
import com.valsavik.businessfastcircle.event.UpdateUserInfoEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.message.RedPacketsStateDetailActivity;
import com.valsavik.businessfastcircle.ui.message.extension.RedPacketOpenedAttachment;
import com.valsavik.businessfastcircle.ui.message.extension.RedPacketsAttachment;
import com.valsavik.businessfastcircle.util.CustomDialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.widget.MsgHeadImageView;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMsgViewHolderRedPackets extends CMsgViewHolderBase {

    private static final String TAG = "CMsgViewHolderRedPacket";
    /**
     * Views of the send layout, which show() makes visible when isReceivedMessage() is false and
     * hides otherwise.
     */
    private LinearLayout mSendRootLL;
    private RelativeLayout mSendBgRL;
    private ImageView mSendStatusIV;
    private TextView mSendMoneyTV;
    private TextView mSendExplainTV;
    /**
     * Views of the receive layout, the counterpart of the send set; show() keeps exactly one of
     * the two root layouts visible.
     */
    private LinearLayout mReceiveRootLL;
    private RelativeLayout mReceiveBgRL;
    private ImageView mReceiveStatusIV;
    private TextView mReceiveMoneyTV;
    private TextView mReceiveExplainTV;
    /**
     * Popup built in showOpenPopupWindow; a new instance replaces this field each time the popup
     * is opened, and the close and claim callbacks dismiss whatever instance it holds at that
     * moment.
     */
    private PopupWindow mOpenPopupWindow;
    /**
     * Set in bindContentView and read by every later method, so show(), taps and the network
     * callbacks all depend on bind having run first; the claim path changes it through setReceived
     * and setReceivedUserArray before the message status is updated.
     */
    private RedPacketsAttachment mRedPacketsAttachment;
    /**
     * Values 0, 1 and 2 are checked in this class; it is written only in
     * getRedPacketsReceiveStatus, and showOpenPopupWindow reads it to decide what the open button
     * does.
     */
    private int isReceived = 0; //"status" of the red packet record returned by the server

    public CMsgViewHolderRedPackets(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        // One layout holds both the send set and the receive set of views; show() switches between
        // them rather than using separate layouts.
        return R.layout.nim_message_item_red_packets;
    }

    @Override
    protected void inflateContentView() {
        // The views are looked up once per holder and reused for every message bound to it, so
        // show() must set each view it depends on for every case.
        mSendRootLL = (LinearLayout) findViewById(R.id.ll_nim_message_item_red_packets_send_root);
        mSendBgRL = (RelativeLayout) findViewById(R.id.rl_nim_message_item_red_packets_send_bg);
        mSendStatusIV = (ImageView) findViewById(R.id.iv_nim_message_item_red_packets_send_status);
        mSendMoneyTV = (TextView) findViewById(R.id.tv_nim_message_item_red_packets_send_money);
        mSendExplainTV = (TextView) findViewById(R.id.tv_nim_message_item_red_packets_send_explain);

        mReceiveRootLL = (LinearLayout) findViewById(R.id.ll_nim_message_item_red_packets_receive_root);
        mReceiveBgRL = (RelativeLayout) findViewById(R.id.rl_nim_message_item_red_packets_receive_bg);
        mReceiveStatusIV = (ImageView) findViewById(R.id.iv_nim_message_item_red_packets_receive_status);
        mReceiveMoneyTV = (TextView) findViewById(R.id.tv_nim_message_item_red_packets_receive_money);
        mReceiveExplainTV = (TextView) findViewById(R.id.tv_nim_message_item_red_packets_receive_explain);
    }

    @Override
    protected void bindContentView() {
        // Precondition: only messages whose attachment is a RedPacketsAttachment may reach this
        // holder, otherwise the cast throws ClassCastException.
        mRedPacketsAttachment = (RedPacketsAttachment) message.getAttachment();
        show();
    }

    @Override
    protected int leftBackground() {
        // Both sides return 0 instead of a drawable id; the card's look comes from the backgrounds
        // that show() sets on mSendBgRL and mReceiveBgRL.
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }

    @Override
    protected void onItemClick() {
        super.onItemClick();
        // Both branches make the same call, so the message direction does not change what a tap
        // does; the server's answer decides between the popup and the detail screen.
        if (!isReceivedMessage()) {
            //send message
            getRedPacketsReceiveStatus(mRedPacketsAttachment.getId());
        } else {
            //receive message
            getRedPacketsReceiveStatus(mRedPacketsAttachment.getId());
        }

    }

    private void show() {
        // The received-user list takes priority when present: a non-empty string is parsed as a
        // JSON array of account ids, and only when it is empty does the drawing rely on
        // getReceived() alone.
        if (!TextUtils.isEmpty(mRedPacketsAttachment.getReceivedUserArray())) {
            try {
                JSONArray receivedUserArray = new JSONArray(mRedPacketsAttachment.getReceivedUserArray());
                // AccountManager.sUserBean must already hold the logged-in user here. If the
                // current user's id is in the list, the opened look with the already_receive text
                // is drawn whatever the received flag says.
                if (isInReceivedUserArray(AccountManager.sUserBean.getId(), receivedUserArray)) {
                    //already be received

                    if (!isReceivedMessage()) {
                        //send message
                        mSendRootLL.setVisibility(View.VISIBLE);
                        mReceiveRootLL.setVisibility(View.GONE);
                        mSendBgRL.setBackgroundResource(R.drawable.bg_transferd_send);
                        mSendStatusIV.setImageResource(R.drawable.red_packet_open);
                        mSendExplainTV.setVisibility(View.VISIBLE);
                        mSendMoneyTV.setText(mRedPacketsAttachment.getExplain());
                        mSendExplainTV.setText(context.getString(R.string.already_receive));
                    } else {
                        //receive message
                        mSendRootLL.setVisibility(View.GONE);
                        mReceiveRootLL.setVisibility(View.VISIBLE);
                        mReceiveBgRL.setBackgroundResource(R.drawable.bg_transferd_receive);
                        mReceiveStatusIV.setImageResource(R.drawable.red_packet_open);
                        mReceiveExplainTV.setVisibility(View.VISIBLE);
                        mReceiveMoneyTV.setText(mRedPacketsAttachment.getExplain());
                        mReceiveExplainTV.setText(context.getString(R.string.already_receive));
                    }

                } else {
                    // The current user is not in the list, so the choice falls back on the
                    // received flag, as in the empty-list path below, except that the unopened
                    // case here sets the receive_red_packet text without changing the explain
                    // view's visibility.
                    if (!isReceivedMessage()) {
                        //send message
                        mSendRootLL.setVisibility(View.VISIBLE);
                        mReceiveRootLL.setVisibility(View.GONE);
                        // Only 0 and 1 are handled; any other value matches no case and leaves the
                        // background, icon and texts as the view last had them.
                        switch (mRedPacketsAttachment.getReceived()) {
                            case 0:
                                //not receive
                                mSendBgRL.setBackgroundResource(R.drawable.bg_transfer_send);
                                mSendStatusIV.setImageResource(R.drawable.red_packet);
                                mSendMoneyTV.setText(mRedPacketsAttachment.getExplain());
                                mSendExplainTV.setText(context.getString(R.string.receive_red_packet));
                                break;
                            case 1:
                                //already received
                                mSendBgRL.setBackgroundResource(R.drawable.bg_transferd_send);
                                mSendStatusIV.setImageResource(R.drawable.red_packet_open);
                                mSendExplainTV.setVisibility(View.VISIBLE);
                                // With the flag at 1, the sender of the message sees
                                // already_be_receive and anyone else sees already_receive; for
                                // example, a packet from account "a" shows already_be_receive on
                                // a's device.
                                if (AccountManager.sUserBean.getId().equals(message.getFromAccount())) {
                                    mSendMoneyTV.setText(mRedPacketsAttachment.getExplain());
                                    mSendExplainTV.setText(context.getString(R.string.already_be_receive));
                                } else {
                                    mSendMoneyTV.setText(mRedPacketsAttachment.getExplain());
                                    mSendExplainTV.setText(context.getString(R.string.already_receive));
                                }
                                break;
                        }
                    } else {
                        //receive message
                        mSendRootLL.setVisibility(View.GONE);
                        mReceiveRootLL.setVisibility(View.VISIBLE);
                        // Same 0/1 choice as on the send side, applied to the receive set of
                        // views.
                        switch (mRedPacketsAttachment.getReceived()) {
                            case 0:
                                //not receive
                                mReceiveBgRL.setBackgroundResource(R.drawable.bg_transfer_receive);
                                mReceiveStatusIV.setImageResource(R.drawable.red_packet);
                                mReceiveExplainTV.setText(context.getString(R.string.receive_red_packet));
                                mReceiveMoneyTV.setText(mRedPacketsAttachment.getExplain());
                                break;
                            case 1:
                                //already received
                                mReceiveBgRL.setBackgroundResource(R.drawable.bg_transferd_receive);
                                mReceiveStatusIV.setImageResource(R.drawable.red_packet_open);
                                mReceiveExplainTV.setVisibility(View.VISIBLE);
                                if (AccountManager.sUserBean.getId().equals(message.getFromAccount())) {
                                    mReceiveMoneyTV.setText(mRedPacketsAttachment.getExplain());
                                    mReceiveExplainTV.setText(context.getString(R.string.already_be_receive));
                                } else {
                                    mReceiveMoneyTV.setText(mRedPacketsAttachment.getExplain());
                                    mReceiveExplainTV.setText(context.getString(R.string.already_receive));
                                }
                                break;
                        }
                    }
                }

            } catch (JSONException e) {
                // If the list cannot be parsed, the exception is only printed, so the roots,
                // backgrounds and texts are left as they were before this bind.
                e.printStackTrace();
            }
        } else {
            // Empty or null received-user list: the look depends only on the received flag and on
            // whether the current user sent the message.
            if (!isReceivedMessage()) {
                //send message
                mSendRootLL.setVisibility(View.VISIBLE);
                mReceiveRootLL.setVisibility(View.GONE);
                switch (mRedPacketsAttachment.getReceived()) {
                    case 0:
                        //not receive
                        mSendBgRL.setBackgroundResource(R.drawable.bg_transfer_send);
                        mSendStatusIV.setImageResource(R.drawable.red_packet);
                        // Unlike the non-empty-list path, the unopened card here hides the explain
                        // text entirely instead of showing receive_red_packet.
                        mSendExplainTV.setVisibility(View.GONE);
                        mSendMoneyTV.setText(mRedPacketsAttachment.getExplain());
                        break;
                    case 1:
                        //already received
                        mSendBgRL.setBackgroundResource(R.drawable.bg_transferd_send);
                        mSendStatusIV.setImageResource(R.drawable.red_packet_open);
                        mSendExplainTV.setVisibility(View.VISIBLE);
                        if (AccountManager.sUserBean.getId().equals(message.getFromAccount())) {
                            mSendMoneyTV.setText(mRedPacketsAttachment.getExplain());
                            mSendExplainTV.setText(context.getString(R.string.already_be_receive));
                        } else {
                            mSendMoneyTV.setText(mRedPacketsAttachment.getExplain());
                            mSendExplainTV.setText(context.getString(R.string.already_receive));
                        }
                        break;
                }
            } else {
                //receive message
                mSendRootLL.setVisibility(View.GONE);
                mReceiveRootLL.setVisibility(View.VISIBLE);
                switch (mRedPacketsAttachment.getReceived()) {
                    case 0:
                        //not receive
                        mReceiveBgRL.setBackgroundResource(R.drawable.bg_transfer_receive);
                        mReceiveStatusIV.setImageResource(R.drawable.red_packet);
                        // Same as the send side: an unopened card with an empty list shows only
                        // the money/explain line.
                        mReceiveExplainTV.setVisibility(View.GONE);
                        mReceiveMoneyTV.setText(mRedPacketsAttachment.getExplain());
                        break;
                    case 1:
                        //already received
                        mReceiveBgRL.setBackgroundResource(R.drawable.bg_transferd_receive);
                        mReceiveStatusIV.setImageResource(R.drawable.red_packet_open);
                        mReceiveExplainTV.setVisibility(View.VISIBLE);
                        if (AccountManager.sUserBean.getId().equals(message.getFromAccount())) {
                            mReceiveMoneyTV.setText(mRedPacketsAttachment.getExplain());
                            mReceiveExplainTV.setText(context.getString(R.string.already_be_receive));
                        } else {
                            mReceiveMoneyTV.setText(mRedPacketsAttachment.getExplain());
                            mReceiveExplainTV.setText(context.getString(R.string.already_receive));
                        }
                        break;
                }
            }
        }

    }

    private void showOpenPopupWindow() {
        // Works as a toggle: a call while the popup is showing only dismisses it; otherwise a
        // fresh popup view is inflated and shown.
        if (mOpenPopupWindow != null && mOpenPopupWindow.isShowing()) {
            mOpenPopupWindow.dismiss();
        } else {
            // Inflated with a null parent, so the popup's size comes from the MATCH_PARENT width
            // and height given to the PopupWindow below.
            View viewPopupOpenPackets = LayoutInflater.from(context).inflate(R.layout.popwindow_open_red_packets, null);
            LinearLayout llPopupPanel = (LinearLayout) viewPopupOpenPackets.findViewById(R.id.ll_popwindow_open_red_packets);
            ImageView ivPopupClose = (ImageView) viewPopupOpenPackets.findViewById(R.id.iv_popwindow_open_red_packets_close);
            MsgHeadImageView mivPopupAvatar = (MsgHeadImageView) viewPopupOpenPackets.findViewById(R.id.miv_popwindow_open_red_packets_avatar);
            TextView tvPopupNickname = (TextView) viewPopupOpenPackets.findViewById(R.id.tv_popwindow_open_red_packets_nickname);
            TextView tvPopupExplain = (TextView) viewPopupOpenPackets.findViewById(R.id.tv_popwindow_open_red_packets_explain);
            ImageView ivPopipOpen = (ImageView) viewPopupOpenPackets.findViewById(R.id.tv_popwindow_open_red_packets_open);

            // Status 2 hides the open button with INVISIBLE, which keeps its space in the layout.
            if (isReceived == 2) {
                ivPopipOpen.setVisibility(View.INVISIBLE);
            }

            ivPopupClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Refers to the field, which is assigned further down before the popup is
                    // shown, so the field is set by the time this listener can run.
                    mOpenPopupWindow.dismiss();
                }
            });

            // Avatar and display name come from the attachment's sendUserId, not from the
            // message's from-account.
            mivPopupAvatar.loadBuddyAvatar(mRedPacketsAttachment.getSendUserId());
            tvPopupNickname.setText(UserInfoHelper.getUserDisplayName(mRedPacketsAttachment.getSendUserId()));
            tvPopupExplain.setText(mRedPacketsAttachment.getExplain());

            ivPopipOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status 2 goes to the detail screen with no claim request; other statuses
                    // start a claim.
                    if (isReceived == 2) {
                        RedPacketsStateDetailActivity.open(context, mRedPacketsAttachment.getId(), isReceivedMessage(), message);
                    } else {
                        // The button is disabled before the claim request so repeated taps cannot
                        // send several claims. It is enabled again on a non-zero code, an unreadable
                        // reply or a network error.
                        ivPopipOpen.setClickable(false);
                        CustomDialogUtil.showProgress(context, context.getString(R.string.in_operation));
                        // The progress dialog shown here is hidden in each of receiveRedPackets'
                        // callbacks.
                        receiveRedPackets(ivPopipOpen);
                    }
                }
            });

            mOpenPopupWindow = new PopupWindow(viewPopupOpenPackets, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The full-screen popup uses mSendRootLL only as the anchor for showAtLocation, even
            // when that layout is GONE, and is placed at the window origin (0, 0).
            mOpenPopupWindow.showAtLocation(mSendRootLL, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * Queries the server for the packet's record and chooses the next screen from it; the request
     * is asynchronous, so the fields read in the callbacks are the ones current when the answer
     * arrives.
     */
    private void getRedPacketsReceiveStatus(String redBagId) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("uuid", redBagId);
        // The log line runs before loginToken is added, so the logged map holds only userId and
        // uuid.
        LogUtil.e(TAG, params.toString());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        RetrofitRequestInterface mRequestInterface = RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class);
        // The map goes through RequestManager.encryptParams, and only its result is passed to
        // getRedByUuid.
        Map<String, String> encryptParams = RequestManager.encryptParams(params);
        mRequestInterface.getRedByUuid(encryptParams).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String response) {
                CustomDialogUtil.hideProgress();
                LogUtil.e(TAG, response);
                String info;
                int isFinished;
                try {
                    JSONObject responseObject = new JSONObject(response);
                    // info is read before the code is checked, so a reply without "info" goes to
                    // the JSONException handler even when the code is 0.
                    info = responseObject.getString("info");
                    switch (responseObject.getInt("code")) {
                        case 0:
                            JSONObject dataObject = responseObject.getJSONObject("data");
                            JSONObject redRecordObject = dataObject.getJSONObject("redRecord");
                            // isFinished takes the record's "isRecieve" field and isReceived takes
                            // its "status" field; a missing data, redRecord or field throws and
                            // ends in the data_exception toast.
                            isFinished = redRecordObject.getInt("isRecieve");
                            isReceived = redRecordObject.getInt("status");
                            LogUtil.e(TAG, "isFinished:" + isFinished + ",isReceived：" + isReceived);

                            // With isFinished 0 the next step depends on status and session type;
                            // when isFinished is non-zero the attachment is marked received and
                            // the details are opened directly.
                            if (isFinished == 0) {
                                if (isReceived == 0) {
                                    // Status 0 in a one-to-one chat: the sender of the message
                                    // goes to the detail screen and the other party gets the open
                                    // popup; in a team chat every member gets the popup.
                                    if (message.getSessionType() == SessionTypeEnum.P2P) {
                                        if (AccountManager.sUserBean.getId().equals(message.getFromAccount())) {
                                            RedPacketsStateDetailActivity.open(context, redBagId, isReceivedMessage(), message);
                                        } else {
                                            showOpenPopupWindow();
                                        }
                                    } else if (message.getSessionType() == SessionTypeEnum.Team) {
                                        showOpenPopupWindow();
                                    }
                                } else if (isReceived == 1) {
                                    if (message.getSessionType() == SessionTypeEnum.P2P) {
                                        mRedPacketsAttachment.setReceived(1);
                                        EventBus.getDefault().post(new UpdateMessageListEvent());
                                        NIMClient.getService(MsgService.class).updateIMMessageStatus(message);
                                        RedPacketsStateDetailActivity.open(context, redBagId, isReceivedMessage(), message);
                                    } else {
                                        RedPacketsStateDetailActivity.open(context, redBagId, isReceivedMessage(), message);
                                    }
                                }
                            } else {
                                // Same three steps as for status 1 in a one-to-one chat: set the
                                // flag, post the list refresh, store the message status, then open
                                // the details.
                                mRedPacketsAttachment.setReceived(1);
                                EventBus.getDefault().post(new UpdateMessageListEvent());
                                NIMClient.getService(MsgService.class).updateIMMessageStatus(message);
                                RedPacketsStateDetailActivity.open(context, redBagId, isReceivedMessage(), message);
                            }
                            break;
                        default:
                            // Any non-zero code shows the server's info text and changes nothing
                            // else.
                            ToastUtil.showShort(context, info);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, e.getMessage());
                    ToastUtil.showShort(context, context.getString(R.string.data_exception));
                }
            }

            @Override
            public void onError(Throwable throwable) {
                CustomDialogUtil.hideProgress();
                LogUtil.e(TAG, throwable.getMessage());
                // A failed request gives network_unconnected when the device has no connection,
                // and server_error otherwise.
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(context, context.getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(context, context.getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * The open button is passed in so that each failure path can make it clickable again after the
     * claim click disabled it.
     */
    private void receiveRedPackets(final View ivPopipOpen) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("uuid", mRedPacketsAttachment.getId());
        LogUtil.e(TAG, params.toString());
        // loginToken is added after the log line, as in getRedPacketsReceiveStatus.
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        RetrofitRequestInterface mRequestInterface = RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class);
        Map<String, String> encryptParams = RequestManager.encryptParams(params);
        mRequestInterface.recieveRed(encryptParams).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String response) {
                CustomDialogUtil.hideProgress();
                LogUtil.e(TAG, response);
                String info;
                try {
                    JSONObject responseObject = new JSONObject(response);
                    info = responseObject.getString("info");
                    switch (responseObject.getInt("code")) {
                        case 0:
                            // The value of "data" is not used; the call only requires it to be
                            // present, and a missing "data" goes to the JSONException handler,
                            // which keeps the popup open and re-enables the button.
                            responseObject.getString("data");
                            mOpenPopupWindow.dismiss();
                            // UpdateUserInfoEvent is posted once the popup is closed, after each
                            // successful claim.
                            EventBus.getDefault().post(new UpdateUserInfoEvent());
                            // The current user's id is appended to the stored list so the next
                            // show() finds it; for example, a list holding only "a", claimed by
                            // user "b", becomes "a", "b". With an empty list nothing is appended
                            // and the received flag is left unchanged.
                            if (!TextUtils.isEmpty(mRedPacketsAttachment.getReceivedUserArray())) {
                                JSONArray receivedUserArray = new JSONArray(mRedPacketsAttachment.getReceivedUserArray());
                                receivedUserArray.put(AccountManager.sUserBean.getId());
                                mRedPacketsAttachment.setReceivedUserArray(receivedUserArray.toString());
                                mRedPacketsAttachment.setReceived(1);
                            }

                            // The message status is stored and the list refreshed even when the
                            // attachment was not changed above.
                            updateMessage();
                            // A RedPacketOpenedAttachment recording the packet id, the packet's
                            // sender and the opener becomes a custom message in the same session
                            // as this message.
                            RedPacketOpenedAttachment attachment = new RedPacketOpenedAttachment();
                            attachment.setRedPacketId(mRedPacketsAttachment.getId());
                            attachment.setSendAccount(message.getFromAccount());
                            attachment.setOpenAccount(AccountManager.sUserBean.getId());
                            IMMessage customMessage = MessageBuilder.createCustomMessage(message.getSessionId(), message.getSessionType(),
                                    "打开红包消息", attachment, new CustomMessageConfig());
                            SendMessageEvent sendMessageEvent = new SendMessageEvent();
                            sendMessageEvent.setIMMessage(customMessage);
                            // The notice is handed to the SendMessageEvent subscriber rather than
                            // sent from this holder.
                            EventBus.getDefault().post(sendMessageEvent);

                            RedPacketsStateDetailActivity.open(context, mRedPacketsAttachment.getId(), isReceivedMessage(), message);
                            break;
                        default:
                            // A non-zero code shows the server's info text and keeps the popup
                            // open with the button usable again.
                            ToastUtil.showShort(context, info);
                            ivPopipOpen.setClickable(true);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, e.getMessage());
                    ToastUtil.showShort(context, context.getString(R.string.data_exception));
                    ivPopipOpen.setClickable(true);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                CustomDialogUtil.hideProgress();
                LogUtil.e(TAG, throwable.getMessage());
                // The button is re-enabled before the toast, so the user can retry while the popup
                // stays open.
                ivPopipOpen.setClickable(true);
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(context, context.getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(context, context.getString(R.string.server_error));
                }
            }
        });
    }

    private void updateMessage() {
        // Stores the message's current state through MsgService first, then posts
        // UpdateMessageListEvent so the list redraws.
        NIMClient.getService(MsgService.class).updateIMMessageStatus(message);
        EventBus.getDefault().post(new UpdateMessageListEvent());
    }

    /**
     * Linear scan that returns true on the first entry equal to accountId and false for an empty
     * array; an entry that cannot be read as a string is printed and skipped rather than ending
     * the scan.
     */
    private boolean isInReceivedUserArray(String accountId, JSONArray receivedUserArray) {
        for (int i = 0; i < receivedUserArray.length(); i++) {
            try {
                if (receivedUserArray.getString(i).equals(accountId)) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
