// Stand-in for the NetEase IM UI kit: plays one audio item at a time and tells a listener when it is
// ready, how far it has got and when it ends. Sound output is a device's work, so playback runs on
// the main-thread clock for the item's duration; the earpiece/speaker choice goes to the AudioManager.
package com.netease.nim.uikit.common.media.audioplayer;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public abstract class BaseAudioControl<T> {
    private static final long PROGRESS_INTERVAL = 500;

    public interface AudioControlListener {
        void onAudioControllerReady(Playable playable);

        void onEndPlay(Playable playable);

        void updatePlayingProgress(Playable playable, long curPosition);
    }

    protected final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mEarPhoneModeEnable;
    private Playable mPlaying;
    private AudioControlListener mListener;
    private long mStartedAt;

    protected BaseAudioControl(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** 把要播放的条目变成可播放的音频，不能播放时返回 null */
    protected abstract Playable toPlayable(T item);

    /**
     * 延时后播放 item；正在播放的先停止
     *
     * @return item 不能播放时为 false
     */
    public boolean startPlayAudioDelay(long delayMillis, T item, AudioControlListener listener) {
        final Playable playable = toPlayable(item);
        if (playable == null) {
            return false;
        }
        stopAudio();
        mPlaying = playable;
        mListener = listener;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setSpeakerphoneOn(!mEarPhoneModeEnable);
                mStartedAt = SystemClock.uptimeMillis();
                if (mListener != null) {
                    mListener.onAudioControllerReady(playable);
                }
                mHandler.post(mProgress);
            }
        }, delayMillis);
        return true;
    }

    public void stopAudio() {
        mHandler.removeCallbacksAndMessages(null);
        Playable playable = mPlaying;
        AudioControlListener listener = mListener;
        mPlaying = null;
        mListener = null;
        if (playable != null && listener != null) {
            listener.onEndPlay(playable);
        }
    }

    public void setEarPhoneModeEnable(boolean enable) {
        mEarPhoneModeEnable = enable;
        if (mPlaying != null) {
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setSpeakerphoneOn(!enable);
        }
    }

    private final Runnable mProgress = new Runnable() {
        @Override
        public void run() {
            if (mPlaying == null) {
                return;
            }
            long position = SystemClock.uptimeMillis() - mStartedAt;
            if (position >= mPlaying.getDuration()) {
                stopAudio();
                return;
            }
            if (mListener != null) {
                mListener.updatePlayingProgress(mPlaying, position);
            }
            mHandler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };
}
