/*
 * Sends a contact card into the current session in two steps. onClick opens the member picker with
 * the session account in the list it hands over. onActivityResult then reads the chosen UserBean,
 * copies its id, avatar, nickname and creation time into a UserCardAttachment, and sends that as a
 * custom message with a default CustomMessageConfig.
 */
package com.valsavik.businessfastcircle.ui.message.action;

import android.app.Activity;
import android.content.Intent;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.bean.UserBean;
import com.valsavik.businessfastcircle.ui.message.SelectMemberActivity;
import com.valsavik.businessfastcircle.ui.message.extension.UserCardAttachment;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送名片消息
 */
public class CCardAction extends BaseAction {

    private static final String TAG = "CCardAction";
    /**
     * onClick wraps this code with makeRequestCode before starting the picker, while
     * onActivityResult compares the incoming code against this plain value of 10.
     */
    public static final int REQUEST_SELECT_USER = 10;

    public CCardAction() {
        super(R.drawable.icon_msg_card, R.string.business_card);
    }

    @Override
    public void onClick() {
        List<String> users = new ArrayList<>();
        users.add(getAccount());
        SelectMemberActivity.open(getActivity(), SelectMemberActivity.TYPE_SELECT_MEMBER_GOT_CARD, makeRequestCode(REQUEST_SELECT_USER), users);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or a missing intent sends nothing.
        if (requestCode == REQUEST_SELECT_USER && resultCode == Activity.RESULT_OK && data != null){
            // The picker has to return the user as a Serializable under "select_user", because
            // every field of the card is copied from it.
            UserBean user = (UserBean) data.getSerializableExtra("select_user");
            UserCardAttachment attachment = new UserCardAttachment();
            attachment.setId( user.getId());
            attachment.setAvatar( user.getAvatar());
            attachment.setNickname( user.getNickname());
            attachment.setCreateTime( user.getCreateTime());
            IMMessage message = MessageBuilder.createCustomMessage(getAccount(), getSessionType(), "名片消息", attachment, new CustomMessageConfig());
            sendMessage(message);
        }

    }
}
