/*
 * Shows the result after a transfer request has succeeded. It reads the partner id and amount from
 * the intent, displays the amount and a line naming the receiver as still to confirm, and closes
 * when either the top-bar back area or the confirm button is clicked.
 */
package com.valsavik.businessfastcircle.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;

public class TransferMoneyCompleteActivity extends BaseActivity {

    /**
     * The keys are private, so callers set these extras through open().
     */
    private static final String EXTRA_SESSION_ID = "session_id";
    private static final String EXTRA_MONEY = "money";
    private LinearLayout mBackLL;
    private String mReceiverID;
    private String mTransferMoney;
    private TextView mReceiverConfirmTV;
    private TextView mMoneyTV;
    private TextView mConfirmTV;

    @Override
    public void onClick(View v) {
        // Both views close the screen and return the user to the previous one.
        switch (v.getId()) {
            case R.id.ll_layout_msg_top_bar_back:
            case R.id.tv_activity_transfer_complete_confirm:
                finish();
                break;
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_transfer_complete;
    }

    @Override
    public void initView() {
        mBackLL = byId(R.id.ll_layout_msg_top_bar_back);
        mReceiverConfirmTV = byId(R.id.tv_activity_transfer_complete_receiver);
        mMoneyTV = byId(R.id.tv_activity_transfer_complete_money);
        mConfirmTV = byId(R.id.tv_activity_transfer_complete_confirm);
    }

    @Override
    public void initData() {
        mReceiverID = getIntent().getStringExtra(EXTRA_SESSION_ID);
        mTransferMoney = getIntent().getStringExtra(EXTRA_MONEY);
        // The amount is shown as the string passed to open(), for example "12.0".
        mMoneyTV.setText(mTransferMoney);
        // Formats the receiver's name, looked up by the partner id, into the
        // waiting-for-confirmation text.
        mReceiverConfirmTV.setText(getString(R.string.format_wait_confirm_receive_money, UserInfoHelper.getUserName(mReceiverID)));
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mConfirmTV.setOnClickListener(this);
    }

    /**
     * Takes the amount as a string so it is shown exactly as it was sent.
     */
    public static void open(Activity activity, String sessionID, String money) {
        Intent intent = new Intent(activity, TransferMoneyCompleteActivity.class);
        intent.putExtra(EXTRA_SESSION_ID, sessionID);
        intent.putExtra(EXTRA_MONEY, money);
        activity.startActivity(intent);
    }

}
