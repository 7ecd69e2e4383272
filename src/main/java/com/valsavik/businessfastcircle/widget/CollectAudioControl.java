package com.valsavik.businessfastcircle.widget;

import android.app.Activity;

import com.valsavik.businessfastcircle.bean.CollectBean;
import com.netease.nim.uikit.common.media.audioplayer.BaseAudioControl;
import com.netease.nim.uikit.common.media.audioplayer.Playable;

/**
 * Plays a collected voice message. One control serves the whole app, so starting another
 * recording stops the one playing. A collected audio's content is "url,duration" with the
 * duration in milliseconds.
 */
public class CollectAudioControl extends BaseAudioControl<CollectBean> {

    private static CollectAudioControl sInstance;

    private CollectAudioControl(Activity activity) {
        super(activity);
    }

    public static synchronized CollectAudioControl getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new CollectAudioControl(activity);
        }
        return sInstance;
    }

    @Override
    protected Playable toPlayable(CollectBean item) {
        // The screen has already read the duration from the same content to show it.
        String[] params = item.getContent().split(",");
        final long duration = Long.parseLong(params[1]);
        return new Playable() {
            @Override
            public long getDuration() {
                return duration;
            }
        };
    }
}
