package com.valsavik.businessfastcircle.manager;

import android.content.Context;
import android.content.Intent;

import com.valsavik.businessfastcircle.global.constant.MusicConstant;
import com.valsavik.businessfastcircle.service.MusicPlayService;

/**
 * @desc: 音乐播放工具
 */
public class MusicPlayManager {
    /**
     * 播放音乐
     * <p>
     * 要播放的音乐地址可通过MusicConstant.mCurrentMusicUrl获取
     * </p>
     *
     * @param context
     */
    public static void playMusic(Context context) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.putExtra("command", MusicPlayService.COMMAND_PLAY);
        context.startService(intent);

        MusicConstant.mMusicIsPause = false;
        MusicConstant.mStatus = MusicConstant.PLAY;
    }

    /**
     * 暂停音乐
     *
     * @param context
     */
    public static void pauseMusic(Context context) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.putExtra("command", MusicPlayService.COMMAND_PAUSE);
        context.startService(intent);

        MusicConstant.mMusicIsPause = true;
    }

    /**
     * 继续播放音乐
     *
     * @param context
     */
    public static void replayMusic(Context context) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.putExtra("command", MusicPlayService.COMMAND_REPLAYT);
        context.startService(intent);

        MusicConstant.mMusicIsPause = false;
        MusicConstant.mStatus = MusicConstant.PLAY;
    }

    /**
     * 停止播放音乐，并清除当前的音乐链接
     *
     * @param context
     */
    public static void stopMusic(Context context) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.putExtra("command", MusicPlayService.COMMAND_STOP);
        context.startService(intent);

        MusicConstant.mCurrentMusicUrl = "";
        MusicConstant.mMusicIsPause = false;
        MusicConstant.mStatus = MusicConstant.INIT;
    }
}
