/*
 * Shows the outcome of a money transfer that was sent as a chat message. open() passes the
 * IMMessage as a serializable extra. initData reads it back and takes its TransferAttachment,
 * whose id is sent as the uuid of a server lookup. The returned transferRecord's status value
 * picks the status icon and text, and which prompt and time rows are visible. For every status the
 * amount and send time are then filled in. The network callback writes to the views that initView
 * looks up, so initView must have run before initData starts the request.
 */
package com.valsavik.businessfastcircle.ui.message;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;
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
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *@ClassName TransferSendResultActivity 转账发送结果页面
 */
public class TransferSendResultActivity extends BaseActivity implements View.OnClickListener {
    
    private static final String TAG = "TransferSendResultActiv";
    /**
     * Intent key for the IMMessage. open() writes it and initData reads it with
     * getSerializableExtra, so the message must survive serialization through the Intent.
     */
    public static final String EXTRA_TRANSFER_MSG = "transfer_msg";

    /**
     * Prompt container and rows that the status switch shows or hides; nothing else here changes
     * their visibility.
     */
    private LinearLayout mBackLL, mPromptLL;
    private TextView mLookMoneyTV, mReceiveTimeTV, mRefundTimeTV, mRefundPromptTV;

    private ImageView mStatusIV;
    private TextView mStatusTV;
    private TextView mMoneyTV, mPromptTV;
    private TextView mSendTimeTV;
    private IMMessage mIMMessage;
    /**
     * Attachment of mIMMessage. Its id identifies the transfer to the server, and its send user id
     * is compared with the logged-in user to decide which prompts appear.
     */
    private TransferAttachment mTransferAttachment;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_transfer_send_result;
    }

    @Override
    public void initView() {
        mBackLL = byId(R.id.ll_layout_msg_top_bar_back);
        mStatusIV = byId(R.id.iv_activity_transfer_send_result_status);
        mStatusTV = byId(R.id.tv_activity_transfer_send_result_status);
        mMoneyTV = byId(R.id.tv_activity_transfer_send_result_money);
        mPromptLL = byId(R.id.ll_activity_transfer_send_result_prompt);
        mPromptTV = byId(R.id.tv_activity_transfer_send_result_prompt);
        mLookMoneyTV = byId(R.id.tv_activity_transfer_send_result_look_money);
        mRefundPromptTV = byId(R.id.tv_activity_transfer_send_result_refund_prompt);
        mSendTimeTV = byId(R.id.tv_activity_transfer_send_result_send_time);
        mReceiveTimeTV = byId(R.id.tv_activity_transfer_send_result_receive_time);
        mRefundTimeTV = byId(R.id.tv_activity_transfer_send_result_refund_time);
    }

    @Override
    public void initData() {
        mIMMessage = (IMMessage) getIntent().getSerializableExtra(EXTRA_TRANSFER_MSG);
        // The cast assumes the message carries a TransferAttachment; a message with any other
        // attachment type throws ClassCastException here, before any request is made.
        mTransferAttachment = (TransferAttachment) mIMMessage.getAttachment();
        // The request is made once per initData. Nothing on this screen refreshes it later, so a
        // status change after opening is not shown until the activity is opened again.
        getTransferDetail();
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mLookMoneyTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_msg_top_bar_back:
                finish();
                break;
            case R.id.tv_activity_transfer_send_result_look_money:
                // The wallet screen is started on top, so pressing back from it returns here.
                startActivity(new Intent(mActivity, MyWalletActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 获取转账详情
     */
    private void getTransferDetail() {
        // The transfer uuid is sent together with the logged-in user's id and login token from
        // AccountManager.sUserBean, and the whole map goes through RequestManager.encryptParams
        // before it is sent.
        Map<String, String> params = new HashMap<>();
        params.put("uuid", mTransferAttachment.getId());
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getTransferByUuid(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String arg) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, arg);
                try {
                    JSONObject jsonObject = new JSONObject(arg);
                    // info is read before code is checked, so a nonzero code can show the server's
                    // own message as a toast. If either key is missing, the JSONException branch
                    // shows the generic data error instead.
                    String info = jsonObject.getString("info");
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject transferRecord = data.getJSONObject("transferRecord");
                        int isReceive = transferRecord.getInt("isRecieve"); //-3是已过期退回 -2是退回 -1未收款退回  0未收款  1已收款
                        String toUserName = transferRecord.getString("toUserName");
                        String fromUserId = transferRecord.getString("fromUserId");
                        // receiveTime is read for every status but used only when the status is 1,
                        // and only if it is non-empty.
                        String receiveTime = transferRecord.getString("recieveTime");
                        switch (isReceive) {
                            // -3 and -1 show the same views and both set the refund icon and
                            // status text.
                            case -3:
                                mStatusIV.setImageResource(R.drawable.transfer_refund);
                                mStatusTV.setText(getString(R.string.already_return));
                                mRefundPromptTV.setVisibility(View.GONE);
                                mReceiveTimeTV.setVisibility(View.GONE);
                                mRefundTimeTV.setVisibility(View.VISIBLE);
                                mRefundTimeTV.setText(getString(R.string.format_transfer_refund_time, transferRecord.getString("exceedTime")));
                                // The refund prompt row appears only when the logged-in user sent
                                // the transfer, according to the attachment's sender id.
                                if (mTransferAttachment.getSendUserId().equals(AccountManager.sUserBean.getId())) {
                                    mPromptLL.setVisibility(View.VISIBLE);
                                    mPromptTV.setVisibility(View.VISIBLE);
                                }
                                break;
                            // Status -2 only hides the three time and prompt rows. The status icon
                            // and text stay as the layout defines them.
                            case -2:
                                mRefundPromptTV.setVisibility(View.GONE);
                                mReceiveTimeTV.setVisibility(View.GONE);
                                mRefundTimeTV.setVisibility(View.GONE);
                                break;
                            case -1:
                                mStatusIV.setImageResource(R.drawable.transfer_refund);
                                mStatusTV.setText(getString(R.string.already_return));
                                mRefundPromptTV.setVisibility(View.GONE);
                                mReceiveTimeTV.setVisibility(View.GONE);
                                mRefundTimeTV.setVisibility(View.VISIBLE);
                                mRefundTimeTV.setText(getString(R.string.format_transfer_refund_time, transferRecord.getString("exceedTime")));
                                if (mTransferAttachment.getSendUserId().equals(AccountManager.sUserBean.getId())) {
                                    mPromptLL.setVisibility(View.VISIBLE);
                                    mPromptTV.setVisibility(View.VISIBLE);
                                }
                                break;
                            case 0:
                                mStatusIV.setImageResource(R.drawable.transfer_wait_receive);
                                // The waiting text names the chat partner, whose title comes from
                                // the message's session id looked up as a one-to-one session. The
                                // refund time row is left as the layout sets it.
                                mStatusTV.setText(getString(R.string.format_wait_confirm_receive_money, UserInfoHelper.getUserTitleName(mIMMessage.getSessionId(), SessionTypeEnum.P2P)));
                                mRefundPromptTV.setVisibility(View.VISIBLE);
                                mReceiveTimeTV.setVisibility(View.GONE);
                                break;
                            case 1:
                                mStatusIV.setImageResource(R.drawable.transfer_already_receive);
                                // The sender (matched by the record's fromUserId) sees the
                                // receiver's name; the other party sees generic text and the
                                // prompt row.
                                if (fromUserId.equals(AccountManager.sUserBean.getId())) {
                                    mStatusTV.setText(getString(R.string.already_receive_money_user, toUserName));
                                } else {
                                    mStatusTV.setText(getString(R.string.already_receive_money));
                                    mPromptLL.setVisibility(View.VISIBLE);
                                    mPromptTV.setVisibility(View.VISIBLE);
                                }
                                mRefundPromptTV.setVisibility(View.GONE);
                                if (!TextUtils.isEmpty(receiveTime)) {
                                    mReceiveTimeTV.setVisibility(View.VISIBLE);
                                    mReceiveTimeTV.setText(getString(R.string.format_transfer_receive_time, receiveTime));
                                }
                                // This check uses the attachment's sender id, while the text
                                // choice above uses the record's fromUserId. When both ids name
                                // the same user, this line only repeats what the else branch
                                // already did.
                                if (!mTransferAttachment.getSendUserId().equals(AccountManager.sUserBean.getId())) {
                                    mPromptLL.setVisibility(View.VISIBLE);
                                }
                                break;
                            // Any other status value changes nothing in the switch, but the amount
                            // and send time below are still filled in.
                            default:
                                break;
                        }
                        // The amount is shown exactly as the server's string, with no formatting
                        // or currency handling.
                        mMoneyTV.setText(transferRecord.getString("value"));
                        mSendTimeTV.setText(getString(R.string.format_transfer_send_time, transferRecord.getString("createTime")));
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
            public void onError(Throwable e) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, e.getMessage());
                // Connectivity is checked when the error arrives: an offline device gets the
                // network message, and any other failure gets the server error.
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * Entry point for callers. It works with any Context, but a non-Activity context would need
     * FLAG_ACTIVITY_NEW_TASK, which is not added here.
     */
    public static void open(Context context, IMMessage message) {
        Intent intent = new Intent(context, TransferSendResultActivity.class);
        intent.putExtra(EXTRA_TRANSFER_MSG, message);
        context.startActivity(intent);
    }
}
