/*
 * Shows the details of a money transfer carried by an instant message and lets the receiving user
 * confirm it. A caller passes the message to open, which stores the message and its
 * TransferAttachment in static fields before the screen starts, and every later method reads those
 * two fields. initData asks the server for the transfer record by the attachment id. It then
 * chooses the icon, texts and visible rows from the record's isRecieve value and posts the status
 * on EventBus. Confirming calls a second endpoint; on success it posts a user-info refresh, a
 * status update and a new custom message addressed to the original sender, then closes the screen.
 */
package com.valsavik.businessfastcircle.ui.message;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.event.SendMessageEvent;
import com.valsavik.businessfastcircle.event.UpdateMessageStatusEvent;
import com.valsavik.businessfastcircle.event.UpdateUserInfoEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.message.extension.TransferAttachment;
import com.valsavik.businessfastcircle.ui.mine.wallet.MyWalletActivity;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferReceiveResultActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "TransferReceiveResultAc";

    public static final String EXTRA_TRANSFER_MSG = "transfer_msg";

    /**
     * Static so that open can hand the message over without an Intent extra. Calling open again
     * replaces both fields for whatever instance reads them next.
     */
    public static IMMessage mIMMessage;
    public static TransferAttachment mTransferAttachment;

    private LinearLayout mBackLL;

    private ImageView mStatusIV;
    private TextView mStatusTV;

    private TextView mMoneyTV;

    private LinearLayout mPromptLL;
    private TextView mPromptTV;

    private TextView mLookMoneyTV;

    private TextView mConfirmReceiveTV;

    private TextView mRefundPromptTV;

    private TextView mSendTimeTV;

    private TextView mReceiveTimeTV;

    private TextView mRefundTimeTV;

    /**
     * Both static fields are set before startActivity, so the new screen already sees this message
     * when its lifecycle hooks run. The cast requires the message's attachment to be a
     * TransferAttachment; any other attachment type throws ClassCastException here, before the
     * screen starts.
     */
    public static void open(Context context, IMMessage message) {
        Intent intent = new Intent(context, TransferReceiveResultActivity.class);
        mIMMessage = message;
        mTransferAttachment = (TransferAttachment) mIMMessage.getAttachment();
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_transfer_receive_result;
    }

    @Override
    public void initView() {
        // The request callbacks write into these views later, so each id must exist in the layout
        // returned by getContentViewId.
        mBackLL = byId(R.id.ll_layout_msg_top_bar_back);

        mStatusIV = byId(R.id.iv_activity_transfer_receive_result_status);
        mStatusTV = byId(R.id.tv_activity_transfer_receive_result_status);

        mMoneyTV = byId(R.id.tv_activity_transfer_receive_result_money);

        mPromptLL = byId(R.id.ll_activity_transfer_receive_result_prompt);
        mPromptTV = byId(R.id.tv_activity_transfer_receive_result_prompt);

        mLookMoneyTV = byId(R.id.tv_activity_transfer_receive_result_look_money);

        mConfirmReceiveTV = byId(R.id.tv_activity_transfer_receive_result_confirm);

        mRefundPromptTV = byId(R.id.tv_activity_transfer_receive_result_refund_prompt);

        mSendTimeTV = byId(R.id.tv_activity_transfer_receive_result_send_time);

        mReceiveTimeTV = byId(R.id.tv_activity_transfer_receive_result_receive_time);

        mRefundTimeTV = byId(R.id.tv_activity_transfer_receive_result_refund_time);
    }

    @Override
    public void initData() {
        // The detail request runs once per screen creation. Until it returns, the status views
        // show only what the layout defines.
        getTransferDetail();
    }

    @Override
    public void initEvent() {
        // Only these three views are clickable, and onClick dispatches on their ids.
        mBackLL.setOnClickListener(this);
        mConfirmReceiveTV.setOnClickListener(this);
        mLookMoneyTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_msg_top_bar_back: {
                finish();
                break;
            }
            case R.id.tv_activity_transfer_receive_result_confirm: {
                confirmReceiveTransfer();
                break;
            }
            case R.id.tv_activity_transfer_receive_result_look_money: {
                // Opens the wallet screen without finishing this one, so pressing back returns
                // here.
                startActivity(new Intent(mActivity, MyWalletActivity.class));
                break;
            }
        }
    }

    /**
     * Posts uuid (the attachment id), userId and loginToken, passed through
     * RequestManager.encryptParams, to getTransferByUuid. AccountManager.sUserBean must already be
     * set. A progress dialog stays up until one of the two callbacks hides it.
     */
    private void getTransferDetail() {
        DialogUtil.showProgress(mActivity);
        Map<String, String> params = new HashMap<>();
        params.put("uuid", mTransferAttachment.getId());
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getTransferByUuid(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String data) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String info = jsonObject.getString("info");
                    // Only code 0 counts as success. Any other code shows the server's info text
                    // as a toast and leaves the views as the layout set them.
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject dataJson = jsonObject.getJSONObject("data");
                        JSONObject transferRecordJson = dataJson.getJSONObject("transferRecord");
                        int isRecieve = transferRecordJson.getInt("isRecieve");
                        // Each branch decides which of the confirm button, refund prompt, receive
                        // time and refund time are shown. A value other than 0, -1, -2, -3 or 1
                        // matches no case. Those rows then keep their layout defaults, while the
                        // money, send time and status event below still update.
                        switch (isRecieve) {
                            case 0:
                                mStatusIV.setImageResource(R.drawable.transfer_wait_receive);
                                mStatusTV.setText(getString(R.string.wait_confirm_receive_money));
                                mConfirmReceiveTV.setVisibility(View.VISIBLE);
                                mRefundPromptTV.setVisibility(View.VISIBLE);
                                mReceiveTimeTV.setVisibility(View.GONE);
                                mRefundTimeTV.setVisibility(View.GONE);
                                break;
                            // The -1 and -3 branches run identical code. Each shows the refund
                            // icon and text and the refund time taken from exceedTime. The prompt
                            // row is shown only when the current user is the sender of the
                            // transfer.
                            case -1:
                                mConfirmReceiveTV.setVisibility(View.GONE);
                                mStatusIV.setImageResource(R.drawable.transfer_refund);
                                mStatusTV.setText(getString(R.string.already_return));
                                mRefundPromptTV.setVisibility(View.GONE);
                                mReceiveTimeTV.setVisibility(View.GONE);
                                mRefundTimeTV.setVisibility(View.VISIBLE);
                                mRefundTimeTV.setText(getString(R.string.format_transfer_refund_time, transferRecordJson.getString("exceedTime")));
                                if (mTransferAttachment.getSendUserId().equals(AccountManager.sUserBean.getId())) {
                                    mPromptLL.setVisibility(View.VISIBLE);
                                    mPromptTV.setVisibility(View.VISIBLE);
                                }
                                break;
                            // This branch only hides the button and the time rows; the status icon
                            // and text keep whatever the layout sets.
                            case -2:
                                mConfirmReceiveTV.setVisibility(View.GONE);
                                mRefundPromptTV.setVisibility(View.GONE);
                                mReceiveTimeTV.setVisibility(View.GONE);
                                mRefundTimeTV.setVisibility(View.GONE);
                                break;
                            case -3:
                                mConfirmReceiveTV.setVisibility(View.GONE);
                                mStatusIV.setImageResource(R.drawable.transfer_refund);
                                mStatusTV.setText(getString(R.string.already_return));
                                mRefundPromptTV.setVisibility(View.GONE);
                                mReceiveTimeTV.setVisibility(View.GONE);
                                mRefundTimeTV.setVisibility(View.VISIBLE);
                                mRefundTimeTV.setText(getString(R.string.format_transfer_refund_time, transferRecordJson.getString("exceedTime")));
                                if (mTransferAttachment.getSendUserId().equals(AccountManager.sUserBean.getId())) {
                                    mPromptLL.setVisibility(View.VISIBLE);
                                    mPromptTV.setVisibility(View.VISIBLE);
                                }
                                break;
                            // In this branch the prompt row is shown only when the current user is
                            // not the sender, which is the opposite test from the refund branches.
                            // mPromptTV's own visibility is left unchanged here.
                            case 1:
                                mStatusIV.setImageResource(R.drawable.transfer_already_receive);
                                mStatusTV.setText(getString(R.string.already_receive_money));
                                mConfirmReceiveTV.setVisibility(View.GONE);
                                mRefundPromptTV.setVisibility(View.GONE);
                                mReceiveTimeTV.setVisibility(View.VISIBLE);
                                mRefundTimeTV.setVisibility(View.GONE);
                                mReceiveTimeTV.setText(getString(R.string.format_transfer_receive_time, transferRecordJson.getString("recieveTime")));
                                if (!mTransferAttachment.getSendUserId().equals(AccountManager.sUserBean.getId())) {
                                    mPromptLL.setVisibility(View.VISIBLE);
                                }
                                break;
                        }
                        // Amount and send time come from the value and createTime fields. If a
                        // field is missing, JSONException is thrown after the switch has already
                        // changed some views, and control jumps to the catch below.
                        mMoneyTV.setText(getString(R.string.rmb_num, transferRecordJson.getString("value")));
                        mSendTimeTV.setText(getString(R.string.format_transfer_send_time, transferRecordJson.getString("createTime")));

                        // 更改消息状态
                        mTransferAttachment.setReceived(isRecieve);
                        // Copies the server's status value into the shared attachment and sets it
                        // back on the message. Subscribers to UpdateMessageStatusEvent receive the
                        // same message object, so the chat list can redraw it with the new state.
                        mIMMessage.setAttachment(mTransferAttachment);
                        UpdateMessageStatusEvent updateMessageStatusEvent = new UpdateMessageStatusEvent();
                        updateMessageStatusEvent.setIMMessage(mIMMessage);
                        EventBus.getDefault().post(updateMessageStatusEvent);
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
            public void onError(Throwable throwable) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, throwable.getMessage());
                // The toast is chosen by connectivity at the moment of failure: with no connection
                // it shows the network text, otherwise the server-error text, whatever the actual
                // cause was.
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * Sends the same three parameters as getTransferDetail, through the same encryption, to
     * recieveTransfer. Logging the id beforehand makes the confirmed transfer traceable in the
     * log.
     */
    private void confirmReceiveTransfer() {
        DialogUtil.showProgress(mActivity);
        Map<String, String> params = new HashMap<>();
        params.put("uuid", mTransferAttachment.getId());
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        LogUtil.e(TAG, mTransferAttachment.getId());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .recieveTransfer(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String data) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String info = jsonObject.getString("info");
                    if (jsonObject.getInt("code") == 0) {
                        // Signals listeners to reload the user's account data after the server has
                        // accepted the receipt.
                        EventBus.getDefault().post(new UpdateUserInfoEvent());

                        // 更改消息状态
                        mTransferAttachment.setReceived(1);
                        // The status is set to 1, the value the detail switch treats as received,
                        // rather than read back from the server. The status event lets the chat
                        // show the message as received immediately.
                        mIMMessage.setAttachment(mTransferAttachment);
                        UpdateMessageStatusEvent updateMessageStatusEvent = new UpdateMessageStatusEvent();
                        updateMessageStatusEvent.setIMMessage(mIMMessage);
                        EventBus.getDefault().post(updateMessageStatusEvent);

                        // 发送消息
                        IMMessage message = MessageBuilder.createCustomMessage(mIMMessage.getFromAccount(), SessionTypeEnum.P2P, "转账消息", mTransferAttachment, new CustomMessageConfig());
                        SendMessageEvent event = new SendMessageEvent();
                        event.setIMMessage(message);
                        EventBus.getDefault().post(event);

                        // The screen closes only after a successful confirm. On a failure code or
                        // an error it stays open, so the user can tap confirm again.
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
            public void onError(Throwable throwable) {
                // Same handling as the detail request: hide the progress dialog, log the error,
                // then pick the toast by current connectivity.
                DialogUtil.hideProgress();
                LogUtil.e(TAG, throwable.getMessage());
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * Passes the current static message to the NIM message service's updateIMMessageStatus, which
     * applies the message's current status through the SDK.
     */
    private void updateMessage() {
        NIMClient.getService(MsgService.class).updateIMMessageStatus(mIMMessage);
    }
}
