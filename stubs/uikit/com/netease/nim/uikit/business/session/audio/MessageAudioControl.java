// Stand-in for the NetEase IM UI kit: plays the voice messages of a chat, one at a time.
package com.netease.nim.uikit.business.session.audio;

import android.content.Context;

import com.netease.nim.uikit.common.media.audioplayer.BaseAudioControl;
import com.netease.nim.uikit.common.media.audioplayer.Playable;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MessageAudioControl extends BaseAudioControl<IMMessage> {
    private static MessageAudioControl sInstance;

    private MessageAudioControl(Context context) {
        super(context);
    }

    public static synchronized MessageAudioControl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MessageAudioControl(context);
        }
        return sInstance;
    }

    @Override
    protected Playable toPlayable(IMMessage message) {
        if (!(message.getAttachment() instanceof AudioAttachment)) {
            return null;
        }
        final AudioAttachment audio = (AudioAttachment) message.getAttachment();
        return new Playable() {
            @Override
            public long getDuration() {
                return audio.getDuration();
            }
        };
    }
}
