package com.valsavik.businessfastcircle.adapter.custom.msg;

import android.text.TextUtils;
import android.widget.TextView;

import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.ui.message.MsgZoomActivity;
import com.valsavik.businessfastcircle.ui.message.extension.SnapChatAttachment;

import java.util.ArrayList;

/**
 * 阅后即焚消息：只显示提示，点击后全屏看图；收到的看过一次即从本机删除
 */
public class CMsgViewHolderSnapChat extends CMsgViewHolderBase {

    private TextView mTipTV;

    public CMsgViewHolderSnapChat(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_snapchat;
    }

    @Override
    protected void inflateContentView() {
        mTipTV = (TextView) findViewById(R.id.tv_nim_message_item_snapchat);
    }

    @Override
    protected void bindContentView() {
        mTipTV.setText(R.string.snapchat_tip);
    }

    @Override
    protected void onItemClick() {
        SnapChatAttachment attachment = (SnapChatAttachment) message.getAttachment();
        String picture = !TextUtils.isEmpty(attachment.getPath()) ? attachment.getPath() : attachment.getUrl();
        if (TextUtils.isEmpty(picture)) {
            return;
        }
        ArrayList<String> list = new ArrayList<>();
        list.add(picture);
        MsgZoomActivity.open(context, list, 0, message, false);
        if (isReceivedMessage()) {
            NIMClient.getService(MsgService.class).deleteChattingHistory(message);
            ((CMsgAdapter) getAdapter()).deleteItem(message, true);
        }
    }
}
