/*
 * Input-panel action for audio or video calls. The constructor shows the audio-call label when the
 * type is AUDIO and the video-call label for every other type. startAudioVideoCall dials the
 * session account through AVChatKit, passing the peer's display name and the given type's value.
 */
package com.valsavik.businessfastcircle.ui.message.action;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.ui.message.avchatkit.AVChatKit;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;

/**
 * 音视频
 */
public class AVChatAction extends BaseAction {

    protected AVChatType avChatType;

    public AVChatAction(AVChatType avChatType) {
        super(R.drawable.icon_msg_video_chat, avChatType == AVChatType.AUDIO ? R.string.input_panel_audio_call : R.string.input_panel_video_call);
        this.avChatType = avChatType;
    }

    @Override
    public void onClick() {
    }

    public void startAudioVideoCall(AVChatType type) {
        AVChatKit.outgoingCall(getActivity(), getAccount(), UserInfoHelper.getUserDisplayName(getAccount()), type.getValue(), 1);
    }
}
