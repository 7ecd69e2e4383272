// Stand-in for the NetEase video player kit (neliveplayer playerkit): a VOD player. Decoding video is
// a device's work, so this keeps only the player's state (source, prepared, playing, paused,
// position, render view and scale mode) and tells its observers, on the main thread, what a player
// would report: preparing, prepared, first frame, state changes, seeks and errors.
package com.netease.neliveplayer.playerkit.sdk;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.neliveplayer.playerkit.sdk.model.AutoRetryConfig;
import com.netease.neliveplayer.playerkit.sdk.model.MediaInfo;
import com.netease.neliveplayer.playerkit.sdk.model.StateInfo;
import com.netease.neliveplayer.playerkit.sdk.model.VideoScaleMode;
import com.netease.neliveplayer.playerkit.sdk.view.AdvanceTextureView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VodPlayer {
    /** 数据源无法打开（空地址或本地文件不存在） */
    private static final int ERROR_OPEN_SOURCE = -10001;

    private final String mUrl;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<VodPlayerObserver> mObservers = new ArrayList<>();

    private AutoRetryConfig mRetryConfig;
    private int mRetryTimes;
    private AdvanceTextureView mRenderView;
    private VideoScaleMode mScaleMode;

    private LivePlayer.STATE mState = LivePlayer.STATE.IDLE;
    private boolean mPrepared;
    private boolean mPlayWhenPrepared;
    /** 播放位置（毫秒），播放中时为开始计时那一刻的位置 */
    private long mPosition;
    private long mPlayingSince;

    VodPlayer(String url) {
        mUrl = url;
    }

    public void registerPlayerObserver(VodPlayerObserver observer, boolean register) {
        if (register) {
            if (!mObservers.contains(observer)) {
                mObservers.add(observer);
            }
        } else {
            mObservers.remove(observer);
        }
    }

    public void setAutoRetryConfig(AutoRetryConfig config) {
        mRetryConfig = config;
    }

    public void setupRenderView(AdvanceTextureView view, VideoScaleMode scaleMode) {
        mRenderView = view;
        mScaleMode = scaleMode;
    }

    public void start() {
        mPlayWhenPrepared = true;
        switch (mState) {
            case IDLE:
                prepare();
                break;
            case PAUSED:
                changeState(LivePlayer.STATE.PLAYING);
                break;
            default:
                break;
        }
    }

    public void pause() {
        mPlayWhenPrepared = false;
        if (mState == LivePlayer.STATE.PLAYING) {
            changeState(LivePlayer.STATE.PAUSED);
        }
    }

    /**
     * 停止并释放：之后不再回调任何观察者
     */
    public void stop() {
        mHandler.removeCallbacksAndMessages(null);
        mObservers.clear();
        mRenderView = null;
        mPrepared = false;
        mPlayWhenPrepared = false;
        mPosition = 0;
        mState = LivePlayer.STATE.IDLE;
    }

    public void seekTo(long position) {
        mPosition = Math.max(0, position);
        mPlayingSince = SystemClock.uptimeMillis();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (VodPlayerObserver observer : observers()) {
                    observer.onSeekCompleted();
                }
            }
        });
    }

    public boolean isPlaying() {
        return mState == LivePlayer.STATE.PLAYING;
    }

    public StateInfo getCurrentState() {
        return new StateInfo(mState);
    }

    public long getCurrentPosition() {
        if (mState == LivePlayer.STATE.PLAYING) {
            return mPosition + SystemClock.uptimeMillis() - mPlayingSince;
        }
        return mPosition;
    }

    /**
     * 时长要解码才能知道，这里未知，返回 0
     */
    public long getDuration() {
        return 0;
    }

    private void prepare() {
        for (VodPlayerObserver observer : observers()) {
            observer.onPreparing();
        }
        changeState(LivePlayer.STATE.PREPARING);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!canOpen()) {
                    onOpenFailed();
                    return;
                }
                mPrepared = true;
                mRetryTimes = 0;
                MediaInfo info = new MediaInfo(mUrl);
                for (VodPlayerObserver observer : observers()) {
                    observer.onPrepared(info);
                }
                changeState(mPlayWhenPrepared ? LivePlayer.STATE.PLAYING : LivePlayer.STATE.PAUSED);
                for (VodPlayerObserver observer : observers()) {
                    observer.onFirstVideoRendered();
                    observer.onFirstAudioRendered();
                }
            }
        });
    }

    private boolean canOpen() {
        if (TextUtils.isEmpty(mUrl)) {
            return false;
        }
        Uri uri = Uri.parse(mUrl);
        if (uri.getScheme() == null) {
            return new File(mUrl).exists();
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath() != null && new File(uri.getPath()).exists();
        }
        return true;
    }

    private void onOpenFailed() {
        if (mRetryConfig != null && mRetryTimes < mRetryConfig.count) {
            mRetryTimes++;
            if (mRetryConfig.retryListener != null) {
                mRetryConfig.retryListener.onRetry(ERROR_OPEN_SOURCE, 0);
            }
            mState = LivePlayer.STATE.IDLE;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    prepare();
                }
            }, mRetryConfig.delayDefault);
            return;
        }
        changeState(LivePlayer.STATE.IDLE);
        for (VodPlayerObserver observer : observers()) {
            observer.onError(ERROR_OPEN_SOURCE, 0);
        }
    }

    private void changeState(LivePlayer.STATE state) {
        if (state == LivePlayer.STATE.PLAYING) {
            mPlayingSince = SystemClock.uptimeMillis();
        } else if (mState == LivePlayer.STATE.PLAYING) {
            mPosition = getCurrentPosition();
        }
        mState = state;
        StateInfo info = new StateInfo(state);
        for (VodPlayerObserver observer : observers()) {
            observer.onStateChanged(info);
        }
    }

    /** 回调期间观察者可能注销自己，故遍历副本 */
    private List<VodPlayerObserver> observers() {
        return new ArrayList<>(mObservers);
    }
}
