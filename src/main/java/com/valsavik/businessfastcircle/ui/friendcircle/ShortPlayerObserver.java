package com.valsavik.businessfastcircle.ui.friendcircle;

import com.netease.neliveplayer.playerkit.sdk.model.MediaInfo;
import com.valsavik.businessfastcircle.adapter.VodPlayerObserverAdapter;
import com.valsavik.businessfastcircle.util.LogUtil;

/**
 * 短视频播放观察者：记下它所播放的条目序号（单个视频为 0），准备好时打一条日志；
 * 各页面只重写自己关心的事件。
 */
public class ShortPlayerObserver extends VodPlayerObserverAdapter {
    private static final String TAG = "ShortPlayerObserver";

    protected int mIndex;

    public ShortPlayerObserver(int index) {
        mIndex = index;
    }

    @Override
    public void onPrepared(MediaInfo mediaInfo) {
        LogUtil.d(TAG, "第" + mIndex + "个视频已准备好");
    }
}
