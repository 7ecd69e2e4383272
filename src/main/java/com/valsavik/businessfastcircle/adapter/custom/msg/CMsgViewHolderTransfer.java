/*
 * Renders a money transfer message, showing either the sent or the received layout and styling it
 * by transfer status. bindContentView stores the TransferAttachment in a field, shows the amount
 * at once and asks the server for the current status by the attachment id. The callback passes
 * that status to showTransferStyle, or the attachment's own received value if the request or
 * parsing fails. showTransferStyle reads the same field for the explanation text. A tap opens the
 * sender's or the receiver's result screen, depending on whether the current user sent the
 * transfer.
 */
package com.valsavik.businessfastcircle.adapter.custom.msg;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.message.TransferReceiveResultActivity;
import com.valsavik.businessfastcircle.ui.message.TransferSendResultActivity;
import com.valsavik.businessfastcircle.ui.message.extension.TransferAttachment;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转账消息
 */
public class CMsgViewHolderTransfer extends CMsgViewHolderBase {

    private FrameLayout mSendRootFL;
    private RelativeLayout mSendBgRL;
    private ImageView mSendStatusIV;
    private TextView mSendMoneyTV;
    private TextView mSendExplainTV;
    private FrameLayout mReceiveRootFL;
    private RelativeLayout mReceiveBgRL;
    private ImageView mReceiveStatusIV;
    private TextView mReceiveMoneyTV;
    private TextView mReceiveExplainTV;
    /**
     * Attachment of the message bound last. The network callback compares it by identity with the
     * one it was started for, to detect that the holder was rebound.
     */
    private TransferAttachment attachment;

