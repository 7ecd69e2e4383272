package com.valsavik.businessfastcircle.adapter.custom.msg;

import android.widget.TextView;

import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.valsavik.businessfastcircle.R;

/**
 * 音视频通话记录：通话类型和时长（未接通时显示“未接通”）
 */
public class CMsgViewHolderAVChat extends CMsgViewHolderBase {

    private TextView mContentTV;

    public CMsgViewHolderAVChat(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_avchat;
    }

    @Override
    protected void inflateContentView() {
        mContentTV = (TextView) findViewById(R.id.tv_nim_message_item_avchat);
    }

    @Override
    protected void bindContentView() {
        AVChatAttachment attachment = (AVChatAttachment) message.getAttachment();
        String type = attachment.getType() == AVChatType.AUDIO.getValue()
                ? context.getString(R.string.input_panel_audio_call) : context.getString(R.string.input_panel_video_call);
        int duration = attachment.getDuration();
        String state = duration > 0
                ? String.format("%02d:%02d", duration / 60, duration % 60) : context.getString(R.string.avchat_not_connected);
        mContentTV.setText(type + " " + state);
    }
}
