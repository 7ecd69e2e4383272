/*
 * Opens the transfer-amount screen for the session account when tapped; this class itself sends no
 * message.
 */
package com.valsavik.businessfastcircle.ui.message.action;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.ui.message.TransferInputMoneyActivity;
import com.netease.nim.uikit.business.session.actions.BaseAction;

/**
 * 转账
 */
public class CTransferAccountAction extends BaseAction {

    public CTransferAccountAction() {
        super(R.drawable.icon_msg_transfer, R.string.transfer_account);
    }

    @Override
    public void onClick() {
        TransferInputMoneyActivity.open(getActivity(), getAccount());
    }
}