    public CMsgViewHolderTransfer(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected void inflateContentView() {
        mSendRootFL = (FrameLayout) findViewById(R.id.fl_nim_message_item_transfer_send_root);
        mSendBgRL = (RelativeLayout) findViewById(R.id.rl_nim_message_item_transfer_send_bg);
        mSendStatusIV = (ImageView) findViewById(R.id.iv_nim_message_item_transfer_send_status);
        mSendMoneyTV = (TextView) findViewById(R.id.tv_nim_message_item_transfer_send_money);
        mSendExplainTV = (TextView) findViewById(R.id.tv_nim_message_item_transfer_send_explain);
        mReceiveRootFL = (FrameLayout) findViewById(R.id.fl_nim_message_item_transfer_receive_root);
        mReceiveBgRL = (RelativeLayout) findViewById(R.id.rl_nim_message_item_transfer_receive_bg);
        mReceiveStatusIV = (ImageView) findViewById(R.id.iv_nim_message_item_transfer_receive_status);
        mReceiveMoneyTV = (TextView) findViewById(R.id.tv_nim_message_item_transfer_receive_money);
        mReceiveExplainTV = (TextView) findViewById(R.id.tv_nim_message_item_transfer_receive_explain);
    }

    /**
     * 绑定view
     */
    @Override
    protected void bindContentView() {
        attachment = (TransferAttachment) message.getAttachment();
        LogUtil.e("转账消息：", attachment.getId() + "," + attachment.getReceived());
        // Only one of the two roots is visible: messages sent from this side use the send layout,
        // received ones the receive layout.
        if (!isReceivedMessage()) {
            mSendRootFL.setVisibility(View.VISIBLE);
            mReceiveRootFL.setVisibility(View.GONE);
            checkTransferStatus(true, attachment);
            // The amount is set right away while the style waits for the status request. Until the
            // reply arrives, a recycled bubble may still show the background and icon from an
            // earlier bind.
            mSendMoneyTV.setText(context.getString(R.string.rmb_num, attachment.getMoney()));
        } else {
            mSendRootFL.setVisibility(View.GONE);
            mReceiveRootFL.setVisibility(View.VISIBLE);
            LogUtil.e("收的转账：", attachment.getReceived() + ",");
            checkTransferStatus(false, attachment);
            mReceiveMoneyTV.setText(context.getString(R.string.rmb_num, attachment.getMoney()));
        }
    }

    private void checkTransferStatus(boolean isSend, TransferAttachment attachment) {
        // The request carries the transfer uuid and the logged-in user's id and login token, and
        // is encrypted by RequestManager before sending. A null AccountManager.sUserBean makes
        // these calls throw a NullPointerException.
        Map<String, String> params = new HashMap<>();
        params.put("uuid", attachment.getId());
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getTransferByUuid(RequestManager.encryptParams(params))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String json) {
                        // The reply can arrive after the holder has been recycled for another
                        // message. If the field no longer holds the attachment this request was
                        // made for, the reply is dropped so it cannot style a different row.
                        if (CMsgViewHolderTransfer.this.attachment != attachment) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // getString throws JSONException when info is missing, which sends the
                            // reply to the fallback in the catch block.
                            jsonObject.getString("info");
                            int status = jsonObject.getInt("code");
                            // Only code 0 carries data. Other codes use the attachment fallback.
                            if (0 == status) {
                                // The status sits at data.transferRecord.isRecieve; a missing key
                                // at any level also throws and falls back to the attachment value.
                                JSONObject data = jsonObject.getJSONObject("data");
                                JSONObject transferRecord = data.getJSONObject("transferRecord");
                                int isReceived = transferRecord.getInt("isRecieve");
                                showTransferStyle(isSend, isReceived);
                            } else {
                                showTransferStyle(isSend, attachment.getReceived());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showTransferStyle(isSend, attachment.getReceived());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (CMsgViewHolderTransfer.this.attachment != attachment) {
                            return;
                        }
                        // A network failure also falls back to the received value stored in the
                        // attachment.
                        showTransferStyle(isSend, attachment.getReceived());
                    }
                });
    }

    /**
     * isReceived selects the style. 0 shows the transfer icon with the attachment's explanation,
     * or a default string when it is empty. 1 shows the transferred icon. Any other value shows
     * the return icon and the already_return text. Example: a reply with isRecieve 2 on a sent
     * message gives bg_transferd_send with transfer_return.
     */
    private void showTransferStyle(boolean isSend, int isReceived) {
        if (isSend) {
            switch (isReceived) {
                case 0:
                    mSendBgRL.setBackgroundResource(R.drawable.bg_transfer_send);
                    mSendStatusIV.setImageResource(R.drawable.transfer);
                    String explain = attachment.getExplain();
                    // TextUtils.isEmpty is true for both null and an empty string, so a missing
                    // explanation gets the default transfer label.
                    if (TextUtils.isEmpty(explain) || explain.equals("")) {
                        mSendExplainTV.setText(R.string.transfer);
                    } else {
                        mSendExplainTV.setText(attachment.getExplain());
                    }
                    break;
                case 1:
                    mSendBgRL.setBackgroundResource(R.drawable.bg_transferd_send);
                    mSendStatusIV.setImageResource(R.drawable.transferd);
                    // The completed text depends on whether the message's sender account equals
                    // the sender id recorded in the attachment.
                    if (message.getFromAccount().equals(attachment.getSendUserId())) {
                        mSendExplainTV.setText(context.getString(R.string.already_be_receive));
                    } else {
                        mSendExplainTV.setText(context.getString(R.string.already_receive_transfer));
                    }
                    break;
                default:
                    mSendBgRL.setBackgroundResource(R.drawable.bg_transferd_send);
                    mSendStatusIV.setImageResource(R.drawable.transfer_return);
                    mSendExplainTV.setText(context.getString(R.string.already_return));
                    break;
            }

        } else {
            // Same three status cases as the send branch, using the receive views, the
            // receive-side drawables and the receive default label.
            switch (isReceived) {
                case 0:
                    mReceiveBgRL.setBackgroundResource(R.drawable.bg_transfer_receive);
                    mReceiveStatusIV.setImageResource(R.drawable.transfer);
                    String explain = attachment.getExplain();
                    if (TextUtils.isEmpty(explain) || explain.equals("")) {
                        mReceiveExplainTV.setText(R.string.transfer_receive);
                    } else {
                        mReceiveExplainTV.setText(attachment.getExplain());
                    }
                    break;
                case 1:
                    mReceiveBgRL.setBackgroundResource(R.drawable.bg_transferd_receive);
                    mReceiveStatusIV.setImageResource(R.drawable.transferd);
                    if (message.getFromAccount().equals(attachment.getSendUserId())) {
                        mReceiveExplainTV.setText(context.getString(R.string.already_be_receive));
                    } else {
                        mReceiveExplainTV.setText(context.getString(R.string.already_receive_transfer));
                    }
                    break;
                default:
                    mReceiveBgRL.setBackgroundResource(R.drawable.bg_transferd_receive);
                    mReceiveStatusIV.setImageResource(R.drawable.transfer_return);
                    mReceiveExplainTV.setText(context.getString(R.string.already_return));
                    break;
            }
        }
    }

    @Override
    protected void onItemClick() {
        super.onItemClick();
        // The attachment is re-read from message instead of taken from the field. Comparing its
        // sender id with the current user's id picks the screen: the sender gets the send result
        // page, anyone else the receive result page.
        TransferAttachment attachment = (TransferAttachment) message.getAttachment();
        if (attachment.getSendUserId().equals(AccountManager.sUserBean.getId())) {
            TransferSendResultActivity.open(context, message);
        } else {
            TransferReceiveResultActivity.open(context, message);
        }
    }

    /**
     * 获取自定义的Item布局
     */
    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_transfer;
    }

    /**
     * 获取气泡的背景
     */
    @Override
    protected int leftBackground() {
        // Returns 0, which is never a valid resource id, so no bubble drawable is named here; the
        // visible backgrounds are set on mSendBgRL and mReceiveBgRL in showTransferStyle.
        return 0;
    }

    /**
     * 获取气泡的背景
     */
    @Override
    protected int rightBackground() {
        // As with leftBackground, no bubble drawable is named for the right side.
        return 0;
    }
}
