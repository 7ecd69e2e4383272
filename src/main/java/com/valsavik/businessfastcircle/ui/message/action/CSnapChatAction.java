/*
 * Builds on PickImageAction, which supplies the chosen image to onPicked. onPicked wraps the
 * file's path and size in a SnapChatAttachment and sends it as a custom message.
 */
package com.valsavik.businessfastcircle.ui.message.action;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.ui.message.extension.SnapChatAttachment;
import com.netease.nim.uikit.business.session.actions.PickImageAction;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/**
 * 阅后即焚消息
 */
public class CSnapChatAction extends PickImageAction {

    public CSnapChatAction() {
        super(R.drawable.ic_add, R.string.scan, false);
    }

    @Override
    protected void onPicked(File file) {
        SnapChatAttachment attachment = new SnapChatAttachment();
        attachment.setPath(file.getPath());
        attachment.setSize(file.length());
        // History, roaming and self-sync are all turned off for this message, unlike the default
        // CustomMessageConfig the card and location actions send with.
        CustomMessageConfig config = new CustomMessageConfig();
        config.enableHistory = false;
        config.enableRoaming = false;
        config.enableSelfSync = false;
        IMMessage message = MessageBuilder.createCustomMessage(getAccount(), getSessionType(), "阅后即焚消息", attachment, config);
        sendMessage(message);
    }
}
